/*
 * Gives the cart badge number: the count of cart items, where repeat adds of one product count
 * once.
 */
package main.com.jiutong.order_lib.util;

import main.com.jiutong.order_lib.cart.ShoppingCartManager;

/**
 * 购物车图标上的角标数字: 购物车中的商品项数.
 */
public final class BadgeCounter {

    private BadgeCounter() {
    }

    public static int getCount() {
        return ShoppingCartManager.getCount();
    }
}
