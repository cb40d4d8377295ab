package com.belroto.partnerkukuli.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.models.Badge;
import com.belroto.partnerkukuli.models.ChannelItems;
import com.belroto.partnerkukuli.models.Comment;
import com.belroto.partnerkukuli.models.CrossPromotion;
import com.belroto.partnerkukuli.models.EventTimelineItem;
import com.belroto.partnerkukuli.models.LeaderboardPointTableItem;
import com.belroto.partnerkukuli.models.LeaderboardUser;
import com.belroto.partnerkukuli.models.LiveDetails;
import com.belroto.partnerkukuli.models.Profile;
import com.belroto.partnerkukuli.models.SocialFeedItem;
import com.belroto.partnerkukuli.models.SurveyBottomItem;
import com.belroto.partnerkukuli.models.SurveyItem;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.partnerkukuli.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Every call to the channel's API: it builds the URL with Endpoints, runs the request off the main
 * thread through the app's client, parses the JSON answer into the models and answers its listener
 * on the main thread. A null listener is allowed.
 */
public class RequestHelper {

    private final Context context;
    private final OkHttpClient client;
    private final Utils utils;
    private final LocalStorage localStorage;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String channel;
    private final String lang;
    private final String v;
    private RequestHelperListener listener;

    public RequestHelper(Context context, OkHttpClient client, Utils utils, LocalStorage localStorage) {
        this.context = context;
        this.client = client;
        this.utils = utils;
        this.localStorage = localStorage;
        this.channel = context.getString(R.string.channel_id);
        this.lang = context.getString(R.string.language);
        this.v = context.getString(R.string.api_version);
    }

    public void setListener(RequestHelperListener listener) {
        this.listener = listener;
    }

    private RequestHelperListener listener() {
        return listener != null ? listener : new RequestHelperListener() {
        };
    }

    /**
     * What to do with a successful answer, on the main thread.
     */
    interface Answer {
        void answer(JSONObject json) throws JSONException;
    }

    void get(String url, Answer answer, Runnable failure) {
        call(new Request.Builder().url(url).build(), answer, failure);
    }

    void post(String url, FormBody form, Answer answer, Runnable failure) {
        call(new Request.Builder().url(url).post(form).build(), answer, failure);
    }

    /**
     * Runs the request in the client's threads; a network error, an HTTP error or an answer that is
     * not the expected JSON ends in failure (which may be null).
     */
    private void call(final Request request, final Answer answer, final Runnable failure) {
        final Runnable failed = failure != null ? failure : new Runnable() {
            @Override
            public void run() {
            }
        };
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(failed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    if (response.isSuccessful()) body = response.body().string();
                } catch (IOException e) {
                    body = null;
                } finally {
                    response.close();
                }
                final String text = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (text == null) throw new JSONException("HTTP error");
                            answer.answer(new JSONObject(text));
                        } catch (JSONException e) {
                            failed.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * A JSON object's values as strings (nested objects and arrays as their JSON text).
     */
    static java.util.HashMap<String, String> strings(JSONObject json) {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.opt(key).toString());
        }
        return map;
    }

    /**
     * A video of the API: its own values, its "params" and its "user".
     */
    static Item.Video parseVideo(JSONObject json) {
        Item.Video video = new Item.Video();
        video.videoObjectsString = strings(json);
        video.videoObjectsString.remove("params");
        video.videoObjectsString.remove("user");
        video.paramsObject = strings(json.optJSONObject("params"));
        video.userObject = strings(json.optJSONObject("user"));
        return video;
    }

    // ---- channel and user (core services)

    /**
     * Fetches the channel's settings and stores each under its key (text, whole number or switch,
     * as the server gives it), with the menu as JSON under "menu"; then updates the theme and
     * answers onEventsFetched with the app's stats state.
     */
    public void fetchChannel() {
        get(Endpoints.getChannel(channel, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONObject channelJson = json.getJSONObject("channel");
                JSONObject settings = channelJson.getJSONObject("settings");
                Iterator<String> keys = settings.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = settings.get(key);
                    if (value instanceof Boolean) localStorage.save(key, (Boolean) value);
                    else if (value instanceof Integer) localStorage.save(key, (Integer) value);
                    else localStorage.save(key, String.valueOf(value));
                }
                localStorage.save("menu", channelJson.optJSONArray("menu") != null ? channelJson.getJSONArray("menu").toString() : "[]");
                utils.applyChannelColor(localStorage.getString("color", ""));
                utils.refreshDone();
                listener().onEventsFetched(((PartnerApplication) context.getApplicationContext()).getEvents());
            }
        }, null);
    }

    /**
     * Stores the signed-in user's record: name, avatar, badge image (which the leaderboard shows),
     * coin balance and points.
     */
    void saveUser(JSONObject user) {
        localStorage.save("belroto_user_id", user.optString("id", ""));
        localStorage.save("belroto_user_name", user.optString("name", ""));
        localStorage.save("belroto_user_avatar", user.optString("avatar", ""));
        localStorage.save("belroto_user_badge", user.optString("badgeImage", ""));
        localStorage.save("belroto_user_balance", String.valueOf(user.optInt("balance", 0)));
        localStorage.save("user_points_week", user.optInt("pointsWeek", 0));
        localStorage.save("user_points_month", user.optInt("pointsMonth", 0));
        if (user.has("accessToken")) localStorage.save("belroto_user_accessToken", user.optString("accessToken"));
    }

    /**
     * Refreshes the stored record of the signed-in user.
     */
    public void fetchAppUser(String belrotoUserId) {
        get(Endpoints.getUser(channel, belrotoUserId, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                saveUser(json.getJSONObject("user"));
            }
        }, null);
    }

    // ---- event timeline and cross promotion (issue 12)

    /**
     * Fetches one page (15 a page) of the channel's calendar events, each liked or not as stored
     * under its id; answers onCalendarEventsFetched, with null on failure.
     */
    public void fetchEventTimelineItems(int page) {
        get(Endpoints.getChannelCalendarEvents(channel, lang, v, page), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONArray events = json.getJSONArray("events");
                ArrayList<Object> items = new ArrayList<>();
                for (int i = 0; i < events.length(); i++) {
                    JSONObject e = events.getJSONObject(i);
                    EventTimelineItem item = new EventTimelineItem(e.getString("id"), e.optString("name"), e.optString("description"),
                            e.optString("icon"), e.optString("iconURL"), e.optString("start"), e.optString("finish"),
                            e.optString("likes", "0"), e.optString("startStr"));
                    item.setLiked(!localStorage.getString(item.getId(), "").equals(""));
                    items.add(item);
                }
                listener().onCalendarEventsFetched(items);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onCalendarEventsFetched(null);
            }
        });
    }

    /**
     * Sends a like (action "like") or takes it back ("unlike") for the item of the given type and
     * id, as the signed-in user (or, signed out, this device). The type picks the endpoint:
     * "calendar" an event, "wall" a wall post, "feed" a feed post, "comment-wall" and "comment-feed" a
     * comment of either; other types are ignored. extra is what a type may need besides the id (none
     * for these). As it is sent, the like state is stored ("1") or removed under the key its screen
     * reads (the event's id for "calendar", "<id>_like" for the others), so a next tap takes it back.
     */
    public void like(String type, final String action, final String id, Object extra) {
        String url;
        // the like state is kept under the key its screen reads
        final String key;
        switch (type) {
            case "calendar":
                url = Endpoints.likeChannelCalendarEvent();
                key = id;
                break;
            case "wall":
                url = Endpoints.likeChannelWallPost();
                key = id + "_like";
                break;
            case "feed":
                url = Endpoints.likeChannelFeedItem();
                key = id + "_like";
                break;
            case "comment-wall":
                url = Endpoints.likeChannelWallPostComment();
                key = id + "_like";
                break;
            case "comment-feed":
                url = Endpoints.likeChannelFeedComment();
                key = id + "_like";
                break;
            default:
                return;
        }
        FormBody form = new FormBody.Builder()
                .add("id", id)
                .add("action", action)
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                .add("device", localStorage.getString("device.token", ""))
                .build();
        if (action.equals("like")) localStorage.save(key, "1");
        else localStorage.remove(key);
        post(url, form, new Answer() {
            @Override
            public void answer(JSONObject json) {
            }
        }, null);
    }

    /**
     * Fetches the channel's other apps for Android; answers onCrossPromotionFetched, with null on
     * failure.
     */
    public void fetchCrossPromotions() {
        get(Endpoints.getChannelRecommendedApps(channel, "android", lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONArray apps = json.getJSONArray("apps");
                ArrayList<CrossPromotion> list = new ArrayList<>();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    list.add(new CrossPromotion(app.optString("title"), app.getString("id"), app.optString("icon"),
                            app.optString("ratingValue"), app.optString("ratingCount"), app.optString("android")));
                }
                listener().onCrossPromotionFetched(list);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onCrossPromotionFetched(null);
            }
        });
    }

    // ---- live (issue 7)

    /**
     * A live event as getLiveEvent answers it: wholeObject is the event's JSON text; "chat",
     * "settings", "stream" and "banner" become maps of their values (empty when absent); "error",
     * "status", "viewers" and "ttl" become text ("" when absent).
     */
    public static LiveDetails parseLiveDetails(JSONObject json) {
        return new LiveDetails(json.toString(), strings(json.optJSONObject("chat")), json.optString("error"),
                strings(json.optJSONObject("settings")), json.optString("status"), strings(json.optJSONObject("stream")),
                json.optString("viewers"), json.optString("ttl"), strings(json.optJSONObject("banner")));
    }

    // ---- poll (issue 13)

    /**
     * Fetches the channel's poll: a SurveyItem per answer (its share of the votes; status for the
     * answer this user chose, as stored under survey_voted_<poll id>), then a SurveyBottomItem with
     * the votes and the poll's info; answers onSurveyRefresh, with null on failure.
     */
    public void fetchSurvey() {
        get(Endpoints.getChannelPoll(channel, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONObject poll = json.getJSONObject("poll");
                String voted = localStorage.getString("survey_voted_" + poll.getString("id"), "");
                JSONArray answers = poll.getJSONArray("answers");
                ArrayList<Object> rows = new ArrayList<>();
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject answer = answers.getJSONObject(i);
                    rows.add(new SurveyItem(answer.getString("id"), answer.optString("label"), voted.equals(answer.getString("id")), answer.optInt("percentage")));
                }
                rows.add(new SurveyBottomItem(context.getString(R.string.poll_info, poll.optString("votes"), poll.optString("info"))));
                localStorage.save("settings.poll.votes", poll.optString("votes"));
                listener().onSurveyRefresh(rows);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onSurveyRefresh(null);
            }
        });
    }

    /**
     * Votes for an answer of the channel's poll, as the signed-in user (or, signed out, this
     * device). Once the server has counted it, the vote is stored under survey_voted_<poll id> and
     * onSurveyVoted answers; a vote the server refuses (a second one) is not stored.
     */
    public void voteSurvey(final String answerId) {
        final String pollId = localStorage.getString("settings.poll.id", "");
        FormBody form = new FormBody.Builder()
                .add("poll", pollId)
                .add("answer", answerId)
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("device", localStorage.getString("device.token", ""))
                .build();
        post(Endpoints.saveChannelPollVote(), form, new Answer() {
            @Override
            public void answer(JSONObject json) {
                localStorage.save("survey_voted_" + pollId, answerId);
                listener().onSurveyVoted();
            }
        }, null);
    }

    // ---- video (issue 8)

    /**
     * Fetches a video's details by its id (the given video may hold only its id); answers
     * onVideoDataFetched with the video and the time the request took in ms, or
     * onVideoDataReadFailed with the URL.
     */
    public void fetchVideoDetails(Item.Video video) {
        final String url = Endpoints.getChannelVideo(video.videoObjectsString.get("id"), lang, v, "android");
        final long start = System.currentTimeMillis();
        get(url, new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                listener().onVideoDataFetched(parseVideo(json.getJSONObject("video")), System.currentTimeMillis() - start);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onVideoDataReadFailed(url);
            }
        });
    }

    /**
     * Fetches the videos similar to a video; answers onSimilarVideosFetched with them, after the
     * video itself when withVideo is set. firstLoad (the screen's first list) asks nothing more of
     * the server.
     */
    public void fetchVideoSimilars(final Item.Video video, final boolean withVideo, boolean firstLoad) {
        get(Endpoints.getChannelVideoSimilars(video.videoObjectsString.get("id"), lang, channel, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                Item.Playlist playlist = new Item.Playlist();
                if (withVideo) playlist.objects.add(video);
                JSONArray videos = json.getJSONArray("videos");
                for (int i = 0; i < videos.length(); i++) playlist.objects.add(parseVideo(videos.getJSONObject(i)));
                listener().onSimilarVideosFetched(playlist);
            }
        }, null);
    }

    // ---- video lists (issue 6)

    /**
     * A page of videos of the API as a playlist (its objects the videos, in order).
     */
    static Item.Playlist parseVideos(JSONArray videos) throws JSONException {
        Item.Playlist playlist = new Item.Playlist();
        for (int i = 0; i < videos.length(); i++) playlist.objects.add(parseVideo(videos.getJSONObject(i)));
        return playlist;
    }

    /**
     * Fetches one page (from 1, 15 a page) of the channel's videos in the order the widget id names;
     * answers onWidgetPlaylistFetched, with an empty playlist on failure.
     */
    public void fetchWidgetListData(final String id, int page) {
        get(Endpoints.getChannelVideos(channel, id, page, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                Item.Playlist playlist = parseVideos(json.getJSONArray("videos"));
                playlist.playlistObjects.put("id", id);
                listener().onWidgetPlaylistFetched(playlist);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onWidgetPlaylistFetched(new Item.Playlist());
            }
        });
    }

    /**
     * Fetches a playlist by its id (first page) or by the "next" cursor of its previous page;
     * answers onUserPlaylistFetched with the page (id, title and next, null on the last page) and the
     * value asked, with an empty playlist on failure.
     */
    public void fetchUserListData(final String idOrNext) {
        get(Endpoints.getChannelPlaylist(idOrNext, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONObject list = json.getJSONObject("playlist");
                Item.Playlist playlist = parseVideos(list.getJSONArray("videos"));
                playlist.isUserList = true;
                playlist.playlistObjects.put("id", list.getString("id"));
                playlist.playlistObjects.put("title", list.optString("title"));
                playlist.playlistObjects.put("next", list.isNull("next") ? null : list.getString("next"));
                listener().onUserPlaylistFetched(playlist, idOrNext);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onUserPlaylistFetched(new Item.Playlist(), idOrNext);
            }
        });
    }

    /**
     * Fetches the channel's live event, for this device (or, basic, without it); answers
     * onLiveEventsFetched, with null on failure.
     */
    public void fetchLiveDetails(boolean basic) {
        String url = basic ? Endpoints.getLiveEventBasic(channel, "android", lang, v)
                : Endpoints.getLiveEvent(channel, localStorage.getString("device.token", ""), "android", lang, v);
        get(url, new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                listener().onLiveEventsFetched(parseLiveDetails(json));
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onLiveEventsFetched(null);
            }
        });
    }

    // ---- wall (issue 9)

    private volatile String uploadedVideoUrl;

    /** The kind of the device's network as the wall endpoints take it ("wifi", "mobile", "none"). */
    private String network() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * A wall post of the API: its author ("user"), text, image, video ("video" with its "url"), the
     * like, hate and comment counts, the latest comment when withComment, the author's badge, the
     * pinned and sponsored flags with their redirection, click and view, and the sizes; liked and
     * hated as stored under "<id>_like" and "<id>_hate". The date is the post's "sentAt".
     */
    Wall.Normal parseWallPost(JSONObject p, boolean withComment) throws JSONException {
        JSONObject user = p.optJSONObject("user") != null ? p.getJSONObject("user") : new JSONObject();
        JSONObject c = p.optJSONObject("comment");
        Comment.Normal comment = withComment && c != null ? new Comment.Normal(c.getString("id"), p.getString("id"), c.optString("comment"),
                c.optString("userId"), c.optString("userName"), c.optString("userAvatar"), c.optString("sentAt"), c.optString("sentAtTs"), null) : null;
        JSONObject b = p.optJSONObject("badge");
        Wall.Normal post = new Wall.Normal(p.getString("id"), user.optString("id"), user.optString("avatar"), user.optString("name"),
                p.getString("sentAt"), p.optString("message"), p.optString("likes", "0"), p.optString("image"), p.optString("type"),
                p.optString("hates", "0"), comment, b == null ? null : new Badge(b.optString("item"), b.optString("expires"), b.optString("image")));
        post.setTotalComments(p.optString("totalComments", "0"));
        post.setPinned(p.optBoolean("pinned"));
        post.setSponsored(p.optBoolean("sponsored"));
        post.setLikedByPartner(p.optBoolean("likedByPartner"));
        post.setRedirection(p.optString("redirection", "null"));
        post.setClick(p.optString("click", ""));
        post.setView(p.optString("view", ""));
        post.setWidth(p.optInt("width"));
        post.setHeight(p.optInt("height"));
        post.setRatio(p.optDouble("ratio", 0));
        if (p.optJSONObject("video") != null) post.setVideo(parseVideo(p.getJSONObject("video")));
        else post.setVideo(false);
        post.setLiked(!localStorage.getString(post.getId() + "_like", "").equals(""));
        post.setHated(!localStorage.getString(post.getId() + "_hate", "").equals(""));
        return post;
    }

    /**
     * Fetches a page (15) of the channel's wall, newest first: the first page for lastTs "", else
     * the posts before that cursor. Answers onWallFetched(posts, the next page's cursor ("" after
     * the last page), refresh); on failure with no posts and lastTs as the cursor.
     */
    public void fetchChannelWall(final String lastTs, final boolean withComment, final boolean refresh) {
        String nid = localStorage.getString("settings.wall.id", "");
        String url = lastTs.equals("") ? Endpoints.getChannelWallInitial(channel, nid, "android", "hls", network(), lang, v)
                : Endpoints.getChannelWall(channel, lastTs, nid, "android", "hls", network(), lang, v);
        get(url, new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONArray posts = json.getJSONArray("posts");
                ArrayList<Object> items = new ArrayList<>();
                for (int i = 0; i < posts.length(); i++) items.add(parseWallPost(posts.getJSONObject(i), withComment));
                listener().onWallFetched(items, json.optString("lastTs", ""), refresh);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onWallFetched(new ArrayList<Object>(), lastTs, refresh);
            }
        });
    }

    /**
     * Saves a wall post of the signed-in user: its text with an image or a video URL (either may be
     * null). Answers onWallItemAdded with the new post's id, or onItemAddFailed.
     */
    public void saveWallItem(String videoUrl, String imageUrl, String message, String accessToken, String userId, String wallId) {
        FormBody.Builder form = new FormBody.Builder()
                .add("id", channel)
                .add("wall", wallId)
                .add("user", userId)
                .add("accessToken", accessToken)
                .add("message", message);
        if (imageUrl != null) form.add("image", imageUrl);
        if (videoUrl != null) form.add("video", videoUrl);
        post(Endpoints.saveChannelWallPost(), form.build(), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                listener().onWallItemAdded(json.getJSONObject("post").getString("id"));
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onItemAddFailed();
            }
        });
    }

    /**
     * Asks for the state of a video post ("inprogress", "active" or "error"); answers
     * onVideoStatusChanged(status, the post's sentAt). Safe to call from any thread.
     */
    public void fetchChannelWallVideoStatus(String postId) {
        get(Endpoints.getChannelWallPost(postId, "hls", network(), "android", lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONObject post = json.getJSONObject("post");
                listener().onVideoStatusChanged(post.getString("status"), post.optString("sentAt"));
            }
        }, null);
    }

    /** The URL of the last video uploadVideo finished, null while one is uploading (or none was). */
    public String getUploadedVideoUrl() {
        return uploadedVideoUrl;
    }

    /**
     * Sends a picked file (its bytes as the body, read while sending) as the signed-in user; the
     * answer holds the stored file's "url".
     */
    private void upload(String url, final Uri file, final String type, Answer answer, Runnable failure) {
        HttpUrl address = HttpUrl.parse(url).newBuilder()
                .addQueryParameter("user", localStorage.getString("belroto_user_id", ""))
                .addQueryParameter("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                .build();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(type);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream in = context.getContentResolver().openInputStream(file);
                if (in == null) throw new IOException("cannot read " + file);
                try {
                    sink.writeAll(Okio.source(in));
                } finally {
                    in.close();
                }
            }
        };
        call(new Request.Builder().url(address).post(body).build(), answer, failure);
    }

    /**
     * Uploads a picked image, then saves it as a wall post with the message (see saveWallItem);
     * onItemAddFailed when the upload fails.
     */
    public void uploadImage(Uri image, final String message) {
        String type = context.getContentResolver().getType(image);
        upload(Endpoints.uploadImage(), image, type != null ? type : "image/jpeg", new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                saveWallItem(null, json.getString("url"), message, localStorage.getString("belroto_user_accessToken", ""),
                        localStorage.getString("belroto_user_id", ""), localStorage.getString("settings.wall.id", ""));
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onItemAddFailed();
            }
        });
    }

    /**
     * Uploads a picked video in the background: getUploadedVideoUrl is null until it is done, then
     * the stored video's URL; answers onVideoUploaded(url), or onItemAddFailed.
     */
    public void uploadVideo(Uri video) {
        uploadedVideoUrl = null;
        String type = context.getContentResolver().getType(video);
        upload(Endpoints.uploadVideo(), video, type != null ? type : "video/mp4", new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                uploadedVideoUrl = json.getString("url");
                listener().onVideoUploaded(uploadedVideoUrl);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onItemAddFailed();
            }
        });
    }

    /**
     * Sends a hate (action "hate") or takes it back ("unhate") for the item of the given type and
     * id, as the signed-in user (or, signed out, this device): "wall" a wall post, "comment-wall" and
     * "comment-feed" a comment of a wall or feed post; other types are ignored. As it is sent, "<id>_hate" is stored ("1") or removed.
     */
    public void hate(String type, final String action, final String id) {
        String url;
        switch (type) {
            case "wall":
                url = Endpoints.hateChannelWallPost();
                break;
            case "comment-wall":
                url = Endpoints.hateChannelWallPostComment();
                break;
            case "comment-feed":
                url = Endpoints.hateChannelFeedComment();
                break;
            default:
                return;
        }
        FormBody form = new FormBody.Builder()
                .add("id", id)
                .add("action", action)
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                .add("device", localStorage.getString("device.token", ""))
                .build();
        if (action.equals("hate")) localStorage.save(id + "_hate", "1");
        else localStorage.remove(id + "_hate");
        post(url, form, new Answer() {
            @Override
            public void answer(JSONObject json) {
            }
        }, null);
    }

    /**
     * Deletes the signed-in user's item of the given type and id: "wall" a wall post, "comment-wall"
     * and "comment-feed" a comment of a wall or feed post; other types are ignored. Answers onDeleteFinished once the server has deleted it.
     */
    public void delete(String type, String id) {
        String url;
        switch (type) {
            case "wall":
                url = Endpoints.deleteChannelWallPost();
                break;
            case "comment-wall":
                url = Endpoints.deleteChannelWallPostComment();
                break;
            case "comment-feed":
                url = Endpoints.deleteChannelFeedComment();
                break;
            default:
                return;
        }
        FormBody form = new FormBody.Builder()
                .add("id", id)
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                .build();
        post(url, form, new Answer() {
            @Override
            public void answer(JSONObject json) {
                listener().onDeleteFinished();
            }
        }, null);
    }

    /**
     * Fetches the channel's virtual items; answers onChannelItemsFetched, with null on failure.
     */
    public void fetchChannelItems() {
        get(Endpoints.getChannelItems(channel, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONArray items = json.getJSONArray("items");
                ArrayList<ChannelItems> list = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    list.add(new ChannelItems(item.getString("id"), item.optString("name"), item.optString("image", "null"),
                            item.optString("currency"), item.optString("cost", "0")));
                }
                listener().onChannelItemsFetched(list);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onChannelItemsFetched(null);
            }
        });
    }

    /**
     * Buys a coin item with the signed-in user's balance. The server refuses a cost above the
     * balance. Bought, the user's record (with the lowered balance) is stored and onBadgePurchased
     * answers (item id, cost, channel, channel name, image); refused or failed, onItemAddFailed.
     */
    public void saveChannelItemPurchase(final ChannelItems item) {
        FormBody form = new FormBody.Builder()
                .add("id", channel)
                .add("item", item.getId())
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("accessToken", localStorage.getString("belroto_user_accessToken", ""))
                .build();
        post(Endpoints.saveChannelItemPurchase(), form, new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                saveUser(json.getJSONObject("user"));
                listener().onBadgePurchased(item.getId(), item.getCost(), channel, localStorage.getString("channelname", ""), item.getImage());
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onItemAddFailed();
            }
        });
    }

    /**
     * Signs the user in with an account of a provider: the server finds or creates its user,
     * whose record (id, name, avatar, balance, points, access token) is stored, and
     * MainActivity.isLogin is set (the next interstitial is skipped).
     */
    private void saveAuth(String provider, String account, String token, String name) {
        FormBody.Builder form = new FormBody.Builder()
                .add("provider", provider)
                .add("account", account)
                .add("token", token)
                .add("channel", channel);
        if (!name.isEmpty()) form.add("name", name);
        post(Endpoints.saveUserAuth(), form.build(), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                saveUser(json.getJSONObject("user"));
                MainActivity.isLogin = true;
            }
        }, null);
    }

    public void saveTwitterUserAuth(String account, String name, String token) {
        saveAuth("twitter", account, token, name);
    }

    /** The Facebook access token stands for its account. */
    public void saveFacebookUserAuth(String token) {
        saveAuth("facebook", token, token, "");
    }

    /** The Google id token stands for its account. */
    public void saveGoogleUserAuth(String idToken) {
        saveAuth("google", idToken, idToken, "");
    }

    // ---- comments and profiles (issue 10)

    /**
     * Fetches one wall post by its id (with its latest comment when withComment); answers
     * onSingleWallPostFetched.
     */
    public void fetchChannelSingleWallPost(String postId, final boolean withComment) {
        get(Endpoints.getChannelWallPost(postId, "hls", network(), "android", lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                listener().onSingleWallPostFetched(parseWallPost(json.getJSONObject("post"), withComment));
            }
        }, null);
    }

    /**
     * Fetches one feed post (a social media post or a blog entry) by its id, with its latest comment
     * when withComment; answers onSingleFeedFetched(post, true). The third argument asks nothing more
     * of the server.
     */
    public void fetchChannelSocialFeedSingle(String postId, final boolean withComment, boolean fromList) {
        get(Endpoints.getChannelFeedSingle(postId, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONObject p = json.getJSONObject("post");
                SocialFeedItem item = new SocialFeedItem(p.getString("id"), p.optString("likes", "0"), p.optString("avatar"),
                        p.optString("sentAt"), p.optString("platform"), p.optString("image"), p.optString("name"), p.optString("url"),
                        p.optString("content"), p.optString("video"), p.optString("type"));
                item.setBlogTitle(p.optString("blogTitle"));
                item.setTotalComments(p.optString("totalComments", "0"));
                item.setWidth(p.optInt("width"));
                item.setHeight(p.optInt("height"));
                item.setRatio(p.optDouble("ratio", 0));
                item.setLiked(!localStorage.getString(item.getId() + "_like", "").equals(""));
                if (withComment && p.optJSONObject("comment") != null) item.setComment(parseComment(p.getJSONObject("comment"), item.getId()));
                listener().onSingleFeedFetched(item, true);
            }
        }, null);
    }

    /**
     * A comment of the API: its author, text, date, like and hate counts and the user it answers
     * ("mentionedUserId", "mentionedUsername"); liked and hated as stored under "<id>_like" and
     * "<id>_hate".
     */
    Comment.Normal parseComment(JSONObject c, String postId) throws JSONException {
        Comment.Normal comment = new Comment.Normal(c.getString("id"), postId, c.optString("comment"), c.optString("userId"),
                c.optString("userName"), c.optString("userAvatar"), c.optString("sentAt"), c.optString("sentAtTs"), null);
        comment.setLikes(c.optString("likes", "0"));
        comment.setHates(c.optString("hates", "0"));
        if (c.has("mentionedUserId")) {
            comment.mentionedUserId = c.getString("mentionedUserId");
            comment.mentionedUsername = c.optString("mentionedUsername");
        }
        comment.setLiked(!localStorage.getString(comment.getId() + "_like", "").equals(""));
        comment.setHated(!localStorage.getString(comment.getId() + "_hate", "").equals(""));
        return comment;
    }

    /**
     * One page (15) of a post's comments, newest first: the newest for lastTs "", else those before
     * that cursor. Answers the list and the next page's cursor ("" after an empty page); on
     * failure no comments and lastTs as the cursor.
     */
    private void fetchComments(final String postId, final String lastTs, String url, final boolean wall) {
        get(url, new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONArray comments = json.getJSONArray("comments");
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < comments.length(); i++) list.add(parseComment(comments.getJSONObject(i), postId));
                answerComments(wall, list, json.optString("lastTs", ""));
            }
        }, new Runnable() {
            @Override
            public void run() {
                answerComments(wall, new ArrayList<Object>(), lastTs);
            }
        });
    }

    private void answerComments(boolean wall, ArrayList<Object> list, String lastTs) {
        if (wall) listener().onWallPostCommentsFetched(list, lastTs);
        else listener().onFeedPostCommentsFetched(list, lastTs);
    }

    /** A page of a wall post's comments (see fetchComments); answers onWallPostCommentsFetched. */
    public void fetchChannelWallComments(String postId, String lastTs) {
        fetchComments(postId, lastTs, lastTs.equals("") ? Endpoints.getChannelWallPostCommentsInitial(postId, lang, v)
                : Endpoints.getChannelWallPostComments(postId, lastTs, lang, v), true);
    }

    /** A page of a feed post's comments (see fetchComments); answers onFeedPostCommentsFetched. */
    public void fetchChannelFeedComments(String postId, String lastTs) {
        fetchComments(postId, lastTs, lastTs.equals("") ? Endpoints.getChannelFeedCommentsInitial(postId, lang, v)
                : Endpoints.getChannelFeedComments(postId, lastTs, lang, v), false);
    }

    /**
     * Saves a comment of the signed-in user under a post of the wall (from "wall" or "profile") or
     * of the feed (any other), answering the user mentionedUserId names (may be null). Answers
     * onCommentItemAdded once saved.
     */
    public void savePostComment(String postId, String message, String from, String mentionedUserId) {
        FormBody.Builder form = new FormBody.Builder()
                .add("post", postId)
                .add("comment", message)
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("accessToken", localStorage.getString("belroto_user_accessToken", ""));
        if (mentionedUserId != null) form.add("mention", mentionedUserId);
        boolean wall = from.equals("wall") || from.equals("profile");
        post(wall ? Endpoints.saveChannelWallPostComment() : Endpoints.saveChannelFeedComment(), form.build(), new Answer() {
            @Override
            public void answer(JSONObject json) {
                listener().onCommentItemAdded();
            }
        }, null);
    }

    /**
     * Fetches a user's profile: avatar, name, coin balance and the week's points; answers
     * onProfileFetched.
     */
    public void fetchUser(String userId) {
        get(Endpoints.getUser(channel, userId, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONObject user = json.getJSONObject("user");
                listener().onProfileFetched(new Profile(user.optString("avatar"), user.optString("name"), user.optInt("balance", 0),
                        user.optInt("pointsWeek", 0)));
            }
        }, null);
    }

    /**
     * Fetches a page (15) of one user's wall posts, newest first, as fetchChannelWall does for the
     * whole wall; answers onWallFetched(posts, the next page's cursor, refresh).
     */
    public void fetchChannelWallUser(String userId, final String lastTs, final boolean withComment, final boolean refresh) {
        String url = lastTs.equals("") ? Endpoints.getChannelWallUserInitial(userId, channel, "android", "hls", network(), lang, v)
                : Endpoints.getChannelWallUser(userId, channel, lastTs, "android", "hls", network(), lang, v);
        get(url, new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONArray posts = json.getJSONArray("posts");
                ArrayList<Object> items = new ArrayList<>();
                for (int i = 0; i < posts.length(); i++) items.add(parseWallPost(posts.getJSONObject(i), withComment));
                listener().onWallFetched(items, json.optString("lastTs", ""), refresh);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onWallFetched(new ArrayList<Object>(), lastTs, refresh);
            }
        });
    }

    // ---- leaderboard (issue 11)

    /**
     * Fetches how points are earned; answers onLeaderboardActivitiesFetched with a
     * LeaderboardPointTableItem per way, or null on failure.
     */
    public void fetchLeaderboardActivities() {
        get(Endpoints.getLeaderboardActivities(lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONArray activities = json.getJSONArray("activities");
                ArrayList<Object> rows = new ArrayList<>();
                for (int i = 0; i < activities.length(); i++) {
                    JSONObject a = activities.getJSONObject(i);
                    rows.add(new LeaderboardPointTableItem(a.getString("id"), a.optString("description"), a.optString("image"),
                            a.optString("points"), a.optString("event"), a.optBoolean("popupStatus"), a.optString("popupTitle"),
                            a.optString("popupDescription"), a.optString("timeout")));
                }
                listener().onLeaderboardActivitiesFetched(rows);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onLeaderboardActivitiesFetched(null);
            }
        });
    }

    /**
     * Fetches a page of the channel's ranking of the timeline ("week" or "month"), each user with
     * its position and points. The asked user's own standing ("user") is stored: the points under
     * user_points_week or user_points_month, the week position under leaderboard_position_week.
     * Answers onTimelineFetched, with no users on failure.
     */
    public void fetchLeaderboardTimeline(final String timeline, int page, String userId) {
        get(Endpoints.getLeaderboard(channel, userId, timeline, page, lang, v), new Answer() {
            @Override
            public void answer(JSONObject json) throws JSONException {
                JSONObject own = json.optJSONObject("user");
                if (own != null && timeline.equals("week")) {
                    localStorage.save("user_points_week", own.getInt("point"));
                    localStorage.save("leaderboard_position_week", String.valueOf(own.getInt("position")));
                } else if (own != null && timeline.equals("month")) {
                    localStorage.save("user_points_month", own.getInt("point"));
                }
                JSONArray users = json.getJSONArray("users");
                ArrayList<LeaderboardUser> list = new ArrayList<>();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    LeaderboardUser user = new LeaderboardUser();
                    user.setUserId(u.getString("userId"));
                    user.setName(u.optString("name"));
                    user.setAvatar(u.optString("avatar"));
                    user.setPoint(u.optString("point", "0"));
                    user.setPosition(u.getInt("position"));
                    JSONObject b = u.optJSONObject("badge");
                    if (b != null) user.setBadge(new Badge(b.optString("item"), b.optString("expires"), b.optString("image")));
                    list.add(user);
                }
                listener().onTimelineFetched(list);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener().onTimelineFetched(new ArrayList<LeaderboardUser>());
            }
        });
    }
}
