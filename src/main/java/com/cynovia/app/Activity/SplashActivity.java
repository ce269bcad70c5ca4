/*
 * Runs the launch screen as a chain of asynchronous steps: onCreate calls checkNetwork, whose GET
 * reply supplies the country and triggers LoadData; the DataService then calls back
 * onGetDataFromServerFinished, which may route traffic through an ad VPN before initAds; and the
 * splash-ad callbacks end in goToNextScreen, which opens MainActivity. Each stage moves the shared
 * progress bar forward (10, 15, 20, a timed climb, then 100). Retry dialogs re-enter the chain at
 * the stage that failed. State passes through MainApplication's static fields and VpnServiceImpl's
 * static VPN state.
 */
package com.cynovia.app.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.cynovia.app.Application.DataManager;
import com.cynovia.app.Application.DataService;
import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Application.VpnServiceImpl;
import com.cynovia.app.Helper.AdHelper;
import com.cynovia.app.Helper.Configs;
import com.cynovia.app.Helper.InternetHelper;
import com.cynovia.app.Helper.Logger;
import com.cynovia.app.Helper.UIHelper;
import com.cynovia.app.Helper.VpnStateManager;
import com.cynovia.app.Interface.DataServiceListener;
import com.cynovia.app.Interface.OnRetryListener;
import com.cynovia.app.Interface.SplashService;
import com.cynovia.app.Interface.VpnUiListener;
import com.cynovia.app.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements SplashService, DataServiceListener {
    private TextView txtProgress;
    private ProgressBar progressBar;
    /**
     * Read once in onCreate; LoadData requests data from every entry in order.
     */
    private String[] serverUrls;
    /**
     * Start time of the current startProgressBar loop; each delayed step compares it against the
     * value it captured, so it serves as a cancellation token.
     */
    private long startProgressbarTimeInMillis;
    private String TAG = "Tester";
    /**
     * Loads and shows the splash ad, which reports back through the SplashService callbacks
     * OnSplashAdLoaded, OnSplashAdDismissed, OnSplashAdTimeout and OnSplashAdFailedToLoad.
     */
    AdHelper adHelper = null;
    /**
     * Set when the user's VPN was stopped to make room for the ad VPN; the ad VPN callbacks use it
     * to decide whether the previous server must be restored.
     */
    private boolean isDisconnectedForAdVpn;
    /**
     * Non-null only after the ad VPN path was taken; goToNextScreen destroys it before leaving.
     */
    VpnServiceImpl vpnService;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverUrls = Configs.getInstance().getServerUrls();
        adHelper = new AdHelper(this);
        setContentView(R.layout.activity_splash_screen);
        MainApplication.currentActivity = "SplashActivity";

        progressBar = findViewById(R.id.progressBar);
        txtProgress = findViewById(R.id.txtProgress);
        Logger.e(TAG, "Progress :" + 10 + "%");
        showProgress(10);
        checkNetwork();
    }

    private void showProgress(int percentage) {
        // Values above 100 are clamped; lower values pass through unchanged.
        if (percentage >= 100) percentage = 100;
        txtProgress.setText(percentage + "%");

        progressBar.setProgress(percentage);

    }

    private void LoadData() {

        // Offer a retry if no server answered within 10 seconds
        new Handler().postDelayed(() -> {
            // Each call to LoadData, retries included, posts its own check, so the offer appears
            // only if the static flag is still false 10 s after that call.
            if (!DataService.isDataLoaded) {
                UIHelper.showServiceNotAvailable(SplashActivity.this, v -> {
                    LoadData();
                });
            }
        }, 10000);

        Logger.e(TAG, "LoadData");
        if (InternetHelper.isNetworkAvailable(SplashActivity.this)) {

            DataService dataService = new DataService(SplashActivity.this, SplashActivity.this);
            // All URLs are requested through one DataService; a failure to start one request is
            // logged and the loop moves on to the next URL.
            for (String url : serverUrls) {
                try {
                    dataService.getData(url);
                } catch (Exception e) {

                    Logger.e(TAG, "LoadData Error : " + e.getMessage());
                    e.printStackTrace();
                }
            }

        } else {
            UIHelper.showInternetAlertDialog(this, v -> LoadData());
        }
    }

    private void checkNetwork() {
        Logger.e(TAG, "checkNetwork");
        // Without a network the GET is never sent; the dialog reruns this whole check once the
        // user confirms.
        if (!InternetHelper.isNetworkAvailable(SplashActivity.this)) {
            showInternetOnReachableDialog(() -> {
                checkNetwork();
            });
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Configs.getInstance().getCheckNetworkUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.e(TAG, "checkNetwork onResponse");


                try {
                    // The country is lowercased with Locale.ROOT so the result does not depend on
                    // the device language; a missing "country" key throws JSONException, and
                    // loading still continues below.
                    MainApplication.Country = response.getString("country").toLowerCase(Locale.ROOT);

                    // The country is saved to preferences only while the VPN is disconnected.
                    if (VpnServiceImpl.getCurrentState() == VpnStateManager.STATE_DISCONNECTED) {
                        MainApplication.prefManager.SaveStringData("country", MainApplication.Country);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                showProgress(15);

                LoadData();


            }
        }, error -> {
            error.printStackTrace();
            Logger.e(TAG, "checkNetwork onErrorResponse");
            // Any connected VPN is stopped before the retry dialog is shown.
            disconnectVpnConnection();
            showInternetOnReachableDialog(new OnRetryListener() {
                @Override
                public void onRetryClicked() {

                    checkNetwork();


                }
            });

        });

        // One queue serves every check of this screen, retries included.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        // Volley's second argument counts retries, not attempts, so a configured count of 3 gives
        // 2 retries, or 3 attempts in total, each using the configured timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Configs.getInstance().getCheckNetworkTimeout(),
                (Configs.getInstance().getCheckNetworkRetryCount() - 1), DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    private void showInternetOnReachableDialog(OnRetryListener listener) {
        // Not cancelable, so the user must choose between retrying and quitting.
        AlertDialog 		 dialog = new AlertDialog.Builder(SplashActivity.this,R.style.disconnectdialog)
                .setTitle(R.string.nointernt_title)
                .setMessage(R.string.nointernt_content)
                .setCancelable(false)

                .setPositiveButton(R.string.nointernt_positive_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs the listener only if a network is actually present; otherwise
                        // a fresh dialog with the same listener replaces this one, so the loop
                        // continues until the network returns or the user quits.
                        if (InternetHelper.isNetworkAvailable(SplashActivity.this)) {
                            if (listener != null) {

                                listener.onRetryClicked();
                            }
                        }else {

                            showInternetOnReachableDialog(listener);
                        }
                    }
                })
                .setNegativeButton(R.string.nointernt_negetive_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Quitting ends the whole process rather than just this activity.
                        System.exit(0);
                    }
                })

                .create();

        // A dialog is not shown on a finishing activity; the activity is finished instead.
        if (!isFinishing()) dialog.show();
        else finish();

    }

    private void disconnectVpnConnection() {
        Logger.e(TAG, "disconnectVpnConnection");
        // The VPN is stopped only when it is connected, but the last connected server is cleared
        // in every case.
        if (VpnServiceImpl.getCurrentState() == VpnStateManager.STATE_CONNECTED) {
            Logger.e("Ravel", "V2RAY_TUN_CONNECTED");


            VpnServiceImpl.StopVPNService();
        }
        MainApplication.lastConnectedServer = null;


    }

    /**
     * Countdown that drives the progress bar from 20 toward 100 while the ad stage runs.
     */
    CountDownTimer timer;

    private void startProgressWithCounting() {
        Logger.e(TAG, "startProgressWithCounting");
        Configs configs = Configs.getInstance();
        int timeout;
        if (configs.isAdVpnServiceEnabled()) {
            // Adds a 2 s margin to the splash timeout, and, for the ad VPN, 3 s per traffic check
            // plus the traffic timeout per check, for every server attempt. For example, a splash
            // timeout of 5000, 2 server retries, 3 traffic retries and a 4000 ms traffic timeout
            // give 7000 + 2·9000 + 24000 = 49000 ms.
            timeout = (configs.getSplashTimeOut() + 2 * 1000) +
                    (configs.getAdVpnServerRetryCount() * (configs.getCheckAdVpnTrafficRetryCount() * 3 * 1000) +
                            (configs.getAdVpnServerRetryCount() * configs.getCheckAdVpnTrafficRetryCount() * configs.getCheckTrafficAdVpnTimeout()));
        } else {
            timeout = (configs.getSplashTimeOut() + 2 * 1000);
        }
        Logger.e("Bug", "startProgressWithCounting Timeout : " + timeout);
        timer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long l) {
                if (isFinishing()) return;
                // The step is sized so that about timeout/1000 ticks add roughly 80 points in
                // total, covering 20 to 100. The cast drops the fraction: a 7000 ms timeout gives
                // 80000/7000 ≈ 11.4, so the bar moves 11 points per tick, and showProgress clamps
                // the total at 100.
                float increment = (float) (80 * 1000) / timeout;
                int previousSeprogress = progressBar.getProgress();
                showProgress(previousSeprogress + (int) increment);
            }

            @Override
            public void onFinish() {
                Logger.e("Bug", "startProgressWithCounting onFinish");

            }
        }.start();
    }

    @Override
    public void onGetDataFromServerFinished() {
        Logger.e(TAG, "onGetDataFromServerFinished");
        Logger.e("Bug", "onGetDataFromServerFinished");


        // Called by DataService once server data is in; it starts the ad stage.
        showProgress(20);

        startProgressWithCounting();

        // When the user's VPN is up and the ad VPN may replace it, the user's VPN is stopped first
        // and the flag records this.
        if (MainApplication.isAdVpnAllowedOnConnected()) {
            Logger.e(TAG, "onGetDataFromServerFinished -> isAdVpnAllowedOnConnected");
            VpnServiceImpl.StopVPNService();

            isDisconnectedForAdVpn = true;
        }
        // The ad VPN setup runs 500 ms after the stop call above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (MainApplication.isAdVpnAllowed()) {
                    Logger.e(TAG, "onGetDataFromServerFinished -> isAdVpnAllowed");
                    // Tries the ad servers using the configured server retry count, connection
                    // verification, traffic timeout and traffic retry count; only the success and
                    // total-failure callbacks act. Either outcome leads to initAds.
                    vpnService = new VpnServiceImpl(SplashActivity.this, DataManager.getAdServers(), new VpnUiListener() {
                        @Override
                        public void onBeforeConnected() {

                        }

                        @Override
                        public void onConnecting() {

                        }

                        @Override
                        public void onConnected() {

                        }

                        @Override
                        public void onServerNotReachable() {

                        }

                        @Override
                        public void onConnectedSuccessfully() {
                            Logger.e("Bug", "onConnectedSuccessfully");
                            if (isDisconnectedForAdVpn) {
                                Logger.e(TAG, "onGetDataFromServerFinished -> VpnService -> onConnectedSuccessfully");
                                MainApplication.onConnectedToAdServerForDisconnecting();
                            } else {
                                Logger.e(TAG, "onGetDataFromServerFinished -> VpnService -> onConnectedToAdServer");
                                MainApplication.onConnectedToAdServer();
                            }
                            // Records which ad server ended up connected.
                            MainApplication.lastConnectedAdServer = VpnServiceImpl.selectedServer;

                            initAds();
                        }

                        @Override
                        public void onVpnCompletelyFailedToConnect() {
                            Logger.e("Bug", "onVpnCompletelyFailedToConnect");
                            Logger.e(TAG, "onGetDataFromServerFinished -> VpnService -> onVpnCompletelyFailedToConnect");

                            // If the user's VPN was stopped for the ad VPN, it is reconnected to
                            // the last server, and ads start 1 s after that request.
                            if (isDisconnectedForAdVpn) {
                                Logger.e(TAG, "onGetDataFromServerFinished -> VpnService -> isDisconnectedForAdVpn");
                                MainApplication.connectToLastServer();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initAds();
                                    }
                                }, 1000);

                            } else {
                                Logger.e(TAG, "onGetDataFromServerFinished -> VpnService -> not isDisconnectedForAdVpn");
                                initAds();
                            }

                        }

                        @Override
                        public void onDisconnected() {

                        }

                        @Override
                        public void OnStatReceived() {

                        }
                    }, Configs.getInstance().getAdVpnServerRetryCount(),
                            Configs.getInstance().getShouldVerifyAdVpnConnection(),
                            Configs.getInstance().getCheckTrafficAdVpnTimeout(),
                            Configs.getInstance().getCheckAdVpnTrafficRetryCount());

                    vpnService.initVpn(false);
                    vpnService.StartVPN();
                } else {
                    Logger.e(TAG, "onGetDataFromServerFinished -> Normal Ad Loading");
                    initAds();
                }
            }
        }, 500);


    }

    @Override
    public void onGetDataFromServerFailed() {
        // Only logs; any retry offer comes from the delayed check posted in LoadData.
        Logger.e(TAG, "SplashActivity-> onGetDataFromServerFailed");

    }

    @Override
    public void OnSplashAdDismissed() {
        Logger.e(TAG, "SplashActivity-> OnSplashAdDismissed->gotonextserver");
        // Dismissal, timeout and load failure all leave the splash at once with a zero delay.
        goToNextScreen(0);
    }

    @Override
    public void OnSplashAdTimeout() {
        Logger.e(TAG, "SplashActivity-> OnSplashAdTimeout->gotonextserver");
        goToNextScreen(0);
    }

    @Override
    public void OnSplashAdLoaded() {
        showProgress(100);
        // The ad is shown only while this instance is the last launched activity; otherwise only
        // the progress reaches 100.
        if (MainApplication.lastLaunchedActivity == this) {
            adHelper.showSplashAd();
        }
    }

    @Override
    public void OnSplashAdFailedToLoad() {
        Logger.e(TAG, "SplashActivity-> OnSplashAdFailedToLoad->goToNextScreen");

        goToNextScreen(0);
    }


    public void goToNextScreen(long delay) {
        Logger.e("Bug", "goToNextScreen");
        showProgress(100);
        // Even with a zero delay, the move is posted, so it runs after the current message on the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                try {


                    // If the app is minimized or this screen is already finishing, the screen just
                    // closes without starting MainActivity.
                    if (MainApplication.isMinimized || isFinishing()) {
                        finish();
                    } else {
                        // The ad VPN helper is released before leaving, if one was created.
                        if (vpnService != null) {
                            vpnService.Destroy();
                        }

                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);

                        startActivity(mainIntent);
                        finish();

                        Logger.e("Bug", "Start MainActivity");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                    Logger.e("Bug", "Exception Start MainActivity");
                }


            }
        }, delay);
    }


    private void initAds() {
        Logger.e(TAG, "initAds");
        Logger.e("Bug", "initAds");

        // Ad loading starts only after the ads SDK reports initialization complete.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Logger.e(TAG, "onInitializationComplete");
                // The splash ad is loaded only if currentActivity still holds the name set in
                // onCreate.
                if (MainApplication.currentActivity== "SplashActivity")
                adHelper.loadSplashAd();

            }
        });

    }

    /**
     * Self-repeating progress step, run once per second: each run adds perviousPercentage/timeout
     * to the bar. For example, 50 and 10 give 5 points per second.
     */
    private void startProgressBar(int timeout, int endPercentage, boolean init, int perviousPercentage) {
        Logger.e(TAG, "timeout splash : " + timeout);
        // Only the first call of a loop stamps the start time; its repeats pass init as false and
        // keep the same stamp.
        if (init) startProgressbarTimeInMillis = System.currentTimeMillis();
        float increment = (float) perviousPercentage / timeout;

        int previousSeprogress = progressBar.getProgress();


        // The loop stops once the bar reaches endPercentage, unless that end is 100; with 100 it
        // keeps running, and showProgress clamps the bar.
        if (previousSeprogress >= endPercentage && endPercentage != 100) return;
        showProgress(previousSeprogress + (int) increment);

        // A newer call resets the start time, which cancels this loop
        long startTime = startProgressbarTimeInMillis;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reschedules itself with the same arguments while the screen is alive and no
                // newer loop has started.
                if (!isFinishing() && startTime == startProgressbarTimeInMillis) {

                    startProgressBar(timeout, endPercentage, false, perviousPercentage);
                } else {
                    Logger.e(TAG, "startProgressBar canceled");
                }
            }
        }, 1000);
    }

}
