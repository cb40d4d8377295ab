package com.belroto.partnerkukuli.utils.share;

import android.app.Activity;
import android.content.Intent;

import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.R;

/**
 * The system share chooser for a video (its title and link) or for a plain text.
 */
public class ShareHelper {

    /** TARGETED puts the caller's text (a mention or a hashtag) before the video's title and link. */
    public enum Type {
        NORMAL, TARGETED
    }

    public static void show(Activity activity, Item.Video video) {
        showTargeted(activity, video, "", Type.NORMAL);
    }

    /** Nothing is shared before a video is loaded (a null video). */
    public static void showTargeted(Activity activity, Item.Video video, String text, Type type) {
        if (video == null) return;
        String title = video.videoObjectsString.get("title");
        String message = title + " " + video.videoObjectsString.get("url");
        if (type == Type.TARGETED && text != null && !text.isEmpty()) message = text + " " + message;
        share(activity, title, message);
    }

    public static void showText(Activity activity, String text) {
        share(activity, null, text);
    }

    private static void share(Activity activity, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) send.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_title)));
    }
}
