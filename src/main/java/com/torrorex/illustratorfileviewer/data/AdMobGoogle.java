/*
 * Loads and shows AdMob banner, native and interstitial ads using the unit ids in the app detail
 * held by MyApp. Every load method first calls adsOn, so nothing is requested until a detail is
 * stored and its admobadstatus equals "1". Interstitials are loaded ahead of time into one field.
 * displayInterstitialAd takes the loaded ad out of that field, shows it, and requests the next one
 * once it closes or fails to show. Banner and native ads are placed by replacing the children of a
 * caller-supplied FrameLayout.
 */
package com.torrorex.illustratorfileviewer.data;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.torrorex.illustratorfileviewer.data.model.AppDetail;

/**
 * Banner, native and interstitial ads from the unit ids of the stored app detail. Nothing is
 * requested when no detail is stored or admobadstatus is not "1".
 */
public class AdMobGoogle {
    /**
     * The shared instance, created by the first getInstance call and reused after that.
     */
    private static AdMobGoogle instance;
    /**
     * Holds at most one ready interstitial. It is null until a load succeeds, after a failed load,
     * and from the moment an ad is taken for showing.
     */
    private InterstitialAd interstitialAd;

    public interface OnInterstitialClosed {
        /**
         * Called when the shown interstitial is dismissed, or at once with null when none was
         * loaded.
         */
        void onClosed(InterstitialAd interstitialAd);
    }

    public static AdMobGoogle getInstance() {
        if (instance == null) {
            instance = new AdMobGoogle();
        }
        return instance;
    }

    /**
     * Returns the stored detail only when ads are on, so a single null check covers both "no
     * config stored yet" and "ads switched off".
     */
    private static AppDetail adsOn() {
        AppDetail appDetail = MyApp.getInstance().getAppDetail();
        return appDetail != null && "1".equals(appDetail.getAdmobadstatus()) ? appDetail : null;
    }

    public void loadInterstitialAds(Activity activity) {
        AppDetail appDetail = adsOn();
        if (appDetail == null) {
            return;
        }
        // The load completes asynchronously. Until onAdLoaded runs, displayInterstitialAd finds no
        // ad and calls the listener with null straight away.
        InterstitialAd.load(activity, appDetail.getAdmobinter(), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Callers put their next navigation step in the listener, because it runs whether or not an ad
     * was shown.
     */
    public void displayInterstitialAd(Activity activity, OnInterstitialClosed listener) {
        InterstitialAd ad = interstitialAd;
        if (ad == null) {
            listener.onClosed(null);
            return;
        }
        // A shown interstitial can't be shown again; the next one is requested once it closes.
        interstitialAd = null;
        // Dismissal and a failure to show end the same way: the caller continues and a fresh
        // interstitial is requested for the next display call.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onClosed(ad);
                loadInterstitialAds(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onClosed(ad);
                loadInterstitialAds(activity);
            }
        });
        ad.show(activity);
    }

    public void loadAdMobBannerWithLoader(Activity activity, FrameLayout frameLayout) {
        AppDetail appDetail = adsOn();
        if (appDetail == null) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(appDetail.getAdmobbanner());
        // Clearing the frame first stops repeated calls from stacking banner views in the same
        // slot.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadAdMobNativeWithLoader(Activity activity, FrameLayout frameLayout) {
        AppDetail appDetail = adsOn();
        if (appDetail == null) {
            return;
        }
        // The native ad replaces the frame's content only when it arrives. If loading fails, the
        // frame keeps whatever it held before.
        new AdLoader.Builder(activity, appDetail.getAdmobnative())
                .forNativeAd(nativeAd -> {
                    NativeAdView adView = new NativeAdView(activity);
                    adView.setNativeAd(nativeAd);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * The Start screen's second native slot, filled the same way as the first.
     */
    public void loadAdMobNativeWithLoader2(Activity activity, FrameLayout frameLayout) {
        // Uses the same admobnative unit id and placement logic as the first slot.
        loadAdMobNativeWithLoader(activity, frameLayout);
    }
}
