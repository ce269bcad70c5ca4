/*
 * Checks a first launch from the launcher down to the main screen, what the first data request
 * tells the backend, and the once-per-version first-run flag.
 */
package com.cynovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cynovia.app.Activity.MainActivity;
import com.cynovia.app.Helper.Configs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherReachesMainScreenWithFirstVpnServer() throws Exception {
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // The country ISO code and operator name set here must reach the backend as country and
        // operator in the first data request.
        shadowOf(phone).setNetworkCountryIso("de");
        shadowOf(phone).setNetworkOperatorName("Telekom");
        host.settings();
        host.launch();
        MainActivity main = host.runUntil(MainActivity.class);
        assertEquals("Frankfurt #7", ((TextView) main.findViewById(R.id.txtCountry)).getText().toString());
        assertEquals("Not connected", ((TextView) main.findViewById(R.id.txtTitleStatus)).getText().toString());
        assertEquals("Tap to connect", ((TextView) main.findViewById(R.id.txtStatus)).getText().toString());
        // Before any connection, the main screen shows the first VPN server, the idle texts and an
        // invisible time_info_tv.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.time_info_tv).getVisibility());
        // The backend hears the caller's network country and operator.
        JSONObject request = new JSONObject(host.stub.dataRequests.get(0));
        assertEquals("de", request.getString("country"));
        assertEquals("Telekom", request.getString("operator"));
    }

    @Test
    public void firstRunIsReportedOncePerVersion() {
        // The first call reports a first run, and the same call right after does not.
        assertTrue(Configs.getInstance().isFirstRun());
        assertFalse(Configs.getInstance().isFirstRun());
    }

    @Test
    public void launcherReachesMainScreenWithNoSplashAdUnit() throws Exception {
        // An empty splash ad unit must not stop the launch from reaching the main screen.
        MainActivity main = host.startMain("splash", "");
        assertEquals("Frankfurt #7", ((TextView) main.findViewById(R.id.txtCountry)).getText().toString());
    }
}
