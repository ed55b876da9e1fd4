package com.quadavik.db;

import java.util.List;

/** 已邀请入群的好友 (uids), per group. */
public final class TempInviteMyFriendsToMyGroupStore {

    private TempInviteMyFriendsToMyGroupStore() {
    }

    /** The friends uid has invited into groupId. */
    public static List<Long> getInvitedUids(long uid, long groupId) {
        return LocalStores.invites("invite_friend_store", uid, groupId);
    }

    /** Records that friendUid was invited into groupId. */
    public static void addInvite(long uid, long groupId, long friendUid) {
        LocalStores.addInvite("invite_friend_store", uid, groupId, friendUid);
    }
}
