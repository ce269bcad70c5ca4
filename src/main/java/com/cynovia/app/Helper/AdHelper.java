/*
 * Drives five ad slots (splash, before-connect, after-connect, disconnect and rewarded) whose unit
 * ids and timeouts come from Configs. Each load method builds an AdItem with an AdListener whose
 * callbacks set or clear the matching field and pass the event on to SplashService, VpnAdListener
 * or VPNService. The splash constructor sets only splashService, while the VPN constructor sets
 * only adListener and vpnService, so the other group's callbacks would dereference null. Both
 * constructors overwrite the static instance, so the most recently built helper is the one
 * reachable there. The show methods check MainApplication.isMinimized and, while the app is in the
 * background, drop the ad and adjust the VPN or UI state instead.
 */
package com.cynovia.app.Helper;

import android.net.VpnService;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.cynovia.app.Ads.AdItem;
import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Interface.AdListener;
import com.cynovia.app.Interface.SplashService;
import com.cynovia.app.Interface.VPNService;
import com.cynovia.app.Interface.VpnAdListener;
import com.vpn.lib.v2ray.V2rayController;

public class AdHelper {
  /**
   * Overwritten by every constructor call, so it always points at the latest helper, whichever
   * kind it is.
   */
  public static AdHelper instance;
  /**
   * Points at whichever AdItem was created last, set just before its Load call.
   */
  public AdItem current;
  private final String TAG = "Tester";
  private SplashService splashService;
  private VPNService vpnService;
  private VpnAdListener adListener;
  AdItem splashAd;
  AdItem bcAd;
  AdItem acAd;
  AdItem rewardedAd;
  AdItem dcAd;
  /**
   * Blocks a second connecting-ad load; it is reset only when that ad is dismissed or times out,
   * so after a failed load later loadConnectingAd calls return early.
   */
  private boolean isloadingAd = false;
  /**
   * Set when an after-connect load starts; it is cleared by every callback that ends the attempt
   * and by the minimized branch of OnAdLoaded.
   */
  private boolean isLoadingConnectedAd = false;
  private InterstitialAd mRewardedAd;

  public AdHelper(SplashService xSplashService) {
    instance = this;
    splashService = xSplashService;
  }

  public AdHelper(VPNService xVpnService, VpnAdListener xadListener) {
    instance = this;
    adListener = xadListener;
    vpnService = xVpnService;
  }

  /**
   * Runs its checks in order (network, config flag, VPN permission, V2Ray state, stored country),
   * and the first one that fails logs its reason and returns false.
   */
  public static boolean isAdVpnAllowed() {
    if (!InternetHelper.isNetworkAvailable(MainApplication.lastLaunchedActivity)) {
      Logger.e("Tester", "isAdVpnAllowed no internet");
      return false;
    }
    if (!Configs.getInstance().isAdVpnServiceEnabled()) {
      Logger.e("Tester", "isAdVpnAllowed no isAdVpnServiceEnabled");
      return false;
    }
    // VpnService.prepare returns a consent Intent while the user has not yet granted VPN
    // permission, and null once it has been granted.
    if (VpnService.prepare(MainApplication.lastLaunchedActivity.getApplicationContext()) != null) {
      Logger.e("Tester", "isAdVpnAllowed no permission");
      return false;
    }
    if (V2rayController.getV2rayState() != VpnStateManager.STATE_DISCONNECTED) {
      Logger.e("Tester", "isAdVpnAllowed no V2RAY_TUN_DISCONNECTED");
      return false;
    }
    var country = MainApplication.prefManager.ReadString("country");
    if (!country.equals("iran")) return false;
    return false;
  }

  public void loadSplashAd() {
    Logger.e(TAG, "loadSplashAd");
    // With no splash unit configured, nothing is loaded and the splash hears a failed load.
    if (Configs.getInstance().getSplash() == null || Configs.getInstance().getSplash() == "") {
      splashService.OnSplashAdFailedToLoad();
      return;
    }
    Logger.e("AdHelper", "loadSplashAd called");
    Logger.e(TAG, "Splash Ad : " + Configs.getInstance().getSplash());
    // The splash item is built with the splash timeout, false and an empty flow string; the other
    // load methods pass true and the caller's flow.
    splashAd =
        new AdItem(
            MainApplication.lastLaunchedActivity,
            new AdListener() {
              @Override
              public void OnAdLoaded(AdItem sAd) {
                Logger.e(TAG, "On Splash Ad Loaded");
                // A load that finishes while the app is in the background is not reported, so the
                // splash is not told to show an ad it cannot show.
                if (!MainApplication.isMinimized) splashService.OnSplashAdLoaded();
              }

              @Override
              public void OnAdFailedToLoad(AdItem sAd) {
                splashAd = null;
                Logger.e(TAG, "On Splash load failed");
                // Only failures that arrive before the timeout reach the splash service; the
                // timeout itself is reported through OnAdTimeout.
                if (!sAd.IsTimeoutReached()) splashService.OnSplashAdFailedToLoad();
              }

              @Override
              public void OnAdDismissed(AdItem sAd) {
                splashAd = null;
                // The dismissal is passed on only while the recorded current activity is
                // "SplashActivity".
                if (MainApplication.currentActivity == "SplashActivity")
                  splashService.OnSplashAdDismissed();
              }

              @Override
              public void OnAdShowed(AdItem sAd) {}

              @Override
              public void OnAdTimeout(AdItem sAd) {
                splashAd = null;
                Logger.e(TAG, "On Splash Ad timeout");
                splashService.OnSplashAdTimeout();
              }

              @Override
              public void OnAdClicked(AdItem sAd) {
                Logger.e(TAG, "On Splash ad clicked");
              }
            },
            Configs.getInstance().getSplash(),
            Configs.getInstance().getSplashTimeOut(),
            false,
            "");
    current = splashAd;
    splashAd.Load();
  }

  public void showSplashAd() {

    // Does nothing if no splash ad is held or the app is minimized; otherwise onBeforeShowingAd
    // runs before Show.
    if (splashAd == null) return;
    if (MainApplication.isMinimized) return;
    Logger.e("AD_ACTIVITY", "showSplashAd called");
    MainApplication.onBeforeShowingAd();
    splashAd.Show();
  }

  /**
   * bcAd is set only in OnAdLoaded and cleared on dismiss or timeout, so true means a connecting
   * ad is loaded and not yet used.
   */
  public boolean isConnectingAdLoaded() {
    return bcAd != null;
  }

  public void loadConnectingAd() {
    // With no before-connect unit configured it returns without notifying the listener, unlike the
    // splash path.
    if (Configs.getInstance().getBcunit() == null || Configs.getInstance().getBcunit() == "")
      return;
    if (isloadingAd) return;
    Logger.e(TAG, "loadConnectingAd called");
    isloadingAd = true;
    Logger.e(TAG, "Before Connect Ad : " + Configs.getInstance().getBcunit());
    // The new item is kept only in current until it loads; bcAd stays null until OnAdLoaded.
    current =
        new AdItem(
            MainApplication.lastLaunchedActivity,
            new AdListener() {

              @Override
              public void OnAdLoaded(AdItem ad) {
                bcAd = ad;
                adListener.OnConnectedAdLoaded();
              }

              @Override
              public void OnAdFailedToLoad(AdItem sAd) {
                adListener.OnConnectingAdFailedToLoad();
              }

              @Override
              public void OnAdDismissed(AdItem sAd) {
                bcAd = null;
                isloadingAd = false;
                adListener.OnConnectingAdDismissed();
              }

              @Override
              public void OnAdShowed(AdItem sAd) {}

              @Override
              public void OnAdTimeout(AdItem sAd) {
                bcAd = null;
                isloadingAd = false;
                adListener.OnConnectingAdTimeout();
              }

              @Override
              public void OnAdClicked(AdItem sAd) {}
            },
            Configs.getInstance().getBcunit());
    current.Load();
  }

  public void showConnectingAd() {
    if (bcAd == null) return;
    // No connecting ad is shown once the VPN is already connected.
    if (MainApplication.vpnState == VpnStateManager.STATE_CONNECTED) return;
    // In the background the UI goes back to disconnected instead of showing, and bcAd is kept.
    if (MainApplication.isMinimized) {
      UIHelper.changeUiModeToDisconnected();
      return;
    }
    Logger.e(TAG, "showConnectingAd called");
    MainApplication.onBeforeShowingAd();
    bcAd.Show();
  }

  /**
   * Loads the after-connect ad with the given flow, or, if an item already exists, shows it
   * instead of loading again.
   */
  public void loadConnectedAd(String flow) {
    if (Configs.getInstance().getAcunit() == null || Configs.getInstance().getAcunit() == "") {
      Logger.e(TAG, "acunit is null");
      return;
    }
    // acAd is assigned as soon as the item is created, so from then until a callback clears it,
    // later calls take the else branch.
    if (acAd == null && !isLoadingConnectedAd) {
      Logger.e(TAG, "loadConnectedAd called");
      isLoadingConnectedAd = true;
      MainApplication.isShowingProgress = true;
      acAd =
          new AdItem(
              MainApplication.lastLaunchedActivity,
              new AdListener() {
                @Override
                public void OnAdLoaded(AdItem sAd) {
                  acAd = sAd;
                  // It shows if the timeout was already reached or the app is in the foreground;
                  // for example, a load that completes in the background before the timeout clears
                  // the slot and the loading flag and stops the VPN.
                  if (sAd.IsTimeoutReached() || !MainApplication.isMinimized) showConnectedAd();
                  else {
                    acAd = null;
                    isLoadingConnectedAd = false;
                    Logger.e(TAG, "loadConnectedAd -> null OnAdLoaded");
                    vpnService.StopVPN();
                  }
                }

                @Override
                public void OnAdFailedToLoad(AdItem sAd) {
                  acAd = null;
                  isLoadingConnectedAd = false;
                  MainApplication.isShowingProgress = false;
                  // A failure before the timeout while the app is in the background also
                  // disconnects and stops the VPN; the listener is notified in every case.
                  if (!sAd.IsTimeoutReached() && MainApplication.isMinimized) {
                    MainApplication.onDisconnectedFromAdServerForDisconnecting();
                    vpnService.StopVPN();
                  }
                  adListener.OnConnectedAdFailedToLoad();
                }

                @Override
                public void OnAdDismissed(AdItem sAd) {
                  acAd = null;
                  isLoadingConnectedAd = false;
                  MainApplication.isShowingProgress = false;
                  adListener.OnConnectedAdDismissed();
                }

                @Override
                public void OnAdShowed(AdItem sAd) {}

                @Override
                public void OnAdTimeout(AdItem sAd) {
                  acAd = null;
                  isLoadingConnectedAd = false;
                  MainApplication.isShowingProgress = false;
                  adListener.OnConnectedAdTimeout();
                }

                @Override
                public void OnAdClicked(AdItem sAd) {}
              },
              Configs.getInstance().getAcunit(),
              Configs.getInstance().getAdTimeOut(),
              true,
              flow);
      current = acAd;
      acAd.Load();
    } else {
      if (acAd != null) {
        Logger.e(TAG, "acAd is not null");
        showConnectedAd();
      }
      if (isLoadingConnectedAd) {
        Logger.e(TAG, "isLoadingConnectedAd is true");
      }
    }
  }

  public void showConnectedAd() {
    if (acAd == null) return;
    Logger.e(TAG, "showConnectedAd called");
    // In the background the ad is dropped and the VPN stopped rather than showing the ad over
    // another app.
    if (MainApplication.isMinimized) {
      Logger.e(TAG, "App minimized. Stop VPN");
      vpnService.StopVPN();
      acAd = null;
      return;
    }
    acAd.Show();
  }

  /**
   * Checks only that a disconnect unit is configured, not that an ad is loaded.
   */
  public boolean isDisconnectAdExists() {
    return (Configs.getInstance().getDcunit() != null && Configs.getInstance().getDcunit() != "");
  }

  public void loadDisconnectedAd(String flow) {
    if (Configs.getInstance().getDcunit() == null || Configs.getInstance().getDcunit() == "") {
      Logger.e(TAG, "dcunit is null");
      return;
    }
    // dcAd is assigned when loading starts, so a repeat call while loading or loaded goes to
    // showDisconnectedAd instead of starting another load.
    if (dcAd != null) {
      Logger.e(TAG, "dcAd is not null");
      showDisconnectedAd();
      return;
    }
    MainApplication.isShowingProgress = true;
    Logger.e(TAG, "loadDisconnectedAd called");
    dcAd =
        new AdItem(
            MainApplication.lastLaunchedActivity,
            new AdListener() {
              @Override
              public void OnAdLoaded(AdItem sAd) {
                dcAd = sAd;
                // A load that completes in the background is dropped and the UI goes back to
                // connected; the listener is told about the load either way.
                if (MainApplication.isMinimized) {
                  dcAd = null;
                  UIHelper.changeUiModeToConnected();
                } else showDisconnectedAd();
                adListener.OnDisonnectedAdLoaded();
              }

              @Override
              public void OnAdFailedToLoad(AdItem sAd) {
                dcAd = null;
                MainApplication.isShowingProgress = false;
                // On failure in the foreground the VPN is stopped directly; in the background the
                // UI only goes back to connected.
                if (!MainApplication.isMinimized) vpnService.StopVPN();
                else UIHelper.changeUiModeToConnected();
                adListener.OnDisonnectedAdFailedToLoad();
              }

              @Override
              public void OnAdDismissed(AdItem sAd) {
                dcAd = null;
                MainApplication.isShowingProgress = false;
                adListener.OnDisconnectedAdDismissed();
              }

              @Override
              public void OnAdShowed(AdItem sAd) {}

              @Override
              public void OnAdTimeout(AdItem sAd) {
                dcAd = null;
                MainApplication.isShowingProgress = false;
                adListener.OnDisconnectedAdTimeout();
              }

              @Override
              public void OnAdClicked(AdItem sAd) {}
            },
            Configs.getInstance().getDcunit(),
            Configs.getInstance().getAdTimeOut(),
            true,
            flow);
    current = dcAd;
    dcAd.Load();
  }

  public void showDisconnectedAd() {
    Logger.e(TAG, "showDisconnectedAd called");
    if (dcAd == null) return;
    // In the background the ad is dropped and the UI goes back to connected instead of showing.
    if (MainApplication.isMinimized) {
      dcAd = null;
      UIHelper.changeUiModeToConnected();
      return;
    }
    dcAd.Show();
  }

  /**
   * Checks only that a rewarded unit is configured.
   */
  public boolean isRewardedAdExists() {
    return (Configs.getInstance().getRewarded() != null
        && Configs.getInstance().getRewarded() != "");
  }

  /**
   * Returns true only when a new load was started; it returns false when no unit is configured or
   * rewardedAd is already set by a pending or loaded ad.
   */
  public boolean loadRewardedAd(String flow) {

    if (Configs.getInstance().getRewarded() == null || Configs.getInstance().getRewarded() == "") {
      Logger.e(TAG, "rewarded is null");
      return false;
    }
    if (rewardedAd != null) {
      Logger.e(TAG, "rewardedAd is not null");
      return false;
    }
    Logger.e(TAG, "loadRewardedAd called");
    rewardedAd =
        new AdItem(
            MainApplication.lastLaunchedActivity,
            new AdListener() {
              @Override
              public void OnAdLoaded(AdItem sAd) {
                rewardedAd = sAd;
                // Before the timeout, a load in the background is dropped and a load in the
                // foreground is shown at once; a load after the timeout is kept in rewardedAd
                // without showing.
                if (!sAd.IsTimeoutReached() && MainApplication.isMinimized) rewardedAd = null;
                if (!sAd.IsTimeoutReached() && !MainApplication.isMinimized) showRewardedAd();
              }

              @Override
              public void OnAdFailedToLoad(AdItem sAd) {
                rewardedAd = null;
                // Failures are reported to the listener only while the app is in the foreground.
                if (!MainApplication.isMinimized) adListener.OnRewardedAdFailedToLoad();
              }

              @Override
              public void OnAdDismissed(AdItem sAd) {
                rewardedAd = null;
                adListener.OnRewardedAdDismissed();
              }

              @Override
              public void OnAdShowed(AdItem sAd) {}

              @Override
              public void OnAdTimeout(AdItem sAd) {
                rewardedAd = null;
                adListener.OnRewardedAdTimeout();
              }

              @Override
              public void OnAdClicked(AdItem sAd) {}
            },
            Configs.getInstance().getRewarded(),
            Configs.getInstance().getAdTimeOut(),
            true,
            flow);
    current = rewardedAd;
    rewardedAd.Load();
    return true;
  }

  public void showRewardedAd() {
    Logger.e(TAG, "showRewardedAd called");
    if (rewardedAd == null) return;
    // Does nothing in the background, and the loaded ad is kept for a later call.
    if (MainApplication.isMinimized) return;
    rewardedAd.Show();
  }
}
