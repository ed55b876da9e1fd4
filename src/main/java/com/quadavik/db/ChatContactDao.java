/*
 * Keeps a per-user SQLite copy of the signed-in user's friends. A sync asks getUserFriendList for
 * pages one after another from page 1, gathering all of them into one list. It then empties that
 * user's table and writes one row per friend in a single transaction, hands the list to UserStore,
 * and posts FriendListChangedEvent. A failed page ends the sync with the same event and leaves the
 * table as it was. The static queries go through a shared instance tied to the current
 * Application, create the user's table if absent, and turn each row's json back into a
 * UserAdapterBean.
 */
package com.quadavik.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.db.DbTableNames;
import com.bellatro.client.android.service.JsonCallback;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;
import com.quadavik.event.FriendListChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.im.android.eventbus.EventBus;

/**
 * 我的人脉的本地副本 (myfriends.db): the signed-in user's friends, one table per user
 * (DbTableNames: UserAdapterBean_uid) with the columns the friend lists query (mViewType,
 * mSearchGlobalWord, mUNameUpperCaseFirstChar, mUNameLowerCasePinyin) and the friend as JSON.
 * startSync() / refresh() reload it page by page from getUserFriendList and post a
 * FriendListChangedEvent when done.
 */
public class ChatContactDao {
    private static final String DATABASE_NAME = "myfriends.db";
    /**
     * Shared instance; it is replaced whenever its application context is not the current one.
     */
    private static ChatContactDao instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    /**
     * volatile, so a value written in a network callback is seen by callers on other threads.
     */
    private volatile boolean syncing;
    /**
     * Set only when a sync succeeds, and 0 until the first one does.
     */
    private long lastSyncTime;

    private ChatContactDao(Context context) {
        this.context = context.getApplicationContext();
        // onCreate and onUpgrade do nothing, because each table is named after a uid and is
        // created on demand in table().
        this.helper = new SQLiteOpenHelper(this.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized ChatContactDao getInstance(Activity activity) {
        // one kept from an earlier Application (an earlier test) holds that one's database file
        if (instance == null || instance.context != activity.getApplicationContext()) {
            instance = new ChatContactDao(activity);
        }
        // the friend screens query the signed-in user's table themselves, before any sync has filled it
        User user = ServerConfig.getInstance(activity).getCurrentUser();
        if (user != null && user.uid > 0) {
            instance.table(user.uid);
        }
        return instance;
    }

    /**
     * Entry point for the static queries, which have no Activity. It does not create a table
     * itself; each query calls table(ownerUid) first.
     */
    private static synchronized ChatContactDao instance() {
        if (instance == null || instance.context != LocalDatabase.application()) {
            instance = new ChatContactDao(LocalDatabase.application());
        }
        return instance;
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every call, so any method can use a uid's table before a
     * sync has made it. It returns the writable database, not a table handle.
     */
    private SQLiteDatabase table(long uid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DbTableNames.getTableName(UserAdapterBean.class, uid)
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mUid INTEGER, mViewType INTEGER, mChineseName TEXT,"
                + " mSearchGlobalWord TEXT, mUNameUpperCaseFirstChar TEXT, mUNameLowerCasePinyin TEXT, mIsRead INTEGER,"
                + " json TEXT)");
        return db;
    }

    /** Time of the last finished sync (0: never). */
    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Reads the same flag as isSyncing.
     */
    public boolean isLoading() {
        return syncing;
    }

    public void refresh() {
        startSync();
    }

    /** Reloads the friends from the server, unless a sync is running. */
    public void startSync() {
        final ServerConfig service = ServerConfig.getInstance(context);
        final User user = service != null ? service.getCurrentUser() : null;
        // Returns quietly, posting no event, while a sync runs or when no user is signed in with a
        // uid above 0.
        if (syncing || user == null || user.uid <= 0) {
            return;
        }
        syncing = true;
        // Each sync starts with a fresh list that every page adds to.
        loadPage(service, user.uid, 1, new ArrayList<JSONObject>());
    }

    private void loadPage(final ServerConfig service, final long uid, final int page, final List<JSONObject> friends) {
        service.getUserFriendList(page, uid, new JsonCallback<JSONObject>() {
            @Override
            public void onFinish(JSONObject response, ServiceCallback.ResponseInfo info) throws Exception {
                JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // ContactCount is the total the server reports. When it is missing, count is 0, so
                // the first page also ends the sync.
                int count = JSONUtils.getInt(result, "ContactCount", 0);
                JSONArray array = JSONUtils.getJSONArray(result, "ContactArray", JSONUtils.EMPTY_JSONARRAY);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject friend = array.optJSONObject(i);
                    if (friend != null) {
                        friends.add(friend);
                    }
                }
                // Another page is fetched only if this one had entries and fewer than count
                // friends are kept. With count 45 and pages of 20, sizes go 20, 40, 45, so page 3
                // saves. An empty page stops even when count is not reached, so a wrong count
                // cannot loop forever.
                if (array.length() > 0 && friends.size() < count) {
                    loadPage(service, uid, page + 1, friends);
                } else {
                    // Saved before finish, so listeners of the event already read the new rows.
                    save(uid, friends);
                    finish(true);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the event is still posted, lastSyncTime stays unchanged, and the
                // table keeps the previous sync's rows.
                finish(false);
            }
        });
    }

    private void finish(boolean done) {
        if (done) {
            lastSyncTime = System.currentTimeMillis();
        }
        // Cleared before posting, so a listener may call startSync from the event and start a new
        // sync.
        syncing = false;
        EventBus.getDefault().post(new FriendListChangedEvent());
    }

    private void save(long uid, List<JSONObject> friends) {
        SQLiteDatabase db = table(uid);
        String tableName = DbTableNames.getTableName(UserAdapterBean.class, uid);
        // The delete and all inserts share one transaction. If anything in the loop throws,
        // endTransaction runs without success and rolls back, leaving the old rows.
        db.beginTransaction();
        try {
            db.delete(tableName, null, null);
            for (JSONObject friend : friends) {
                UserAdapterBean bean = new UserAdapterBean(context, friend, false);
                ContentValues values = new ContentValues();
                values.put("mUid", bean.mUid);
                values.put("mViewType", bean.mViewType);
                values.put("mChineseName", bean.mChineseName);
                values.put("mSearchGlobalWord", bean.mSearchGlobalWord);
                values.put("mUNameUpperCaseFirstChar", bean.mUNameUpperCaseFirstChar);
                values.put("mUNameLowerCasePinyin", bean.mUNameLowerCasePinyin);
                // Every friend written by a sync starts as read.
                values.put("mIsRead", 1);
                values.put("json", friend.toString());
                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs only after the transaction has committed.
        UserStore.save(friends);
    }

    /** Marks every friend as seen. */
    public void updateReadState() {
        ServerConfig service = ServerConfig.getInstance(context);
        User user = service != null ? service.getCurrentUser() : null;
        if (user == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mIsRead", 1);
        table(user.uid).update(DbTableNames.getTableName(UserAdapterBean.class, user.uid), values, null, null);
    }

    /** ownerUid's friends, by name, from offset (at most limit); keyword filters when not empty. */
    public static List<UserAdapterBean> queryContacts(long ownerUid, int offset, int limit, String keyword) {
        ChatContactDao dao = instance();
        // Only rows with mViewType 0 are listed.
        String where = "mViewType = ?";
        List<String> args = new ArrayList<String>();
        args.add("0");
        if (keyword != null && keyword.trim().length() > 0) {
            where += " AND mSearchGlobalWord LIKE ?";
            // The keyword is trimmed, lower-cased and wrapped in % for a substring match, so " Li
            // " becomes "%li%".
            args.add("%" + keyword.trim().toLowerCase() + "%");
        }
        Cursor cursor = dao.table(ownerUid).query(DbTableNames.getTableName(UserAdapterBean.class, ownerUid),
                new String[] { "json" }, where, args.toArray(new String[args.size()]), null, null,
                "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC", offset + "," + limit);
        return dao.read(cursor);
    }

    /** ownerUid's friend uid, or null. */
    public static UserAdapterBean findUserAdapterBean(long ownerUid, long uid) {
        ChatContactDao dao = instance();
        Cursor cursor = dao.table(ownerUid).query(DbTableNames.getTableName(UserAdapterBean.class, ownerUid),
                new String[] { "json" }, "mUid = ?", new String[] { String.valueOf(uid) }, null, null, null);
        List<UserAdapterBean> list = dao.read(cursor);
        return list.isEmpty() ? null : list.get(0);
    }

    public static UserAdapterBean findContact(long ownerUid, long uid) {
        return findUserAdapterBean(ownerUid, uid);
    }

    /**
     * Reads column 0, the json that both callers select, and closes the cursor in finally even if
     * building a bean throws.
     */
    private List<UserAdapterBean> read(Cursor cursor) {
        List<UserAdapterBean> list = new ArrayList<UserAdapterBean>();
        try {
            while (cursor.moveToNext()) {
                try {
                    list.add(new UserAdapterBean(context, new JSONObject(cursor.getString(0)), false));
                } catch (JSONException e) {
                    // a broken row is left out
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
