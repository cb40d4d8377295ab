package com.belroto.core.adlib.model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * A video ad to play after the content. It only carries the fields of the Preroll it was read as;
 * VideoActivity plays it through a Preroll built from them. Not a Preroll, so the screens can tell
 * the two apart with instanceof.
 */
public class Postroll {
    public List<String> impressions = new ArrayList<>();
    public List<String> creativeView = new ArrayList<>();
    public List<String> starts = new ArrayList<>();
    public List<String> firstQuartiles = new ArrayList<>();
    public List<String> midpoints = new ArrayList<>();
    public List<String> thirdQuartiles = new ArrayList<>();
    public List<String> completes = new ArrayList<>();
    public List<String> skips = new ArrayList<>();
    public List<String> clickTrackings = new ArrayList<>();
    public String clickThrough;
    public String duration;
    public long miliDuration;
    public String mediaFile;
    public String skipOffset;
    public String sponsorship;
    public String hashtag = "";
    public String hashtag_text;
    public String hashtag_click;
    public String iFrameResource;
    public String iFrameResourceExtensions = "";
    public String imaString;
    public boolean isExtended;
    public boolean isImaAd;
    public boolean isNielsen;

    public Postroll(OkHttpClient okHttpClient) {
    }
}
