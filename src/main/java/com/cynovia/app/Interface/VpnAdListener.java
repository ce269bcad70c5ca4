package com.cynovia.app.Interface;

import android.app.Activity;

/**
 * Callbacks for four ad slots (connected, disconnected, connecting and rewarded), each with the
 * same four events: loaded, dismissed, failed to load and timed out. Context asks the implementer
 * for an Activity; unlike the others, it is the only member that returns a value.
 */
public interface VpnAdListener {
    Activity Context();
    void OnConnectedAdLoaded();
    void OnConnectedAdDismissed();
    void OnConnectedAdFailedToLoad();
    void OnConnectedAdTimeout();
    void OnDisonnectedAdLoaded();
    void OnDisconnectedAdDismissed();
    void OnDisonnectedAdFailedToLoad();
    void OnDisconnectedAdTimeout();
    void OnConnectingAdLoaded();
    void OnConnectingAdDismissed();
    void OnConnectingAdFailedToLoad();
    void OnConnectingAdTimeout();
    void OnRewardedAdLoaded();
    void OnRewardedAdDismissed();
    void OnRewardedAdFailedToLoad();
    void OnRewardedAdTimeout();
}
