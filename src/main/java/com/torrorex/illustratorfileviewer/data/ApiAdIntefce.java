/*
 * Declares a Retrofit endpoint that posts the package name as a form field to api.php and returns
 * a call yielding an AppResponse.
 */
package com.torrorex.illustratorfileviewer.data;

import com.torrorex.illustratorfileviewer.data.model.AppResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiAdIntefce {
    @FormUrlEncoded
    @POST("api.php")
    Call<AppResponse> getAll(@Field("package") String packageName);
}
