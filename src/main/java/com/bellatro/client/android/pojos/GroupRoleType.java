package com.bellatro.client.android.pojos;

/** 群里的身份; value is what GroupInterface.getGroupRole answers. */
public enum GroupRoleType {
    /** 游客 (not in the group) */
    STRANGER(0),
    MEMBER(1),
    MANAGER(2),
    /** 群主 */
    FOUNDER(3);

    public final int value;

    GroupRoleType(int value) {
        this.value = value;
    }

    public static boolean is(int role, GroupRoleType type) {
        return role == type.value;
    }

    /** Whether role is one of types. */
    public static boolean in(int role, GroupRoleType... types) {
        for (GroupRoleType type : types) {
            if (role == type.value) {
                return true;
            }
        }
        return false;
    }
}
