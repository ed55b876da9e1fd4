/*
 * Binds timeline rows for a ListView. getView picks a layout from each bean's mViewType: tip rows
 * share one text-and-more layout, purchase and ad rows have their own, and any other type becomes
 * a full timeline row bound through a ViewHolder. Row views carry the bean, the user id and name
 * or the image URL as view tags, and the public listener fields receive those views, so listeners
 * read the tags instead of list positions. A static application Context, recorded by the first
 * adapter built, lets IMAGE_GETTER turn img sources into drawables. updateTimelineItem patches
 * counts and lists after the detail screen returns, then refreshes the list and any views outside
 * it.
 */
package com.bellatro.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.CommentObject;
import com.bellatro.client.android.adapterbean.timeline.ProductUpdateTrend;
import com.bellatro.client.android.adapterbean.timeline.RecommendFriendsObject;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineItemBase;
import com.bellatro.client.android.adapterbean.timeline.TimelineSupplyDemand;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.jmessage.chat.helper.JMessageChatActivityHelper;
import com.bellatro.client.android.pojos.MarketAdBeans;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 动态 (timeline) 列表. 每行按 TimelineAdapterBean.mViewType 显示:
 * 16 完善资料提示, 17 空列表占位, 18 分组标题 (mPromoText, "更多"交给 moreClickListener),
 * 19 推荐的人, 34 推广的采购, 39 发布动态的入口, 40/41 广告, 其余为一条动态: 头像, 标题 (mTextInfo),
 * 内容, 图片, 时间, 赞/转发/评论数, 评论.
 * 头像与标题的 tag_user_uid 为发布人 (点击交给 avatarClickListener 或 userClickListener);
 * 内容的 tag_bean 为该行 (点击交给 contentClickListener 或 actionClickListener).
 * "评论" (ViewHolder.replyView) 交给 clickListener: 在动态详情页里打开输入框, 其它页面打开详情页.
 * mTextInfo 中的 &lt;img src='x.png'/&gt; 由 IMAGE_GETTER 取资源中的同名图片.
 */
public class AdapterHtmlConfig extends AbstractBaseAdapter<TimelineAdapterBean> {

    /**
     * Static so that IMAGE_GETTER, which has no adapter instance, can reach the resources; it
     * holds the application context when one exists, so no activity is kept by this field.
     */
    private static Context sAppContext;

    /** 把 img 标签的 src (如 ic_list_vip.png) 换成同名的 drawable 资源. */
    public static final Html.ImageGetter IMAGE_GETTER = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Context context = sAppContext;
            // Until some adapter has been constructed there is no context, and every image lookup
            // returns null.
            if (context == null || source == null) return null;
            String name = source;
            // Strips the folder and everything from the first dot: "images/ic_list_vip.png" gives
            // "ic_list_vip", and "a.b.png" gives "a". A name that starts with a dot is kept whole,
            // because dot must be above 0.
            int slash = name.lastIndexOf('/');
            if (slash >= 0) name = name.substring(slash + 1);
            int dot = name.indexOf('.');
            if (dot > 0) name = name.substring(0, dot);
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name.
            if (resId == 0) return null;
            try {
                Drawable drawable = context.getResources().getDrawable(resId);
                // Html draws an image inside its bounds, so without setBounds the image would take
                // no space.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                return null;
            }
        }
    };

    /**
     * A second name for the same getter instance.
     */
    public static final Html.ImageGetter imageGetter = IMAGE_GETTER;

    /** 记下应用的 Context, 供 IMAGE_GETTER 取图片. */
    static void rememberContext(Context context) {
        if (sAppContext == null && context != null) {
            // Prefers the application context, and stores the given context directly when
            // getApplicationContext is null.
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public View.OnClickListener userClickListener;
    public View.OnClickListener avatarClickListener;
    public View.OnClickListener moreClickListener;
    /**
     * actionClickListener has two roles: the fallback for content taps in contentListener and the
     * handler for comment taps in replyListener.
     */
    public View.OnClickListener actionClickListener;
    public View.OnClickListener contentClickListener;
    /** 行之间显示分隔线 */
    public boolean showDivider;
    /** 某个用户自己的动态列表: 不显示头像 */
    public boolean userTimelineMode;
    /** 当前用户自己的动态: 不显示聊天按钮 */
    public boolean isMyTimeline;
    /** 列表的滑动状态; 快速滑动 (2) 时不加载新图片 */
    public int scrollState;
    /** 数据改变后刷新所在列表 */
    public Runnable sourceHelper;
    /** 数据改变后重新显示 (列表外的) 行 */
    public Runnable refreshRunnable;
    public DialogClickListeners chatHelper;
    /** 聊天按钮交给它的 chatClickListener */
    public JMessageChatActivityHelper chatHost;

    /** "评论"等行内操作 */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views without a TimelineAdapterBean under tag_bean are ignored, so this listener
            // only acts on views bound by timelineView.
            Object tag = v.getTag(R.id.tag_bean);
            if (!(tag instanceof TimelineAdapterBean)) return;
            TimelineAdapterBean bean = (TimelineAdapterBean) tag;
            // A non-null actionClickListener takes every comment tap, including taps on single
            // comment lines.
            View.OnClickListener listener = replyListener();
            if (listener != null) {
                listener.onClick(v);
                return;
            }
            // Inside the detail screen the tap focuses the existing input; the instanceof check
            // covers the cast to Activity.
            if (mContext instanceof TrendCommentDetailActivity) {
                showCommentInput((Activity) mContext);
            } else {
                openDetail(mContext, bean);
            }
        }
    };

    public AdapterHtmlConfig(Context context, View listView) {
        super(context, listView);
        // Repeats the call made by the base constructor; once a context is stored, it does
        // nothing.
        rememberContext(context);
    }

    /** 点头像与名字时的监听器 */
    protected View.OnClickListener userListener() {
        // avatarClickListener wins when both are set.
        return avatarClickListener != null ? avatarClickListener : userClickListener;
    }

    /** 点内容与图片时的监听器 */
    protected View.OnClickListener contentListener() {
        return contentClickListener != null ? contentClickListener : actionClickListener;
    }

    /** 点"评论"时的监听器; 没有时由 clickListener 自己处理 */
    protected View.OnClickListener replyListener() {
        return actionClickListener;
    }

    /** 列表本身 (不是副本). */
    public List<TimelineAdapterBean> getItemList() {
        return getItems();
    }

    public List<TimelineAdapterBean> getAdapterBeans() {
        return getItems();
    }

    public void removeBean(TimelineAdapterBean bean) {
        remove(bean);
    }

    /** 去掉某用户发布的全部动态. */
    public void removeByUid(long uid) {
        // Matches either id field, so rows whose poster is only in mUserId are removed too; rows
        // without timeline info stay. No refresh is triggered.
        Iterator<TimelineAdapterBean> it = mItems.iterator();
        while (it.hasNext()) {
            TimelineItemBase info = it.next().getTimelineInfo();
            if (info != null && (info.uid == uid || info.mUserId == uid)) it.remove();
        }
    }

    /** 界面销毁时放开监听器与数据. */
    public void destroy() {
        // Listeners and runnables are dropped so rows stop calling into the screen; the list is
        // not notified, and the static context stays.
        userClickListener = null;
        avatarClickListener = null;
        moreClickListener = null;
        actionClickListener = null;
        contentClickListener = null;
        sourceHelper = null;
        refreshRunnable = null;
        chatHelper = null;
        chatHost = null;
        clear();
    }

    /** 详情页返回后, 更新 id 为 timelineId 的动态的赞, 转发与评论. */
    public void updateTimelineItem(int timelineId, int praiseCount, int spreadCount, int commentCount,
            String commentsJson, String praisesJson, String spreadsJson) {
        boolean changed = false;
        // Every row whose bean id or info id equals timelineId is patched, so duplicates of one
        // post stay in step; rows without info are skipped.
        for (TimelineAdapterBean bean : mItems) {
            TimelineItemBase info = bean.getTimelineInfo();
            if (info == null || (bean.mId != timelineId && info.id != timelineId)) continue;
            // The counts are replaced every time, even when the JSON arguments are null.
            info.praiseCount = praiseCount;
            info.spreadCount = spreadCount;
            info.commentCount = commentCount;
            // Each list is replaced only when its JSON parses: "[]" clears it, while null, blank
            // or malformed text keeps the current entries. Parsing is repeated for each matching
            // row, so rows do not share list objects.
            JSONArray comments = parseArray(commentsJson);
            if (comments != null) {
                info.comments.clear();
                info.comments.addAll(CommentObject.fromJsonArray(comments));
            }
            JSONArray praises = parseArray(praisesJson);
            if (praises != null) {
                info.praises.clear();
                info.praiseUids.clear();
                // praises and praiseUids are filled in step; entries that are not objects are
                // skipped in both, and a missing uid is stored as 0.
                for (int i = 0; i < praises.length(); i++) {
                    JSONObject praise = praises.optJSONObject(i);
                    if (praise == null) continue;
                    info.praises.add(praise);
                    info.praiseUids.add(praise.optLong("uid", 0));
                }
            }
            JSONArray spreads = parseArray(spreadsJson);
            if (spreads != null) {
                info.spreads.clear();
                for (int i = 0; i < spreads.length(); i++) {
                    JSONObject spread = spreads.optJSONObject(i);
                    if (spread != null) info.spreads.add(spread);
                }
            }
            changed = true;
        }
        // Nothing is refreshed when no row matched; otherwise the list is notified first, then
        // refreshRunnable runs, then sourceHelper.
        if (changed) {
            notifyDataSetChanged();
            if (refreshRunnable != null) refreshRunnable.run();
            if (sourceHelper != null) sourceHelper.run();
        }
    }

    private static JSONArray parseArray(String json) {
        // Blank text and malformed JSON both give null, which updateTimelineItem reads as keep the
        // current list.
        if (StringUtils.isEmpty(json)) return null;
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Fixed at 50 so that each mViewType from 0 to 49 has its own recycling pool.
        return 50;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = getItem(position).mViewType;
        // ListView needs types below getViewTypeCount, so out-of-range values share the pool of
        // type 0, while getView still switches on the raw value.
        return viewType >= 0 && viewType < 50 ? viewType : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineAdapterBean bean = getItem(position);
        // ListView hands back only recycled views of the same type, which lets each branch assume
        // the layout it inflated.
        switch (bean.mViewType) {
        case TimelineAdapterBean.VIEW_TYPE_COMPLETE_PROFILE:
            return tipView(convertView, parent, mContext.getString(R.string.adapter_complete_profile), null);
        case TimelineAdapterBean.VIEW_TYPE_PLACEHOLDER:
            return tipView(convertView, parent, mContext.getString(R.string.adapter_timeline_empty), null);
        // Group titles and recommendation rows show the more link, wired to moreClickListener; the
        // other tip rows hide it.
        case 18:
            return tipView(convertView, parent, bean.mPromoText, moreClickListener);
        case 19:
            return tipView(convertView, parent, recommendText(bean.mRecommendFriendsObject), moreClickListener);
        case 39:
            return tipView(convertView, parent, mContext.getString(R.string.adapter_publish_dynamic), null);
        case 34:
            return purchaseView(convertView, parent, bean);
        case 40:
        // Both ad types share one layout.
        case TimelineAdapterBean.VIEW_TYPE_TIMELINE_AD:
            return adView(convertView, parent, bean);
        default:
            return timelineView(convertView, parent, bean);
        }
    }

    private View tipView(View convertView, ViewGroup parent, CharSequence text, View.OnClickListener more) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_timeline_tip, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tip_text)).setText(text != null ? text : "");
        // Null text is shown as empty, and the visibility and listener are set on every bind, null
        // included, so a recycled tip view keeps nothing from its last row.
        View moreView = convertView.findViewById(R.id.tip_more);
        moreView.setVisibility(more != null ? View.VISIBLE : View.GONE);
        moreView.setOnClickListener(more);
        return convertView;
    }

    private String recommendText(RecommendFriendsObject friends) {
        if (friends == null) return "";
        StringBuilder names = new StringBuilder();
        // Up to five names, blanks skipped, joined by the enumeration comma: A, null, B gives
        // "A、B".
        for (String name : new String[] { friends.chineseName1, friends.chineseName2, friends.chineseName3,
                friends.chineseName4, friends.chineseName5 }) {
            if (StringUtils.isNotEmpty(name)) names.append(names.length() > 0 ? "、" : "").append(name);
        }
        return mContext.getString(R.string.adapter_recommend_friends, names);
    }

    private View purchaseView(View convertView, ViewGroup parent, TimelineAdapterBean bean) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_purchase, parent, false);
            // The call and evaluate buttons are hidden once, when the view is inflated; nothing in
            // this class shows them again, and the pool only recycles views of this row type.
            convertView.findViewById(R.id.purchase_call).setVisibility(View.GONE);
            convertView.findViewById(R.id.purchase_evaluate).setVisibility(View.GONE);
        }
        PurchaseAdapterBean purchase = bean.mPurchaseAdapterBean;
        // Without purchase data the row is returned without binding.
        if (purchase == null) return convertView;
        // The price text comes from priceText, which gives empty text when the ceiling is 0 or
        // less; the time shows only when mCreateTime is positive.
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.purchase_image), purchase.mPic);
        ((TextView) convertView.findViewById(R.id.purchase_name)).setText(purchase.mProductName);
        ((TextView) convertView.findViewById(R.id.purchase_count)).setText(mContext.getString(R.string.adapter_purchase_count,
                StringUtils.doubleTrans(purchase.mPurchaseCount), purchase.mUnit));
        ((TextView) convertView.findViewById(R.id.purchase_price)).setText(priceText(purchase.mPriceCeiling, purchase.mUnit));
        ((TextView) convertView.findViewById(R.id.purchase_info)).setText(purchase.mCity);
        ((TextView) convertView.findViewById(R.id.purchase_time)).setText(
                purchase.mCreateTime > 0 ? DateFormatter.formatDateTime(purchase.mCreateTime) : "");
        return convertView;
    }

    private View adView(View convertView, ViewGroup parent, TimelineAdapterBean bean) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_industry_news_ad, parent, false);
        }
        // Only the first ad in the list is shown; a missing or empty list gives an empty image and
        // a hidden caption.
        MarketAdBeans.MarketAdBean ad = bean.marketAdBeans != null && !bean.marketAdBeans.isEmpty() ? bean.marketAdBeans.get(0) : null;
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.ad_image);
        FrescoUtils.setImageUrl(image, ad != null ? ad.imgHref : "");
        TextView text = (TextView) convertView.findViewById(R.id.ad_text);
        text.setText(ad != null ? ad.description : "");
        text.setVisibility(ad != null && StringUtils.isNotEmpty(ad.description) ? View.VISIBLE : View.GONE);
        // Here tag_bean holds the MarketAdBean, which may be null, not a TimelineAdapterBean, so a
        // content listener shared with timeline rows has to check the tag's type.
        image.setTag(R.id.tag_bean, ad);
        image.setOnClickListener(contentListener());
        return convertView;
    }

    /** 一条动态的行 */
    private View timelineView(View convertView, ViewGroup parent, TimelineAdapterBean bean) {
        ViewHolder holder;
        // The holder is created once for each inflated row and kept as the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_timeline, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When getTimelineInfo gives null, the three specific info fields are tried in turn; info
        // can still end up null, and every read below checks for that.
        TimelineItemBase info = bean.getTimelineInfo();
        if (info == null && bean.releaseProductDynamic != null) info = bean.releaseProductDynamic;
        if (info == null && bean.updateSupplyDemandInfo != null) info = bean.updateSupplyDemandInfo;
        if (info == null && bean.updateDailyDynamicInfo != null) info = bean.updateDailyDynamicInfo;

        // A positive uid wins, otherwise mUserId; with no info the id is 0, which also hides the
        // chat button.
        long uid = info != null ? (info.uid > 0 ? info.uid : info.mUserId) : 0;
        // mUserName wins when it is not blank, otherwise name is used.
        String userName = info != null ? (StringUtils.isNotEmpty(info.mUserName) ? info.mUserName : info.name) : "";
        View.OnClickListener userListener = userListener();

        // The avatar is still bound when hidden. During a fling (scroll state 2) no image request
        // is made, so the picture loads only when the row is next bound outside a fling.
        holder.avatar.setVisibility(userTimelineMode ? View.GONE : View.VISIBLE);
        if (scrollState != 2) FrescoUtils.setImageUrl(holder.avatar, info != null ? info.avatar : "");
        holder.avatar.setTag(R.id.tag_user_uid, uid);
        holder.avatar.setTag(R.id.tag_uname, userName);
        holder.avatar.setOnClickListener(userListener);

        // mTextInfo may carry Html spans with icons from IMAGE_GETTER; without it the poster's
        // name is shown.
        holder.info.setText(bean.mTextInfo != null ? bean.mTextInfo : userName);
        holder.info.setTag(R.id.tag_user_uid, uid);
        holder.info.setTag(R.id.tag_uname, userName);
        holder.info.setOnClickListener(userListener);

        // Blank content hides the view.
        CharSequence content = contentText(info);
        holder.content.setText(content);
        holder.content.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
        holder.content.setTag(R.id.tag_bean, bean);
        holder.content.setTag(R.id.tag_user_uid, uid);
        holder.content.setOnClickListener(contentListener());
        // clickView only receives tags here; this class never sets a listener on it.
        holder.clickView.setTag(R.id.tag_bean, bean);
        holder.clickView.setTag(R.id.tag_user_uid, uid);

        // tag_image_url tells the content listener which picture was tapped, and it is empty when
        // the row has none.
        String image = imageUrl(info);
        holder.image.setVisibility(image.length() > 0 ? View.VISIBLE : View.GONE);
        if (image.length() > 0 && scrollState != 2) FrescoUtils.setImageUrl(holder.image, image);
        holder.image.setTag(R.id.tag_bean, bean);
        holder.image.setTag(R.id.tag_image_url, image);
        holder.image.setOnClickListener(contentListener());

        // Only supply/demand posts carry a tag text; other rows hide the tag.
        String tagInfo = info instanceof TimelineSupplyDemand ? ((TimelineSupplyDemand) info).tagInfo : "";
        holder.tag.setText(tagInfo);
        holder.tag.setVisibility(StringUtils.isNotEmpty(tagInfo) ? View.VISIBLE : View.GONE);

        // dateText from the data wins; otherwise createTime is formatted when it is positive, else
        // the time is empty.
        holder.time.setText(info == null ? "" : (StringUtils.isNotEmpty(info.dateText) ? info.dateText
                : (info.createTime > 0 ? DateFormatter.formatDateTime(info.createTime) : "")));
        int praiseCount = info != null ? info.praiseCount : 0;
        int spreadCount = info != null ? info.spreadCount : 0;
        int commentCount = info != null ? info.commentCount : 0;
        // Praise and spread labels are hidden at zero, while the comment label switches to a plain
        // caption instead.
        holder.praise.setText(mContext.getString(R.string.adapter_praise_count, praiseCount));
        holder.praise.setVisibility(praiseCount > 0 ? View.VISIBLE : View.GONE);
        holder.spread.setText(mContext.getString(R.string.adapter_spread_count, spreadCount));
        holder.spread.setVisibility(spreadCount > 0 ? View.VISIBLE : View.GONE);
        holder.replyView.setText(commentCount > 0 ? mContext.getString(R.string.adapter_comment_count, commentCount)
                : mContext.getString(R.string.adapter_comment));
        holder.replyView.setTag(R.id.tag_bean, bean);
        holder.replyView.setOnClickListener(clickListener);

        // Chat needs a host, a known poster and a list other than the user's own timeline.
        boolean canChat = chatHost != null && uid > 0 && !isMyTimeline;
        holder.chat.setVisibility(canChat ? View.VISIBLE : View.GONE);
        holder.chat.setTag(R.id.tag_user_uid, uid);
        holder.chat.setTag(R.id.tag_uname, userName);
        // Passing null when the button is hidden drops any listener left on a recycled view.
        holder.chat.setOnClickListener(canChat ? chatHost.chatClickListener : null);

        // Comment lines from the row this view last showed are removed before the new ones are
        // added.
        holder.replies.removeAllViews();
        if (info != null) {
            for (CommentObject comment : info.comments) {
                TextView line = new TextView(mContext);
                // The padding values are raw pixels, not dip.
                line.setPadding(8, 2, 8, 2);
                // Names and content go through Html.escapeHtml, so characters such as < in user
                // text are shown instead of read as markup; only the fixed font tags format the
                // line.
                String text = "<font color='#3B5998'>" + Html.escapeHtml(comment.name) + "</font>";
                if (StringUtils.isNotEmpty(comment.replyName)) {
                    text += mContext.getString(R.string.adapter_reply_to) + "<font color='#3B5998'>"
                            + Html.escapeHtml(comment.replyName) + "</font>";
                }
                text += ": " + Html.escapeHtml(comment.content);
                line.setText(Html.fromHtml(text));
                line.setTag(R.id.tag_bean, bean);
                // Each comment line behaves like the comment button through clickListener.
                line.setOnClickListener(clickListener);
                holder.replies.addView(line);
            }
        }
        holder.replies.setVisibility(holder.replies.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // position runs a linear indexOf and finds the first equal bean; with five rows, the row
        // at index 4 hides its divider unless showDivider is set.
        holder.divider.setVisibility(showDivider || position(bean) < getCount() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private int position(TimelineAdapterBean bean) {
        return mItems.indexOf(bean);
    }

    private CharSequence contentText(TimelineItemBase info) {
        if (info == null) return "";
        // Supply, demand and recruit texts each become one line, so supply plus recruit gives two
        // lines; when all three are blank, the general content rules below apply.
        if (info instanceof TimelineSupplyDemand) {
            TimelineSupplyDemand sdr = (TimelineSupplyDemand) info;
            ArrayList<String> lines = new ArrayList<String>();
            if (StringUtils.isNotEmpty(sdr.supplyContent)) lines.add(mContext.getString(R.string.adapter_supply, sdr.supplyContent));
            if (StringUtils.isNotEmpty(sdr.demandContent)) lines.add(mContext.getString(R.string.adapter_demand, sdr.demandContent));
            if (StringUtils.isNotEmpty(sdr.recruitContent)) lines.add(mContext.getString(R.string.adapter_recruit, sdr.recruitContent));
            if (!lines.isEmpty()) return android.text.TextUtils.join("\n", lines);
        }
        // Product updates with no text show the product name.
        if (info instanceof ProductUpdateTrend && StringUtils.isEmpty(info.content)) {
            ProductUpdateTrend product = (ProductUpdateTrend) info;
            return product.productName != null ? product.productName : "";
        }
        return info.content != null ? info.content : "";
    }

    private static String imageUrl(TimelineItemBase info) {
        if (info == null) return "";
        // A product picture wins over the general image field.
        if (info instanceof ProductUpdateTrend && StringUtils.isNotEmpty(((ProductUpdateTrend) info).picUrl)) {
            return ((ProductUpdateTrend) info).picUrl;
        }
        return info.image != null ? info.image : "";
    }

    /** 在动态详情页里打开评论输入框. */
    private static void showCommentInput(Activity activity) {
        // Only an EditText with the id input_comment gets focus; the keyboard is asked for with
        // SHOW_IMPLICIT, so the system may decline.
        View input = activity.findViewById(R.id.input_comment);
        if (input instanceof EditText) {
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 打开动态详情页 (评论在那里发); 列表项的点击也由它打开. */
    public static void openDetail(Context context, TimelineAdapterBean bean) {
        TimelineItemBase info = bean.getTimelineInfo();
        Intent intent = new Intent(context, TrendCommentDetailActivity.class);
        // A positive bean id wins, then the info id, then -1.
        intent.putExtra("extra_Id", bean.mId > 0 ? bean.mId : (info != null ? info.id : -1));
        // The user id is sent as a long, -1 when there is no info.
        intent.putExtra("extra_UID", info != null ? info.uid : -1L);
        // Supply/demand posts also pass a flag and their state.
        if (info instanceof TimelineSupplyDemand) {
            intent.putExtra("extra_isSDRComments", true);
            intent.putExtra("extra_sdrState", ((TimelineSupplyDemand) info).state);
        }
        context.startActivity(intent);
    }

    /** 一条动态的行的控件 */
    public static class ViewHolder {
        public final View clickView;
        public final SimpleDraweeView avatar;
        public final TextView info, content, tag, time, praise, spread, chat;
        public final SimpleDraweeView image;
        /** "评论" */
        public final TextView replyView;
        public final LinearLayout replies;
        public final View divider;

        /**
         * Each child is looked up once, at inflation, and timelineView reuses the references on
         * every later bind of this view.
         */
        ViewHolder(View view) {
            clickView = view.findViewById(R.id.timeline_click_layout);
            avatar = (SimpleDraweeView) view.findViewById(R.id.timeline_avatar);
            info = (TextView) view.findViewById(R.id.timeline_info);
            content = (TextView) view.findViewById(R.id.timeline_content);
            image = (SimpleDraweeView) view.findViewById(R.id.timeline_image);
            tag = (TextView) view.findViewById(R.id.timeline_tag);
            time = (TextView) view.findViewById(R.id.timeline_time);
            praise = (TextView) view.findViewById(R.id.timeline_praise);
            spread = (TextView) view.findViewById(R.id.timeline_spread);
            replyView = (TextView) view.findViewById(R.id.timeline_reply);
            chat = (TextView) view.findViewById(R.id.timeline_chat);
            replies = (LinearLayout) view.findViewById(R.id.timeline_comments);
            divider = view.findViewById(R.id.timeline_divider);
        }
    }
}
