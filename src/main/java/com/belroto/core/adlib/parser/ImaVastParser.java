package com.belroto.core.adlib.parser;

import android.app.Activity;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

/**
 * Reads the ad server's VAST document for an IMA ad into a Preroll with isImaAd set. When the
 * document is a wrapper, its VASTAdTagURI is the IMA tag (imaString) and its own trackings are
 * kept, for the app to send beside IMA's; otherwise the fetched URL itself is the tag and the
 * trackings are left to IMA.
 */
public class ImaVastParser extends VastParser {

    /** The same callbacks as VastParser's. */
    public interface ResponseListener extends VastParser.ResponseListener {
    }

    public ImaVastParser(Activity activity, OkHttpClient okHttpClient, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies) {
        super(activity, okHttpClient, localStorage, cookies);
    }

    @Override
    Preroll read(String vastUrl, String xml) throws XmlPullParserException, IOException {
        Preroll preroll = newPreroll();
        String tag = readInto(preroll, xml);
        if (tag == null) {
            preroll = newPreroll();
            tag = vastUrl;
        }
        preroll.isImaAd = true;
        preroll.imaString = tag;
        return preroll;
    }
}
