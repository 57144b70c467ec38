package com.garrilix.max;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

/**
 * Wraps one rewarded ad unit. It keeps one ad loading or loaded and reports loaded, closed and
 * completed events to Unity through MaxManager.
 */
public class Rewarded implements MaxRewardedAdListener
{
    MaxRewardedAd rewardedAd;
    /**
     * Starts and resets at 0, so the first failure waits 2^1 = 2 s.
     */
    int retryAttempt;
    /**
     * Prevents overlapping loadAd calls. It is cleared only by a load success or failure.
     */
    boolean isLoading;

    public Rewarded( String adUnitId )
    {
        rewardedAd = MaxRewardedAd.getInstance( adUnitId, MaxManager.instance.unityActivity );
        rewardedAd.setListener( this );
        rewardedAd.setRevenueListener( MaxManager.instance.revenueListener );

        LoadAd();
    }

    void LoadAd()
    {
        if( isLoading ) return;

        isLoading = true;
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                rewardedAd.loadAd();
            }
        });
    }
    @Override
    public void onAdLoaded(final MaxAd maxAd)
    {
        // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
        // Reset retry attempt
        retryAttempt = 0;
        isLoading = false;
        MaxManager.instance.OnRewardedLoaded();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays, up to a maximum delay (in this case 64 seconds)
        isLoading = false;
        retryAttempt++;
        // Delays run 2, 4, 8, 16, 32, 64, 64 ... s because the exponent is capped at 6.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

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
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        // Rewarded ad failed to display. Load the next ad.
        MaxManager.instance.OnRewardedClosed();
        // Unity is told the ad closed even though it never showed, so it does not keep waiting for
        // a result.
        LoadAd();
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {}

    @Override
    public void onAdClicked(final MaxAd maxAd) {}

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        // Rewarded ad is hidden. Pre-load the next ad
        MaxManager.instance.OnRewardedClosed();
        LoadAd();

        Banner banner = MaxManager.instance.banner;
        if( banner != null ) banner.PutBannerOnTop();
    }

    @Override
    public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward)
    {
        // Rewarded ad was displayed and user should receive the reward
        MaxManager.instance.OnRewardedCompleted();
    }

    boolean IsLoaded()
    {
        return rewardedAd.isReady();
    }

    public void Show()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Readiness is checked again on the UI thread at show time. If no ad is ready,
                // Unity gets a close event and a load is requested.
                if( rewardedAd.isReady() ) rewardedAd.showAd();
                else
                {
                    MaxManager.instance.OnRewardedClosed();
                    LoadAd();
                }
            }
        });
    }
}
