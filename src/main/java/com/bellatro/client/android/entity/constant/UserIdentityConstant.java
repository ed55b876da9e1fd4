/*
 * Holds the user identity table in a static list, filled from the bundled user_identity JSON
 * array, and looks entries up by code or by name. initRawIdentity fills the list once, and repeat
 * calls need reload to refresh it. The lookups scan the list in order and return null before
 * loading or when nothing matches. Every method that reads the list either synchronizes on the
 * class or calls a method that does.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户身份表，来自 res/raw/user_identity.json
 */
public final class UserIdentityConstant {

    /** 全部身份，按表中顺序 */
    public static final ArrayList<UserIdentityCode> ALL_IDENTITY = new ArrayList<>();

    private static boolean loaded;

    private UserIdentityConstant() {
    }

    public static synchronized void initRawIdentity(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        ALL_IDENTITY.clear();
        JSONArray items = RawConfig.readArray(context, R.raw.user_identity);
        // Elements that are not objects are skipped. A missing code becomes 0 and a missing remark
        // becomes an empty string, through optInt and optString.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null)
                ALL_IDENTITY.add(new UserIdentityCode(item.optInt("code"), item.optString("remark")));
        }
        loaded = true;
    }

    /** 按编号找身份，找不到返回 null */
    public static synchronized UserIdentityCode getIdentityCode(int code) {
        for (UserIdentityCode identity : ALL_IDENTITY) {
            if (identity.code == code)
                return identity;
        }
        return null;
    }

    /** 按名称找身份，找不到返回 null */
    public static synchronized UserIdentityCode getIdentityCode(String remark) {
        if (remark == null)
            return null;
        for (UserIdentityCode identity : ALL_IDENTITY) {
            // Only the query is trimmed. For example, " Boss " finds a stored "Boss", but a stored
            // name that has spaces around it can never match.
            if (remark.trim().equals(identity.remark))
                return identity;
        }
        return null;
    }

    /** 编号对应的名称，找不到时为空串 */
    public static String getIdentityCodeTextRemark(int code) {
        UserIdentityCode identity = getIdentityCode(code);
        // An unknown code yields an empty string rather than null, so the result can be displayed
        // without a check.
        return identity == null ? "" : identity.remark;
    }

    /** 全部身份名称 */
    public static synchronized ArrayList<String> getIdentityStringArrays() {
        ArrayList<String> names = new ArrayList<>();
        for (UserIdentityCode identity : ALL_IDENTITY) {
            names.add(identity.remark);
        }
        return names;
    }

    /** 全部身份名称（数组） */
    public static String[] getIdentityStrings() {
        ArrayList<String> names = getIdentityStringArrays();
        // Names keep table order, so index i in this array names the same identity as index i in
        // ALL_IDENTITY at the time of the call.
        return names.toArray(new String[names.size()]);
    }
}
