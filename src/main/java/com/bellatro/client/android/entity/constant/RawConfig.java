/*
 * Reads JSON files bundled as raw resources and decodes the bytes as UTF-8. readObject and
 * readArray wrap readText and turn any read or parse failure into an empty JSON value, so those
 * two readers never return null and never throw.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取 res/raw 中随应用发布的 JSON 配置
 */
final class RawConfig {

    private RawConfig() {
    }

    static String readText(Context context, int rawResId) {
        try {
            // Any failure, such as an unknown resource id or an I/O error, is logged and returned
            // as null. The two readers below treat null as failure.
            return new String(IOUtils.readStream(context.getResources().openRawResource(rawResId)), "UTF-8");
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /** 读 JSON 对象，失败时返回空对象 */
    static JSONObject readObject(Context context, int rawResId) {
        String text = readText(context, rawResId);
        try {
            // Null text means the read failed. Returning an empty object lets callers chain
            // optJSONObject or optJSONArray without a null check.
            return text == null ? new JSONObject() : new JSONObject(text);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return new JSONObject();
        }
    }

    /** 读 JSON 数组，失败时返回空数组 */
    static JSONArray readArray(Context context, int rawResId) {
        String text = readText(context, rawResId);
        try {
            return text == null ? new JSONArray() : new JSONArray(text);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return new JSONArray();
        }
    }
}
