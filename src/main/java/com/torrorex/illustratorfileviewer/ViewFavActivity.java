/*
 * Shows a favourite image with a banner ad, loading it from the file path passed in the "path"
 * extra into a zoomable TouchImageView; Back and the back icon both return to FavroiutActivity.
 */
package com.torrorex.illustratorfileviewer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.ortiz.touchview.TouchImageView;

public class ViewFavActivity extends AppCompatActivity {

    TouchImageView pri_img;
    String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_fav);

        FrameLayout frameLayout = findViewById(R.id.admobBanner);
        AdMobGoogle.getInstance().loadAdMobBannerWithLoader(this, frameLayout);
        pri_img = findViewById(R.id.pri_img);

        findViewById(R.id.imgBack1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        path = getIntent().getStringExtra("path");
        // createFromPath returns null for a missing or undecodable file, which leaves the view
        // empty.
        pri_img.setImageDrawable(Drawable.createFromPath(path));

    }

    @Override
    public void onBackPressed() {
        // Starts a new FavroiutActivity and finishes this one instead of popping back to the
        // previous screen.
        startActivity(new Intent(ViewFavActivity.this, FavroiutActivity.class));
        finish();
    }
}
