package com.torrorex.illustratorfileviewer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by back on the Start screen: Exit leaves the app; Cancel, like back, returns to a new
 * Start screen.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.btn_exit).setOnClickListener(v -> finishAffinity());
        findViewById(R.id.btn_no).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, StartActivtiy.class));
        finish();
    }
}
