package com.belroto.core.adlib.model;

/**
 * HTML strip beside a video ad: companion is the command its tap runs (twitter text, app:package,
 * instagram/user, or "null").
 */
public class Companion {
    public String url;
    public String companion;
    public boolean isClicked;
}
