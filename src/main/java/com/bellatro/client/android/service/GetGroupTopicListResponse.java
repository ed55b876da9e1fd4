/*
 * Parses one getGroupTopicComments Result object into the topic, its comment beans and a total
 * count. All of the parsing happens in the constructor.
 */
package com.bellatro.client.android.service;

import com.bellatro.client.android.adapterbean.GroupTopicCommentAdapterBean;
import com.bellatro.client.android.pojos.GroupTopicInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getGroupTopicComments 的结果：Result 为 {"topicInfo":{...},"list":[评论...],"count":评论总数}
 */
public class GetGroupTopicListResponse {

    public GroupTopicInfo topicInfo;
    public final List<GroupTopicCommentAdapterBean> list = new ArrayList<GroupTopicCommentAdapterBean>();
    public int count;

    /**
     * result must be non-null. If topicInfo is missing or is not an object, topicInfo stays null.
     */
    public GetGroupTopicListResponse(JSONObject result) {
        JSONObject info = result.optJSONObject("topicInfo");
        if (info != null) {
            topicInfo = new GroupTopicInfo(info);
        }
        JSONArray array = result.optJSONArray("list");
        // A missing list gives an empty list, and elements that are not objects are skipped rather
        // than failing the parse.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(new GroupTopicCommentAdapterBean(o));
            }
        }
        // Without a count key the total falls back to the parsed size, so a reply with 3 comments
        // and no count gives 3.
        count = result.optInt("count", list.size());
    }
}
