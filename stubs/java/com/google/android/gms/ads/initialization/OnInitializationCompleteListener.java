package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad SDK's initialisation callback.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
