/*
 * Turns Firebase Cloud Messaging data messages into a notification that opens the activity named
 * by IguazuManager.mainActivity. onMessageReceived takes the title and message from the data
 * payload, and sendNotification fills the custom layout with them. Before API 26 it uses the
 * legacy Notification fields, and from API 26 a channel-based builder. Every push uses
 * notification id 0, so a new push replaces one still shown.
 */
package com.garrilix.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotification extends FirebaseMessagingService {

    /**
     * Same channel id as LocalNotification; whichever class creates the channel first sets its
     * behaviour.
     */
    private static String channel = "iguazu_games";
    private static long[] vibration = {500, 500};

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Reads only the data payload, not a notification payload.
        String message = remoteMessage.getData().get("message");
        String title = remoteMessage.getData().get("title");

        sendNotification(message, title);
    }

    private void sendNotification (String message, String title) {

        Class<?> unityPlayerActivity = null;
        try {
            // Resolves the activity by name; if no such class exists, no notification is posted.
            unityPlayerActivity = Class.forName(IguazuManager.mainActivity);
        } catch (ClassNotFoundException e) {
            //nothing
        }
        if (unityPlayerActivity == null) return;

        Resources r = getResources();
        Intent intent = new Intent(this, unityPlayerActivity);
        // CLEAR_TOP brings an existing instance of the activity forward and removes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_ONE_SHOT, the tap intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int smallIconId = r.getIdentifier("ic_stat_small_icon", "drawable", getPackageName());

        //Build notification
        RemoteViews rview = new RemoteViews(getPackageName(), r.getIdentifier("iguazu_notification", "layout", getPackageName()));
        rview.setTextViewText(r.getIdentifier("notif_message", "id", getPackageName()),message);
        rview.setTextViewText(r.getIdentifier("notif_title", "id", getPackageName()),title);

        Notification notification;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // Passes 0 as the timestamp; sound, vibration and lights use the system defaults.
            notification = new Notification(smallIconId, message, 0);
            //api earlier than 26
            notification.contentView = rview;
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            manager.notify(0,notification);
        }else {

            // The channel has to exist before posting on API 26 and later.
            CreateNotificationChannel();
            Notification.Builder builder = new Notification.Builder(this, channel)
                    .setAutoCancel(true)
                    .setSmallIcon(smallIconId)
                    .setCustomContentView(rview)
                    .setContentIntent(pendingIntent);

            manager.notify(0,builder.build());
        }
    }

    private void CreateNotificationChannel () {
        int importance;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(channel, "Pinecrest Studio", importance);
        mChannel.setDescription("We make good casual games.");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(vibration);
        notificationManager.createNotificationChannel(mChannel);
    }
}
