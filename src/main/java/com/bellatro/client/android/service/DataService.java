/*
 * Holds the app's data layer: the current user loaded once at construction, a file cache under the
 * app cache directory, a shared background pool, and the request pipeline. A call goes from
 * call/callForBytes/callWithCache through form, which builds the ordered field map and adds uid
 * and token, to dispatch. Dispatch fires onStart on the caller's thread, then on a pool thread
 * optionally replays the cache, runs post over HTTP, passes JSON replies through onReply, stores
 * successful ones, and ends with onFinish or onError followed by onComplete. Chained JsonCallbacks
 * are merged by chain so each link receives every event in order.
 */
package com.bellatro.client.android.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.bellatro.android.exception.AppException;
import com.bellatro.client.android.jmessage.chat.model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据层：当前用户、本地缓存、后台线程，以及与服务端通信的唯一入口 {@link #call}。
 * 协议见 {@link ServerConfig}。
 */
public class DataService {

    private static final String TAG = "DataService";

    /** 应答交给回调的形式 */
    static final int REPLY_JSON = 0;
    static final int REPLY_BYTES = 1;

    protected final Context context;

    /**
     * Cached pool: idle threads are reused, and a new thread is made whenever all are busy, so
     * concurrent calls do not wait on each other.
     */
    private final ExecutorService backstage = Executors.newCachedThreadPool();

    /** 当前用户，启动时从本地读出 */
    protected final AppUser currentUser;

    DataService(Context context) {
        // Keeps the application context when one exists, otherwise the given one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.currentUser = AppUser.load(this.context);
    }

    // ---------------------------------------------------------------- 用户

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Returns the same object as getCurrentUser.
     */
    public User getUser() {
        return currentUser;
    }

    // ---------------------------------------------------------------- 缓存

    public File getCacheDir() {
        // Created on demand so putCache and getCacheFile callers can rely on the directory
        // existing.
        File dir = new File(context.getCacheDir(), "data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 缓存键对应的文件（不一定存在）。键可以是相对路径（如 "/share/x.jpg"、"content/3-1-0-2"），
     * 含 "://" 的键（网址）按其哈希存放。
     */
    public File getCacheFile(String key) {
        // Leading slashes are stripped so the key stays relative to the cache dir. For example
        // "/share/x.jpg" maps to data/share/x.jpg, a URL maps to data/<md5>, and a null key maps
        // to the cache dir itself.
        String name = key == null ? "" : key;
        if (name.contains("://")) {
            name = getHash(name);
        }
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return new File(getCacheDir(), name);
    }

    public byte[] getCache(String key) {
        File file = getCacheFile(key);
        // A missing file or a directory both give null, the same as a read failure.
        if (!file.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (Exception e) {
            Log.w(TAG, "read cache " + key, e);
            return null;
        }
    }

    /** 写入缓存，成功返回 true */
    public boolean putCache(String key, byte[] data) {
        if (data == null) {
            return false;
        }
        File file = getCacheFile(key);
        File parent = file.getParentFile();
        // Nested keys such as "calls/..." need their subdirectories made before the file can be
        // opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "write cache " + key, e);
            return false;
        }
    }

    /** 文本的 MD5（32 位小写十六进制），用作缓存文件名 */
    public String getHash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes as two hex digits, for example -1 becomes
                // "ff" rather than a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Fallback when MD5 or UTF-8 is unavailable: the decimal String.hashCode, or "0" for
            // null.
            return String.valueOf(text == null ? 0 : text.hashCode());
        }
    }

    // ---------------------------------------------------------------- 线程

    public void runOnBackstageThread(Runnable task) {
        backstage.execute(task);
    }

    // ---------------------------------------------------------------- 其它

    public String getAppDefaultHttpUserAgent() {
        return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 "
                + context.getPackageName() + "/" + ServerConfig.latestVersion;
    }

    /** 绑定新浪微博 Id（分享时用户授权后调用） */
    public void updateSinaWeiboId(long sinaWeiboId, ServiceCallback<?> callback) {
        // The long value goes through fieldValue as a Number and is sent as its decimal text.
        call("updateSinaWeiboId", callback, "sinaWeiboId", sinaWeiboId);
    }

    // ---------------------------------------------------------------- 通信

    /**
     * 发起一次调用：POST serverUrl/name，字段按 名,值,名,值... 给出（值为 null 的不发），
     * 已登录时另加 token，调用自己没有 uid 参数时也加 uid。应答以 ApiResponse 交给回调。
     */
    public void call(String name, ServiceCallback<?> callback, Object... pairs) {
        dispatch(name, form(pairs), callback, REPLY_JSON, null);
    }

    /** 同 {@link #call}，应答以原始字节交给回调 */
    public void callForBytes(String name, ServiceCallback<?> callback, Object... pairs) {
        dispatch(name, form(pairs), callback, REPLY_BYTES, null);
    }

    /** 同 {@link #call}，另把成功的应答存进缓存，下次先以 onCache 送出 */
    public void callWithCache(String name, ServiceCallback<?> callback, Object... pairs) {
        // The form is built once so the same map is both hashed into the cache key and sent.
        Map<String, String> form = form(pairs);
        // form.toString() includes the uid and token that form adds, so the same call made by
        // another user or with a new token gets a separate cache file, for example
        // "calls/getGroup-" followed by 32 hex digits.
        dispatch(name, form, callback, REPLY_JSON, "calls/" + name + "-" + getHash(form.toString()));
    }

    Map<String, String> form(Object... pairs) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        boolean ownUid = false;
        // Reads pairs two at a time, so a trailing unpaired element is ignored.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Set even when the caller's uid value is null. The automatic uid is then suppressed,
            // and no uid is sent at all.
            ownUid |= "uid".equals(pairs[i]);
            String value = fieldValue(pairs[i + 1]);
            if (value != null) {
                form.put(String.valueOf(pairs[i]), value);
            }
        }
        // Both the login flag and a positive uid are required before uid or token are added. For
        // example ("a", 1, "b", null) for logged-in user 5 gives {a=1, uid=5, token=...}.
        if (currentUser.isLogin && currentUser.uid > 0) {
            if (!ownUid) {
                form.put("uid", String.valueOf(currentUser.uid));
            }
            if (currentUser.token != null) {
                form.put("token", currentUser.token);
            }
        }
        return form;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    void dispatch(final String name, final Map<String, String> form, final ServiceCallback<?> cb,
                  final int replyType, final String cacheKey) {
        // Merged once here so every later event reaches each callback in a setCallback chain.
        final ServiceCallback callback = chain(cb);
        if (callback != null) {
            // Runs on the calling thread, before the background task is queued.
            callback.onStart();
        }
        runOnBackstageThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] cached = null;
                    // The cache is read only for callWithCache and when someone will receive it,
                    // and onCache always fires before the network request.
                    if (cacheKey != null && callback != null) {
                        cached = getCache(cacheKey);
                        if (cached != null && cached.length > 0) {
                            ApiResponse old = new ApiResponse(new String(cached, "UTF-8"));
                            callback.onCache(old, ServiceCallback.ResponseInfo.CACHE);
                        }
                    }
                    Reply reply = post(name, form);
                    // Any status other than exactly 200, including other 2xx codes, is turned into
                    // an AppException and handed to onError.
                    if (reply.code != 200) {
                        throw new AppException(reply.code, name + ": HTTP " + reply.code);
                    }
                    Object result;
                    ServiceCallback.ResponseInfo info;
                    if (replyType == REPLY_BYTES) {
                        result = reply.body;
                        info = new ServiceCallback.ResponseInfo(true, true, true, reply.body, null, reply.maxAge);
                    } else {
                        ApiResponse response = new ApiResponse(new String(reply.body, "UTF-8"));
                        // Runs on the pool thread before any callback sees the reply, so local
                        // state updated there is already visible in onFinish.
                        onReply(name, form, response);
                        result = response;
                        info = new ServiceCallback.ResponseInfo(true, true, response.isSuccess(), reply.body,
                                response, reply.maxAge);
                        // Byte-for-byte comparison of the raw body against the replayed cache lets
                        // callbacks skip redrawing when nothing changed.
                        info.sameAsCache = cached != null && Arrays.equals(cached, reply.body);
                        // Only successful replies overwrite the cache, so a failed reply leaves
                        // the last good copy for the next onCache.
                        if (cacheKey != null && response.isSuccess()) {
                            putCache(cacheKey, reply.body);
                        }
                    }
                    // An exception thrown by onFinish lands in the catch below, so onError runs
                    // for it as well.
                    if (callback != null) {
                        callback.onFinish(result, info);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    } else {
                        Log.w(TAG, name + " failed", e);
                    }
                } finally {
                    // onComplete runs after onFinish or onError in every case, including when
                    // those throw.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }

    /** 回调用 setCallback 接了后续回调时，把两者合成一个依次调用的回调 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static ServiceCallback<?> chain(ServiceCallback<?> first) {
        // Anything that is not a JsonCallback with a next link is returned unchanged, which also
        // passes null through.
        if (!(first instanceof JsonCallback) || ((JsonCallback<?>) first).next == null) {
            return first;
        }
        final ServiceCallback a = first;
        // Recursing on next builds a right-nested chain: cb1→cb2→cb3 becomes pair(cb1, pair(cb2,
        // cb3)), so events arrive in list order.
        final ServiceCallback b = chain(((JsonCallback<?>) first).next);
        return new ServiceCallback<Object>() {
            @Override
            public void onStart() {
                // First link before the next one for every event, including onError and
                // onComplete.
                a.onStart();
                b.onStart();
            }

            @Override
            public void onCache(Object result, ResponseInfo info) throws Exception {
                a.onCache(result, info);
                b.onCache(result, info);
            }

            @Override
            public void onFinish(Object result, ResponseInfo info) throws Exception {
                a.onFinish(result, info);
                b.onFinish(result, info);
            }

            @Override
            public void onProgress(int current, int total) {
                a.onProgress(current, total);
                b.onProgress(current, total);
            }

            @Override
            public void onError(Exception e) {
                a.onError(e);
                b.onError(e);
            }

            @Override
            public void onComplete() {
                a.onComplete();
                b.onComplete();
            }
        };
    }

    /**
     * 应答送给回调之前的钩子（在后台线程），ServerConfig 在这里更新当前用户等本地状态
     */
    void onReply(String name, Map<String, String> form, ApiResponse response) {
    }

    /**
     * Raw HTTP outcome: status code, body bytes (empty, never null), and the max-age from
     * Cache-Control, which stays 0 when absent.
     */
    static final class Reply {
        int code;
        byte[] body;
        int maxAge;
    }

    /**
     * Finds the first max-age in a Cache-Control value such as "public, max-age=600", giving 600.
     */
    private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

    Reply post(String name, Map<String, String> form) throws Exception {
        // Keys and values are URL-encoded into one form body in the map's insertion order.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.serverUrl + "/" + name).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("User-Agent", getAppDefaultHttpUserAgent());
            // Fixed length streaming sends a Content-Length equal to the encoded body size.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            Reply reply = new Reply();
            reply.code = conn.getResponseCode();
            // Codes of 400 and above expose their body through the error stream. Either stream may
            // be null, which gives an empty body.
            InputStream in = reply.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            reply.body = in != null ? readAll(in) : new byte[0];
            String cacheControl = conn.getHeaderField("Cache-Control");
            if (cacheControl != null) {
                Matcher m = MAX_AGE.matcher(cacheControl);
                if (m.find()) {
                    reply.maxAge = Integer.parseInt(m.group(1));
                }
            }
            return reply;
        } finally {
            // Runs after the body is fully read, whether post returns or throws.
            conn.disconnect();
        }
    }

    /**
     * 参数值转成表单文本：数字、布尔、字符串原样；JSON 值、列表、Map 与 bean（公有字段）转 JSON 文本；
     * byte[] 与 Bitmap 转 Base64；null 表示不发送。
     */
    static String fieldValue(Object value) {
        if (value == null) {
            return null;
        }
        // Character is sent as text here, though toJson has no case for it.
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof byte[]) {
            // NO_WRAP keeps the Base64 on a single line without newline breaks.
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (value instanceof Bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Bitmap) value).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        if (value instanceof File) {
            try {
                // A file that cannot be read returns null, so that field is left out of the form
                // instead of failing the call.
                return Base64.encodeToString(readAll(new FileInputStream((File) value)), Base64.NO_WRAP);
            } catch (Exception e) {
                Log.w(TAG, "read file " + value, e);
                return null;
            }
        }
        // Collections, arrays, maps and beans end up here. A list of "a" and "b" is sent as the
        // text ["a","b"].
        Object json = toJson(value);
        return json == null ? null : json.toString();
    }

    static Object toJson(Object value) {
        if (value == null) {
            // JSONObject.NULL keeps null elements in arrays and maps, unlike fieldValue, which
            // drops null fields.
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) {
                array.put(toJson(o));
            }
            return array;
        }
        // Any array type, primitive or object, becomes a JSONArray element by element. A nested
        // byte[] thus becomes an array of numbers, not Base64.
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int n = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < n; i++) {
                array.put(toJson(java.lang.reflect.Array.get(value, i)));
            }
            return array;
        }
        JSONObject obj = new JSONObject();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    obj.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                }
                return obj;
            }
            // Only public instance fields of simple, JSON, collection, map or enum types are
            // copied. Other field types, including nested beans and Character, are skipped.
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    Object v = f.get(value);
                    if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                            || v instanceof JSONObject || v instanceof JSONArray || v instanceof Collection
                            || v instanceof Map || v instanceof Enum) {
                        obj.put(f.getName(), toJson(v));
                    }
                }
            }
            // 私有字段的 bean（如 AddressModel）：取其 getXxx()/isXxx() 的值
            for (java.lang.reflect.Method m : value.getClass().getMethods()) {
                String n = m.getName();
                // at is the length of the "get" or "is" prefix, and 0 means the method is not an
                // accessor.
                int at = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                // A bare "get" or "is" name is excluded by the length check, and getClass is
                // excluded because it is declared on Object.
                if (at > 0 && n.length() > at && m.getParameterTypes().length == 0
                        && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
                    // The first letter after the prefix is lowercased, so getAge gives "age" and
                    // isVip gives "vip".
                    String key = Character.toLowerCase(n.charAt(at)) + n.substring(at + 1);
                    Object v = m.invoke(value);
                    // Public-field values win over getters with the same key, and only String,
                    // Number or Boolean getter results are kept.
                    if (!obj.has(key) && (v instanceof String || v instanceof Number || v instanceof Boolean)) {
                        obj.put(key, v);
                    }
                }
            }
        } catch (Exception e) {
            // A reflection failure leaves whatever keys were already put and still returns the
            // partly filled object.
            Log.w(TAG, "toJson", e);
        }
        return obj;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read reports no more data, and the stream is always
            // closed, even when reading throws.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
