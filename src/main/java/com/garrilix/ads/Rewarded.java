/*
 * Keeps up to two preloaded AdMob rewarded ads for one ad unit in two RewardedObject slots, so one
 * can be shown while the other is still loading. LoadRewarded starts a load for the first slot
 * that is empty and idle. Each successful load calls it again, so the two slots fill one after the
 * other, and a dismissed or failed show empties its slot and starts another fill. Show alternates
 * the slot it tries first through priorityRewarded and, when both slots are empty, reports
 * OnRewardedClosed to Unity straight away. Failed loads are retried with an exponential back-off
 * that both slots share.
 */
package com.garrilix.ads;

import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

public class Rewarded {
    /**
     * Holds 1 or 2, the slot Show tries first; it flips only when that preferred slot is the one
     * shown.
     */
    int priorityRewarded = 1;
    String id;
    /**
     * Shared by both slots; any successful load resets it, and any failure lengthens the next
     * wait.
     */
    int retryAttempt = 0;

    private RewardedObject rewardedObj1;
    private RewardedObject rewardedObj2;


    public Rewarded(String id) {
        this.id = id;
        rewardedObj1 = new RewardedObject();
        rewardedObj2 = new RewardedObject();

        LoadRewarded();
    }

    void LoadRewarded() {
        // Starts at most one load per call; the second slot is filled by the LoadRewarded call in
        // onAdLoaded.
        if(rewardedObj1.ad == null && !rewardedObj1.isLoading)
            Load(rewardedObj1);
        else if(rewardedObj2.ad == null && !rewardedObj2.isLoading)
            Load(rewardedObj2);
    }

    void OnRewardedFailedToLoad() {
        retryAttempt++;
        // The wait is 2^retryAttempt seconds (2, 4, 8, ...) before LoadRewarded looks for an empty
        // slot again.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryAttempt));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadRewarded();
            }
        }, delayMillis);
    }

    void Load(final RewardedObject rewardedObject) {
        // Ensures a slot has at most one request in flight and is never reloaded while it holds an
        // ad.
        if(rewardedObject.isLoading || rewardedObject.ad != null)
            return;

        // The flag is set before posting, so a LoadRewarded call made in the meantime skips this
        // slot and picks the other one or nothing.
        rewardedObject.isLoading = true;
        AdManager manager = AdManager.instance;
        manager.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(manager.unityActivity, id, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedObject.isLoading = false;
                        OnRewardedFailedToLoad();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        rewardedObject.ad  = rewardedAd;
                        rewardedObject.isLoading = false;

                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show empties the slot so LoadRewarded refills it, and
                                // Unity still receives OnRewardedClosed.
                                rewardedObject.ad  = null;
                                AdManager.instance.OnRewardedClosed();
                                LoadRewarded();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                rewardedObject.ad  = null;
                                AdManager.instance.OnRewardedClosed();
                                LoadRewarded();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });

                        // Chaining LoadRewarded here fills the other slot if it is empty; once
                        // both slots hold ads the call does nothing.
                        retryAttempt = 0;
                        AdManager.instance.OnRewardedLoaded();
                        LoadRewarded();
                    }
                });
            }
        });
    }

    class RewardedObject {
        public RewardedAd ad;
        public boolean isLoading;

        /**
         * Expects ad to be non-null, which Rewarded.Show checks first; Unity hears of the reward
         * only through onUserEarnedReward.
         */
        public void Show(){
            ad.show(AdManager.instance.unityActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdManager.instance.OnRewardedCompleted();
                }
            });
        }
    }

    boolean IsLoaded(){
        return rewardedObj1.ad != null || rewardedObj2.ad != null;
    }
    
    public void Show() {
        AdManager manager = AdManager.instance;
        manager.unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counted for every Show request, including one that finds no ad.
                AdManager.instance.rewardedImpression++;

                // Example: with priority 1 and both slots loaded, slot 1 is shown and the priority
                // becomes 2, so the next call prefers slot 2. When the preferred slot is empty,
                // the other slot is shown and the priority stays the same.
                if(priorityRewarded == 1){
                    if(rewardedObj1.ad != null){
                        rewardedObj1.Show();
                        priorityRewarded = 2;
                    }
                    else if(rewardedObj2.ad != null){
                        rewardedObj2.Show();
                    }
                    else{
                        // With no ad in either slot, Unity gets OnRewardedClosed without
                        // OnRewardedCompleted, and a new load is started.
                        AdManager.instance.OnRewardedClosed();
                        LoadRewarded();
                    }
                }
                else{
                    if(rewardedObj2.ad != null) {
                        rewardedObj2.Show();
                        priorityRewarded = 1;
                    }
                    else if(rewardedObj1.ad != null){
                        rewardedObj1.Show();
                    }
                    else{
                        AdManager.instance.OnRewardedClosed();
                        LoadRewarded();
                    }
                }
            }
        });
    }
}
