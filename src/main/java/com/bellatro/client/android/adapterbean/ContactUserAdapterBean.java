package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.client.android.service.User;
import com.quadavik.db.LocalContact2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录联系人: a contact of the phone and what the server knows of it: whether the number
 * belongs to a user (mIsRMTUser, mUid) and whether that user is a friend.
 */
public class ContactUserAdapterBean extends UserAdapterBean {
    public String mName = "";
    public String mMobile = "";
    public boolean mIsSelected;
    public boolean mIsRMTUser;
    public boolean mIsRMTFriend;
    public boolean mIsRMTUserInviteSent;
    public boolean mIsLocalUserInviteSent;

    public ContactUserAdapterBean() {
    }

    /**
     * One bean per contact. usersIdMap maps a contact's id to the uid of the user with its number,
     * friendsIdMap holds the contacts whose user is a friend of user; both may be null.
     */
    public static List<ContactUserAdapterBean> fromLocalContacts(User user, Context context, List<LocalContact2> contacts,
            Map<Long, Long> usersIdMap, Map<Long, Long> friendsIdMap) {
        List<ContactUserAdapterBean> list = new ArrayList<ContactUserAdapterBean>();
        if (contacts == null) {
            return list;
        }
        for (LocalContact2 contact : contacts) {
            ContactUserAdapterBean bean = new ContactUserAdapterBean();
            bean.mServerId = contact.id;
            bean.mName = contact.name;
            bean.mChineseName = contact.name;
            bean.mUserName = contact.name;
            bean.mMobile = contact.mobile;
            bean.mPhone = contact.mobile;
            Long uid = usersIdMap != null ? usersIdMap.get(contact.id) : null;
            if (uid != null && uid > 0) {
                bean.mIsRMTUser = true;
                bean.mUid = uid;
            }
            bean.mIsRMTFriend = friendsIdMap != null && friendsIdMap.containsKey(contact.id);
            if (user != null && bean.mUid == user.uid && bean.mIsRMTUser) {
                continue;
            }
            list.add(bean);
        }
        return list;
    }
}
