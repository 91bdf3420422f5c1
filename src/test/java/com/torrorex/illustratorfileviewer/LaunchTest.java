/*
 * Tests launching the app against a local config server. SplashActivity fetches the config entry
 * for its package, stores the app detail and advertised apps in MyApp, then starts StartActivtiy.
 * When ads are on it goes through an app-open ad; otherwise it waits for a delay. serve writes the
 * config JSON to a temp file, starts a ConfigServer on it and points ApiAdClient.BASE_URL there,
 * and each test closes the server with try-with-resources. Other tests cover the splash's offline
 * dialog, the app-open ad shown on returning to the app, and the lost-connection screen opened by
 * a connectivity broadcast.
 */
package com.torrorex.illustratorfileviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.torrorex.illustratorfileviewer.data.ApiAdClient;
import com.torrorex.illustratorfileviewer.data.InterntConnection;
import com.torrorex.illustratorfileviewer.data.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import apphost.AppRunner;
import apphost.ConfigServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the offline dialog, the app-open ad on return and the lost-connection screen. */
public class LaunchTest extends AppTest {

    private ConfigServer serve(String configs) throws Exception {
        File data = File.createTempFile("config", ".json");
        Files.write(data.toPath(), configs.getBytes());
        ConfigServer server = new ConfigServer(data.getPath());
        // BASE_URL is static and read by every getClient call, so the new value applies to
        // requests built after this point.
        ApiAdClient.BASE_URL = server.url();
        return server;
    }

    private Intent awaitStarted() throws InterruptedException {
        // nextStarted removes the intent it returns from the queue, so a one-element array lets
        // the lambda keep the intent it took.
        Intent[] started = {null};
        AppRunner.runUntil(() -> (started[0] = nextStarted()) != null, 10000);
        return started[0];
    }

    private void setNetwork(boolean connected) {
        // Connected makes a Wi-Fi network active. Not connected sets no active network at all,
        // which is what the retry checks treat as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void launchStoresTheConfigAndOpensStartThroughTheAppOpenAd() throws Exception {
        // The config maps the package name to its appdetail and its list of advertised apps.
        try (ConfigServer ignored = serve("{'com.torrorex.illustratorfileviewer': {appdetail: " + ADS_ON
                + ", adsdetail: [{app_name: 'One', app_icon: 'icon', app_url: 'market://one'}]}}")) {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            assertStarted(StartActivtiy.class, awaitStarted());
            assertTrue(splash.get().isFinishing());
            assertEquals("https://example.com/privacy", app.getAppDetail().getPrivacy());
            assertEquals("One", app.getAdsDetails().get(0).getApp_name());
            // The bannerurl field becomes the OneSignal app id.
            assertEquals("push-id", MyApp.ONESIGNAL_APP_ID);
            // After the splash's ad was dismissed, the next one is held for a return to the app.
            AppRunner.runUntil(() -> MyApp.appOpenManager.isAdAvailable(), 2000);
            AppOpenAd held = MyApp.appOpenManager.appOpenAd;
            assertNotNull(held);

            // Tearing down the splash, then pausing and stopping Start, puts the app in the
            // background for a second before it comes back.
            splash.pause().stop().destroy();
            ActivityController<StartActivtiy> start = Robolectric.buildActivity(StartActivtiy.class).setup();
            start.pause().stop();
            AppRunner.runUntil(() -> false, 1000);
            start.restart().start().resume();
            // Returning shows the held ad; once dismissed, the next one is requested.
            assertTrue(AppRunner.runUntil(() -> MyApp.appOpenManager.appOpenAd != null
                    && MyApp.appOpenManager.appOpenAd != held, 2000));
        }
    }

    @Test
    public void withoutAdsOrConfigTheSplashMovesOnAfterTheDelay() throws Exception {
        // The same settings with ads switched off.
        String adsOff = ADS_ON.replace("admobadstatus:'1'", "admobadstatus:'0'");
        // The second config has no entry for the package, which the server answers with 404.
        for (String configs : new String[]{"{'com.torrorex.illustratorfileviewer': {appdetail: " + adsOff + ", adsdetail: []}}", "{}"}) {
            try (ConfigServer ignored = serve(configs)) {
                Robolectric.buildActivity(SplashActivity.class).setup();
                // Nothing starts during the first 1.5 s, because the splash waits before moving
                // on.
                AppRunner.runUntil(() -> false, 1500);
                assertNull(nextStarted());
                assertStarted(StartActivtiy.class, awaitStarted());
                // With ads off or no detail, no app-open manager is created.
                assertNull(MyApp.appOpenManager);
            }
        }
        // The unknown package (404) stored nothing.
        assertEquals("0", app.getAppDetail().getAdmobadstatus());
    }

    @Test
    public void withNoServerTheSplashStillMovesOn() throws Exception {
        // Port 1 has no config server, so the request fails.
        ApiAdClient.BASE_URL = "http://localhost:1/";
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertStarted(StartActivtiy.class, awaitStarted());
        // The failed request stores nothing, and the splash still opens Start.
        assertNull(app.getAppDetail());
    }

    @Test
    public void offlineDialogRetriesOnceBackOnline() throws Exception {
        try (ConfigServer ignored = serve("{}")) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Once the network is gone, the splash shows its dialog; the test polls its dialog
            // field for it.
            setNetwork(false);
            AppRunner.runUntil(() -> splash.dialog != null, 5000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(text(dialog.findViewById(R.id.txt)).startsWith("Internet is not working"));

            // Retry while offline only shows a toast and keeps the dialog open.
            dialog.findViewById(R.id.r_retry).performClick();
            assertToast("Please check your internet connection!");
            assertTrue(dialog.isShowing());

            setNetwork(true);
            // Retry once online dismisses the dialog and moves on to Start.
            dialog.findViewById(R.id.r_retry).performClick();
            assertFalse(dialog.isShowing());
            assertStarted(StartActivtiy.class, awaitStarted());

            // Shows the dialog again by calling it directly. Its Exit button finishes the splash.
            splash.InternetDialog();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void lostConnectionOpensTheNoInternetScreen() throws Exception {
        // An ads-on detail plus an app-open manager, which reacts to connectivity changes.
        storeDetail(ADS_ON);
        app.initAppOpenManager();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A CONNECTIVITY_ACTION broadcast carrying a disconnected Wi-Fi network info.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(change);
        // Delivers the broadcast. Afterwards the manager has started the no-internet screen.
        idle();
        Intent started = nextStarted();
        assertStarted(InterntConnection.class, started);

        // Built from the intent that was started, as the system would build it.
        InterntConnection screen = Robolectric.buildActivity(InterntConnection.class, started).setup().get();
        setNetwork(false);
        screen.findViewById(R.id.r_retry).performClick();
        assertToast("Please check your internet connection!");
        assertFalse(screen.isFinishing());
        setNetwork(true);
        screen.findViewById(R.id.r_retry).performClick();
        assertTrue(screen.isFinishing());

        // A second instance checks that Exit finishes the screen.
        InterntConnection again = Robolectric.buildActivity(InterntConnection.class, started).setup().get();
        again.findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
    }
}
