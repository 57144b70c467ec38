/*
 * Checks IguazuManager's start and its other entry points. These cover the session counter in the
 * "iguazu" preferences, remote config overriding the ad settings, the consent step before ads,
 * user properties, events, locale and vibration. Results are read from the preferences, the
 * manager's fields and PluginTest's log readers.
 */
package com.garrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.garrilix.max.MaxManager;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class IguazuManagerTest extends PluginTest {

    @Test
    public void startCountsTheSessionFetchesConfigAndStartsAds() throws Exception {
        IguazuManager first = launch(null);
        // The session is counted and stored during construction; adManager stays null until the
        // config fetch ends and ads start.
        assertEquals(1, prefs().getInt("session", 0));
        assertTrue(first.isFirstLaunch);
        assertNull(first.adManager);

        runUntil(this::adsStarted);
        assertNotNull(first.adManager);
        // A null remote config makes the fetch fail, so 30 here is the resource setting.
        assertEquals(30L, (long) first.adManager.capping);
        assertTrue(unity().contains(REWARDED_LOADED));

        IguazuManager second = new IguazuManager();
        // The stored count of 1 is read and incremented, so this manager is session 2.
        assertEquals(2, second.session);
        assertFalse(second.isFirstLaunch);
    }

    @Test
    public void remoteConfigOverridesTheResourceSettingsAndAbsentOrZeroKeysKeepThem() throws Exception {
        IguazuManager iguazu = launch("{\"capping\": 5, \"banner_first_session\": false,"
                + " \"interstitial_first_session\": \"false\", \"ad_delay_first_session\": 0,"
                + " \"ad_delay_first_session_banner\": 3}");
        run(0);
        MaxManager ads = iguazu.adManager;
        assertEquals(5L, (long) ads.capping);
        assertFalse(ads.bannerOnFirstSession);
        // Given as the string "false", the value still reads as false.
        assertFalse(ads.interstitialOnFirstSession);
        // A value of 0 counts as absent, so the delay keeps its resource value of 1.
        assertEquals(1, ads.adDelayFirstSession);
        assertEquals(3, ads.adDelayFirstSessionBanner);
        // Keys missing from the config leave both switches on.
        assertTrue(ads.show_interstitial && ads.show_banner);

        // No interstitial and no banner on this first launch: only the rewarded starts.
        run(1200);
        assertEquals(Collections.singletonList(REWARDED_LOADED), unity());
    }

    @Test
    public void consentStepRunsBeforeAdsAndStartsThemOnce() throws Exception {
        IguazuManager first = launch("{\"google_cmp\": true}");
        runUntil(this::adsStarted);
        assertNotNull(first.adManager);
        assertEquals(1, Collections.frequency(unity(), INTERSTITIAL_LOADED));

        // Next first launch, with the consent already given: ads still start once.
        prefs().edit().clear().commit();
        new IguazuManager();
        runUntil(() -> Collections.frequency(unity(), INTERSTITIAL_LOADED) >= 2);
        assertEquals(2, Collections.frequency(unity(), REWARDED_LOADED));
        // Two of each in all means the second manager started its ads exactly once.
        assertEquals(2, Collections.frequency(unity(), INTERSTITIAL_LOADED));
    }

    @Test
    public void consentThatDoesNotAllowAdsStartsNone() throws Exception {
        // With ump.form set to error the consent form fails, and no ads may start.
        System.setProperty("ump.form", "error");
        IguazuManager iguazu = launch("{\"google_cmp\": true}");
        run(0);
        assertNull(iguazu.adManager);
        assertEquals(1, logs("CONSENT_ERROR").size());
        // Nothing reached Unity, not even the rewarded load that otherwise starts at once.
        assertTrue(unity().isEmpty());
    }

    @Test
    public void userPropertiesAreSentAndRepeatsAreNot() throws Exception {
        IguazuManager iguazu = launch(null);
        iguazu.SetFirebaseUserProperty("player_type", "casual");
        iguazu.SetUserProperty(new JSONArray(Arrays.asList("level", "3")));
        iguazu.SetUserProperty(new JSONArray(Arrays.asList("level", "3")));
        iguazu.SetUserProperty(new JSONArray(Arrays.asList("level", "4")));
        // An array without exactly a name and a value is ignored, here and in the three-element
        // call below: neither is sent or stored.
        iguazu.SetUserProperty(new JSONArray(Arrays.asList("level")));
        iguazu.SetUserProperty(new JSONArray(Arrays.asList("level", "5", "6")));
        // Repeating level=3 sends nothing; only a changed value is sent again.
        assertEquals(Arrays.asList("user property player_type=casual", "user property level=3",
                "user property level=4"), analytics());
        // The last sent value is kept under "up_" plus the property name.
        assertEquals("4", prefs().getString("up_level", null));
    }

    @Test
    public void eventsAreLogged() throws Exception {
        launch(null).LogFirebaseEvent("level_start");
        assertEquals(Collections.singletonList("event level_start"), analytics());
    }

    @Test
    public void localeIsLanguageAndCountry() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("pt", "BR"));
            // Language and country are joined by an underscore.
            assertEquals("pt_BR", IguazuManager.getLocale());
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when the
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void vibratesForTheGivenTime() throws Exception {
        launch(null).Vibrate(300);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
