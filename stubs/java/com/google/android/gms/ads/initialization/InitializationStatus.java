package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad SDK's initialisation status, which the app does not read.
 */
public interface InitializationStatus {
}
