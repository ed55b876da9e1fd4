/*
 * Carries a search keyword with the page and position of a clicked result. It implements
 * Parcelable so the three values can travel in an Intent or Bundle and be rebuilt on the other
 * side.
 */
package com.bellatro.client.android.entity.constant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索结果被点开时回报给服务端的统计：搜索词、结果所在页与位置
 */
public class SearchListResultBackStatisticsBean implements Parcelable {

    public String keyword;
    public int page;
    public int position;

    public SearchListResultBackStatisticsBean(String keyword, int page, int position) {
        this.keyword = keyword;
        this.page = page;
        this.position = position;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: keyword, page, position.
     * Changing one order without the other would put values into the wrong fields.
     */
    protected SearchListResultBackStatisticsBean(Parcel in) {
        keyword = in.readString();
        page = in.readInt();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeInt(page);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator. createFromParcel hands off to the Parcel constructor
     * above, and newArray only allocates an array of the given size.
     */
    public static final Creator<SearchListResultBackStatisticsBean> CREATOR = new Creator<SearchListResultBackStatisticsBean>() {
        @Override
        public SearchListResultBackStatisticsBean createFromParcel(Parcel in) {
            return new SearchListResultBackStatisticsBean(in);
        }

        @Override
        public SearchListResultBackStatisticsBean[] newArray(int size) {
            return new SearchListResultBackStatisticsBean[size];
        }
    };
}
