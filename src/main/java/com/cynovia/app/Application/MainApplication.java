/*
 * Tracks process-wide app state in static fields and reacts when the whole app moves between
 * foreground and background. On ON_STOP it starts two countdowns of the configured background
 * timeout, and on ON_START it cancels both. Each onFinish rechecks isMinimized, so a countdown
 * that ends after the app returns does nothing. One countdown finishes the last launched
 * activity's task affinity; the other reconnects to lastConnectedServer or stops V2Ray when an
 * ad-server connection is flagged. Static helpers let screens mark ad display periods and
 * ad-server connections, and decide whether the ad VPN may be used.
 */
package com.cynovia.app.Application;

import android.app.Activity;
import android.app.Application;
import android.net.VpnService;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cynovia.app.Helper.Configs;
import com.cynovia.app.Helper.InternetHelper;
import com.cynovia.app.Helper.Logger;
import com.cynovia.app.Helper.VpnStateManager;
import com.cynovia.app.Model.Server;
import com.cynovia.app.R;
import com.vpn.lib.v2ray.V2rayController;

public class MainApplication extends Application implements LifecycleObserver {


    public static long version = 579166473;
    private static String TAG = "MainApplication";

    /**
     * Set by onBeforeShowingAd and cleared by onAfterShowingAd; while true, going to the
     * background does not start the close countdown.
     */
    public static boolean isAdsShowing = false;
    public static boolean isShowingProgress = false;
    /**
     * Written only by the lifecycle callbacks; both countdowns read it in onFinish to confirm the
     * app is still in the background.
     */
    public static boolean isMinimized = false;
    /**
     * Created once on first use and restarted on later backgrounding, so its duration is the
     * timeout read at first creation.
     */
    public static CountDownTimer timer;
    /**
     * Start time of the current ad, in epoch milliseconds, compared in onAfterShowingAd.
     */
    private static long showAdTimeInMillis;
    /**
     * Used as the context for toasts, network checks, VPN permission checks and closing; the
     * static helpers dereference it without a null check.
     */
    public static Activity lastLaunchedActivity;
    public static PrefManager prefManager;
    public static MainApplication instance;
    public static Server lastConnectedServer;
    public static Server lastConnectedAdServer;
    public static CountDownTimer adServerCountDownTimer;
    public static String currentActivity;
    public static String Country;

    public static int vpnState = VpnStateManager.STATE_DISCONNECTED;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e(TAG, "onCreate");
        // Assigned first so the static helpers can reach the application context through instance.
        instance = this;
        prefManager = new PrefManager(this, "app_data", "read,edit");
        // ProcessLifecycleOwner reports ON_START and ON_STOP for the app as a whole, not for each
        // activity, so switching screens does not trigger the countdowns.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        isMinimized = true;
        Logger.e("Tester", "onAppBackgrounded");
        if (!isAdsShowing) {
            startTimer();
        }
        if (isShowingProgress) {
            // Needs lastLaunchedActivity to be set whenever a progress display is active.
            Toast.makeText(lastLaunchedActivity, lastLaunchedActivity.getString(R.string.donotleaveapp), Toast.LENGTH_SHORT).show();
        }

        // Unlike the close countdown, this one starts even while an ad is showing.
        startTimerAdServer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        isMinimized = false;
        Logger.e("Tester", "onAppForegrounded");
        dismissTimer();
        dismissTimerAdServer();
    }

    private void startTimer() {
        Logger.e("Tester", "startTimer");
        if (timer == null) {

            long appInBackgroundTimeout = Configs.getInstance().getAppInBackgroundTimeout();
            // The one-second tick interval has no effect because onTick is empty; only onFinish
            // acts.
            timer = new CountDownTimer(appInBackgroundTimeout, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Logger.e("Tamsi", "onFinish");
                    if (!isMinimized) {
                        return;
                    }

                    // Runs only if the app stayed in the background for the whole timeout.
                    closeApplication();

                }
            };
        }

        timer.start();


    }


    private void dismissTimer() {
        Logger.e("Tester", "dismissTimer");
        if (timer != null) {

            timer.cancel();
        }

    }

    private void startTimerAdServer() {
        Logger.e("Tester", "startTimerAdServer");
        if (adServerCountDownTimer == null) {

            long appInBackgroundTimeout = Configs.getInstance().getAppInBackgroundTimeout();
            adServerCountDownTimer = new CountDownTimer(appInBackgroundTimeout, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Logger.e("Tester", "startTimerAdServer - OnFinished");
                    if (!isMinimized) {
                        return;
                    }

                    // Three outcomes: a connection flagged for disconnecting switches back to the
                    // last server, an ad-server connection is stopped, and a normal server is left
                    // connected.
                    if (isConnectedToAdServerForDisconnecting()) {
                        Logger.e("Tester", "startTimerAdServer - isConnectedToAdServerForDisconnecting");
                        connectToLastServer();
                    } else {
                        if (isAdServer()) {
                            Logger.e("Tester", "startTimerAdServer - isAdServer");
                            V2rayController.StopV2ray(instance.getApplicationContext());

                        } else {
                            Logger.e("Tester", "startTimerAdServer - is normal server");
                        }
                    }

                }
            };
        }

        adServerCountDownTimer.start();


    }

    /**
     * The local flag decides first; otherwise the tunnel must be connected and DataManager must
     * report the current Server_ID as an ad server.
     */
    private boolean isAdServer() {
        if (isConnectedToAdServer) {
            Logger.e("Tester", "isAdServer - isConnectedToAdServer");
            return true;
        }

        Logger.e("Tester", "isAdServer - DataManager.isAdServer");
        return (V2rayController.getV2rayState() == VpnStateManager.STATE_CONNECTED) && (DataManager.isAdServer(VpnServiceImpl.Server_ID));
    }

    /**
     * Conditions are checked in order and the first failure returns false: network, config switch,
     * VPN permission, a fully disconnected tunnel, and a stored country equal to "iran".
     */
    public static boolean isAdVpnAllowed() {
        if (!InternetHelper.isNetworkAvailable(lastLaunchedActivity)) {
            Logger.e("Tester", "isAdVpnAllowed no internet");
            return false;
        }
        if (!Configs.getInstance().isAdVpnServiceEnabled()) {
            Logger.e("Tester", "isAdVpnAllowed no isAdVpnServiceEnabled");
            return false;
        }

        // VpnService.prepare returns an Intent while the user has not yet granted VPN consent, and
        // null once it is granted.
        if (VpnService.prepare(lastLaunchedActivity.getApplicationContext()) != null) {//no permission
            Logger.e("Tester", "isAdVpnAllowed no permission");
            return false;
        }

        if (V2rayController.getV2rayState() != VpnStateManager.STATE_DISCONNECTED) {
            Logger.e("Tester", "isAdVpnAllowed no V2RAY_TUN_DISCONNECTED");
            return false;
        }

        // Exact, case-sensitive match on the stored "country" preference.
        if (!prefManager.ReadString("country").equals("iran")) {
            Logger.e("Tester", "isAdVpnAllowed no iran");
            return false;
        }


        return true;
    }

    /**
     * Same checks as isAdVpnAllowed, plus the on-connected config switch, and the tunnel must
     * already be connected rather than disconnected.
     */
    public static boolean isAdVpnAllowedOnConnected() {
        if (!InternetHelper.isNetworkAvailable(lastLaunchedActivity)) {
            Logger.e("Tester", "isAdVpnAllowedOnConnected no internet");
            return false;
        }
        if (!Configs.getInstance().isAdVpnServiceEnabled()) {
            Logger.e("Tester", "isAdVpnAllowedOnConnected no isAdVpnServiceEnabled");
            return false;
        }

        if (!Configs.getInstance().isAdVpnServiceEnabledOnConnected()) {
            Logger.e("Tester", "isAdVpnAllowedOnConnected no isAdVpnServiceEnabledOnConnected");
            return false;
        }

        if (VpnService.prepare(lastLaunchedActivity.getApplicationContext()) != null) {//no permission
            Logger.e("Tester", "isAdVpnAllowedOnConnected no permission");
            return false;
        }

        if (V2rayController.getV2rayState() != VpnStateManager.STATE_CONNECTED) {
            Logger.e("Tester", "isAdVpnAllowedOnConnected no V2RAY_TUN_CONNECTED");
            return false;
        }

        if (!prefManager.ReadString("country").equals("iran")) {
            Logger.e("Tester", "isAdVpnAllowedOnConnected no iran");
            return false;
        }


        return true;
    }

    private void dismissTimerAdServer() {
        Logger.e("Tester", "dismissTimerAdServer");
        if (adServerCountDownTimer != null) {
            adServerCountDownTimer.cancel();
        }

    }


    private void closeApplication() {
        Logger.e("Tester", "closeApplication");
        if (lastLaunchedActivity != null) {

            // finishAffinity finishes this activity and every activity below it in the task that
            // shares its affinity.
            lastLaunchedActivity.finishAffinity();
        }
    }

    public static void onBeforeShowingAd() {
        Logger.e("Tester", "onBeforeShowingAd");
        isAdsShowing = true;
        showAdTimeInMillis = System.currentTimeMillis();
    }

    /**
     * Returns true when the ad closed within the after-show timeout. Example: shown at 10000 ms,
     * closed at 13000 ms, timeout 5000 ms gives 3000 < 5000, so true. Without a prior
     * onBeforeShowingAd the start is 0, the difference is the whole epoch time, and the result is
     * false.
     */
    public static boolean onAfterShowingAd() {
        Logger.e("Tester", "onAfterShowingAd");
        isAdsShowing = false;

        return (System.currentTimeMillis() - showAdTimeInMillis) < Configs.getInstance().getAfterShowTimeout();
    }

    private static boolean isConnectedToAdServer = false;
    private static boolean isConnectedToAdServerForDisconnecting = false;

    public static void onConnectedToAdServer() {
        isConnectedToAdServer = true;

    }

    public static void onDisconnectedFromAdServer() {
        isConnectedToAdServer = false;
    }

    /**
     * Reading the flag has a side effect: if it is set but the tunnel is not connected, the flag
     * is cleared and V2Ray is stopped before false is returned.
     */
    public static boolean isConnectedToAdServer() {

        if ((V2rayController.getV2rayState() != VpnStateManager.STATE_CONNECTED) && isConnectedToAdServer) {
            onDisconnectedFromAdServer();
            V2rayController.StopV2ray(MainApplication.instance.getApplicationContext());
        }

        return isConnectedToAdServer;
    }

    public static void onConnectedToAdServerForDisconnecting() {
        isConnectedToAdServerForDisconnecting = true;
    }

    public static void onDisconnectedFromAdServerForDisconnecting() {
        isConnectedToAdServerForDisconnecting = false;
    }

    /**
     * Same self-correcting check as isConnectedToAdServer, applied to the disconnecting flag.
     */
    public static boolean isConnectedToAdServerForDisconnecting() {
        if ((V2rayController.getV2rayState() != VpnStateManager.STATE_CONNECTED) && isConnectedToAdServerForDisconnecting) {
            onDisconnectedFromAdServerForDisconnecting();
            V2rayController.StopV2ray(MainApplication.instance.getApplicationContext());
        }
        return isConnectedToAdServerForDisconnecting;
    }

    public static void connectToLastServer() {
        Logger.e("Tester", "connectToLastServer");
        // Stats listeners are removed first, so the stop below produces no UI callbacks through
        // them.
        VpnServiceImpl.DestroyService();
        V2rayController.StopV2ray(instance.getApplicationContext());
        onDisconnectedFromAdServerForDisconnecting();

        // The 400 ms delay gives the stop time to finish before the restart; the Handler posts to
        // the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastConnectedServer != null) {
                    V2rayController.StartV2ray(instance.getApplicationContext(), lastConnectedServer.getConfig(), null);
                } else {
                    Logger.e("Tester", "lastConnectedServer == null");
                }
            }
        }, 400);


    }
}
