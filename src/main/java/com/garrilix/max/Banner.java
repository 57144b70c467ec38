/*
 * Creates one adaptive MAX banner, attaches it to the Unity activity's content view, and keeps it
 * hidden until it has loaded and the game has not hidden it. The constructor sizes the view from
 * the adaptive banner height plus the display cutout's safe insets, then adds the view and starts
 * loading on the UI thread. show and hide switch visibility and auto-refresh together, and
 * PutBannerOnTop raises the view above other content. All view work is posted through
 * runOnUiThread because callers such as MaxManager's timer tasks run on other threads.
 */
package com.garrilix.max;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class Banner implements MaxAdViewAdListener
{
    private MaxAdView adView;
    boolean bannerAtTop;

    public Banner(String adUnitId, boolean bannerAtTop)
    {
        GetDpWidth();

        this.bannerAtTop = bannerAtTop;

        // The adaptive height is in dp and dpToPx converts it to pixels, so a height of 50 dp at
        // density 2.0 becomes 100 px.
        final int height = MaxAdFormat.BANNER.getAdaptiveSize(MaxManager.instance.unityActivity).getHeight();

        int heightPixels = AppLovinSdkUtils.dpToPx(MaxManager.instance.unityActivity, height);

        adView = new MaxAdView( adUnitId, MaxManager.instance.unityActivity);

        adView.setListener(this);
        adView.setRevenueListener( MaxManager.instance.revenueListener );
        // Starting as GONE keeps the view invisible until onAdLoaded checks
        // MaxManager.bannerHidden.
        adView.setVisibility(View.GONE);

        if(bannerAtTop) adView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        else adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        adView.setExtraParameter( "adaptive_banner", "true" );

        // Full width, adaptive height plus the bottom inset; only addContentView and loadAd need
        // the UI thread.
        final FrameLayout.LayoutParams layoutParams = getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The view is added before loadAd, so it is already in the hierarchy when
                // onAdLoaded calls show.
                MaxManager.instance.unityActivity.addContentView(adView, layoutParams );
                adView.loadAd();
            }
        });
    }

    /**
     * bannerHidden is the shared flag that MaxManager.ShowBanner and HideBanner keep in step with
     * show and hide.
     */
    @Override
    public void onAdLoaded(MaxAd ad)
    {
        // the banner starts hidden; only show it if it hasn't been hidden by the game
        if(!MaxManager.instance.bannerHidden) show();
    }

    /**
     * Called by the interstitial and rewarded listeners when their ad is hidden; bringToFront
     * makes the banner draw last within its parent.
     */
    public void PutBannerOnTop()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adView.bringToFront();
            }
        });
    }
    /**
     * Visibility and auto-refresh are paired, so a hidden banner does not keep refreshing and a
     * shown one resumes.
     */
    public void show()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adView.setVisibility(View.VISIBLE);
                adView.startAutoRefresh();
            }
        });
    }

    public void hide()
    {
        MaxManager.instance.unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adView.setVisibility(View.GONE);
                adView.stopAutoRefresh();
            }
        });
    }

    /**
     * Converts the screen's pixel width to dp: 1080 px at density 2.625 gives about 411 dp.
     */
    float GetDpWidth()
    {
        DisplayMetrics displayMetrics = MaxManager.instance.unityActivity.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / density;

        return dpWidth;
    }


    /**
     * Returns pixel insets, or all zeros before API 28, with no window, with a detached decor view
     * (null root insets), or with no cutout; the layout then uses plain full width.
     */
    private Insets getSafeInsets()
    {
        Insets insets = new Insets();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return insets;

        Window mWindow = MaxManager.instance.unityActivity.getWindow();
        if (mWindow == null) return insets;

        View decor = mWindow.getDecorView();

        WindowInsets windowInsets = decor.getRootWindowInsets();
        if (windowInsets == null) return insets;

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) return insets;

        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();

        return insets;
    }

    private class Insets
    {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Gravity repeats the constructor's setting so the FrameLayout slot sits at the top or bottom.
     * The height grows by the bottom inset, and bottomMargin lifts the view by the same amount: a
     * 100 px height with a 40 px inset gives a 140 px view placed 40 px above the bottom edge. The
     * side and top margins keep the view clear of the cutout.
     */
    private FrameLayout.LayoutParams getLayoutParams(int width, int height)
    {
        // Need this for any device with built in display cutout
        Insets insets = getSafeInsets();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height + insets.bottom);

        if(bannerAtTop) params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        else params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        params.bottomMargin = insets.bottom;
        params.rightMargin = insets.right;
        params.leftMargin = insets.left;
        params.topMargin = insets.top;

        return params;
    }

    @Override
    public void onAdHidden(MaxAd ad) {}

    @Override
    public void onAdClicked(MaxAd ad) {}

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {}

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {}

    @Override
    public void onAdDisplayed(final MaxAd ad) {}

    @Override
    public void onAdExpanded(final MaxAd ad) {}

    @Override
    public void onAdCollapsed(final MaxAd ad) {}
}
