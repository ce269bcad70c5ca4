/*
 * Drives the main VPN screen. It has a play button that connects, cancels or disconnects, a
 * country row that opens a server picker, a navigation drawer and a bar that tracks connection
 * verification. It builds a VpnServiceImpl with itself as the listener, so state changes come back
 * through onConnecting, onBeforeConnected, onConnectedSuccessfully and the related methods.
 * AdHelper ads sit between the user's action and its result: the connecting ad runs before a
 * start, the connected and disconnected ads lead to ConnectedActivity and DisconnectActivity, and
 * the rewarded ad comes before the server list. The static Server_ID, UIHelper's canceled and
 * connected flags and MainApplication's ad-server flags are the shared state that picks the path
 * each click and callback takes.
 */
package com.cynovia.app.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import botX.OoOo;

import com.google.android.material.navigation.NavigationView;
import com.cynovia.app.Application.DataManager;
import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Application.VpnServiceImpl;
import com.cynovia.app.Dialog.ShareDialog;
import com.cynovia.app.Helper.AdHelper;
import com.cynovia.app.Helper.Configs;
import com.cynovia.app.Helper.IntentHelper;
import com.cynovia.app.Helper.InternetHelper;
import com.cynovia.app.Helper.LocationRecyclerAdapter;
import com.cynovia.app.Helper.Logger;
import com.cynovia.app.Helper.RateDialogHelper;
import com.cynovia.app.Helper.UIHelper;
import com.cynovia.app.Helper.UpdateHelper;
import com.cynovia.app.Helper.VpnStateManager;
import com.cynovia.app.Interface.VPNService;
import com.cynovia.app.Interface.VpnAdListener;
import com.cynovia.app.Interface.VpnUiListener;
import com.cynovia.app.Model.Server;
import com.cynovia.app.R;
import com.vpn.lib.v2ray.V2rayController;

import java.util.Locale;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, VPNService, VpnAdListener, VpnUiListener {
    private final String TAG = "Main_Activity";
    private AdHelper adHelper = null;
    private RelativeLayout PlayButton;
    private TextView TimeInfo;
    private NavigationView navigationView;
    private ImageView imgFlag;
    private TextView txtCountry;
    private LinearLayout layout_verify;
    private LinearLayout layout_country;
    private ProgressBar prgVerify;
    private TextView txtVerify;
    private Dialog LocationDialog;
    private VpnServiceImpl vpnService;
    private CountDownTimer timer;
    private Button btnPing;
    /**
     * Set by the first back press and cleared by a runnable posted 1000 ms later; a second press
     * inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    // <editor-fold defaultstate="collapsed" desc="servers">

    private boolean shouldVerifyConnection = true;
    /**
     * Position in DataManager's server list. It is the fallback when Server_ID matches no server,
     * and a pick in the location list updates it.
     */
    private int configIndex = 0;
    /**
     * Static and public, so it outlives this activity instance. It holds the id of the server
     * shown in the country row, and it is saved under "selected_server_id" after a successful
     * connection.
     */
    public static String Server_ID = "";
    /**
     * Defaults that onBeforeConnected overwrites from Configs when connection verification is
     * enabled.
     */
    private int checkTrafficTimeout = 3000;
    private int checkTrafficRetryCount = 2;
    private MenuItem nav_update;

    //</editor-fold>

// <editor-fold defaultstate="collapsed" desc="Override">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        OoOo.get(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        MainApplication.currentActivity = "MainActivity";
        vpnService = new VpnServiceImpl(this, DataManager.getVPNServers(), this, -1, Configs.getInstance().getShouldVerifyConnection(), Configs.getInstance().getCheckTrafficTimeout(), Configs.getInstance().getCheckTrafficRetryCount());
        UIHelper.initialize(this);
        initAds();
        initViews();
        // Views must be bound first, because setCountryDetails further down writes into imgFlag
        // and txtCountry, which initViews looks up.
        InitiateLocationWindow();
        vpnService.initVpn(false);
        // Each launch offers either the update prompt or the rating dialog, not both.
        if (UpdateHelper.isUpdateAvailable()) {
            UpdateHelper.checkForUpdate(MainActivity.this);
        } else {
            RateDialogHelper.showDialog(this);
        }
        // Outside ad-server mode the UI starts from the service's current state; in ad-server mode
        // the disconnecting flag decides between the disconnected and connected look.
        if (!MainApplication.isConnectedToAdServer()) {
            UIHelper.firstInit(VpnServiceImpl.getCurrentState());
        } else {
            if (!MainApplication.isConnectedToAdServerForDisconnecting()) {
                UIHelper.changeUiModeToDisconnected();
            } else {
                UIHelper.changeUiModeToConnected();
            }
        }
        if (DataManager.getVPNServers() != null && DataManager.getVPNServers().size() > 0) {
            String selected_server_id = MainApplication.prefManager.ReadString("selected_server_id");
            // The saved server is restored only while the tunnel is connected, so the row matches
            // the live connection. Otherwise the first list entry is shown: a saved id with a
            // disconnected state gives index 0's id.
            if (selected_server_id != null && !selected_server_id.isEmpty() && VpnServiceImpl.getCurrentState() == VpnStateManager.STATE_CONNECTED) {
                Server_ID = selected_server_id;
                // getServerIndex maps the saved id back to a list position, so the service and
                // Server_ID point at the same server.
                vpnService.SetConfigIndex(vpnService.getServerIndex(Server_ID));
                setCountryDetails();
            } else {
                configIndex = 0;
                Server server = DataManager.Servers.get(configIndex);
                Server_ID = server.getId();
                setCountryDetails();
            }
        }
    }

    /**
     * Looks up Server_ID and falls back to the entry at configIndex when no server has that id. It
     * then fills in the flag and a "name #id" label, using the Persian hostname when the locale
     * language is "fa"; a server with id 3 shows its hostname followed by " #3".
     */
    private void setCountryDetails() {
        String language = Locale.getDefault().getLanguage();
        Server server = vpnService.findServerById(Server_ID);
        if (server == null) {
            server = DataManager.getVPNServers().get(configIndex);
        }
        imgFlag.setImageResource(server.getFlag());
        if ("fa".equals(language)) {
            txtCountry.setText(server.getHostname_fa() + " #" + server.getId());
        } else {
            txtCountry.setText(server.getHostname() + " #" + server.getId());
        }
    }

    private void hideProgressBar() {
        // Stops the bar's timer and resets the bar to 0 so the next verification starts from empty.
        if (timer != null) timer.cancel();
        prgVerify.setProgress(0);
        layout_verify.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        layout_verify.setVisibility(View.VISIBLE);
        // The bar spans every retry: a retry count of 2 and a timeout of 3000 ms give a 6000 ms
        // run.
        long duration = Configs.getInstance().getCheckTrafficRetryCount() * Configs.getInstance().getCheckTrafficTimeout();
        timer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                // Each 100 ms still remaining takes one point off 100. With 6000 ms left the bar
                // shows 40, and with 1000 ms left it shows 90.
                int progress = 100 - (int) (millisUntilFinished / 100);
                prgVerify.setProgress(progress);
            }

            public void onFinish() {
            }
        }.start();
    }


    /**
     * The constructed AdHelper is not kept; the field is read from the static AdHelper.instance
     * afterwards. The connecting ad is preloaded so a later play click can show it.
     */
    public void initAds() {
        new AdHelper(MainActivity.this, this);
        adHelper = AdHelper.instance;
        adHelper.loadConnectingAd();
    }

    public void initViews() {

        // Initialization of views
        ImageView imgDownload = findViewById(R.id.imgDownload);
        ImageView imgShare = findViewById(R.id.imgShare);
        ImageView lblShare = findViewById(R.id.share_us_tv);
        PlayButton = findViewById(R.id.frameButton);
        TimeInfo = findViewById(R.id.time_info_tv);
        navigationView = findViewById(R.id.nav_view);
        layout_verify = findViewById(R.id.layout_verify);
        layout_country = findViewById(R.id.layout_country);
        txtVerify = findViewById(R.id.txtVerify);
        prgVerify = findViewById(R.id.prgVerify);
        imgFlag = findViewById(R.id.imgFlag);
        txtCountry = findViewById(R.id.txtCountry);
        // Handling buttons
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(MainActivity.this);
        nav_update = (MenuItem) findViewById(R.id.nav_update);
        // One shared listener serves every clickable view on the screen and dispatches by view id.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_us_tv:
                        onDrawerClick();
                        break;
                    case R.id.btnPing:
                        onPingButtonClicked();
                        break;
                    case R.id.imgDownload:
                        IntentHelper.onDownloadClick(MainActivity.this);
                        break;
                    case R.id.frameButton:
                        onPlayButtonClick();
                        break;
                    case R.id.imgShare:
                        showShareAppDialog();
                        break;
                    case R.id.layout_country:
                        // The list shows after the rewarded ad, or at once when no ad loads.
                        if (!adHelper.loadRewardedAd("")) {
                            ShowLocationsWindow();
                        }
                        break;
                }

            }
        };
        imgShare.setOnClickListener(l);
        imgDownload.setOnClickListener(l);
        lblShare.setOnClickListener(l);
        PlayButton.setOnClickListener(l);
        layout_country.setOnClickListener(l);
    }

    /**
     * Opens or closes the drawer at the start edge; the share_us_tv label calls it.
     */
    public void onDrawerClick() {
        DrawerLayout drawer = findViewById(R.id.main_activity);
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START);
        } else {
            drawer.closeDrawer(Gravity.START);
        }
    }


    /**
     * Three paths. In ad-server mode the VPN is restarted. When V2rayController reports
     * disconnected, a connection is started. Otherwise the current connection is either confirmed
     * for disconnect or cancelled.
     */
    public void onPlayButtonClick() {
        // In ad-server mode a ready connecting ad is shown, and OnConnectingAdDismissed then does
        // the same stop and delayed restart as the else branch.
        if (MainApplication.isConnectedToAdServer()) {
            Logger.e("Tester", "isConnectedToAdServer");
            if (adHelper.isConnectingAdLoaded()) {
                adHelper.showConnectingAd();
            } else {
                Logger.e("Tester", "Disconnect -> onPlayButtonClick");
                StopVPN();
                MainApplication.onDisconnectedFromAdServer();
                // The restart runs 400 ms later on the main looper, after StopVPN and the
                // ad-server flag reset have already happened.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIHelper.changeUiModeToConnecting();
                        StartVPN();
                    }
                }, 400);
            }
        } else if (V2rayController.getV2rayState() == VpnStateManager.STATE_DISCONNECTED) {
            Logger.e("Tester", "V2RAY_TUN_DISCONNECTED");
            if (adHelper.isConnectingAdLoaded()) {
                adHelper.showConnectingAd();
            } else {
                Logger.e("Tester", "Not isConnectingAdLoaded");
                UIHelper.changeUiModeToConnecting();
                StartVPN();
            }
        } else {
            Logger.e("Tester", "else");
            // UIHelper.connected tells a live connection, which needs confirmation, from one still
            // connecting, which is cancelled at once. Setting canceled makes onBeforeConnected and
            // onConnectedSuccessfully back out if they still arrive.
            if (UIHelper.connected) {
                showConfirmDisconnectDialog();
            } else {
                UIHelper.canceled = true;
                StopVPN();
            }
        }
    }

    private void showShareAppDialog() {
        new ShareDialog(MainActivity.this, null, null, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.GooglePlayShare(MainActivity.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.DirectShare(MainActivity.this);
            }
        }).show();
    }

    /**
     * Registered as a field initializer because the Activity Result API needs the launcher
     * registered before the activity reaches STARTED.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onPermissionApplyChanged(result.getResultCode() == RESULT_OK));

    /**
     * VpnService.prepare returns null once the user has already approved this app. So this returns
     * true only when the system consent screen was launched and the caller must wait for its
     * result.
     */
    private boolean grantPermission() {
        Intent intent = VpnService.prepare(getApplicationContext());
        if (intent != null) {
            activityResultLauncher.launch(intent);
        }
        return intent != null;
    }

    private void onPermissionApplyChanged(boolean isPermissionGranted) {
        Toast.makeText(
                this,
                isPermissionGranted ? "Permission granted" : "Permission not granted.",
                Toast.LENGTH_SHORT
        ).show();
        // On approval the play button is clicked again in code, so the whole onPlayButtonClick
        // decision, ad included, runs a second time now that prepare returns null.
        if (isPermissionGranted)
            PlayButton.callOnClick();
        else UIHelper.changeUiModeToDisconnected();
    }

    @Override
    public void StartVPN() {
        Logger.e("Tester", "StartVPN1 : " + VpnServiceImpl.getCurrentState());
        // canceled is cleared first so that the connection callbacks for this attempt are not
        // dropped.
        UIHelper.canceled = false;
        // true when the VPN permission request had to be launched first
        boolean permissionGranted = grantPermission();
        // When the consent screen was launched nothing more happens here, and the connection
        // resumes from onPermissionApplyChanged. The network check runs only once permission is
        // already in place.
        if (permissionGranted) {
            Logger.e("Tester", "Permission granted.");
        } else {
            if (!InternetHelper.isNetworkAvailable(MainActivity.this)) {
                Logger.e("Tester", "isNetworkAvailable");
                UIHelper.changeUiModeToDisconnected();
                Toast.makeText(this, "No Internet Connection. Please try later.", Toast.LENGTH_SHORT).show();
            } else {
                vpnService.StartVPN();
            }
        }
    }

    @Override
    public void StopVPN() {
        Logger.e("Tester", "Main -> StopVPN");
        // The verification bar is cleared before stopping, so no stale progress stays on screen.
        hideProgressBar();
        vpnService.StopVPN();
    }

    @Override
    public void Destroy() {
        vpnService.Destroy();
    }

    @Override
    public Activity Context() {
        return this;
    }

    @Override
    public void OnConnectedAdDismissed() {
        // The connected ad is loaded in onConnectedSuccessfully; closing it leads to
        // ConnectedActivity.
        Intent i = new Intent(getApplicationContext(), ConnectedActivity.class);
        startActivity(i);
    }

    @Override
    public void OnConnectedAdLoaded() {

    }

    @Override
    public void OnConnectedAdFailedToLoad() {
        // If the app is in the background or this activity is already finishing, the activity
        // closes instead of opening a new screen. The other timeout and failure callbacks use the
        // same check.
        if (MainApplication.isMinimized || isFinishing()) {
            finish();
        } else {
            // ConnectedActivity opens here only while the current ad's timeout has not been
            // reached; OnConnectedAdTimeout opens it in the other case.
            if (!AdHelper.instance.current.IsTimeoutReached()) {
                Intent i = new Intent(getApplicationContext(), ConnectedActivity.class);
                startActivity(i);
            }
        }
    }

    @Override
    public void OnConnectingAdDismissed() {
        // Mirrors the ad-server branch of onPlayButtonClick: leave ad-server mode, then start the
        // real connection 400 ms later.
        StopVPN();
        MainApplication.onDisconnectedFromAdServer();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIHelper.changeUiModeToConnecting();
                StartVPN();
            }
        }, 400);
    }

    @Override
    public void OnConnectingAdLoaded() {

    }

    @Override
    public void OnConnectingAdTimeout() {
        // A connecting ad that does not appear in time does not hold up the user; the VPN starts
        // anyway.
        StartVPN();
    }

    @Override
    public void OnConnectingAdFailedToLoad() {

    }

    @Override
    public void OnDisconnectedAdDismissed() {
        Logger.e("Tester", "OnDisconnectedAdDismissed -> null lastConnectedServer");
        // Does the same steps onDisconnectConfirmed takes without a disconnect ad, clearing the
        // remembered server and the disconnecting flag and stopping the service, then opens
        // DisconnectActivity.
        MainApplication.lastConnectedServer = null;
        MainApplication.onDisconnectedFromAdServerForDisconnecting();
        Logger.e("Tester", "Disconnect -> OnDisconnectedAdDismissed");
        StopVPN();
        UIHelper.changeUiModeToDisconnected();
        Intent i = new Intent(getApplicationContext(), DisconnectActivity.class);
        startActivity(i);
    }

    @Override
    public void OnDisconnectedAdTimeout() {
        if (MainApplication.isMinimized || isFinishing()) {
            finish();
        } else {
            // The service is stopped only when it is in the connected state.
            if (VpnServiceImpl.getCurrentState() == VpnStateManager.STATE_CONNECTED) {
                vpnService.StopVPN();
            }
            Intent i = new Intent(getApplicationContext(), DisconnectActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void OnDisonnectedAdLoaded() {

    }

    @Override
    public void OnDisonnectedAdFailedToLoad() {
        if (MainApplication.isMinimized || isFinishing()) {
            finish();
        } else {
            // The same stop-if-connected step as OnDisconnectedAdTimeout, but DisconnectActivity
            // opens only while the ad's timeout has not been reached.
            if (VpnServiceImpl.getCurrentState() == VpnStateManager.STATE_CONNECTED) {
                vpnService.StopVPN();
            }
            if (!AdHelper.instance.current.IsTimeoutReached()) {
                Intent i = new Intent(getApplicationContext(), DisconnectActivity.class);
                startActivity(i);
            }
        }
    }

    @Override
    public void OnConnectedAdTimeout() {
        if (MainApplication.isMinimized || isFinishing()) {
            finish();
        } else {
            Intent i = new Intent(getApplicationContext(), ConnectedActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void OnRewardedAdLoaded() {

    }

    @Override
    public void OnRewardedAdDismissed() {
        Logger.e("Tester", "OnRewardedAdDismissed - ShowLocationsWindow");
        // The rewarded ad is requested from the country row. Whether it is dismissed, fails or
        // times out, the server list is shown afterwards.
        ShowLocationsWindow();
    }

    @Override
    public void OnRewardedAdFailedToLoad() {
        ShowLocationsWindow();
    }

    @Override
    public void OnRewardedAdTimeout() {
        if (MainApplication.isMinimized || isFinishing()) {
            finish();
        } else {
            Logger.e("Tester", "OnRewardedAdTimeout - ShowLocationsWindow");
            ShowLocationsWindow();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unhandled items return true without closing the drawer; handled items act and then close
        // it.
        switch (item.getItemId()) {
            case R.id.nav_update:
                // The update target comes from Configs.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configs.getInstance().getDownLink())));
                break;
            case R.id.nav_share:
                showShareAppDialog();
                break;
            case R.id.nav_contact_us:
                IntentHelper.contactUs(MainActivity.this);
                break;
            case R.id.nav_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vpnapp.example/Privacy-Policy")));
                break;
            case R.id.nav_rate:
                RateDialogHelper.showRate(this);
                break;
            default:
                return true;
        }
        DrawerLayout drawer = findViewById(R.id.main_activity);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.ea_double_back_btn), Toast.LENGTH_SHORT).show();
            Handler hdlr = new Handler();
            hdlr.postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // The service is torn down before the framework's own onDestroy runs.
        Destroy();
        super.onDestroy();
    }

    public void showConfirmDisconnectDialog() {
        // The dialog can't be dismissed by tapping outside. Only the positive button leads
        // anywhere; the negative one just closes it.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this, R.style.disconnectdialog);
        dlgBuilder.setCancelable(false);
        dlgBuilder.setTitle(getResources().getString(R.string.disconnectmessage));
        dlgBuilder.setPositiveButton(getResources().getString(R.string.rd_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onDisconnectConfirmed();
            }
        })
                .setNegativeButton(getResources().getString(R.string.rd_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        dlgBuilder.show();
    }

    private void onDisconnectConfirmed() {
        // With a disconnect ad, this method does not stop the service itself; the disconnected-ad
        // callbacks above handle the stop and the move to DisconnectActivity. Without one, the
        // disconnect is done in place and the screen stays.
        if (adHelper.isDisconnectAdExists()) {
            adHelper.loadDisconnectedAd(getResources().getString(R.string.vpndisconnecting));
        } else {
            Logger.e("Tester", "onDisconnectConfirmed -> null lastConnectedServer");
            MainApplication.lastConnectedServer = null;
            MainApplication.onDisconnectedFromAdServerForDisconnecting();
            Logger.e("Tester", "Main -> onDisconnectConfirmed");
            vpnService.StopVPN();
            UIHelper.changeUiModeToDisconnected();
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Locations">
    private static RecyclerView RV;

    /**
     * The dialog is built once from onCreate and reused by every ShowLocationsWindow call. The
     * adapter takes the server list as it stands at this moment.
     */
    public void InitiateLocationWindow() {
        LocationDialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar);
        LocationDialog.setContentView(R.layout.activity_server_list);
        btnPing = LocationDialog.findViewById(R.id.btnPing);
        btnPing.setVisibility(View.GONE);
        RV = LocationDialog.findViewById(R.id.rv);
        // The country row is disabled while the dialog shows, so a second tap can't request
        // another rewarded ad or reopen the list.
        LocationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                layout_country.setEnabled(true);
            }
        });
        LocationDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                layout_country.setEnabled(false);
            }
        });
        RV.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        LocationRecyclerAdapter RVAdapter = new LocationRecyclerAdapter(DataManager.getVPNServers(),
                new LocationRecyclerAdapter.OnItemListener() {
                    @Override
                    public void OnItemClick(int position) {
                        // The position indexes DataManager.getVPNServers(), the same list given to
                        // the adapter. configIndex, Server_ID and the service's index are all kept
                        // in step.
                        configIndex = position;
                        Server_ID = DataManager.getVPNServers().get(position).getId();
                        vpnService.SetConfigIndex(position);
                        setCountryDetails();
                        // A live connection is stopped, not switched; the user must press play to
                        // connect to the newly picked server.
                        if (VpnServiceImpl.getCurrentState() == VpnStateManager.STATE_CONNECTED) {
                            StopVPN();
                        }
                        LocationDialog.dismiss();
                    }
                });
        RV.setAdapter(RVAdapter);
        LinearLayout ic_back = LocationDialog.findViewById(R.id.ic_back_tv);
        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationDialog.dismiss();
            }
        });
    }

    public void ShowLocationsWindow() {
        LocationDialog.show();
    }

    @Override
    public void OnStatReceived() {
        // In ad-server mode neither the timer label nor the state UI in the callbacks below is
        // updated from service events.
        if (!MainApplication.isConnectedToAdServer()) {
            TimeInfo.setText(VpnServiceImpl.Duration);
        }
    }

    @Override
    public void onDisconnected() {
        if (!MainApplication.isConnectedToAdServer()) {
            UIHelper.changeUiModeToDisconnected();
        }
    }

    @Override
    public void onConnecting() {
        if (!MainApplication.isConnectedToAdServer()) {
            UIHelper.changeUiModeToConnecting();
        }
    }

    @Override
    public void onBeforeConnected() {
        // A cancel pressed while connecting turns this callback into a no-op.
        if (UIHelper.canceled) {
            return;
        }
        // The service's chosen server id replaces the local one, so the country row shows the
        // server actually being connected to.
        if (VpnServiceImpl.selectedServer != null) {
            Server_ID = VpnServiceImpl.Server_ID;
            Logger.e("Tester", VpnServiceImpl.selectedServer.getIp());
        }
        // The bar runs for the verification window set in Configs.
        if (Configs.getInstance().getShouldVerifyConnection()) {
            checkTrafficTimeout = Configs.getInstance().getCheckTrafficTimeout();
            checkTrafficRetryCount = Configs.getInstance().getCheckTrafficRetryCount();
            showProgressBar();
        }
        setCountryDetails();
    }

    @Override
    public void onConnected() {
        if (!MainApplication.isConnectedToAdServer()) {
            UIHelper.changeUiModeToConnected();
        }
    }

    @Override
    public void onConnectedSuccessfully() {
        // A cancel that comes after the connection is already up is honoured by stopping the
        // connection here.
        if (UIHelper.canceled) {
            Logger.e("Tester", "Disconnect -> onConnectedSuccessfully");
            StopVPN();
        } else {
            hideProgressBar();
            UIHelper.changeUiModeToConnected();
            MainApplication.lastConnectedServer = VpnServiceImpl.selectedServer;
            Logger.e("Tester", "onConnectedSuccessfully -> set lastConnectedServer");
            adHelper.loadConnectedAd(getResources().getString(R.string.vpnconnecting));
            // Saving the id only after success is what lets onCreate restore it later while
            // connected.
            MainApplication.prefManager.SaveStringData("selected_server_id", Server_ID);
        }
    }

    @Override
    public void onServerNotReachable() {
        hideProgressBar();
    }

    @Override
    public void onVpnCompletelyFailedToConnect() {

    }

    private void onPingButtonClicked() {

    }

    // </editor-fold>
}
