/*
 * Lists phone contacts under letter headers and draws one action button per contact, whose text,
 * enabled state and listener depend on the mode flags. groupByLetter sorts a copy with
 * CONTACT_COMPARATOR and inserts a header bean before each change of first letter.
 * buildLetterIndex then maps header names to positions for getPositionForLetter. In getView,
 * selectable hides the button and showInviteButton switches to group-invite mode under
 * onInviteClickListener. Otherwise the friend, registered-user and plain-contact states choose the
 * button under inviteClickListener, with setCurrentUser supplying the user whose friends are
 * marked while rows are drawn.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.service.User;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 手机通讯录联系人列表, 按拼音首字母分组 (mViewType 1 的项为字母标题, 0 为联系人).
 * 联系人右侧的按钮: 好友不可点; 已注册用户为"加好友"; 其它为"邀请". 按钮的 tag_bean 为联系人,
 * 点击交给 inviteClickListener. selectable 时显示勾选框 (联系人的 mIsSelected).
 */
public class ContactListAdapter extends AbstractBaseAdapter<ContactUserAdapterBean> {

    /** 按拼音排序 */
    public static final Comparator<ContactUserAdapterBean> CONTACT_COMPARATOR = new Comparator<ContactUserAdapterBean>() {
        @Override
        public int compare(ContactUserAdapterBean lhs, ContactUserAdapterBean rhs) {
            String l = PinyinLetters.sortKey(lhs.mName), r = PinyinLetters.sortKey(rhs.mName);
            // Keys starting with A–Z sort before all others, and plain String order applies within
            // each side; e.g. "ZHANG" comes before "1A" even though '1' sorts before 'Z'.
            boolean lLetter = l.length() > 0 && l.charAt(0) >= 'A' && l.charAt(0) <= 'Z';
            boolean rLetter = r.length() > 0 && r.charAt(0) >= 'A' && r.charAt(0) <= 'Z';
            if (lLetter != rLetter) return lLetter ? -1 : 1; // "#" 组排在最后
            return l.compareTo(r);
        }
    };

    /** 排序后在每个首字母前插入一个字母标题项. */
    public static List<ContactUserAdapterBean> groupByLetter(List<ContactUserAdapterBean> contacts) {
        ArrayList<ContactUserAdapterBean> sorted = new ArrayList<ContactUserAdapterBean>();
        if (contacts != null) sorted.addAll(contacts);
        // Sorting a copy leaves the caller's list unchanged; a null list gives an empty result.
        Collections.sort(sorted, CONTACT_COMPARATOR);
        ArrayList<ContactUserAdapterBean> result = new ArrayList<ContactUserAdapterBean>();
        String letter = null;
        for (ContactUserAdapterBean contact : sorted) {
            // A header is added whenever firstLetter differs from the previous contact's, e.g.
            // letters A, A, B give header A, two contacts, header B, one contact.
            String first = PinyinLetters.firstLetter(contact.mName);
            if (!first.equals(letter)) {
                letter = first;
                ContactUserAdapterBean section = new ContactUserAdapterBean();
                // Header beans carry only mViewType 1 and the letter in mName.
                section.mViewType = 1;
                section.mName = first;
                result.add(section);
            }
            result.add(contact);
        }
        return result;
    }

    public static List<ContactUserAdapterBean> groupItems(List<ContactUserAdapterBean> contacts) {
        return groupByLetter(contacts);
    }

    public View.OnClickListener inviteClickListener;
    /** 邀请进群: 按钮为"邀请"/"已邀请", 点击交给 onInviteClickListener */
    public boolean showInviteButton;
    public View.OnClickListener onInviteClickListener;
    /** 已邀请进群的用户 uid 与联系人 serverId */
    public final Set<Long> invitedUserIds = new HashSet<Long>();
    public final Set<Long> invitedContactIds = new HashSet<Long>();
    /** 显示勾选框 */
    public boolean selectable;
    /** 只排序不分组 (由界面决定怎样组织列表) */
    public boolean sortOnlyMode;
    /** 已发过邀请短信的联系人 serverId */
    public final Set<Long> sentServerIds = new HashSet<Long>();

    /**
     * Header name to its first position in mItems, filled only by buildLetterIndex.
     */
    private final HashMap<String, Integer> letterIndex = new HashMap<String, Integer>();
    private User currentUser;

    public ContactListAdapter(Context context, View listView) {
        super(context, listView);
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    public ContactUserAdapterBean getContact(int position) {
        return getItem(position);
    }

    public void addContacts(Collection<? extends ContactUserAdapterBean> contacts) {
        addAll(contacts);
    }

    public void clearContacts() {
        clear();
    }

    /** 记下每个字母标题的位置. */
    public void buildLetterIndex() {
        letterIndex.clear();
        for (int i = 0; i < mItems.size(); i++) {
            ContactUserAdapterBean bean = mItems.get(i);
            // A repeated header name keeps the index of its first occurrence.
            if (bean.mViewType == 1 && !letterIndex.containsKey(bean.mName)) {
                letterIndex.put(bean.mName, i);
            }
        }
    }

    /** 字母标题的位置, 没有为 -1. */
    public int getPositionForLetter(String letter) {
        Integer position = letterIndex.get(letter);
        return position != null ? position : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).mViewType == 1 ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactUserAdapterBean bean = getItem(position);
        if (bean.mViewType == 1) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_letter_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.section_letter)).setText(bean.mName);
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact, parent, false);
        }
        CheckBox check = (CheckBox) convertView.findViewById(R.id.contact_check);
        check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        check.setChecked(bean.mIsSelected);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(bean.mName);
        ((TextView) convertView.findViewById(R.id.contact_mobile)).setText(bean.mMobile);

        Button action = (Button) convertView.findViewById(R.id.contact_action);
        // Friend status from currentUser is written back into the bean, so it persists for later
        // binds and for the invite check below; without currentUser, or when mUid is 0 or less,
        // only the bean's own flag counts.
        if (currentUser != null && bean.mUid > 0 && currentUser.isUidFriend(bean.mUid)) {
            bean.mIsRMTFriend = true;
        }
        // The order of checks sets precedence: selectable beats invite mode, which beats the
        // friend, registered-user and plain-contact states.
        if (selectable) {
            action.setVisibility(View.GONE);
        } else if (showInviteButton) {
            // Friends and registered users are looked up by mUid in invitedUserIds, others by
            // mServerId in invitedContactIds; once invited, the button is disabled.
            boolean invited = bean.mIsRMTFriend || bean.mIsRMTUser ? invitedUserIds.contains(bean.mUid)
                    : invitedContactIds.contains(bean.mServerId);
            action.setVisibility(View.VISIBLE);
            action.setText(invited ? R.string.adapter_invited : R.string.adapter_invite);
            action.setEnabled(!invited);
            action.setTag(R.id.tag_bean, bean);
            action.setOnClickListener(onInviteClickListener);
            // Returns early so the button keeps onInviteClickListener instead of having
            // inviteClickListener set below.
            return convertView;
        } else if (bean.mIsRMTFriend) {
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.adapter_is_friend);
            action.setEnabled(false);
        } else if (bean.mIsRMTUser) {
            action.setVisibility(View.VISIBLE);
            action.setText(bean.mIsRMTUserInviteSent ? R.string.adapter_invite_sent : R.string.adapter_add_friend);
            action.setEnabled(!bean.mIsRMTUserInviteSent);
        } else {
            // A contact counts as sent either through its own flag or through sentServerIds, so it
            // can be marked without changing its bean.
            boolean sent = bean.mIsLocalUserInviteSent || sentServerIds.contains(bean.mServerId);
            action.setVisibility(View.VISIBLE);
            action.setText(sent ? R.string.adapter_invited : R.string.adapter_invite);
            action.setEnabled(!sent);
        }
        // Reached in every mode except invite mode, including the hidden button in selectable mode
        // and the disabled friend button.
        action.setTag(R.id.tag_bean, bean);
        action.setOnClickListener(inviteClickListener);
        return convertView;
    }
}
