/*
 * Keeps at most one loaded AdMob interstitial for a single ad unit id and reloads it after each
 * use. LoadAd clears the current ad and requests a new one on the UI thread. On success it stores
 * the ad, resets the retry count, tells AdManager so Unity is notified, and attaches callbacks
 * that reload on dismissal or on a failed show. A failed load is retried after an exponential
 * back-off, and Show does nothing while no ad is stored.
 */
package com.garrilix.ads;

import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class Interstitial {
    String id;

    InterstitialAd mInterstitialAd;
    /**
     * Counts consecutive failed loads; each successful load resets it to zero.
     */
    int retryAttempt = 0;

    public Interstitial(String id){
        this.id = id;
        LoadAd();
    }

    void LoadAd() {
        // Clearing the ad first makes Show a no-op while a new request is pending, so the same ad
        // is not shown twice.
        mInterstitialAd = null;

        AdManager manager = AdManager.instance;
        manager.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(AdManager.instance.unityActivity, id, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;

                                retryAttempt = 0;
                                AdManager.instance.OnInterstitialLoaded();

                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        LoadAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        LoadAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The interstitial count rises when the ad actually
                                        // appears, and AdManager sends it with click reports.
                                        AdManager.instance.interstitialImpression++;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                mInterstitialAd = null;

                                retryAttempt++;
                                // The delay is 2^retryAttempt seconds: 2 s after the first
                                // failure, 4 s after the second, 8 s after the third.
                                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt));

                                // new Handler() binds to the Looper of the thread running this
                                // callback, and the retry is posted there.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadAd();
                                    }
                                }, delayMillis);
                            }
                        });
            }
        });
    }

    void Show(){
        if(mInterstitialAd == null)
            return;

        AdManager manager = AdManager.instance;
        manager.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The capping window starts when the ad is shown, and AdManager.ShowInterstitial
                // checks against it.
                AdManager.instance.lastAdTime = System.currentTimeMillis() / 1000L;
                mInterstitialAd.show(AdManager.instance.unityActivity);
            }
        });
    }
}
