package com.belroto.core.adlib.model;

/**
 * Google interstitial zone: code is the ad unit id, view and click are the ad server's beacons for
 * opening and leaving the app, adview is requested once the ad is shown ("" for none).
 */
public class Interstitial {
    public String code;
    public String view;
    public String click;
    public String adview = "";

    public Interstitial(String code, String view, String click) {
        this.code = code;
        this.view = view;
        this.click = click;
    }

    public void setAdview(String adview) {
        this.adview = adview;
    }
}
