/*
 * Base of every test class here. It runs the tests with AppRunner and, before each test, resets
 * the statics of MyApp, AdMobGoogle and AppOpenManager that would otherwise carry over. It also
 * offers helpers for storing an app detail, reading the next started activity, draining the main
 * looper, writing PNGs into the Ai folder, laying out list rows, and asserting activities and
 * toasts.
 */
package com.torrorex.illustratorfileviewer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.torrorex.illustratorfileviewer.data.AppOpenManager;
import com.torrorex.illustratorfileviewer.data.MyApp;
import com.torrorex.illustratorfileviewer.data.model.AppDetail;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import apphost.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh app state and a few looks at the screen. */
@RunWith(AppRunner.class)
public abstract class AppTest {
    /**
     * Gson reads this relaxed JSON with unquoted names and single quotes. admobadstatus '1' turns
     * ads on, and the other fields are placeholder unit ids.
     */
    static final String ADS_ON = "{admobadstatus:'1', admobinter:'inter', admobnew:'open', admobbanner:'banner',"
            + " admobnative:'native', bannerurl:'push-id', privacy:'https://example.com/privacy'}";

    MyApp app;

    @Before
    public void resetApp() {
        app = MyApp.getInstance();
        // Statics outlive one test in the sandbox, as they would not outlive an app's process.
        ReflectionHelpers.setStaticField(AdMobGoogle.class, "instance", null);
        ReflectionHelpers.setStaticField(AppOpenManager.class, "isShowingAd", false);
        MyApp.appOpenManager = null;
        AppOpenManager.isFirst = false;
        AppOpenManager.splashActivity = null;
    }

    /**
     * Parses the JSON into an AppDetail and stores it in MyApp, which is where AdMobGoogle.adsOn
     * reads it.
     */
    void storeDetail(String json) {
        app.setAppDetail(new Gson().fromJson(json, AppDetail.class));
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs every task posted to the main looper so far, such as queued toasts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    File aiFolder() {
        // The folder the app's saved PNGs live in. mkdirs makes sure it exists before a file is
        // listed or written.
        File folder = new File(app.getExternalFilesDir(""), "Ai");
        folder.mkdirs();
        return folder;
    }

    /** A small real PNG in the Ai folder. */
    File savedImage(String name) throws IOException {
        File file = new File(aiFolder(), name);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Measures and lays out the list at 1080 x 1920 so the layout manager binds the visible rows.
     * A position outside that area returns null.
     */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static void assertStarted(Class<?> expected, Intent started) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /**
     * Idles first, because a toast may be posted rather than shown immediately.
     */
    static void assertToast(String text) {
        idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
