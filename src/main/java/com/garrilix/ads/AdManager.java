/*
 * Bridges a Unity game to Google Mobile Ads mediation. The constructor reads capping and banner
 * settings from Android resources, sets consent flags for AppLovin, ironSource and Unity Ads, and
 * then starts MobileAds initialization. When initialization completes, InitializeAds creates the
 * Rewarded, Interstitial and Banner wrappers on a schedule that depends on whether this is the
 * first launch. The wrappers reach back through the static instance field for the activity, the
 * bannerHidden flag, the impression counters and lastAdTime. Load and reward events go to Unity as
 * messages to the AdManager game object, and banner and interstitial clicks go to the
 * IguazuManager.
 */
package com.garrilix.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.garrilix.android.IguazuManager;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdManager {
    /**
     * Set by the constructor, which must run before any Banner, Interstitial or Rewarded is built,
     * because all three dereference it for the activity and the shared state.
     */
    public static AdManager instance;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call made here.
     */
    String unityGameObject = "AdManager";
    /**
     * Counters raised by the wrappers: rewarded in Rewarded.Show, interstitial when full-screen
     * content shows, banner in onAdOpened; the banner and interstitial counts are passed along
     * with click reports.
     */
    int rewardedImpression = 0;
    int interstitialImpression = 0;
    int bannerImpression = 0;
    boolean bannerAlwaysVisible;
    public Activity unityActivity;

    /**
     * Both are in seconds since the epoch; lastAdTime is set by Interstitial.Show and by
     * ShowRewarded when an ad is loaded.
     */
    Long lastAdTime;
    Long capping;
    IguazuManager iguazuManager;

    /* first session */
    Resources res;
    boolean bannerOnFirstSession;
    boolean interstitialOnFirstSession;
    Timer timer;
    boolean isFirstLaunch;


    Interstitial interstitial;
    Banner banner;
    Rewarded rewarded;

    /**
     * When true, a banner that finishes loading stays invisible; Banner.show and Banner.hide also
     * write this flag on the UI thread.
     */
    public boolean bannerHidden;

    public AdManager(IguazuManager manager) {
        instance = this;
        iguazuManager = manager;
        unityActivity = iguazuManager.unityActivity;

        res = unityActivity.getResources();
        isFirstLaunch = iguazuManager.isFirstLaunch;

        // Backdating lastAdTime by one capping period lets the first interstitial through: with
        // now=1000 and capping=30, lastAdTime=970, and 1000-970=30 is not below 30.
        capping =  new Long(GetIntegerFromXML("capping"));
        lastAdTime = (System.currentTimeMillis() / 1000L) - capping;

        bannerAlwaysVisible = GetBooleanFromXML("bannerAlwaysVisible");
        // The banner starts hidden unless the bannerAlwaysVisible resource is true; ShowBanner
        // clears the flag later.
        bannerHidden = !bannerAlwaysVisible;

        // Consent is set before MobileAds.initialize, so the adapters already have it when they
        // start.
        SetGDPR();

        InitializeAdmob();
    }

    void InitializeAdmob() {
        // No wrapper exists until this callback has run, so until then ShowInterstitial and
        // ShowRewarded return without doing anything.
        MobileAds.initialize(unityActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("IGUAZU",
                        String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                }

                InitializeAds();
            }
        });
    }

    void SetGDPR() {
        /* AppLovin */
        AppLovinPrivacySettings.setHasUserConsent(true, unityActivity);
        /* ironSource */
        IronSource.setConsent(true);
        /* UnityAds */
        final MetaData gdprMetaData = new MetaData(unityActivity);
        //Set the value of the gdpr.consent meta data
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();
    }

    /**
     * getIdentifier returns 0 for a missing name, and the Resources getters then throw
     * Resources.NotFoundException, so every name looked up here must exist in the app's resources.
     */
    String GetStringFromXML(String name) {
        int id = res.getIdentifier(name, "string", unityActivity.getPackageName());
        return res.getString(id);
    }

    Integer GetIntegerFromXML(String name) {
        int id = res.getIdentifier(name, "integer", unityActivity.getPackageName());
        return res.getInteger(id);
    }

    Boolean GetBooleanFromXML(String name) {
        int id = res.getIdentifier(name, "bool", unityActivity.getPackageName());
        return res.getBoolean(id);
    }

    void InitializeAds() {
        // On first launch only the rewarded ad loads at once; the interstitial and the banner wait
        // adDelayFirstSession seconds and load only if their bool resources allow it, e.g. a delay
        // of 60 schedules the task after 60000 ms.
        if(isFirstLaunch) {
            interstitialOnFirstSession = GetBooleanFromXML("interstitialOnFirstSession");
            bannerOnFirstSession =  GetBooleanFromXML("bannerOnFirstSession");
            int adDelay = GetIntegerFromXML("adDelayFirstSession");
            timer = new Timer();
            TimerTask task;
            task = new TimerTask() {
                public void run() {
                    // The timer runs a single task; cancelling it from inside that task lets its
                    // background thread end once the run finishes.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    // These run on the Timer thread; the wrappers post their SDK work to the UI
                    // thread themselves.
                    if (interstitialOnFirstSession)
                        InitiateInterstitial();
                    if (bannerOnFirstSession)
                        InitiateBanner();
                }
            };
            timer.schedule(task, (adDelay * 1000));

            InitiateRewarded();
        }
        else {
            // On later launches rewarded and interstitial load immediately and the banner follows
            // after a fixed 4000 ms.
            InitiateRewarded();
            InitiateInterstitial();

            timer = new Timer();
            TimerTask task;
            task = new TimerTask() {
                public void run() {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    InitiateBanner();
                }
            };
            timer.schedule(task, 4000);
        }
    }

    public void ShowInterstitial() {
        if(interstitial == null)
            return;

        // Capping check: with capping=30, an ad at second 100 and a call at second 120, 120-100=20
        // is below 30, so nothing is shown.
        if((System.currentTimeMillis() / 1000L) - lastAdTime < capping)
            return;

        interstitial.Show();
    }

    void InitiateBanner() {
        String id = GetStringFromXML("bannerId");
        // An empty id in the string resource switches that ad type off: the field stays null, and
        // the matching Show or banner call does nothing.
        if (!id.isEmpty()) {
            banner = new Banner(id);
        }
    }

    void InitiateRewarded() {
        String id = GetStringFromXML("rewardedId");
        if (!id.isEmpty()) {
            rewarded = new Rewarded(id);
        }
    }

    void InitiateInterstitial() {
        String id = GetStringFromXML("interstitialId");
        if (!id.isEmpty()) {
            interstitial = new Interstitial(id);
        }
    }

    void OnRewardedLoaded() {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedLoaded", "");
    }

    void OnRewardedClosed() {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedClosed", "");
    }

    void OnRewardedCompleted() {
        // The "success" argument is the payload Unity receives when the user has earned the
        // reward.
        UnityPlayer.UnitySendMessage(unityGameObject, "OnRewardedCompleted", "success");
    }

    void OnInterstitialLoaded() {
        UnityPlayer.UnitySendMessage(unityGameObject, "OnInterstitialLoaded", "");
    }

    void OnBannerClicked(String id, ResponseInfo response) {
        iguazuManager.SendAdClick("banner", AdapterToNetwork(response), id, bannerImpression);
    }

    /**
     * Reduces the mediation adapter class name to a short network label: lowercase it, strip
     * whitespace, delete every "adapter" and "mediation", and keep the text after the last dot.
     * For example, "com.google.ads.mediation.applovin.AppLovinMediationAdapter" becomes
     * "com.google.ads..applovin.applovin", which yields "applovin". A null response or a null
     * class name gives "".
     */
    String AdapterToNetwork(ResponseInfo response) {
        if (response == null)
            return "";

        String className = response.getMediationAdapterClassName();
        String result = "";

        if (className != null) {
            className = className.toLowerCase();
            className = className.replaceAll("\\s+","");
            className = className.replace("adapter", "");
            className = className.replace("mediation", "");

            String tokens[] = className.split("\\.");
            result = tokens[tokens.length - 1];
        }

        return result;
    }

    void OnInterstitialClicked(String id, ResponseInfo response) {
        iguazuManager.SendAdClick("interstitial", AdapterToNetwork(response), id, interstitialImpression);
    }

    public void ShowRewarded() {
        if(rewarded == null)
            return;

        // Only a loaded ad restarts the capping window, so watching a rewarded ad also delays the
        // next interstitial. With nothing loaded, Rewarded.Show still runs and reports
        // OnRewardedClosed to Unity.
        if(rewarded.IsLoaded())
            lastAdTime = System.currentTimeMillis() / 1000L;

        rewarded.Show();
    }

    public void ShowBanner() {
        // The flag is set even when no banner exists yet, so a banner created later respects it
        // once it loads.
        bannerHidden = false;
        if (banner != null ) {
            banner.show();
        }
    }

    public void HideBanner() {
        bannerHidden = true;
        if (banner != null ) {
            banner.hide();
        }
    }
}
