/*
 * Stand-in for the Google Mobile Ads SDK, which no registry reachable here serves: a plain ad
 * service that lets the app's code run. A load with a non-empty unit id succeeds and one with
 * an empty id fails, each reported later on the main thread; a full-screen ad reports shown,
 * then dismissed; banner and native views show a plain placeholder.
 */
package com.google.android.gms.ads;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Consumer;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    /** Reports the outcome of a load on the main thread, after the caller has returned. */
    public static void deliver(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        if (adUnitId != null && !adUnitId.trim().isEmpty()) {
            MAIN.post(loaded);
        } else {
            MAIN.post(() -> failed.accept(new LoadAdError(1, "Invalid ad unit id")));
        }
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Fills the view with a coloured box that reads as an ad. */
    public static void showPlaceholder(ViewGroup view, String text, int heightDp) {
        TextView label = new TextView(view.getContext());
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.rgb(255, 224, 130));
        int height = Math.round(heightDp * view.getResources().getDisplayMetrics().density);
        view.removeAllViews();
        view.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
