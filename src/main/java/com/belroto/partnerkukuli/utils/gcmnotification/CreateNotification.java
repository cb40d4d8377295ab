/*
 * Turns one push message's data bundle into a system notification on a background thread.
 * doInBackground reads the bundle's keys. Only when "channel" is present, it takes the first set
 * content key in a fixed order to fill a MainActivity intent and build an impression logging URL.
 * Impression and ad-tracking requests go through executeOnMainThread, which starts
 * SingleRequestClient from the main looper. A counter kept in LocalStorage gives each notification
 * both its id and its PendingIntent request code. The notification shows a big picture when
 * "image" is set and big text otherwise.
 */
package com.belroto.partnerkukuli.utils.gcmnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;

/**
 * The context and bundle come in through the constructor, so execute() is called with no params;
 * the String result is always "Finish" and onPostExecute ignores it.
 */
public class CreateNotification extends AsyncTask<String, String, String> {

    private Context context;
    private Bundle data;

    public CreateNotification(Context context, Bundle data) {
        this.context = context;
        this.data = data;
    }

    /**
     * doInBackground runs off the main thread, so each tracking request is posted to the main
     * looper and SingleRequestClient is created and executed there. The post returns at once, so
     * the request goes out some time after the code that follows it.
     */
    private void executeOnMainThread(final String _url) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new SingleRequestClient(context).execute(_url);
            }
        });
    }

    @Override
    protected String doInBackground(String... params) {
        // Both lookups cast the application context to PartnerApplication; if a cast fails, the
        // outer catch logs it and no notification appears.
        final LocalStorage localStorage = ((PartnerApplication) context.getApplicationContext()).getLocalStorage();
        Utils utils = ((PartnerApplication) context.getApplicationContext()).getUtils();
        // Each key is read with getString, so an absent key gives null, and the null checks below
        // choose the route.
        try {
            String web = data.getString("web");
            String home = data.getString("home");
            String message = data.getString("message");
            String channel = data.getString("channel");
            String playlist = data.getString("playlist");
            String video = data.getString("video");
            String ts = data.getString("ts");
            String live = data.getString("live");
            String service = data.getString("service");
            String custom = data.getString("custom");
            String socialFeed = data.getString("socialfeed");
            String leaderboard = data.getString("leaderboard");
            String id = data.getString("id");
            String image = data.getString("image");
            String poll = data.getString("poll");
            String wall = data.getString("wall");
            String calendar = data.getString("calendar");
            String adId = data.getString("adId");
            String comment = data.getString("comment");
            String postType = data.getString("postType");
            String blog = data.getString("blog");
            // Without a "channel" key nothing is shown or logged, and the method just returns
            // "Finish".
            if (channel != null) {
                try {
                    Intent notifyIntent = new Intent(context, MainActivity.class);
                    String impressionUrl = null;
                    // "ts" and "id" go into every intent as "date" and "notificationId", as null
                    // when absent.
                    notifyIntent.putExtra("date", ts);
                    notifyIntent.putExtra("notificationId", id);
                    // Only the first set key in this chain is used, so a payload with both video
                    // and playlist opens the video. Comment, live, socialFeed, leaderboard, wall,
                    // calendar, poll, web and blog send their impression inside their own branch.
                    // Home, video and playlist only build the URL and leave sending it to the
                    // check below. Each URL joins the player base, the channel_id resource, the
                    // route name and the notification id.
                    if (home != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":home:" + id + ":impression";
                        notifyIntent.putExtra("home", home);
                    } else if (video != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":video:" + id + ":impression";
                        notifyIntent.putExtra("videoId", video);
                    } else if (comment != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":comment:" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("postType", postType);
                        notifyIntent.putExtra("comment", comment);
                    } else if (playlist != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":playlist:" + id + ":impression";
                        notifyIntent.putExtra("playlistId", playlist);
                    } else if (live != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":live:" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("live", "live");
                    } else if (socialFeed != null) {
                        // The route name embeds the service value, so service "s" and id "7" give
                        // "...:socialFeed-s:7:impression".
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":socialFeed-" + service + ":" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("socialFeed", socialFeed);
                        notifyIntent.putExtra("service", service);
                    } else if (leaderboard != null) {
                        // The route name embeds the leaderboard value itself, for example
                        // "...:leaderboard-L:7:impression" for leaderboard "L" and id "7".
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":leaderboard-" + leaderboard + ":" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("leaderboard", leaderboard);
                    } else if (wall != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":wall:" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("wall", wall);
                    } else if (calendar != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":calendar:" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("calendar", calendar);
                    } else if (poll != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":poll:" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("poll", poll);
                    } else if (web != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":web:" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("web", web);
                    } else if (blog != null) {
                        impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                context.getResources().getString(R.string.channel_id) + ":blog:" + id + ":impression";
                        executeOnMainThread(impressionUrl);
                        notifyIntent.putExtra("blog", blog);
                    }

                    // && binds tighter than ||, so this is true when home or video is set. It is
                    // also true when comment is absent and either playlist is set or none of live,
                    // socialFeed, leaderboard, poll, wall, web, calendar and blog is set. In
                    // practice it is true for the home, video and playlist routes, and when no
                    // content key matched. It is false for every route whose branch has already
                    // sent an impression.
                    if(home != null || video != null || comment == null && (playlist != null || live == null && socialFeed == null &&
                            leaderboard == null && poll == null && wall == null && web == null && calendar == null && blog == null)) {
                        // Without "custom" the URL built above is sent as it is. With it, a video
                        // or playlist payload has its URL replaced by the custom-video or
                        // custom-playlist form, so still only one impression goes out. For home
                        // the home URL is kept, and in each case the custom value is added to the
                        // intent.
                        if(custom == null) {
                            executeOnMainThread(impressionUrl);
                        } else {
                            if (video != null) {
                                impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                        context.getResources().getString(R.string.channel_id) + ":custom-video:" + id + ":impression";
                            } else if (playlist != null) {
                                impressionUrl = "http://logger.example/count?m=notification&g=m&r=" + utils.getPlayerBase() +
                                        context.getResources().getString(R.string.channel_id) + ":custom-playlist:" + id + ":impression";
                            }
                            executeOnMainThread(impressionUrl);
                            notifyIntent.putExtra("custom", custom);
                        }
                    }
                    // The ad impression is sent whenever adId is set, whichever route was chosen.
                    // The user id comes from the stored "VIRGUL_ID", or an empty string if none
                    // was saved.
                    if (adId != null) {
                        String adImpressionUrl = "https://tracking.example/tck/imp/" +
                                adId + "?r=52420@app_pi_android_anasayfa@belroto_pi_android:anasayfa&l=&t=special&userId=" +
                                localStorage.getString("VIRGUL_ID", "") + "&pi=" +
                                context.getResources().getString(R.string.channel_id);
                        notifyIntent.putExtra("adId", adId);
                        executeOnMainThread(adImpressionUrl);
                    }

                    // -5 marks a counter that was never saved: the first notification saves and
                    // uses 1. Each later one reads the stored value and adds one, so a stored 3
                    // gives id 4, which is saved back as 4.
                    int notifyID;
                    if (localStorage.getInt("notification.id.counter", -5) == -5) {
                        localStorage.save("notification.id.counter", 1);
                        notifyID = 1;
                    } else {
                        notifyID = localStorage.getInt("notification.id.counter", 1) + 1;
                        localStorage.save("notification.id.counter", notifyID);
                    }

                    // If MainActivity is already on top, CLEAR_TOP with SINGLE_TOP delivers the
                    // intent to that instance instead of creating a new one.
                    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // The notification id is also the request code, so each notification gets its
                    // own PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite
                    // the extras held by earlier notifications that are still showing.
                    PendingIntent pendingNotify = PendingIntent.getActivity(context,
                            notifyID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The image is fetched here, on the worker thread, and the one bitmap serves
                    // as large icon, big picture and big large icon. This path uses the framework
                    // builder and sets no sound or vibration, unlike the text path.
                    if (image != null) {
                        Bitmap ic = utils.getBitmapFromUrl(image);
                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setSmallIcon(R.drawable.ic_launcher);
                        builder.setContentTitle(context.getResources().getString(R.string.app_name));
                        builder.setContentText(message);
                        builder.setLargeIcon(ic);
                        builder.setAutoCancel(true);
                        builder.setContentIntent(pendingNotify);
                        builder.setStyle(new Notification.BigPictureStyle()
                                .bigPicture(ic)
                                .setSummaryText(message)
                                .bigLargeIcon(ic).
                                        setBigContentTitle(context.getResources().getString(R.string.app_name)));
                        builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
                        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        m.notify(notifyID, builder.build());
                    } else {
                        // Text path: expandable big text, the default notification sound, and a
                        // vibration that waits 300 ms and then vibrates twice for 300 ms with 300
                        // ms pauses.
                        NotificationCompat.Builder builder =
                                new NotificationCompat.Builder(context)
                                        .setContentTitle(context.getResources().getString(R.string.app_name))
                                        .setSmallIcon(R.drawable.ic_launcher)
                                        .setColor(0)
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(message))
                                        .setContentText(message)
                                        .setAutoCancel(true)
                                        .setContentIntent(pendingNotify)
                                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                        .setVibrate(new long[]{300, 300, 300, 300, 300});
                        builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
                        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
                        mNotificationManager.notify(notifyID, builder.build());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached whether or not a notification was posted, because both catches only log the
        // exception.
        return "Finish";
    }

    @Override
    protected void onPostExecute(String message) {
    }
}
