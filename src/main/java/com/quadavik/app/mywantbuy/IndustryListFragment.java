/*
 * One level of a drill-down industry picker. It reads its type, level and parent code from the
 * fragment arguments and lists the matching entries from the contact or product industry
 * constants. A tap looks up the tapped entry's children. If there are children and the level is
 * below 3, this level freezes with that row highlighted and a new fragment for the next level is
 * added to the same container. Otherwise the tapped code goes back to the calling activity, which
 * finishes. The adapter's selectable flag and selectedPosition link a tap to the highlight.
 */
package com.quadavik.app.mywantbuy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 行业选择的一层面板. 参数: "type" (1 为人脉行业, 其余为产品行业), "parent" (上一层的行业 code, 无则为第一层),
 * "level" (1 到 3).
 * <p>点有下级的行业时在同一容器中叠加下一层面板 (tag 为 industryTwoFragment / threeFragment), 本层记住选中项并暂不可选;
 * 点没有下级的行业时以 result_iu_code 返回该行业 code.
 */
public class IndustryListFragment extends Fragment {

    /** 本层的行业列表. */
    public IndustryAdapter adapter;
    /** 打开下一层时选中的位置, 没有为 -1. */
    public int selectedPosition = -1;

    /**
     * Set in onCreateView. The click listener reads it so children come from the same constant set
     * as this level.
     */
    private int type;
    /**
     * Defaults to 1 when absent. At 3 no further level opens, even for entries that have children.
     */
    private int level;
    /**
     * Indexed by list position in both the adapter and the click listener, so its order must match
     * the rows on screen.
     */
    private final ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the fragment acts as a first-level product list: type 0, level 1, no
        // parent.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        type = args.getInt("type", 0);
        level = args.getInt("level", 1);
        final String parent = args.getString("parent");

        // Cleared first because onCreateView can run again for the same fragment when its view is
        // recreated. Without this it would append a second copy of the entries.
        industries.clear();
        if (type == 1) {
            industries.addAll(Arrays.asList(parent == null ? UserIndustryConstant.getFirstIndustryCollection()
                    : UserIndustryConstant.getIndustryCollection(parent)));
        } else {
            industries.addAll(Arrays.asList(parent == null ? ProductIndustryConstant.getFirstIndustryCollection()
                    : ProductIndustryConstant.getIndustryCollection(parent)));
        }

        final ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        adapter = new IndustryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        return listView;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Once this level has opened a child level, taps here are ignored until selectable is
            // set back to true.
            if (!adapter.selectable) {
                return;
            }
            final IndustryUniteCode industry = industries.get(position);
            // Children are looked up by the tapped entry's code.
            final IndustryUniteCode[] children = type == 1
                    ? UserIndustryConstant.getIndustryCollection(industry.iuCode)
                    : ProductIndustryConstant.getIndustryCollection(industry.iuCode);
            // A null or empty children array counts as a leaf. For example, an entry with children
            // opens level 3 when tapped at level 2, but is returned directly when tapped at level
            // 3.
            if (children != null && children.length > 0 && level < 3) {
                // Set before notifyDataSetChanged so that getView highlights this row on the
                // redraw.
                selectedPosition = position;
                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();
                final IndustryListFragment next = new IndustryListFragment();
                final Bundle args = new Bundle();
                args.putInt("type", type);
                args.putInt("level", level + 1);
                args.putString("parent", industry.iuCode);
                next.setArguments(args);
                // add rather than replace, so this level stays in the container underneath. The
                // tag is industryTwoFragment when opening level 2 and threeFragment when opening
                // level 3. No back-stack entry is recorded.
                getFragmentManager().beginTransaction()
                        .add(R.id.left, next, level == 1 ? "industryTwoFragment" : "threeFragment")
                        .commit();
            } else {
                final Activity activity = getActivity();
                // The chosen code reaches whatever started the activity through the result_iu_code
                // extra.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result_iu_code", industry.iuCode));
                activity.finish();
            }
        }
    };

    /** 行业列表; 不可选时 (已打开下一层) 选中项高亮, 点击无效. */
    public final class IndustryAdapter extends BaseAdapter {

        /**
         * Read directly by the click listener and by getView. It stays true until this level opens
         * a child level.
         */
        boolean selectable = true;

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        @Override
        public int getCount() {
            return industries.size();
        }

        @Override
        public IndustryUniteCode getItem(int position) {
            return industries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since industry entries give no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) convertView;
            // New rows get 14dp of padding converted to pixels with the screen density, so 14 ×
            // 2.0 = 28 px on a density-2 screen. Recycled rows keep the padding they already have.
            if (text == null) {
                text = new TextView(getActivity());
                final int padding = (int) (14 * getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                text.setTextSize(15);
            }
            text.setText(getItem(position).name);
            // Only the row that opened the next level is highlighted, and only while this level is
            // frozen.
            final boolean highlighted = !selectable && position == selectedPosition;
            text.setTextColor(highlighted ? 0xff2c8bef : 0xff333333);
            text.setBackgroundColor(highlighted ? 0xfff2f2f2 : Color.WHITE);
            return text;
        }
    }
}
