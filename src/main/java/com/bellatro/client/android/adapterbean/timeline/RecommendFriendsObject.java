package com.bellatro.client.android.adapterbean.timeline;

/** 推荐人脉行: up to five users, and the section they are recommended in (0 friends, 1 industry, 2 city). */
public class RecommendFriendsObject {
    public int sectionType;

    public long uid1, uid2, uid3, uid4, uid5;
    public int vAuth1, vAuth2, vAuth3, vAuth4, vAuth5;
    public int member1, member2, member3, member4, member5;
    public String chineseName1, chineseName2, chineseName3, chineseName4, chineseName5;
}
