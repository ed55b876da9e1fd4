/*
 * Keeps one process-wide cart list behind static methods synchronized on the class. add merges
 * repeat products, getItems hands out a copy of the list, and getSelectedAmount totals the items
 * whose selected flag is set.
 */
package main.com.jiutong.order_lib.cart;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车: 保存在本进程中的待购商品. 同一卖家的同一商品只占一项, 再次加入时累加数量.
 */
public final class ShoppingCartManager {

    /** 购物车中的一项. */
    public static class CartItem {
        public final int productId;
        public final String productName;
        public final String pic;
        public final double price;
        public final String unit;
        public final long sellerUid;
        public final String sellerName;
        public int count;
        /**
         * New items start selected, so they count toward the total at once.
         */
        public boolean selected = true;

        public CartItem(int productId, String productName, String pic, double price, String unit,
                long sellerUid, String sellerName, int count) {
            this.productId = productId;
            this.productName = productName == null ? "" : productName;
            this.pic = pic == null ? "" : pic;
            this.price = price;
            this.unit = unit == null ? "" : unit;
            this.sellerUid = sellerUid;
            this.sellerName = sellerName == null ? "" : sellerName;
            this.count = count;
        }

        /** 本项金额: 单价 x 数量. */
        public double getAmount() {
            return price * count;
        }
    }

    private static final List<CartItem> ITEMS = new ArrayList<CartItem>();

    private ShoppingCartManager() {
    }

    /** 加入购物车; 已有同一卖家的同一商品时累加数量. 数量不大于 0 时不加入. */
    public static synchronized CartItem add(int productId, String productName, String pic, double price,
            String unit, long sellerUid, String sellerName, int count) {
        // Returns null for a zero or negative count, so callers must handle a null result.
        if (count <= 0) {
            return null;
        }
        for (CartItem item : ITEMS) {
            // Matching is by product and seller only. Adding product 5 from seller 9 with count 2
            // and then with count 3 leaves one item of count 5, which keeps the first call's name,
            // price and unit.
            if (item.productId == productId && item.sellerUid == sellerUid) {
                item.count += count;
                return item;
            }
        }
        final CartItem item = new CartItem(productId, productName, pic, price, unit, sellerUid, sellerName, count);
        ITEMS.add(item);
        return item;
    }

    public static synchronized void remove(CartItem item) {
        ITEMS.remove(item);
    }

    public static synchronized void clear() {
        ITEMS.clear();
    }

    /** 购物车各项的副本. */
    public static synchronized List<CartItem> getItems() {
        // A new list of the same CartItem objects, so changes to selected or count on them reach
        // the cart.
        return new ArrayList<CartItem>(ITEMS);
    }

    /** 购物车中的商品项数 (用于角标). */
    public static synchronized int getCount() {
        return ITEMS.size();
    }

    public static int getCartCount() {
        return getCount();
    }

    /** 选中各项的总金额. */
    public static synchronized double getSelectedAmount() {
        double amount = 0;
        // Example: a selected item with price 2.5 and count 4 adds 10.0; an empty cart, or one
        // with no selected item, gives 0.
        for (CartItem item : ITEMS) {
            if (item.selected) {
                amount += item.getAmount();
            }
        }
        return amount;
    }
}
