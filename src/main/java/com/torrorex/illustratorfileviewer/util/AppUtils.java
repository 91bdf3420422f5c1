package com.torrorex.illustratorfileviewer.util;

import android.graphics.Bitmap;

public class AppUtils {

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits the bounds.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * ratio);
        int height = Math.round(bitmap.getHeight() * ratio);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
