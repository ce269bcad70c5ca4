/*
 * Holds app-wide settings in one lazily created object: ad unit IDs, update texts and links, the
 * backend URL list, connection-check URLs with their timeouts and retry counts, ad VPN options and
 * log switches. Callers reach it through getInstance and fill it with setters; most getters return
 * the stored field or its starting default. The ad unit setters turn an empty string into null, so
 * a blank value reads back as null. Server URLs are stored in MainApplication.prefManager and read
 * back from there, and getUpdateLink reads the static Values JSON, which must be assigned before
 * that call.
 */
package com.cynovia.app.Helper;

import android.os.Build;

import com.cynovia.app.Application.MainApplication;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Configs {
    /**
     * Assigns instance here as well as in getInstance; both store the same new object.
     */
    private Configs() {
        instance = this;
    }
    /**
     * Creates the object on the first call and returns that same object on every later call, as
     * long as nothing clears instance.
     */
    public static Configs getInstance() {
        if (null == instance) {
            instance = new Configs();
        }
        return instance;
    }

    private static Configs instance;
    /**
     * Public and static and assigned outside this class; getUpdateLink calls has on it directly,
     * so it must be set before that method runs.
     */
    public static JSONObject Values;
    /**
     * Starts empty, so getGplaylink builds a store link until a real value is set.
     */
    private String gplaylink = "";
    /**
     * Starts as null, not empty, which matters for getDownLink and getUpdateLink because both only
     * test for the empty string.
     */
    private String downLink;
    private String nativeAd;
    private String rewarded;
    private String splash;
    private String dcunit;
    private String bcunit;
    private String acunit;
    private String appId;
    private String updateText;
    private String buttonText;
    /**
     * Written by setServerUrls, while getServerUrls reads the saved preference instead of this
     * field.
     */
    private String[] serverUrls;
    private boolean shouldVerifyConnection = true;
    private int isForceUpdate;
    /**
     * Timeouts and retry counts are plain values passed through their getters unchanged; nothing
     * here checks that they are positive.
     */
    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 2;
    /**
     * The general check, the network check and the ad VPN check start with the same URL, but each
     * has its own setter, so they can differ later.
     */
    private String verfiyConnectionUrl = "http://ip-api.com/json/";
    private String checkNetworkUrl = "http://ip-api.com/json/";
    private int checkNetworkTimeout = 5000;
    private int checkNetworkRetryCount = 1;
    private int getDataTimeout = 5000;
    private int getDataRetryCount = 2;
    private int splashTimeOut = 10000;
    private int adTimeOut = 10000;

    private long version;

    /**
     * 5 * 1000 * 60 evaluates to 300000, and the line below to 60000; both products fit in int
     * before widening to long.
     */
    private long afterShowTimeout = 5 * 1000 * 60; //5m
    private long appInBackgroundTimeout = 1 * 1000 * 60; //1m
    public boolean isFirstRun() {
        // The key includes MainApplication.version, so each version keeps its own flag; version 12
        // reads "first_open_12". The flag is set on the first run, and later runs find it set.
        boolean first_open = MainApplication.prefManager.ReadBool("first_open_" + Objects.toString(MainApplication.version));
        if (!first_open) {
            // Saving before returning means a second call in the same process already returns
            // false, so only the first caller for a version sees true.
            MainApplication.prefManager.SaveBoolData("first_open_" + Objects.toString(MainApplication.version), true);
            return true;
        }
        return false;
    }

    /**
     * Only an exact empty string gets the fixed fallback; a null downLink, its state before
     * setDownLink runs, is returned as null because "".equals(null) is false.
     */
    public String getDownLink() {
        if ("".equals(downLink)) {
            return "http://app.example";
        }

        return downLink;
    }

    public void setDownLink(String downLink) {
        this.downLink = downLink;
    }

    public String getNativeAd() {
        return nativeAd;
    }

    /**
     * An empty string becomes null so callers test one case for an absent unit; a null argument
     * also stores null. setRewarded, setSplash and the three unit setters below use the same rule.
     */
    public void setNativeAd(String nativeAd) {
        if ("".equals(nativeAd)) {
            this.nativeAd = null;
        } else {
            this.nativeAd = nativeAd;
        }
    }

    public String getRewarded() {
        return rewarded;
    }

    public void setRewarded(String rewarded) {
        if ("".equals(rewarded)) {
            this.rewarded = null;
        } else {
            this.rewarded = rewarded;
        }
    }

    public String getSplash() {
        return splash;
    }

    public void setSplash(String splash) {
        if ("".equals(splash)) {
            this.splash = null;
        } else {
            this.splash = splash;
        }
    }

    public String getDcunit() {
        return dcunit;
    }

    public void setDcunit(String dcunit) {
        if ("".equals(dcunit)) {
            this.dcunit = null;
        } else {
            this.dcunit = dcunit;
        }
    }

    public String getBcunit() {
        return bcunit;
    }

    public void setBcunit(String value) {
        if ("".equals(value)) {
            this.bcunit = null;
        } else {
            this.bcunit = value;
        }
    }

    public String getAcunit() {
        return acunit;
    }

    public void setAcunit(String acunit) {
        if ("".equals(acunit)) {
            this.acunit = null;
        } else {
            this.acunit = acunit;
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returned by getUpdateText on devices whose language is "fa"; filled by setUpdateText_fa.
     */
    private String updateText_fa;

    /**
     * Chooses by the default locale's language at call time with no fallback: on an "fa" device it
     * returns updateText_fa even when that was never set and is null.
     */
    public String getUpdateText() {
        String lng = Locale.getDefault().getLanguage();
        if ("fa".equals(lng)) {
            return this.updateText_fa;
        }
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public boolean getShouldVerifyConnection() {
        return shouldVerifyConnection;
    }

    public void setShouldVerifyConnection(boolean shouldVerifyConnection) {
        this.shouldVerifyConnection = shouldVerifyConnection;
    }

    public int getCheckTrafficTimeout() {
        return checkTrafficTimeout;
    }

    public void setCheckTrafficTimeout(int checkTrafficTimeout) {
        this.checkTrafficTimeout = checkTrafficTimeout;
    }

    public int getCheckTrafficRetryCount() {
        return checkTrafficRetryCount;
    }

    public void setCheckTrafficRetryCount(int checkTrafficRetryCount) {
        this.checkTrafficRetryCount = checkTrafficRetryCount;
    }

    public int getSplashTimeOut() {
        return splashTimeOut;
    }

    public void setSplashTimeOut(int splashTimeOut) {
        this.splashTimeOut = splashTimeOut;
    }

    public long getAfterShowTimeout() {
        return afterShowTimeout;
    }

    public void setAfterShowTimeout(long afterShowTimeout) {
        this.afterShowTimeout = afterShowTimeout;
    }

    public long getAppInBackgroundTimeout() {
        return appInBackgroundTimeout;
    }

    public void setAppInBackgroundTimeout(long appInBackgroundTimeout) {
        this.appInBackgroundTimeout = appInBackgroundTimeout;
    }
    private boolean isAdVpnServiceEnabled = true;

    public boolean isAdVpnServiceEnabled() {
        return isAdVpnServiceEnabled;
    }
    public void setAdVpnServiceEnabled(boolean adVpnServiceEnabled) {
        isAdVpnServiceEnabled = adVpnServiceEnabled;
    }
    /**
     * These ad VPN options are separate values from isAdVpnServiceEnabled; turning that flag off
     * leaves them unchanged.
     */
    private boolean isAdVpnServiceEnabledOnConnected = true;
    private boolean shouldVerifyAdVpnConnection = true;
    private String verifyAdVpnConnectionUrl = "http://ip-api.com/json/";
    private int checkTrafficAdVpnTimeout = 2000;
    private int checkAdVpnTrafficRetryCount = 2;
    private int adVpnServerRetryCount = 3;
    /**
     * 1000 * 60 evaluates to 60000, matching the 60s note.
     */
    private int adVpnServerDisconnectTimeout = 1000 * 60; //60s
    private boolean connectedlogenabled = true;
    private boolean disconnectedlogenabled = true;
    private boolean connectionfaliedlogenabled = true;
    /**
     * Starts empty rather than null, unlike downLink.
     */
    private String logServerUrl = "";

    /**
     * Reads the comma-joined list that setServerUrls saved, so the result reflects the last saved
     * list. With nothing saved, or an empty string, it returns three built-in URLs.
     */
    public String[] getServerUrls() {
        String urls = MainApplication.prefManager.ReadString("backend_urls");

        Logger.e("Tester",urls);

        if (urls == null || urls.isEmpty()) {
            return new String[]{"https://raw.githubusercontent.com/example-user/api/master/config.json", "https://api.app.example/all", "https://drive.google.com/uc?export=download&id=DRIVE_FILE_ID"};
        }
        // Splits on commas without trimming: "a, b" yields "a" and " b". String.split drops
        // trailing empty pieces, so "a,b," yields two entries.
        return urls.split(",");
    }

    public void setServerUrls(String[] serverUrls) {
        // Joins with commas, so a URL that itself contains a comma comes back from getServerUrls
        // as two entries; a null array makes String.join throw.
        MainApplication.prefManager.SaveStringData("backend_urls",String.join(",",serverUrls));
        this.serverUrls = serverUrls;
    }

    public boolean getShouldVerifyAdVpnConnection() {
        return shouldVerifyAdVpnConnection;
    }

    public void setShouldVerifyAdVpnConnection(boolean shouldVerifyAdVpnConnection) {
        this.shouldVerifyAdVpnConnection = shouldVerifyAdVpnConnection;
    }

    public int getCheckTrafficAdVpnTimeout() {
        return checkTrafficAdVpnTimeout;
    }

    public void setCheckTrafficAdVpnTimeout(int checkTrafficAdVpnTimeout) {
        this.checkTrafficAdVpnTimeout = checkTrafficAdVpnTimeout;
    }

    public int getCheckAdVpnTrafficRetryCount() {
        return checkAdVpnTrafficRetryCount;
    }

    public void setCheckAdVpnTrafficRetryCount(int checkAdVpnTrafficRetryCount) {
        this.checkAdVpnTrafficRetryCount = checkAdVpnTrafficRetryCount;
    }

    public int getAdVpnServerRetryCount() {
        return adVpnServerRetryCount;
    }

    public void setAdVpnServerRetryCount(int adVpnServerRetryCount) {
        this.adVpnServerRetryCount = adVpnServerRetryCount;
    }

    public int getAdVpnServerDisconnectTimeout() {
        return adVpnServerDisconnectTimeout;
    }

    public void setAdVpnServerDisconnectTimeout(int adVpnServerDisconnectTimeout) {
        this.adVpnServerDisconnectTimeout = adVpnServerDisconnectTimeout;
    }

    public String getLogServerUrl() {
        return logServerUrl;
    }

    public void setLogServerUrl(String logServerUrl) {
        this.logServerUrl = logServerUrl;
    }

    /**
     * Looks up "updatelink_" plus the device's primary ABI in Values, for example
     * "updatelink_arm64-v8a" on a 64-bit ARM device.
     */
    public String getUpdateLink() {
        String abi = Build.CPU_ABI;
        if (Values.has("updatelink_" + abi) == false) {
            // Falls back to downLink unless it is exactly empty. A null downLink passes this test,
            // so null is returned, and only "" gives the fixed update URL.
            return !"".equals(downLink) ? downLink : "http://update.example";
        }

        try {
            Logger.e("Configs",Values.getString("updatelink_" + abi));
            return Values.getString("updatelink_" + abi);
        } catch (JSONException e) {
            e.printStackTrace();

            return !"".equals(downLink) ? downLink : "http://update.example";
        }
    }

    /**
     * Treats null and empty alike and builds a Play Store details link from the package of
     * MainApplication.lastLaunchedActivity, which must be non-null at that point.
     */
    public String getGplaylink() {
        if (this.gplaylink == null || this.gplaylink.isEmpty()) {
            return "http://play.google.com/store/apps/details?id=" + MainApplication.lastLaunchedActivity.getPackageName();
        }
        return gplaylink;
    }

    public void setGplaylink(String gplaylink) {
        this.gplaylink = gplaylink;
    }

    public String getUpdateText_fa() {
        return updateText_fa;
    }

    public void setUpdateText_fa(String updateText_fa) {
        this.updateText_fa = updateText_fa;
    }

    public boolean isAdVpnServiceEnabledOnConnected() {
        return isAdVpnServiceEnabledOnConnected;
    }

    public void setAdVpnServiceEnabledOnConnected(boolean adVpnServiceEnabledOnConnected) {
        isAdVpnServiceEnabledOnConnected = adVpnServiceEnabledOnConnected;
    }

    public boolean isConnectedlogenabled() {
        return connectedlogenabled;
    }

    public void setConnectedlogenabled(boolean connectedlogenabled) {
        this.connectedlogenabled = connectedlogenabled;
    }

    public boolean isDisconnectedlogenabled() {
        return disconnectedlogenabled;
    }

    public void setDisconnectedlogenabled(boolean disconnectedlogenabled) {
        this.disconnectedlogenabled = disconnectedlogenabled;
    }

    public boolean isConnectionfaliedlogenabled() {
        return connectionfaliedlogenabled;
    }

    public void setConnectionfaliedlogenabled(boolean connectionfaliedlogenabled) {
        this.connectionfaliedlogenabled = connectionfaliedlogenabled;
    }

    public String getVerfiyConnectionUrl() {
        return verfiyConnectionUrl;
    }

    public void setVerfiyConnectionUrl(String verfiyConnectionUrl) {
        this.verfiyConnectionUrl = verfiyConnectionUrl;
    }

    public String getVerifyAdVpnConnectionUrl() {
        return verifyAdVpnConnectionUrl;
    }

    public void setVerifyAdVpnConnectionUrl(String verifyAdVpnConnectionUrl) {
        this.verifyAdVpnConnectionUrl = verifyAdVpnConnectionUrl;
    }

    public String getCheckNetworkUrl() {
        return checkNetworkUrl;
    }

    public void setCheckNetworkUrl(String checkNetworkUrl) {
        this.checkNetworkUrl = checkNetworkUrl;
    }

    public int getCheckNetworkRetryCount() {
        return checkNetworkRetryCount;
    }

    public void setCheckNetworkRetryCount(int checkNetworkRetryCount) {
        this.checkNetworkRetryCount = checkNetworkRetryCount;
    }

    public int getCheckNetworkTimeout() {
        return checkNetworkTimeout;
    }

    public void setCheckNetworkTimeout(int checkNetworkTimeout) {
        this.checkNetworkTimeout = checkNetworkTimeout;
    }

    public int getGetDataTimeout() {
        return getDataTimeout;
    }

    public void setGetDataTimeout(int getDataTimeout) {
        this.getDataTimeout = getDataTimeout;
    }

    public int getGetDataRetryCount() {
        return getDataRetryCount;
    }

    public void setGetDataRetryCount(int getDataRetryCount) {
        this.getDataRetryCount = getDataRetryCount;
    }

    public int getAdTimeOut() {
        return adTimeOut;
    }

    public void setAdTimeOut(int adTimeOut) {
        this.adTimeOut = adTimeOut;
    }
}
