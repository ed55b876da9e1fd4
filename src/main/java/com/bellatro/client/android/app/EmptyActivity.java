package com.bellatro.client.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * 空白页: 在 LocalActivityManager 中占位 (如用户资料页的各 tab 尚未建好时), 不显示任何内容.
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
