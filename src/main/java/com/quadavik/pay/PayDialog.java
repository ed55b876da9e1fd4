/*
 * Builds an action sheet that lists the enabled payment ways under a title showing the amount,
 * then tells the listener which ResultHandler pay type the user tapped. setPayOptions must come
 * before show, because show reads the three flags when it builds the lists.
 */
package com.quadavik.pay;

import android.app.Activity;
import android.content.DialogInterface;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.client.android.dialog.ActionSheetDialog;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

/** 选择支付方式 for an amount; the listener gets the chosen ResultHandler pay type. */
public class PayDialog {

    public interface OnPayListener {
        void onPay(int payType);
    }

    private final Activity activity;
    private final double total;
    private final OnPayListener listener;
    private boolean alipay = true;
    private boolean wechat;
    private boolean balance;

    public PayDialog(Activity activity, double total, OnPayListener listener) {
        this.activity = activity;
        this.total = total;
        this.listener = listener;
    }

    /** Which ways can be chosen (Alipay only by default). */
    public void setPayOptions(boolean alipay, boolean wechat, boolean balance) {
        this.alipay = alipay;
        this.wechat = wechat;
        this.balance = balance;
    }

    public void show() {
        // types and names are filled in step, balance first, then Alipay, then WeChat, so a tapped
        // row index picks the matching pay type.
        final List<Integer> types = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        if (balance) {
            types.add(ResultHandler.PAY_TYPE_BALANCE);
            names.add(activity.getString(R.string.text_pay_balance));
        }
        if (alipay) {
            types.add(ResultHandler.PAY_TYPE_ALIPAY);
            names.add(activity.getString(R.string.lay_pay_way_alipay));
        }
        if (wechat) {
            types.add(ResultHandler.PAY_TYPE_WECHAT);
            names.add(activity.getString(R.string.lay_pay_way_wechat));
        }
        // With every option off, the sheet shows the title and no rows.
        ActionSheetDialog sheet = new ActionSheetDialog(activity);
        sheet.setTitle(activity.getString(R.string.please_select_pay_way) + " " + NumberUtils.toThousandSymbolString(total) + "元");
        sheet.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: setPayOptions(false, true, true) gives the rows [balance, WeChat];
                // tapping row 1 reports PAY_TYPE_WECHAT, which is 2.
                listener.onPay(types.get(which));
            }
        });
        sheet.show();
    }
}
