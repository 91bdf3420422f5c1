/*
 * Drives the start screen under Robolectric and checks what it shows, which screens its buttons
 * ask for and how the ads fill its frames under different stored ad settings. Each test builds a
 * new StartActivtiy with start(), acts on its views, then reads the intents the app asked to start
 * through nextStarted(). Settings go in with storeDetail before an activity is built, and idle()
 * lets the ad callbacks run, so the order is store, build, idle, then click. The back test passes
 * the intent that leaves the start screen on to two ExitActivity instances.
 */
package com.torrorex.illustratorfileviewer;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.torrorex.illustratorfileviewer.data.model.AdsDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Start screen, its buttons, the exit screen and the ads. */
public class StartScreenTest extends AppTest {

    /**
     * Creates, starts and resumes a new activity on each call, so it sees whatever ad list and
     * settings were set before the call.
     */
    private StartActivtiy start() {
        return Robolectric.buildActivity(StartActivtiy.class).setup().get();
    }

    @Test
    public void showsTheAdvertisedAppsAndOpensOne() {
        // Gson reads this lenient JSON, with unquoted names and single quotes, into two AdsDetail
        // entries before the screen is built.
        app.setAdsDetails(new Gson().fromJson("[{app_name:'One', app_icon:'icon1', app_url:'market://one'},"
                + " {app_name:'Two', app_icon:'icon2', app_url:'market://two'}]", new TypeToken<ArrayList<AdsDetail>>() { }.getType()));
        RecyclerView grid = start().findViewById(R.id.rvAdListView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        View second = item(grid, 1);
        assertEquals("Two", text(second.findViewById(R.id.tvAppName)));
        second.findViewById(R.id.ivAppLogo).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://two"), view.getData());

        // A new activity is built so that it starts with the empty list, which must hide the grid.
        app.setAdsDetails(new ArrayList<>());
        assertEquals(View.GONE, start().findViewById(R.id.rvAdListView).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensAtOnceWithoutAnInterstitial() {
        // No ad settings are stored here, so each click starts its screen at once, and the privacy
        // link gives a toast instead of an intent.
        StartActivtiy start = start();
        start.findViewById(R.id.img_start).performClick();
        assertStarted(MainActivity.class, nextStarted());
        start.findViewById(R.id.mycollect).performClick();
        assertStarted(FavroiutActivity.class, nextStarted());
        start.findViewById(R.id.privacy).performClick();
        assertToast("Invalid URL");
    }

    @Test
    public void buttonsOpenTheirScreensOnceTheInterstitialIsDismissed() {
        storeDetail(ADS_ON);
        StartActivtiy start = start();
        // idle() delivers the loaded interstitial, so the click shows it instead of starting
        // MainActivity; MainActivity starts only after the next idle() runs the posted shown and
        // dismissed callbacks.
        AdMobGoogle.getInstance().loadInterstitialAds(start);
        idle();
        start.findViewById(R.id.img_start).performClick();
        assertNull(nextStarted());
        idle();
        assertStarted(MainActivity.class, nextStarted());

        // The next interstitial was requested when this one closed.
        idle();
        start.findViewById(R.id.mycollect).performClick();
        assertNull(nextStarted());
        idle();
        assertStarted(FavroiutActivity.class, nextStarted());

        TextView privacy = start.findViewById(R.id.privacy);
        // getSpans returns the spans that overlap characters 0 to 14, and exactly one underline is
        // expected among them.
        assertEquals(1, ((Spanned) privacy.getText()).getSpans(0, 14, UnderlineSpan.class).length);
        privacy.performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // With ADS_ON stored, the same click that gave a toast without settings now opens this
        // URL.
        assertEquals(Uri.parse("https://example.com/privacy"), view.getData());
    }

    @Test
    public void backOffersToLeaveOrReturn() {
        StartActivtiy start = start();
        // Back must finish the start screen and ask for ExitActivity; that intent is reused below
        // for two separate exit screens.
        start.onBackPressed();
        assertTrue(start.isFinishing());
        Intent exitIntent = nextStarted();
        assertStarted(ExitActivity.class, exitIntent);

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        // No must finish the exit screen and return to the start screen, while exit finishes
        // without asking for any screen.
        exit.findViewById(R.id.btn_no).performClick();
        assertTrue(exit.isFinishing());
        assertStarted(StartActivtiy.class, nextStarted());

        ExitActivity leave = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        leave.findViewById(R.id.btn_exit).performClick();
        assertTrue(leave.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void adsFillTheirFramesOnlyWhenOnAndGivenAUnit() {
        // Only the banner unit is emptied, so the native loads succeed and the banner's load
        // fails.
        storeDetail(ADS_ON.replace("admobbanner:'banner'", "admobbanner:''"));
        StartActivtiy start = start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        FrameLayout slot = start.findViewById(R.id.admobNativeLarge);
        assertTrue(slot.getChildAt(0) instanceof NativeAdView);
        // The native placeholder's first child is a label whose text starts with Ad.
        assertTrue(text(((ViewGroup) slot.getChildAt(0)).getChildAt(0)).startsWith("Ad"));
        assertTrue(((FrameLayout) start.findViewById(R.id.admobNativeLarge2)).getChildAt(0) instanceof NativeAdView);
        // An empty banner unit fails to load and leaves the banner empty.
        AdView banner = (AdView) ((FrameLayout) main.findViewById(R.id.admobBanner)).getChildAt(0);
        assertEquals(0, banner.getChildCount());

        // With the full ADS_ON the banner unit is not empty, so a new MainActivity's banner fills
        // with a label.
        storeDetail(ADS_ON);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        banner = (AdView) ((FrameLayout) main.findViewById(R.id.admobBanner)).getChildAt(0);
        assertTrue(text(banner.getChildAt(0)).startsWith("Ad"));

        // Setting admobadstatus to 0 must leave the native slot empty even though units are still
        // given.
        storeDetail(ADS_ON.replace("admobadstatus:'1'", "admobadstatus:'0'"));
        start = start();
        idle();
        assertEquals(0, ((FrameLayout) start.findViewById(R.id.admobNativeLarge)).getChildCount());
    }
}
