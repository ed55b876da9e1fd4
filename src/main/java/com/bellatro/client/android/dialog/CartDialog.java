/*
 * A ProductCountDialog whose add step triggers the caller's fly-to-cart animation, if a callback
 * was given.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;

import com.bellatro.client.android.adapterbean.ProductDetailBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

/** 加入购物车: like BuyDialog; the callback starts the fly-to-cart animation. */
public class CartDialog extends ProductCountDialog {

    public interface CartCallback {
        void onStartAnimation();
    }

    private final CartCallback callback;

    public CartDialog(Activity activity, boolean cancelable, ProductDetailBean product, UserAdapterBean seller, int type,
            CartCallback callback) {
        super(activity, cancelable, product, seller, type);
        this.callback = callback;
    }

    /**
     * Only calls show().
     */
    public void showDialog() {
        show();
    }

    @Override
    void onAdded() {
        if (callback != null) {
            callback.onStartAnimation();
        }
    }
}
