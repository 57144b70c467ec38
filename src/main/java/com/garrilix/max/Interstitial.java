package com.garrilix.max;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

/**
 * Wraps one interstitial ad unit. It loads on construction, reloads after every close or display
 * failure, and tells Unity when an ad is ready.
 */
public class Interstitial implements MaxAdListener
{
    private MaxInterstitialAd interstitialAd;
    /**
     * Starts and resets at 1, so the first failure already waits 2^2 = 4 s.
     */
    int retryAttempt = 1;
    String id;

    public Interstitial( String adUnitId )
    {
        id = adUnitId;
        interstitialAd = new MaxInterstitialAd(adUnitId, MaxManager.instance.unityActivity );
        interstitialAd.setListener( this );
        interstitialAd.setRevenueListener( MaxManager.instance.revenueListener );

        LoadAd();
    }

    void LoadAd()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                interstitialAd.loadAd();
            }
        });
    }

    // MAX Ad Listener
    @Override
    public void onAdLoaded(final MaxAd maxAd)
    {
        // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

        // Reset retry attempt
        retryAttempt = 1;
        UnityPlayer.UnitySendMessage(MaxManager.instance.unityGameObject, "OnInterstitialLoaded", "" );
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // Interstitial ad failed to load
        // Retry with exponentially higher delays, up to a maximum delay (in this case 16 seconds)

        retryAttempt++;
        // Delays run 4, 8, 16, 16 ... s because the exponent is capped at 4.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 4, retryAttempt ) ) );
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LoadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Interstitial ad failed to display. Load the next ad.
        LoadAd();
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {}

    @Override
    public void onAdDisplayed(final MaxAd ad) {}

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        // Interstitial ad is hidden. Pre-load the next ad.
        LoadAd();

        // this is to make sure that after the Interstitial we show the Banner on top
        Banner banner = MaxManager.instance.banner;
        if(banner!=null) banner.PutBannerOnTop();
    }

    boolean Show()
    {
        // Checked on the caller's thread. When no ad is ready, nothing is shown and no load is
        // started here.
        if ( !interstitialAd.isReady() ) return false;

        MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Seconds, set just before showing; ShowInterstitial compares it against capping.
                MaxManager.instance.lastAdTime = System.currentTimeMillis() / 1000;
                interstitialAd.showAd();
            }
        });

        return true;
    }
}
