package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractTabViewActivityGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (see README): starts the backend stand-in, opens the launcher or the screen named by
 * -Dstart=CLASS with -Dextras=key=value,... (a string; key:int=, key:long=, key:double= and key:boolean= give those
 * types), a tab page inside the tab group(s) -Dparent=CLASS[,CLASS], lets the main looper run, then prints the
 * screen's visible text and the screen it went on to. Left out of the test run; run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent intent = new Intent();
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
                if (key.endsWith(":int")) {
                    intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                } else if (key.endsWith(":long")) {
                    intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
                } else if (key.endsWith(":double")) {
                    intent.putExtra(key.substring(0, key.length() - 7), Double.parseDouble(value));
                } else if (key.endsWith(":boolean")) {
                    intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(System.getProperty("start", WelcomeActivity.class.getName()));
        Activity activity = open(System.getProperty("parent", ""), screen, intent);
        Backend.settle(Long.getLong("wait", 5000));
        System.out.println("Screen: " + screen.getName());
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println(text);
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Went on to: " + (next == null || next.getComponent() == null ? "(none)" : next.getComponent().getClassName()));
    }

    /**
     * Opens the screen, alone or, for a tab page, inside the tab groups named by parents (GROUP or OUTER,INNER): each
     * group inside the one before, the screen inside the last one's LocalActivityManager, as the groups open their pages.
     */
    static Activity open(String parents, Class<? extends Activity> screen, Intent intent) throws Exception {
        Activity activity = null;
        for (String name : (parents + "," + screen.getName()).split(",")) {
            if (!name.isEmpty()) {
                Class<? extends Activity> next = Class.forName(name).asSubclass(Activity.class);
                Intent open = next == screen ? intent : new Intent();
                if (activity == null) {
                    // As the system does: a screen that finished in its onCreate is not started or resumed.
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(next, open).create();
                    activity = controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
                } else {
                    ((AbstractTabViewActivityGroup) activity).startTabActivity(open.setClass(activity, next));
                    activity = ((AbstractTabViewActivityGroup) activity).getLocalActivityManager().getActivity(name);
                }
            }
        }
        return activity;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
