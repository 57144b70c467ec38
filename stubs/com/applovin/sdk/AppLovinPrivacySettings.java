// Part of the AppLovin MAX stand-in (see AppLovinSdk): not AppLovin's code. The stand-in's ads
// are the same with or without consent.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
