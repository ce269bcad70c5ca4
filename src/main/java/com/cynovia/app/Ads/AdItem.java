/*
 * Wraps a single AdMob interstitial ad through one load-and-show cycle and reports each stage to
 * an AdListener. Load checks the unit id and calls _load, which requests the ad. When a load
 * timeout is set, _load also starts a timer and may show a progress dialog. The load callback and
 * the timer race each other, and the flags isTimeoutReached and isTimeoutCanceled decide which of
 * them reports to the listener. Show displays the stored ad only while the app is not minimized
 * and the timer has not fired, and its full-screen callback clears the ad and hands control back
 * to MainApplication after dismissal.
 */
package com.cynovia.app.Ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.cynovia.app.Application.JavaCodes;
import com.cynovia.app.Application.MainApplication;
import com.cynovia.app.Application.VpnServiceImpl;
import com.cynovia.app.Helper.IntentHelper;
import com.cynovia.app.Helper.Logger;
import com.cynovia.app.Interface.AdListener;

public class AdItem {
    public Activity context;
    private InterstitialAd mAd;
    private AdListener listener;
    private String unitId;
    private ProgressDialog pd;
    /**
     * -1 means no load timer and no progress dialog; any other value is the delay in milliseconds
     * passed to postDelayed. The three-argument constructor keeps -1.
     */
    private int loadTimeout = -1;
    private boolean showProgressDialog = true;
    private String dialogText = "";
    /**
     * Set by the timer once it fires; after that a late load is discarded without a callback and
     * Show does nothing.
     */
    private boolean isTimeoutReached = false;
    /**
     * Set when the load succeeds or fails, or the ad is shown or dismissed; the timer reads it to
     * decide whether to send OnAdTimeout.
     */
    private boolean isTimeoutCanceled = false;
    private VpnServiceImpl vpnService;
    private static final String TAG = "Tester";
    private LoadAdError loadError;

    public AdListener getListener() {
        return listener;
    }

    public boolean IsTimeoutReached() {
        return isTimeoutReached;
    }
    public boolean IsTimeoutCanceled() {
        return isTimeoutCanceled;
    }
    public InterstitialAd getAdObject(){
        return mAd;
    }

    /**
     * With no timeout set, Load never shows a dialog and only the AdMob callbacks report to the
     * listener.
     */
    public AdItem(Activity context , AdListener listener ,String unitId){
        this.listener = listener;
        this.unitId = unitId;
        this.context = context;
    }

    public AdItem(Activity context , AdListener listener ,String unitId,int loadTimeout,boolean showProgress,String dialogText){
        this.listener = listener;
        this.unitId = unitId;
        this.context = context;
        this.loadTimeout = loadTimeout;
        this.showProgressDialog = showProgress;
        this.dialogText = dialogText;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
     * Looper; the timer runnable and the load callbacks then write the same fields.
     */
    private void _load(){
       if(this.loadTimeout != -1){

           if(showProgressDialog) {
               // The dialog is attached to the last launched activity, not to context;
               // showProgressDialog returns null when that activity is null or finishing, which
               // the null checks on pd allow for.
               pd = JavaCodes.showProgressDialog(MainApplication.lastLaunchedActivity, dialogText);
           }

           // Example: with loadTimeout 10000 and no load result within 10 s, the runnable sends
           // OnAdTimeout and a later onAdLoaded drops the ad. If the load already ended, the else
           // branch still clears mAd, so with a timer set a loaded ad stays showable only until
           // the delay runs out.
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   isTimeoutReached = true;
                   if (!isTimeoutCanceled){

                       if(MainApplication.isMinimized){
                           Logger.e(TAG, "App minimized.");
                       }

                       mAd = null;
                       listener.OnAdTimeout(AdItem.this);

                   }else {
                       mAd = null;
                   }
                   if(pd !=null && pd.isShowing()) {
                       Logger.e(TAG,"Load Ad timeout");
                       pd.dismiss();
                   }

               }
           },this.loadTimeout);

       }



        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, unitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mAd = interstitialAd;
                Logger.e(TAG, "On Ad Loaded");

                // Marks the load as finished so the timer, if it fires later, does not send
                // OnAdTimeout.
                isTimeoutCanceled = true;


                if(showProgressDialog) {
                    if(pd!=null && pd.isShowing()) {
                        pd.dismiss();
                        pd = null;
                    }
                }

                // An ad that arrives after the timer fired is discarded, and not reported, since
                // the timer already sent OnAdTimeout.
                if (!isTimeoutReached) {

                    listener.OnAdLoaded(AdItem.this);

                } else {


                    mAd = null;

                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Logger.e(TAG, "On  Ad Load Error");
                Logger.e(TAG, loadAdError.toString());


                setLoadError(loadAdError);

                isTimeoutCanceled = true;

                mAd = null;


                if (showProgressDialog) {
                    if(pd!=null && pd.isShowing()) {
                        pd.dismiss();
                        pd = null;
                    }
                }

                // A failure after the timer fired gets no callback, since OnAdTimeout already went
                // out.
                if (!isTimeoutReached) {

                    listener.OnAdFailedToLoad(AdItem.this);

                }

            }
        });
    }

    /**
     * Returns with no listener callback at all when unitId is null or empty.
     */
    public void Load(){
        if(unitId == null || unitId.isEmpty()){
            return;
        }
        Logger.e(TAG,"LoadAd called");
        Logger.e(TAG,"Unit ID : " + unitId);

        _load();

    }

    /**
     * Shows the ad only when it is loaded, the app is not minimized and the timer has not fired;
     * in every other case it returns without telling the listener.
     */
    public void Show(){

        if(MainApplication.isMinimized){
            return;
        }
        if (mAd != null) {
            if(isTimeoutReached){
                return;
            }
            Logger.e(TAG,"show Ad called");

                mAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Logger.e(TAG, "Ad was clicked.");
                        listener.OnAdClicked(AdItem.this);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Logger.e(TAG, "Ad dismissed fullscreen content.");
                        mAd = null;
                        isTimeoutCanceled =true;
                        if (showProgressDialog) {
                            if(pd!=null && pd.isShowing()) {
                                pd.dismiss();
                                pd = null;
                            }
                        }

                        // onAfterShowingAd decides the next step: true hands control to the
                        // listener, false restarts the app from the last launched activity instead
                        // of reporting the dismissal.
                        if (MainApplication.onAfterShowingAd()) {
                            listener.OnAdDismissed(AdItem.this);
                        } else {
                            IntentHelper.restartApplication(MainApplication.lastLaunchedActivity);
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A show that fails ends as a dismissal does, so the listener and the
                        // app's ad state move on.
                        Logger.e(TAG, "Ad failed to show fullscreen content: " + adError);
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Logger.e(TAG, "Ad recorded an impression.");

                        // The ad object is released at the first impression, so a second Show call
                        // finds mAd null and does nothing.
                        mAd = null;
                        listener.OnAdShowed(AdItem.this);

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Marks the cycle as done in case the timer is still pending, so its
                        // runnable only clears mAd.
                        isTimeoutCanceled = true;
                        Logger.e(TAG, "Ad showed fullscreen content.");
                    }
                });

                // Called before show so MainApplication's state is set when the full-screen
                // callbacks arrive; it pairs with onAfterShowingAd in the dismiss callback.
                MainApplication.onBeforeShowingAd();
                mAd.show(context);

        }


    }

    public LoadAdError getLoadError() {
        return loadError;
    }

    public void setLoadError(LoadAdError loadError) {
        this.loadError = loadError;
    }
}
