package com.belroto.core.adlib.model;

/**
 * HTML banner zone: url is the page a WebView shows.
 */
public class Banner320x100 {
    public String url;
}
