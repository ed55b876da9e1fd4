package com.bellatro.client.android.jmessage.chat.common;

import android.content.Context;

import com.quadavik.R;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 聊天内容检查：是否含有配置中的敏感词（res/raw/app_config.json 的 chatKeywords）
 */
public final class ChatContentChecker {

    private static final ArrayList<String> KEYWORDS = new ArrayList<>();
    private static boolean loaded;

    private ChatContentChecker() {
    }

    public static synchronized void init(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        KEYWORDS.clear();
        try {
            String text = new String(IOUtils.readStream(context.getResources().openRawResource(R.raw.app_config)), "UTF-8");
            JSONArray keywords = new JSONObject(text).optJSONArray("chatKeywords");
            for (int i = 0; keywords != null && i < keywords.length(); i++) {
                String keyword = keywords.optString(i).trim();
                if (keyword.length() > 0)
                    KEYWORDS.add(keyword.toLowerCase());
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        loaded = true;
    }

    /** 文字中是否含有敏感词（不分大小写）；null 为 false */
    public static synchronized boolean containsKeyword(String text) {
        if (text == null)
            return false;
        String lower = text.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword))
                return true;
        }
        return false;
    }
}
