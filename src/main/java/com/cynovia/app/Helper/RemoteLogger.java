/*
 * Sends connection events and new-user registrations as JSON POSTs to the log server URL taken
 * from Configs. A single instance is built from the first Activity passed in, and its constructor
 * reads the device ID, network operator name and installer package once. Each log call builds a
 * map of those device attributes, adds event and server fields where relevant, and queues it on a
 * lazily created Volley queue. Each event gets its own success and error callbacks. Connected,
 * failed and disconnected events are sent only when their Configs flag is on, while registration
 * is always sent.
 */
package com.cynovia.app.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cynovia.app.Model.Server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RemoteLogger {
    /**
     * The constructor sets this and getInstance reads it. Once it exists, the Activity argument of
     * later getInstance calls is not used.
     */
    private static RemoteLogger instance;
    private Activity activity;
    private String deviceId = "";
    private String carrierName;
    private String installerInfo = "";
    private RequestQueue queue;
    /**
     * Evaluated once, when the instance is constructed, so a later change of the default locale is
     * not reflected in the logs.
     */
    String locale = Locale.getDefault().getLanguage();

    /**
     * Read from Configs when the instance is built, and every post goes to this value.
     */
    private String logUrl = Configs.getInstance().getLogServerUrl();

    private RemoteLogger(Activity activity) {
        instance = this;
        this.activity = activity;
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        PackageManager pm = activity.getPackageManager();

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = tm.getNetworkOperatorName();
        // API 30 and up use getInstallSourceInfo, and older levels use getInstallerPackageName.
        // Any exception thrown by either call leaves the placeholder "--".
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installerInfo =
                        pm.getInstallSourceInfo(activity.getPackageName()).getInstallingPackageName();
            } else {
                installerInfo = pm.getInstallerPackageName(activity.getPackageName());
            }
        } catch (Exception e) {
            installerInfo = "--";
            e.printStackTrace();
        }
    }

    /**
     * The Activity from the first call becomes the context for the whole life of the instance,
     * including the Volley queue.
     */
    public static RemoteLogger getInstance(Activity activity) {
        if (instance == null)
            instance = new RemoteLogger(activity);
        return instance;
    }

    public void logSuccessfulConnection(final Server server) {
        if (Configs.getInstance().isConnectedlogenabled()) {
            post(getServerAttrs(server, "connected"), new ConnectedLogSuccess(this), new ConnectedLogError(this));
        }
    }

    public void logFailedConnection(final Server server) {
        if (Configs.getInstance().isConnectionfaliedlogenabled()) {
            post(getServerAttrs(server, "connection_failed"), new FailedConnectionLogSuccess(this), new FailedConnectionLogError(this));
        }
    }

    public void logDisconnected(final Server server) {
        if (Configs.getInstance().isDisconnectedlogenabled()) {
            post(getServerAttrs(server, "disconnected"), new DisconnectedLogSuccess(this), new DisconnectedLogError(this));
        }
    }

    /**
     * Sent regardless of any Configs flag. It carries only the default attributes, with no event
     * key.
     */
    public void logNewUserRegistered() {
        post(getDefAttrs(), new NewUserLogSuccess(this), new NewUserLogError(this));
    }

    /**
     * Posts the attributes as JSON to logUrl, on one request queue for every log entry.
     */
    private void post(Map attrs, Response.Listener<JSONObject> onSuccess, Response.ErrorListener onError) {
        // The queue is built from the Activity that was captured at construction.
        if (queue == null) queue = Volley.newRequestQueue(activity);
        queue.add(new JsonObjectRequest(Request.Method.POST, logUrl, new JSONObject(attrs), onSuccess, onError));
    }

    /**
     * Starts from a fresh default map, so each post owns its map. The keys event, server_id, ip
     * and hostname are added on top of the defaults.
     */
    private Map getServerAttrs(Server server, String event) {
        Map attrs = getDefAttrs();
        attrs.put("event", event);
        attrs.put("server_id", server.getId());
        attrs.put("ip", server.getIp());
        attrs.put("hostname", server.getHostname());
        return attrs;
    }

    /**
     * Avoids repeating the maker, using a case-sensitive prefix check. Manufacturer "acme" with
     * model "acme X1" gives "Acme X1", while model "Z9" gives "Acme Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character unchanged. Null or empty input comes back as is. A leading non-letter delays the
     * capital, so "9x" becomes "9X".
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * Builds a new HashMap on each call. Its values come from the fields set at construction plus
     * the current device name.
     */
    private Map getDefAttrs() {
        Map attrs = new HashMap();

        attrs.put("operator", carrierName);
        attrs.put("deviceId", deviceId);
        attrs.put("device_info", getDeviceName());
        attrs.put("locale", locale);
        attrs.put("installationSource", installerInfo);

        return attrs;
    }

}
