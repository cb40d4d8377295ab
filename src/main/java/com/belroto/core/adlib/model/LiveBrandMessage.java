package com.belroto.core.adlib.model;

/**
 * Brand message zone of the live screen.
 */
public class LiveBrandMessage {
    public String banner;
    public String view;
    public String type;
}
