package com.cynovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cynovia.app.Activity.ConnectedActivity;
import com.cynovia.app.Activity.DisconnectActivity;
import com.cynovia.app.Activity.MainActivity;
import com.cynovia.app.Application.DataManager;
import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Application.VpnServiceImpl;
import com.cynovia.app.Helper.UIHelper;
import com.cynovia.app.Interface.VpnUiListener;
import com.vpn.lib.v2ray.V2rayController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTestBase {
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void connect(MainActivity main) {
        main.findViewById(R.id.frameButton).performClick();
        // Waits, for up to 20 s, until UIHelper reports connected and the library state reads
        // 3813, the value the tests pair with a Connected title.
        host.runUntil(() -> UIHelper.connected && V2rayController.getV2rayState() == 3813);
    }

    @Test
    public void connect() throws Exception {
        // Records the Play Store package as installer, which the connected log must then report as
        // installationSource.
        shadowOf(host.app.getPackageManager()).setInstallSourceInfo(host.app.getPackageName(), "com.android.vending", "com.android.vending");
        MainActivity main = host.startMain("acunit", UNIT);
        main.findViewById(R.id.frameButton).performClick();
        // Checked right after the click and before any step, so the status text must change
        // synchronously.
        assertEquals("Connecting…", text(main, R.id.txtStatus));
        ConnectedActivity connected = host.runUntil(ConnectedActivity.class);
        assertEquals("Connected", text(main, R.id.txtTitleStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.time_info_tv).getVisibility());
        host.run(1500);
        // After 1.5 s of real time, the timer should show between one and nine seconds.
        assertTrue(text(main, R.id.time_info_tv).matches("00:00:0[1-9]"));
        assertEquals("7", MainApplication.prefManager.ReadString("selected_server_id"));
        assertEquals("Frankfurt", ((TextView) connected.findViewById(R.id.txtLocation)).getText().toString());
        assertEquals("192.0.2.7", ((TextView) connected.findViewById(R.id.txtIP)).getText().toString());
        assertEquals(View.GONE, connected.findViewById(R.id.viewUpdate).getVisibility());
        assertEquals(R.drawable.germany, shadowOf(((ImageView) connected.findViewById(R.id.imgFlag)).getDrawable()).getCreatedFromResId());
        host.runUntil(() -> host.stub.logs.size() > 0);
        JSONObject log = host.logs("connected").get(0);
        assertEquals("7", log.getString("server_id"));
        assertEquals("192.0.2.7", log.getString("ip"));
        assertEquals("Frankfurt", log.getString("hostname"));
        assertEquals("com.android.vending", log.getString("installationSource"));
    }

    @Test
    public void connectedScreenOffersUpdateAndShare() throws Exception {
        // With this versioncode in the settings, the update panel is expected to be VISIBLE.
        MainActivity main = host.startMain("acunit", UNIT, "versioncode", 579166474L);
        main.findViewById(R.id.frameButton).performClick();
        ConnectedActivity connected = host.runUntil(ConnectedActivity.class);
        assertEquals(View.VISIBLE, connected.findViewById(R.id.viewUpdate).getVisibility());
        assertEquals("A faster version is out.", ((TextView) connected.findViewById(R.id.txtUpdate)).getText().toString());
        connected.findViewById(R.id.direct).performClick();
        // lastOutside skips the app's own screens and returns the share Intent.
        Intent shared = host.lastOutside();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://cynovia.example/download", shared.getStringExtra(Intent.EXTRA_TEXT));
        connected.findViewById(R.id.directup).performClick();
        // directup opens the update link, which here has the same URL as the download link, and
        // then finishes the screen.
        assertEquals("https://cynovia.example/download", host.lastOutside().getDataString());
        assertTrue(connected.isFinishing());
    }

    @Test
    public void failOverToNextServer() throws Exception {
        MainActivity main = host.startMain("checktrafficretrycount", 2);
        // Allows two traffic checks and makes the stub fail the first two verifications, so server
        // 7 should fail and the app should move on to server 12.
        host.stub.verifyFailures = 2;
        connect(main);
        assertEquals("12", VpnServiceImpl.Server_ID);
        assertEquals("Amsterdam #12", text(main, R.id.txtCountry));
        // The quoted "connected" in the check cannot match inside "disconnected", so this waits
        // for the real connected event.
        host.runUntil(() -> !host.stub.logs.isEmpty() && host.stub.logs.toString().contains("connection_failed") && host.stub.logs.toString().contains("\"connected\""));
        assertEquals("7", host.logs("connection_failed").get(0).getString("server_id"));
        assertEquals("12", host.logs("connected").get(0).getString("server_id"));
    }

    @Test
    public void spentServerBudgetFailsEveryLaterAttempt() throws Exception {
        MainActivity main = host.startMain();
        // Only the service below hears the tunnel, and no server answers its checks.
        V2rayController.unRegisterV2rayStatsListeners();
        host.stub.verifyFailures = 100;
        int[] failed = {0};
        VpnUiListener ui = (VpnUiListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{VpnUiListener.class}, (proxy, method, args) -> {
            if (method.getName().equals("onVpnCompletelyFailedToConnect")) failed[0]++;
            return null;
        });
        // Built directly with MainActivity as host and its own listener proxy, so only this
        // service's callbacks are counted.
        VpnServiceImpl service = new VpnServiceImpl(main, DataManager.getVPNServers(), ui, 1, true, 1000, 1);
        service.initVpn(false);
        service.StartVPN();
        host.runUntil(() -> failed[0] == 1);
        // A second StartVPN on the same service must fail as well, counted as the second call, and
        // the library must end at 4329 with no tunnel left running.
        service.StartVPN();
        host.runUntil(() -> failed[0] == 2);
        assertEquals(4329, V2rayController.getV2rayState());
    }

    @Test
    public void cancelThenConnect() throws Exception {
        MainActivity main = host.startMain();
        main.findViewById(R.id.frameButton).performClick();
        // The first click starts connecting (4309); a second click before the connection is up
        // cancels it, returning to 4329 with the idle status text.
        assertEquals(4309, V2rayController.getV2rayState());
        main.findViewById(R.id.frameButton).performClick();
        assertEquals(4329, V2rayController.getV2rayState());
        assertEquals("Tap to connect", text(main, R.id.txtStatus));
        connect(main);
        // Runs for 2 s after connecting, to check that the connection made after the cancel holds.
        host.run(2000);
        assertEquals(3813, V2rayController.getV2rayState());
        assertEquals("Connected", text(main, R.id.txtTitleStatus));
    }

    @Test
    public void disconnect() throws Exception {
        MainActivity main = host.startMain("dcunit", UNIT);
        connect(main);
        main.findViewById(R.id.frameButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(1500);
        assertEquals(3813, V2rayController.getV2rayState());
        main.findViewById(R.id.frameButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming leads to DisconnectActivity after the disconnect ad, and the library state
        // returns to 4329.
        host.runUntil(DisconnectActivity.class);
        assertEquals(4329, V2rayController.getV2rayState());
        assertEquals("Not connected", text(main, R.id.txtTitleStatus));
        // The quotes in the check keep "connected" from matching this wait.
        host.runUntil(() -> host.stub.logs.toString().contains("\"disconnected\""));
        assertEquals("7", host.logs("disconnected").get(0).getString("server_id"));
    }

    @Test
    public void logSwitchOffStopsItsPost() throws Exception {
        MainActivity main = host.startMain("connectedlogenabled", false);
        connect(main);
        main.findViewById(R.id.frameButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The disconnected log is posted after the connected one would have been, so once it
        // arrives, no connected log can still be pending.
        host.runUntil(() -> host.stub.logs.toString().contains("\"disconnected\""));
        assertFalse(host.stub.logs.toString().contains("\"connected\""));
    }
}
