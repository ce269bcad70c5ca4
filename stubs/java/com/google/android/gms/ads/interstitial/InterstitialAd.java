package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ad SDK's interstitial ad and its ad service. A unit id of the form
 * ca-app-pub-&lt;digits&gt;/&lt;digits&gt; loads; any other is refused as an invalid request. Showing
 * reports shown, an impression and then dismissed, as if the user closed the ad at once; on an
 * activity that is finishing or gone it reports a failed show. Every report comes on the main
 * looper.
 */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    /**
     * Context and request are ignored and no network is used, unlike the SDK, which fetches the ad
     * from its service.
     */
    public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId.matches("ca-app-pub-\\d+/\\d+")) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "No activity to show the ad on"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
