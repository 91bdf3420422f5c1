/* Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.StandIn): shows a native ad as a placeholder. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.StandIn;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        StandIn.showPlaceholder(this, "Ad: native", 120);
    }
}
