/*
 * Turns raw VPN state codes into edge-triggered callbacks on a single listener, so a repeated
 * report of the same state notifies only once. initialize sets the listener and resets the
 * remembered state to disconnected.
 */
package com.cynovia.app.Helper;

import com.cynovia.app.Interface.VpnUiListener;

public class VpnStateManager {
    public static final int STATE_DISCONNECTED = 4329;
    public static final int STATE_CONNECTING = 4309;
    public static final int STATE_CONNECTED = 3813;

    private static int lasConnectionStatus = STATE_DISCONNECTED;
    private static VpnUiListener onVpnStateChangeListener;

    public static void initialize(VpnUiListener vpnUiListener) {
        onVpnStateChangeListener = vpnUiListener;
        lasConnectionStatus = STATE_DISCONNECTED;
    }


    /**
     * Codes other than the three constants are ignored and leave the remembered state unchanged.
     */
    public static void updateState(int connectionState) {
        if (connectionState == STATE_DISCONNECTED && lasConnectionStatus != STATE_DISCONNECTED) {
            lasConnectionStatus = STATE_DISCONNECTED;
            if (onVpnStateChangeListener != null)
                onVpnStateChangeListener.onDisconnected();

        } else if (connectionState == STATE_CONNECTING && lasConnectionStatus != STATE_CONNECTING) {
            lasConnectionStatus = STATE_CONNECTING;
            if (onVpnStateChangeListener != null)
                onVpnStateChangeListener.onConnecting();

        } else if (connectionState == STATE_CONNECTED) {
            if (lasConnectionStatus == STATE_CONNECTED) return;
            // onConnected fires only when the previous state was not disconnected. A jump straight
            // from disconnected to connected, as right after initialize, records the new state but
            // notifies nothing.
            boolean canRunNotif = lasConnectionStatus != STATE_DISCONNECTED;
            lasConnectionStatus = STATE_CONNECTED;

            if (onVpnStateChangeListener != null && canRunNotif) {
                     onVpnStateChangeListener.onConnected();
            }
        }
    }
}
