// Stand-in for the Tencent stat SDK's StatService: the statistics service is not served, so events are dropped.
package com.tencent.stat;

import android.content.Context;

public final class StatService {

    private StatService() {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }
}
