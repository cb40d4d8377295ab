package com.belroto.core.adlib.model;

/**
 * Google banner zone: ad_id is the ad unit id, imp_url and click_url are the ad server's beacons.
 * refreshTime is the reload period in seconds; it stays above 0 when the server leaves it out,
 * since the sticky banner uses it as a timer period.
 */
public class GoogleBanner300x250 {
    public String click_url;
    public String imp_url;
    public String ad_id;
    public int refreshTime = 30;
}
