/*
 * Builds the rows of the contact lists and keeps them in order across pages. The JSON constructor
 * reads each field through helpers that try one key and then the other, and derives the pinyin
 * index and search text from the name. The other constructors make rows known only by name, as
 * well as headers and tip rows. Static parsers build one row per JSON object, and filters leave
 * out the viewer and repeated users. The paging methods work in place on users from index from on:
 * they drop repeats of rows already loaded, carry over chosen state, and reorder by server order
 * or by member level and authentication.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.service.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人脉列表的一行: a user as the server lists it. Keys are read in both spellings the server uses
 * ("uid" / "UID", "company" / "Company", ...). With nested == true the user sits under
 * "userInfo" and the outer object carries the list data (sourceType, param, machAuth).
 * View types: 0 user, 1 section header (mUserName is the title), 3 identity / business-card tip.
 */
public class UserAdapterBean implements AbstractBaseAdapter.AdapterBean {

    /**
     * Only rows with 0 are treated as users by the duplicate code; other rows are never removed as
     * duplicates.
     */
    public int mViewType;

    public long mUid;
    /**
     * The read passes mUid as its default, so a row without "serverId" uses the uid.
     */
    public long mServerId;
    public String mChineseName = "";
    public String mUserName = "";
    public String mAvatar = "";
    public String mCompany = "";
    public String mJob = "";
    public String mDepartment = "";
    public String mCity = "";
    public String mPersonIUCode = "";
    public String mPhone = "";
    public int mVAuth;
    public int mMember;
    public int mBirthMonth;
    public int mBirthDay;
    public int mIdentityCode;
    /** 推荐来源 */
    public int mSourceType;
    public String mSupplyInfo = "";
    public String mDemandInfo = "";
    public String mRecruitInfo = "";
    /** 已认证公司 */
    public boolean mIsCompanyAuth;
    /** 已交换名片(或已发出请求) */
    public boolean mIsCardExchage;
    /** 编辑/选择模式下是否选中 */
    public boolean mIsChoosedAtEditableOrChooseable;
    /** 推荐参数, 回传给服务器 */
    public String mSpecialRecommendParam = "";
    /** 本地好友表的索引: 名字的拼音首字母 (A-Z, #), 小写拼音, 和搜索用的文字 */
    public String mUNameUpperCaseFirstChar = "#";
    public String mUNameLowerCasePinyin = "";
    public String mSearchGlobalWord = "";
    /** 交换名片失败时执行 */
    public Runnable mCardExchangeFailureRunnable;

    public UserAdapterBean() {
    }

    /** A row that is not a user (tip etc.). */
    public UserAdapterBean(int viewType) {
        this.mViewType = viewType;
    }

    /** A user known only by name. */
    public UserAdapterBean(String name) {
        // A null name becomes "" so the name fields stay non-null; the pinyin and search fields
        // are not filled by this constructor.
        this.mChineseName = name != null ? name : "";
        this.mUserName = this.mChineseName;
    }

    /** A section header. */
    public UserAdapterBean(String title, int viewType) {
        this.mUserName = title;
        this.mChineseName = title;
        this.mViewType = viewType;
    }

    public UserAdapterBean(Context context, JSONObject json, boolean nested) {
        // With nested, the user fields come from "userInfo", with an empty object as the default,
        // while sourceType, param and machAuth are also looked up on the outer object.
        JSONObject user = nested ? JSONUtils.getJSONObject(json, "userInfo", JSONUtils.EMPTY_JSONOBJECT) : json;
        // getLong and getInt choose the key by presence: if "uid" exists, its read is used even if
        // it does not parse, and "UID" is read only when "uid" is absent.
        mUid = getLong(user, "uid", "UID");
        mServerId = JSONUtils.getLong(user, "serverId", mUid);
        mChineseName = getString(user, "chineseName", "name");
        mUserName = mChineseName;
        mAvatar = getString(user, "avatar", "Avatar");
        mCompany = getString(user, "company", "Company");
        mJob = getString(user, "job", "Job");
        mDepartment = getString(user, "department", "Department");
        mCity = getString(user, "city", "City");
        mPersonIUCode = getString(user, "personIUCode", "PersonIUCode");
        // The phone comes from "phone", else "DefaultPhone"; if that is empty after trimming,
        // "mobilePhone" and then "MobilePhone" are tried.
        mPhone = getString(user, "phone", "DefaultPhone");
        if (StringUtils.isEmpty(mPhone)) {
            mPhone = getString(user, "mobilePhone", "MobilePhone");
        }
        mVAuth = getInt(user, "vAuth", "VAuth");
        mMember = getInt(user, "member", "Member");
        mBirthMonth = getInt(user, "birthMonth", "BirthMonth");
        mBirthDay = getInt(user, "birthDay", "BirthDay");
        mIdentityCode = getInt(user, "identityType", "identityCode");
        mSupplyInfo = getString(user, "supplyInfo", "SupplyInfo");
        mDemandInfo = getString(user, "demandInfo", "DemandInfo");
        mRecruitInfo = getString(user, "recruitInfo", "RecruitInfo");
        // Either isCardExchange or isFriend equal to 1 counts as exchanged.
        mIsCardExchage = JSONUtils.getInt(user, "isCardExchange", 0) == 1 || JSONUtils.getInt(user, "isFriend", 0) == 1;
        // machAuth only has to be present and not JSON null, in the user object or, when nested,
        // in the outer one; its value is not read.
        mIsCompanyAuth = !user.isNull("machAuth") || (nested && !json.isNull("machAuth"));
        // The outer sourceType wins and the user's own is only the default; without nesting, both
        // reads use the same object.
        mSourceType = JSONUtils.getInt(json, "sourceType", JSONUtils.getInt(user, "sourceType", 0));
        mSpecialRecommendParam = JSONUtils.getString(json, "param", "");
        // Example: 张三 gives pinyin "zhangsan" and index letter "Z"; "Tom" gives "tom" and "T"; a
        // name starting with a digit, or an empty name, gives "#".
        mUNameLowerCasePinyin = pinyin(mChineseName).toLowerCase(Locale.US);
        char first = mUNameLowerCasePinyin.length() > 0 ? Character.toUpperCase(mUNameLowerCasePinyin.charAt(0)) : '#';
        mUNameUpperCaseFirstChar = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
        // Joins name, pinyin, company, job and phone with single spaces and lower-cases the whole.
        mSearchGlobalWord = (mChineseName + " " + mUNameLowerCasePinyin + " " + mCompany + " " + mJob + " " + mPhone)
                .toLowerCase(Locale.US);
    }

    /**
     * Converts each CJK ideograph from U+4E00 to U+9FA5 to its first pinyin4j reading with
     * everything but letters removed, so the tone digit of "zhang1" is dropped. Any other
     * character, or one with no reading or a failed lookup, is appended unchanged.
     */
    private static String pinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            String[] pinyins = null;
            if (c >= 0x4E00 && c <= 0x9FA5) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
                } catch (Exception e) {
                    pinyins = null;
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0].replaceAll("[^a-zA-Z]", ""));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getUidString() {
        return String.valueOf(mUid);
    }

    private static String getString(JSONObject json, String key, String otherKey) {
        // The first key is read with null as the default; a null result means otherKey is read
        // with "" instead. Unlike getInt and getLong, this does not test presence.
        String value = JSONUtils.getString(json, key, null);
        if (value == null) {
            value = JSONUtils.getString(json, otherKey, "");
        }
        return value.trim();
    }

    private static int getInt(JSONObject json, String key, String otherKey) {
        // json must not be null, since has() is called on it directly.
        return json.has(key) ? JSONUtils.getInt(json, key, 0) : JSONUtils.getInt(json, otherKey, 0);
    }

    private static long getLong(JSONObject json, String key, String otherKey) {
        return json.has(key) ? JSONUtils.getLong(json, key, 0) : JSONUtils.getLong(json, otherKey, 0);
    }

    // ---- parsing a user array ----

    public static ArrayList<UserAdapterBean> fromJSONArray(Context context, JSONArray array, boolean nested) {
        // A null array gives an empty list, items that are not objects are skipped, and nested
        // applies to every item.
        ArrayList<UserAdapterBean> list = new ArrayList<UserAdapterBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new UserAdapterBean(context, item, nested));
                }
            }
        }
        return list;
    }

    /**
     * Returns fromJSONArray's result, as do parseList, parseUsers, parseUserArray and createList
     * below.
     */
    public static ArrayList<UserAdapterBean> fromJsonArray(Context context, JSONArray array, boolean nested) {
        return fromJSONArray(context, array, nested);
    }

    public static ArrayList<UserAdapterBean> parseList(Context context, JSONArray array, boolean nested) {
        return fromJSONArray(context, array, nested);
    }

    public static ArrayList<UserAdapterBean> parseUsers(Context context, JSONArray array, boolean nested) {
        return fromJSONArray(context, array, nested);
    }

    public static ArrayList<UserAdapterBean> parseUserArray(Context context, JSONArray array, boolean nested) {
        return fromJSONArray(context, array, nested);
    }

    public static ArrayList<UserAdapterBean> createList(Context context, JSONArray array, boolean nested) {
        return fromJSONArray(context, array, nested);
    }

    // ---- filtering ----

    /** Leaves out the given user. */
    public static List<UserAdapterBean> excludeUser(User user, List<UserAdapterBean> users) {
        // Always a new list; with a null user every row is copied, otherwise any row whose uid
        // equals the user's is left out.
        List<UserAdapterBean> list = new ArrayList<UserAdapterBean>();
        for (UserAdapterBean bean : users) {
            if (user == null || bean.mUid != user.uid) {
                list.add(bean);
            }
        }
        return list;
    }

    /** Users to recommend to the given user: not the user himself and no user twice. */
    public static List<UserAdapterBean> filterForUser(User user, List<UserAdapterBean> users) {
        // removeDuplicates works on the copy excludeUser returned, so users itself is not changed;
        // with from 0 and no existing rows, only repeats inside the list are dropped, and the
        // first row of each uid is kept.
        List<UserAdapterBean> list = excludeUser(user, users);
        removeDuplicates(null, list, 0);
        return list;
    }

    /** Users the given user has no card exchanged with yet (and not the user himself). */
    public static List<UserAdapterBean> filterByRelation(User user, List<UserAdapterBean> users) {
        List<UserAdapterBean> list = new ArrayList<UserAdapterBean>();
        // Rows whose card exchange flag is set are left out after the viewer and the repeats have
        // gone.
        for (UserAdapterBean bean : filterForUser(user, users)) {
            if (!bean.mIsCardExchage) {
                list.add(bean);
            }
        }
        return list;
    }

    // ---- a new page against the rows already loaded ----
    // In all of these the int is the index in users from which the rows are handled.

    /** Drops from users (from index from on) the users already in existing or earlier in users. */
    @SuppressWarnings("rawtypes")
    public static void removeDuplicates(List existing, List<UserAdapterBean> users, int from) {
        // seen starts with the uids of the user rows of existing, then adds every row before from,
        // whatever its view type, so those rows count as already shown.
        Set<Long> seen = uids(existing);
        for (int i = 0; i < from && i < users.size(); i++) {
            seen.add(users.get(i).mUid);
        }
        int i = 0;
        for (Iterator<UserAdapterBean> it = users.iterator(); it.hasNext(); i++) {
            UserAdapterBean bean = it.next();
            // Rows before from and non-user rows are never removed.
            if (i < from || bean.mViewType != 0) {
                continue;
            }
            // Example: existing holds uid 5 and users are 5, 7, 7 from index 0; the 5 goes, the
            // first 7 stays and the second 7 goes.
            if (!seen.add(bean.mUid)) {
                it.remove();
            }
        }
    }

    @SuppressWarnings("rawtypes")
    public static void mergeWithLoadedUsers(List loaded, List<UserAdapterBean> users, int from) {
        removeDuplicates(loaded, users, from);
    }

    /** Marks the users of users that are chosen in chosen (users chosen before a reload stay chosen). */
    @SuppressWarnings("rawtypes")
    public static void mergeChosenUsers(List chosen, List<UserAdapterBean> users, int from) {
        // Only the uids of chosen matter; non-user objects in the raw list are ignored.
        Set<Long> chosenUids = new HashSet<Long>();
        if (chosen != null) {
            for (Object o : chosen) {
                if (o instanceof UserAdapterBean) {
                    chosenUids.add(((UserAdapterBean) o).mUid);
                }
            }
        }
        // Flags are only set, never cleared, and only from index from on; a null chosen marks
        // nothing.
        for (int i = from; i < users.size(); i++) {
            if (chosenUids.contains(users.get(i).mUid)) {
                users.get(i).mIsChoosedAtEditableOrChooseable = true;
            }
        }
    }

    /**
     * Takes the choose state of each user from the row already shown for the same user, and drops
     * such users from users, as they are shown already.
     */
    @SuppressWarnings("rawtypes")
    public static void restoreChooseState(List shown, List<UserAdapterBean> users, int from) {
        // A null shown leaves users unchanged; chosenOf iterates its list directly.
        if (shown == null) {
            return;
        }
        // Marks from the chosen rows of shown are set before the rows already in shown are
        // dropped.
        mergeChosenUsers(chosenOf(shown), users, from);
        removeDuplicates(shown, users, from);
    }

    @SuppressWarnings("rawtypes")
    public static void syncChoosedState(List shown, List<UserAdapterBean> users, int from) {
        restoreChooseState(shown, users, from);
    }

    /**
     * Puts users (from index from on) in the order of the uids in orders; users not in orders go
     * after them in the order they came.
     */
    @SuppressWarnings("rawtypes")
    public static void applyOrders(List orders, List<UserAdapterBean> users, int from) {
        // Null or empty orders, or a from at or past the end, leave users as they are.
        if (orders == null || orders.isEmpty() || from >= users.size()) {
            return;
        }
        final Map<Long, Integer> rank = new HashMap<Long, Integer>();
        for (int i = 0; i < orders.size(); i++) {
            Object o = orders.get(i);
            // An entry may be a Number, a UserAdapterBean (its uid), or anything whose trimmed
            // text is a number; other entries and nulls are skipped.
            Long uid = o instanceof Number ? Long.valueOf(((Number) o).longValue())
                    : o instanceof UserAdapterBean ? Long.valueOf(((UserAdapterBean) o).mUid)
                    : o != null ? parseUid(o.toString()) : null;
            // A uid listed twice keeps the rank of its first place.
            if (uid != null && !rank.containsKey(uid)) {
                rank.put(uid, i);
            }
        }
        // The tail is sorted as a copy and written back index by index, so rows before from and
        // the list size stay the same.
        List<UserAdapterBean> tail = new ArrayList<UserAdapterBean>(users.subList(from, users.size()));
        Collections.sort(tail, new Comparator<UserAdapterBean>() {
            @Override
            public int compare(UserAdapterBean a, UserAdapterBean b) {
                Integer ra = rank.get(a.mUid), rb = rank.get(b.mUid);
                // Unranked users get Integer.MAX_VALUE and sort last; Collections.sort is stable,
                // so they keep their incoming order. Example: orders 9, 3 and tail uids 3, 4, 9
                // give 9, 3, 4.
                int x = ra != null ? ra : Integer.MAX_VALUE;
                int y = rb != null ? rb : Integer.MAX_VALUE;
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        for (int i = 0; i < tail.size(); i++) {
            users.set(from + i, tail.get(i));
        }
    }

    /**
     * With orders, as applyOrders. Without, users (from index from on) are put with members
     * first (higher level first), then authenticated users, keeping the order among equals.
     */
    @SuppressWarnings("rawtypes")
    public static void sortUsers(List orders, List<UserAdapterBean> users, int from) {
        // Any non-null orders, even an empty one, goes to applyOrders, which then changes nothing
        // for an empty one; the level sort runs only for null orders.
        if (orders != null) {
            applyOrders(orders, users, from);
            return;
        }
        if (from >= users.size()) {
            return;
        }
        List<UserAdapterBean> tail = new ArrayList<UserAdapterBean>(users.subList(from, users.size()));
        Collections.sort(tail, new Comparator<UserAdapterBean>() {
            @Override
            public int compare(UserAdapterBean a, UserAdapterBean b) {
                // Higher mMember comes first, and between equal levels higher mVAuth; ties stay in
                // order. Example: (member 0, auth 1), (2, 0), (1, 0) become (2, 0), (1, 0), (0,
                // 1).
                if (a.mMember != b.mMember) {
                    return a.mMember > b.mMember ? -1 : 1;
                }
                if (a.mVAuth != b.mVAuth) {
                    return a.mVAuth > b.mVAuth ? -1 : 1;
                }
                return 0;
            }
        });
        for (int i = 0; i < tail.size(); i++) {
            users.set(from + i, tail.get(i));
        }
    }

    @SuppressWarnings("rawtypes")
    private static Set<Long> uids(List list) {
        // Only user rows (view type 0) give uids; headers and other objects are left out.
        Set<Long> set = new HashSet<Long>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof UserAdapterBean && ((UserAdapterBean) o).mViewType == 0) {
                    set.add(((UserAdapterBean) o).mUid);
                }
            }
        }
        return set;
    }

    /**
     * list must not be null; only UserAdapterBean rows with the choose flag set are collected.
     */
    @SuppressWarnings("rawtypes")
    private static List<UserAdapterBean> chosenOf(List list) {
        List<UserAdapterBean> chosen = new ArrayList<UserAdapterBean>();
        for (Object o : list) {
            if (o instanceof UserAdapterBean && ((UserAdapterBean) o).mIsChoosedAtEditableOrChooseable) {
                chosen.add((UserAdapterBean) o);
            }
        }
        return chosen;
    }

    /**
     * Trims and parses the text as a long; text that is not a number gives null, and applyOrders
     * then skips that entry.
     */
    private static Long parseUid(String s) {
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
