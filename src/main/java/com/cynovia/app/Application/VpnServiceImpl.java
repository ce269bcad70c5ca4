/*
 * Drives V2Ray connections over a list of servers for one activity and reports progress to a
 * VpnUiListener. initVpn must run first: it initializes V2rayController and registers the stats
 * listener, which records the duration on every callback and turns state changes into listener
 * calls. StartVPN connects to the server at the current index. On CONNECTED, an optional HTTP
 * check through Volley confirms traffic, retrying until its counter runs out, then moves on to the
 * next server. Each server switch spends one connect try, and when the tries are used up the VPN
 * is stopped and the listener is told it failed.
 */
package com.cynovia.app.Application;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cynovia.app.Helper.Configs;
import com.cynovia.app.Helper.Logger;
import com.cynovia.app.Helper.RemoteLogger;
import com.cynovia.app.Helper.VpnStateManager;
import com.cynovia.app.Interface.VPNService;
import com.cynovia.app.Interface.VpnUiListener;
import com.cynovia.app.Model.Server;
import com.cynovia.app.R;
import com.vpn.lib.v2ray.V2rayController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VpnServiceImpl implements VPNService {
    private Activity context;
    private VpnUiListener uiListener;
    private List<Server> serverSource;
    /**
     * Static and set by getNextServer; the remote logger reports connections, failures and
     * disconnections against it.
     */
    public static Server selectedServer;
    /**
     * Remaining server switches; onServerNotReachable decrements it and gives up at zero.
     */
    private int serverConnectTryCount;
    /**
     * Configured number of verification attempts per server, used to reset the working counter
     * below.
     */
    private int checkTrafficRetryCount;
    /**
     * Working counter of verification attempts left for the current server, reset in getNextServer
     * and decremented on each failed check.
     */
    private int _checkTrafficRetryCount;
    /**
     * Per-request timeout in milliseconds, passed to DefaultRetryPolicy.
     */
    private int checkTrafficTimeout;
    private boolean shouldVerifyConnection = false;
    public static String Server_ID;
    public static String Duration ;
    /**
     * Position in serverSource of the server to use next; getNextServer wraps it back to 0.
     */
    private int index = 0;
    /**
     * Static, so it is shared by every instance; holds the last state the listener acted on, not
     * the live V2Ray state.
     */
    private static int currentState = VpnStateManager.STATE_DISCONNECTED;
    private RequestQueue queue;

    /**
     * Fields are assigned before the null check, and a null activity throws
     * IllegalArgumentException.
     */
    public VpnServiceImpl(Activity activity, List<Server> servers, VpnUiListener listener, int serverConnectTryCount, boolean shouldVerifyConnection, int checkTrafficTimeout, int checkTrafficRetryCount) {
        context = activity;
        serverSource = servers;
        uiListener = listener;
        this.serverConnectTryCount = serverConnectTryCount;
        this.shouldVerifyConnection = shouldVerifyConnection;
        this.checkTrafficRetryCount = checkTrafficRetryCount;
        this._checkTrafficRetryCount = checkTrafficRetryCount;
        this.checkTrafficTimeout = checkTrafficTimeout;
        if (context == null)
            throw new IllegalArgumentException("Activity is null");
    }

    public void SetConfigIndex(int configIndex) {
        index = configIndex;
    }

    /**
     * Linear search returning the first server whose id matches, or null for a null list or no
     * match.
     */
    public Server findServerById(String Id) {

        if (serverSource == null) {
            return null;
        }

        for (Server server : serverSource) {

            if (server.getId().contentEquals(Id)) {
                return server;
            }

        }
        return null;
    }

    /**
     * Returns 0 both for a match at position 0 and for no match or a null list, so callers cannot
     * tell these apart.
     */
    public int getServerIndex(String Id) {

        if (serverSource == null) {
            return 0;
        }
        int index = 0;
        for (Server server : serverSource) {

            if (server.getId().contentEquals(Id)) {
                return index;
            }
            index++;

        }
        return 0;
    }


    /**
     * Reads the live V2Ray state rather than the currentState field.
     */
    public static int getCurrentState() {
        return V2rayController.getV2rayState();
    }


    private void registerListener() {
        {
            V2rayController.registerV2rayStatsListener((state, duration, upload, download, uploadSpeed, downloadSpeed) -> {
                // Duration and onStatReceived update on every stats callback, before the
                // state-change filter below.
                Duration = duration;
                uiListener.OnStatReceived();

                // Repeated callbacks with an unchanged state stop here, so each transition reaches
                // the listener once.
                if(currentState == state){
                    return;
                }



                switch (state) {
                    case VpnStateManager.STATE_CONNECTED:
                        try {
                            onBeforeConnected();
                            // currentState changes only after onBeforeConnected returns; if it
                            // throws, the state stays old and the next CONNECTED callback tries
                            // again.
                            currentState = state;
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        break;
                    case VpnStateManager.STATE_CONNECTING:
                        try {
                            if (uiListener != null)
                                uiListener.onConnecting();
                            currentState = state;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case VpnStateManager.STATE_DISCONNECTED:
                        try {
                            if (selectedServer != null) {
                                try {
                                    // A logging failure is ignored so the listener still hears
                                    // about the disconnection.
                                    RemoteLogger.getInstance(MainApplication.lastLaunchedActivity).logDisconnected(selectedServer);
                                } catch (Exception err) {

                                }
                            }
                            if (uiListener != null)
                                uiListener.onDisconnected();
                            currentState = state;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }


            });

        }
    }

    public void initVpn(boolean restart) {
        Logger.e("Tester", "initVpn");
        try {


            // A NameNotFoundException only skips init; the listener below is still registered.
            ApplicationInfo applicationInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            V2rayController.init(context, applicationInfo.icon, context.getResources().getString(R.string.app));


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }


        // When restarting a connected tunnel, registration waits 400 ms after the stop is
        // requested.
        if (restart) {
            if (V2rayController.getV2rayState() == VpnStateManager.STATE_CONNECTED) {
                StopVPN();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerListener();
                    }
                }, 400);
                return;

            } else {
                registerListener();
            }
        } else {
            registerListener();
        }
    }


    private void onBeforeConnected() {
        Logger.e("Tester", "onBeforeConnected");
        if (uiListener != null)
            uiListener.onBeforeConnected();
        // With verification off, CONNECTED counts as success straight away.
        if (shouldVerifyConnection) {
            verifyVpnConnection();
        } else {
            onConnectedSuccessfully();
        }
    }

    public Server getNextServer(boolean force) {
        Server server;
        if (serverSource.size() > 0) {

            // force moves to the next server. Example: with 3 servers and index 2, force makes it
            // 3, which wraps to 0.
            if (force) {
                index++;
            }
            if (index > serverSource.size() - 1) {
                index = 0;
            }
            server = serverSource.get(index);
            Server_ID = server.getId();
            selectedServer = server;
            Logger.e("Tester", "getNextServer(" + force + ")");
            // Each newly chosen server gets the full verification retry budget.
            _checkTrafficRetryCount = checkTrafficRetryCount;
        } else {
            // An empty list throws IllegalArgumentException.
            if (serverSource.size() == 0) {
                throw new IllegalArgumentException("No Server");
            }
            return serverSource.get(0);

        }


        return server;
    }


    @Override
    public void StartVPN() {
        Logger.e("Tester", "StartVPN : " + getCurrentState());
        // Uses the current index without advancing it.
        V2rayController.StartV2ray(context, getNextServer(false).getConfig(), null);
    }

    private void verifyVpnConnection() {

        // While the app is in the background no request is sent, and neither success nor failure
        // is reported.
        if(MainApplication.isMinimized) {
            Logger.e("Tester", "verifyVpnConnection is minimized");
            return;
        }
        Logger.e("Tester", "verifyVpnConnection");
        Map<String, String> stringMap = new HashMap<>();
        String url;

        // Checking the ad-server flag may clear it and stop V2Ray if the tunnel is not connected.
        if (MainApplication.isConnectedToAdServer()) {
            url = Configs.getInstance().getVerifyAdVpnConnectionUrl();
        } else {
            url = Configs.getInstance().getVerfiyConnectionUrl();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url, new JSONObject(stringMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any JSON response counts as success; its content is not read.
                onConnectedSuccessfully();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Example: with a retry count of 3, the first failure leaves 2 and retries, the
                // second leaves 1 and retries, and the third reaches 0 and gives up on the server.
                _checkTrafficRetryCount--;
                if (_checkTrafficRetryCount > 0) {
                    verifyVpnConnection();
                } else {
                    onServerNotReachable();

                }

            }
        });
        // One queue serves every check of this instance, retries included.
        if (queue == null) queue = Volley.newRequestQueue(context);
        // Volley's own retries are set to 0, so retries come only from the error listener above.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(checkTrafficTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    private void onConnectedSuccessfully() {
        Logger.e("Tester", "onConnectedSuccessfully");
        RemoteLogger.getInstance(context).logSuccessfulConnection(selectedServer);

        if (uiListener != null)
            uiListener.onConnectedSuccessfully();

    }

    private void onServerNotReachable() {
        Logger.e("Tester", "onServerNotReachable");
        Logger.e("Bug", "onServerNotReachable");
        // One decrement is made per unreachable server, down to zero. Example: a starting count of
        // 3 tries three servers, and the third failure and every later one give up. A negative
        // count never reaches zero, so the servers are tried in turn without end.
        if (serverConnectTryCount > 0) serverConnectTryCount--;
        if (serverConnectTryCount == 0) {
            onAdVpnCompletelyFailed();
            return;
        }

        Logger.e("Tester", "Main -> onServerNotReachable");
        // Stop, wait 500 ms, log the failure, wait 500 ms more, then start the next server with
        // index advanced.
        V2rayController.StopV2ray(context.getApplicationContext());
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RemoteLogger.getInstance(context).logFailedConnection(selectedServer);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("Bug", "onServerNotReachable StartV2ray");
                        V2rayController.StartV2ray(context, getNextServer(true).getConfig(), null);
                    }
                }, 500);

            }
        }, 500);


    }

    @Override
    public void StopVPN() {
        StopVPNService();
    }

    /**
     * Stops only when not already disconnected, using lastLaunchedActivity's application context.
     */
    public static void StopVPNService() {
        Logger.e("Tester", "VPNServiceImpl->StopVPN");
        if(getCurrentState() != VpnStateManager.STATE_DISCONNECTED)
        V2rayController.StopV2ray(MainApplication.lastLaunchedActivity.getApplicationContext());

    }

    /**
     * Starts the default config unless the tunnel is already connected.
     */
    public static void StartVPNService() {
        if(getCurrentState() != VpnStateManager.STATE_CONNECTED)
            V2rayController.StartV2ray(MainApplication.lastLaunchedActivity, GetDefaultConfig(), null);
    }


    public static String GetDefaultConfig() {
        Logger.e("Tamsin", "GetDefaultConfig : " + Server.getDefaultConfig());
        return Server.getDefaultConfig();
    }

    @Override
    public void Destroy() {
        DestroyService();
    }

    /**
     * Removes stats listeners only; the tunnel keeps running.
     */
    public static void DestroyService() {

        V2rayController.unRegisterV2rayStatsListeners();

    }

    /**
     * Stop, wait 500 ms, log the failure, wait 500 ms more, then tell the listener the connection
     * failed.
     */
    private void onAdVpnCompletelyFailed() {
        Logger.e("Tester", "onAdVpnCompletelyFailed");
        Logger.e("Bug", "onServerNotReachable");
        StopVPN();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RemoteLogger.getInstance(context).logFailedConnection(selectedServer);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (uiListener != null) {
                            uiListener.onVpnCompletelyFailedToConnect();
                        }
                    }
                }, 500);
            }
        }, 500);


    }
}
