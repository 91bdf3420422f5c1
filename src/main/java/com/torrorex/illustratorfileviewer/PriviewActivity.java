/*
 * Shows one image file in a zoomable TouchImageView and lets the user delete or share it; the file
 * path comes from the "path" extra set by MainActivity. A confirmed delete removes the file and
 * drops its path from the "myFavList" JSON preference that MainActivity also reads. It then starts
 * MainActivity, which rescans the folder. Back likewise starts a new MainActivity and finishes
 * this one.
 */
package com.torrorex.illustratorfileviewer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.torrorex.illustratorfileviewer.data.AdMobGoogle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ortiz.touchview.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PriviewActivity extends AppCompatActivity {
    ImageView img_delete, img_share;
    TouchImageView pri_img;
    /**
     * Empty until onCreate reads the extra; the delete and share buttons both use it.
     */
    String path = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_priview);


        FrameLayout adMobBanner = findViewById(R.id.admobBanner);
        AdMobGoogle.getInstance().loadAdMobBannerWithLoader(this, adMobBanner);

        this.pri_img = findViewById(R.id.pri_img);
        this.img_share = findViewById(R.id.img_share);
        this.img_delete = findViewById(R.id.img_delete);


        this.path = getIntent().getStringExtra("path");
        // createFromPath decodes the file and returns null if it cannot, which leaves the view
        // empty.
        this.pri_img.setImageDrawable(Drawable.createFromPath(this.path));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        this.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same confirmation layout as the grid's delete dialog; only the okay button
                // deletes.
                final Dialog dialog = new Dialog(PriviewActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.c_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ((Button) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        dialog.dismiss();
                    }
                });
                ((Button) dialog.findViewById(R.id.btn_okay)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        dialog.cancel();
                        try {
                            deleteFile(path);
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    }
                });
                dialog.show();

            }
        });
        this.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allows every thread-policy operation on the main thread before the file and Uri
                // are built.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
                File file = new File(path);

                // Uses the same FileProvider authority as MainActivity's shareVia.
                Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);  // Action
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                intent.setType("image/jpg"); // MIME
                startActivityForResult(Intent.createChooser(intent, "Share File"), 33);
            }
        });
    }

    @Override
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        if (file.delete()) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            Gson gson = new Gson();
            List<String> favList = getFavList();
            // Rewrites the preference only when the path is in the list, so deleting "a.png" from
            // ["a.png","b.png"] stores ["b.png"].
            if (favList.size() > 0 && favList.contains(filePath)) {
                favList.remove(filePath);
                String jsonText = gson.toJson(favList);
                editor.putString("myFavList", jsonText);
                editor.apply();
            }
            Toast.makeText(this, "Delete Success", Toast.LENGTH_SHORT).show();
            System.out.println("file Deleted :" + filePath);
            startActivity(new Intent(PriviewActivity.this, MainActivity.class));
            finish();
        } else {

            Toast.makeText(this, "Delete Failed", Toast.LENGTH_SHORT).show();
            System.out.println("file not Deleted :" + filePath);
        }
        return false;
    }

    /**
     * Same key and format as MainActivity.getFavList; the default empty array parses to an empty
     * list.
     */
    public ArrayList<String> getFavList() {
        ArrayList<String> tempList = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();

        String json = prefs.getString("myFavList", gson.toJson(tempList));

        return gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());

    }


    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
