/*
 * Tracks newer app versions in the upgrade_infos preferences. At most once per interval,
 * checkUpgradeInTimer asks ServerConfig for version info. When the reported version is newer, it
 * stores version, title and description with a not-yet-shown flag and shows the update dialog.
 * checkUpgradeInMessageCentre later shows that stored version once and sets the flag; both use
 * isNewer against ServerConfig.latestVersion.
 */
package com.bellatro.client.android.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;

import org.json.JSONObject;

/**
 * 新版本信息：定时向服务端查询，记下比当前版本新的版本，供消息中心入口提示
 */
public final class UpgradeInfos {

    private static final String PREFS_NAME = "upgrade_infos";
    /** 两次查询的最短间隔 */
    private static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    private UpgradeInfos() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 距上次查询超过一天时向服务端查询版本；有新版本时记下并在页面上弹出更新对话框，之后运行 onChecked（可为 null）
     */
    public static void checkUpgradeInTimer(final Activity activity, final Runnable onChecked) {
        final SharedPreferences prefs = prefs(activity);
        long now = System.currentTimeMillis();
        // With no stored time the default 0 always passes, while a check 23 hours ago returns
        // early.
        if (now - prefs.getLong("last_check_time", 0) < CHECK_INTERVAL)
            return;
        // The time is saved before the request, so a failed or ignored response still waits a full
        // interval before the next try.
        prefs.edit().putLong("last_check_time", now).apply();

        ServerConfig.getInstance(activity.getApplicationContext()).fetchVersionInfo(false, new JsonCallback() {
            @Override
            public void onFinish(Object response, ServiceCallback.ResponseInfo responseInfo) throws Exception {
                // Non-JSON or unsuccessful responses end here without running onChecked.
                if (!(response instanceof JSONObject) || !responseInfo.isSuccess)
                    return;
                JSONObject json = (JSONObject) response;
                final String version = JSONUtils.getString(json, "v", "").trim();
                final String title = JSONUtils.getString(json, "t", "").trim();
                final String description = JSONUtils.getString(json, "d", "").trim();
                // A missing or older version also returns without running onChecked, so the
                // callback runs only when a newer version was found.
                if (!isNewer(version))
                    return;
                // Resetting shown_in_message_centre to false lets the message centre show this
                // version once.
                prefs.edit().putString("version", version).putString("title", title)
                        .putString("description", description).putBoolean("shown_in_message_centre", false).apply();
                // The dialog and onChecked are posted to the UI thread, because showing a dialog
                // needs it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is skipped for a finishing activity or one that is not an
                        // AbstractBaseActivity, but onChecked below still runs.
                        if (!activity.isFinishing() && activity instanceof AbstractBaseActivity) {
                            ((AbstractBaseActivity) activity).getActivityHelper().showUpdateDialog(
                                    Float.parseFloat(version), description, title, false);
                        }
                        if (onChecked != null)
                            onChecked.run();
                    }
                });
            }
        });
    }

    /**
     * 消息中心入口：记有尚未在此提示过的新版本时弹出提示，关闭后运行 then，返回 true；否则返回 false
     */
    public static boolean checkUpgradeInMessageCentre(Activity activity, final Runnable then) {
        SharedPreferences prefs = prefs(activity);
        String version = prefs.getString("version", null);
        // Nothing shows if no newer version is stored (for instance once latestVersion has caught
        // up) or if this version was already shown here.
        if (!isNewer(version) || prefs.getBoolean("shown_in_message_centre", false))
            return false;
        // The flag is set before the dialog appears, so the prompt counts as shown even if the
        // activity goes away.
        prefs.edit().putBoolean("shown_in_message_centre", true).apply();
        String title = prefs.getString("title", "");
        String description = prefs.getString("description", "");
        // An empty stored title falls back to the version string.
        new AlertDialog.Builder(activity).setTitle(StringUtils.isEmpty(title) ? version : title)
                .setMessage(description).setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (then != null)
                            then.run();
                    }
                }).show();
        return true;
    }

    /** 版本号是否大于 ServerConfig.latestVersion */
    static boolean isNewer(String version) {
        // Null or empty is never newer.
        if (StringUtils.isEmpty(version))
            return false;
        try {
            // Compared as doubles: 5.2 against 5.1 gives true. An unparsable value on either side
            // throws, which is caught and gives false.
            return Double.parseDouble(version) > Double.parseDouble(ServerConfig.latestVersion);
        } catch (Exception e) {
            return false;
        }
    }
}
