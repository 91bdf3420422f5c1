package com.torrorex.illustratorfileviewer.data.model;

/**
 * The app's settings from api.php: whether ads are on ("1"), the AdMob unit ids, the OneSignal
 * app id (bannerurl) and the privacy policy URL.
 */
public class AppDetail {
    private String admobadstatus;
    private String admobinter;
    private String admobnew;
    private String admobbanner;
    private String admobnative;
    private String bannerurl;
    private String privacy;

    public String getAdmobadstatus() {
        return admobadstatus;
    }

    public String getAdmobinter() {
        return admobinter;
    }

    public String getAdmobnew() {
        return admobnew;
    }

    public String getAdmobbanner() {
        return admobbanner;
    }

    public String getAdmobnative() {
        return admobnative;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public String getPrivacy() {
        return privacy;
    }
}
