/* Stand-in for the Google Mobile Ads SDK (see StandIn): what app-open and interstitial ads share. */
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports shown, then dismissed, as if the user closed the ad at once. */
    public void show(Activity activity) {
        FullScreenContentCallback shownTo = callback;
        if (shownTo != null) {
            StandIn.post(shownTo::onAdShowedFullScreenContent);
            StandIn.post(shownTo::onAdDismissedFullScreenContent);
        }
    }
}
