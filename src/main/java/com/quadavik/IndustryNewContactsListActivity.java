/*
 * Lists new contacts for one industry and city. onCreate reads the industry, city and up/down
 * value from the intent and connects the adapter's card, chat, contact and profile listeners. If
 * the intent carries a JSON payload, its Result.userArray is shown at once. loadData records
 * whether this is a refresh and calls loadContacts. Its callback parses the response into the
 * shared contacts list, then posts itself to mHandler so that run() updates the adapter. On a
 * refresh it also broadcasts the raw response on EventBus as a CityUserListEvent of type 2.
 * Load-more is turned off, so each request asks for page 1 with 20 users.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.CardExchangeSentEvent;
import com.quadavik.event.CityUserListEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTypeViewHelper;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特定行业区域内新来联系人列表Activity<br>
 */
@NBSInstrumented
public class IndustryNewContactsListActivity extends AbstractListActivity {
    public String industry, city;
    public int upDownValue;
    public String iuContactsJson = "";
    /**
     * A boxed Boolean set by loadData before each request and read inside the callback.
     */
    public Boolean refreshing;
    public IdentityTypeViewHelper adapter;
    /**
     * contacts passes data from the network callback to run(); it is refilled for each response
     * and then appended to the adapter.
     */
    List<UserAdapterBean> contacts = new ArrayList<UserAdapterBean>();

	public void loadContacts(){

        /**
         * 加载新联系人
         */
        JsonCallback cb = new JsonCallback() {

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(final JSONObject result, final ServiceCallback.ResponseInfo info) throws Exception {

                // A missing Result object or userArray gives an empty array, so contacts ends
                // empty and completion is reported as empty.
                final JSONArray newIuContactsArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(result,
                        "Result", JSONUtils.EMPTY_JSONOBJECT), "userArray", JSONUtils.EMPTY_JSONARRAY);

                contacts.clear();
                contacts.addAll(UserAdapterBean.fromJSONArray(getMainActivity(), newIuContactsArray, false));
                // contacts is filled before this post, so run(), which does the adapter work and
                // the completion notice, sees the new list.
                mHandler.post(this);
                // Only a refresh broadcasts the response, sent as a JSON string.
                if (refreshing) EventBus.getDefault().post(new CityUserListEvent(2,
                        result instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(result) : result.toString()));
            }

            @Override
            public void run() {
                // A refresh drops the old rows first; otherwise the new contacts are added after
                // the existing ones.
                if (refreshing) adapter.clearItems();
                adapter.appendItems(contacts);
                adapter.notifyDataSetChanged();
                notifyLaunchDataCompleted(refreshing, contacts.isEmpty());
            }
        };
        // Always requests page 1 with 20 users, whether or not this is a refresh.
        getAppService().getIndustryNewContacts(industry, city, 20, 1, upDownValue, cb);
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    protected boolean isDefaultLoadMore() {
        return false;
    }

    @Override
    public void loadData(boolean refresh) {
        refreshing = refresh;
        prepareForLaunchData(refreshing);
        loadContacts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.iu_new_contacts_activity);
        super.onCreate(savedInstanceState);

        industry = getIntent().getStringExtra("extra_person_industry");
        city = getIntent().getStringExtra("extra_person_city");
        // Null or empty extras become "", so the request never sends null for industry or city.
        industry = StringUtils.isEmpty(industry) ? "" : industry;
        city = StringUtils.isEmpty(city) ? "" : city;
        upDownValue = getIntent().getIntExtra("extra_up_down_val", 0);

        ListView listView = getListView();

        adapter = new IdentityTypeViewHelper(this, listView);
        adapter.cardActionListener = getActivityHelper().cardActionListener;
        adapter.chatActionListener = getJMessageChatActivityHelper().chatActionListener;
        adapter.contactActionListener = getActivityHelper().contactActionListener;
        adapter.profileActionListener = getActivityHelper().profileActionListener;
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
        postNavControlsInvalidate();

        /**
         * 若有传入的新联系人数据，直接解析展示
         */
        iuContactsJson = getIntent().getStringExtra("extra_iu_new_cotacts_list");
        // Contacts passed in the intent are shown before any network load, and a parse error is
        // reported as a launch failure. onFinish later clears contacts before refilling it, so
        // these items remain only in the adapter.
        if (StringUtils.isNotEmpty(iuContactsJson)) {
            try {
                JSONArray jsonArray = JSONUtils.getJSONArray(
                        JSONUtils.getJSONObject(NBSJSONObjectInstrumentation.init(iuContactsJson), "Result", JSONUtils.EMPTY_JSONOBJECT),
                        "userArray", JSONUtils.EMPTY_JSONARRAY);
                contacts.addAll(UserAdapterBean.fromJSONArray(getMainActivity(), jsonArray, false));
                adapter.appendItems(contacts);
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                this.notifyLaunchDataFail(e);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for a CardExchangeSentEvent; invalidateViews redraws
     * the visible rows so their card state updates without a reload.
     */
    public void onEventMainThread(CardExchangeSentEvent event) {
        if (null != event) {
            getListView().invalidateViews();
        }
    }


    public final void postNavControlsInvalidate() {
        // The navigation bar is initialised before its title and right control are changed.
        getNavigationBarHelper().initNavigationBar();
        getNavigationBarHelper().titleView.setText(R.string.text_iu_new_contacts);

        // 隐藏右上角按钮
        getNavigationBarHelper().rightNavLayout.setVisibility(View.INVISIBLE);
    }
}
