/*
 * Shows the saved favourites as a two-column grid of images loaded from file paths, and lets the
 * user open one or remove its heart. The favourites are a JSON array of path strings in the
 * default shared preferences under "myFavList": getFavList reads them, savePref writes them, and
 * the static favList holds the copy the adapter draws from. A heart click rereads the stored list,
 * changes it, saves it and redraws the grid. onResume redraws on return, and every path keeps the
 * empty-state text in step with the list size.
 */
package com.torrorex.illustratorfileviewer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavroiutActivity extends AppCompatActivity {
    /**
     * Static, so the list outlives this activity instance; onCreate and every heart click replace
     * it with a fresh copy read from preferences.
     */
    public static ArrayList<String> favList = new ArrayList<>();
    ImageView imgBack;
    private RecyclerView rvfav;
    private FavAdpter favAdpter;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favroiut);

        FrameLayout adContainerView = findViewById(R.id.admobBanner);
        AdMobGoogle.getInstance().loadAdMobBannerWithLoader(this, adContainerView);

        rvfav = findViewById(R.id.rvfv);
        tvError = findViewById(R.id.tvError);

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(view -> {
            finish();
        });


        setLayout();
        // Any exception while loading the list or wiring the grid falls back to showing the
        // empty-state text.
        try {
            favList = getFavList();
            Log.e("TAG", "onCreate: " + favList.size());

            favAdpter = new FavAdpter();
            // Two columns; getItemCount reads favList directly, so the row count follows whatever
            // list favList currently points to.
            rvfav.setLayoutManager(new GridLayoutManager(this, 2));
            rvfav.setAdapter(favAdpter);
            favAdpter.notifyDataSetChanged();
            if (favList.size() == 0) {
                tvError.setVisibility(View.VISIBLE);
            } else {
                tvError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            tvError.setVisibility(View.VISIBLE);
        }
    }

    public void setLayout() {
        // Sizes scale from a 1080 by 1920 reference screen: on a 1440-pixel-wide screen the width
        // is 70*1440/1080 = 93 pixels and the left margin is 40*1440/1080 = 53, after integer
        // division.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((70 * getResources().getDisplayMetrics().widthPixels) / 1080, (70 * getResources().getDisplayMetrics().heightPixels) / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins((40 * getResources().getDisplayMetrics().widthPixels) / 1080, 0, 0, 0);

    }

    public void savePref(ArrayList<String> value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Gson gson = new Gson();
        // The whole list is stored as one JSON array string, for example ["/a.png","/b.png"],
        // replacing the previous value; apply writes it in the background.
        String json = gson.toJson(value);
        editor.putString("myFavList", json);
        editor.apply();
    }

    public ArrayList<String> getFavList() {
        ArrayList<String> newData = new ArrayList<>();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            // With no saved value the default is the JSON of an empty list, "[]", so a first run
            // yields an empty list.
            String json = prefs.getString("myFavList", gson.toJson(newData));
            Type type = new TypeToken<List<String>>() {
            }.getType();
            newData = gson.fromJson(json, type);
            return newData;
        } catch (Exception e) {
            return newData;
        }

    }

    public class FavAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class VideoHolder extends RecyclerView.ViewHolder {
            public RoundedImageView ivStatusImage;
            ImageView imgfav;

            VideoHolder(View itemView) {
                super(itemView);
                ivStatusImage = itemView.findViewById(R.id.ivStatusImage);
                imgfav = itemView.findViewById(R.id.img_fav);
            }
        }

        private FavAdpter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(FavroiutActivity.this).inflate(R.layout.item_image, parent, false));
        }

        @SuppressLint("CheckResult")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // The empty-state text is updated on every bind, as well as in onCreate, onResume and
            // the heart click.
            if (favList.size() == 0) {
                tvError.setVisibility(View.VISIBLE);
            } else {
                tvError.setVisibility(View.GONE);
            }
            // Glide errors are swallowed so that one bad path does not stop the click listeners
            // below from being attached.
            try {
                Glide.with(FavroiutActivity.this)
                        .load(new File(favList.get(position)))
                        .centerCrop()
                        .into(videoHolder.ivStatusImage);
            } catch (Exception e) {
            }
            videoHolder.ivStatusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer opens only from the callback after the interstitial closes, and
                    // this activity finishes, so back from the viewer does not return here.
                    AdMobGoogle.getInstance().displayInterstitialAd(FavroiutActivity.this, closed -> {
                        Intent intent = new Intent(FavroiutActivity.this, ViewFavActivity.class);
                        intent.putExtra("path", favList.get(position));
                        Log.e("TAG", "onClick: " + favList.get(position));
                        startActivity(intent);
                        finish();
                    });

                }
            });


            videoHolder.imgfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rereads the stored list first, so the change is applied to what is saved
                    // rather than to the in-memory copy.
                    favList = getFavList();
                    if (favList.contains(favList.get(position))) {
                        // remove(Object) drops only the first entry equal to this path, so with
                        // duplicates one copy goes per click.
                        favList.remove(favList.get(position));
                        videoHolder.imgfav.setImageResource(R.drawable.heart);
                        if (favList.size() == 0) {
                            tvError.setVisibility(View.VISIBLE);
                        } else {
                            tvError.setVisibility(View.GONE);
                        }
                        // A full refresh rebinds every row, because removing an item shifts the
                        // positions of all items after it.
                        notifyDataSetChanged();
                    } else {
                        favList.add(favList.get(position));
                        videoHolder.imgfav.setImageResource(R.drawable.fillheart);
                        notifyDataSetChanged();
                    }


                    // The changed list is written back, so the change survives leaving and
                    // reopening the screen.
                    savePref(favList);


                }
            });

            // This guard matters because get(position) on an empty list would throw.
            if (!favList.isEmpty()) {
                if (favList.contains(favList.get(position))) {
                    videoHolder.imgfav.setImageResource(R.drawable.fillheart);
                } else {
                    videoHolder.imgfav.setImageResource(R.drawable.heart);
                }
            }

        }

        @Override
        public int getItemCount() {
            return favList.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // favAdpter is still null if onCreate's try block failed before creating it, and in that
        // case the refresh is skipped.
        if (favAdpter != null) {
            favAdpter.notifyDataSetChanged();
        }
        if (favList.size() == 0) {
            tvError.setVisibility(View.VISIBLE);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }
}
