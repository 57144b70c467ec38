// Part of the UMP consent stand-in (see UserMessagingPlatform): not Google's code.
package com.google.android.ump;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final String OBTAINED = "obtained";
    static final String REQUIRED = "required";

    /** The consent status, kept across launches as the real service keeps it. */
    final SharedPreferences store;

    ConsentInformation(SharedPreferences store) {
        this.store = store;
    }

    /** Answers later, on the main thread: consent is required until the user has given it. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!canRequestAds()) store.edit().putString("status", REQUIRED).commit();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return OBTAINED.equals(store.getString("status", ""));
    }
}
