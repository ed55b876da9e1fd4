// Stand-in for the Baidu location SDK's LocationClient: a device without a fix, or at the place the system property "stub.location" gives.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each requestLocation while started answers the listeners, on the main thread, with one
 * location: a network fix at the place in the system property {@code stub.location}
 * ({@code latitude,longitude,province,city}), or, when it is not set or not readable, a
 * location of type {@link BDLocation#TypeCriteriaException} (no fix).
 */
public class LocationClient {

    /** The system property naming the place the device is at. */
    public static final String PLACE_PROPERTY = "stub.location";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) {
            // The SDK's code for "not started".
            return 1;
        }
        final BDLocation location = currentLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    static BDLocation currentLocation() {
        String place = System.getProperty(PLACE_PROPERTY);
        if (place != null) {
            String[] parts = place.split(",", 4);
            if (parts.length == 4) {
                try {
                    return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(parts[0].trim()),
                            Double.parseDouble(parts[1].trim()), parts[2].trim(), parts[3].trim());
                } catch (NumberFormatException e) {
                    // not a place: no fix
                }
            }
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324, null, null);
    }
}
