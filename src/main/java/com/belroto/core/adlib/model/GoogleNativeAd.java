package com.belroto.core.adlib.model;

/**
 * Google native ad zone: ad_id is the ad unit id, imp_url and click_url are the ad server's
 * beacons.
 */
public class GoogleNativeAd {
    public String click_url;
    public String imp_url;
    public String ad_id;
}
