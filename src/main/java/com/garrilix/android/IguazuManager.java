/*
 * Bridges a Unity game to Android services. Constructing it records the launch count, then fetches
 * Firebase Remote Config, optionally runs Google consent, and only then creates the MaxManager
 * that the ad methods forward to. The session count and cached user-property values live in the
 * private "iguazu" SharedPreferences. Remote Config values are read once, in InitiateAdManager, to
 * override MaxManager's own settings, and every ad call is a no-op until then. Analytics calls go
 * straight to Firebase, and OnMaxAdRevenue turns an ad's revenue data into a Firebase
 * ad_impression event.
 */
package com.garrilix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.garrilix.max.MaxManager;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IguazuManager {

    /**
     * Fully qualified class name of the game's launch activity. LocalNotificationLauncher and
     * PushNotification start it by name, and PushNotification posts nothing if no class has this
     * name.
     */
    public static String mainActivity = "com.google.firebase.MessagingUnityPlayerActivity";

    /**
     * Set by the constructor, so it refers to the most recently constructed manager.
     */
    public static IguazuManager instance;
    /**
     * Launch count from SetSession; it is 1 when no count was stored before.
     */
    public int session;
    public SharedPreferences sharedPreferences;

    public boolean isFirstLaunch;
    MaxManager adManager;
    Timer timer;

    public Activity unityActivity;
    FirebaseAnalytics mFirebaseAnalytics;
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Needs UnityPlayer.currentActivity to be set, because preferences, analytics and every later
     * callback use it. SetSession runs before InitializeRemoteConfig so session and isFirstLaunch
     * are ready before the remote-config callback can create the ad manager.
     */
    public IguazuManager (){
        IguazuManager.instance = this;
        unityActivity = UnityPlayer.currentActivity;
        sharedPreferences = unityActivity.getSharedPreferences("iguazu",Context.MODE_PRIVATE);
        timer = new Timer();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(unityActivity);
        SetSession();
        InitializeRemoteConfig();
    }

    void InitializeRemoteConfig (){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Built with no options, so Remote Config keeps its default fetch settings.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
                .Builder()
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The listener runs on success and on failure alike, so ad setup still proceeds after a
        // failed fetch, using previously activated values or the built-in defaults. Because it is
        // bound to unityActivity, it is dropped if that activity stops first.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(unityActivity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        Map<String, FirebaseRemoteConfigValue> flags = mFirebaseRemoteConfig.getAll();
                        JSONObject jsonConfig = new JSONObject();
                        // Collects every config value as a string keyed by parameter name; a key
                        // that JSONObject rejects is skipped.
                        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : flags.entrySet()){
                            try {
                                jsonConfig.put(entry.getKey(), entry.getValue().asString());
                            }catch (JSONException e){
                                //nothing
                            }
                        }

                        // A missing google_cmp key reads as false, so ads start without the
                        // consent flow unless the flag is true.
                        boolean useGoogleCMP = mFirebaseRemoteConfig.getBoolean("google_cmp");
                        if (useGoogleCMP){
                            RequestGoogleConsent();
                        }else{
                            InitiateAdManager();
                        }
                    }
                });
    }

    /**
     * Tags the request as not under the age of consent. If the info update fails, only a warning
     * is logged, and ads start only if the check after the request already allows them.
     */
    void RequestGoogleConsent (){
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(unityActivity);
        consentInformation.requestConsentInfoUpdate(
                unityActivity,
                params,
                () -> {
                    // Shows the form only when the updated status requires it; otherwise the
                    // callback runs at once with a null error.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            unityActivity,
                            loadAndShowError -> {
                                // Even after an error, ads can still start if the stored consent
                                // permits them.
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w("CONSENT_ERROR", String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                // Start ads only if the consent state allows it.
                                if (consentInformation.canRequestAds()) {
                                    InitiateAdManager();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w("CONSENT_ERROR", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        // Consent obtained in a previous session can already allow ads
        // while new consent information is being checked.
        if (consentInformation.canRequestAds()) {
            InitiateAdManager();
        }
    }

    /**
     * Increments the persisted launch counter once per manager construction, so a stored 4 becomes
     * 5 and is written back. commit writes synchronously, so the new count is stored before setup
     * continues.
     */
    void SetSession() {
        session = sharedPreferences.getInt("session", 0);
        session += 1;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("session", session);
        editor.commit();

        isFirstLaunch = (session == 1);
    }

    /**
     * Expects a two-element [key, value] array and ignores any other length. The last value sent
     * for each key is cached under "up_" + key. Repeating ["level", "5"] sends nothing after the
     * first call, while ["level", "6"] is sent and replaces the cached value. On a JSONException,
     * neither Firebase nor the cache changes.
     */
    void SetUserProperty(JSONArray unityParams) {
        if (unityParams.length() == 2) {
            if (mFirebaseAnalytics == null)
                return;
            try {
                String key = unityParams.getString(0);
                String value = unityParams.getString(1);
                if (!value.equals(sharedPreferences.getString("up_" + key,""))) {
                    mFirebaseAnalytics.setUserProperty(key, value);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString( "up_" + key, value);
                    editor.commit();
                }
            } catch (JSONException e) {
                //nothing
            }
        }
    }

    /**
     * time is the vibration length in milliseconds.
     */
    public void Vibrate (int time){
        Vibrator vibrator = (Vibrator) unityActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    /**
     * Returns the default locale's string form, such as en_US.
     */
    public static String getLocale (){
        return Locale.getDefault().toString();
    }

    void InitiateAdManager () {
        // Consent can allow ads both before and after its form is dismissed; ads start once.
        if (adManager != null) return;

        adManager = new MaxManager(this);

        // capping is in seconds. A positive value also backdates lastAdTime by one interval, so
        // capping 30 at 1000 s stores 970. A value of zero, which is also what an absent key reads
        // as, keeps MaxManager's values.
        long capping = mFirebaseRemoteConfig.getLong("capping");
        if (capping > 0) {
            adManager.capping = capping;
            adManager.lastAdTime = (System.currentTimeMillis() / 1000) - capping;
        }
        // The string is checked first because getBoolean reads an absent key as false, which would
        // switch the setting off. Only a non-empty value overrides MaxManager's value, here and in
        // the next two checks.
        String show_interstitial = mFirebaseRemoteConfig.getString("show_interstitial");
        if (!show_interstitial.isEmpty())
            adManager.show_interstitial = mFirebaseRemoteConfig.getBoolean("show_interstitial");

        String show_banner = mFirebaseRemoteConfig.getString("show_banner");
        if (!show_banner.isEmpty())
            adManager.show_banner = mFirebaseRemoteConfig.getBoolean("show_banner");

        String show_banner_first_session = mFirebaseRemoteConfig.getString("banner_first_session");
        if (!show_banner_first_session.isEmpty())
            adManager.bannerOnFirstSession = mFirebaseRemoteConfig.getBoolean("banner_first_session");

        String interstitial_first_session = mFirebaseRemoteConfig.getString("interstitial_first_session");
        if (!interstitial_first_session.isEmpty())
            adManager.interstitialOnFirstSession = mFirebaseRemoteConfig.getBoolean("interstitial_first_session");

        // Delays apply only when positive; the long value is narrowed to int.
        int ad_delay_first_session = (int)mFirebaseRemoteConfig.getLong("ad_delay_first_session");
        if (ad_delay_first_session > 0) {
            adManager.adDelayFirstSession = ad_delay_first_session;
        }
        int ad_delay_first_session_banner = (int)mFirebaseRemoteConfig.getLong("ad_delay_first_session_banner");
        if (ad_delay_first_session_banner > 0) {
            adManager.adDelayFirstSessionBanner = ad_delay_first_session_banner;
        }
    }

    /**
     * Each ad method is a no-op until InitiateAdManager has run. That happens only after Remote
     * Config completes and, when google_cmp is on, consent allows ads.
     */
    public void ShowInterstitial (){
        if (adManager == null) return;
        adManager.ShowInterstitial();
    }
    public void ShowBanner (){
        if (adManager == null) return;
        adManager.ShowBanner();
    }
    public void HideBanner (){
        if (adManager == null) return;
        adManager.HideBanner();
    }
    public void ShowRewarded (){
        if (adManager == null) return;
        adManager.ShowRewarded();
    }

    /**
     * Unlike SetUserProperty, sends every call without checking or updating the cached value.
     */
    public void SetFirebaseUserProperty (String key, String value){
        if (mFirebaseAnalytics == null) return;
        mFirebaseAnalytics.setUserProperty(key,value);
    }

    public void PutBannerOnTop (){
        if (adManager != null)
            adManager.banner.PutBannerOnTop();
    }

    /**
     * Logs the event with no parameters.
     */
    public void LogFirebaseEvent (String name){
        if (mFirebaseAnalytics == null)
            return;
        mFirebaseAnalytics.logEvent(name,null);
    }

    /**
     * Maps an ad's revenue data to Firebase's ad_impression event, with the revenue as value and
     * the currency fixed to USD. mFirebaseAnalytics is set in the constructor, before any ad
     * manager exists.
     */
    public void OnMaxAdRevenue(MaxAd impressionData){
        double revenue = impressionData.getRevenue();

        Bundle impressionParameters = new Bundle();
        impressionParameters.putString("ad_platform", "appLovin");
        impressionParameters.putString("ad_source", impressionData.getNetworkName());
        impressionParameters.putString("ad_format", impressionData.getFormat().getDisplayName());
        impressionParameters.putString("ad_unit_name", impressionData.getAdUnitId());
        impressionParameters.putDouble("value", revenue);
        impressionParameters.putString("currency", "USD");

        mFirebaseAnalytics.logEvent("ad_impression", impressionParameters);
    }
}
