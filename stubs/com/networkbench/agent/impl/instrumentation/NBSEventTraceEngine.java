// Stand-in for the networkbench agent's NBSEventTraceEngine: the click and page trace hooks do nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

/**
 * Trace hooks the monitoring agent puts around event handlers. Nothing is traced here.
 */
public final class NBSEventTraceEngine {

    private NBSEventTraceEngine() {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }

    public static void onPageSelectedEnter(int position, Object listener) {
    }

    public static void onPageSelectedExit() {
    }
}
