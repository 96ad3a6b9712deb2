/* Stand-in for Google Mobile Ads, which cannot be had here; named in README.md. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * No ad is available, unless a test's own call to {@link #makeAvailable} made one; showing that ad
 * earns its reward.
 */
public class RewardedAd {

    private static RewardItem available;

    private final RewardItem reward;
    private FullScreenContentCallback callback;

    private RewardedAd(RewardItem reward) {
        this.reward = reward;
    }

    /** For tests only: the next load finds an ad that earns amount of type. */
    public static void makeAvailable(int amount, String type) {
        available = new RewardItem(amount, type);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        RewardItem reward = available;
        available = null;
        if (reward == null) {
            loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad to show."));
        } else {
            loadCallback.onAdLoaded(new RewardedAd(reward));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(reward);
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
