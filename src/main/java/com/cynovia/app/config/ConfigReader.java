/*
 * Fills the "config" entry of a JSON object with app settings downloaded over HTTPS and kept in a
 * private SharedPreferences file. modifyConfig is the only public method. Its private helpers read
 * the cached text, test and decrement a reload counter, and store new text while resetting that
 * counter. The counter limits downloads: while settings are cached and the counter is above zero,
 * each call uses the cache and spends one unit, and at zero the next call downloads again. All
 * state lives in that preference file, reached through MainApplication.instance, which must
 * already be set when any method here runs.
 */
package com.cynovia.app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.text.TextUtils;

import com.cynovia.app.Application.MainApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigReader {

    /**
     * Preference file holding both the cached settings and the counter; renaming it loses the
     * cache, so the next call downloads.
     */
    private static final String PREF_NAME = "my_app_conf_v3";
    private static final String PREF_CONFIG__APP_SETTINGS = "appSettings";
    private static final String PREF_CONFIG__RELOAD_COUNTER = "reloadCounter";
    /**
     * Number of cached calls allowed between downloads; it is also the value read while no counter
     * has been stored.
     */
    private static final int DEFAULT_RELOAD_COUNTER = 5;

    /**
     * Replaces the "config" value of jsonObj with the app settings JSON, but only when that key is
     * already present. Settings come from the cache, or from the network once the reload counter
     * runs out, and stay cached when that download fails. Any other failure, including empty or
     * unparsable settings, leaves "config" as an empty object. jsonObj must not be null, because
     * the catch block's own put would then throw.
     */
    public static void modifyConfig(JSONObject jsonObj) {
        try {
            // Objects without a "config" key pass through untouched, with no preference access or
            // network use.
            if(jsonObj.has("config")) {
                // permitAll lifts StrictMode checks on the calling thread so the blocking request
                // below is allowed even on the main thread; the policy stays set after this method
                // returns.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                String appSettings = getCachedAppSettings();
                // With settings cached and a counter of 5, five calls use the cache and leave 4,
                // 3, 2, 1, 0; the sixth sees 0, downloads and resets the counter to 5. An empty
                // cache sends every call to the download branch, whatever the counter.
                if(!TextUtils.isEmpty(appSettings) && !canReceiveAppSettings()) {
                    reduceCounter();
                } else {
                    HttpsURLConnection con = null;
                    InputStreamReader isReader = null;
                    BufferedReader bufReader = null;
                    StringBuilder readTextBuf = new StringBuilder();
                    try {
                        URL url = new URL("https://app-config.example/config_v3.json");
                        con = (HttpsURLConnection) url.openConnection();
                        SSLContext sslcontext = SSLContext.getInstance("TLS");
                        // Null key and trust managers make the context use the platform defaults.
                        sslcontext.init(null, null, new SecureRandom());
                        con.setSSLSocketFactory(sslcontext.getSocketFactory());
                        // Both timeouts are in milliseconds, so connecting and reading may each
                        // block for up to 100 seconds.
                        con.setConnectTimeout(100000);
                        con.setReadTimeout(100000);
                        con.setRequestMethod("GET");
                        con.setDoInput(true);
                        con.connect();
                        // Any other status leaves the buffer empty, which the code below handles
                        // like a failed download.
                        if (con.getResponseCode() == 200) {
                            isReader = new InputStreamReader(con.getInputStream());
                            bufReader = new BufferedReader(isReader);
                            String line = bufReader.readLine();
                            while (line != null) {
                                // readLine drops line breaks, so the lines are joined with nothing
                                // between them.
                                readTextBuf.append(line);
                                line = bufReader.readLine();
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs whether or not the request succeeded; any exception while closing
                        // is dropped so it cannot mask the result.
                        try {
                            if (bufReader != null) bufReader.close();
                            if (isReader != null) isReader.close();
                            if (con != null) con.disconnect();
                        } catch (Exception ignored) {}
                    }
                    // A failed or non-200 fetch keeps the cached settings. With none cached,
                    // parsing throws here, and the empty cache forces a new download on the next
                    // call.
                    if (readTextBuf.length() > 0) appSettings = readTextBuf.toString();
                    // Runs after a failed download too, so the old cached text is written back and
                    // the count still restarts at 5.
                    updateAppSettingsCacheAndResetCounter(appSettings);
                }
                // A null or malformed settings string makes this JSONObject constructor throw,
                // which sends control to the catch below.
                jsonObj.put("config", new JSONObject(appSettings));
            }
        } catch (Exception ignored) {
            try {
                jsonObj.put("config", new JSONObject());
            } catch (JSONException ignored2) {}
        }
    }

    private static String getCachedAppSettings() {
        // Yields null when nothing has been cached yet; modifyConfig treats that the same as an
        // empty string.
        return MainApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_CONFIG__APP_SETTINGS, null);
    }

    private static boolean canReceiveAppSettings() {
        // A download is due only once the counter reaches zero or less; before anything is stored
        // it reads as 5.
        int reloadCounter = MainApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_CONFIG__RELOAD_COUNTER, DEFAULT_RELOAD_COUNTER);
        return reloadCounter <= 0;
    }

    private static void updateAppSettingsCacheAndResetCounter(String appSettings) {
        SharedPreferences.Editor editor = MainApplication.instance
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_CONFIG__APP_SETTINGS, appSettings);
        editor.putInt(PREF_CONFIG__RELOAD_COUNTER, DEFAULT_RELOAD_COUNTER);
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // the next call already sees the new values.
        editor.apply();
    }

    /**
     * Called only when the counter is above zero, so the stored value never goes below zero.
     */
    private static void reduceCounter() {
        int reloadCounter = MainApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(PREF_CONFIG__RELOAD_COUNTER, DEFAULT_RELOAD_COUNTER);
        reloadCounter -= 1;
        SharedPreferences.Editor editor = MainApplication.instance
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(PREF_CONFIG__RELOAD_COUNTER, reloadCounter);
        editor.apply();
    }

}
