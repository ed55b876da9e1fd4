package com.quadavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;

import org.robolectric.Robolectric;

/** Opening screens and reading what they show, shared by the test classes. */
final class Screens {

    private Screens() {
    }

    /** Opens a screen as the app starts it and lets its first calls to the backend come back. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle(1500);
        return activity;
    }

    /** The visible texts of the screen's views as they stand. */
    static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible texts of the screen, with every row of its lists drawn from the adapters. */
    static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectRows(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collectRows(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collectRows(adapter.getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Taps an industry button, picks the industry in the screen that it opened as a user would (its group, then the
     * industry itself), and hands that screen's answer back to the button's screen.
     */
    static void chooseIndustry(Activity caller, int buttonId, String iuCode) throws Exception {
        chooseIndustry(caller, caller.findViewById(buttonId), iuCode);
    }

    @SuppressWarnings("unchecked")
    static void chooseIndustry(Activity caller, View button, String iuCode) throws Exception {
        button.performClick();
        Intent asked = shadowOf(caller).getNextStartedActivity();
        Activity chooser = open((Class<Activity>) Class.forName(asked.getComponent().getClassName()), asked);
        tapRow((ListView) chooser.findViewById(R.id.list1), iuCode.substring(0, 2));
        tapRow((ListView) chooser.findViewById(R.id.list2), iuCode);
        shadowOf(caller).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        Backend.settle(200);
    }

    private static void tapRow(ListView list, String iuCode) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((IndustryUniteCode) list.getAdapter().getItem(i)).iuCode.equals(iuCode)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no industry row " + iuCode);
    }

    /** The position of the list's row whose text contains the given text. */
    static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectRows(list.getAdapter().getView(i, null, list), row);
            if (row.toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The row of the list whose text contains the given text, clicked. */
    static void clickRow(ListView list, String text) {
        int i = rowOf(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /**
     * A finger's tap at the middle of the view where the screen draws it, once scrolled into sight where it lies in a
     * scrolling view: it reaches what a user would touch there.
     */
    static void tap(Activity screen, View view) throws Exception {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Backend.settle(500);
    }

    /** Presses the positive button of the alert dialog shown last. */
    static void clickPositive() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The class name of the screen that the activity started last, or null. */
    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
