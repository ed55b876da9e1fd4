/*
 * Meeting list built on the paged list base. A subclass's loadData receives a JSON response and
 * passes it to appendData, which parses it into MeetingAdapterBean items on the calling thread and
 * posts the adapter change to mHandler. parseMeetings is the point for overriding the parsing and
 * defaults to parseMeetingBeans. Each row shows name, formatted time, place and an image; tapping
 * a meeting row opens MeetingProfileActivity with its id, and createFilterClickListener opens
 * SearchMeetingActivity with a meeting type.
 */
package com.bellatro.client.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.imageloader.ImageUrls;
import com.bellatro.android.util.JSONUtils;
import com.quadavik.MeetingProfileActivity;
import com.quadavik.R;
import com.quadavik.SearchMeetingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 会议列表页：列表显示会议名称、时间与地点，点击打开会议详情
 */
public abstract class AbstractMeetingListActivity extends AbstractListActivity {

    /** 会议列表的适配器 */
    public static class MeetingListAdapter extends AbstractBaseAdapter<MeetingAdapterBean> {

        public MeetingListAdapter(Context context, View listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; rows are inflated from core_list_item, so
            // every row has the same child ids.
            View view = convertView != null ? convertView : mInflater.inflate(R.layout.core_list_item, parent, false);
            MeetingAdapterBean bean = getItem(position);
            ((TextView) view.findViewById(R.id.core_item_title)).setText(bean.mMeetingName);
            // A time of zero or less shows nothing. The place follows the time after two spaces,
            // and an empty place adds nothing.
            String time = bean.mMeetingTime > 0 ? DateFormatter.formatDateTime(bean.mMeetingTime) : "";
            ((TextView) view.findViewById(R.id.core_item_subtitle))
                    .setText(time + (bean.mMeetingPlace.length() > 0 ? "  " + bean.mMeetingPlace : ""));
            ImageView icon = (ImageView) view.findViewById(R.id.core_item_icon);
            // The loader is a shared static that may be unset; the icon then keeps whatever it
            // had, including a recycled row's old image.
            if (AbstractBaseActivity.mProductImageLoader != null)
                AbstractBaseActivity.mProductImageLoader.displayImage(icon, R.drawable.transparent,
                        ImageUrls.getImageUrl(bean.mPic));
            return view;
        }
    }

    protected MeetingListAdapter meetingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already set a layout, so getListView finds the list and this
        // adapter is attached to it.
        meetingAdapter = new MeetingListAdapter(this, getListView());
        setListAdapter(meetingAdapter);
    }

    @Override
    protected void onListViewCreated(android.widget.ListView listView) {
        // Installed in onListViewCreated, so a list found after a layout change gets the click
        // handler too.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for header rows; headers and the footer carry no
                // MeetingAdapterBean, so clicks on them do nothing.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MeetingAdapterBean) {
                    Intent intent = new Intent(getMainActivity(), MeetingProfileActivity.class);
                    intent.putExtra("extra_meetingId", ((MeetingAdapterBean) item).mMeetingId);
                    startActivity(intent);
                }
            }
        });
    }

    /** 应答 → 会议列表；默认同 {@link #parseMeetingBeans(JSONObject)} */
    public Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject response) throws JSONException {
        return parseMeetingBeans(response);
    }

    /** 默认读 Result 中的 data、meetingList 或 list 数组 */
    public Collection<? extends MeetingAdapterBean> parseMeetingBeans(JSONObject response) throws JSONException {
        // A missing Result falls back to an empty object, and the first of data, meetingList and
        // list that holds an array is used; when none does, an empty list is returned.
        JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        for (String key : new String[] { "data", "meetingList", "list" }) {
            JSONArray array = JSONUtils.getJSONArray(result, key, null);
            if (array != null)
                return MeetingAdapterBean.fromJSONArray(array);
        }
        return new ArrayList<MeetingAdapterBean>();
    }

    /**
     * 解析一页会议并放进列表（刷新时先清空）；可在后台线程调用，列表在主线程更新
     * @return 这一页的会议数
     */
    public int appendData(final boolean refresh, JSONObject response) throws JSONException {
        // Copied into a new list, so the posted task does not share the parser's collection; a
        // null parse counts as zero meetings.
        final ArrayList<MeetingAdapterBean> meetings = new ArrayList<MeetingAdapterBean>();
        Collection<? extends MeetingAdapterBean> parsed = parseMeetings(response);
        if (parsed != null)
            meetings.addAll(parsed);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing and adding run in one posted task, so no frame is drawn between them.
                if (refresh)
                    meetingAdapter.clearItems();
                meetingAdapter.addItems(meetings);
                meetingAdapter.notifyDataSetChanged();
            }
        });
        // The count is returned at once, before the posted update runs, so the caller can decide
        // noMoreData without waiting for the list.
        return meetings.size();
    }

    public int appendMeetingData(boolean refresh, JSONObject response) throws JSONException {
        return appendData(refresh, response);
    }

    public int appendMeetings(boolean refresh, JSONObject response) throws JSONException {
        return appendData(refresh, response);
    }

    /** 筛选按钮：打开会议搜索页（带上会议类型） */
    protected View.OnClickListener createFilterClickListener(final int meetingType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getMainActivity(), SearchMeetingActivity.class);
                intent.putExtra("extra_meetingType", meetingType);
                startActivity(intent);
            }
        };
    }
}
