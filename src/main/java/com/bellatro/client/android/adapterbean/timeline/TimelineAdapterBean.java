package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;
import android.text.Spanned;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.pojos.MarketAdBeans;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of a timeline list. A row built from a timeline entry gets its item (one of the
 * TimelineItemBase classes) chosen by the entry's "opCode"; the item fills mHtmlTextInfo,
 * mTextInfo and mViewType. Rows made by the lists themselves (headers, tips, ads, promoted
 * products and purchases, specials) only carry a view type and their data.
 *
 * View types: 0..36 timeline items (see the item classes), 16 complete-profile tip, 17
 * placeholder, 18 section header, 19 recommended friends, 34 promoted purchase, 35 promoted
 * product, 40 market ads, 41 timeline ads, 43 / 44 specials.
 */
public class TimelineAdapterBean implements AbstractBaseAdapter.AdapterBean {

    public static final int VIEW_TYPE_COMPLETE_PROFILE = 16;
    public static final int VIEW_TYPE_PLACEHOLDER = 17;
    public static final int VIEW_TYPE_TIMELINE_AD = 41;

    public int mId;
    public int mNewsId;
    public int mOpCode = -1;
    public int mViewType = -1;
    public String mHtmlTextInfo = "";
    public Spanned mTextInfo;
    public String mSpreadDynamicHtmlTextInfo = "";
    /** Section header text (view type 18). */
    public String mPromoText;

    /** The timeline item the row shows (null for rows the lists make themselves). */
    public TimelineItemBase mTimelineInfo;
    public TimelineSupplyDemand updateSupplyDemandInfo;
    public TimelinePhotoUpdate updateDailyDynamicInfo;
    public ProductUpdateTrend releaseProductDynamic;

    /** 发布人 (from "friendInfo") */
    public UserAdapterBean mFriendInfo;
    public PurchaseAdapterBean mPurchaseAdapterBean;
    public RecommendFriendsObject mRecommendFriendsObject;
    public MarketAdBeans marketAdBeans;
    public SpecialBean mSpecialBean;

    public TimelineAdapterBean() {
    }

    /** A special (topic banner) row. */
    public TimelineAdapterBean(int viewType, SpecialBean specialBean) {
        this.mViewType = viewType;
        this.mSpecialBean = specialBean;
        if (specialBean != null) {
            this.mId = specialBean.mId;
        }
    }

    public TimelineAdapterBean(Context context, JSONObject json) {
        this(context, json, JSONUtils.getInt(json, "opCode", -1));
    }

    /** Builds the row with the item for the given op code (the supply/demand page passes 7). */
    public TimelineAdapterBean(Context context, JSONObject json, int opCode) {
        mId = JSONUtils.getInt(json, "id", 0);
        mNewsId = JSONUtils.getInt(json, "newsId", 0);
        mOpCode = opCode;

        JSONObject friendJson = JSONUtils.getJSONObject(json, "friendInfo", JSONUtils.EMPTY_JSONOBJECT);
        if (JSONUtils.isNotEmpty(friendJson)) {
            mFriendInfo = new UserAdapterBean(context, friendJson, false);
        }

        switch (opCode) {
        case 0:
            mTimelineInfo = new TimelineProfileUpdate(this, context, json, 0);
            break;
        case 1:
            mTimelineInfo = new TimelineCardExchange(this, context, json, 1);
            break;
        case 2:
            mTimelineInfo = new MeetingJoinTrend(this, context, json, 2);
            break;
        case 3:
            mTimelineInfo = new MeetingCollectTrend(this, context, json, 3);
            break;
        case 5:
            mTimelineInfo = new MeetingCommentTrend(this, context, json, 5);
            break;
        case 6:
            mTimelineInfo = new TimelineAccountBinding(this, context, json, 6);
            break;
        case 7:
            mTimelineInfo = updateSupplyDemandInfo = new TimelineSupplyDemand(this, context, json, 7);
            break;
        case 8: {
            TimelinePhotoUpdate dynamic = new TimelinePhotoUpdate(this, context, json, 8);
            dynamic.content = dynamic.eventInfo;
            dynamic.image = dynamic.lastImageUrl;
            mTimelineInfo = updateDailyDynamicInfo = dynamic;
            break;
        }
        case 9:
            mTimelineInfo = new TimelineComment(this, context, json, 9);
            break;
        case 10:
            mTimelineInfo = releaseProductDynamic = new ProductUpdateTrend(this, context, json, 10);
            break;
        case 11:
            mTimelineInfo = new ArticleLikeTimelineBean(this, context, json, 11);
            break;
        case 12:
            mTimelineInfo = new TimelineQQBound(this, context, json, 12);
            break;
        case 13:
            mTimelineInfo = new TimelineAccessApplication(this, context, json, 13);
            break;
        case 15:
            mTimelineInfo = new GroupEventTrend(this, context, json, 15);
            break;
        case 21:
            mTimelineInfo = new ZanTrend(this, context, json, 21);
            break;
        case 22:
            mTimelineInfo = new TimelineCompanyValidation(this, context, json, 22);
            break;
        case 24:
            mTimelineInfo = new VipAdvanceTrend(this, context, json, 24);
            break;
        case 25:
            mTimelineInfo = new UserTagTrend(this, context, json, 25);
            break;
        case 26:
            mTimelineInfo = new TypedTrend(this, context, json, 26);
            break;
        case 27:
            mTimelineInfo = new InvitedFriendsVipTrend(this, context, json, 27);
            break;
        case 28:
            mTimelineInfo = new TimelineWechatQQBound(this, context, json, 28);
            break;
        case 29:
            mTimelineInfo = new SpreadDynamicTimelineBean(this, context, json, 29);
            break;
        case 32:
            mTimelineInfo = new ProductShareTimelineBean(this, context, json, 32);
            break;
        case 33:
            mTimelineInfo = new ArticleSpreadTimelineBean(this, context, json, 33);
            break;
        default:
            // Unknown op codes keep view type -1 and are dropped by isValid.
            mTimelineInfo = new TimelineItemBase(context, json);
            break;
        }
    }

    public TimelineItemBase getTimelineInfo() {
        return mTimelineInfo;
    }

    /** A row can be shown when its item set a view type. */
    public static boolean isValid(TimelineAdapterBean bean) {
        return bean != null && bean.mViewType >= 0;
    }

    /** 占位行 (shown when the friend trends are empty). */
    public static TimelineAdapterBean createPlaceholder() {
        TimelineAdapterBean bean = new TimelineAdapterBean();
        bean.mViewType = VIEW_TYPE_PLACEHOLDER;
        return bean;
    }

    /** 完善资料的提示行 */
    public static TimelineAdapterBean createCompleteInfoTip() {
        TimelineAdapterBean bean = new TimelineAdapterBean();
        bean.mViewType = VIEW_TYPE_COMPLETE_PROFILE;
        return bean;
    }

    public static TimelineAdapterBean createCompleteProfileBean() {
        return createCompleteInfoTip();
    }

    /**
     * Parses the entries of "UserNewsArray"; entries with an unknown op code are left out. With
     * withAds the timeline ads (if any) go in as one row at the ads' position.
     */
    public static List<TimelineAdapterBean> parseList(Context context, JSONArray array, TimelineAdInfo adInfo,
            boolean withAds) {
        ArrayList<TimelineAdapterBean> list = new ArrayList<TimelineAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                TimelineAdapterBean bean = new TimelineAdapterBean(context, item);
                if (isValid(bean)) {
                    list.add(bean);
                }
            }
        }
        if (withAds && adInfo != null && adInfo.hasAds() && !list.isEmpty()) {
            TimelineAdapterBean adBean = new TimelineAdapterBean();
            adBean.mViewType = VIEW_TYPE_TIMELINE_AD;
            adBean.marketAdBeans = adInfo.ads;
            int position = Math.max(0, Math.min(adInfo.position, list.size()));
            list.add(position, adBean);
        }
        return list;
    }

    public static List<TimelineAdapterBean> fromJSONArray(Context context, JSONArray array, TimelineAdInfo adInfo,
            boolean withAds) {
        return parseList(context, array, adInfo, withAds);
    }

    /**
     * Prepares a new page before it is added below the rows already shown (existing, null on a
     * refresh): rows whose id is already shown or repeated in the page are dropped, and of the
     * rows with the given view type only the first one of each publisher is kept.
     */
    @SuppressWarnings({ "rawtypes" })
    public static void prepareItems(List existing, ArrayList<TimelineAdapterBean> items, int viewType) {
        Set<Integer> ids = new HashSet<Integer>();
        Set<Long> publishers = new HashSet<Long>();
        if (existing != null) {
            for (Object o : existing) {
                if (o instanceof TimelineAdapterBean) {
                    remember((TimelineAdapterBean) o, viewType, ids, publishers);
                }
            }
        }
        for (Iterator<TimelineAdapterBean> it = items.iterator(); it.hasNext();) {
            TimelineAdapterBean bean = it.next();
            if (bean.mId > 0 && ids.contains(bean.mId)) {
                it.remove();
                continue;
            }
            if (bean.mViewType == viewType && bean.getTimelineInfo() != null
                    && bean.getTimelineInfo().uid > 0 && publishers.contains(bean.getTimelineInfo().uid)) {
                it.remove();
                continue;
            }
            remember(bean, viewType, ids, publishers);
        }
    }

    private static void remember(TimelineAdapterBean bean, int viewType, Set<Integer> ids, Set<Long> publishers) {
        if (bean.mId > 0) {
            ids.add(bean.mId);
        }
        if (bean.mViewType == viewType && bean.getTimelineInfo() != null && bean.getTimelineInfo().uid > 0) {
            publishers.add(bean.getTimelineInfo().uid);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void mergeItems(List existing, ArrayList<TimelineAdapterBean> items, int viewType) {
        prepareItems(existing, items, viewType);
    }

    public static void mergeList(List<TimelineAdapterBean> existing, ArrayList<TimelineAdapterBean> items, int viewType) {
        prepareItems(existing, items, viewType);
    }

    @SuppressWarnings("rawtypes")
    public static void fillList(List existing, ArrayList<TimelineAdapterBean> items, int viewType) {
        prepareItems(existing, items, viewType);
    }
}
