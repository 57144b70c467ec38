// Stand-in for the Unity game's main activity: not Unity's or Firebase's code.
// Like Unity's activity, it makes itself UnityPlayer.currentActivity when created.
package com.google.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class MessagingUnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
