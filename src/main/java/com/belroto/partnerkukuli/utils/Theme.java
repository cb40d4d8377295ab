package com.belroto.partnerkukuli.utils;

import android.graphics.Color;

/**
 * The colours the screens paint with, derived from the channel colour when the channel settings
 * arrive (see Utils.applyChannelColor) and kept in LocalStorage under "Theme.<NAME>".
 */
public class Theme {

    public static int DARK_VIBRANT_BACKGROUND = Color.parseColor("#202020");

}
