/*
 * Holds one masthead ad as plain public strings, each null until something assigns it.
 */
package com.belroto.core.adlib.model;

/**
 * Home page masthead zone.
 */
public class Masthead {
    public String title;
    public String duration;
    public String count;
    public String link;
    public String click;
    public String thumbnail;
    public String vast;
    public String video_id;
    public String view;
    public String hashtag;
    public String account;
}
