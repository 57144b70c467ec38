/*
 * Drives the plug-in's ad flow through Unity's calls and checks what comes back: Unity messages
 * and analytics events, read through PluginTest's log readers. Each test launches an
 * IguazuManager, optionally with a remote config, and lets the main looper and the plug-in's
 * timers run before asserting. Loads are made to fail by naming an ad unit in the system property
 * max.noFill.
 */
package com.garrilix.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class AdsTest extends PluginTest {
    /**
     * Counts the ad_impression analytics events for one ad unit, matched by its ad_unit_name
     * parameter, so a blocked or failed show leaves the count unchanged.
     */
    private int impressions(String adUnit) {
        int count = 0;
        for (String event : analytics()) {
            if (event.startsWith("event ad_impression") && event.contains("ad_unit_name=" + adUnit)) count++;
        }
        return count;
    }

    @Test
    public void interstitialLoadsShowsReloadsAndPutsTheBannerOnTop() throws Exception {
        IguazuManager iguazu = launch(null);
        runUntil(this::adsStarted);
        View banner = banner();
        // An extra view now covers the banner, so banner() returns null unless showing the
        // interstitial brings the banner back on top.
        content().addView(new FrameLayout(activity));

        iguazu.ShowInterstitial();
        run(0);
        assertEquals(1, impressions("iguazu_interstitial"));
        // Two loads: one at start and one after the shown ad is hidden; run(0) idles the looper
        // until the posted display, hide and reload callbacks have all run.
        assertEquals(2, Collections.frequency(unity(), INTERSTITIAL_LOADED));
        assertEquals(banner, banner());
    }

    @Test
    public void rewardedRewardsClosesAndReloads() throws Exception {
        IguazuManager iguazu = launch(null);
        runUntil(this::adsStarted);
        int before = unity().size();
        iguazu.ShowRewarded();
        run(0);
        // The reward comes before the close, and the reload after it.
        assertEquals(Arrays.asList("AdManager.OnRewardedCompleted(success)", "AdManager.OnRewardedClosed()",
                REWARDED_LOADED), unity().subList(before, unity().size()));
    }

    @Test
    public void eachPaidImpressionIsLoggedAsAdImpression() throws Exception {
        IguazuManager iguazu = launch(null);
        runUntil(this::adsStarted);
        iguazu.ShowRewarded();
        run(0);
        // The impression must be the last analytics line. The value 0.001 and the source come from
        // the ad's revenue and network name, and the format from its display name.
        String event = analytics().get(analytics().size() - 1);
        assertTrue(event, event.startsWith("event ad_impression"));
        for (String param : new String[] {"ad_platform=appLovin", "ad_source=AppLovin", "ad_format=REWARDED",
                "ad_unit_name=iguazu_rewarded", "value=0.001", "currency=USD"}) {
            assertTrue(event, event.contains(param));
        }
    }

    @Test
    public void bannerIsAtTheBottomAndHiddenUntilShown() throws Exception {
        IguazuManager iguazu = launch(null);
        runUntil(this::adsStarted);
        View banner = banner();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(View.GONE, banner.getVisibility());

        iguazu.ShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        iguazu.HideBanner();
        // A second hide on a hidden banner keeps it hidden, and the next show still works.
        iguazu.HideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        iguazu.ShowBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());

        content().addView(new FrameLayout(activity));
        iguazu.PutBannerOnTop();
        assertEquals(banner, banner());
    }

    @Test
    public void bannerShownBeforeItExistsAppearsWhenLoaded() throws Exception {
        IguazuManager iguazu = launch(null);
        // run(0) idles the looper only once, before the banner exists, so this ShowBanner must be
        // remembered and applied when the banner arrives.
        run(0);
        iguazu.ShowBanner();
        runUntil(() -> banner() != null);
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void cappingWindowBlocksInterstitialsAndARewardedRestartsIt() throws Exception {
        // capping is in seconds: 1 makes a 1 s window, which run(1100) waits out.
        IguazuManager iguazu = launch("{\"capping\": 1}");
        runUntil(this::adsStarted);
        iguazu.ShowRewarded();
        run(0);
        iguazu.ShowInterstitial();
        run(0);
        assertEquals(0, impressions("iguazu_interstitial"));

        run(1100);
        iguazu.ShowInterstitial();
        run(0);
        iguazu.ShowInterstitial();
        run(0);
        // The first interstitial after the window shows and restarts the window, so the second one
        // at once is blocked: one impression in all.
        assertEquals(1, impressions("iguazu_interstitial"));
    }

    @Test
    public void switchesOffStartNoInterstitialAndNoBanner() throws Exception {
        IguazuManager iguazu = launch("{\"show_interstitial\": false, \"show_banner\": false}");
        // 1200 ms is past the 1 s after which the interstitial and banner would otherwise start; a
        // list holding only the rewarded load shows that neither started.
        run(1200);
        iguazu.ShowInterstitial();
        iguazu.ShowBanner();
        run(0);
        assertEquals(Collections.singletonList(REWARDED_LOADED), unity());
        assertNull(banner());
        assertEquals(0, impressions("iguazu_interstitial"));
    }

    @Test
    public void firstLaunchWaitsItsDelaysLaterLaunchStartsInterstitialAtOnce() throws Exception {
        // ad_delay_first_session is in seconds: on a first launch the interstitial waits 2 s,
        // while the rewarded loads at once.
        launch("{\"ad_delay_first_session\": 2}");
        run(0);
        assertEquals(Collections.singletonList(REWARDED_LOADED), unity());
        run(1500);
        assertFalse(unity().contains(INTERSTITIAL_LOADED));
        runUntil(() -> unity().contains(INTERSTITIAL_LOADED));
        assertTrue(unity().contains(INTERSTITIAL_LOADED));

        // A later launch: the interstitial at once, the banner after 3 s, the rewarded 3 s later.
        prefs().edit().putInt("session", 1).commit();
        int before = unity().size();
        int views = content().getChildCount();
        // With session 1 stored, this manager counts session 2 and is not a first launch; the
        // remote config file from above still applies.
        new IguazuManager();
        run(0);
        assertEquals(Collections.singletonList(INTERSTITIAL_LOADED), unity().subList(before, unity().size()));
        run(2500);
        assertEquals(views, content().getChildCount());
        runUntil(() -> unity().size() > before + 1);
        // Index before holds the interstitial load, so the next Unity message must be the rewarded
        // load, and by then the banner view has been added.
        assertEquals(REWARDED_LOADED, unity().get(before + 1));
        assertEquals(views + 1, content().getChildCount());
    }

    @Test
    public void failedInterstitialLoadIsRetriedAfterItsDelay() throws Exception {
        System.setProperty("max.noFill", "iguazu_interstitial");
        launch(null);
        // The interstitial's first load fails when the banner comes, 1 s after the start.
        runUntil(() -> banner() != null);
        run(200);
        assertFalse(unity().contains(INTERSTITIAL_LOADED));

        // Clearing the property lets the retried load fill. idleFor moves the main looper's clock
        // without real waiting: the retry is not due 3.9 s on, and is due by 4.1 s.
        System.clearProperty("max.noFill");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertFalse(unity().contains(INTERSTITIAL_LOADED));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(unity().contains(INTERSTITIAL_LOADED));
    }

    @Test
    public void rewardedWithNoAdReadyClosesAndLoadsAgain() throws Exception {
        System.setProperty("max.noFill", "iguazu_rewarded");
        IguazuManager iguazu = launch(null);
        run(0);
        assertFalse(unity().contains(REWARDED_LOADED));

        System.clearProperty("max.noFill");
        iguazu.ShowRewarded();
        run(0);
        // With no ad ready, the show reports the rewarded as closed without completing it, and
        // starts a new load, which now fills.
        assertTrue(unity().contains("AdManager.OnRewardedClosed()"));
        assertTrue(unity().contains(REWARDED_LOADED));
        assertFalse(unity().contains("AdManager.OnRewardedCompleted(success)"));
    }
}
