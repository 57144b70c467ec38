// Part of the AppLovin MAX stand-in (see com.applovin.sdk.AppLovinSdk): not AppLovin's code.
// A banner view whose ad loads like the stand-in's other ads; it does not refresh by itself.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {
    private final StandInAd ad;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInAd(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.setRevenueListener(listener);
    }

    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
