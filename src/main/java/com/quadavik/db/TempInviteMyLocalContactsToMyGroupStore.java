package com.quadavik.db;

import java.util.List;

/** 已邀请入群的通讯录联系人 (server ids), per group. */
public final class TempInviteMyLocalContactsToMyGroupStore {

    private TempInviteMyLocalContactsToMyGroupStore() {
    }

    /** The contacts (server ids) uid has invited into groupId. */
    public static List<Long> getInvitedServerIds(long uid, long groupId) {
        return LocalStores.invites("invite_contact_store", uid, groupId);
    }

    /** Records that the contact serverId was invited into groupId. */
    public static void addInvite(long uid, long groupId, long serverId) {
        LocalStores.addInvite("invite_contact_store", uid, groupId, serverId);
    }
}
