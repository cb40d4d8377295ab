package com.belroto.core.adlib.model;

/**
 * Image banner zone: click and redirection are optional in the response and stay empty when
 * left out.
 */
public class SponsorBanner {
    public String banner;
    public String view;
    public String type;
    public String click = "";
    public String redirection = "";
}
