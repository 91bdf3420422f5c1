/* Stand-in for the Google Mobile Ads SDK (see StandIn): a banner that shows a placeholder. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        StandIn.deliver(adUnitId, () -> StandIn.showPlaceholder(this, "Ad: banner", adSize.height), error -> removeAllViews());
    }
}
