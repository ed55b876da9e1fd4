package com.quadavik.event;

/** 用户列表数据已加载; type 是列表种类(1 同城, 2 行业新人, 3 访客, 4 可能认识), json 是服务器返回的原文 */
public class CityUserListEvent {
    public final int type;
    public final String json;

    public CityUserListEvent(int type, String json) {
        this.type = type;
        this.json = json;
    }
}
