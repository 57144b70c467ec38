package com.garrilix.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the game's activity as Unity does, and reads what the plug-in hands back. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    static final String INTERSTITIAL_LOADED = "AdManager.OnInterstitialLoaded()";
    static final String REWARDED_LOADED = "AdManager.OnRewardedLoaded()";

    Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get();
    }

    /** Waits out the plug-in's pending timers, so that none fires into the next test. */
    @After
    public void finishTimers() throws InterruptedException {
        runUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                thread -> thread.getName().startsWith("Timer-") && thread.getState() != Thread.State.WAITING));
    }

    @After
    public void clearServers() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        System.clearProperty("max.noFill");
        System.clearProperty("ump.form");
    }

    /** Launches the plug-in with this remote config (null: the fetch fails). */
    IguazuManager launch(String remoteConfig) throws Exception {
        if (remoteConfig != null) {
            File file = File.createTempFile("remote-config", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), remoteConfig.getBytes(StandardCharsets.UTF_8));
            System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        }
        return new IguazuManager();
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("iguazu", Context.MODE_PRIVATE);
    }

    /** Lets the plug-in's timers and the main thread run for this long. */
    void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs until done holds, for ten seconds at most. */
    void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            run(10);
        }
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The banner view on top of the game, or null while there is none. */
    View banner() {
        View top = content().getChildAt(content().getChildCount() - 1);
        return top instanceof MaxAdView ? top : null;
    }

    /** On a first launch with the resource settings: the interstitial has loaded and the banner is there. */
    boolean adsStarted() {
        return unity().contains(INTERSTITIAL_LOADED) && banner() != null;
    }

    /** The title and message that the notification's custom layout shows. */
    String shown(Notification notification) {
        View view = notification.contentView.apply(activity, new FrameLayout(activity));
        assertEquals(id("iguazu_notification", "layout"), notification.contentView.getLayoutId());
        return ((TextView) view.findViewById(id("notif_title", "id"))).getText() + " / "
                + ((TextView) view.findViewById(id("notif_message", "id"))).getText();
    }

    int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    static List<String> unity() {
        return logs("Unity");
    }

    static List<String> analytics() {
        return logs("FirebaseAnalytics");
    }
}
