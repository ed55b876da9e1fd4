package com.bellatro.client.android.dialog;

import android.app.Activity;

import com.bellatro.client.android.adapterbean.ProductDetailBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

/** 购买: count and add to cart (type 2) or buy now (type 1); the callback hears the product was added. */
public class BuyDialog extends ProductCountDialog {

    public interface Callback {
        void onAdded();
    }

    private final Callback callback;

    public BuyDialog(Activity activity, boolean cancelable, ProductDetailBean product, UserAdapterBean seller, int type,
            Callback callback) {
        super(activity, cancelable, product, seller, type);
        this.callback = callback;
    }

    @Override
    void onAdded() {
        if (callback != null) {
            callback.onAdded();
        }
    }
}
