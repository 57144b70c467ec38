/*
 * Checks local notifications and pushes through Robolectric's shadow alarm and notification
 * managers. SetNotification schedules an alarm; firing it and idling the main looper posts a
 * notification with the iguazu_notification layout, whose title and message shown() reads. Its
 * content intent opens the game, through LocalNotificationLauncher for local notifications and
 * directly for pushes.
 */
package com.garrilix.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsTest extends PluginTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fires every scheduled alarm, then idles the main looper so the work the alarms trigger runs
     * and posts its notifications.
     */
    private void fireAll() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) alarms().fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void localNotificationIsPostedWhenItsAlarmFires() {
        // Read before the call; with the time read after it, the trigger time is bounded on both
        // sides, each bound 60000 ms later.
        long now = System.currentTimeMillis();
        // The arguments are package name, notification id, delay in ms, title and message.
        LocalNotification.SetNotification("com.garrilix.game", 7, 60000, "Lives full", "Come back!");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        fireAll();
        Notification notification = notifications().getNotification(7);
        assertEquals("Lives full / Come back!", shown(notification));
        // The small icon is looked up by name among the app's drawables.
        assertEquals(id("ic_stat_small_icon", "drawable"), notification.getSmallIcon().getResId());
    }

    @Test
    public void cancelledLocalNotificationLeavesNoAlarm() {
        LocalNotification.SetNotification("com.garrilix.game", 7, 60000, "Lives full", "Come back!");
        LocalNotification.SetNotification("com.garrilix.game", 8, 60000, "Bonus", "Take it");
        // Cancelling by id removes that alarm, so firing the rest posts only notification 7.
        LocalNotification.CancelPendingNotification(8);
        fireAll();
        assertEquals(1, notifications().size());
        assertEquals("Lives full / Come back!", shown(notifications().getNotification(7)));
    }

    @Test
    public void tappedNotificationKeepsItsIdAndOpensTheGame() {
        LocalNotification.SetNotification("com.garrilix.game", 7, 1000, "Lives full", "Come back!");
        // Notification 8 is scheduled after 7 to show that each content intent keeps its own id
        // rather than the latest one.
        LocalNotification.SetNotification("com.garrilix.game", 8, 2000, "Bonus", "Take it");
        fireAll();
        Notification first = notifications().getNotification(7);
        LocalNotificationLauncher launcher = Robolectric.buildActivity(LocalNotificationLauncher.class,
                shadowOf(first.contentIntent).getSavedIntent()).create().get();
        assertEquals(7, LocalNotificationLauncher.notificationId);
        assertEquals(IguazuManager.mainActivity, shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushIsPostedAndOpensTheGame() {
        push();
        // A push is posted under id 0.
        Notification notification = notifications().getNotification(0);
        assertEquals("New levels / Ten are out", shown(notification));
        assertEquals(IguazuManager.mainActivity, shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithAnUnknownMainActivityPostsNothing() {
        String mainActivity = IguazuManager.mainActivity;
        try {
            // mainActivity is static and shared by every test, so it is restored in finally. A
            // class that does not exist makes the push post nothing.
            IguazuManager.mainActivity = "com.example.Missing";
            push();
            assertEquals(0, notifications().size());
        } finally {
            IguazuManager.mainActivity = mainActivity;
        }
    }

    private void push() {
        // A data message with the title and message keys that the push service reads.
        Robolectric.buildService(PushNotification.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("game@fcm.googleapis.com").addData("title", "New levels")
                        .addData("message", "Ten are out").build());
    }
}
