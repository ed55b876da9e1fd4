/*
 * Hosts a panel-style industry picker. onCreate reads the chosen type and the show-type flag from
 * the launching intent and, on a first creation, adds the top-level IndustryListFragment under the
 * tag "oneFragment" to the left container, passing those values as its arguments. Deeper panels
 * are tagged "industryTwoFragment" and "threeFragment". onKeyDown removes one of them per back
 * press, deepest first, and closes the screen only when neither is present.
 */
package com.quadavik.app.mywantbuy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadavik.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * <p>
 * 行业选择
 */
@Deprecated
public class IndustryChooseActivity extends FragmentActivity {
	
	/**选择的行业类型*/
	private int chooseType;

    // 是否显示类型
    private boolean showType;

	/** fragment管理器 */
    private FragmentManager fragmentManager;
    
	/** fragment事务  */
    private FragmentTransaction fragmentTransaction;
    
	@Override
	public void finish() {
		// The transition is set right after super.finish, so these animations are used for this
		// exit.
		super.finish();
		
		//启动关闭动画
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		setContentView(R.layout.industry_choose_activity);
		super.onCreate(paramBundle);

        // Absent extras default to type 0 and show-type false; the fragment receives them as
        // "type" and "show_type".
        chooseType = getIntent().getIntExtra("extra_chooseType", 0);
        showType = getIntent().getBooleanExtra("extra_show_type", false);
        findViewById(R.id.nav_right_layout).setVisibility(View.GONE);
        final ImageButton button1 = (ImageButton) findViewById(R.id.nav_left);
        button1.setImageResource(R.drawable.nav_control_back);
        // The navigation back arrow closes the screen at once, without stepping back through open
        // panels as the hardware back key does.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                IndustryChooseActivity.this.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        TextView label_title = (TextView)findViewById(R.id.label_title);
        label_title.setText(R.string.text_industry_choose);

        fragmentManager = this.getSupportFragmentManager();
        // A screen made again after a configuration change gets its lists back from the manager.
        if (paramBundle == null) {
        	fragmentTransaction = fragmentManager.beginTransaction();
        	IndustryListFragment fragment=new IndustryListFragment();
        	Bundle bdl=new Bundle();
        	bdl.putInt("type", chooseType);
            bdl.putBoolean("show_type",showType);
        	fragment.setArguments(bdl);
    	    fragmentTransaction.add(R.id.left, fragment,"oneFragment");
    	    fragmentTransaction.commit();
        }
	    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		// 4 is the back key code; other keys are left alone and return false.
		if (paramInt == 4)
		{							
			fragmentTransaction = fragmentManager.beginTransaction();
			//第三层面板
			Fragment threeFrag=fragmentManager.findFragmentByTag("threeFragment");
			if (threeFrag != null){
				// An enter animation of 0 means none, so only the removed panel animates.
				fragmentTransaction.setCustomAnimations(0, R.anim.in_frag_from_left);
				fragmentTransaction.remove(threeFrag);
				fragmentTransaction.commit();
				return false;
			}
			
			//第二层面板
			Fragment twoFrag=fragmentManager.findFragmentByTag("industryTwoFragment");
			// Reached only when no third panel exists, so the second panel is removed only after
			// the third is gone.
			if (twoFrag != null){
				fragmentTransaction.setCustomAnimations(0, R.anim.in_frag_from_left);
				fragmentTransaction.remove(twoFrag);
				fragmentTransaction.commit();
				// Once the second panel closes, the top list is made selectable again and its
				// selection is reset to -1 so no row stays marked. The cast expects the
				// "oneFragment" tag to hold an IndustryListFragment.
				IndustryListFragment indd= (IndustryListFragment) fragmentManager.findFragmentByTag("oneFragment");
				if(indd!=null){
					indd.adapter.setSelectable(true);
					indd.selectedPosition=-1;
					indd.adapter.notifyDataSetChanged();
				}
				return false;
			}
				// No sub-panel is open, so back leaves the screen.
				finish();
        }
       // Every path returns false, including the ones that removed a panel.
       return false;
	 }
	
	@Override
	protected void onPause() {
		super.onPause();		
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}
}
