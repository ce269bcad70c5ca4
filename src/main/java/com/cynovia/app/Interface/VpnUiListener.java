package com.cynovia.app.Interface;

/**
 * No-argument callbacks for VPN connection progress: stats received, connecting, connected,
 * disconnected, unreachable server and final connection failure.
 */
public interface VpnUiListener {
    void OnStatReceived();
    void onBeforeConnected();
    void onConnecting();
    void onConnected();
    void onConnectedSuccessfully();
    void onDisconnected();
    void onServerNotReachable();
    void onVpnCompletelyFailedToConnect();
}
