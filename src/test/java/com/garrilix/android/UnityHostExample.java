/*
 * Runs as a test, but walks through the plug-in step by step and prints what happens. It calls
 * IguazuManager's entry points in the order a Unity game might, then the local-notification and
 * push paths. Before each step it flushes the Unity, analytics and consent-error log lines that
 * arrived since the last one, so the output shows what each call caused. The manager is built
 * directly rather than through launch. Remote config is therefore whatever file the system
 * property names, and the fetch fails when none is named.
 */
package com.garrilix.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start: plays the Unity game's part (the host) and prints what comes back. Run it with the
 * README's start command; remote config comes from the file that the property
 * firebase.remoteconfig.file names.
 */
public class UnityHostExample extends PluginTest {
    /**
     * Index of the first ShadowLog entry not yet examined. It only moves forward, so each log line
     * is printed at most once.
     */
    private int logsShown;

    @Test
    public void playUnitysPart() throws Exception {
        step("new IguazuManager()");
        IguazuManager iguazu = new IguazuManager();
        System.out.println("  session " + iguazu.session + ", first launch " + iguazu.isFirstLaunch);
        // The lines below read adManager's fields, so this waits, for 10 s at most, for the
        // interstitial load and the banner.
        runUntil(this::adsStarted);
        // A null step prints only the logs gathered during startup.
        step(null);
        // canRequestAds comes from the consent information of Google's User Messaging Platform.
        System.out.println("  consent given: " + UserMessagingPlatform.getConsentInformation(activity).canRequestAds()
                + ", ad manager started: " + (iguazu.adManager != null) + ", capping " + iguazu.adManager.capping
                + " s, first-session delays: interstitial " + iguazu.adManager.adDelayFirstSession
                + " s, banner " + iguazu.adManager.adDelayFirstSessionBanner + " s");

        step("ShowBanner()");
        iguazu.ShowBanner();
        // Lets the posted ad callbacks run and prints what they sent before the next step.
        waitFor(100);
        // printBanner reads the view on top of the content, so the banner must already be there.
        printBanner();
        step("ShowInterstitial()");
        iguazu.ShowInterstitial();
        waitFor(100);
        step("ShowInterstitial() again, inside the capping window");
        iguazu.ShowInterstitial();
        waitFor(100);
        step("ShowRewarded()");
        iguazu.ShowRewarded();
        waitFor(100);
        step("HideBanner()");
        iguazu.HideBanner();
        waitFor(100);
        // A hidden banner stays in the layout, so printBanner still finds it and reports it
        // hidden.
        printBanner();
        step("PutBannerOnTop()");
        iguazu.PutBannerOnTop();
        waitFor(100);
        // banner() is null unless the top view of the content is the banner, so true means it is
        // on top.
        System.out.println("  top view of the content is the banner: " + (banner() != null));

        step("LogFirebaseEvent(\"level_start\")");
        iguazu.LogFirebaseEvent("level_start");
        step("SetFirebaseUserProperty(\"player_type\", \"casual\")");
        iguazu.SetFirebaseUserProperty("player_type", "casual");
        step("SetUserProperty([\"level\", \"3\"]) twice");
        iguazu.SetUserProperty(new JSONArray().put("level").put("3"));
        // The repeat carries the same value, so it sends no second analytics event.
        iguazu.SetUserProperty(new JSONArray().put("level").put("3"));
        step("getLocale()");
        System.out.println("  " + IguazuManager.getLocale());
        step("Vibrate(200)");
        iguazu.Vibrate(200);
        // Read back from Robolectric's shadow vibrator, which records the last duration.
        System.out.println("  vibrated for " + shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");

        step("SetNotification(7, in 60 s) and SetNotification(8, in 120 s), then CancelPendingNotification(8)");
        LocalNotification.SetNotification("com.garrilix.game", 7, 60000, "Your lives are full", "Come back and play!");
        LocalNotification.SetNotification("com.garrilix.game", 8, 120000, "Daily bonus", "Your bonus is waiting");
        LocalNotification.CancelPendingNotification(8);
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
        // Cancelling 8 leaves one alarm, the one for 7, which is why get(0) below fires it.
        System.out.println("  alarms set: " + alarms.size());
        step("the alarm fires");
        alarmManager.fireAlarm(alarms.get(0));
        // Idling the main looper lets the fired alarm's work post the notification.
        shadowOf(getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(7);
        System.out.println("  notification: " + shown(posted));

        step("the notification is tapped");
        // The saved intent of the content PendingIntent is what a tap would send.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        LocalNotificationLauncher launcher = Robolectric.buildActivity(LocalNotificationLauncher.class, tap).create().get();
        // notificationId is static and set by the launcher from the tapped intent.
        System.out.println("  tapped id " + LocalNotificationLauncher.notificationId + ", started "
                + shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        step("a push arrives");
        PushNotification push = Robolectric.buildService(PushNotification.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("iguazu@fcm.googleapis.com")
                .addData("title", "New levels").addData("message", "Ten new levels are out").build());
        Notification pushed = shadowOf(notifications).getNotification(0);
        System.out.println("  notification: " + shown(pushed));
        System.out.println("  it opens " + shadowOf(pushed.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Prints the step, and first what Unity and analytics received since the last one. */
    private void step(String name) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Walks the logs from the last position shown to the current end.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            // Only these three tags are printed. Lines with other tags are skipped but still
            // counted as shown.
            if (item.tag.equals("Unity") || item.tag.equals("FirebaseAnalytics") || item.tag.equals("CONSENT_ERROR")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        // A null name only flushes the logs.
        if (name != null) System.out.println("> " + name);
    }

    /** Lets the plug-in's timers and the main thread run for a while, as the game's frames pass. */
    private void waitFor(long millis) throws InterruptedException {
        run(millis);
        step(null);
    }

    private void printBanner() {
        // The height is printed in pixels, as the layout params hold it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner().getLayoutParams();
        System.out.println("  banner " + (banner().getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", height " + params.height + " px, gravity bottom|center: "
                + (params.gravity == (android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL)));
    }
}
