/*
 * Builds, in code, a bottom-anchored panel with a product's picture, name and price, a quantity
 * stepper and one action button, then adds the chosen quantity to the shopping cart. The
 * constructor lays out every view. The minus and plus buttons route through setCount, which clamps
 * the shared count field between the minimum order and the stock and redraws it. The action button
 * calls addToCart, which hands the product and count to ShoppingCartManager, closes the dialog,
 * calls the subclass hook onAdded, and for type 1 then opens the cart list.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.ProductDetailBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import main.com.jiutong.order_lib.activity.shopping_cart.ShoppingCartListActivity;
import main.com.jiutong.order_lib.cart.ShoppingCartManager;

/**
 * 选择数量 for a product: its picture, name and price, a count with - / +, and the action:
 * type 2 puts it into the shopping cart, type 1 puts it there and opens the cart to pay.
 */
abstract class ProductCountDialog extends Dialog {
    /** The product's picture (its tag_image_url tag holds the picture's address). */
    public final SimpleDraweeView imageView;

    /**
     * Kept so addToCart can launch the cart list after a type 1 purchase.
     */
    private final Activity activity;
    private final ProductDetailBean product;
    /**
     * May be null; addToCart then passes an empty seller name.
     */
    private final UserAdapterBean seller;
    /**
     * Only the value 1 is checked: it labels the button buy-now and opens the cart after adding,
     * while every other value just adds to the cart.
     */
    private final int type;
    private final TextView countView;
    /**
     * Current quantity, kept within the bounds setCount applies.
     */
    private int count;

    ProductCountDialog(final Activity activity, boolean cancelable, ProductDetailBean product, UserAdapterBean seller,
            int type) {
        super(activity);
        this.activity = activity;
        this.product = product;
        this.seller = seller;
        this.type = type;
        // Starts at the minimum order but never below 1, so a minBuyCount of 0 or less still
        // starts at 1.
        this.count = Math.max(1, product.minBuyCount);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        float density = activity.getResources().getDisplayMetrics().density;
        // 16dp in pixels; at a density of 2.0 this is 32px.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setPadding(padding, padding, padding, padding);

        LinearLayout head = new LinearLayout(activity);
        head.setOrientation(LinearLayout.HORIZONTAL);
        imageView = new SimpleDraweeView(activity);
        imageView.setTag(R.id.tag_image_url, product.pic);
        FrescoUtils.setImageUrl(imageView, product.pic);
        head.addView(imageView, new LinearLayout.LayoutParams((int) (72 * density), (int) (72 * density)));
        TextView info = new TextView(activity);
        info.setPadding(padding, 0, 0, 0);
        // A non-empty priceText wins; otherwise the price and unit are joined, e.g. a price of 12
        // and a unit of box give 12/box.
        info.setText(product.productName + "\n" + (product.priceText.length() > 0 ? product.priceText
                : String.valueOf(product.price) + "/" + product.supportUnit));
        head.addView(info);
        layout.addView(head);

        LinearLayout counter = new LinearLayout(activity);
        counter.setOrientation(LinearLayout.HORIZONTAL);
        counter.setGravity(Gravity.CENTER_VERTICAL);
        counter.setPadding(0, padding, 0, padding);
        TextView label = new TextView(activity);
        label.setText(R.string.text_buy_count);
        // Zero width with weight 1 lets the label take the spare row width, which pushes minus,
        // count and plus to the right.
        counter.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button minus = new Button(activity);
        minus.setText("-");
        countView = new TextView(activity);
        countView.setGravity(Gravity.CENTER);
        countView.setMinWidth((int) (48 * density));
        Button plus = new Button(activity);
        plus.setText("+");
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound check here because setCount clamps, so pressing minus at the minimum
                // leaves the count unchanged.
                setCount(count - 1);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCount(count + 1);
            }
        });
        counter.addView(minus);
        counter.addView(countView);
        counter.addView(plus);
        layout.addView(counter);

        Button action = new Button(activity);
        action.setText(type == 1 ? R.string.text_buy_now : R.string.text_add_to_cart);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        layout.addView(action);
        setContentView(layout);
        // The bottom gravity and full-width layout are applied only when getWindow returns a
        // window.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Runs once, after countView exists, to show the starting count; the click listeners also
        // reach setCount only after construction.
        setCount(count);
    }

    /**
     * Clamps value to the range from max(1, minBuyCount) up to the stock, where a stock of 0 or
     * less means no upper bound, stores it in count and redraws the text. Example with minBuyCount
     * 3 and stock 10: 11 becomes 10 and 2 becomes 3. If the minimum exceeds the stock, the outer
     * max makes the minimum win, e.g. minimum 5 with stock 3 gives 5.
     */
    private void setCount(int value) {
        int min = Math.max(1, product.minBuyCount);
        int max = product.productStore > 0 ? product.productStore : Integer.MAX_VALUE;
        count = Math.max(min, Math.min(max, value));
        countView.setText(String.valueOf(count));
    }

    /**
     * Adds the current count, using a price of 0 when price is null. It closes the dialog before
     * calling onAdded, so the subclass hook runs after dismissal, and for type 1 it opens the cart
     * list last.
     */
    private void addToCart() {
        ShoppingCartManager.add(product.productId, product.productName, product.pic,
                product.price != null ? product.price : 0, product.supportUnit, product.uid,
                seller != null ? seller.mChineseName : "", count);
        dismiss();
        onAdded();
        if (type == 1) {
            activity.startActivity(new Intent(activity, ShoppingCartListActivity.class));
        }
    }

    /** The product went into the cart. */
    abstract void onAdded();
}
