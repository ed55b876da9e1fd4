/*
 * Lists card-exchange requests, drawing each item either as a full request row or, when its
 * mViewType is 1, as a single tip image. getViewTypeCount and getItemViewType split the items into
 * two view types. The list therefore only hands back a recycled view of the matching layout, which
 * lets getView reuse convertView without checking which layout it holds. isEnabled makes tip rows
 * unclickable, and COMPARATOR orders items newest first by mRequestTime.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.Comparator;

/**
 * 交换名片请求列表: 请求人的头像, 名字, 公司与职位, 时间, 状态 (新请求 / 已接受 / 已拒绝).
 * mViewType 1 的项为"没有请求"的提示图.
 */
public class CardExchangeRequestMessageAdapter extends AbstractBaseAdapter<CardExchangeRequestMessageAdapterBean> {

    /** 新的请求在前 */
    public static final Comparator<CardExchangeRequestMessageAdapterBean> COMPARATOR = new Comparator<CardExchangeRequestMessageAdapterBean>() {
        @Override
        public int compare(CardExchangeRequestMessageAdapterBean lhs, CardExchangeRequestMessageAdapterBean rhs) {
            // Compares with == and > rather than subtracting, so the result is never a truncated
            // or overflowed difference; e.g. times 200 and 100 give -1, putting 200 before 100.
            return lhs.mRequestTime == rhs.mRequestTime ? 0 : (lhs.mRequestTime > rhs.mRequestTime ? -1 : 1);
        }
    };

    public CardExchangeRequestMessageAdapter(Context context, View listView) {
        super(context, listView);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any mViewType other than 1 maps to type 0, the request row.
        return getItem(position).mViewType == 1 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardExchangeRequestMessageAdapterBean bean = getItem(position);
        if (bean.mViewType == 1) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_card_exchange_request_tip, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.tip_image)).setImageResource(bean.mIconResId);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_card_exchange_request, parent, false);
        }
        // The name shown next falls back to mUserName when mChineseName is empty.
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.request_avatar), bean.mAvatar);
        ((TextView) convertView.findViewById(R.id.request_name)).setText(
                StringUtils.isNotEmpty(bean.mChineseName) ? bean.mChineseName : bean.mUserName);
        // Company and job are joined with one space; an empty company gives just the job, and an
        // empty job leaves the company as is, e.g. "X" and "Y" give "X Y". mCompany must be
        // non-null whenever mJob is set.
        String company = bean.mCompany;
        if (StringUtils.isNotEmpty(bean.mJob)) company = company.length() > 0 ? company + " " + bean.mJob : bean.mJob;
        ((TextView) convertView.findViewById(R.id.request_company)).setText(company);
        ((TextView) convertView.findViewById(R.id.request_time)).setText(
                bean.mRequestTime > 0 ? DateFormatter.formatDateTime(bean.mRequestTime) : "");
        TextView state = (TextView) convertView.findViewById(R.id.request_state);
        // mTypeOf 1, 3 and 4 map to new, accepted and refused; any other value, including 2,
        // clears the text so a recycled row does not keep an old state.
        switch (bean.mTypeOf) {
        case 1:
            state.setText(R.string.adapter_request_new);
            break;
        case 3:
            state.setText(R.string.adapter_request_accepted);
            break;
        case 4:
            state.setText(R.string.adapter_request_refused);
            break;
        default:
            state.setText("");
            break;
        }
        return convertView;
    }
}
