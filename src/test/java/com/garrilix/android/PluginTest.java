package com.garrilix.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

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

/** Starts the game's activity as Unity does, and reads what the plug-in hands back. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get();
    }

    @After
    public void clearServers() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        System.clearProperty("max.noFill");
        System.clearProperty("ump.form");
    }

    /** Launches the plug-in with this remote config (null: the fetch fails); laterLaunch skips session 1. */
    IguazuManager launch(String remoteConfig, boolean laterLaunch) throws Exception {
        if (remoteConfig != null) {
            File file = File.createTempFile("remote-config", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), remoteConfig.getBytes(StandardCharsets.UTF_8));
            System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        }
        if (laterLaunch) prefs().edit().putInt("session", 1).commit();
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
