/*
 * Holds one comment parsed from JSON and keeps the source object itself. fromJsonArray builds
 * comments from an array and skips entries that are not objects. toJsonArray puts each stored json
 * back into a new array, so a list round-trips as it came. Edits to the public fields do not show
 * up in toJsonArray's output, because it writes only the kept json.
 */
package com.bellatro.client.android.adapterbean.timeline;

import com.bellatro.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 动态的一条评论 (and whom it replies to). Keeps the JSON it came from. */
public class CommentObject {
    public final JSONObject json;
    public int id;
    public long uid;
    public String name = "";
    public int vAuth;
    public int member;
    public String content = "";
    public long createTime;
    public long replyUid;
    public String replyName = "";

    public CommentObject(JSONObject json) {
        this.json = json;
        id = JSONUtils.getInt(json, "id", 0);
        uid = JSONUtils.getLong(json, "uid", 0);
        // The display name prefers "chineseName", then "name", then "". For example, {"name":"A"}
        // with no chineseName gives "A".
        name = JSONUtils.getString(json, "chineseName", JSONUtils.getString(json, "name", "")).trim();
        vAuth = JSONUtils.getInt(json, "vAuth", 0);
        member = JSONUtils.getInt(json, "member", 0);
        content = JSONUtils.getString(json, "content", "").trim();
        createTime = JSONUtils.getLong(json, "createTime", 0);
        // replyUid and replyName stay 0 and "" when the comment answers no one.
        replyUid = JSONUtils.getLong(json, "replyUid", 0);
        replyName = JSONUtils.getString(json, "replyName", "").trim();
    }

    public static ArrayList<CommentObject> fromJsonArray(JSONArray array) {
        ArrayList<CommentObject> list = new ArrayList<CommentObject>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new CommentObject(item));
                }
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(List<CommentObject> comments) {
        JSONArray array = new JSONArray();
        // A null list gives an empty JSONArray rather than null.
        if (comments != null) {
            for (CommentObject comment : comments) {
                array.put(comment.json);
            }
        }
        return array;
    }
}
