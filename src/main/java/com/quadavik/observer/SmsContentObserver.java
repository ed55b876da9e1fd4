/*
 * On each SMS change notice, onChange reads the body of the newest inbox message and passes that
 * text to the listener.
 */
package com.quadavik.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/** 短信监听: when the inbox changes, hands the newest message's text to the listener. */
public class SmsContentObserver extends ContentObserver {

    public interface OnSmsChangedListener {
        void onSmsChanged(String text);
    }

    private final Context context;
    private final OnSmsChangedListener listener;

    public SmsContentObserver(Handler handler, Context context, OnSmsChangedListener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            // Sorting by date descending makes the first row the newest message, and only its body
            // column is read.
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "body" }, null,
                    null, "date DESC");
            // An empty inbox, a null cursor or a missing listener means nothing is reported.
            if (cursor != null && cursor.moveToFirst() && listener != null) {
                listener.onSmsChanged(cursor.getString(0));
            }
        } catch (SecurityException e) {
            // no permission to read messages: the code is typed in by hand
        } finally {
            // Closing in finally frees the cursor even when the query or the listener throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
