// Stand-in for Google's User Messaging Platform (the consent service, not served here): not
// Google's code. Answers arrive later on the main thread, as the real ones do. The consent form
// stands for the user: by default the user consents and dismisses it; with the system property
// "ump.form" set to "error" the form fails to load and consent stays required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE));
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            FormError error = null;
            if (ConsentInformation.REQUIRED.equals(info.store.getString("status", ""))) {
                if ("error".equals(System.getProperty("ump.form"))) {
                    error = new FormError(1, "consent form could not be loaded");
                } else {
                    info.store.edit().putString("status", ConsentInformation.OBTAINED).commit();
                }
            }
            listener.onConsentFormDismissed(error);
        });
    }
}
