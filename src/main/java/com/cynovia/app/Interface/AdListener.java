/*
 * Callbacks reporting an ad's load, failure, timeout, show, click and dismissal, each passing the
 * AdItem involved.
 */
package com.cynovia.app.Interface;

import com.cynovia.app.Ads.AdItem;

public interface AdListener {
    void OnAdShowed(AdItem adItem);
    void OnAdDismissed(AdItem adItem);
    void OnAdClicked(AdItem adItem);
    void OnAdLoaded(AdItem adItem);
    void OnAdFailedToLoad(AdItem adItem);
    void OnAdTimeout(AdItem adItem);
}
