/*
 * Gives each activity subclass the application singleton as myApp, captured when the activity is
 * constructed.
 */
package com.torrorex.illustratorfileviewer.data;

import android.app.Activity;

public class BaseActivity extends Activity {
    public MyApp myApp;

    public BaseActivity() {
        myApp = MyApp.getInstance();
    }

}
