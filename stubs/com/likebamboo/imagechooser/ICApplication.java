// Stand-in for the likebamboo image chooser's ICApplication: holds the application context the chooser uses.
package com.likebamboo.imagechooser;

import android.content.Context;

public final class ICApplication {

    private static Context context;

    private ICApplication() {
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    /** The context set by the app, or null. */
    public static Context getContext() {
        return context;
    }
}
