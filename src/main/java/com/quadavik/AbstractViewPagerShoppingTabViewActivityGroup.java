/*
 * Tab activity group that looks up the four tab text views each time the content view is set.
 * isTabIntentPrepared checks whether a tab intent already carries the parent activity class name
 * extra.
 */
package com.quadavik;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;

/**
 * 购物（产品行业）的 tab 页面组：tab 文字为各产品行业名
 */
public abstract class AbstractViewPagerShoppingTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

    /** tab 上的文字（布局中的 tab1_text...tab4_text） */
    public TextView tab1Text, tab2Text, tab3Text, tab4Text;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // These fields are refreshed on each content change so they point at views of the current
        // layout.
        tab1Text = text(R.id.tab1_text);
        tab2Text = text(R.id.tab2_text);
        tab3Text = text(R.id.tab3_text);
        tab4Text = text(R.id.tab4_text);
    }

    private TextView text(int id) {
        View view = findViewById(id);
        // Returns null when the id is missing or the view is not a TextView, so callers must check
        // before use.
        return view instanceof TextView ? (TextView) view : null;
    }

    /** 该 tab 的 Intent 是否已准备过（已带父页面） */
    public boolean isTabIntentPrepared(Intent intent) {
        return intent != null && intent.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) != null;
    }
}
