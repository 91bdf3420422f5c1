package com.torrorex.illustratorfileviewer.data.model;

import java.util.ArrayList;

/**
 * The answer of api.php: the app's own settings and the list of advertised apps.
 */
public class AppResponse {
    private AppDetail appdetail;
    private ArrayList<AdsDetail> adsdetail;

    public AppDetail getAppdetail() {
        return appdetail;
    }

    public ArrayList<AdsDetail> getAdsdetail() {
        return adsdetail;
    }
}
