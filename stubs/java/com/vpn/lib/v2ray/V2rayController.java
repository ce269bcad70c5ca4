package com.vpn.lib.v2ray;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the V2Ray VPN core, a device-level library that no registry serves. It opens no
 * tunnel: it only walks through the states the app reads. StartV2ray goes connecting at once and
 * connected a second later on the main looper, then reports the running duration every second; a
 * null or empty config goes connecting and then back to disconnected. Every change of state
 * reaches the listeners.
 */
public class V2rayController {
    private static final int DISCONNECTED = 4329;
    private static final int CONNECTING = 4309;
    private static final int CONNECTED = 3813;

    public interface StatsListener {
        void onStats(int state, String duration, long upload, long download, long uploadSpeed, long downloadSpeed);
    }

    private static final List<StatsListener> listeners = new ArrayList<>();
    private static int state = DISCONNECTED;
    private static int session;
    private static long connectedAt;

    public static void init(Context context, int icon, String name) {
    }

    public static int getV2rayState() {
        return state;
    }

    public static void StartV2ray(Context context, String config, Object blockedApps) {
        int current = ++session;
        setState(CONNECTING);
        boolean valid = config != null && !config.isEmpty();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (current != session) return;
            if (!valid) {
                setState(DISCONNECTED);
                return;
            }
            connectedAt = SystemClock.elapsedRealtime();
            setState(CONNECTED);
            tick(current);
        }, 1000);
    }

    private static void tick(int current) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (current != session) return;
            report();
            tick(current);
        }, 1000);
    }

    public static void StopV2ray(Context context) {
        session++;
        setState(DISCONNECTED);
    }

    private static void setState(int newState) {
        state = newState;
        report();
    }

    private static void report() {
        // Upload, download and speeds are always 0 here, since no tunnel carries traffic.
        long seconds = state == CONNECTED ? (SystemClock.elapsedRealtime() - connectedAt) / 1000 : 0;
        String duration = String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        for (StatsListener listener : new ArrayList<>(listeners)) {
            listener.onStats(state, duration, 0, 0, 0, 0);
        }
    }

    public static void registerV2rayStatsListener(StatsListener listener) {
        listeners.add(listener);
    }

    public static void unRegisterV2rayStatsListeners() {
        listeners.clear();
    }
}
