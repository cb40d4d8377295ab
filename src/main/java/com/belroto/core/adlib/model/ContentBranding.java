package com.belroto.core.adlib.model;

/**
 * HTML strip under the player: close is the seconds after which it hides, "" for no close button.
 */
public class ContentBranding {
    public String url;
    public String close = "";
}
