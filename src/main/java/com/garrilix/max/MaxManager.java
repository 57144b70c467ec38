/*
 * Singleton that reads ad settings from Android resources, grants consent, starts the AppLovin MAX
 * SDK, and, once the SDK is initialized, creates the interstitial, banner and rewarded wrappers on
 * a staggered schedule. Banner, Interstitial and Rewarded reach the activity, revenue listener and
 * flags through the static instance, so this class must be constructed before any of them. Show
 * and hide requests from the game pass through here. Interstitials are held back by a cap in
 * seconds, and the banner's requested state is kept in bannerHidden. Rewarded results go back to
 * the Unity object named by unityGameObject through UnitySendMessage.
 */
package com.garrilix.max;

import android.app.Activity;
import android.content.res.Resources;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.garrilix.android.IguazuManager;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MaxManager
{
    public static MaxManager instance;
    public Activity unityActivity;

    /**
     * Seconds to wait before the first-session interstitial is created; this stays 0 unless a
     * first launch reads it from resources.
     */
    public int adDelayFirstSession = 0;
    /**
     * Seconds to wait before the first-session banner is created; this value is not read from
     * resources.
     */
    public int adDelayFirstSessionBanner = 1;

    boolean isFirstLaunch;
    boolean bannerAlwaysVisible;
    public boolean interstitialOnFirstSession, bannerOnFirstSession, bannerHidden;

    RevenueListener revenueListener;

    public Banner banner;
    Interstitial interstitial;
    Rewarded rewarded;
    public String interstitialId;
    public String rewardedId;
    public String bannerId;


    // dev switches
    public boolean show_interstitial = true;
    public boolean show_banner = true;

    // build switches
    boolean bannerAtTop;

    /**
     * lastAdTime is epoch seconds of the last ad shown, and capping is the minimum gap in seconds
     * between interstitials.
     */
    public Long capping, lastAdTime;

    Resources res;

    String unityGameObject = "AdManager";

    IguazuManager iguazuManager;

    public MaxManager( IguazuManager iguazuManager )
    {
        instance = this;
        this.iguazuManager = iguazuManager;
        unityActivity = iguazuManager.unityActivity;
        res = unityActivity.getResources();

        isFirstLaunch = iguazuManager.isFirstLaunch;

        capping = new Long( GetIntegerFromXML("capping") );
        // Backdating by one full cap lets the first ShowInterstitial pass at once: with capping 30
        // and a current time of 1000, lastAdTime becomes 970, and 1000 - 970 = 30 is not below 30.
        lastAdTime = ( System.currentTimeMillis() / 1000 ) - capping;

        bannerAlwaysVisible = GetBooleanFromXML("bannerAlwaysVisible");
        // The banner starts hidden unless the bannerAlwaysVisible resource is true.
        bannerHidden = !bannerAlwaysVisible;

        bannerAtTop = false;

        // Outside a first launch these stay false and 0, and InitializeAds takes its other branch,
        // which does not read them.
        if(isFirstLaunch)
        {
            interstitialOnFirstSession = GetBooleanFromXML("interstitialOnFirstSession");
            bannerOnFirstSession = GetBooleanFromXML("bannerOnFirstSession");
            adDelayFirstSession = GetIntegerFromXML("adDelayFirstSession");
        }

        bannerId = GetStringFromXML("maxBannerId");
        interstitialId =  GetStringFromXML("maxInterstitialId");
        rewardedId =  GetStringFromXML("maxRewardedId");

        // Consent is in place before the SDK starts and is set again in the initialization
        // callback.
        SetGDPR();

        InitializeMax();
    }

    /**
     * Grants consent unconditionally to AppLovin, ironSource and Unity Ads; the Unity metadata
     * takes effect on commit.
     */
    void SetGDPR()
    {
        AppLovinPrivacySettings.setHasUserConsent(true, unityActivity);
        IronSource.setConsent(true);
        MetaData metaData = new MetaData( unityActivity );
        metaData.set( "gdpr.consent", true );
        metaData.commit();
    }

    void InitializeMax()
    {
        AppLovinSdk.getInstance( unityActivity ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( unityActivity, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                AppLovinPrivacySettings.setHasUserConsent(true, unityActivity);
                // The ad wrappers read revenueListener in their constructors, so it must exist
                // before InitializeAds creates them.
                revenueListener = new RevenueListener();
                InitializeAds();

            }
        });
    }

    Timer timer;

    /**
     * Looks up the resource by name at runtime and returns an empty string when it is missing,
     * which the Initiate methods treat as no ad unit.
     */
    String GetStringFromXML( String name )
    {
        int keyId = res.getIdentifier(name, "string", unityActivity.getPackageName());
        if ( keyId>0 ) return res.getString( keyId );

        return "";
    }

    /**
     * Unlike GetStringFromXML, this has no fallback: a missing name resolves to id 0, and
     * getInteger throws Resources.NotFoundException.
     */
    Integer GetIntegerFromXML( String name )
    {
        return res.getInteger( res.getIdentifier( name, "integer", unityActivity.getPackageName() ) );
    }

    Boolean GetBooleanFromXML( String name )
    {
        return res.getBoolean( res.getIdentifier( name, "bool", unityActivity.getPackageName() ) );
    }

    /**
     * On a first launch, the interstitial waits adDelayFirstSession seconds and appears only if
     * enabled, the banner waits adDelayFirstSessionBanner seconds if enabled, and the rewarded ad
     * starts at once. Otherwise the interstitial starts now, the banner 3 s later, and the
     * rewarded ad 3 s after that.
     */
    public void InitializeAds()
    {
        // depending on if it is First Session, we will have a different time-up for the banner/inter to show up

        if( isFirstLaunch )
        {
            timer = new Timer();
            TimerTask task1 = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Cancelling inside the task ends the Timer thread after this one-shot run;
                    // clearing the field lets the next step create a fresh Timer.
                    if(timer!=null)
                    {
                        timer.cancel();
                        timer = null;
                    }

                    if( interstitialOnFirstSession ) InitiateInterstitial();
                }
            };

            // Timer.schedule takes milliseconds, so the delay in seconds is multiplied by 1000.
            timer.schedule(task1, adDelayFirstSession * 1000 );

            if( bannerOnFirstSession )
            {
                Timer timer2 = new Timer();
                TimerTask task2 = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Ends the timer's thread once its only task has run.
                        timer2.cancel();
                        InitiateBanner();
                    }
                };

                timer2.schedule(task2, adDelayFirstSessionBanner * 1000);
            }

            InitiateRewarded();
        }
        else
        {
            // if it isn't first launch we start inmediately
            InitiateInterstitial();

            // after 3 seconds we initiate the banner, and 3 seconds after that the rewarded
            timer = new Timer();
            TimerTask task1 = new TimerTask()
            {
                @Override
                public void run()
                {
                    if(timer!=null)
                    {
                        timer.cancel();
                        timer = null;
                    }

                    InitiateBanner();

                    timer = new Timer();
                    TimerTask task2 = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            if(timer!=null)
                            {
                                timer.cancel();
                                timer = null;
                            }

                            InitiateRewarded();
                        }
                    };

                    timer.schedule(task2, 3000);
                }
            };

            timer.schedule(task1, 3000);
        }
    }

    void InitiateBanner()
    {
        if( !show_banner ) return;

        // An empty id leaves banner null, and ShowBanner and HideBanner then only update
        // bannerHidden.
        if( !bannerId.isEmpty() ) banner = new Banner( bannerId, bannerAtTop );
    }

    void InitiateRewarded()
    {
        if( !rewardedId.isEmpty() ) rewarded = new Rewarded( rewardedId );
    }

    void InitiateInterstitial()
    {
        if( !show_interstitial ) return;

        if( !interstitialId.isEmpty() ) interstitial = new Interstitial( interstitialId );
    }

    public void ShowInterstitial()
    {
        if( !show_interstitial ) return;
        // With capping 30, a call made 20 s after lastAdTime returns here, while one made 30 s or
        // more after it goes on. Interstitial.Show updates lastAdTime only when an ad is ready.
        if( (System.currentTimeMillis()/1000) - lastAdTime < capping ) return;

        if(interstitial != null)
            interstitial.Show();
    }

    void OnRewardedLoaded()
    {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedLoaded", "" );
    }

    void OnRewardedClosed()
    {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "" );
    }

    void OnRewardedCompleted()
    {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedCompleted",  "success" );
    }

    public void ShowRewarded()
    {
        if( rewarded == null ) return;

        // A ready rewarded ad also restarts the interstitial cap. Show still runs when no ad is
        // ready, and Rewarded then reports the ad closed and reloads.
        if( rewarded.IsLoaded() ) lastAdTime = System.currentTimeMillis() / 1000;
        rewarded.Show();
    }

    public void ShowBanner()
    {
        // Repeated calls do nothing. The flag still changes when no banner exists yet, so a banner
        // created later respects it in onAdLoaded.
        if( !bannerHidden ) return;
        bannerHidden = false;
        if( banner != null ) banner.show();
    }

    public void HideBanner()
    {
        if( bannerHidden ) return;
        bannerHidden = true;
        if( banner != null ) banner.hide();
    }
}
