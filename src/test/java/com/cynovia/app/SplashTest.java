/*
 * Runs the launch from SplashActivity, and the app-wide timers, against host.stub's backend. Each
 * failure test breaks one thing, waits for the titled AlertDialog with dialogTitled, repairs the
 * cause and presses retry, then expects MainActivity. Other tests follow remote settings and their
 * reload counter, the ad VPN server that comes before the user's own, and the background timeout
 * that either finishes the app or drives the ad server's disconnect and reconnect.
 */
package com.cynovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.TextView;

import com.cynovia.app.Activity.MainActivity;
import com.cynovia.app.Activity.SplashActivity;
import com.cynovia.app.Application.DataManager;
import com.cynovia.app.Application.JavaCodes;
import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Application.VpnServiceImpl;
import com.cynovia.app.Helper.Configs;
import com.cynovia.app.Helper.UIHelper;
import com.cynovia.app.Model.Server;
import com.vpn.lib.v2ray.V2rayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestBase {
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";
    /**
     * Copy of host.stub's payload taken before each test, so a test can serve a changed payload
     * and later serve this one again.
     */
    private String data;

    @Before
    public void setUp() {
        data = host.stub.data;
    }

    private AlertDialog dialogTitled(String title) {
        // Matching the title keeps an earlier dialog with another title from satisfying the wait.
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void retry(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(0);
    }

    @Test
    public void noNetworkThenRetry() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before clearing, so the retry runs with the same network restored.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.settings();
        host.launch();
        AlertDialog dialog = dialogTitled("No internet");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry(dialog);
        host.runUntil(MainActivity.class);
    }

    @Test
    public void failedGeoCheckThenRetry() throws Exception {
        // Renaming the geo key leaves the payload without a geo entry, which brings the same "No
        // internet" dialog as a missing network.
        host.stub.data = data.replace("\"geo\"", "\"nogeo\"");
        host.settings();
        host.launch();
        AlertDialog dialog = dialogTitled("No internet");
        host.stub.data = data;
        retry(dialog);
        host.runUntil(MainActivity.class);
        // After the retry, the geo entry "Germany" is stored in lower case as the country.
        assertEquals("germany", MainApplication.prefManager.ReadString("country"));
    }

    @Test
    public void backendNotAnsweringThenRetry() throws Exception {
        // A payload that starts like JSON but cannot be parsed. The "Service not available" dialog
        // is expected once 1 s of run and 10 s more of clock have passed.
        host.stub.data = "{\"geo\": {\"127.0.0.1\": \"Germany\"}, broken";
        host.settings();
        host.launch();
        host.run(1000);
        host.advance(10000);
        AlertDialog dialog = dialogTitled("Service not available");
        host.stub.data = data;
        retry(dialog);
        host.runUntil(MainActivity.class);
    }

    @Test
    public void adShownPastAfterShowTimeoutRestartsApp() throws Exception {
        // With aftershowtimeout 0, every start carrying FLAG_ACTIVITY_CLEAR_TASK must target
        // SplashActivity, so the app begins again from the splash rather than resuming.
        host.settings("aftershowtimeout", 0);
        host.launch();
        host.runUntil(() -> host.started.stream().anyMatch(intent -> (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0));
        for (Intent intent : host.started) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
            }
        }
    }

    @Test
    public void remoteSettings() throws Exception {
        // A second server that answers with Oslo in place of Frankfurt. back_urls points at it, so
        // only a later start that asks it shows Oslo.
        StubServer second = new StubServer(data.replace("Frankfurt", "Oslo"), 0);
        try {
            host.settings("back_urls", second.url("/servers"));
            host.launch();
            host.runUntil(MainActivity.class);
            List<String> ad = new ArrayList<>(), vpn = new ArrayList<>();
            // Type 1 server 31 goes to the ad list and the other two to the VPN list, each flag
            // name turned into its drawable resource id.
            for (Server server : DataManager.getAdServers()) ad.add(server.getId());
            for (Server server : DataManager.getVPNServers()) vpn.add(server.getId() + ":" + server.getFlag());
            assertEquals("[31]", ad.toString());
            assertEquals("[7:" + R.drawable.germany + ", 12:" + R.drawable.netherlands + "]", vpn.toString());
            assertEquals(host.stub.url("/verify"), Configs.getInstance().getVerfiyConnectionUrl());
            // One launch leaves reloadCounter at 4, against 5 when a launch starts from 0 in
            // settingsFetchedAgainWhenCounterRunsOut.
            assertEquals(4, host.app.getSharedPreferences("my_app_conf_v3", Context.MODE_PRIVATE).getInt("reloadCounter", 0));
            assertEquals(second.url("/servers"), MainApplication.prefManager.ReadString("backend_urls"));
            // The next start asks the saved URLs.
            host.launch();
            host.runUntil(() -> host.top() instanceof MainActivity
                    && ((TextView) host.top().findViewById(R.id.txtCountry)).getText().toString().startsWith("Oslo"));
        } finally {
            // Stopped even when an assertion fails, so the extra server does not outlive the test.
            second.stop();
        }
    }

    @Test
    public void settingsFetchedAgainWhenCounterRunsOut() throws Exception {
        host.settings();
        // Zeroing reloadCounter before the launch makes this start try the settings host again.
        host.app.getSharedPreferences("my_app_conf_v3", Context.MODE_PRIVATE).edit().putInt("reloadCounter", 0).commit();
        host.launch();
        host.runUntil(() -> com.cynovia.app.Application.DataService.isDataLoaded);
        // The settings host can't be reached here: the cached settings stay in use, with a new count.
        assertTrue(host.app.getSharedPreferences("my_app_conf_v3", Context.MODE_PRIVATE).getString("appSettings", "").contains("/verify"));
        assertEquals(5, host.app.getSharedPreferences("my_app_conf_v3", Context.MODE_PRIVATE).getInt("reloadCounter", 0));
        assertEquals(host.stub.url("/verify"), Configs.getInstance().getVerfiyConnectionUrl());
    }

    @Test
    public void adVpnThenUserVpn() throws Exception {
        // With the geo result changed to Iran and isadvpnserverallowed set, the start connects to
        // ad server 31 while the screen still reads "Not connected". The user's connect then moves
        // to server 7 and clears the ad-server flag.
        host.stub.data = data.replace("Germany", "Iran");
        MainActivity main = host.startMain("isadvpnserverallowed", true);
        assertTrue(MainApplication.isConnectedToAdServer());
        assertEquals("31", VpnServiceImpl.selectedServer.getId());
        assertEquals("Not connected", ((TextView) main.findViewById(R.id.txtTitleStatus)).getText().toString());
        main.findViewById(R.id.frameButton).performClick();
        host.runUntil(() -> UIHelper.connected);
        assertFalse(MainApplication.isConnectedToAdServer());
        assertEquals("7", VpnServiceImpl.selectedServer.getId());
    }

    @Test
    public void backgroundClosesAppAfterTimeout() throws Exception {
        MainActivity main = host.startMain("appinbackgroundtimeout", 5000);
        // Against a 5000 ms timeout, the app is minimized 1 s into the background. Coming back to
        // the foreground before 5 s means 6 s more do not finish the activity. A second background
        // stay of 6 s passes 5 s and finishes it.
        host.background();
        host.advance(1000);
        assertTrue(MainApplication.isMinimized);
        host.foreground();
        host.advance(6000);
        assertFalse(main.isFinishing());
        host.background();
        host.advance(6000);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherAppInFrontMeansBackground() {
        ActivityManager manager = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        // As since Android 5.0, the task list holds only the app's own task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(host.app, MainActivity.class);
        shadowOf(manager).setTasks(List.of(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(List.of(process));
        // MainActivity stays the top task in both checks, so only the process importance changes
        // the answer: FOREGROUND means not in the background and CACHED means in the background.
        assertFalse(JavaCodes.isApplicationInBackground(host.app));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(JavaCodes.isApplicationInBackground(host.app));
    }

    @Test
    public void adServerTimerStopsAdVpn() throws Exception {
        host.stub.data = data.replace("Germany", "Iran");
        host.startMain("isadvpnserverallowed", true, "appinbackgroundtimeout", 5000);
        // With the ad server connected at start, 6 s in the background passes the 5000 ms timeout
        // and the VPN ends at 4329, disconnected.
        host.background();
        host.advance(6000);
        assertEquals(4329, V2rayController.getV2rayState());
    }

    @Test
    public void adServerTimerReconnectsUserVpn() throws Exception {
        host.stub.data = data.replace("Germany", "Iran");
        MainActivity main = host.startMain("isadvpnserverallowedonconnected", true, "isadvpnserverallowed", true, "appinbackgroundtimeout", 5000);
        main.findViewById(R.id.frameButton).performClick();
        host.runUntil(() -> UIHelper.connected);
        // The user leaves with the VPN up, and opens the app again.
        main.onBackPressed();
        // The user leaves with the VPN up. The next launch must make a new MainActivity that is on
        // ad server 31, marked for disconnecting.
        main.onBackPressed();
        host.launch();
        host.runUntil(() -> MainApplication.isConnectedToAdServerForDisconnecting() && host.top() instanceof MainActivity && host.top() != main);
        assertEquals("31", VpnServiceImpl.selectedServer.getId());
        List<Integer> states = new ArrayList<>();
        host.background();
        // Samples every 100 ms for 8 s and keeps only changes. The expected sequence is 3813 on
        // the ad server, 4329 once the timer fires, then 4309 connecting and 3813 again on the
        // user's server 7.
        for (int i = 0; i < 80; i++) {
            host.advance(100);
            int state = V2rayController.getV2rayState();
            if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
        }
        assertEquals("[3813, 4329, 4309, 3813]", states.toString());
        assertEquals("7", MainApplication.lastConnectedServer.getId());
    }

    @Test
    public void failedDisconnectAdLeavesNoProgressToast() throws Exception {
        // dcunit names an ad unit that is refused, so the disconnect goes ahead without its ad.
        MainActivity main = host.startMain("dcunit", "refused-unit");
        main.findViewById(R.id.frameButton).performClick();
        host.runUntil(() -> UIHelper.connected);
        // A second press while connected asks for confirmation, and its positive button
        // disconnects, which the wait for 4329 confirms.
        main.findViewById(R.id.frameButton).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> V2rayController.getV2rayState() == 4329);
        // Cleared first so the check below sees only toasts shown while going to the background;
        // none is expected.
        ShadowToast.reset();
        host.background();
        host.advance(1000);
        assertTrue(MainApplication.isMinimized);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
