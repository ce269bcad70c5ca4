package com.cynovia.app.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cynovia.app.Model.Server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide single instance that holds device attributes for log entries. Its fields are filled
 * once, from the first Activity passed in.
 */
public class RemoteLogger {
    private static RemoteLogger instance;
    private Activity activity;
    private String deviceId = "";
    private String carrierName;
    private String installerInfo = "";
    String locale = Locale.getDefault().getLanguage();

    private String logUrl = Configs.getInstance().getLogServerUrl();

    /**
     * Device attributes are read here, once. Later getInstance calls reuse them as they stand.
     */
    private RemoteLogger(Activity activity) {
        instance = this;
        this.activity = activity;
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        PackageManager pm = activity.getPackageManager();

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = tm.getNetworkOperatorName();
        // On Android 11 (R) and later the installer comes from getInstallSourceInfo, and below
        // that from the older call. Any exception sets the installation source to "--".
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installerInfo =
                        pm.getInstallSourceInfo("package name").getInstallingPackageName();
            } else {
                installerInfo = pm.getInstallerPackageName("package name");
            }
        } catch (Exception e) {
            installerInfo = "--";
            e.printStackTrace();
        }
    }

    /**
     * Lazy and not synchronized. The activity argument is used only on the first call; later calls
     * ignore it.
     */
    public static RemoteLogger getInstance(Activity activity) {
        if (instance == null)
            instance = new RemoteLogger(activity);
        return instance;
    }

    public void logSuccessfulConnection(final Server server) {
    }

    public void logFailedConnection(final Server server) {
    }

    public void logDisconnected(final Server server) {
    }

    public void logNewUserRegistered() {
    }

    /**
     * Keeps the brand from appearing twice when the model already starts with it. The check is
     * case-sensitive: manufacturer "samsung" with model "SM-G991B" gives "Samsung SM-G991B".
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
     * Uppercases the first letter at the start and after each whitespace, and leaves the rest
     * unchanged, so "lg electronics" becomes "Lg Electronics". Digits do not use up the flag, so
     * "1abc" gives "1Abc". Null or empty input is returned unchanged.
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
     * Attributes shared by every log entry. The map is raw, so its keys and values are untyped.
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
