package com.quadavik;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.BindException;
import java.net.URI;
import java.time.Duration;

import server.BackendServer;

/** Starts the backend stand-in once, on the port of the app's server_path setting, for the tests and the start command. */
public final class Backend {

    private static BackendServer server;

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

    /** Lets the main looper run (and its clock advance) while background calls to the backend finish. */
    public static void settle(long millis) throws InterruptedException {
        ShadowLooper looper = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        for (long waited = 0; waited < millis; waited += 50) {
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
