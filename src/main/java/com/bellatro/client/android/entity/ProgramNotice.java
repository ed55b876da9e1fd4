/*
 * Shows a notice text stored in the program_notice preferences at most once: view reads it,
 * removes it, then shows it in a plain OK dialog.
 */
package com.bellatro.client.android.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.StringUtils;

/**
 * 程序公告：本地保存的一条待显示公告，显示一次后清除
 */
public class ProgramNotice {

    private static final String PREFS_NAME = "program_notice";
    private static final String KEY_TEXT = "text";

    /** 有待显示的公告时弹出它 */
    public void view(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String text = prefs.getString(KEY_TEXT, null);
        // If the activity is finishing, the text stays stored, so a later call can still show it.
        if (StringUtils.isEmpty(text) || activity.isFinishing())
            return;
        // Removed before showing, so the notice never appears twice even if the user never taps
        // OK.
        prefs.edit().remove(KEY_TEXT).apply();
        new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
