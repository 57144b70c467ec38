/*
 * Schedules local notifications with AlarmManager and posts them when the alarm fires.
 * SetNotification stores title, message, id and bundle as extras on a broadcast aimed back at this
 * receiver, and onReceive reads them and builds a notification whose tap opens
 * LocalNotificationLauncher. The id serves as the PendingIntent request code, the notification id
 * and the value handed to the launcher, so reusing an id replaces both the pending alarm and a
 * shown notification. The static methods need UnityPlayer.currentActivity, while onReceive uses
 * only the context it is given.
 */
package com.garrilix.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.unity3d.player.UnityPlayer;

public class LocalNotification extends BroadcastReceiver {

    /**
     * Same channel id as PushNotification, so both post to one channel.
     */
    private static String channel = "iguazu_games";
    private static long[] vibration = {500, 500};

    /**
     * Channels exist only from API 26. Creating a channel whose id already exists does not reset
     * settings the user has changed.
     */
    private static void CreateNotificationChannel () {
        int importance;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        Activity activity = UnityPlayer.currentActivity;
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(channel, "Pinecrest Studio", importance);
        mChannel.setDescription("We make good casual games.");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(vibration);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * delayMili counts from now on the wall clock, and the alarm can wake the device, so a delay
     * of 60000 fires about a minute later. Any alarm already set for the same id is cancelled
     * first.
     */
    public static void SetNotification (String bundle, int id, long delayMili, String title, String message) {

        CancelPendingNotification(id);
        CreateNotificationChannel();
        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent(activity,LocalNotification.class);
        intent.putExtra("title",title);
        intent.putExtra("message",message);
        intent.putExtra("id",id);
        intent.putExtra("bundle",bundle);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent for this id take the new extras.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delayMili,
                PendingIntent.getBroadcast(activity,id,intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive (Context context, Intent sender) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int notifId = sender.getIntExtra("id", 0);
        String bundleName = sender.getStringExtra("bundle");
        String notifTitle = sender.getStringExtra("title");
        String notifMessage = sender.getStringExtra("message");
        Resources r = context.getResources();

        Intent defaultIntent = new Intent(context, LocalNotificationLauncher.class);
        defaultIntent.putExtra("id",notifId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(defaultIntent);

        // notifId is the request code, so taps on different notifications keep their own launcher
        // intent and id extra.
        PendingIntent intent = PendingIntent.getActivity(context, notifId, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
        builder.setContentIntent(intent)
                .setAutoCancel(true)
                .setContentTitle(notifTitle)
                .setContentText(notifMessage)
                .setTicker(notifMessage);

        // Resources are looked up by name at run time, and getIdentifier returns 0 when a name is
        // missing.
        int smallIconId = r.getIdentifier("ic_stat_small_icon", "drawable", context.getPackageName());
        builder.setSmallIcon(smallIconId);

        Bitmap bitmap = BitmapFactory.decodeResource(r, r.getIdentifier("icon_notification", "mipmap", context.getPackageName()));
        builder.setLargeIcon(bitmap);

        //pre API 26
        builder.setVibrate(vibration);
        // The light blinks 3000 ms on and 3000 ms off.
        builder.setLights(Color.BLUE, 3000, 3000);

        // From API 26, a custom layout supplies the content view, filled through view ids looked
        // up by name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            RemoteViews rview = new RemoteViews(context.getPackageName(), r.getIdentifier("iguazu_notification", "layout", context.getPackageName()));
            rview.setTextViewText(r.getIdentifier("notif_message", "id", context.getPackageName()), notifMessage);
            rview.setTextViewText(r.getIdentifier("notif_title", "id", context.getPackageName()), notifTitle);
            builder.setCustomContentView(rview);
        }

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notifId, builder.build());
    }

    /**
     * Intent matching ignores extras, so a plain intent to this receiver with the same request
     * code finds the alarm that SetNotification set for this id.
     */
    public static void CancelPendingNotification (int id){
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity,LocalNotification.class);

        alarmManager.cancel(PendingIntent.getBroadcast(activity,id,intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
