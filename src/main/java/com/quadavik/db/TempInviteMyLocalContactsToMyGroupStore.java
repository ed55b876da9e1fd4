package com.quadavik.db;

import java.util.List;

/** 已邀请入群的通讯录联系人 (server ids), per group. */
public final class TempInviteMyLocalContactsToMyGroupStore {

    private TempInviteMyLocalContactsToMyGroupStore() {
    }

    public static List<Long> a(long uid, long groupId) {
        return LocalStores.invites("invite_contact_store", uid, groupId);
    }

    public static void a(long uid, long groupId, long serverId) {
        LocalStores.addInvite("invite_contact_store", uid, groupId, serverId);
    }
}
