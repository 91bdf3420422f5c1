/*
 * Loads and shows a full-screen app-open ad, driven by process and activity lifecycle events.
 * Constructing it registers for both kinds of callback. Process start calls showAdIfAvailable,
 * which shows a cached ad under four hours old or else fetches one. A load that finishes while
 * isFirst is set is shown at once. Activity callbacks track the current activity and mark the
 * splash screen through isFirst. They also register a connectivity receiver on other activities,
 * which opens InterntConnection when the network drops and a ping fails. Static flags shared with
 * MyApp (doNotDisplayAd, isopenappdisplay, isSplashFinished) decide whether any ad is shown.
 */
package com.torrorex.illustratorfileviewer.data;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.torrorex.illustratorfileviewer.StartActivtiy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    public static String AD_UNIT_ID = "";

    /**
     * Fallback target for openNextScreen when currentActivity is null; it is cleared once the
     * splash has been finished.
     */
    public static Activity splashActivity = null;
    /**
     * Set when the splash activity is created. While true, a freshly loaded ad is shown at once
     * and dismissing it leads on to StartActivtiy; openNextScreen resets it.
     */
    public static boolean isFirst = false;
    public static boolean isOpenApp = false;
    /**
     * One-shot skip flag: fetchAd and showAdIfAvailable consume it by resetting it to false
     * instead of acting.
     */
    public static boolean doNotDisplayAd = false;
    /**
     * Blocks a second show while one is in progress; it is cleared on dismissal or when a
     * non-splash activity is created.
     */
    private static boolean isShowingAd = false;
    public AppOpenAd appOpenAd = null;
    public Activity currentActivity;
    int counter = 0;
    BroadcastReceiver broadcastReceiver;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until then, when
     * isAdAvailable is false anyway because appOpenAd is null.
     */
    private long loadTime = 0;
    private final MyApp myApplication;

    /**
     * Events reach this object only after construction, so activities created earlier are never
     * seen by onActivityCreated.
     */
    public AppOpenManager(MyApp myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Starts an asynchronous load unless a fresh ad is cached; the result arrives through
     * loadCallback, not as a return value.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }

        // When doNotDisplayAd is set, this call consumes the flag and loads nothing.
        if (!doNotDisplayAd) {
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            super.onAdLoaded(ad);
                            Log.e("#DEBUG", "   onAppOpenAdLoaded");
                            // Stores the ad and stamps the time from which isAdAvailable measures
                            // its four-hour window.
                            appOpenAd = ad;
                            loadTime = (new Date()).getTime();
                            Log.d("TAG", "onAdLoaded: ad is loaded isFirst=" + isFirst);
                            // On the splash path the ad is shown as soon as it arrives rather than
                            // at the next ON_START.
                            if (isFirst) {
                                showAdIfAvailable();
                                Log.d("TAG", "onAdLoaded: ad is loaded isSplashFinished=" + MyApp.isSplashFinished);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.d("TAG", "onAdFailedToLoad: fail to load" + loadAdError);
                            Log.e("#DEBUG", "   onAppOpenAdFailedToLoad");
                        }
                    };
            // Requests a portrait app-open ad for AD_UNIT_ID, with the application as context.
            AppOpenAd.load(
                    myApplication, AD_UNIT_ID, getAdRequest(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } else {
            doNotDisplayAd = false;
        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }


    /**
     * Example: loaded at 10:00 and checked at 13:59 with numHours 4, the difference is 14,340,000
     * ms, under 14,400,000, so true; at exactly 14:00 the difference equals the limit and the
     * result is false.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean isAdAvailable() {
        // An ad older than four hours counts as unavailable even though appOpenAd is still set, so
        // fetchAd replaces it.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Three outcomes when not gated: show the cached ad, schedule a retry on the splash path, or
     * otherwise call fetchAd, which returns early if a fresh ad is cached.
     */
    public void showAdIfAvailable() {
        // When either flag blocks the show, doNotDisplayAd is reset to false, so one skip request
        // suppresses only one call.
        if (!doNotDisplayAd && !MyApp.isopenappdisplay) {
            if (!isShowingAd && isAdAvailable()) {
                // Set before the asynchronous show so that a second ON_START arriving meanwhile
                // falls through to fetchAd instead of showing again.
                isShowingAd = true;

                Log.e(LOG_TAG, "   showAdIfAvailable " + isShowingAd +
                        " isAdAvailable: " + isAdAvailable());
                FullScreenContentCallback fullScreenContentCallback =
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // The shown ad is single-use, so it is dropped and a replacement
                                // load starts after any splash navigation.
                                appOpenAd = null;
                                isShowingAd = false;
                                if (isFirst) {
                                    openNextScreen();

                                }
                                fetchAd();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e("#DEBUG", "  onAdFailedToShowFullScreenContent");

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                isShowingAd = true;
                            }
                        };
                Log.d("TAG", "showAdIfAvailable: open not null" + !MyApp.isSplashFinished);
                // Showing is skipped once MyApp.isSplashFinished is true. isShowingAd, already set
                // above, is then cleared only by a dismissal or by onActivityCreated for a
                // non-splash activity.
                if (!MyApp.isSplashFinished) {
                    Log.d("TAG", "showAdIfAvailable: open show");
                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                    // currentActivity hosts the ad; on the splash path it is the splash itself,
                    // set in onActivityCreated, because onActivityResumed ignores the splash.
                    appOpenAd.show(currentActivity);
                }

            } else if (!isShowingAd && isFirst) {
                Log.e(LOG_TAG, "showAdIfAvailable: retry");
                // counter is incremented only after the nested showAdIfAvailable call returns, so
                // that call still sees 0 and schedules one more retry. With no other calls in
                // between, up to two delayed retries run, at about 1.5 s and 3 s, before counter
                // stops further scheduling.
                if (counter < 1) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        showAdIfAvailable();
                        counter++;
                    }, 1500);
                }
            } else {
                fetchAd();
            }
        } else {
            doNotDisplayAd = false;
        }
    }

    /**
     * Clears isFirst first, so later loads and dismissals no longer navigate. Then, only if both
     * connectivity checks pass, it starts StartActivtiy after a 1 s delay and finishes the splash.
     * The lookup check can block the calling thread for up to 1.5 s.
     */
    private void openNextScreen() {
        isFirst = false;

        if (internetConnectionAvailable(1500) && isNetworkAvailable()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Prefers the tracked activity and falls back to splashActivity. With
                        // neither set nothing happens, and exceptions from starting or finishing
                        // are swallowed.
                        if (currentActivity != null) {
                            Log.d("TAG", "openNextScreen");
                            currentActivity.startActivity(new Intent(currentActivity, StartActivtiy.class));
                            currentActivity.finish();
                            splashActivity = null;
                        } else if (splashActivity != null) {
                            Log.d("TAG", "openNextScreen");
                            splashActivity.startActivity(new Intent(splashActivity, StartActivtiy.class));
                            splashActivity.finish();
                            splashActivity = null;
                        }
                    }catch (Exception e){

                    }
                }
            }, 1000);
        } else {
            Log.d("TAG", "openNextScreen: no connection");
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) myApplication.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Runs a single ping as a child process and blocks until it exits. Exit code 0 means a reply
     * arrived, and any failure to run it yields false.
     */
    public Boolean isOnline() {
        try {
            Process p1 = Runtime.getRuntime().exec("ping -c 1 www.google.com");
            int returnVal = p1.waitFor();
            return returnVal == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves a fixed host name on a worker thread and waits at most timeOut ms. Example: with
     * timeOut 1500 and a lookup taking 2 s, get throws TimeoutException, inetAddress stays null
     * and the result is false; a failed lookup or interruption also gives false.
     */
    private boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(() -> {
                try {
                    return InetAddress.getByName("google.com");
                } catch (UnknownHostException e) {
                    return null;
                }
            });
            // The thread ends once the lookup is done.
            executor.shutdown();
            inetAddress = future.get(timeOut, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        return inetAddress != null;
    }

    /**
     * Fires when the app as a whole comes to the foreground, both at cold start and on return from
     * the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.e("#DEBUG", "onStart");
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Activities are matched by their toString, which contains the class name, so any activity
        // whose name contains MyApp.splashscreenname counts as the splash.
        if (activity.toString().contains(MyApp.splashscreenname)) {
            this.currentActivity = activity;
            isFirst = true;
        } else {
            isShowingAd = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Skips the splash and the ad's own activity, matched by name substring, so only app
        // screens get the connectivity receiver.
        if (!activity.toString().contains(MyApp.splashscreenname) && !activity.toString().contains("AdActivity")) {

            // One receiver instance is reused. Its onReceive captures the activity from the call
            // that created it, so the no-connection screen is launched from that first activity
            // even when the receiver is registered on later ones.
            if (broadcastReceiver == null) {
                broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        NetworkInfo networkInfo = intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
                        // Opens the no-connection screen only if the broadcast reports a
                        // non-connected state and a ping also fails; isOnline blocks this callback
                        // until ping exits.
                        if (networkInfo.getState() != NetworkInfo.State.CONNECTED && !isOnline()) {
                            Intent noInternetIntent = new Intent(activity, InterntConnection.class);
                            noInternetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(noInternetIntent);
                        }

                    }
                };

            }


            // Registered on every start of an app screen and unregistered in onActivityStopped, so
            // the two calls pair up per activity.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            activity.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The splash is never made current here, so currentActivity keeps pointing at the last
        // resumed app screen.
        if (!activity.toString().contains(MyApp.splashscreenname)) {
            this.currentActivity = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Unregistering from an activity that never registered, such as the splash or the ad
        // screen, throws; the exception is caught and logged.
        if (broadcastReceiver != null) {
            try {
                activity.unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                Log.e("TAGnointernet", "onActivityStopped: " + e);
            }

        }


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears currentActivity, even one that was not current, leaving
        // openNextScreen to fall back to splashActivity.
        currentActivity = null;
    }
}
