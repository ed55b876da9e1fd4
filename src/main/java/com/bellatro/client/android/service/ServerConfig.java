/*
 * Holds the app-wide server address and the single service instance. Each remote operation becomes
 * one call with the operation name and alternating field-name/value pairs, so the fields sent are
 * exactly the string literals next to each value. A few paths do more locally: callSearch serves
 * repeated searches from SearchCache, onReply updates the current user or preferences after
 * successful replies, logout clears the session before dispatching, getLocalContacts converts its
 * reply, and postGroupTopicComment reports through a Handler. getInstance(Context) must run first,
 * because the no-argument accessors return null until it has.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;
import com.bellatro.client.android.message.MessageCentre;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;

/**
 * 应用的服务端接口（getAppService() 返回的对象）。
 *
 * <p>协议：每个调用方法发一次 HTTP POST 到 {@code serverUrl + "/" + 方法名}，
 * 正文为 application/x-www-form-urlencoded（UTF-8），每个方法参数一个字段，字段名即 Java 参数名；
 * 列表、Map、bean 与 JSON 值以 JSON 文本发送，byte[]/图片以 Base64 发送，值为 null 的参数不发送；
 * 已登录时另加字段 token（服务端只凭它认会话）与 uid（当前用户；调用自己有 uid 参数时不加，uid 字段即该参数）。
 * 回调参数不发送。资料类调用（updateUserProfile、updateProfile、saveUserProfile、updateUserInfo(boolean)、
 * updateBasicInformation）另以字段 profile 发送当前用户的 {@link User#toJSONObject()}（页面在调用前改好当前用户）。
 * 应答为 HTTP 200 与一个 JSON 对象：{"Message":{"Level":"success"|"error","Tips":"..."},"Result":...}，
 * 以 {@link ApiResponse}（它本身也是 JSONObject）交给回调的 onFinish；
 * （rotateNameCardImage 例外，交给回调的是应答正文的字节）；
 * 网络失败或非 200 交给 onError；onComplete 总会调用。回调在后台线程执行（onStart 在调用线程）。
 *
 * <p>登录类调用（login、checkAccountActive、loginBy*）成功时，
 * 应答的 Result 是用户对象（键为 User 的字段名，如 uid、account、chineseName，另含 token），
 * 先据此更新并保存当前用户，再交给回调；资料类调用（refreshCurrentUser、verifyChangedAccount 等）的 Result
 * 同样按字段名更新当前用户；requestMyIncome 的 myIncome、myIncomeRank 存入当前用户，
 * loadProductIndustries 的各行业专题数存入一级行业；
 * logout 发出后立即清空本地会话。
 */
public class ServerConfig extends DataService {

    /**
     * Loopback default. getInstance(Context) treats a serverUrl still equal to this string as
     * never set, and only then applies the server_path resource.
     */
    private static final String DEFAULT_URL = "http://127.0.0.1:18057";

    /** 服务端地址，启动时取自字符串资源 server_path（已被改过时保留改过的值）；测试可以改它 */
    public static String serverUrl = DEFAULT_URL;
    /**
     * baseUrl, BASE_URL and webUrl start equal to serverUrl when the class is initialized. Only
     * setServerUrl keeps all four in step, so assigning serverUrl directly leaves these three on
     * the old value.
     */
    public static String baseUrl = serverUrl;
    public static String BASE_URL = serverUrl;
    public static String webUrl = serverUrl;

    /** 本机应用的版本名，与服务端的最新版本比较 */
    public static String latestVersion = "1.0";

    /**
     * Assigned once, inside getInstance(Context) under the class lock, and never replaced
     * afterwards in this class.
     */
    private static ServerConfig instance;

    /** 应用是否在前台 */
    public boolean foreground;

    /**
     * A single slot shared by setCallback, setServiceCallback and removeCallback.
     * startBackgroundSync reads it at the moment it is called.
     */
    private ServiceCallback<?> serviceCallback;

    /** 搜索页共用的状态：服务端返回的 followId 随后续搜索发回 */
    public static final class SearchState {
        /**
         * Static and mutable. All four searchProducts and searchUsers overloads send its current
         * value as followId, and because it is part of the form it also becomes part of the
         * SearchCache key.
         */
        public static String followId;
    }

    /** 搜索结果的内存缓存，相同的搜索请求直接用上次的应答；离开搜索页时清空 */
    public static final class SearchCache {
        /**
         * Keys are the call name plus the form's string form, and values are raw reply bytes that
         * are parsed again on every hit. The map keeps growing until clear() is called.
         */
        private static final Map<String, byte[]> REPLIES = new HashMap<String, byte[]>();

        /**
         * All three accessors lock the class, so a put from a reply thread and a clear() from
         * another thread cannot interleave.
         */
        public static synchronized void clear() {
            REPLIES.clear();
        }

        static synchronized byte[] get(String key) {
            return REPLIES.get(key);
        }

        static synchronized void put(String key, byte[] reply) {
            REPLIES.put(key, reply);
        }
    }

    /**
     * Package-private: other code gets the instance through getInstance(Context), which passes the
     * application context in here.
     */
    ServerConfig(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two first calls cannot both build an instance and both rewrite
     * serverUrl.
     */
    public static synchronized ServerConfig getInstance(Context context) {
        if (instance == null) {
            // Prefers the application context so that the singleton does not keep a short-lived
            // context alive. It falls back to the given context when getApplicationContext()
            // returns null.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // getIdentifier returns 0 when no string resource named server_path exists, and then
            // the current serverUrl is kept.
            int id = app.getResources().getIdentifier("server_path", "string", app.getPackageName());
            // The resource replaces only the default address. If setServerUrl ran earlier with
            // another address, such as a test server, that address survives. If it was set back to
            // DEFAULT_URL, the resource applies again.
            if (id != 0 && DEFAULT_URL.equals(serverUrl)) {
                setServerUrl(app.getString(id));
            }
            // Reads this app's own versionName. Any failure, such as the package not being found,
            // leaves latestVersion at 1.0.
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                if (info.versionName != null) {
                    latestVersion = info.versionName;
                }
            } catch (Exception e) {
                // 取不到版本名时保留默认值
            }
            instance = new ServerConfig(app);
        }
        return instance;
    }

    /** 已由 getInstance(Context) 建好的实例 */
    public static ServerConfig getInstance() {
        // Neither locks nor creates anything, and returns null until some getInstance(Context)
        // call has run.
        return instance;
    }

    /**
     * Reads the same field as getInstance(), so the two are interchangeable.
     */
    public static ServerConfig getDefault() {
        return instance;
    }

    /**
     * Creates the instance if needed and returns it typed as the DataService base, so callers see
     * only that API.
     */
    public static DataService getDataService(Context context) {
        return getInstance(context);
    }

    /**
     * Writes all four address fields together. Calling it before the first getInstance(Context)
     * keeps the server_path resource from replacing the address.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
        baseUrl = url;
        BASE_URL = url;
        webUrl = url;
    }

    // ---------------------------------------------------------------- 本地状态

    /** 设置接收后台同步结果的回调，null 表示取消 */
    public void setCallback(ServiceCallback<?> callback) {
        // Replaces any earlier callback, so only one callback at a time receives background sync
        // results.
        serviceCallback = callback;
    }

    public void setServiceCallback(ServiceCallback<?> callback) {
        // Has the same effect as setCallback, since both write serviceCallback.
        serviceCallback = callback;
    }

    public void removeCallback(ServiceCallback<?> callback) {
        // Passing null clears whatever is set. Passing a callback clears the slot only when that
        // exact instance is the one set, so removing an old callback cannot drop a newer one.
        if (callback == null || callback == serviceCallback) {
            serviceCallback = null;
        }
    }

    /** 消息连接是否已建立 */
    public boolean isConnected() {
        // Asks the current user's message centre on every call, with nothing cached here, so
        // currentUser must be non-null.
        return currentUser.getMessageCentre().getMessageConnection().isConnected();
    }

    public void connect(boolean force, ServiceCallback<?> callback) {
        MessageCentre.MessageConnection connection = currentUser.getMessageCentre().getMessageConnection();
        // With force, connect() runs even when a connection is already up. Without force, an
        // established connection is left alone.
        if (force || !connection.isConnected()) {
            connection.connect();
        }
    }

    /** 登录后在后台把好友、资料与消息数同步一次，结果交给 setCallback 设置的回调 */
    public void startBackgroundSync() {
        // Sends the same request as syncData(0, callback), using whatever callback is in the
        // shared slot at this moment. A callback set afterwards does not get this result, and with
        // an empty slot the call goes out with a null callback.
        call("syncData", serviceCallback, "dataType", 0);
    }

    public void syncBaseData() {
        // No callback is given, so only onReply sees the reply, and onReply has no branch for
        // syncBaseData.
        call("syncBaseData", null);
    }

    public void releaseNameCardResources() {
        // Removes only the files directly under cacheDir/namecard. File.delete fails on non-empty
        // subdirectories, and each delete result is ignored.
        File dir = new File(getCacheDir(), "namecard");
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is absent or unreadable, and this check turns
        // that case into a no-op.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** 读取手机通讯录：[{"id":联系人 id,"name":..,"mobile":..}]，读不到时为空数组 */
    public JSONArray readPhoneContacts(ServiceCallback<?> callback) {
        // Created before the query, so callers always get an array, either empty or partly filled,
        // and never null.
        JSONArray contacts = new JSONArray();
        android.database.Cursor c = null;
        try {
            // Queries phone rows rather than contacts, so a contact with two numbers yields two
            // entries that carry the same id.
            c = context.getContentResolver().query(
                    android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            // c can be null when the provider returns nothing, and the null check turns that into
            // an empty result.
            while (c != null && c.moveToNext()) {
                JSONObject o = new JSONObject();
                // Column indexes follow the projection above: 0 is the contact id, 1 the display
                // name and 2 the number.
                o.put("id", c.getLong(0));
                o.put("name", c.getString(1));
                o.put("mobile", c.getString(2));
                contacts.put(o);
            }
        } catch (Exception e) {
            // 没有权限或没有通讯录
        } finally {
            // The cursor is closed in finally, so a SecurityException from a missing contacts
            // permission, or a JSON error in the middle of the loop, still releases it. Entries
            // added before the failure are kept.
            if (c != null) {
                c.close();
            }
        }
        return contacts;
    }

    /** 通讯录是否已上传匹配过 */
    public boolean isContactsUploaded() {
        // The key is per user, for example contacts_uploaded_42 for uid 42, so switching accounts
        // starts out unset. onReply sets it to true after a successful uploadMatchContacts.
        return context.getSharedPreferences(AppUser.PREFS, Context.MODE_PRIVATE)
                .getBoolean("contacts_uploaded_" + currentUser.uid, false);
    }

    /** 读取通讯录并上传匹配，onProgress 报告读取进度 */
    public void uploadMatchContacts(final boolean force, final ServiceCallback<?> callback) {
        // Reads the whole address book synchronously on the calling thread, before anything is
        // sent.
        final JSONArray contacts = readPhoneContacts(null);
        if (callback != null) {
            // A single progress report is made once reading is done, with current equal to total,
            // for example (120, 120). An empty address book reports (0, 0).
            callback.onProgress(contacts.length(), contacts.length());
        }
        // onReply records the upload in preferences only when the reply is successful, so a failed
        // upload leaves isContactsUploaded false.
        call("uploadMatchContacts", callback, "force", force, "contacts", contacts);
    }

    // ---------------------------------------------------------------- 通信的本地部分

    /** 搜索调用：相同请求在 SearchCache 里有应答时直接用它 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    void callSearch(final String name, final ServiceCallback<?> callback, Object... pairs) {
        // The form is built once so that the same map serves both as the cache key and as the
        // request body.
        final Map<String, String> form = form(pairs);
        // Two searches share a cache entry only when the name and every field value, including
        // followId and the paging fields, render to the same string. For example, page 2 and page
        // 3 are separate entries.
        final String key = name + form.toString();
        final byte[] cached = SearchCache.get(key);
        if (cached == null) {
            // On a miss, the prepared form is dispatched directly, so the request body matches the
            // cache key exactly.
            dispatch(name, form, new ForwardingCallback(callback) {
                @Override
                public void onFinish(Object result, ResponseInfo info) throws Exception {
                    // Failed replies and replies without bytes are not stored, so a later
                    // identical search goes to the server again.
                    if (info.isSuccess && info.data != null) {
                        SearchCache.put(key, info.data);
                    }
                    // Storing happens before forwarding, so the entry is in place even if the
                    // caller's onFinish throws.
                    super.onFinish(result, info);
                }
            }, REPLY_JSON, null);
            return;
        }
        final ServiceCallback cb = callback;
        // On a hit with no callback there is nothing to deliver, so nothing at all is done.
        if (cb == null) {
            return;
        }
        // onStart runs on the calling thread, while parsing and onFinish run on the background
        // task below.
        cb.onStart();
        runOnBackstageThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every hit parses the stored bytes again, so no two callers share one
                    // ApiResponse object.
                    ApiResponse response = new ApiResponse(new String(cached, "UTF-8"));
                    // The ResponseInfo is rebuilt from the stored bytes and from the fresh parse
                    // of them.
                    cb.onFinish(response, new ServiceCallback.ResponseInfo(false, true, response.isSuccess(), cached, response, 0));
                } catch (Exception e) {
                    // A parse failure and an exception thrown by the caller's onFinish both end up
                    // in onError.
                    cb.onError(e);
                } finally {
                    // In finally, so on the cached path onComplete follows onFinish or onError in
                    // every outcome.
                    cb.onComplete();
                }
            }
        });
    }

    /** 登录、注册、资料类应答先更新当前用户 */
    @Override
    void onReply(String name, Map<String, String> form, ApiResponse response) {
        // A failed reply changes no local state, whatever the call name.
        if (!response.isSuccess()) {
            return;
        }
        // The prefix matches login, loginByLinkedIn, loginBySinaWeibo, loginByTencentQQ and
        // loginByWechat, and checkAccountActive is matched by name. Any other call whose name
        // starts with login also lands here.
        if (name.startsWith("login") || name.equals("checkAccountActive")) {
            // account and password are read from the sent form. login supplies both,
            // checkAccountActive sends accountEmail instead of account, and the loginBy* calls
            // send neither, so signIn gets null for whatever is missing.
            currentUser.signIn(response.data, form.get("account"), form.get("password"));
        } else if (name.equals("refreshCurrentUser") || name.equals("refreshCurrentUserInfo")
                || name.equals("requestCurrentUserInfo") || name.equals("loadMyInfo")
                || name.equals("refreshUserInfo") || name.equals("syncProfile") || name.equals("verifyChangedAccount")
                || name.equals("checkBindStatus")) {
            // The reply's data updates the current user, and save() then persists it. These names
            // are exact matches, so a new call needs its name added here to get the same effect.
            currentUser.bindResult(response.data);
            currentUser.save();
        } else if (name.equals("updateMessageSettings")) {
            // The settings come from the sent form, not from the reply, so the local copy takes
            // the requested values once the server accepts them.
            currentUser.applyMessageSettings(form);
        } else if (name.equals("updatePrivacySettings")) {
            // Privacy flags work the same way: the form sent by updatePrivacySettings is applied
            // after a successful reply.
            currentUser.applyPrivacySettings(form);
        } else if (name.equals("requestMyIncome")) {
            // Missing keys fall back to 0. Both values are set in memory only, since this branch
            // calls no save().
            currentUser._myIncome = response.data.optDouble("myIncome", 0);
            currentUser._myIncomeRank = response.data.optInt("myIncomeRank", 0);
        } else if (name.equals("loadProductIndustries")) {
            // 各一级行业的专题数：应答中行业代码属于它（或为空）的专题数之和
            for (IndustryUniteCodeNew first : ProductIndustryConstantNew.getFirstIndustryCollection()) {
                // The count restarts for each first-level industry, so an earlier value is
                // overwritten, even with 0.
                int count = 0;
                for (int i = 0; i < response.dataArray.length(); i++) {
                    JSONObject item = response.dataArray.optJSONObject(i);
                    // A non-object element gives a null item and a null code, and it is skipped.
                    // An object without iuCode gets an empty code and counts toward every
                    // first-level industry.
                    String code = item != null ? item.optString("iuCode", "") : null;
                    // A prefix match. With items {iuCode 0102, count 3} and {iuCode empty, count
                    // 2}, a first-level code 01 gets 5 and a code 02 gets 2. A missing
                    // specialTopicCount adds 0.
                    if (code != null && (code.isEmpty() || code.startsWith(first.iuCode))) {
                        count += item.optInt("specialTopicCount", 0);
                    }
                }
                // The total is written onto the object returned by getFirstIndustryCollection(),
                // replacing its previous count.
                first.specialTopicCount = count;
            }
        } else if (name.equals("uploadMatchContacts")) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. isContactsUploaded reads this same per-uid key.
            context.getSharedPreferences(AppUser.PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean("contacts_uploaded_" + currentUser.uid, true).apply();
        }
    }

    /** 把调用交给另一个回调，子类可在中途处理 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static class ForwardingCallback extends JsonCallback<Object> {
        // Raw type, so results of any type can be passed on. It may be null, and then every
        // forwarded step is dropped.
        final ServiceCallback target;

        // Only onStart, onFinish, onError and onComplete are passed on. onProgress and onCache
        // keep JsonCallback's defaults and do not reach the target.
        ForwardingCallback(ServiceCallback<?> target) {
            this.target = target;
        }

        @Override
        public void onStart() {
            if (target != null) {
                target.onStart();
            }
        }

        @Override
        public void onFinish(Object result, ResponseInfo info) throws Exception {
            if (target != null) {
                // callSearch's subclass calls super.onFinish last, after storing the reply, so the
                // target always sees the reply after the cache is updated.
                target.onFinish(result, info);
            }
        }

        @Override
        public void onError(Exception e) {
            if (target != null) {
                target.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (target != null) {
                target.onComplete();
            }
        }
    }

    /** 把应答以 Message 发给 Handler：what 1 成功、0 失败 */
    static final class HandlerCallback extends JsonCallback<Object> {
        /**
         * May be null, and then replies and errors are dropped without any message.
         */
        final Handler handler;

        HandlerCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onFinish(Object result, ResponseInfo info) {
            if (handler != null) {
                // info.isSuccess decides what, and obj is the reply object itself. A server error
                // reply therefore arrives as what 0 with an ApiResponse, while a transport failure
                // arrives as what 0 with an Exception, so the handler must check obj's type.
                handler.sendMessage(Message.obtain(handler, info.isSuccess ? 1 : 0, result));
            }
        }

        @Override
        public void onError(Exception e) {
            if (handler != null) {
                // sendMessage moves delivery from the background callback thread onto the
                // Handler's looper, and onStart and onComplete stay as JsonCallback's no-ops.
                handler.sendMessage(Message.obtain(handler, 0, e));
            }
        }
    }

    // ---------------------------------------------------------------- 调用（各一个 POST）

    public void addActionLog(String eventKey, String eventName, int eventType, long targetId, int themeId, Object keyword, ServiceCallback<?> callback) {
        // Has the same seven-field event shape as addStatisticsEvent, logAction, reportEvent,
        // trackEvent and saveClickLog, differing only in the call name.
        call("addActionLog", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void addAddress(Object newAddress, ServiceCallback<?> callback) {
        call("addAddress", callback, "newAddress", newAddress);
    }

    public void addBidContactCount(int purchaseId, Object bidId, Object uid, ServiceCallback<?> callback) {
        // bidId and uid are Object, so callers can pass whatever form of the id they hold.
        call("addBidContactCount", callback, "purchaseId", purchaseId, "bidId", bidId, "uid", uid);
    }

    public void addFriendByAccount(String account, String message, int purchaseId, int bidId, ServiceCallback<?> callback) {
        // Identifies the person by account. Sibling calls identify the person by id, by serverId
        // or by phone numbers instead, each under its own call name.
        call("addFriendByAccount", callback, "account", account, "message", message, "purchaseId", purchaseId, "bidId", bidId);
    }

    /** attachParams：随请求一起发送的附加参数（以 JSON 文本发送） */
    public void addFriendById(String source, long id, String message, int purchaseId, int bidId, ServiceCallback<?> callback, Map<?, ?> attachParams) {
        call("addFriendById", callback, "source", source, "id", id, "message", message, "purchaseId", purchaseId, "bidId", bidId, "attachParams", attachParams);
    }

    public void addFriendByPhones(JSONArray mobilePhones, JSONArray landPhones, String chineseName, ServiceCallback<?> callback) {
        // Mobile and landline numbers go as two separate JSON arrays, with one chineseName for the
        // whole request.
        call("addFriendByPhones", callback, "mobilePhones", mobilePhones, "landPhones", landPhones, "chineseName", chineseName);
    }

    public void addFriendByServerId(long serverId, String message, int purchaseId, int bidId, ServiceCallback<?> callback) {
        call("addFriendByServerId", callback, "serverId", serverId, "message", message, "purchaseId", purchaseId, "bidId", bidId);
    }

    public void addFriends(JSONArray friendIds, JSONArray contactIds, String chineseName, ServiceCallback<?> callback) {
        // friendIds and contactIds are two independent arrays sent in a single call.
        call("addFriends", callback, "friendIds", friendIds, "contactIds", contactIds, "chineseName", chineseName);
    }

    public void addMeetingFavorite(int meetingId, ServiceCallback<?> callback) {
        call("addMeetingFavorite", callback, "meetingId", meetingId);
    }

    public void addProductLabel(String productIuCode, String label, ServiceCallback<?> callback) {
        call("addProductLabel", callback, "productIuCode", productIuCode, "label", label);
    }

    public void addPurchase(Object industryCodes, String productName, Object brandName, Object countText, Object unit, Object infoText, String city, Object phone, JSONArray imageArray, JSONArray craftCodes, JSONArray ingredientCodes, ServiceCallback<?> callback) {
        // industryCodes, brandName, countText, unit, infoText and phone are Object, while
        // imageArray, craftCodes and ingredientCodes are JSON arrays. updatePurchase repeats these
        // fields.
        call("addPurchase", callback, "industryCodes", industryCodes, "productName", productName, "brandName", brandName, "countText", countText, "unit", unit, "infoText", infoText, "city", city, "phone", phone, "imageArray", imageArray, "craftCodes", craftCodes, "ingredientCodes", ingredientCodes);
    }

    public void addServerStatistics(String eventKey, String eventName, int eventType, long targetId, int themeId, String keyword, ServiceCallback<?> callback) {
        call("addServerStatistics", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void addStatisticsEvent(String eventKey, String eventName, int eventType, long targetId, int themeId, Object keyword, ServiceCallback<?> callback) {
        call("addStatisticsEvent", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void addUserActionLog(String eventKey, String eventName, int eventType, int targetId, int themeId, String keyword, ServiceCallback<?> callback) {
        // Unlike the other event calls, targetId here is an int, so an id beyond the int range
        // cannot go through this call.
        call("addUserActionLog", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    /** 申请加入群组：申请送到群主与管理员的入群申请里 */
    public void applyJoinGroup(long groupId, ServiceCallback<?> callback) {
        call("applyJoinGroup", callback, "groupId", groupId);
    }

    public void askProductPrice(int productId, long productUid, String productName, String purchaseCount, String productUnit, String purchaseDesc, String mobilePhone, ServiceCallback<?> callback) {
        // productUid is a long while productId is an int, and purchaseCount is sent as text.
        call("askProductPrice", callback, "productId", productId, "productUid", productUid, "productName", productName, "purchaseCount", purchaseCount, "productUnit", productUnit, "purchaseDesc", purchaseDesc, "mobilePhone", mobilePhone);
    }

    public void banUserNews(long friendUid, ServiceCallback<?> callback) {
        // cancelBanUserNews sends the same friendUid field under the opposite call name.
        call("banUserNews", callback, "friendUid", friendUid);
    }

    public void bindMobilePhone(String phoneNumber, String code, ServiceCallback<?> callback) {
        call("bindMobilePhone", callback, "phoneNumber", phoneNumber, "code", code);
    }

    public void bindNewPhoneNumber(String phone, String code, ServiceCallback<?> callback) {
        // bindMobilePhone sends phoneNumber and code, while this call sends the same pair as phone
        // and code.
        call("bindNewPhoneNumber", callback, "phone", phone, "code", code);
    }

    public void bindQQOpenId(Object openId, ServiceCallback<?> callback) {
        call("bindQQOpenId", callback, "openId", openId);
    }

    public void bindQqOpenId(Object openId, ServiceCallback<?> callback) {
        // bindQQOpenId and bindQqOpenId differ only in the letter case of the call name, so they
        // are distinct calls that send the same openId field.
        call("bindQqOpenId", callback, "openId", openId);
    }

    public void bindSinaWeibo(long sinaWeiboId, ServiceCallback<?> callback) {
        call("bindSinaWeibo", callback, "sinaWeiboId", sinaWeiboId);
    }

    public void bindSinaWeiboId(long sinaWeiboId, ServiceCallback<?> callback) {
        // bindSinaWeibo and bindSinaWeiboId send the same long sinaWeiboId field under different
        // call names.
        call("bindSinaWeiboId", callback, "sinaWeiboId", sinaWeiboId);
    }

    public void bindTencentQQ(Object openId, ServiceCallback<?> callback) {
        call("bindTencentQQ", callback, "openId", openId);
    }

    public void bindWeChat(String openId, ServiceCallback<?> callback) {
        call("bindWeChat", callback, "openId", openId);
    }

    public void bindWeChatOpenId(String openid, ServiceCallback<?> callback) {
        // bindWeChat sends openId and this call sends openid in lower case. The field name follows
        // the literal, not the Java parameter.
        call("bindWeChatOpenId", callback, "openid", openid);
    }

    public void cancelBanUserNews(long friendUid, ServiceCallback<?> callback) {
        call("cancelBanUserNews", callback, "friendUid", friendUid);
    }

    public void changePayPassword(String oldPayPassword, String payPassword, ServiceCallback<?> callback) {
        // The old and new pay passwords travel in the same form, and nothing is checked locally
        // first.
        call("changePayPassword", callback, "oldPayPassword", oldPayPassword, "payPassword", payPassword);
    }

    public void changePassword(String oldPassword, String newPassword, ServiceCallback<?> callback) {
        // onReply has no branch for changePassword, so nothing local is updated when it succeeds.
        call("changePassword", callback, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public void checkAccountActive(String accountEmail, String password, ServiceCallback<?> callback) {
        // A successful reply signs the user in through onReply, just as login does.
        call("checkAccountActive", callback, "accountEmail", accountEmail, "password", password);
    }

    public void checkBindStatus(ServiceCallback<?> callback) {
        // Sends no fields of its own. onReply binds a successful reply's data into the current
        // user and saves it.
        call("checkBindStatus", callback);
    }

    public void checkInMeeting(int meetingId, ServiceCallback<?> callback) {
        // checkInMeeting and checkinMeeting differ in the case of one letter, so they are separate
        // call names that send the same meetingId field.
        call("checkInMeeting", callback, "meetingId", meetingId);
    }

    public void checkLoginPassword(String password, ServiceCallback<?> callback) {
        call("checkLoginPassword", callback, "password", password);
    }

    public void checkLoginPassword(String account, String plainTextPassword, ServiceCallback<?> callback) {
        // Uses the same call name as the one-argument overload, but sends account and
        // plainTextPassword instead of password, so the two send different field sets under one
        // name.
        call("checkLoginPassword", callback, "account", account, "plainTextPassword", plainTextPassword);
    }

    public void checkMobileValidateCode(String code, String mobile, ServiceCallback<?> callback) {
        // checkMobileValidateCode, checkValidateCode, checkVerifyCode and verifyValidateCode each
        // name their code and number fields differently.
        call("checkMobileValidateCode", callback, "code", code, "mobile", mobile);
    }

    public void checkPayPasswordExists(ServiceCallback<?> callback) {
        call("checkPayPasswordExists", callback);
    }

    public void checkValidateCode(String validateCode, String phone, ServiceCallback<?> callback) {
        call("checkValidateCode", callback, "validateCode", validateCode, "phone", phone);
    }

    public void checkVerifyCode(String mobileNumber, String code, ServiceCallback<?> callback) {
        call("checkVerifyCode", callback, "mobileNumber", mobileNumber, "code", code);
    }

    public void checkinMeeting(int meetingId, ServiceCallback<?> callback) {
        call("checkinMeeting", callback, "meetingId", meetingId);
    }

    public void closePurchase(Object purchaseId, ServiceCallback<?> callback) {
        // purchaseId is Object here, as in the one-argument getPurchaseDetail, while most purchase
        // calls take an int.
        call("closePurchase", callback, "purchaseId", purchaseId);
    }

    public void commentSupplyDemand(String commentText, int trendId, ServiceCallback<?> callback) {
        call("commentSupplyDemand", callback, "commentText", commentText, "trendId", trendId);
    }

    public void commentTimeline(String commentText, int trendId, Object trendUid, ServiceCallback<?> callback) {
        // commentTimeline adds trendUid next to the same commentText and trendId fields that
        // commentSupplyDemand sends.
        call("commentTimeline", callback, "commentText", commentText, "trendId", trendId, "trendUid", trendUid);
    }


    public void createRechargeMessageOrder(int payWay, int itemId, ServiceCallback<?> callback) {
        // The order comes back in the reply, and onReply stores nothing for it.
        call("createRechargeMessageOrder", callback, "payWay", payWay, "itemId", itemId);
    }

    public void createVipOrder(int month, int payWay, ServiceCallback<?> callback) {
        call("createVipOrder", callback, "month", month, "payWay", payWay);
    }

    public void deleteAddress(Object address, ServiceCallback<?> callback) {
        // Takes the whole address as Object, while addAddress and updateAddress send it as
        // newAddress.
        call("deleteAddress", callback, "address", address);
    }

    public void deleteCardExchangeRequest(Object requestId, int requestType, ServiceCallback<?> callback) {
        call("deleteCardExchangeRequest", callback, "requestId", requestId, "requestType", requestType);
    }

    public void deleteFriend(long friendUid, ServiceCallback<?> callback) {
        call("deleteFriend", callback, "friendUid", friendUid);
    }

    public void deleteGroupEvent(Object groupId, Object eventId, ServiceCallback<?> callback) {
        // groupId and eventId are Object here, as in joinGroupEvent and saveGroupEvent.
        call("deleteGroupEvent", callback, "groupId", groupId, "eventId", eventId);
    }

    public void deleteNameCard(Object nameCardId, ServiceCallback<?> callback) {
        call("deleteNameCard", callback, "nameCardId", nameCardId);
    }

    public void deleteProduct(int productId, JSONArray productIds, ServiceCallback<?> callback) {
        call("deleteProduct", callback, "productId", productId, "productIds", productIds);
    }

    public void deleteProducts(int productId, JSONArray productIds, ServiceCallback<?> callback) {
        // deleteProduct and deleteProducts send identical fields, a single productId and a
        // productIds array, under two call names.
        call("deleteProducts", callback, "productId", productId, "productIds", productIds);
    }

    public void exitCompany(ServiceCallback<?> callback) {
        call("exitCompany", callback);
    }

    public void fetchBusinessConfig(ServiceCallback<?> callback) {
        call("fetchBusinessConfig", callback);
    }

    public void fetchCityByLocation(String longitude, String latitude, ServiceCallback<?> callback) {
        call("fetchCityByLocation", callback, "longitude", longitude, "latitude", latitude);
    }

    public void fetchProfileStatus(ServiceCallback<?> callback) {
        call("fetchProfileStatus", callback);
    }

    public void fetchRecommendUsers(ServiceCallback<?> callback) {
        call("fetchRecommendUsers", callback);
    }

    public void fetchVersionInfo(boolean manual, ServiceCallback<?> callback) {
        // manual goes as a boolean field, and latestVersion from getInstance(Context) is not part
        // of this call's pairs.
        call("fetchVersionInfo", callback, "manual", manual);
    }

    public void fetchVisitorNum(long _readVisitorTime, ServiceCallback<?> callback) {
        // The field name keeps its leading underscore, _readVisitorTime, exactly as the literal
        // reads.
        call("fetchVisitorNum", callback, "_readVisitorTime", _readVisitorTime);
    }

    public void findPurchasePromoteUsers(int page, String keyword, ServiceCallback<?> callback) {
        call("findPurchasePromoteUsers", callback, "page", page, "keyword", keyword);
    }

    public void getAccuratePushHistory(int page, int pageSize, ServiceCallback<?> callback) {
        call("getAccuratePushHistory", callback, "page", page, "pageSize", pageSize);
    }

    public void getAccuratePushResultUsers(int pushId, int specialType, int page, int pageSize, ServiceCallback<?> callback) {
        call("getAccuratePushResultUsers", callback, "pushId", pushId, "specialType", specialType, "page", page, "pageSize", pageSize);
    }

    public void getAccuratePushUserList(String industry, String city, String province, int isPush, int smsOrEmail, Object purchaseId, int page, int pageSize, ServiceCallback<?> callback) {
        // purchaseId is Object while isPush, smsOrEmail and the paging fields are ints.
        call("getAccuratePushUserList", callback, "industry", industry, "city", city, "province", province, "isPush", isPush, "smsOrEmail", smsOrEmail, "purchaseId", purchaseId, "page", page, "pageSize", pageSize);
    }

    public void getAddressList(ServiceCallback<?> callback) {
        call("getAddressList", callback);
    }

    public void getBargainBid(int bargainId, ServiceCallback<?> callback) {
        call("getBargainBid", callback, "bargainId", bargainId);
    }

    public void getBargainList(int page, int pageSize, ServiceCallback<?> callback) {
        call("getBargainList", callback, "page", page, "pageSize", pageSize);
    }

    public void getBidDetail(int bidId, ServiceCallback<?> callback) {
        call("getBidDetail", callback, "bidId", bidId);
    }

    public void getBidDetail(int bidId, int purchaseId, int messageId, long sendTime, ServiceCallback<?> callback) {
        // This overload adds purchaseId, messageId and sendTime to bidId, under the same call name
        // as the one-field overload.
        call("getBidDetail", callback, "bidId", bidId, "purchaseId", purchaseId, "messageId", messageId, "sendTime", sendTime);
    }

    public void getBuyerOrderCounts(ServiceCallback<?> callback) {
        call("getBuyerOrderCounts", callback);
    }

    public void getCardExchangeRequestList(long pageCursorTime, int pageSize, ServiceCallback<?> callback) {
        // Pages by pageCursorTime, a long, instead of by page number.
        call("getCardExchangeRequestList", callback, "pageCursorTime", pageCursorTime, "pageSize", pageSize);
    }

    public void getCityUserList(int page, int pageSize, ServiceCallback<?> callback) {
        call("getCityUserList", callback, "page", page, "pageSize", pageSize);
    }

    public void getCommentList(int page, ServiceCallback<?> callback) {
        call("getCommentList", callback, "page", page);
    }

    public void getCommentList(int page, int pageSize, long trendId, String trendType, ServiceCallback<?> callback) {
        // The short overload sends page alone, and this one adds pageSize, trendId and trendType
        // under the same name.
        call("getCommentList", callback, "page", page, "pageSize", pageSize, "trendId", trendId, "trendType", trendType);
    }

    public void getCommentPraiseSpreadList(int page, ServiceCallback<?> callback) {
        call("getCommentPraiseSpreadList", callback, "page", page);
    }

    public void getCommonFriendList(int page, long friendUid, ServiceCallback<?> callback) {
        call("getCommonFriendList", callback, "page", page, "friendUid", friendUid);
    }

    public void getCompanyMembers(int companyId, int page, int pageSize, ServiceCallback<?> callback) {
        call("getCompanyMembers", callback, "companyId", companyId, "page", page, "pageSize", pageSize);
    }

    public void getCompanyProfile(int companyId, ServiceCallback<?> callback) {
        call("getCompanyProfile", callback, "companyId", companyId);
    }

    public void getCompanyValidateApplyInfo(ServiceCallback<?> callback) {
        call("getCompanyValidateApplyInfo", callback);
    }

    public void getDailyRecommendUsers(ServiceCallback<?> callback) {
        call("getDailyRecommendUsers", callback);
    }

    public void getDiscoveryCounts(ServiceCallback<?> callback) {
        call("getDiscoveryCounts", callback);
    }

    public void getFavoriteProducts(int page, int pageSize, ServiceCallback<?> callback) {
        call("getFavoriteProducts", callback, "page", page, "pageSize", pageSize);
    }

    public void getGlobalProducts(int pageSize, int page, long updateTime, ServiceCallback<?> callback) {
        // The argument order is pageSize then page, the reverse of most list calls. Each field
        // still carries its own name, so the order matters only to Java callers.
        call("getGlobalProducts", callback, "pageSize", pageSize, "page", page, "updateTime", updateTime);
    }

    public void getGroupDetail(int groupId, ServiceCallback<?> callback) {
        call("getGroupDetail", callback, "groupId", groupId);
    }

    public void getGroupEventProfile(int eventId, ServiceCallback<?> callback) {
        call("getGroupEventProfile", callback, "eventId", eventId);
    }

    public void getGroupIndex(ServiceCallback<?> callback) {
        call("getGroupIndex", callback);
    }

    public void getGroupList(ServiceCallback<?> callback) {
        call("getGroupList", callback);
    }

    public void getGroupMembers(int page, int pageSize, int groupId, ServiceCallback<?> callback) {
        call("getGroupMembers", callback, "page", page, "pageSize", pageSize, "groupId", groupId);
    }

    /** handler 通常是 BizResponseHandlerAdapter，把 Result 解析成数据对象 */
    public void getGroupTopicComments(int groupTopicId, int page, int pageSize, ServiceCallback<?> handler) {
        // The reply's Result has the shape that GetGroupTopicListResponse reads: topicInfo, list
        // and count.
        call("getGroupTopicComments", handler, "groupTopicId", groupTopicId, "page", page, "pageSize", pageSize);
    }

    public void getGroupTopics(long pageCursor, int pageSize, int groupId, ServiceCallback<?> callback) {
        // Pages by a long pageCursor, whereas getGroupTopicComments pages by page number.
        call("getGroupTopics", callback, "pageCursor", pageCursor, "pageSize", pageSize, "groupId", groupId);
    }

    public void getHotMeetings(int page, ServiceCallback<?> callback) {
        call("getHotMeetings", callback, "page", page);
    }

    public void getHotPeopleSearchTags(ServiceCallback<?> callback) {
        call("getHotPeopleSearchTags", callback);
    }

    public void getHotProductSearchTags(String industryCode, ServiceCallback<?> callback) {
        call("getHotProductSearchTags", callback, "industryCode", industryCode);
    }

    public void getHotSearchTags(int count, ServiceCallback<?> callback) {
        call("getHotSearchTags", callback, "count", count);
    }

    public void getIncomeList(int page, int pageSize, ServiceCallback<?> callback) {
        call("getIncomeList", callback, "page", page, "pageSize", pageSize);
    }

    public void getIndustryMeetingCount(String firstIndustryCode, ServiceCallback<?> callback) {
        call("getIndustryMeetingCount", callback, "firstIndustryCode", firstIndustryCode);
    }

    public void getIndustryNewContacts(String industry, String city, int pageSize, int page, int upDownValue, ServiceCallback<?> callback) {
        // pageSize comes before page here, as it does in getIndustryNewUserList, and upDownValue
        // goes as an int field.
        call("getIndustryNewContacts", callback, "industry", industry, "city", city, "pageSize", pageSize, "page", page, "upDownValue", upDownValue);
    }

    public void getIndustryNewUserList(String industryCode, String cityName, int pageSize, int page, int userType, ServiceCallback<?> callback) {
        call("getIndustryNewUserList", callback, "industryCode", industryCode, "cityName", cityName, "pageSize", pageSize, "page", page, "userType", userType);
    }

    public void getIndustryUserList(String industryCode, String cityName, String userIdentity, int page, int pageSize, String hasActiveState, ServiceCallback<?> callback) {
        // hasActiveState is a String here, as hasActive is in getMayKnowUsers.
        call("getIndustryUserList", callback, "industryCode", industryCode, "cityName", cityName, "userIdentity", userIdentity, "page", page, "pageSize", pageSize, "hasActiveState", hasActiveState);
    }

    public void getJoinedGroups(ServiceCallback<?> callback) {
        call("getJoinedGroups", callback);
    }

    public void getLinkedInContacts(String linkedInId, String appKey, String accountName, int page, int pageSize, ServiceCallback<?> callback) {
        call("getLinkedInContacts", callback, "linkedInId", linkedInId, "appKey", appKey, "accountName", accountName, "page", page, "pageSize", pageSize);
    }

    /** 上传过的通讯录联系人，以 List&lt;LocalContact2&gt; 交给回调（调用方如此转换） */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void getLocalContacts(final ServiceCallback<?> callback) {
        // A raw-typed copy, so that a List can be handed to a callback declared for another type.
        final ServiceCallback cb = callback;
        // The wrapper calls cb without null checks, so callback must be non-null.
        call("getLocalContacts", new ServiceCallback<Object>() {
            @Override
            public void onStart() {
                cb.onStart();
            }

            @Override
            public void onFinish(Object result, ResponseInfo info) throws Exception {
                // Expects Result to be an object. A missing ContactArray gives an empty list,
                // while a missing Result makes the chained optJSONArray throw inside onFinish.
                JSONArray array = ((JSONObject) result).optJSONObject("Result").optJSONArray("ContactArray");
                java.util.List<com.quadavik.db.LocalContact2> contacts = new ArrayList<com.quadavik.db.LocalContact2>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    // getJSONObject throws on an element that is not an object, while optLong and
                    // optString give 0 and an empty string for missing fields.
                    JSONObject c = array.getJSONObject(i);
                    contacts.add(new com.quadavik.db.LocalContact2(c.optLong("id"), c.optString("name"), c.optString("mobile")));
                }
                // cb receives a List of LocalContact2 instead of the reply object, together with
                // the original ResponseInfo.
                cb.onFinish(contacts, info);
            }

            @Override
            public void onError(Exception e) {
                cb.onError(e);
            }

            @Override
            public void onComplete() {
                cb.onComplete();
            }
        });
    }

    public void getMarketAdList(int position, String industryIUCode, ServiceCallback<?> callback) {
        // getMarketAdList, getMarketAds and loadMarketAds all send position, but name the industry
        // field industryIUCode, personIuCode and industryUniteCode respectively.
        call("getMarketAdList", callback, "position", position, "industryIUCode", industryIUCode);
    }

    public void getMarketAds(int position, String personIuCode, ServiceCallback<?> callback) {
        call("getMarketAds", callback, "position", position, "personIuCode", personIuCode);
    }

    public void getMayKnowUsers(String personIUCode, String cityName, String keyword, int page, int pageSize, String hasActive, ServiceCallback<?> callback) {
        call("getMayKnowUsers", callback, "personIUCode", personIUCode, "cityName", cityName, "keyword", keyword, "page", page, "pageSize", pageSize, "hasActive", hasActive);
    }

    public void getMeetingCheckinUserList(int meetingId, int page, int pageSize, ServiceCallback<?> callback) {
        call("getMeetingCheckinUserList", callback, "meetingId", meetingId, "page", page, "pageSize", pageSize);
    }

    public void getMeetingCheckinUsers(int page, int meetingId, ServiceCallback<?> callback) {
        // Takes page first and sends no pageSize, while getMeetingCheckinUserList adds pageSize.
        call("getMeetingCheckinUsers", callback, "page", page, "meetingId", meetingId);
    }

    public void getMeetingDetail(int meetingId, ServiceCallback<?> callback) {
        call("getMeetingDetail", callback, "meetingId", meetingId);
    }

    public void getMeetingInfo(int meetingId, ServiceCallback<?> callback) {
        call("getMeetingInfo", callback, "meetingId", meetingId);
    }

    public void getMeetingList(ServiceCallback<?> callback) {
        call("getMeetingList", callback);
    }

    public void getMeetingList(int page, int pageSize, String industryCode, int meetingType, ServiceCallback<?> callback) {
        call("getMeetingList", callback, "page", page, "pageSize", pageSize, "industryCode", industryCode, "meetingType", meetingType);
    }

    public void getMeetingList(int page, Object sortType, Object filterType, int industryId, Object meetingType, ServiceCallback<?> callback) {
        // Three overloads share this call name. This one sends industryId as an int and sortType,
        // filterType and meetingType as Object, where the four-field overload sends industryCode
        // as a String.
        call("getMeetingList", callback, "page", page, "sortType", sortType, "filterType", filterType, "industryId", industryId, "meetingType", meetingType);
    }

    public void getMessageBlockInfo(long targetUserUid, ServiceCallback<?> callback) {
        call("getMessageBlockInfo", callback, "targetUserUid", targetUserUid);
    }

    public void getMoreContacts(long contactId, ArrayList<Long> idArray, ServiceCallback<?> callback) {
        // idArray is an ArrayList of Long, sent as one list field next to contactId.
        call("getMoreContacts", callback, "contactId", contactId, "idArray", idArray);
    }

    public void getMyBidList(int startPage, ServiceCallback<?> callback) {
        call("getMyBidList", callback, "startPage", startPage);
    }

    public void getMyProductList(ServiceCallback<?> callback) {
        call("getMyProductList", callback);
    }

    public void getMyPurchaseDetail(int purchaseId, ServiceCallback<?> callback) {
        call("getMyPurchaseDetail", callback, "purchaseId", purchaseId);
    }

    public void getMyPurchaseList(int page, ServiceCallback<?> callback) {
        call("getMyPurchaseList", callback, "page", page);
    }

    public void getMySendBidDetail(Object bidId, int purchaseId, ServiceCallback<?> callback) {
        call("getMySendBidDetail", callback, "bidId", bidId, "purchaseId", purchaseId);
    }

    public void getMyTakeBusinessList(int page, ServiceCallback<?> callback) {
        call("getMyTakeBusinessList", callback, "page", page);
    }

    public void getMyTimelineTopRecords(ServiceCallback<?> callback) {
        call("getMyTimelineTopRecords", callback);
    }

    public void getMyVisitors(int page, int pageSize, ServiceCallback<?> callback) {
        call("getMyVisitors", callback, "page", page, "pageSize", pageSize);
    }

    public void getNameCards(JSONArray nameCardIds, ServiceCallback<?> callback) {
        call("getNameCards", callback, "nameCardIds", nameCardIds);
    }

    public void getNewBidMessages(ServiceCallback<?> callback) {
        call("getNewBidMessages", callback);
    }

    public void getOrderDetail(String orderId, boolean buyer, ServiceCallback<?> callback) {
        call("getOrderDetail", callback, "orderId", orderId, "buyer", buyer);
    }

    public void getPotentialBuyers(int page, ServiceCallback<?> callback) {
        call("getPotentialBuyers", callback, "page", page);
    }

    public void getPotentialBuyersByKeyword(String keyWord, int page, ServiceCallback<?> callback) {
        call("getPotentialBuyersByKeyword", callback, "keyWord", keyWord, "page", page);
    }

    public void getPotentialUsers(int page, ServiceCallback<?> callback) {
        call("getPotentialUsers", callback, "page", page);
    }

    public void getPraiseList(int page, ServiceCallback<?> callback) {
        call("getPraiseList", callback, "page", page);
    }

    public void getProductChartData(ServiceCallback<?> callback) {
        call("getProductChartData", callback);
    }

    public void getProductDetail(String industryCode, Object productId, Object uid, ServiceCallback<?> callback, Object searchStatistics) {
        call("getProductDetail", callback, "industryCode", industryCode, "productId", productId, "uid", uid);
    }

    public void getProductList(int pageSize, int pageIndex, Object industryCode, String cityName, String demand, boolean matchDemand, String keyword, ServiceCallback<?> callback) {
        // loadProductList sends productLineIndustryCode where this call sends keyword, and both
        // page with pageIndex rather than page.
        call("getProductList", callback, "pageSize", pageSize, "pageIndex", pageIndex, "industryCode", industryCode, "cityName", cityName, "demand", demand, "matchDemand", matchDemand, "keyword", keyword);
    }

    public void getProductPageViewUsers(int productId, int page, int pageSize, ServiceCallback<?> callback) {
        call("getProductPageViewUsers", callback, "productId", productId, "page", page, "pageSize", pageSize);
    }

    public void getProductPromotionRecords(int productId, ServiceCallback<?> callback) {
        call("getProductPromotionRecords", callback, "productId", productId);
    }

    public void getProductStatistics(int productId, ServiceCallback<?> callback) {
        call("getProductStatistics", callback, "productId", productId);
    }

    public void getProductVisitors(int productId, int page, int pageSize, ServiceCallback<?> callback) {
        call("getProductVisitors", callback, "productId", productId, "page", page, "pageSize", pageSize);
    }

    public void getProducts(Object keyword, Object lastId, int page, int pageSize, String cityName, String industryCode, ServiceCallback<?> callback) {
        // lastId is Object here, while the first searchProducts overload takes a long lastId.
        call("getProducts", callback, "keyword", keyword, "lastId", lastId, "page", page, "pageSize", pageSize, "cityName", cityName, "industryCode", industryCode);
    }

    public void getPurchaseBatchList(String batchId, ServiceCallback<?> callback) {
        call("getPurchaseBatchList", callback, "batchId", batchId);
    }

    public void getPurchaseDemandMessages(ServiceCallback<?> callback) {
        call("getPurchaseDemandMessages", callback);
    }

    public void getPurchaseDetail(Object purchaseId, ServiceCallback<?> callback) {
        call("getPurchaseDetail", callback, "purchaseId", purchaseId);
    }

    public void getPurchaseDetail(int purchaseId, boolean messageCome, int messageId, long sendTime, ServiceCallback<?> callback) {
        // Adds messageCome, messageId and sendTime. purchaseId is an int here but Object in the
        // one-argument form.
        call("getPurchaseDetail", callback, "purchaseId", purchaseId, "messageCome", messageCome, "messageId", messageId, "sendTime", sendTime);
    }

    public void getPurchaseList(Object industryCode, Object city, long lastCreateTime, ServiceCallback<?> callback) {
        // Three overloads share this call name. They send a single industryCode and city, an
        // industryCodes array, or keyword with industryUnionCode, province and industryUnionFlag,
        // and each one sends lastCreateTime.
        call("getPurchaseList", callback, "industryCode", industryCode, "city", city, "lastCreateTime", lastCreateTime);
    }

    public void getPurchaseList(JSONArray industryCodes, long lastCreateTime, ServiceCallback<?> callback) {
        call("getPurchaseList", callback, "industryCodes", industryCodes, "lastCreateTime", lastCreateTime);
    }

    public void getPurchaseList(long lastCreateTime, String keyword, String industryUnionCode, String province, int industryUnionFlag, ServiceCallback<?> callback) {
        call("getPurchaseList", callback, "lastCreateTime", lastCreateTime, "keyword", keyword, "industryUnionCode", industryUnionCode, "province", province, "industryUnionFlag", industryUnionFlag);
    }

    public void getRechargeMessagePrices(ServiceCallback<?> callback) {
        call("getRechargeMessagePrices", callback);
    }

    public void getRecommendProducts(ServiceCallback<?> callback, int recType) {
        // In this call and the next two, callback comes before recType, the reverse of most calls
        // here.
        call("getRecommendProducts", callback, "recType", recType);
    }

    public void getRecommendSDRList(ServiceCallback<?> callback, int recType) {
        call("getRecommendSDRList", callback, "recType", recType);
    }

    public void getRecommendSDRUsers(ServiceCallback<?> callback, int recType) {
        call("getRecommendSDRUsers", callback, "recType", recType);
    }

    public void getRecommendUserList(String type, int page, Object keyword, ServiceCallback<?> callback) {
        call("getRecommendUserList", callback, "type", type, "page", page, "keyword", keyword);
    }

    public void getRecommendUsers(ServiceCallback<?> callback) {
        call("getRecommendUsers", callback);
    }

    public void getRecommendUsersByFilter(int page, String personIUCodeFilter, Object upIndustryFilter, Object upIdentityTypeFilter, Object downIndustryFilter, Object downIdentityTypeFilter, ServiceCallback<?> callback) {
        call("getRecommendUsersByFilter", callback, "page", page, "personIUCodeFilter", personIUCodeFilter, "upIndustryFilter", upIndustryFilter, "upIdentityTypeFilter", upIdentityTypeFilter, "downIndustryFilter", downIndustryFilter, "downIdentityTypeFilter", downIdentityTypeFilter);
    }

    public void getRecommendUsersByIUCode(String personIUCode, int page, int pageSize, int type, ServiceCallback<?> callback) {
        call("getRecommendUsersByIUCode", callback, "personIUCode", personIUCode, "page", page, "pageSize", pageSize, "type", type);
    }

    public void getSDRChartData(ServiceCallback<?> callback) {
        call("getSDRChartData", callback);
    }

    public void getSDRList(int page, Object supplyKeyword, Object demandKeyword, Object recruitKeyword, String cityName, Object industryUnionCode, ServiceCallback<?> callback) {
        call("getSDRList", callback, "page", page, "supplyKeyword", supplyKeyword, "demandKeyword", demandKeyword, "recruitKeyword", recruitKeyword, "cityName", cityName, "industryUnionCode", industryUnionCode);
    }

    public void getSearchHints(String editable, ServiceCallback<?> callback) {
        // The field is named editable, after the Java parameter. This call goes through call
        // rather than callSearch, so hints are never served from SearchCache.
        call("getSearchHints", callback, "editable", editable);
    }

    public void getSellerCenterStats(ServiceCallback<?> callback) {
        call("getSellerCenterStats", callback);
    }

    public void getShopProductList(long shopUid, ServiceCallback<?> callback) {
        call("getShopProductList", callback, "shopUid", shopUid);
    }

    public void getSpecialList(int type, String industryCode, ServiceCallback<?> callback) {
        call("getSpecialList", callback, "type", type, "industryCode", industryCode);
    }

    public void getSpecialRecommendUsers(String type, int page, String param, ServiceCallback<?> callback) {
        call("getSpecialRecommendUsers", callback, "type", type, "page", page, "param", param);
    }

    public void getSpreadProductDetail(int productId, long productCreateTime, ServiceCallback<?> callback) {
        call("getSpreadProductDetail", callback, "productId", productId, "productCreateTime", productCreateTime);
    }

    public void getSpreadProductList(ServiceCallback<?> callback) {
        call("getSpreadProductList", callback);
    }

    public void getSqtNewsMessages(int page, int pageSize, ServiceCallback<?> callback) {
        call("getSqtNewsMessages", callback, "page", page, "pageSize", pageSize);
    }

    public void getSupplyDemandDetail(long sdrUid, int trendId, ServiceCallback<?> callback) {
        call("getSupplyDemandDetail", callback, "sdrUid", sdrUid, "trendId", trendId);
    }

    public void getSysNotifyMessages(int page, int pageSize, long lastLoadTime, ServiceCallback<?> callback) {
        call("getSysNotifyMessages", callback, "page", page, "pageSize", pageSize, "lastLoadTime", lastLoadTime);
    }

    public void getTimelineDetail(int trendId, ServiceCallback<?> callback) {
        call("getTimelineDetail", callback, "trendId", trendId);
    }

    public void getTimelineList(int page, Object feedType, String industryCode, ServiceCallback<?> callback) {
        // loadTimeline sends listType and industryUniteCode, while this call sends feedType and
        // industryCode.
        call("getTimelineList", callback, "page", page, "feedType", feedType, "industryCode", industryCode);
    }

    public void getTimelineTopPositions(String personIUCode, ServiceCallback<?> callback) {
        call("getTimelineTopPositions", callback, "personIUCode", personIUCode);
    }

    public void getTopEarningRankList(ServiceCallback<?> callback) {
        call("getTopEarningRankList", callback);
    }

    public void getUserAuthInfo(ServiceCallback<?> callback) {
        call("getUserAuthInfo", callback);
    }

    public void getUserFriendList(int page, long friendUid, ServiceCallback<?> callback) {
        call("getUserFriendList", callback, "page", page, "friendUid", friendUid);
    }

    public void getUserNews(int page, int pageSize, String personIUCode, ServiceCallback<?> callback) {
        call("getUserNews", callback, "page", page, "pageSize", pageSize, "personIUCode", personIUCode);
    }

    public void getUserProfile(long friendUid, ServiceCallback<?> callback, Object searchStatistics) {
        call("getUserProfile", callback, "friendUid", friendUid);
    }

    public void getUserProfileByServerId(long serverUid, ServiceCallback<?> callback, Object searchStatistics) {
        call("getUserProfileByServerId", callback, "serverUid", serverUid);
    }

    public void getUserPurchaseList(long purchaseUid, ServiceCallback<?> callback) {
        call("getUserPurchaseList", callback, "purchaseUid", purchaseUid);
    }

    public void getUserTimelineList(long friendUid, int currentPage, ServiceCallback<?> callback) {
        // Pages with a field named currentPage, not page.
        call("getUserTimelineList", callback, "friendUid", friendUid, "currentPage", currentPage);
    }

    public void getVerificationCode(String phone, ServiceCallback<?> callback) {
        call("getVerificationCode", callback, "phone", phone);
    }

    public void getVipPriceInfo(ServiceCallback<?> callback) {
        call("getVipPriceInfo", callback);
    }

    public void getVisitorChartData(ServiceCallback<?> callback) {
        call("getVisitorChartData", callback);
    }

    public void getWaitEvaluateList(int page, int pageSize, ServiceCallback<?> callback) {
        call("getWaitEvaluateList", callback, "page", page, "pageSize", pageSize);
    }

    public void getWeiboFriends(long uid, long sinaWeiboId, Object accessToken, int page, int pageSize, ServiceCallback<?> callback) {
        // uid here is a long supplied by the caller, whereas addBidContactCount and
        // recordBidPhoneCall take uid as Object.
        call("getWeiboFriends", callback, "uid", uid, "sinaWeiboId", sinaWeiboId, "accessToken", accessToken, "page", page, "pageSize", pageSize);
    }

    public void improveRegisterIndustryInfo(String account, Object iuCode, Object identityCode, ServiceCallback<?> callback) {
        call("improveRegisterIndustryInfo", callback, "account", account, "iuCode", iuCode, "identityCode", identityCode);
    }

    public void improveRegisterUserInfo(String account, String chineseName, String code, String password, ServiceCallback<?> callback) {
        // Neither improveRegister call matches an onReply branch, so their replies do not update
        // the current user.
        call("improveRegisterUserInfo", callback, "account", account, "chineseName", chineseName, "code", code, "password", password);
    }

    public void inviteMobileToGroup(long groupId, Object mobile, int inviteType, ServiceCallback<?> callback) {
        // groupId is a long and mobile is Object here, while inviteUsersToGroup takes an int
        // groupId and a JSON array of uids.
        call("inviteMobileToGroup", callback, "groupId", groupId, "mobile", mobile, "inviteType", inviteType);
    }

    public void inviteUsersToGroup(int groupId, String groupName, JSONArray uidArray, ServiceCallback<?> callback) {
        call("inviteUsersToGroup", callback, "groupId", groupId, "groupName", groupName, "uidArray", uidArray);
    }

    public void joinGroupEvent(Object groupId, Object eventId, ServiceCallback<?> callback) {
        // No onReply branch handles joinGroupEvent, so any local record of joined events is left
        // to the caller.
        call("joinGroupEvent", callback, "groupId", groupId, "eventId", eventId);
    }

    public void loadAuthReviewMessage(ServiceCallback<?> callback) {
        call("loadAuthReviewMessage", callback);
    }

    public void loadContactRelations(ServiceCallback<?> callback) {
        call("loadContactRelations", callback);
    }

    public void loadFeed(int page, int feedType, ServiceCallback<?> callback) {
        call("loadFeed", callback, "page", page, "feedType", feedType);
    }

    public void loadGroupEvents(int page, int pageSize, int groupId, ServiceCallback<?> callback) {
        call("loadGroupEvents", callback, "page", page, "pageSize", pageSize, "groupId", groupId);
    }

    public void loadGroupMembers(int page, int pageSize, int groupId, ServiceCallback<?> callback) {
        // Sends the same three fields as getGroupMembers (page, pageSize and groupId) under a
        // different call name.
        call("loadGroupMembers", callback, "page", page, "pageSize", pageSize, "groupId", groupId);
    }

    public void loadIndustryNews(int page, String industryUniteCode, int type, ServiceCallback<?> callback) {
        call("loadIndustryNews", callback, "page", page, "industryUniteCode", industryUniteCode, "type", type);
    }

    public void loadIndustrySpecials(int type, String industryUniteCode, ServiceCallback<?> callback) {
        call("loadIndustrySpecials", callback, "type", type, "industryUniteCode", industryUniteCode);
    }

    public void loadMarketAds(int position, String industryUniteCode, ServiceCallback<?> callback) {
        call("loadMarketAds", callback, "position", position, "industryUniteCode", industryUniteCode);
    }

    public void loadMyGroupList(int page, int pageSize, int groupType, ServiceCallback<?> callback) {
        call("loadMyGroupList", callback, "page", page, "pageSize", pageSize, "groupType", groupType);
    }

    public void loadMyInfo(ServiceCallback<?> callback) {
        // Sends no fields of its own. A successful reply's data is bound into the current user and
        // saved.
        call("loadMyInfo", callback);
    }

    public void loadOrderMessages(ServiceCallback<?> callback) {
        call("loadOrderMessages", callback);
    }

    public void loadProductIndustries(ServiceCallback<?> callback) {
        // onReply folds a successful reply's dataArray into topic counts for each first-level
        // industry.
        call("loadProductIndustries", callback);
    }

    public void loadProductLabels(String productIuCode, ServiceCallback<?> callback) {
        call("loadProductLabels", callback, "productIuCode", productIuCode);
    }

    public void loadProductList(int pageSize, int pageIndex, String industryCode, String cityName, Object demand, boolean matchDemand, String productLineIndustryCode, ServiceCallback<?> callback) {
        call("loadProductList", callback, "pageSize", pageSize, "pageIndex", pageIndex, "industryCode", industryCode, "cityName", cityName, "demand", demand, "matchDemand", matchDemand, "productLineIndustryCode", productLineIndustryCode);
    }

    public void loadProducts(ServiceCallback<?> callback) {
        call("loadProducts", callback);
    }

    public void loadSpecialTopicBanners(int type, String industryCode, ServiceCallback<?> callback) {
        call("loadSpecialTopicBanners", callback, "type", type, "industryCode", industryCode);
    }

    public void loadSpecialTopicList(int page, int type, String industryCode, ServiceCallback<?> callback) {
        call("loadSpecialTopicList", callback, "page", page, "type", type, "industryCode", industryCode);
    }

    public void loadTimeline(int page, Object listType, String industryUniteCode, ServiceCallback<?> callback) {
        call("loadTimeline", callback, "page", page, "listType", listType, "industryUniteCode", industryUniteCode);
    }

    public void loadWorkCity(ServiceCallback<?> callback) {
        call("loadWorkCity", callback);
    }

    public void logAction(String eventKey, String eventName, int eventType, long targetId, int themeId, Object keyword, ServiceCallback<?> callback) {
        call("logAction", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void logEvent(String eventKey, String eventName, int eventType, long targetId, int themeId, String keyword, ServiceCallback<?> callback) {
        call("logEvent", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void login(String account, String password, ServiceCallback<?> callback) {
        // onReply reads account and password back from this form and passes them to signIn
        // together with the reply's data.
        call("login", callback, "account", account, "password", password);
    }

    public void loginByLinkedIn(String __quickBindLinkedInId, ServiceCallback<?> callback) {
        // The field name __quickBindLinkedInId keeps its double underscore exactly as written.
        call("loginByLinkedIn", callback, "__quickBindLinkedInId", __quickBindLinkedInId);
    }

    public void loginBySinaWeibo(long myUid, ServiceCallback<?> callback) {
        // Sends only myUid, so signIn gets a null account and a null password from the form.
        call("loginBySinaWeibo", callback, "myUid", myUid);
    }

    public void loginByTencentQQ(Object openId, ServiceCallback<?> callback) {
        call("loginByTencentQQ", callback, "openId", openId);
    }

    public void loginByWechat(String openId, ServiceCallback<?> callback) {
        call("loginByWechat", callback, "openId", openId);
    }

    /** 退出登录：通知服务端，并立即清除本地会话，退出聊天 */
    public void logout(ServiceCallback<?> callback) {
        // Built before the session is cleared, so the form still carries whatever form() takes
        // from the current session.
        Map<String, String> form = form();
        // Local state is cleared before the request is even sent, so the user is signed out
        // locally even if the server never answers.
        currentUser.clearSession();
        currentUser.save();
        // The chat client is logged out right away, not when the reply arrives.
        JMessageClient.logout();
        // Sends the form built above rather than a fresh one.
        dispatch("logout", form, callback, REPLY_JSON, null);
    }

    public void ocrNameCard(int cardType, Object imageData, ServiceCallback<?> callback) {
        // ocrNameCard, recognizeCardImage, recognizeNameCard, scanCard and uploadNameCardImage all
        // send cardType and imageData, differing only in the call name.
        call("ocrNameCard", callback, "cardType", cardType, "imageData", imageData);
    }

    /** 应答以 Message 发给 handler：what 为 1 表示成功、0 表示失败，obj 为 ApiResponse（失败时为异常） */
    public void postGroupTopicComment(int groupTopicId, int quoteId, Object imageArray, String content, long receiveUid, String receiveUserName, Handler handler) {
        // HandlerCallback turns the reply into Messages. This is the only call in the class that
        // takes a Handler instead of a callback.
        call("postGroupTopicComment", new HandlerCallback(handler), "groupTopicId", groupTopicId, "quoteId", quoteId, "imageArray", imageArray, "content", content, "receiveUid", receiveUid, "receiveUserName", receiveUserName);
    }

    public void postStatisticsEvent(String eventKey, String eventName, int eventType, long targetId, int themeId, Object keyword, ServiceCallback<?> callback) {
        call("postStatisticsEvent", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void praiseGroupTopic(Object topicId, ServiceCallback<?> callback) {
        // topicId is Object here, while the other topic calls take an int groupTopicId.
        call("praiseGroupTopic", callback, "topicId", topicId);
    }

    public void promotePurchaseToUsers(int purchaseId, JSONArray uidArray, ServiceCallback<?> callback) {
        call("promotePurchaseToUsers", callback, "purchaseId", purchaseId, "uidArray", uidArray);
    }

    public void publishDailyDynamic(String content, JSONArray imageArray, ServiceCallback<?> callback) {
        call("publishDailyDynamic", callback, "content", content, "imageArray", imageArray);
    }

    public void publishGroupTopic(int groupId, String content, String contactPhone, String contactEmail, ServiceCallback<?> callback) {
        // The contact phone and email go as separate fields next to the topic text.
        call("publishGroupTopic", callback, "groupId", groupId, "content", content, "contactPhone", contactPhone, "contactEmail", contactEmail);
    }

    public void publishSDRInfo(Object infoType, String content, int radioType, ServiceCallback<?> callback) {
        // infoType is Object here, as it is in updateSdrKeywords.
        call("publishSDRInfo", callback, "infoType", infoType, "content", content, "radioType", radioType);
    }

    public void publishTakeBusiness(int extraId, int productId, String productName, String brand, String priceText, String unit, int spotOrBooking, String info, String region, String phone, JSONArray imageArray, ServiceCallback<?> callback) {
        // extraId and productId are both ints, and spotOrBooking goes as an int field next to the
        // text fields.
        call("publishTakeBusiness", callback, "extraId", extraId, "productId", productId, "productName", productName, "brand", brand, "priceText", priceText, "unit", unit, "spotOrBooking", spotOrBooking, "info", info, "region", region, "phone", phone, "imageArray", imageArray);
    }

    public void quitGroup(Object groupId, ServiceCallback<?> callback) {
        call("quitGroup", callback, "groupId", groupId);
    }

    public void readSqtNewsMessage(int messageId, ServiceCallback<?> callback) {
        call("readSqtNewsMessage", callback, "messageId", messageId);
    }

    public void recognizeCardImage(int cardType, Object imageData, ServiceCallback<?> callback) {
        call("recognizeCardImage", callback, "cardType", cardType, "imageData", imageData);
    }

    public void recognizeNameCard(int cardType, Object imageData, ServiceCallback<?> callback) {
        call("recognizeNameCard", callback, "cardType", cardType, "imageData", imageData);
    }

    public void recordBidPhoneCall(int purchaseId, int bidId, Object uid, ServiceCallback<?> callback) {
        call("recordBidPhoneCall", callback, "purchaseId", purchaseId, "bidId", bidId, "uid", uid);
    }

    public void recordDirectContact(Object account, Object uid, String phone, int sourceType, int sourceId, ServiceCallback<?> callback) {
        call("recordDirectContact", callback, "account", account, "uid", uid, "phone", phone, "sourceType", sourceType, "sourceId", sourceId);
    }

    public void recordShare(String newsTitle, Object articleId, int industryId, int shareType, ServiceCallback<?> callback) {
        // reportNewsShare sends articleName where this call sends newsTitle, and the other three
        // fields match.
        call("recordShare", callback, "newsTitle", newsTitle, "articleId", articleId, "industryId", industryId, "shareType", shareType);
    }

    public void refreshAppData(int mode, ServiceCallback<?> callback) {
        call("refreshAppData", callback, "mode", mode);
    }

    public void refreshCurrentUser(ServiceCallback<?> callback) {
        // One of the exact names that onReply binds into the current user and saves on success.
        // refreshCurrentUserInfo, requestCurrentUserInfo, both refreshUserInfo overloads,
        // loadMyInfo and syncProfile do the same.
        call("refreshCurrentUser", callback);
    }

    public void refreshCurrentUserInfo(ServiceCallback<?> callback) {
        call("refreshCurrentUserInfo", callback);
    }

    public void refreshData(ServiceCallback<?> callback) {
        call("refreshData", callback);
    }

    public void refreshData(boolean force, ServiceCallback<?> callback) {
        // Differs from the no-argument overload only by the extra boolean field.
        call("refreshData", callback, "force", force);
    }

    public void refreshMyProducts(ServiceCallback<?> callback) {
        call("refreshMyProducts", callback);
    }

    public void refreshProductList(ServiceCallback<?> callback) {
        call("refreshProductList", callback);
    }

    public void refreshSDRInfo(String supply, String demand, String recruit, ServiceCallback<?> callback) {
        call("refreshSDRInfo", callback, "supply", supply, "demand", demand, "recruit", recruit);
    }

    public void refreshTradeInfo(ServiceCallback<?> callback) {
        call("refreshTradeInfo", callback);
    }

    public void refreshUserInfo(ServiceCallback<?> callback) {
        call("refreshUserInfo", callback);
    }

    public void refreshUserInfo(boolean force, ServiceCallback<?> callback) {
        // The force flag changes only the form. onReply matches by name, so both overloads update
        // the current user.
        call("refreshUserInfo", callback, "force", force);
    }

    public void registAccount(String accountName, String accountPassword, ServiceCallback<?> callback) {
        // Neither registration call starts with login, so a successful reply does not sign the
        // user in through onReply.
        call("registAccount", callback, "accountName", accountName, "accountPassword", accountPassword);
    }

    public void register(String account, String password, ServiceCallback<?> callback) {
        call("register", callback, "account", account, "password", password);
    }

    public void register(String account, String chineseName, Object parentIUCode, Object iuCode, Object identityCode, String sex, String password, ServiceCallback<?> callback) {
        // Uses the same call name as the two-argument register, and adds the name, industry,
        // identity and sex fields.
        call("register", callback, "account", account, "chineseName", chineseName, "parentIUCode", parentIUCode, "iuCode", iuCode, "identityCode", identityCode, "sex", sex, "password", password);
    }


    public void removeFavoriteProduct(Object productId, ServiceCallback<?> callback) {
        call("removeFavoriteProduct", callback, "productId", productId);
    }

    public void removeGroupMembers(int groupId, JSONArray memberUids, ServiceCallback<?> callback) {
        call("removeGroupMembers", callback, "groupId", groupId, "memberUids", memberUids);
    }

    public void removeMeetingFavorite(int meetingId, ServiceCallback<?> callback) {
        call("removeMeetingFavorite", callback, "meetingId", meetingId);
    }

    public void replyCardExchange(long friendUid, int replyType, ServiceCallback<?> callback) {
        call("replyCardExchange", callback, "friendUid", friendUid, "replyType", replyType);
    }

    public void replySupplyDemandComment(String commentText, int trendId, Object commentId, Object replyUid, ServiceCallback<?> callback) {
        call("replySupplyDemandComment", callback, "commentText", commentText, "trendId", trendId, "commentId", commentId, "replyUid", replyUid);
    }

    public void replyTimelineComment(String commentText, Object commentId, Object trendUid, Object replyUid, ServiceCallback<?> callback) {
        // Sends no trendId, unlike replySupplyDemandComment. commentId and replyUid are Object in
        // both calls.
        call("replyTimelineComment", callback, "commentText", commentText, "commentId", commentId, "trendUid", trendUid, "replyUid", replyUid);
    }

    public void report(int reportType, long targetId, String content, Object imageArray, ServiceCallback<?> callback) {
        // Takes a general targetId and images, while reportUser takes a user uid with reason and
        // supplement text.
        call("report", callback, "reportType", reportType, "targetId", targetId, "content", content, "imageArray", imageArray);
    }

    public void reportAdExposure(Object adId, ServiceCallback<?> callback) {
        // reportAdExposure and saveAdShowLog send the same adId field under different names.
        call("reportAdExposure", callback, "adId", adId);
    }

    public void reportEvent(String eventKey, String eventName, int eventType, long targetId, int themeId, Object keyword, ServiceCallback<?> callback) {
        call("reportEvent", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void reportLocation(String longitude, String latitude, ServiceCallback<?> callback) {
        // reportLocation and uploadLocation send longitude and latitude as strings, while
        // updateLocation sends them as longitudeTemp and latitudeTemp.
        call("reportLocation", callback, "longitude", longitude, "latitude", latitude);
    }

    public void reportMobileInvite(long uid, String mobile, int inviteType, ServiceCallback<?> callback) {
        call("reportMobileInvite", callback, "uid", uid, "mobile", mobile, "inviteType", inviteType);
    }

    public void reportNewsShare(Object articleName, Object articleId, int industryId, int shareType, ServiceCallback<?> callback) {
        call("reportNewsShare", callback, "articleName", articleName, "articleId", articleId, "industryId", industryId, "shareType", shareType);
    }

    public void reportUser(int reportType, long targetUserUid, String reason, String supplement, ServiceCallback<?> callback) {
        call("reportUser", callback, "reportType", reportType, "targetUserUid", targetUserUid, "reason", reason, "supplement", supplement);
    }

    public void requestCancelProductProxy(Object productId, ServiceCallback<?> callback) {
        call("requestCancelProductProxy", callback, "productId", productId);
    }

    public void requestChangeAccountValidation(String phone, ServiceCallback<?> callback) {
        call("requestChangeAccountValidation", callback, "phone", phone);
    }

    public void requestCompanyValidate(String email, String companyName, String industryCode, String cardUrl, ServiceCallback<?> callback) {
        call("requestCompanyValidate", callback, "email", email, "companyName", companyName, "industryCode", industryCode, "cardUrl", cardUrl);
    }

    public void requestCurrentUserInfo(ServiceCallback<?> callback) {
        call("requestCurrentUserInfo", callback);
    }

    public void requestDeleteProduct(Object productId, JSONArray productIds, ServiceCallback<?> callback) {
        call("requestDeleteProduct", callback, "productId", productId, "productIds", productIds);
    }

    public void requestEmailVerificationCode(String email, ServiceCallback<?> callback) {
        call("requestEmailVerificationCode", callback, "email", email);
    }

    public void requestMessageCount(ServiceCallback<?> callback) {
        call("requestMessageCount", callback);
    }

    public void requestMyIncome(ServiceCallback<?> callback) {
        // On success, onReply copies myIncome and myIncomeRank into the current user's fields
        // without saving.
        call("requestMyIncome", callback);
    }

    public void requestMyStoreProducts(ServiceCallback<?> callback) {
        call("requestMyStoreProducts", callback);
    }

    public void requestNameCardExchangeByAccount(String account, String message, int sourceType, int sourceId, ServiceCallback<?> callback) {
        call("requestNameCardExchangeByAccount", callback, "account", account, "message", message, "sourceType", sourceType, "sourceId", sourceId);
    }

    public void requestNameCardExchangeById(Object account, long id, String message, int sourceType, int sourceId, ServiceCallback<?> callback) {
        // account is Object and id is a long here, while requestNameCardExchangeByAccount sends
        // account as a String and no id.
        call("requestNameCardExchangeById", callback, "account", account, "id", id, "message", message, "sourceType", sourceType, "sourceId", sourceId);
    }

    public void requestNearbyUsers(int page, int pageSize, ServiceCallback<?> callback) {
        call("requestNearbyUsers", callback, "page", page, "pageSize", pageSize);
    }

    public void requestProductIndustryCount(ServiceCallback<?> callback) {
        call("requestProductIndustryCount", callback);
    }

    public void requestSpecials(int type, String personIUCode, ServiceCallback<?> callback) {
        call("requestSpecials", callback, "type", type, "personIUCode", personIUCode);
    }

    public void requestValidateCode(int codeType, String phone, ServiceCallback<?> callback) {
        // Sends phone, where sendValidateCode and sendMobileValidateCode send the number as
        // mobile.
        call("requestValidateCode", callback, "codeType", codeType, "phone", phone);
    }

    public void resendActivationCode(String account, ServiceCallback<?> callback) {
        call("resendActivationCode", callback, "account", account);
    }

    public void retrievePassword(String code, String phone, String password, ServiceCallback<?> callback) {
        // The new password is sent together with code and phone, and nothing local changes on
        // success.
        call("retrievePassword", callback, "code", code, "phone", phone, "password", password);
    }

    public void reviewBid(int purchaseId, int bidId, int response, ServiceCallback<?> callback) {
        call("reviewBid", callback, "purchaseId", purchaseId, "bidId", bidId, "response", response);
    }

    public void rotateNameCardImage(String nameCardImageSrc, int rotateAngle, ServiceCallback<?> callback) {
        // Uses callForBytes, so this callback's result is a byte array. A JsonCallback therefore
        // gets no onFinish(JSONObject) for it, because a byte array is not a JSONObject.
        callForBytes("rotateNameCardImage", callback, "nameCardImageSrc", nameCardImageSrc, "rotateAngle", rotateAngle);
    }

    public void saveAdShowLog(Object adId, ServiceCallback<?> callback) {
        call("saveAdShowLog", callback, "adId", adId);
    }

    public void saveClickLog(String eventKey, String eventName, int eventType, long targetId, int themeId, Object keyword, ServiceCallback<?> callback) {
        call("saveClickLog", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void saveCompanyInfo(String company, String job, String majorBusiness, ServiceCallback<?> callback) {
        call("saveCompanyInfo", callback, "company", company, "job", job, "majorBusiness", majorBusiness);
    }

    public void saveGroupEvent(Object groupId, Object eventId, Object name, Object city, Object eventTime, Object description, Object address, ServiceCallback<?> callback) {
        call("saveGroupEvent", callback, "groupId", groupId, "eventId", eventId, "name", name, "city", city, "eventTime", eventTime, "description", description, "address", address);
    }

    public void saveGroupIntro(JSONObject bean, ServiceCallback<?> callback) {
        // The whole bean JSON object goes as one field named bean.
        call("saveGroupIntro", callback, "bean", bean);
    }

    public void saveNameCard(JSONObject nameCard, ServiceCallback<?> callback) {
        call("saveNameCard", callback, "nameCard", nameCard);
    }

    public void saveProduct(JSONObject productJson, String imageUrls, int type, String descText, String customAttr, ServiceCallback<?> callback) {
        // imageUrls, descText and customAttr are plain strings sent next to the productJson
        // object.
        call("saveProduct", callback, "productJson", productJson, "imageUrls", imageUrls, "type", type, "descText", descText, "customAttr", customAttr);
    }

    public void saveUserProfile(boolean vAuthReset, ServiceCallback<?> callback) {
        // profile is a snapshot taken when this method runs, so the current user must already hold
        // the edits. Changes made later are not included.
        call("saveUserProfile", callback, "vAuthReset", vAuthReset, "profile", currentUser.toJSONObject());
    }

    public void scanCard(int cardType, Object imageData, ServiceCallback<?> callback) {
        call("scanCard", callback, "cardType", cardType, "imageData", imageData);
    }

    public void searchGroups(String keyword, ServiceCallback<?> callback) {
        // Goes through call rather than callSearch, so group searches bypass SearchCache and send
        // no followId.
        call("searchGroups", callback, "keyword", keyword);
    }

    public void searchMeetings(int page, String keyword, ServiceCallback<?> callback) {
        call("searchMeetings", callback, "page", page, "keyword", keyword);
    }

    public void searchPotentialUsers(String keyWord, int page, ServiceCallback<?> callback) {
        call("searchPotentialUsers", callback, "keyWord", keyWord, "page", page);
    }

    public void searchProducts(Object keyword, long lastId, int page, int pageSize, String areaObjectId, String industryUniteCode, ServiceCallback<?> callback) {
        // Cached through callSearch, with a key that includes every field below plus the current
        // value of followId.
        callSearch("searchProducts", callback, "keyword", keyword, "lastId", lastId, "page", page, "pageSize", pageSize, "areaObjectId", areaObjectId, "industryUniteCode", industryUniteCode, "followId", SearchState.followId);
    }

    public void searchProducts(int fromMainTab, String industryCode, String productLineIndustryCode, String keyword, int sortType, int priceSortOrder, double minPrice, Object maxPrice, int page, int pageSize, ServiceCallback<?> callback) {
        // Uses the same call name as the other overload but a different field set, so the two
        // never share a cache entry. minPrice is a double and maxPrice is Object.
        callSearch("searchProducts", callback, "fromMainTab", fromMainTab, "industryCode", industryCode, "productLineIndustryCode", productLineIndustryCode, "keyword", keyword, "sortType", sortType, "priceSortOrder", priceSortOrder, "minPrice", minPrice, "maxPrice", maxPrice, "page", page, "pageSize", pageSize, "followId", SearchState.followId);
    }

    public void searchSDRUsers(int page, String supplyKeyword, String demandKeyword, String recruitKeyword, String cityName, String industyunioncode, ServiceCallback<?> callback) {
        // Also goes through plain call, with no cache and no followId, and its field keeps the
        // spelling industyunioncode.
        call("searchSDRUsers", callback, "page", page, "supplyKeyword", supplyKeyword, "demandKeyword", demandKeyword, "recruitKeyword", recruitKeyword, "cityName", cityName, "industyunioncode", industyunioncode);
    }

    public void searchUsers(String keyword, String cityName, String industryCode, int page, int pageSize, String identityCode, ServiceCallback<?> callback) {
        callSearch("searchUsers", callback, "keyword", keyword, "cityName", cityName, "industryCode", industryCode, "page", page, "pageSize", pageSize, "identityCode", identityCode, "followId", SearchState.followId);
    }

    public void searchUsers(int allTag, String keyword, String areaObjectId, int keywordTagId, String industryUniteCode, Object identityCode, int page, int pageSize, ServiceCallback<?> callback) {
        // Both searchUsers overloads are cached. identityCode is a String in one and Object in the
        // other.
        callSearch("searchUsers", callback, "allTag", allTag, "keyword", keyword, "areaObjectId", areaObjectId, "keywordTagId", keywordTagId, "industryUniteCode", industryUniteCode, "identityCode", identityCode, "page", page, "pageSize", pageSize, "followId", SearchState.followId);
    }

    public void sendActiveEmail(String accountEmail, ServiceCallback<?> callback) {
        call("sendActiveEmail", callback, "accountEmail", accountEmail);
    }

    public void sendEmailCode(int codeType, String email, String emailType, int position, ServiceCallback<?> callback) {
        call("sendEmailCode", callback, "codeType", codeType, "email", email, "emailType", emailType, "position", position);
    }

    public void sendEmailValidation(int codeType, String email, String emailType, int position, ServiceCallback<?> callback) {
        // sendEmailCode and sendEmailValidation send identical fields under two names.
        call("sendEmailValidation", callback, "codeType", codeType, "email", email, "emailType", emailType, "position", position);
    }

    public void sendFeedback(String feedbackText, ServiceCallback<?> callback) {
        call("sendFeedback", callback, "feedbackText", feedbackText);
    }

    public void sendMobileCode(int codeType, String mobile, int position, ServiceCallback<?> callback) {
        call("sendMobileCode", callback, "codeType", codeType, "mobile", mobile, "position", position);
    }

    public void sendMobileValidateCode(int codeType, String mobile, ServiceCallback<?> callback) {
        call("sendMobileValidateCode", callback, "codeType", codeType, "mobile", mobile);
    }

    public void sendValidateCode(int codeType, String mobile, ServiceCallback<?> callback) {
        call("sendValidateCode", callback, "codeType", codeType, "mobile", mobile);
    }

    public void sendValidateCode(int codeType, String mobile, int position, ServiceCallback<?> callback) {
        // sendMobileCode, sendVerifyCode and this overload send codeType, mobile and position,
        // while the three-argument sendValidateCode omits position.
        call("sendValidateCode", callback, "codeType", codeType, "mobile", mobile, "position", position);
    }

    public void sendVerifyCode(int codeType, String mobile, int position, ServiceCallback<?> callback) {
        call("sendVerifyCode", callback, "codeType", codeType, "mobile", mobile, "position", position);
    }

    public void setMessageBlock(long targetUserUid, int blockState, ServiceCallback<?> callback) {
        call("setMessageBlock", callback, "targetUserUid", targetUserUid, "blockState", blockState);
    }

    public void setPayPassword(String payPassword, ServiceCallback<?> callback) {
        call("setPayPassword", callback, "payPassword", payPassword);
    }

    public void setProductRedPacket(int productId, double payTotal, double minRedPacket, double maxRedPacket, int payType, ServiceCallback<?> callback) {
        // The amounts are doubles and are sent as given, with no local check of how minRedPacket,
        // maxRedPacket and payTotal relate.
        call("setProductRedPacket", callback, "productId", productId, "payTotal", payTotal, "minRedPacket", minRedPacket, "maxRedPacket", maxRedPacket, "payType", payType);
    }

    public void setProductSellMoney(int productId, double bonus, double bonusRate, ServiceCallback<?> callback) {
        call("setProductSellMoney", callback, "productId", productId, "bonus", bonus, "bonusRate", bonusRate);
    }

    public void setRegisterStep(int step, ServiceCallback<?> callback) {
        call("setRegisterStep", callback, "step", step);
    }

    public void shareNewsToGroup(int groupId, String content, Object imageUrl, Object linkUrl, ServiceCallback<?> callback) {
        call("shareNewsToGroup", callback, "groupId", groupId, "content", content, "imageUrl", imageUrl, "linkUrl", linkUrl);
    }

    public void spreadNews(int newsId, int industryId, int siteId, Object content, Object articleName, Object siteName, ServiceCallback<?> callback) {
        call("spreadNews", callback, "newsId", newsId, "industryId", industryId, "siteId", siteId, "content", content, "articleName", articleName, "siteName", siteName);
    }

    public void spreadProduct(int productId, Object uidArray, ServiceCallback<?> callback) {
        call("spreadProduct", callback, "productId", productId, "uidArray", uidArray);
    }


    public void submitAccuratePushOrder(Object pushType, Object productId, Object purchaseId, int payType, Object smsSwitch, Object emailSwitch, Object emailTitle, Object smsContent, Object smsLink, Object emailContent, Object emailLink, Object emailImages, String industry, Object area, String province, Object chosenCount, Object chosenUids, Object excludedUids, ServiceCallback<?> callback) {
        // Mostly Object fields, so callers can pass whatever form they hold. Only payType is an
        // int, and only industry and province are Strings.
        call("submitAccuratePushOrder", callback, "pushType", pushType, "productId", productId, "purchaseId", purchaseId, "payType", payType, "smsSwitch", smsSwitch, "emailSwitch", emailSwitch, "emailTitle", emailTitle, "smsContent", smsContent, "smsLink", smsLink, "emailContent", emailContent, "emailLink", emailLink, "emailImages", emailImages, "industry", industry, "area", area, "province", province, "chosenCount", chosenCount, "chosenUids", chosenUids, "excludedUids", excludedUids);
    }

    public void submitBargainBid(Object productId, Object bargainId, Object uid, String price, String amount, ServiceCallback<?> callback) {
        call("submitBargainBid", callback, "productId", productId, "bargainId", bargainId, "uid", uid, "price", price, "amount", amount);
    }

    public void submitBidEvaluation(int requestId, Object bidId, int evaluationType, String content, ServiceCallback<?> callback) {
        call("submitBidEvaluation", callback, "requestId", requestId, "bidId", bidId, "evaluationType", evaluationType, "content", content);
    }

    public void submitOcrAuthInfo(String personIuCode, String chineseName, String company, String job, Object cardData, ServiceCallback<?> callback) {
        call("submitOcrAuthInfo", callback, "personIuCode", personIuCode, "chineseName", chineseName, "company", company, "job", job, "cardData", cardData);
    }

    public void submitPurchaseEvaluation(Object bidId, int evaluationType, String content, ServiceCallback<?> callback) {
        call("submitPurchaseEvaluation", callback, "bidId", bidId, "evaluationType", evaluationType, "content", content);
    }


    public void syncData(int dataType, ServiceCallback<?> callback) {
        // startBackgroundSync sends this same call with dataType 0 and the shared callback.
        call("syncData", callback, "dataType", dataType);
    }

    public void syncFriends(ServiceCallback<?> callback) {
        call("syncFriends", callback);
    }

    public void syncNameCard(Object nameCardId, Object nameCard, int sourceType, int sourceId, ServiceCallback<?> callback) {
        call("syncNameCard", callback, "nameCardId", nameCardId, "nameCard", nameCard, "sourceType", sourceType, "sourceId", sourceId);
    }

    public void syncProfile(ServiceCallback<?> callback) {
        call("syncProfile", callback);
    }

    public void trackEvent(String eventKey, String eventName, int eventType, long targetId, int themeId, Object keyword, ServiceCallback<?> callback) {
        call("trackEvent", callback, "eventKey", eventKey, "eventName", eventName, "eventType", eventType, "targetId", targetId, "themeId", themeId, "keyword", keyword);
    }

    public void updateAccuratePush(int pushEditId, String smsContent, String smsLink, String emailTitle, String emailContent, String emailLink, String joinedImageUrls, String xmsContent, String xmsLink, ServiceCallback<?> callback) {
        // joinedImageUrls is one String, not a JSON array like the image fields of other calls.
        call("updateAccuratePush", callback, "pushEditId", pushEditId, "smsContent", smsContent, "smsLink", smsLink, "emailTitle", emailTitle, "emailContent", emailContent, "emailLink", emailLink, "joinedImageUrls", joinedImageUrls, "xmsContent", xmsContent, "xmsLink", xmsLink);
    }

    public void updateAddress(Object newAddress, ServiceCallback<?> callback) {
        call("updateAddress", callback, "newAddress", newAddress);
    }

    public void updateBasicInformation(boolean changed, ServiceCallback<?> callback) {
        // Also sends a snapshot of the current user as profile, next to the changed flag.
        call("updateBasicInformation", callback, "changed", changed, "profile", currentUser.toJSONObject());
    }

    public void updateCompanyApplyStatus(int applyId, int status, ServiceCallback<?> callback) {
        call("updateCompanyApplyStatus", callback, "applyId", applyId, "status", status);
    }

    public void updateCompanyProfile(JSONObject companyJson, ServiceCallback<?> callback) {
        call("updateCompanyProfile", callback, "companyJson", companyJson);
    }

    public void updateEducationExperiences(JSONArray addedEducations, JSONArray editedEducations, JSONArray deletedEducations, ServiceCallback<?> callback) {
        // Added, edited and deleted entries go as three separate arrays in one request, and
        // updateJobExperiences uses the same split under other field names.
        call("updateEducationExperiences", callback, "addedEducations", addedEducations, "editedEducations", editedEducations, "deletedEducations", deletedEducations);
    }

    public void updateJobExperiences(JSONArray addJobs, JSONArray updateJobs, JSONArray deleteJobs, ServiceCallback<?> callback) {
        call("updateJobExperiences", callback, "addJobs", addJobs, "updateJobs", updateJobs, "deleteJobs", deleteJobs);
    }

    public void updateLocation(String longitudeTemp, String latitudeTemp, ServiceCallback<?> callback) {
        call("updateLocation", callback, "longitudeTemp", longitudeTemp, "latitudeTemp", latitudeTemp);
    }

    public void updateMessageSettings(boolean cardIndustry, boolean cardCity, boolean disturb, boolean push, boolean voice, Object disturbStartTime, Object disturbEndTime, boolean cardAgree, ServiceCallback<?> callback) {
        // Every argument becomes a form field, and onReply applies that same form to the current
        // user on success. The field names here must therefore match what applyMessageSettings
        // reads.
        call("updateMessageSettings", callback, "cardIndustry", cardIndustry, "cardCity", cardCity, "disturb", disturb, "push", push, "voice", voice, "disturbStartTime", disturbStartTime, "disturbEndTime", disturbEndTime, "cardAgree", cardAgree);
    }

    public void updatePrivacySettings(boolean allowSearch, boolean allowStrangerMessage, boolean allowStrangerView, boolean allowRecommend, boolean showCompany, boolean showPhone, boolean showEmail, boolean showBirthday, ServiceCallback<?> callback) {
        // The form also feeds applyPrivacySettings after a successful reply, so renaming a field
        // literal changes what is applied locally.
        call("updatePrivacySettings", callback, "allowSearch", allowSearch, "allowStrangerMessage", allowStrangerMessage, "allowStrangerView", allowStrangerView, "allowRecommend", allowRecommend, "showCompany", showCompany, "showPhone", showPhone, "showEmail", showEmail, "showBirthday", showBirthday);
    }

    public void updateProfile(boolean vAuthReset, ServiceCallback<?> callback) {
        // profile is read from the current user when the call is made, so edits must already be in
        // place.
        call("updateProfile", callback, "vAuthReset", vAuthReset, "profile", currentUser.toJSONObject());
    }

    public void updatePurchase(Object purchaseId, Object industryCodes, String productName, Object brandName, Object countText, Object unit, Object infoText, String city, Object phone, JSONArray imageArray, JSONArray deletedImageArray, boolean republish, JSONArray craftCodes, JSONArray ingredientCodes, ServiceCallback<?> callback) {
        // Sends addPurchase's fields plus purchaseId, deletedImageArray and the republish flag.
        call("updatePurchase", callback, "purchaseId", purchaseId, "industryCodes", industryCodes, "productName", productName, "brandName", brandName, "countText", countText, "unit", unit, "infoText", infoText, "city", city, "phone", phone, "imageArray", imageArray, "deletedImageArray", deletedImageArray, "republish", republish, "craftCodes", craftCodes, "ingredientCodes", ingredientCodes);
    }

    public void updateSdrKeywords(Object infoType, String keywords, int type, ServiceCallback<?> callback) {
        call("updateSdrKeywords", callback, "infoType", infoType, "keywords", keywords, "type", type);
    }

    public void updateUserCity(ServiceCallback<?> callback) {
        call("updateUserCity", callback);
    }

    public void updateUserInfo(boolean vAuthReset, ServiceCallback<?> callback) {
        call("updateUserInfo", callback, "vAuthReset", vAuthReset, "profile", currentUser.toJSONObject());
    }

    public void updateUserInfo(Object chineseName, Object company, String majorBusiness, ServiceCallback<?> callback) {
        // Uses the same call name as the profile overload, but sends three explicit fields and no
        // profile snapshot.
        call("updateUserInfo", callback, "chineseName", chineseName, "company", company, "majorBusiness", majorBusiness);
    }

    public void updateUserProfile(boolean vAuthReset, ServiceCallback<?> callback) {
        // Sends the current user as it is at call time, in the profile field next to vAuthReset.
        call("updateUserProfile", callback, "vAuthReset", vAuthReset, "profile", currentUser.toJSONObject());
    }

    public void uploadAvatar(Object avatarBytes, ServiceCallback<?> callback) {
        call("uploadAvatar", callback, "avatarBytes", avatarBytes);
    }

    public void uploadBusinessCard(JSONObject params, Object image, ServiceCallback<?> callback) {
        // The params JSON object and the image go as two separate fields.
        call("uploadBusinessCard", callback, "params", params, "image", image);
    }

    public void uploadChineseNameCard(String inputName, Object cardImageData, ServiceCallback<?> callback) {
        call("uploadChineseNameCard", callback, "inputName", inputName, "cardImageData", cardImageData);
    }

    public void uploadCompanyLogo(int companyId, Object logoData, ServiceCallback<?> callback) {
        call("uploadCompanyLogo", callback, "companyId", companyId, "logoData", logoData);
    }

    public void uploadImages(JSONArray imageDatas, ServiceCallback<?> callback) {
        // All images travel in one JSON array in a single request.
        call("uploadImages", callback, "imageDatas", imageDatas);
    }

    public void uploadLocation(String longitude, String latitude, ServiceCallback<?> callback) {
        call("uploadLocation", callback, "longitude", longitude, "latitude", latitude);
    }


    public void uploadNameCardImage(int cardType, Object imageData, ServiceCallback<?> callback) {
        call("uploadNameCardImage", callback, "cardType", cardType, "imageData", imageData);
    }

    public void uploadProductImages(int productId, JSONArray newImages, JSONArray updateImages, JSONArray deleteImageIds, String imageDesc, String selectedImageUrl, int selectedImageIndex, ServiceCallback<?> callback) {
        call("uploadProductImages", callback, "productId", productId, "newImages", newImages, "updateImages", updateImages, "deleteImageIds", deleteImageIds, "imageDesc", imageDesc, "selectedImageUrl", selectedImageUrl, "selectedImageIndex", selectedImageIndex);
    }

    public void verifyBindCode(String content, String checkCode, ServiceCallback<?> callback) {
        call("verifyBindCode", callback, "content", content, "checkCode", checkCode);
    }

    public void verifyChangedAccount(ServiceCallback<?> callback) {
        // On success, onReply binds the reply into the current user and saves it.
        call("verifyChangedAccount", callback);
    }

    public void verifyValidateCode(String validateCode, String mobile, ServiceCallback<?> callback) {
        call("verifyValidateCode", callback, "validateCode", validateCode, "mobile", mobile);
    }
}
