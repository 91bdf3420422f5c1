/* Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.StandIn): a native ad. */
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
