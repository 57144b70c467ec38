/*
 * Opened by tapping a local notification: records its id, starts the game activity by name, then
 * closes itself.
 */
package com.garrilix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalNotificationLauncher extends Activity {
    /**
     * Static, so the id stays readable after this activity finishes; it is 0 when the intent
     * carries none.
     */
    public static int notificationId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationId = getIntent().getIntExtra("id",0);

        //start unity player
        Intent Launch = new Intent();
        Launch.setClassName(getApplicationContext(),IguazuManager.mainActivity);
        startActivity(Launch);
        finish();


    }

}
