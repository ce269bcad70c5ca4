/*
 * Checks the server picker that layout_country opens: which servers it lists, what tapping a row
 * changes, and what connecting does afterwards. setUp makes host.stub answer with DATA before any
 * test launches. openList waits for the picker's RecyclerView to show, and label reads a row's
 * name text.
 */
package com.cynovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynovia.app.Activity.MainActivity;
import com.cynovia.app.Application.VpnServiceImpl;
import com.cynovia.app.Helper.UIHelper;
import com.vpn.lib.v2ray.V2rayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest extends AppTestBase {
    /**
     * Server 31 has type 1 and stays out of the picker. The three type 0 servers appear in payload
     * order, each labelled hostname, a space, # and the id, as in "Frankfurt #7".
     */
    private static final String DATA = "{\"config\": {}, \"geo\": {\"127.0.0.1\": \"Germany\"}, \"servers\": ["
            + "{\"server_id\": \"31\", \"hostname\": \"Helsinki\", \"ip\": \"192.0.2.31\", \"flag\": \"finland\", \"type\": 1, \"config\": \"{}\"},"
            + "{\"server_id\": \"7\", \"hostname\": \"Frankfurt\", \"ip\": \"192.0.2.7\", \"flag\": \"germany\", \"type\": 0, \"config\": \"{}\"},"
            + "{\"server_id\": \"12\", \"hostname\": \"Amsterdam\", \"ip\": \"192.0.2.12\", \"flag\": \"netherlands\", \"type\": 0, \"config\": \"{}\"},"
            + "{\"server_id\": \"40\", \"hostname\": \"New York\", \"ip\": \"192.0.2.40\", \"flag\": \"united states\", \"type\": 0, \"config\": \"{}\"}]}";

    @Before
    public void setUp() {
        host.stub.data = DATA;
    }

    private RecyclerView openList(MainActivity main) {
        main.findViewById(R.id.layout_country).performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // Gives the list 100 ms to bind its rows, since findViewHolderForAdapterPosition finds
        // only rows that are laid out.
        host.run(100);
        return list;
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtCountry)).getText().toString();
    }

    @Test
    public void chooseServer() throws Exception {
        MainActivity main = host.startMain();
        RecyclerView list = openList(main);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Frankfurt #7", label(list, 0));
        assertEquals("Amsterdam #12", label(list, 1));
        assertEquals("New York #40", label(list, 2));
        // Tapping row 1 picks Amsterdam, closes the picker and shows its name and netherlands flag
        // on the main screen. The next connect then uses id 12.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertEquals("Amsterdam #12", ((TextView) main.findViewById(R.id.txtCountry)).getText().toString());
        assertEquals(R.drawable.netherlands, shadowOf(((ImageView) main.findViewById(R.id.imgFlag)).getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.frameButton).performClick();
        host.runUntil(() -> UIHelper.connected);
        assertEquals("12", VpnServiceImpl.selectedServer.getId());
    }

    @Test
    public void choosingWhileConnectedStopsVpn() throws Exception {
        MainActivity main = host.startMain();
        main.findViewById(R.id.frameButton).performClick();
        host.runUntil(() -> UIHelper.connected);
        // Picking server 40 while connected leaves V2rayController at 4329, its disconnected
        // state, and the main screen still switches to the new server.
        openList(main).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(4329, V2rayController.getV2rayState());
        assertEquals("New York #40", ((TextView) main.findViewById(R.id.txtCountry)).getText().toString());
    }

    /**
     * The list of three opens whether the rewarded unit id loads or is refused, so the ad's
     * outcome does not keep the picker shut.
     */
    @Test
    public void listShowsAfterRewardedAd() throws Exception {
        MainActivity main = host.startMain("rewarded", "ca-app-pub-3940256099942544/5224354917");
        assertTrue(openList(main).getAdapter().getItemCount() == 3);
    }

    @Test
    public void listShowsWhenRewardedAdIsRefused() throws Exception {
        MainActivity main = host.startMain("rewarded", "no-such-unit");
        assertTrue(openList(main).getAdapter().getItemCount() == 3);
    }
}
