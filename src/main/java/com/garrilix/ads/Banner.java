/*
 * Wraps one AdMob AdView that is placed bottom-centre over the Unity activity's content. The
 * constructor picks the largest of three fixed sizes that fits the screen width in dp, and create
 * posts the view's construction to the UI thread, where the view is added hidden and a load is
 * requested. Visibility follows AdManager.instance.bannerHidden: onAdLoaded shows the banner only
 * when that flag is false, and show and hide both write the flag and toggle the view. On Android P
 * and later, the margins come from the display cutout's safe insets so the banner stays clear of
 * notches.
 */
package com.garrilix.ads;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Banner {
    private AdView mAdView;

    /**
     * Pixel margins that stay zero when no cutout information is available.
     */
    private class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    public Banner(String bannerId) {
        float w = GetDpWidth();

        /* Determine banner configuration */
        AdSize size = AdSize.BANNER;
        // The thresholds are the widths of FULL_BANNER (468 dp) and LEADERBOARD (728 dp): a 411 dp
        // phone keeps BANNER, 600 dp picks FULL_BANNER, and 800 dp picks LEADERBOARD.
        if (w >= 468) {
            size = AdSize.FULL_BANNER;
        }
        if (w >= 728) {
            size = AdSize.LEADERBOARD;
        }

        create(bannerId, size);
    }

    /**
     * May be called from the Timer thread in AdManager, so creating the view is posted to the UI
     * thread.
     */
    public void create(final String publisherId,
                       final AdSize adSize) {
        final AdManager manager = AdManager.instance;
        manager.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdView(publisherId, adSize);
            }
        });
    }

    private void createAdView(String publisherId, AdSize adSize) {
        mAdView = new AdView(AdManager.instance.unityActivity);
        mAdView.setBackgroundColor(Color.WHITE);
        mAdView.setAdUnitId(publisherId);
        mAdView.setAdSize(adSize);
        // The view starts GONE so that nothing appears before an ad has loaded and the
        // bannerHidden flag allows it.
        mAdView.setVisibility(View.GONE);
        // addContentView lays the banner over the Unity view, using the bottom-centre FrameLayout
        // params with the safe-inset margins.
        AdManager.instance.unityActivity.addContentView(mAdView, getLayoutParams());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // A hidden banner keeps its loaded ad but stays GONE until show is called.
                if (!AdManager.instance.bannerHidden) {
                    show();
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the ad, not loading it, raises the banner count that AdManager sends
                // with click reports.
                AdManager.instance.bannerImpression++;
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd posts another runnable, so the request runs after the current UI-thread task,
        // once the listener is attached.
        loadAd(adRequest);
    }

    public void loadAd(final AdRequest request) {
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.loadAd(request);
            }
        });
    }

    /**
     * Sets bannerHidden again on the UI thread, reapplies the inset margins through updatePosition
     * and resumes the paused AdView.
     */
    public void show() {
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.instance.bannerHidden = false;
                mAdView.setVisibility(View.VISIBLE);
                updatePosition();
                mAdView.resume();
            }
        });
    }

    /**
     * Pausing the AdView while it is GONE keeps it paused until show resumes it.
     */
    public void hide() {
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.instance.bannerHidden = true;
                mAdView.setVisibility(View.GONE);
                mAdView.pause();
            }
        });
    }

    /**
     * Destroys the AdView and detaches it from its parent; the null check covers a call made
     * before createAdView has run.
     */
    public void destroy() {
        AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.destroy();
                    ViewParent parent = mAdView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mAdView);
                    }
                }
            }
        });
    }

    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        Insets insets = getSafeInsets();
        lp.bottomMargin = insets.bottom;
        lp.rightMargin = insets.right;
        lp.leftMargin = insets.left;
        lp.topMargin = insets.top;

        return lp;
    }

    private void updatePosition() {
        // The flag is read before posting; show clears it first, so the margins are reapplied only
        // for a banner that is meant to be visible.
        if (mAdView != null && !AdManager.instance.bannerHidden) {
            AdManager.instance.unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = getLayoutParams();
                    mAdView.setLayoutParams(lp);
                }
            });
        }
    }

    private Insets getSafeInsets() {
        final Insets result = new Insets();
        // DisplayCutout exists from API 28 (P); on older devices the margins stay zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return result;
        }
        Window window = AdManager.instance.unityActivity.getWindow();
        if (window == null) {
            return result;
        }
        // getRootWindowInsets returns null while the decor view is not attached, and the margins
        // then fall back to zero.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return result;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return result;
        }
        result.top = displayCutout.getSafeInsetTop();
        result.left = displayCutout.getSafeInsetLeft();
        result.bottom = displayCutout.getSafeInsetBottom();
        result.right = displayCutout.getSafeInsetRight();
        return result;
    }

    float GetDpWidth() {
        DisplayMetrics displayMetrics = AdManager.instance.unityActivity.getResources().getDisplayMetrics();
        // Width in dp is the pixel width divided by density: 1080 px at density 2.625 gives about
        // 411 dp.
        return displayMetrics.widthPixels / displayMetrics.density;
    }
}
