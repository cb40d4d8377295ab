package com.belroto.core.adlib.model;

/**
 * Sponsorship logo shown in fullscreen: start and duration are whole seconds held as text.
 */
public class FullScreenLogo {
    public String banner;
    public String view;
    public String type;
    public String start;
    public String duration;
}
