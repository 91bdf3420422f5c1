/*
 * Builds a Retrofit client for the config API from the static BASE_URL, with Gson converting
 * responses.
 */
package com.torrorex.illustratorfileviewer.data;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the config API. Callbacks arrive on the main thread.
 */
public class ApiAdClient {
    /**
     * Mutable and read by each getClient call, so a new value applies only to clients built
     * afterwards.
     */
    public static String BASE_URL = "http://localhost:8080/";

    public static Retrofit getClient() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
