/*
 * Drives MainActivity under Robolectric and checks the outside intent each control sends and the
 * dialogs it shows. Every test starts the screen with host.startMain, passing remote-setting keys
 * and values where the case needs them. drawerItem fires a drawer entry and then calls
 * host.run(0). assertOutside and assertShared compare the action, and the data or shared text, of
 * host.lastOutside().
 */
package com.cynovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cynovia.app.Activity.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
    private static final String PLAY_PAGE = "http://play.google.com/store/apps/details?id=com.cynovia.app";
    private static final String DOWNLOAD = "https://cynovia.example/download";

    /**
     * performIdentifierAction runs the entry's selection as a tap would, without the drawer being
     * opened first.
     */
    private void drawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        host.run(0);
    }

    private void assertOutside(String action, String data) {
        Intent intent = host.lastOutside();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private void assertShared(String text) {
        Intent intent = host.lastOutside();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The share icon and the drawer's share entry both open a dialog. Its gplay button shares the
     * store page and its direct button shares the download link, and either choice closes the
     * dialog.
     */
    @Test
    public void share() throws Exception {
        MainActivity main = host.startMain();
        main.findViewById(R.id.imgShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gplay).performClick();
        assertShared(PLAY_PAGE);
        assertFalse(dialog.isShowing());
        drawerItem(main, R.id.nav_share);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.direct).performClick();
        assertShared(DOWNLOAD);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void download() throws Exception {
        MainActivity main = host.startMain();
        main.findViewById(R.id.imgDownload).performClick();
        assertOutside(Intent.ACTION_VIEW, DOWNLOAD);
        // Empties the recorded starts so the drawer entry's intent is checked on its own.
        host.started.clear();
        drawerItem(main, R.id.nav_update);
        assertOutside(Intent.ACTION_VIEW, DOWNLOAD);
    }

    @Test
    public void forcedUpdateAtLaunch() throws Exception {
        // A forced update hides imgClose and makes the dialog not cancelable, so the user can only
        // pick gplay or direct.
        MainActivity main = host.startMain("versioncode", 579166474L, "isforceupdate", 1,
                "updatelink_" + Build.CPU_ABI, "https://cynovia.example/update.apk");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A faster version is out.", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.imgClose).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // gplay opens the store page and finishes MainActivity. The dialog still takes the later
        // click, and direct then opens the link kept under updatelink_ plus this device's ABI.
        dialog.findViewById(R.id.gplay).performClick();
        assertOutside(Intent.ACTION_VIEW, PLAY_PAGE);
        assertTrue(main.isFinishing());
        dialog.findViewById(R.id.direct).performClick();
        assertOutside(Intent.ACTION_VIEW, "https://cynovia.example/update.apk");
    }

    @Test
    public void updateWithoutAbiLinkOpensDownload() throws Exception {
        // The same versioncode without isforceupdate or an ABI link keeps the close icon, and
        // direct falls back to the general download page.
        host.startMain("versioncode", 579166474L);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgClose).getVisibility());
        dialog.findViewById(R.id.direct).performClick();
        assertOutside(Intent.ACTION_VIEW, DOWNLOAD);
    }

    @Test
    public void ratePromptOnChosenLaunches() throws Exception {
        host.startMain();
        StringBuilder prompted = new StringBuilder();
        // Launch 1 is the startMain above. Later launches start MainActivity from the application
        // context, which needs FLAG_ACTIVITY_NEW_TASK. A launch counts only if the latest
        // AlertDialog is showing, and dismissing it at once stops it counting again. On launch 4
        // the latest dialog is still launch 3's, now dismissed, so launch 4 adds nothing.
        for (int launch = 1; launch <= 51; launch++) {
            if (launch > 1) {
                host.app.startActivity(new Intent(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                host.run(0);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                prompted.append(launch).append(' ');
                dialog.dismiss();
            }
        }
        assertEquals("2 3 5 10 30 50 ", prompted.toString());
    }

    @Test
    public void rate() throws Exception {
        MainActivity main = host.startMain();
        // Rating needs two confirmations: the first positive button leads, after host.run(0), to a
        // second dialog whose positive button opens the store listing.
        drawerItem(main, R.id.nav_rate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOutside(Intent.ACTION_VIEW, "market://details?id=com.cynovia.app");
    }

    @Test
    public void contactUsAndPrivacy() throws Exception {
        MainActivity main = host.startMain();
        // Contact goes out through ACTION_SENDTO with a mailto address, and privacy opens the
        // policy page for viewing.
        drawerItem(main, R.id.nav_contact_us);
        assertOutside(Intent.ACTION_SENDTO, "mailto:support@cynovia.example");
        drawerItem(main, R.id.nav_privacy);
        assertOutside(Intent.ACTION_VIEW, "https://vpnapp.example/Privacy-Policy");
    }

    @Test
    public void drawer() throws Exception {
        MainActivity main = host.startMain();
        DrawerLayout drawer = main.findViewById(R.id.main_activity);
        // share_us_tv opens the drawer and any drawer entry closes it; slide lets each move settle
        // before the check.
        main.findViewById(R.id.share_us_tv).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        drawerItem(main, R.id.nav_privacy);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Lets the drawer's slide run its frames, which Robolectric does not draw. */
    private void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms move the clock 960 ms, and each computeScroll steps the drawer toward
        // where it rests.
        for (int frame = 0; frame < 60; frame++) {
            host.advance(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void back() throws Exception {
        MainActivity main = host.startMain();
        // The first press only shows the toast. A second press 300 ms later is still inside the
        // exit window and finishes the activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        host.run(300);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
