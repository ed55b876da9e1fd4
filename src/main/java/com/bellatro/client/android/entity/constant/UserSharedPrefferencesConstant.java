/*
 * Maps each instance field of this class to a key of the same name in a per-user SharedPreferences
 * file, using reflection in both directions. getCurrentConstant starts from a fresh instance, so
 * field initializers act as defaults, then overwrites only the fields whose key is stored.
 * saveInstance writes every instance field back. Only int, long, boolean and String fields are
 * stored, and fields of other types are skipped both ways. Renaming a field leaves its old value
 * under the old key, where it is no longer read.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 按用户保存的界面状态（提示是否已显示、上次的选择等）。每个公有字段按字段名存入该用户的 SharedPreferences
 */
public class UserSharedPrefferencesConstant {

    /** 发布供应时上次选的属性（0 或 1） */
    public int __m_publish_supply_property_radio_type;
    /** 发布需求时上次选的属性 */
    public int __m_publish_demand_property_radio_type;
    /** 发布招聘时上次选的属性 */
    public int __m_publish_recuit_property_radio_type;
    /** 名片活动对话框是否还要弹出（1 为要） */
    public int _mBusinessCardIsOpenDialog = 1;
    /** 是否第一次看推荐用户 */
    public boolean _m_is_first_look_recommend_users = true;
    /** 交换名片第一次被拒的提示是否还要显示 */
    public boolean mCardExchangeFirstDisagree = true;
    /** 动态页顶部横幅 1 上次显示的时间 */
    public long mFriendTrendsTopBanner1ShownedTime;
    /** 动态页顶部横幅 2 是否已显示过 */
    public boolean mFriendTrensTopBanner2IsShowned;
    /** 群组列表导航栏右侧热点图标被点次数 */
    public int mGroupListNavRightHotIconClickNum;
    /** 第 4 个 tab 的引导层是否已显示过 */
    public boolean mTipsLayerGuideTab4IsShowned;
    /** 我的产品列表无店铺提示是否已显示过 */
    public boolean mTipsMyProductList1NoStoreTipsDialogIsShowned;
    public boolean mTipsMyProductList2NoStoreTipsDialogIsShowned;

    private static SharedPreferences prefs(Context context, long uid) {
        // One file per user: uid 42 reads and writes user_constant_42, so different accounts on
        // the same device keep separate state.
        return context.getSharedPreferences("user_constant_" + uid, Context.MODE_PRIVATE);
    }

    /** 读出该用户保存的状态，未保存的字段取默认值 */
    public static UserSharedPrefferencesConstant getCurrentConstant(Context context, long uid) {
        UserSharedPrefferencesConstant constant = new UserSharedPrefferencesConstant();
        SharedPreferences prefs = prefs(context, uid);
        for (Field field : UserSharedPrefferencesConstant.class.getDeclaredFields()) {
            // Skipping absent keys keeps the initializer value. For example,
            // _mBusinessCardIsOpenDialog stays 1 for a user who never saved. Because the key is
            // known to exist, the 0, false and null defaults passed below are not what gets
            // returned.
            if (Modifier.isStatic(field.getModifiers()) || !prefs.contains(field.getName()))
                continue;
            try {
                Class<?> type = field.getType();
                // The field's declared type selects the matching getter, so the stored type must
                // match the field type.
                if (type == int.class)
                    field.setInt(constant, prefs.getInt(field.getName(), 0));
                else if (type == long.class)
                    field.setLong(constant, prefs.getLong(field.getName(), 0L));
                else if (type == boolean.class)
                    field.setBoolean(constant, prefs.getBoolean(field.getName(), false));
                else if (type == String.class)
                    field.set(constant, prefs.getString(field.getName(), null));
            } catch (Exception e) {
                // A failure on one field is logged, and the remaining fields still load.
                LogUtils.printStackTrace(e);
            }
        }
        return constant;
    }

    /** 保存为该用户的状态 */
    public void saveInstance(Context context, long uid) {
        SharedPreferences.Editor editor = prefs(context, uid).edit();
        // Writes every instance field, not only changed ones, so a save overwrites each stored key
        // with this object's current values.
        for (Field field : UserSharedPrefferencesConstant.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                Class<?> type = field.getType();
                if (type == int.class)
                    editor.putInt(field.getName(), field.getInt(this));
                else if (type == long.class)
                    editor.putLong(field.getName(), field.getLong(this));
                else if (type == boolean.class)
                    editor.putBoolean(field.getName(), field.getBoolean(this));
                else if (type == String.class)
                    editor.putString(field.getName(), (String) field.get(this));
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getCurrentConstant right after this call sees the new values.
        editor.apply();
    }
}
