/*
 * Holds one chat group parsed from JSON. parseList can keep only the groups the user owns.
 * initWithContext builds a lowercased name-plus-pinyin search text; until it runs, getSearchText
 * falls back to the lowercased name.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/** 聊天群: id, name, avatar and member count; handed whole to the search screen as an extra. */
public class ImGroupBean implements AbstractBaseAdapter.AdapterBean, java.io.Serializable {
    public long mGroupId;
    public String mGroupName = "";
    public String mAvatar = "";
    public int mMemberCount;
    /** 只看自己建的群 */
    public boolean mIsOwner;
    private String searchText = "";

    public ImGroupBean(JSONObject json) {
        // The value of id is passed as the default when reading groupId, and the value of name
        // likewise when reading groupName.
        mGroupId = JSONUtils.getLong(json, "groupId", JSONUtils.getLong(json, "id", 0));
        mGroupName = JSONUtils.getString(json, "groupName", JSONUtils.getString(json, "name", "")).trim();
        mAvatar = JSONUtils.getString(json, "avatar", "").trim();
        mMemberCount = JSONUtils.getInt(json, "memberCount", 0);
        // Only an integer 1 marks ownership; a missing field is read with the default 0.
        mIsOwner = JSONUtils.getInt(json, "isOwner", 0) == 1;
    }

    /** The groups of array; ownedOnly keeps only the groups the user created. */
    public static ArrayList<ImGroupBean> parseList(JSONArray array, boolean ownedOnly) {
        ArrayList<ImGroupBean> list = new ArrayList<ImGroupBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (item != null) {
                    ImGroupBean bean = new ImGroupBean(item);
                    if (!ownedOnly || bean.mIsOwner) {
                        list.add(bean);
                    }
                }
            }
        }
        return list;
    }

    /** Builds the search text (name and its pinyin, lower case). */
    public void initWithContext(Context context) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : mGroupName.toCharArray()) {
            String[] pinyins = null;
            // Only characters from U+4E00 to U+9FA5 are looked up; letters, digits and all other
            // characters are copied as they are.
            if (c >= 0x4E00 && c <= 0x9FA5) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
                } catch (Exception e) {
                    pinyins = null;
                }
            }
            // The first reading is kept with its non-letters such as the tone digit removed. For
            // example, "A中" adds "Azhong", giving the search text "a中 azhong". A failed lookup
            // keeps the character itself.
            pinyin.append(pinyins != null && pinyins.length > 0 ? pinyins[0].replaceAll("[^a-zA-Z]", "") : String.valueOf(c));
        }
        searchText = (mGroupName + " " + pinyin).toLowerCase(Locale.US);
    }

    public String getSearchText() {
        return searchText.length() > 0 ? searchText : mGroupName.toLowerCase(Locale.US);
    }

    /** Cache key of the group's avatar file. */
    public String getAvatarCacheKey() {
        return "im_group_avatar_" + mGroupId;
    }
}
