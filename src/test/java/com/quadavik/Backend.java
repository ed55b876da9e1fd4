package com.quadavik;

import android.os.Looper;

import com.bellatro.client.android.service.DataService;
import com.bellatro.client.android.service.ServerConfig;
import com.bellatro.client.android.service.ServiceCallback;
import com.bellatro.client.android.service.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import server.BackendServer;

/** Starts the backend stand-in once, on the port of the app's server_path setting, for the tests and the start command. */
public final class Backend {

    private static BackendServer server;
    private static final AtomicLong NEXT_PHONE = new AtomicLong(13800000000L + (System.nanoTime() % 1000000) * 100);

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.server_path);
            server = new BackendServer(URI.create(url).getPort());
            try {
                server.start();
            } catch (BindException alreadyRunning) {
                // another test sandbox of this run holds the port: its server answers the same calls
            }
        }
        return server;
    }

    /**
     * Like start(), but when another JVM (a helper's run beside this one) holds the setting's port, serves on a free
     * port instead and points the app's client there, so signUp reads codes from the store that really answers.
     */
    public static synchronized BackendServer startOwn() throws Exception {
        if (server == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.server_path);
            server = new BackendServer(URI.create(url).getPort());
            try {
                server.start();
            } catch (BindException busy) {
                server = new BackendServer(0).start();
            }
        }
        ServerConfig.setServerUrl("http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * Lets the main looper run (and its clock advance) while background calls to the backend finish. After each step the
     * clock stands still until the app's calls in flight have come back (a minute at most in all), so that their
     * answers reach the screen at the same point of its time on a busy machine as on an idle one; not while the caller
     * holds the backend's store, which keeps the answers back on purpose.
     */
    public static void settle(long millis) throws Exception {
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + millis + 60000;
        for (long waited = 0; waited < millis; waited += 50) {
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            while (callsInFlight() > 0 && !Thread.holdsLock(start().store())
                    && System.currentTimeMillis() < deadline) {
                looper.idle();
                Thread.sleep(10);
            }
            looper.idle();
        }
    }

    /** The calls that the app's client (ServerConfig's backstage threads) has begun and not finished. */
    private static long callsInFlight() throws Exception {
        Field backstage = DataService.class.getDeclaredField("backstage");
        backstage.setAccessible(true);
        ThreadPoolExecutor calls = (ThreadPoolExecutor) backstage.get(app());
        return calls.getTaskCount() - calls.getCompletedTaskCount();
    }

    /** The app's own API client, as getAppService() returns it. */
    public static ServerConfig app() throws Exception {
        start();
        return ServerConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A reply (or error) of one call made through the app's client. */
    public static final class Reply<T> implements ServiceCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        public T result;
        public Exception error;

        @Override
        public void onFinish(T result, ResponseInfo info) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done.countDown();
        }

        public Reply<T> await() throws InterruptedException {
            done.await(60, TimeUnit.SECONDS);
            return this;
        }
    }

    /** A phone number no account has yet. */
    public static String newPhone() {
        return String.valueOf(NEXT_PHONE.incrementAndGet());
    }

    /**
     * Registers a new phone account through the app's client as the sign-up screens do (register, then the SMS code with
     * the Chinese name), signs it in and returns the current user.
     */
    public static User signUp(String chineseName, String password) throws Exception {
        String phone = newPhone();
        Reply<Object> register = new Reply<Object>();
        app().register(phone, password, register);
        register.await();
        Reply<Object> improve = new Reply<Object>();
        app().improveRegisterUserInfo(phone, chineseName, server.lastCode(phone), password, improve);
        improve.await();
        login(phone, password);
        return app().getCurrentUser();
    }

    /** Signs an account in through the app's client, as the sign-in screen does. */
    public static void login(String account, String password) throws Exception {
        Reply<Object> login = new Reply<Object>();
        app().login(account, password, login);
        login.await();
    }
}
