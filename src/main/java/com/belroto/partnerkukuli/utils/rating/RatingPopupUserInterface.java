/*
 * Shows the rate-the-app dialog over an activity, pausing the given player first and playing it
 * again from the dismiss listener. Playback therefore resumes whichever way the dialog closes, by
 * Rate, Later or Back. The typefaces are applied only after show(), because the message view and
 * buttons exist only once the dialog is shown. Either typeface or the player may be null, and each
 * null is skipped.
 */
package com.belroto.partnerkukuli.utils.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnerkukuli.R;

/**
 * The rate-the-app dialog. The video is paused while it shows and plays on when it closes; Rate
 * opens the app's page in the store (or on the web when no store app is there).
 */
public class RatingPopupUserInterface {

    public static void show(final Activity activity, final NoktaVideoPlayer videoPlayer, Typeface tfMedium, Typeface tfRegular) {
        if (videoPlayer != null) videoPlayer.pause();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setMessage(R.string.rating_message)
                .setPositiveButton(R.string.rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name is the app's Play Store id, so both links open this
                        // app's own listing.
                        String name = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed app handles market: links; the https page
                            // opens in a browser instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + name)));
                        }
                    }
                })
                .setNegativeButton(R.string.rating_later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (videoPlayer != null) videoPlayer.play();
                    }
                })
                .show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // findViewById can return null here, and then the message keeps its default face.
        if (message != null && tfRegular != null) message.setTypeface(tfRegular);
        if (tfMedium != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(tfMedium);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(tfMedium);
        }
    }
}
