/* Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.StandIn): an interstitial. */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.StandIn;

public class InterstitialAd extends FullScreenAd {
    /**
     * Unlike the SDK, nothing is fetched; only an empty unit id makes the load fail.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        StandIn.deliver(adUnitId, () -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }
}
