package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.adapterbean.MeetingInfoAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.analytics.DateFormatter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.helper.DialogClickListeners;
import com.bellatro.client.android.helper.FileDiskCacheHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 人脉名片列表 (也用来显示单张名片): 头像, 名字与身份, 公司与职位, 行业与城市, 供求, 右侧的状态与
 * "交换名片"按钮, 下方的聊天 / 打电话 / 关注 / 发送报价按钮 (给了相应监听器才显示).
 * mViewType 1 为分组标题, -1 为"没有找到"的提示, 3 为"完善细分行业和身份"的提示 (可点), 会议 (MeetingInfoAdapterBean) 显示为会议卡片.
 * 控件的 tag: tag_user_uid, tag_user_serverid, tag_uname, tag_bean (该行), tag_position (行号),
 * 打电话按钮另有 tag_tel.
 */
public class IdentityTypeViewHelper extends AbstractBaseAdapter<UserAdapterBean> {

    /** 使用名片列表的页面 */
    public interface Listener {
    }

    /** 把身份编号的名称显示在 view 中, 没有身份时隐藏; color 为 -1 时不改字的颜色. */
    public static void setIdentityType(TextView view, int identityType, int color) {
        // A null view makes this a no-op.
        if (view == null) return;
        String remark = UserIdentityConstant.getIdentityCodeTextRemark(identityType);
        view.setText(remark);
        // Text is set before visibility, so a recycled row always drops the previous label even
        // when the new one is hidden.
        view.setVisibility(StringUtils.isNotEmpty(remark) ? View.VISIBLE : View.GONE);
        // -1 as an ARGB int is opaque white (0xFFFFFFFF), so white itself can never be applied
        // through this method.
        if (color != -1) view.setTextColor(color);
    }

    /**
     * Several of these fields are aliases for one role; bind and cardAction take the first
     * non-null one in a fixed order, so an earlier alias overrides a later one.
     */
    public View.OnClickListener userClickListener;
    public View.OnClickListener profileActionListener;
    public View.OnClickListener userActionClickListener;
    public View.OnClickListener chatClickListener;
    public View.OnClickListener chatActionListener;
    public View.OnClickListener cardActionListener;
    public View.OnClickListener contactActionListener;
    public View.OnClickListener exchangeCardClickListener;
    public View.OnClickListener actionClickListener;
    public View.OnClickListener onInviteClickListener;
    public View.OnClickListener followClickListener;
    public View.OnClickListener callPhoneClickListener;
    /** 页面的点击助手: 没有单独给监听器时, 头像等用它的监听器 */
    public DialogClickListeners activityHelper;
    /**
     * Second fallback for the avatar click, after activityHelper.
     */
    public DialogClickListeners userHelper;
    /** "发送报价"按钮 (把报价作为消息发给该用户) */
    public View.OnClickListener chatHelper;
    public FileDiskCacheHelper fileHelper;
    /** 选人模式: 每行显示是否选中 (mIsChoosedAtEditableOrChooseable) */
    public boolean mIsChooseable;
    /**
     * Either mIsChooseable or this flag alone turns on the checkbox status; see isShowingChoices.
     */
    public boolean isChooseMode;
    /** 列表可编辑; 编辑中 (mIsEditMode) 每行显示是否选中 */
    public boolean mIsEditable;
    /**
     * Only takes effect while mIsEditable is also true.
     */
    public boolean mIsEditMode;

    private Listener listener;

    public IdentityTypeViewHelper(Context context, View listView) {
        super(context, listView);
    }

    public void addUsers(Collection<? extends UserAdapterBean> users) {
        addAll(users);
    }

    /**
     * getUsers, getList and getDataList all return the base class's getItems.
     */
    public List<UserAdapterBean> getUsers() {
        return getItems();
    }

    public List<UserAdapterBean> getList() {
        return getItems();
    }

    public List<UserAdapterBean> getDataList() {
        return getItems();
    }

    /** 选人的页面 */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /** 是否显示每行的选中状态 */
    boolean isShowingChoices() {
        // Example: mIsEditable true with mIsEditMode false gives false, so the status cell shows
        // the exchange state instead of a checkbox.
        return mIsChooseable || isChooseMode || (mIsEditable && mIsEditMode);
    }

    /** 选中的人 (按列表顺序) */
    public ArrayList<UserAdapterBean> getChoosedUsers() {
        // Only person rows (mViewType 0) count, so a header, empty notice or prompt is never
        // returned even if its flag is set.
        ArrayList<UserAdapterBean> chosen = new ArrayList<UserAdapterBean>();
        for (UserAdapterBean bean : mItems) {
            if (bean.mViewType == 0 && bean.mIsChoosedAtEditableOrChooseable) chosen.add(bean);
        }
        return chosen;
    }

    public ArrayList<UserAdapterBean> getCheckedBeans() {
        return getChoosedUsers();
    }

    /** 选中的人的 uid */
    public JSONArray getChoosedUserIds() {
        // Uids go in list order; a uid that appears on two selected rows is put twice.
        JSONArray uids = new JSONArray();
        for (UserAdapterBean bean : getChoosedUsers()) {
            uids.put(bean.mUid);
        }
        return uids;
    }

    public JSONArray getChoosedUserIdsJson() {
        return getChoosedUserIds();
    }

    public JSONArray getCheckedUids() {
        return getChoosedUserIds();
    }

    /** 选中的用户的 uid (不含未注册的手机联系人) */
    public JSONArray getChosenUserIds() {
        // Unlike getChoosedUserIds, local phone contacts are left out here and are returned by
        // getChosenContactIds instead, so the two arrays split the selection with no overlap.
        JSONArray uids = new JSONArray();
        for (UserAdapterBean bean : getChoosedUsers()) {
            if (!isLocalContact(bean)) uids.put(bean.mUid);
        }
        return uids;
    }

    /** 选中的未注册手机联系人的 serverId */
    public JSONArray getChosenContactIds() {
        JSONArray ids = new JSONArray();
        for (UserAdapterBean bean : getChoosedUsers()) {
            if (isLocalContact(bean)) ids.put(bean.mServerId);
        }
        return ids;
    }

    private static boolean isLocalContact(UserAdapterBean bean) {
        // A plain UserAdapterBean is never a local contact; a ContactUserAdapterBean is one only
        // when both mIsRMTUser and mIsRMTFriend are false.
        return bean instanceof ContactUserAdapterBean && !((ContactUserAdapterBean) bean).mIsRMTUser
                && !((ContactUserAdapterBean) bean).mIsRMTFriend;
    }

    public void removeBeans(Collection<? extends UserAdapterBean> beans) {
        removeItems(beans);
    }

    /** 用 layoutId 建一张名片, 控件放进 holder (并作为 view 的 tag). */
    public View createView(LayoutInflater inflater, CardViewHolder holder, int layoutId) {
        // Inflated with no parent, so the layout params on the root of layoutId are not applied
        // until the list attaches the view.
        View view = inflater.inflate(layoutId, null, false);
        // init must fill the holder before it is stored as the tag, because getView later recovers
        // it with getTag and binds straight into its fields.
        holder.init(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 to 4); the list keeps one recycle pool
        // per type and fails on a type outside this count.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        UserAdapterBean bean = getItem(position);
        // The meeting check comes first, so a meeting bean's mViewType is ignored. Otherwise
        // mViewType 1 maps to 1 (header), -1 to 2 (empty notice), 3 to 4 (prompt), and any other
        // value, such as 2, to 0 (person card).
        if (bean instanceof MeetingInfoAdapterBean) return 3;
        if (bean.mViewType == 1) return 1;
        if (bean.mViewType == -1) return 2;
        if (bean.mViewType == 3) return 4;
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and the empty notice are not clickable; person cards, meetings and the prompt
        // are.
        int type = getItemViewType(position);
        return type == 0 || type == 3 || type == 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserAdapterBean bean = getItem(position);
        int type = getItemViewType(position);
        // Each of these types has its own recycle pool, so the colour and padding set for type 4
        // never reach a header or empty-notice row.
        if (type == 1 || type == 2 || type == 4) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_letter_section, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.section_letter);
            // A header shows the bean's mUserName as its title; the empty notice and the prompt
            // show fixed strings.
            text.setText(type == 1 ? bean.mUserName : mContext.getString(type == 2 ? R.string.adapter_user_empty
                    : R.string.text_me_rmt_secretary_perfect_segments_industry_and_identity));
            if (type == 4) {
                text.setTextColor(mContext.getResources().getColor(R.color.light_blue_color));
                // 12 dp converted to pixels: at density 2.0 this gives 24 px above and below the
                // prompt.
                int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
                text.setPadding(0, padding, 0, padding);
            }
            return convertView;
        }
        CardViewHolder holder;
        // The tag check makes sure a convertView that carries no CardViewHolder is inflated afresh
        // rather than cast.
        if (convertView == null || !(convertView.getTag() instanceof CardViewHolder)) {
            holder = new CardViewHolder();
            convertView = createView(mInflater, holder, R.layout.item_user);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }
        // The position is stored before binding so that tag() writes the current row number onto
        // every control.
        holder.position = position;
        if (bean instanceof MeetingInfoAdapterBean) {
            holder.bindMeetingInfo((MeetingInfoAdapterBean) bean);
        } else {
            holder.bind(bean);
        }
        return convertView;
    }

    /** "交换名片"按钮的监听器 */
    protected View.OnClickListener cardAction() {
        // Order of preference: exchange card, card action, contact action, generic action, and
        // invite last; the invite listener is only used when all the others are null.
        return first(exchangeCardClickListener, cardActionListener, contactActionListener, actionClickListener,
                onInviteClickListener);
    }

    /**
     * Returns null when every argument is null.
     */
    private static View.OnClickListener first(View.OnClickListener... listeners) {
        for (View.OnClickListener listener : listeners) {
            if (listener != null) return listener;
        }
        return null;
    }

    /** 一张名片的控件 */
    public class CardViewHolder {
        /**
         * Inner, non-static class so it can read the adapter's listener fields and mContext while
         * binding.
         */
        public SimpleDraweeView avatarView;
        public TextView nameView, identityView, companyView, infoView, sdrView;
        /** 右侧的状态文字 */
        public TextView statusView;
        /** 右侧的"交换名片"按钮 */
        public Button actionView;
        /** 下方的按钮行 */
        public View extraView;
        public Button chatButton, callButton, followButton;
        /** "发送报价"按钮 */
        public Button bidView;
        /** 会议的群聊入口 (含 go_to_group_chat_text) */
        public View groupChatLayout;
        /**
         * Stays -1 until getView assigns the row this holder is showing.
         */
        int position = -1;

        /**
         * Every id looked up here must exist in the inflated layout, because bind and
         * bindMeetingInfo use these fields without null checks.
         */
        void init(View view) {
            avatarView = (SimpleDraweeView) view.findViewById(R.id.user_avatar);
            nameView = (TextView) view.findViewById(R.id.user_name);
            identityView = (TextView) view.findViewById(R.id.user_identity);
            companyView = (TextView) view.findViewById(R.id.user_company);
            infoView = (TextView) view.findViewById(R.id.user_info);
            sdrView = (TextView) view.findViewById(R.id.user_sdr);
            statusView = (TextView) view.findViewById(R.id.user_status);
            actionView = (Button) view.findViewById(R.id.user_action);
            extraView = view.findViewById(R.id.user_extra);
            chatButton = (Button) view.findViewById(R.id.user_chat);
            callButton = (Button) view.findViewById(R.id.user_call);
            followButton = (Button) view.findViewById(R.id.user_follow);
            bidView = (Button) view.findViewById(R.id.user_bid);
            groupChatLayout = view.findViewById(R.id.user_group_chat_layout);
        }

        /**
         * Listeners read these five keys back from the clicked view to find the row's user and
         * position.
         */
        private void tag(View view, UserAdapterBean bean, String name) {
            view.setTag(R.id.tag_user_uid, bean.mUid);
            view.setTag(R.id.tag_user_serverid, bean.mServerId);
            view.setTag(R.id.tag_uname, name);
            view.setTag(R.id.tag_bean, bean);
            view.setTag(R.id.tag_position, position);
        }

        /** 显示一个用户 */
        public void bind(final UserAdapterBean bean) {
            // mChineseName wins when present, otherwise mUserName; the same name is shown and
            // tagged on every control.
            String name = StringUtils.isNotEmpty(bean.mChineseName) ? bean.mChineseName : bean.mUserName;
            FrescoUtils.setImageUrl(avatarView, bean.mAvatar);
            tag(avatarView, bean, name);
            // Falls back to the click listeners of activityHelper and then userHelper when none of
            // the direct avatar listeners is set.
            avatarView.setOnClickListener(first(userClickListener, profileActionListener, userActionClickListener,
                    activityHelper != null ? activityHelper.userClickListener : null,
                    userHelper != null ? userHelper.userClickListener : null));
            nameView.setText(name);
            setIdentityType(identityView, bean.mIdentityCode, -1);
            String company = bean.mCompany;
            // Company and job are joined with a space: "Acme" and "Buyer" give "Acme Buyer", and
            // an empty company gives just "Buyer". mCompany must not be null, since its length is
            // read.
            if (StringUtils.isNotEmpty(bean.mJob)) company = company.length() > 0 ? company + " " + bean.mJob : bean.mJob;
            companyView.setText(company);
            companyView.setVisibility(company.length() > 0 ? View.VISIBLE : View.GONE);
            // The industry lookup runs only for a non-empty code; a null result leaves the
            // industry part empty.
            IndustryUniteCode industry = StringUtils.isNotEmpty(bean.mPersonIUCode)
                    ? UserIndustryConstant.getIndustryUniteCode(bean.mPersonIUCode) : null;
            String info = industry != null ? industry.name : "";
            // Example: industry "Steel" and city "Tianjin" give "Steel Tianjin"; with no industry
            // only the city is shown.
            if (StringUtils.isNotEmpty(bean.mCity)) info = info.length() > 0 ? info + " " + bean.mCity : bean.mCity;
            infoView.setText(info);
            infoView.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
            // Supply takes precedence over demand, so at most one of the two is shown.
            String sdr = StringUtils.isNotEmpty(bean.mSupplyInfo) ? mContext.getString(R.string.adapter_supply, bean.mSupplyInfo)
                    : (StringUtils.isNotEmpty(bean.mDemandInfo) ? mContext.getString(R.string.adapter_demand, bean.mDemandInfo) : "");
            sdrView.setText(sdr);
            sdrView.setVisibility(sdr.length() > 0 ? View.VISIBLE : View.GONE);

            // 状态与"交换名片"
            View.OnClickListener action = cardAction();
            // The status cell is always visible, even when its text ends up empty.
            statusView.setVisibility(View.VISIBLE);
            if (isShowingChoices()) {
                // In choice mode the checkbox glyph replaces the "exchanged" text.
                statusView.setText(bean.mIsChoosedAtEditableOrChooseable ? "☑" : "☐");
            } else {
                statusView.setText(bean.mIsCardExchage ? mContext.getString(R.string.adapter_card_exchanged) : "");
            }
            // The button is shown only when some card listener exists, the card is not yet
            // exchanged, and no choice mode is on.
            actionView.setVisibility(action != null && !bean.mIsCardExchage && !isShowingChoices() ? View.VISIBLE : View.GONE);
            // The invite label is used only when the chosen listener is onInviteClickListener,
            // which means every earlier alias was null.
            actionView.setText(onInviteClickListener != null && action == onInviteClickListener
                    ? R.string.adapter_invite : R.string.adapter_exchange_card);
            tag(actionView, bean, name);
            // The click handler can run this callback to mark the card as exchanged right away and
            // redraw; the row then hides the button and shows the exchanged text.
            actionView.setTag(R.id.tag_callback_start, new Runnable() {
                @Override
                public void run() {
                    bean.mIsCardExchage = true;
                    notifyDataSetChanged();
                }
            });
            // The failure callback reverts the flag and redraws, unless the bean supplies its own
            // runnable, which is used instead.
            actionView.setTag(R.id.tag_callback_failure, bean.mCardExchangeFailureRunnable != null
                    ? bean.mCardExchangeFailureRunnable : new Runnable() {
                        @Override
                        public void run() {
                            bean.mIsCardExchage = false;
                            notifyDataSetChanged();
                        }
                    });
            actionView.setOnClickListener(action);

            // 下方的按钮
            View.OnClickListener chat = first(chatClickListener, chatActionListener);
            chatButton.setVisibility(chat != null ? View.VISIBLE : View.GONE);
            tag(chatButton, bean, name);
            chatButton.setOnClickListener(chat);
            // Call needs both a listener and a non-empty phone; the number travels in tag_tel so
            // the listener can dial it without a lookup.
            callButton.setVisibility(callPhoneClickListener != null && StringUtils.isNotEmpty(bean.mPhone) ? View.VISIBLE : View.GONE);
            tag(callButton, bean, name);
            callButton.setTag(R.id.tag_tel, bean.mPhone);
            callButton.setOnClickListener(callPhoneClickListener);
            followButton.setVisibility(followClickListener != null ? View.VISIBLE : View.GONE);
            tag(followButton, bean, name);
            followButton.setOnClickListener(followClickListener);
            // 给了 chatHelper 时: "发送报价" (页面在它的 tag_json_4 中放报价内容) 交给它
            bidView.setVisibility(chatHelper != null ? View.VISIBLE : View.GONE);
            tag(bidView, bean, name);
            bidView.setOnClickListener(chatHelper);
            // The call button's own visibility is read here because it also depends on the phone
            // number; the row is hidden when no button in it would show.
            extraView.setVisibility(chat != null || chatHelper != null || followClickListener != null
                    || callButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            // Person cards always hide the meeting group-chat entry.
            groupChatLayout.setVisibility(View.GONE);
        }

        /** 显示一个会议: 图片, 名称, 时间, 地点, 主办方, 报名状态 */
        public void bindMeetingInfo(MeetingInfoAdapterBean meeting) {
            FrescoUtils.setImageUrl(avatarView, meeting.mAvatar);
            // Cleared so that a card recycled from a person row does not keep that person's avatar
            // listener.
            avatarView.setOnClickListener(null);
            nameView.setText(meeting.mMeetingName);
            identityView.setVisibility(View.GONE);
            // A preformatted time wins; otherwise mMeetingTime is formatted when positive; an
            // empty result hides the line.
            String time = StringUtils.isNotEmpty(meeting.mShowMeetingDataTimes) ? meeting.mShowMeetingDataTimes
                    : (meeting.mMeetingTime > 0 ? DateFormatter.formatDateTime(meeting.mMeetingTime) : "");
            companyView.setText(mContext.getString(R.string.adapter_meeting_time, time));
            companyView.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
            infoView.setText(mContext.getString(R.string.adapter_meeting_place, meeting.mMeetingPlace));
            infoView.setVisibility(StringUtils.isNotEmpty(meeting.mMeetingPlace) ? View.VISIBLE : View.GONE);
            String organizer = meeting.getOrganizer();
            sdrView.setText(mContext.getString(R.string.adapter_meeting_organizer, organizer));
            sdrView.setVisibility(StringUtils.isNotEmpty(organizer) ? View.VISIBLE : View.GONE);
            // Shows "ordered" when mOrderId > 0, otherwise the price when mBuyPrice > 0, otherwise
            // nothing.
            statusView.setText(meeting.mOrderId > 0 ? mContext.getString(R.string.adapter_meeting_ordered)
                    : (meeting.mBuyPrice > 0 ? mContext.getString(R.string.adapter_meeting_price,
                            StringUtils.doubleTrans(meeting.mBuyPrice)) : ""));
            // Meetings have no exchange button and no button row.
            actionView.setVisibility(View.GONE);
            extraView.setVisibility(View.GONE);
        }
    }
}
