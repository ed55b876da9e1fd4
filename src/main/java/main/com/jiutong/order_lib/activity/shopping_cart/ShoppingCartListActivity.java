/*
 * Shows the cart held by ShoppingCartManager. refresh copies the manager's items into the local
 * list, redraws the list, and sets the empty hint and the selected total. A tap flips an item's
 * selected flag and a confirmed long press removes the item, and each is followed by refresh.
 * onResume also refreshes, so items added on other screens appear when this one returns, and
 * CartAdapter reads its rows straight from the local list.
 */
package main.com.jiutong.order_lib.activity.shopping_cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.dialog.MessageDialogBuilder;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

import main.com.jiutong.order_lib.cart.ShoppingCartManager;
import main.com.jiutong.order_lib.util.MoneyUtils;

/**
 * 购物车: 列出 ShoppingCartManager 中的商品. 点一项切换是否选中, 长按删除; 底部显示选中商品的合计金额.
 */
public class ShoppingCartListActivity extends AbstractBaseActivity {

    /**
     * Snapshot of the cart, rebuilt by each refresh; it holds the same CartItem objects as the
     * manager, and only the list itself is a copy.
     */
    private final List<ShoppingCartManager.CartItem> items = new ArrayList<ShoppingCartManager.CartItem>();
    private CartAdapter adapter;
    private TextView totalText;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.order_shopping_cart);
        super.onCreate(savedInstanceState);
        final ListView listView = (ListView) findViewById(R.id.cart_list);
        totalText = (TextView) findViewById(R.id.cart_total);
        emptyText = (TextView) findViewById(R.id.cart_empty);
        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flipping selected on the shared object changes what
                // ShoppingCartManager.getSelectedAmount adds up, which refresh then shows.
                final ShoppingCartManager.CartItem item = items.get(position);
                item.selected = !item.selected;
                refresh();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured now, so the dialog removes the item that was pressed even if the list
                // is rebuilt before OK.
                final ShoppingCartManager.CartItem item = items.get(position);
                new MessageDialogBuilder(getMainActivity()).setMessage(R.string.screens_cart_confirm_delete)
                        .setNegativeButton(R.string.text_cancel, DialogClickListeners.cancelListener)
                        .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // CartItem does not override equals, so this removes by identity:
                                // the very object taken from the snapshot.
                                ShoppingCartManager.remove(item);
                                refresh();
                            }
                        }).show();
                // Returning true consumes the long press, so the tap listener does not also toggle
                // the item.
                return true;
            }
        });

        getNavigationBarHelper().titleText.setText(R.string.screens_cart_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume also does the first fill, since onCreate does not call
        // refresh.
        refresh();
    }

    final void refresh() {
        items.clear();
        items.addAll(ShoppingCartManager.getItems());
        adapter.notifyDataSetChanged();
        // The hint appears only when the cart is empty; the list stays attached either way.
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // Only selected items count: items of 10.00 and 5.00 with the second unchecked show a
        // total of 10.00.
        totalText.setText(getString(R.string.screens_order_total,
                MoneyUtils.formatMoney2Show(ShoppingCartManager.getSelectedAmount())));
    }

    private final class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ShoppingCartManager.CartItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, which shift when an item above is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and every field is set again below, so no value from an
            // earlier item stays.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_shopping_cart, parent, false);
            }
            // The checkbox only shows the selected flag; the list's item click is what toggles it.
            final ShoppingCartManager.CartItem item = getItem(position);
            ((CheckBox) convertView.findViewById(R.id.cart_item_check)).setChecked(item.selected);
            FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.cart_item_image), item.pic);
            ((TextView) convertView.findViewById(R.id.cart_item_name)).setText(item.productName);
            ((TextView) convertView.findViewById(R.id.cart_item_seller)).setText(item.sellerName);
            ((TextView) convertView.findViewById(R.id.cart_item_price)).setText(getString(R.string.screens_order_price,
                    MoneyUtils.formatMoney2Show(item.price), item.count, item.unit));
            return convertView;
        }
    }

    @Override
    protected int getActivityFinishAnimationAction() {
        return 2;
    }
}
