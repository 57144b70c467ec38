// Stand-in for Unity's UnityPlayer (the engine that hosts this plug-in): not Unity's code.
// It holds the game's activity and logs, under the tag "Unity", each message Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
