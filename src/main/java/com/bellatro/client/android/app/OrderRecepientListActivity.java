/*
 * Lists delivery addresses and sends row taps and the add button to AddNewAddressActivity,
 * reloading when that page returns RESULT_OK. loadAddresses asks the app service for the list and
 * parses the response in the callback into a private buffer. It then posts the same callback
 * object to the main thread, where the buffer is swapped into the addresses list that the inner
 * adapter reads. The empty-state text is shown only when the reloaded list is empty.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.bean.AddressModel;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServiceCallback;
import com.quadavik.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址管理: 列出当前用户的收货地址; 点一项编辑, 右上角新增 (均在 AddNewAddressActivity 中完成, 返回后重新加载).
 */
public class OrderRecepientListActivity extends AbstractBaseActivity {

    /**
     * Editing and adding share this code, so either page returning RESULT_OK triggers one reload.
     */
    private static final int REQUEST_EDIT_ADDRESS = 301;

    private final ArrayList<AddressModel> addresses = new ArrayList<AddressModel>();
    private AddressAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup already runs with
        // this content view in place.
        super.setContentView(R.layout.order_recepient_list);
        super.onCreate(savedInstanceState);
        final ListView listView = (ListView) findViewById(R.id.recepient_list);
        emptyText = (TextView) findViewById(R.id.recepient_empty);
        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent intent = new Intent(OrderRecepientListActivity.this, AddNewAddressActivity.class);
                // position indexes addresses directly, since this ListView adds no header rows.
                intent.putExtra("address", addresses.get(position));
                startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
            }
        });

        getNavigationBarHelper().titleText.setText(R.string.screens_recepient_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().setRightButton(getString(R.string.screens_recepient_add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OrderRecepientListActivity.this, AddNewAddressActivity.class),
                        REQUEST_EDIT_ADDRESS);
            }
        });

        loadAddresses();
    }

    final void loadAddresses() {
        // The dialog is dismissed in both onError and run, so every finished request closes it.
        getActivityHelper().showLoadingDialog();
        getAppService().getAddressList(new JsonCallback<Object>() {

            // Filled in onFinish and copied into addresses only in run, so the adapter never reads
            // a half-parsed list.
            private final ArrayList<AddressModel> loaded = new ArrayList<AddressModel>();
            private ApiResponse response;

            @Override
            public void onFinish(Object result, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // A plain JSONObject result is wrapped in ApiResponse, so both kinds of result are
                // read the same way.
                response = result instanceof ApiResponse ? (ApiResponse) result : new ApiResponse((JSONObject) result);
                loaded.clear();
                // The addresses are the Result array, or Result.list.
                JSONArray array = response.dataArray;
                // For example, an empty Result array with data holding a list of two entries gives
                // two addresses. If list is absent too, the given default array is used.
                if (array.length() == 0) {
                    array = JSONUtils.getJSONArray(response.data, "list", JSONUtils.EMPTY_JSONARRAY);
                }
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject json = array.optJSONObject(i);
                    // Entries that are not objects are skipped; missing fields default to 0 or an
                    // empty string.
                    if (json != null) {
                        final AddressModel address = new AddressModel();
                        address.setId(JSONUtils.getInt(json, "id", 0));
                        address.setAreaId(JSONUtils.getInt(json, "areaId", 0));
                        address.setConsignee(JSONUtils.getString(json, "consignee", ""));
                        address.setPhone(JSONUtils.getString(json, "phone", ""));
                        address.setAddress(JSONUtils.getString(json, "address", ""));
                        loaded.add(address);
                    }
                }
                // This callback also serves as the Runnable, so run below executes on the main
                // thread with the fields set here.
                mHandler.post(this);
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().dismissLoadingDialog();
                getActivityHelper().showError(e);
            }

            @Override
            public void run() {
                getActivityHelper().dismissLoadingDialog();
                // A failed response still shows the error and then replaces the list with whatever
                // was parsed.
                if (!response.isSuccess()) {
                    getActivityHelper().showResponseError(response, R.string.text_load_failure);
                }
                addresses.clear();
                addresses.addAll(loaded);
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns, or returns from other requests, leave the current list unchanged.
        if (requestCode == REQUEST_EDIT_ADDRESS && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    private final class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public AddressModel getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an address's id can change after a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; both text fields are
            // rewritten every time, so a reused row never shows old data.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_order_recepient, parent, false);
            }
            final AddressModel address = getItem(position);
            ((TextView) convertView.findViewById(R.id.recepient_name)).setText(
                    address.getConsignee() + "  " + address.getPhone());
            ((TextView) convertView.findViewById(R.id.recepient_address)).setText(
                    CityAreaConstant.getShowProvinceCityAreaNameInfo(address.getAreaId()) + " " + address.getAddress());
            return convertView;
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
