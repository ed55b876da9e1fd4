/*
 * Adds nothing to TabViewShoppingActivity, so every behaviour comes from that class.
 */
package com.quadavik;

public class TabViewShoppingActivity4 extends TabViewShoppingActivity {

}
