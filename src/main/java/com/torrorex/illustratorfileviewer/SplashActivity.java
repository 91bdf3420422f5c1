/*
 * Checks at launch whether the device is online, fetches remote app and ad configuration for this
 * package, then moves on to StartActivtiy. When both connectivity checks fail, onCreate shows a
 * blocking retry dialog. Otherwise getAdAppList runs and, whatever the reply, hands off to
 * openNextActivity. That method either passes control to the shared app-open ad manager or
 * schedules openStartAfterDelay, which checks the network again before starting the next screen.
 * The dialog's retry button restarts this chain from getAdAppList.
 */
package com.torrorex.illustratorfileviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.torrorex.illustratorfileviewer.data.ApiAdClient;
import com.torrorex.illustratorfileviewer.data.ApiAdIntefce;
import com.torrorex.illustratorfileviewer.data.AppOpenManager;
import com.torrorex.illustratorfileviewer.data.BaseActivity;
import com.torrorex.illustratorfileviewer.data.MyApp;
import com.torrorex.illustratorfileviewer.data.model.AppResponse;
import com.google.gson.Gson;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the most recently built no-internet dialog; InternetDialog replaces it on every call,
     * so the retry handler only dismisses that latest instance.
     */
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Both checks must fail to show the dialog, so an active network with a failed lookup, or
        // a successful lookup with no active network info, still goes on to the fetch.
        if (!isNetworkAvailable() && !internetConnectionAvailable()) {
            InternetDialog();
        } else {
            getAdAppList();
        }
    }

    //Get internet status, available or not
    private boolean internetConnectionAvailable() {
        // Blocks the calling thread for up to one second while a worker resolves the host name; an
        // unresolved host, a timeout, an interrupt or an execution error all leave address null,
        // so the method returns false.
        InetAddress address = null;
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {
                public InetAddress call() {
                    try {
                        return InetAddress.getByName("google.com");
                    } catch (UnknownHostException unknownException) {
                        return null;
                    }
                }
            });
            // The thread ends once the lookup is done.
            executor.shutdown();
            address = future.get(1000, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException ignored) {

        }
        return address != null;
    }

    // Network connection status
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable; a network that is still connecting counts as available.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    //Get all app details
    public void getAdAppList() {
        ApiAdIntefce apiService = ApiAdClient.getClient().create(ApiAdIntefce.class);
        Call<AppResponse> call = apiService.getAll(getPackageName());
        // enqueue runs the call asynchronously, and on Android Retrofit delivers these callbacks
        // on the main thread, so the Handler in openStartAfterDelay binds to the main looper.
        call.enqueue(new Callback<AppResponse>() {
            @Override
            public void onResponse(Call<AppResponse> call, Response<AppResponse> response) {
                if (response.isSuccessful()) {
                    Log.e("#DEBUG", "    getAdAppList: " + new Gson().toJson(response.body()));
                    // The config is stored on the app object before openNextActivity reads it back
                    // through MyApp.getInstance(); isFirstTime is cleared only after a successful
                    // reply.
                    myApp.setAppDetail(response.body().getAppdetail());
                    myApp.setAdsDetails(response.body().getAdsdetail());
                    myApp.preferences.edit().putBoolean("isFirstTime", false).apply();
                    myApp.reInitializeOneSignal();
                    openNextActivity();
                } else {
                    // An HTTP error and a network failure both still continue; openNextActivity
                    // then sees whatever config MyApp already holds, possibly null, and takes the
                    // delayed path.
                    openNextActivity();
                }
            }

            @Override
            public void onFailure(Call<AppResponse> call, Throwable t) {
                Log.e("#DEBUG", "    getAdAppList: onFailure: " + t.getMessage());
                openNextActivity();
            }
        });
    }

    public void openNextActivity() {
        AdMobGoogle.getInstance().loadInterstitialAds(SplashActivity.this);

        // The app-open ad path needs loaded config, admobadstatus "1" and a non-blank admobnew. If
        // any of these is missing, the code falls through to openStartAfterDelay.
        if (MyApp.getInstance().getAppDetail() != null && MyApp.getInstance().getAppDetail().getAdmobadstatus().equalsIgnoreCase("1")) {
            if (MyApp.getInstance().getAppDetail().getAdmobnew() != null && !MyApp.getInstance().getAppDetail().getAdmobnew().trim().isEmpty()) {
                AppOpenManager.AD_UNIT_ID = MyApp.getInstance().getAppDetail().getAdmobnew();
                Log.d("#DEBUG", MyApp.getInstance().getAppDetail().getAdmobnew());
                MyApp.getInstance().initAppOpenManager();
                if (MyApp.appOpenManager != null) {
                    // This branch does not call openStartAfterDelay. Leaving the splash is left to
                    // appOpenManager after fetchAd.
                    MyApp.appOpenManager.splashActivity = this;
                    MyApp.appOpenManager.doNotDisplayAd = false;
                    // splashActivity, doNotDisplayAd and isFirst are set before fetchAd so they
                    // are in place when the fetch starts.
                    MyApp.appOpenManager.isFirst = true;
                    MyApp.appOpenManager.fetchAd();
                } else {
                    openStartAfterDelay();
                }
            } else {
                openStartAfterDelay();
            }
        } else {
            openStartAfterDelay();
        }
    }

    private void openStartAfterDelay() {
        // Waits 2500 ms on a Handler bound to the calling thread's looper, then checks again, this
        // time requiring both checks to pass; a connection lost during the splash shows the dialog
        // instead of StartActivtiy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable() && internetConnectionAvailable()) {
                    startActivity(new Intent(SplashActivity.this, StartActivtiy.class));
                    finish();
                } else {
                    InternetDialog();
                }
            }
        }, 2500);
    }

    /**
     * Back is ignored, so the splash can only be left through the dialog's exit button or by
     * reaching the next screen.
     */
    @Override
    public void onBackPressed() {
    }

    public void InternetDialog() {
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.internet_dialog);
        // Not cancelable, so Back and outside taps cannot dismiss it; only the two buttons act.
        dialog.setCancelable(false);
        RelativeLayout exitButton = dialog.findViewById(R.id.yes);
        RelativeLayout retryButton = dialog.findViewById(R.id.r_retry);
        TextView tv = dialog.findViewById(R.id.txt);

        tv.setText("Internet is not working.\nStart your Internet and restart app.");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                finishAffinity();
                dialog.dismiss();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry requires both checks to pass, stricter than onCreate; on success it
                // restarts the full fetch, which leads back to openNextActivity.
                if (internetConnectionAvailable() && isNetworkAvailable()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    Log.d("TAG", "InternetDialog: net on");
                    getAdAppList();
                } else {
                    Toast.makeText(SplashActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The dialog is not shown when the activity is finishing, because adding a window to a
        // finishing activity can fail.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
