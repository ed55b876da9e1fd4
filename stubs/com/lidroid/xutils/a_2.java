// Stand-in for xutils' short-named class com.lidroid.xutils.a_2 that the base screen calls in onCreate: view injection once content is set.
package com.lidroid.xutils;

import android.app.Activity;

public final class a_2 {

    private a_2() {
    }

    /**
     * Injects the activity as {@link ViewUtils#inject(Activity)} does, when it already has its
     * content. Screens that set their layout later inject themselves after setContentView.
     */
    public static void a(Activity activity) {
        if (activity.getWindow() != null && activity.getWindow().peekDecorView() != null) {
            ViewUtils.inject(activity);
        }
    }
}
