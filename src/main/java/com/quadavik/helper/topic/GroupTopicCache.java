package com.quadavik.helper.topic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 群话题草稿: the last topic published into a group (group name, icon, text) is kept until the
 * screen it was handed to reports success.
 */
public class GroupTopicCache {
    private static final String PREFS_NAME = "group_topic_cache";

    private final SharedPreferences prefs;

    public GroupTopicCache(Activity activity) {
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveTopic(String groupName, int groupIconRes, String content) {
        prefs.edit().putString("groupName", groupName).putInt("groupIconRes", groupIconRes)
                .putString("content", content).apply();
    }

    /** The topic was taken up (result OK): the kept topic is dropped. */
    public void onActivityResultOk() {
        prefs.edit().clear().apply();
    }
}
