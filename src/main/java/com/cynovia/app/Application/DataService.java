/*
 * Fetches the app's remote settings and server list with one Volley POST and spreads the JSON
 * reply into shared state. getData sends the device's network country and operator. The first
 * successful response, guarded by the static isDataLoaded flag, goes through two parsers.
 * loadConfigs parses the config object into the fields here and then copies them into the Configs
 * singleton, and loadServers rebuilds DataManager.Servers. The listener is then told the data is
 * ready. Errors are only logged, so the listener hears nothing when every attempt fails.
 */
package com.cynovia.app.Application;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cynovia.app.Helper.Configs;
import com.cynovia.app.Helper.Logger;
import com.cynovia.app.Interface.DataServiceListener;
import com.cynovia.app.Model.Server;
import com.cynovia.app.config.ConfigReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

    private String TAG = "DataService";
    /**
     * These fields hold the defaults loadConfigs starts from; each is overwritten only when the
     * config object carries its key, except the ad unit ids, which become null when absent.
     */
    public String ad_type = "";
    public String admob_app_id = "";
    private String acunit = "";
    private String bcunit = "";
    private String nativead = "";
    private String rewarded = "";
    private String splash = "";
    private String dcunit = "";
    private long version = 402823558;
    private String updatetext = "";
    private String updatetext_fa = "";
    private String buttontext = "";
    private int isforceupdate = 0;
    private String downloadlink = "";
    private String gplaylink = "";
    private boolean shouldVerifyConnection = true;
    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 2;
    private String verifyConnectionUrl = "http://ip-api.com/json/";
    private String verifyAdVpnConnectionUrl = "http://ip-api.com/json/";
    private String checkNetworkUrl = "http://ip-api.com/json/";
    private int checkNetworkTimeout = 5000;

    private int checkNetworkRetryCount = 1;
    /**
     * getDataTimeout is in milliseconds and getDataRetryCount is the total number of attempts, as
     * getData feeds them to the retry policy; they reach it only through Configs.
     */
    private int getDataTimeout = 5000;
    private int getDataRetryCount = 2;

    private int splashTimeOut = 10000;
    private int adTimeOut = 10000;
    private long afterShowTimeout = 300000;
    private long appInBackgroundTimeout = 60000;

    private boolean isAdVpnServerAllowed = false;
    private boolean isAdVpnServerAllowedOnConnected = false;

    private boolean shouldVerifyAdVpnConnection = true;
    private int checkAdVpnTrafficTimeout = 2000;

    private int checkAdVpnTrafficRetryCount = 2;

    private int adVpnServerRetryCount = 3;

    private int adVpnServerDisconnectTimeout = 60000;


    private boolean connectedlogenabled = true;
    private boolean disconnectedlogenabled = true;
    private boolean connectionfaliedlogenabled = true;

    private String log_server_url = "http://log.connlog.example/v1/connection";

    private Activity activity;
    private final DataServiceListener listener;
    private RequestQueue requestQueue;

    /**
     * Static, so every instance shares this guard; each constructor call resets it, which lets a
     * new DataService load again.
     */
    public static boolean isDataLoaded = false;

    public DataService(Activity activity, DataServiceListener listener) {
        this.activity = activity;
        isDataLoaded = false;
        this.listener = listener;
    }


    /**
     * Reads the config object, not the whole response, and does nothing when it is missing or JSON
     * null. Each getX call throws when its value has the wrong type, and the catch then skips the
     * rest, so the Configs setters below run only when every present key parsed; Configs.Values is
     * already assigned by then.
     */
    private void loadConfigs(JSONObject response) {
        try {
            if (response != null && !response.isNull("config")) {
                JSONObject config = response.getJSONObject("config");
                Configs c = Configs.getInstance();
                // The raw config object is kept too, so keys without a field here are still
                // reachable through Configs.
                Configs.Values = config;

                if (config.has("type")) {
                    this.ad_type = config.getString("type");
                }

                if (config.has("App_Id")) {
                    this.admob_app_id = config.getString("App_Id");
                }

                if (config.has("acunit")) {
                    this.acunit = config.getString("acunit");
                } else {
                    // Unlike the other keys, a missing ad unit id clears the value to null instead
                    // of keeping the default, and the same holds for the five ids below.
                    this.acunit = null;
                }

                if (config.has("bcunit")) {
                    this.bcunit = config.getString("bcunit");
                } else {
                    this.bcunit = null;
                }
                if (config.has("native")) {
                    this.nativead = config.getString("native");
                } else {
                    this.nativead = null;
                }

                if (config.has("splash")) {
                    this.splash = config.getString("splash");
                } else {
                    this.splash = null;
                }
                if (config.has("rewarded")) {
                    this.rewarded = config.getString("rewarded");
                } else {
                    this.rewarded = null;
                }

                if (config.has("dcunit")) {
                    this.dcunit = config.getString("dcunit");
                } else {
                    this.dcunit = null;
                }
                if (config.has("versioncode")) {
                    this.version = config.getLong("versioncode");
                }
                if (config.has("updatetext")) {
                    this.updatetext = config.getString("updatetext");
                }
                if (config.has("buttontext")) {
                    this.buttontext = config.getString("buttontext");
                }
                if (config.has("isforceupdate")) {
                    this.isforceupdate = config.getInt("isforceupdate");
                }
                if (config.has("downloadlink")) {
                    this.downloadlink = config.getString("downloadlink");
                }
                if (config.has("gplaylink")) {
                    this.gplaylink = config.getString("gplaylink");
                }
                if (config.has("updatetext_fa")) {
                    this.updatetext_fa = config.getString("updatetext_fa");
                }
                if (config.has("shouldverifyconnection")) {
                    this.shouldVerifyConnection = config.getBoolean("shouldverifyconnection");
                }
                if (config.has("checktraffictimeout")) {
                    this.checkTrafficTimeout = config.getInt("checktraffictimeout");
                }
                if (config.has("checktrafficretrycount")) {
                    this.checkTrafficRetryCount = config.getInt("checktrafficretrycount");
                }
                if (config.has("verifyconnectionurl")) {
                    this.verifyConnectionUrl = config.getString("verifyconnectionurl");
                }

                if (config.has("splashtimeout")) {
                    this.splashTimeOut = config.getInt("splashtimeout");
                }

                if (config.has("adtimeout")) {
                    this.adTimeOut = config.getInt("adtimeout");
                }

                if (config.has("aftershowtimeout")) {
                    // aftershowtimeout is read with getInt and widened to the long field, as is
                    // appinbackgroundtimeout below.
                    this.afterShowTimeout = config.getInt("aftershowtimeout");
                }
                if (config.has("appinbackgroundtimeout")) {
                    this.appInBackgroundTimeout = config.getInt("appinbackgroundtimeout");
                }

                if (config.has("isadvpnserverallowed")) {
                    this.isAdVpnServerAllowed = config.getBoolean("isadvpnserverallowed");
                }
                if (config.has("isadvpnserverallowedonconnected")) {
                    this.isAdVpnServerAllowedOnConnected = config.getBoolean("isadvpnserverallowedonconnected");
                }

                if (config.has("shouldverifyadvpnconnection")) {
                    this.shouldVerifyAdVpnConnection = config.getBoolean("shouldverifyadvpnconnection");
                }
                if (config.has("verifyadvpnconnectionurl")) {
                    this.verifyAdVpnConnectionUrl = config.getString("verifyadvpnconnectionurl");
                }

                if (config.has("checknetworkurl")) {
                    this.checkNetworkUrl = config.getString("checknetworkurl");
                }
                if (config.has("checknetworktimeout")) {
                    this.checkNetworkTimeout = config.getInt("checknetworktimeout");
                }


                if (config.has("getdatatimeout")) {
                    this.getDataTimeout = config.getInt("getdatatimeout");
                }
                if (config.has("getdataretrycount")) {
                    this.getDataRetryCount = config.getInt("getdataretrycount");
                }

                if (config.has("checknetworkretrycount")) {
                    this.checkNetworkRetryCount = config.getInt("checknetworkretrycount");
                }

                if (config.has("checkadvpntraffictimeout")) {
                    this.checkAdVpnTrafficTimeout = config.getInt("checkadvpntraffictimeout");
                }

                if (config.has("checkadvpntrafficretrycount")) {
                    this.checkAdVpnTrafficRetryCount = config.getInt("checkadvpntrafficretrycount");
                }
                if (config.has("advpnserverretrycount")) {
                    this.adVpnServerRetryCount = config.getInt("advpnserverretrycount");
                }
                if (config.has("advpnserverdisconnecttimeout")) {
                    this.adVpnServerDisconnectTimeout = config.getInt("advpnserverdisconnecttimeout");
                }


                if (config.has("log_server_url")) {
                    this.log_server_url = config.getString("log_server_url");
                }

                if (config.has("connectedlogenabled")) {
                    this.connectedlogenabled = config.getBoolean("connectedlogenabled");
                }

                if (config.has("disconnectedlogenabled")) {
                    this.disconnectedlogenabled = config.getBoolean("disconnectedlogenabled");
                }

                if (config.has("connectionfaliedlogenabled")) {
                    this.connectionfaliedlogenabled = config.getBoolean("connectionfaliedlogenabled");
                }




                // Values are pushed into Configs only after all parsing finished, so when parsing
                // succeeds Configs receives a full set from one response, defaults included.
                c.setAppId(admob_app_id);
                c.setSplash(splash);
                c.setAcunit(acunit);
                c.setDcunit(dcunit);
                c.setBcunit(bcunit);
                c.setRewarded(rewarded);
                c.setNativeAd(nativead);
                c.setDownLink(downloadlink);
                c.setVersion(version);
                c.setButtonText(buttontext);
                c.setUpdateText(updatetext);
                c.setUpdateText_fa(updatetext_fa);
                c.setIsForceUpdate(isforceupdate);
                c.setGplaylink(gplaylink);
                c.setShouldVerifyConnection(shouldVerifyConnection);
                c.setCheckTrafficRetryCount(checkTrafficRetryCount);
                c.setCheckTrafficTimeout(checkTrafficTimeout);
                c.setVerfiyConnectionUrl(verifyConnectionUrl);
                c.setSplashTimeOut(splashTimeOut);
                c.setAfterShowTimeout(afterShowTimeout);
                c.setAppInBackgroundTimeout(appInBackgroundTimeout);
                c.setAdVpnServiceEnabled(isAdVpnServerAllowed);
                c.setAdVpnServiceEnabledOnConnected(isAdVpnServerAllowedOnConnected);
                c.setShouldVerifyAdVpnConnection(shouldVerifyAdVpnConnection);
                c.setVerifyAdVpnConnectionUrl(verifyAdVpnConnectionUrl);
                c.setCheckAdVpnTrafficRetryCount(checkAdVpnTrafficRetryCount);
                c.setCheckTrafficAdVpnTimeout(checkAdVpnTrafficTimeout);
                c.setAdVpnServerRetryCount(adVpnServerRetryCount);
                c.setAdVpnServerDisconnectTimeout(adVpnServerDisconnectTimeout);
                c.setConnectedlogenabled(connectedlogenabled);
                c.setDisconnectedlogenabled(disconnectedlogenabled);
                c.setConnectionfaliedlogenabled(connectionfaliedlogenabled);
                c.setLogServerUrl(log_server_url);
                c.setCheckNetworkUrl(checkNetworkUrl);
                c.setCheckNetworkTimeout(checkNetworkTimeout);
                c.setCheckNetworkRetryCount(checkNetworkRetryCount);
                c.setGetDataTimeout(getDataTimeout);
                c.setGetDataRetryCount(getDataRetryCount);
                c.setAdTimeOut(adTimeOut);

                // The back URLs are read from the config object, since config is what is passed
                // here under the name response.
                loadBackUrls(config);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the server list from the servers array. Servers is emptied first and the new list
     * is assigned only after every entry parsed, so one malformed entry, such as one lacking
     * hostname, ip, server_id, flag or type, leaves an empty list rather than a partial one.
     */
    private void loadServers(JSONObject response) {
        try {
            if (response != null && !response.isNull("servers")) {
                JSONArray servers = response.getJSONArray("servers");
                DataManager.Servers = new ArrayList<>();


                List<Server> dataList = new ArrayList<>();

                for (int i = 0; i < servers.length(); i++) {

                    JSONObject obj = servers.getJSONObject(i);
                    String hostname = obj.getString("hostname");
                    String ip = obj.getString("ip");
                    String server_id = obj.getString("server_id");
                    String flag = obj.getString("flag");
                    // The flag name becomes a drawable resource name, e.g. a flag of "United
                    // States" is looked up as "United_States"; getIdentifier yields 0 when no such
                    // drawable exists.
                    flag = flag.replace(" ", "_");
                    String server_config = null;
                    // hostname_fa falls back to hostname when the key is absent.
                    String hostname_fa = hostname;
                    if (obj.has("hostname_fa")) {
                        hostname_fa = obj.getString("hostname_fa");
                    }
                    // isNull is true for a missing key or JSON null, so in both cases the server
                    // keeps no config and setConfig is skipped.
                    if (!obj.isNull("config")) {
                        server_config = obj.getString("config");
                    }


                    // Type 0 and 1 are what DataManager treats as VPN and ad servers.
                    int type = obj.getInt("type");

                    Server s = new Server();
                    s.setFlag(activity.getResources().getIdentifier(flag, "drawable", activity.getPackageName()));
                    s.setId(server_id);
                    s.setIp(ip);
                    s.setHostname(hostname);
                    s.setHostname_fa(hostname_fa);
                    s.setType(type);

                    if (server_config != null) {
                        s.setConfig(server_config);
                    }

                    dataList.add(s);
                }

                DataManager.Servers = dataList;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores back_urls as one raw string under the backend_urls preference; a missing or null key
     * leaves the stored value unchanged.
     */
    private void loadBackUrls(JSONObject response) {
        try {
            if (response != null && !response.isNull("back_urls")) {

                try {
                    String str = response.getString("back_urls");

                    Logger.e("Tester", "Server backurls : " + str);

                    MainApplication.prefManager.SaveStringData("backend_urls", str);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            Logger.e("Tester", "DataService - > loadBackUrls Error : " + e.getMessage());
            e.printStackTrace();
        }


    }


    /**
     * Sends one POST to url and handles the reply asynchronously in Volley's callbacks. Calling it
     * for several URLs races them: whichever answers first fills the data, and later answers only
     * pass through ConfigReader.
     */
    public void getData(String url) {

        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = manager.getNetworkCountryIso();
        String carrierNameValue = manager.getNetworkOperatorName();

        Logger.e(TAG, carrierNameValue);


        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("country", countryCodeValue);
        jsonParams.put("operator", carrierNameValue);
        // Country and operator are sent as the JSON body of the POST request.
        JSONObject parameter = new JSONObject(jsonParams);


        JsonObjectRequest request = new JsonObjectRequest
                (com.android.volley.Request.Method.POST, url, parameter, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        // modifyConfig runs on every response, before the isDataLoaded check, so
                        // it also sees replies that arrive after the data was loaded.
                        ConfigReader.modifyConfig(response);


                        if (isDataLoaded) {
                            return;
                        }
                        Logger.e("Tester", "Data loaded from : " + url);
                        // The flag is set before parsing, so a response whose parse fails still
                        // stops later responses from loading.
                        isDataLoaded = true;
                        loadConfigs(response);

                        Logger.e(TAG, url);
                        loadServers(response);

                        // The listener is notified even when loadConfigs or loadServers caught an
                        // exception, since both swallow their errors.
                        if (listener != null) {
                            listener.onGetDataFromServerFinished();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                    Logger.e("Exception","Error :  " + url);

            }
        });

        // One queue serves every call on this instance.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
        // Volley's maxNumRetries counts retries after the first try, hence the minus one: with a
        // retry count of 2 and a timeout of 5000 ms there are two attempts, the first timing out
        // after 5000 ms. These values come from Configs, which loadConfigs fills only after a
        // response, so the first request uses whatever Configs held before.
        request.setRetryPolicy(new DefaultRetryPolicy(Configs.getInstance().getGetDataTimeout(),
                Configs.getInstance().getGetDataRetryCount() - 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
