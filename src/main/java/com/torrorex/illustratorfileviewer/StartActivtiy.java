/*
 * Shows the start screen: two native ad slots, a three-column grid of other apps taken from the
 * config the splash stored in MyApp, buttons that reach MainActivity and FavroiutActivity through
 * an interstitial, and a privacy-policy link. The grid is built only when the stored ads list is
 * non-null and non-empty; otherwise the list view is hidden. Back sends the user to ExitActivity
 * instead of leaving directly.
 */
package com.torrorex.illustratorfileviewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.torrorex.illustratorfileviewer.data.MyApp;
import com.torrorex.illustratorfileviewer.data.model.AdsDetail;
import com.torrorex.illustratorfileviewer.data.model.AppDetail;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class StartActivtiy extends AppCompatActivity {

    RecyclerView rvAdListView;
    ArrayList<AdsDetail> adArrayList = new ArrayList<>();
    MoviesAdapter mAdapter;
    AppDetail appDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);

        FrameLayout frameLayout = findViewById(R.id.admobNativeLarge);
        AdMobGoogle.getInstance().loadAdMobNativeWithLoader(this, frameLayout);
        FrameLayout frameLayout2 = findViewById(R.id.admobNativeLarge2);
        AdMobGoogle.getInstance().loadAdMobNativeWithLoader2(this, frameLayout2);
        // This is read once here, and the privacy link uses this reference, so it stays null if
        // the splash fetch never succeeded.
        appDetail = MyApp.getInstance().getAppDetail();

        rvAdListView = findViewById(R.id.rvAdListView);
        // Replaces the empty list from the field initializer with the shared list from MyApp,
        // which may be null.
        adArrayList = MyApp.getInstance().getAdsDetails();
        if (adArrayList != null && adArrayList.size() != 0) {
            rvAdListView.setVisibility(View.VISIBLE);
            mAdapter = new MoviesAdapter(adArrayList);
            // Places three items per row and scrolls vertically; for example, seven apps fill two
            // full rows and one cell of a third.
            rvAdListView.setLayoutManager(new GridLayoutManager(StartActivtiy.this, 3, GridLayoutManager.VERTICAL, false));
            rvAdListView.setAdapter(mAdapter);
        } else {
            rvAdListView.setVisibility(View.GONE);
        }

        findViewById(R.id.img_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation runs inside the callback, so MainActivity starts only when
                // AdMobGoogle invokes it; this activity is not finished, so Back from MainActivity
                // returns here.
                AdMobGoogle.getInstance().displayInterstitialAd(StartActivtiy.this, ad -> {
                    startActivity(new Intent(StartActivtiy.this, MainActivity.class));
                });
            }
        });

        findViewById(R.id.mycollect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdMobGoogle.getInstance().displayInterstitialAd(StartActivtiy.this, ad -> {
                    startActivity(new Intent(StartActivtiy.this, FavroiutActivity.class));
                });
            }
        });

        TextView tv = findViewById(R.id.privacy);
        SpannableString content = new SpannableString("Privacy Policy");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv.setText(content);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception, including a null appDetail or no app able to open the URL, is
                    // caught and reported as an invalid URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appDetail.getPrivacy())));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(StartActivtiy.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back always opens ExitActivity and finishes this screen, so the user leaves the app
        // through that screen.
        startActivity(new Intent(StartActivtiy.this, ExitActivity.class));
        finish();

    }

    /**
     * Binds each AdsDetail to one grid cell showing its icon and name; tapping the icon opens the
     * app's URL with ACTION_VIEW.
     */
    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {

        private List<AdsDetail> appList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivAppLogo;
            TextView tvAppName;

            public MyViewHolder(View view) {
                super(view);
                ivAppLogo = view.findViewById(R.id.ivAppLogo);
                tvAppName = view.findViewById(R.id.tvAppName);
            }
        }


        public MoviesAdapter(List<AdsDetail> appList) {
            // Keeps the caller's list by reference, so changes to MyApp's list reach the grid only
            // after the adapter is notified.
            this.appList = appList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_list_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            AdsDetail app = appList.get(position);
            Glide.with(StartActivtiy.this).load(app.getApp_icon()).into(holder.ivAppLogo);
            holder.tvAppName.setText(app.getApp_name());
            // Only the icon is clickable, not the name; the listener is replaced on each bind, so
            // a recycled holder opens the app at its current position.
            holder.ivAppLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getApp_url()));
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(StartActivtiy.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }
    }
}
