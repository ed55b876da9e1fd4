/*
 * Fills each deal record row from a DealRecordAdapterBean taken from the base adapter's items,
 * reusing recycled row views.
 */
package main.com.jiutong.order_lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.analytics.DateFormatter;
import com.quadavik.R;

import main.com.jiutong.order_lib.adapter.bean.DealRecordAdapterBean;
import main.com.jiutong.order_lib.util.MoneyUtils;

/**
 * 交易记录列表: 标题, 时间, 金额 (收入为 +, 支出为 -) 和状态.
 */
public class DealRecordAdapter extends AbstractBaseAdapter<DealRecordAdapterBean> {

    public DealRecordAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in full below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_deal_record, parent, false);
        }
        // A blank title falls back to the description, and createTime 0 shows no time. Type 1 gets
        // a minus and any other type a plus, so type 1 with money 12 shows -12.00. Status 1 reads
        // done, while every other status, 0 included, reads waiting.
        final DealRecordAdapterBean bean = getItem(position);
        ((TextView) convertView.findViewById(R.id.deal_title)).setText(
                bean.title.length() > 0 ? bean.title : bean.description);
        ((TextView) convertView.findViewById(R.id.deal_time)).setText(
                bean.createTime > 0 ? DateFormatter.formatDateTime(bean.createTime) : "");
        ((TextView) convertView.findViewById(R.id.deal_money)).setText(
                (bean.type == 1 ? "-" : "+") + MoneyUtils.formatMoney2Show(bean.money));
        ((TextView) convertView.findViewById(R.id.deal_status)).setText(
                bean.status == 1 ? R.string.screens_deal_status_done : R.string.screens_deal_status_waiting);
        return convertView;
    }
}
