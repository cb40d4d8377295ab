package com.belroto.core.adlib.model;

/**
 * Sponsor splash zone: message is the loading text, duration whole seconds held as text.
 */
public class SponsorSplash {
    public String banner;
    public String view;
    public String type;
    public String message;
    public String duration;
}
