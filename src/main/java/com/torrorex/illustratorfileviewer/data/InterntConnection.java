/*
 * Full-screen notice shown when the connection is lost. Retry reads the active network from
 * ConnectivityManager. It finishes this screen, revealing the activity beneath, only when a
 * network is connected; otherwise it shows a toast and stays. Exit calls finishAffinity, which
 * finishes this activity and the ones below it in the task with the same affinity.
 */
package com.torrorex.illustratorfileviewer.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.illustratorfileviewer.R;

/**
 * Opened by AppOpenManager when the connection is lost. Retry closes it once a network is
 * connected again; Exit closes the app.
 */
public class InterntConnection extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_dialog);
        ((TextView) findViewById(R.id.txt)).setText("No internet connection.\nConnect to the Internet and retry.");
        findViewById(R.id.yes).setOnClickListener(view -> finishAffinity());
        findViewById(R.id.r_retry).setOnClickListener(view -> {
            // getActiveNetworkInfo returns null when no network is active, hence the null check
            // before isConnected.
            NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                finish();
            } else {
                Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
