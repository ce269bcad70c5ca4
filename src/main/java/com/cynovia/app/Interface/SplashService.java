/*
 * Four no-argument callbacks reporting the splash ad's dismissal, load, load failure or timeout.
 */
package com.cynovia.app.Interface;

public interface SplashService {
    void OnSplashAdDismissed();
    void OnSplashAdLoaded();
    void OnSplashAdFailedToLoad();
    void OnSplashAdTimeout();
}
