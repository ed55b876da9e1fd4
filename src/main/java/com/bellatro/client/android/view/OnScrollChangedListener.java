package com.bellatro.client.android.view;

/** Told when a CustomScrollView scrolls: new and old scroll positions. */
public interface OnScrollChangedListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
