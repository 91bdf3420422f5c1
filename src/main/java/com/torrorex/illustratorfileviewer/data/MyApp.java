/*
 * Sets up the application: it stores itself as a static singleton, opens a private
 * SharedPreferences file, and starts OneSignal and the Mobile Ads SDK. App and ad settings are
 * kept as Gson JSON strings in those preferences and decoded afresh on each read. The OneSignal
 * app id comes from the stored app details when they exist. The app-open manager is created only
 * through initAppOpenManager, and AppOpenManager reads the static flags here to decide whether to
 * show an ad.
 */
package com.torrorex.illustratorfileviewer.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.torrorex.illustratorfileviewer.data.model.AdsDetail;
import com.torrorex.illustratorfileviewer.data.model.AppDetail;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.util.ArrayList;

public class MyApp extends Application {

    private static final String PREF_APP_DETAILS = "app_details";
    private static final String PREF_ADS_DETAILS = "ads_details";
    public static String ONESIGNAL_APP_ID = "";

    public static AppOpenManager appOpenManager;
    /**
     * Read by AppOpenManager: once true, a cached ad is no longer shown.
     */
    public static boolean isSplashFinished;
    /**
     * While true, AppOpenManager shows nothing and resets its doNotDisplayAd flag instead.
     */
    public static boolean isopenappdisplay = false;
    private static MyApp ourInstance;
    /**
     * Matched as a substring of an activity's toString to recognise the splash screen.
     */
    public static final String splashscreenname="SplashActivity";

    public static MyApp getInstance() {
        return ourInstance;
    }

    public static Context getAppContext() {
        return ourInstance;
    }

    private AppDetail appDetail;
    private ArrayList<AdsDetail> adsDetails;
   static public final String MyPREFERENCES = "MyAdsPrefs";
   public SharedPreferences preferences;


    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so getInstance and getAppContext return this instance from here on.
        // preferences must be set before reInitializeOneSignal, which reads them.
        ourInstance = this;
        MultiDex.install(this);
        preferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        reInitializeOneSignal();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {  }
        });

    }

    public void reInitializeOneSignal() {
        if (getAppDetail() != null) {
            // The stored getBannerurl value becomes the OneSignal app id; without stored details
            // the current static value is kept.
            ONESIGNAL_APP_ID = getAppDetail().getBannerurl();
        }
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(this);

        OneSignal.setAppId(ONESIGNAL_APP_ID);

    }

    public void initAppOpenManager() {

        appOpenManager = new AppOpenManager(ourInstance);
    }


    public AppDetail getAppDetail() {
        // With nothing stored, Gson parses an empty string and returns null, which
        // reInitializeOneSignal checks for.
        return new Gson().fromJson(preferences.getString(PREF_APP_DETAILS, ""), AppDetail.class);
    }

    public void setAppDetail(AppDetail appDetail) {

        preferences.edit().putString(PREF_APP_DETAILS, new Gson().toJson(appDetail)).apply();

    }

    public ArrayList<AdsDetail> getAdsDetails() {
        // Each call decodes a new list; the TypeToken keeps the AdsDetail element type so Gson
        // builds AdsDetail objects.
        return new Gson().fromJson(preferences.getString(PREF_ADS_DETAILS, ""), new TypeToken<ArrayList<AdsDetail>>() {
        }.getType());
    }

    public void setAdsDetails(ArrayList<AdsDetail> adsDetails) {
        this.adsDetails = adsDetails;
        preferences.edit().putString(PREF_ADS_DETAILS, new Gson().toJson(adsDetails)).apply();
    }
}
