/*
 * Builds request URLs for the partner app's JSON API as strings. Every method except uploadVideo
 * starts with BASE_URL, which ends in a slash, and adds an endpoint name. Methods with arguments
 * also add a query string, and the others return the bare path. Values are concatenated as given
 * with no URL encoding, so callers must encode text containing &, = or spaces, and a null String
 * argument appears as the text "null". Many list endpoints send a fixed perPage=15. The class
 * keeps no state beyond the two base strings, which are fixed when it loads.
 */
package com.belroto.partnerkukuli.utils.network;

public class Endpoints {
    // Settings read once: a run points the app at another server with these system properties.
    private static final String BASE_URL = System.getProperty("partner.api.url", "https://panel.videoportal.example/json/newapi/");
    /**
     * Unlike BASE_URL this is a complete endpoint rather than a prefix; uploadVideo returns it
     * unchanged.
     */
    private static final String UPLOAD_VIDEO_BASE_URL = System.getProperty("partner.upload.url", "https://up.videoportal.example/mobile/wall.php");

    /**
     * Example: this yields BASE_URL followed by saveAuth. Like the other builders without
     * arguments, it carries no query string.
     */
    public static String saveUserAuth() {
        return BASE_URL + "saveAuth";
    }

    public static String registerPartnerAppAndroidDevice() {
        return BASE_URL + "registerPartnerAppAndroidDevice";
    }

    /**
     * The signature order (channel, lang, v) differs from the query order, where v comes before
     * lang. Swapping lang and v still compiles because both are String, so match arguments by
     * parameter name.
     */
    public static String getChannel(String channel, String lang, String v) {
        return BASE_URL + "getChannel?id=" + channel + "&v=" + v + "&lang=" + lang;
    }

    /**
     * The channel argument is sent under the name user, device is fixed to android, and search is
     * inserted as is, so a query with spaces or & must be encoded by the caller first.
     */
    public static String getChannelSearchResults(String channel, String search, String lang, String v) {
        return BASE_URL + "getChannelSearchResults?user=" + channel + "&query=" + search + "&device=android&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelFeed(String channel, int page, String filter, String lang, String v) {
        // A null filter throws NullPointerException here, so callers pass "" to mean no platform
        // filter. Example: channel 7, page 2, filter "", lang en, v 3 gives
        // getChannelFeed?id=7&page=2&perPage=15&v=3&lang=en after BASE_URL. With filter x,
        // &platform=x is appended at the end.
        if (filter.equals("")) {
            return BASE_URL + "getChannelFeed?id=" + channel + "&page=" + page + "&perPage=15&v=" + v + "&lang=" + lang;
        }
        return BASE_URL + "getChannelFeed?id=" + channel + "&page=" + page + "&perPage=15&v=" + v + "&lang=" + lang + "&platform=" + filter;
    }

    /**
     * Calls the getChannelFeedPost endpoint, not getChannelFeed, and sends no page or perPage.
     */
    public static String getChannelFeedSingle(String id, String lang, String v) {
        return BASE_URL + "getChannelFeedPost?id=" + id + "&lang=" + lang + "&v=" + v;
    }

    /**
     * The filter argument is sent as sort. Page is written in decimal with no range check, so 0 or
     * a negative value goes into the URL unchanged.
     */
    public static String getChannelVideos(String channel, String filter, int page, String lang, String v) {
        return BASE_URL + "getChannelVideos?user=" + channel + "&sort=" + filter + "&page=" + page + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    /**
     * This is the paged wall request, where lastTs is the cursor inserted after network.
     * getChannelWallInitial builds the same URL without lastTs for the first page, so keep the two
     * in step when adding a parameter.
     */
    public static String getChannelWall(String channel, String lastTs, String nid, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall?id=" + channel + "&nid=" + nid + "&platform=" + platform + "&streaming=" + streaming + "&network=" + network + "&lastTs=" + lastTs + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelWallInitial(String channel, String nid, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall?id=" + channel + "&nid=" + nid + "&platform=" + platform + "&streaming=" + streaming + "&network=" + network + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    /**
     * This is the user-scoped wall page: compared with getChannelWall it adds user and drops nid.
     * Its first-page form is getChannelWallUserInitial, which omits lastTs.
     */
    public static String getChannelWallUser(String user, String channel, String lastTs, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall?id=" + channel + "&platform=" + platform + "&streaming=" + streaming + "&network=" + network + "&lastTs=" + lastTs + "&user=" + user + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    public static String getChannelWallUserInitial(String user, String channel, String platform, String streaming, String network, String lang, String v) {
        return BASE_URL + "getChannelWall?id=" + channel + "&platform=" + platform + "&streaming=" + streaming + "&network=" + network + "&user=" + user + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    /**
     * The signature lists streaming, network, platform, but the query writes platform before
     * network, so pass arguments by parameter name.
     */
    public static String getChannelWallPost(String post, String streaming, String network, String platform, String lang, String v) {
        return BASE_URL + "getChannelWallPost?post=" + post + "&streaming=" + streaming + "&platform=" + platform + "&network=" + network + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelPoll(String channel, String lang, String v) {
        return BASE_URL + "getChannelPoll?id=" + channel + "&v=" + v + "&lang=" + lang;
    }

    public static String getChannelItems(String channel, String lang, String v) {
        return BASE_URL + "getChannelItems?id=" + channel + "&v=" + v + "&lang=" + lang;
    }

    /**
     * Reuses the getChannelFeed endpoint with platform fixed to blog and adds a network parameter,
     * instead of taking a filter as getChannelFeed does.
     */
    public static String getChannelBlog(String channel, int page, String network, String lang, String v) {
        return BASE_URL + "getChannelFeed?id=" + channel + "&platform=blog&network=" + network + "&page=" + page + "&perPage=15&v=" + v + "&lang=" + lang;
    }

    /**
     * Page is the last parameter here, after v, unlike getChannelFeed and getChannelVideos, where
     * it comes before the language arguments.
     */
    public static String getChannelCalendarEvents(String channel, String lang, String v, int page) {
        return BASE_URL + "getChannelCalendarEvents?id=" + channel + "&v=" + v + "&perPage=15&page=" + page + "&lang=" + lang;
    }

    public static String likeChannelCalendarEvent() {
        return BASE_URL + "likeChannelCalendarEvent";
    }

    public static String getEventTemplates(String lang, String v) {
        return BASE_URL + "getEventTemplates?v=" + v + "&lang=" + lang;
    }

    public static String getUser(String channel, String user, String lang, String v) {
        return BASE_URL + "getUser?channel=" + channel + "&user=" + user + "&v=" + v + "&lang=" + lang;
    }

    public static String getLeaderboardActivities(String lang, String v) {
        return BASE_URL + "getLeaderboardActivities?v=" + v + "&lang=" + lang;
    }

    public static String getChannelPlaylist(String channel, String lang, String v) {
        return BASE_URL + "getChannelPlaylist?id=" + channel + "&v=" + v + "&lang=" + lang;
    }

    /**
     * The device argument is sent as deviceType, and no perPage is added.
     */
    public static String getChannelVideo(String channel, String lang, String v, String device) {
        return BASE_URL + "getChannelVideo?id=" + channel + "&deviceType=" + device + "&v=" + v + "&lang=" + lang;
    }

    /**
     * The website argument fills the platform parameter.
     */
    public static String getChannelRecommendedApps(String channel, String website, String lang, String v) {
        return BASE_URL + "getChannelRecommendedApps?id=" + channel + "&platform=" + website + "&v=" + v + "&lang=" + lang;
    }

    public static String likeChannelWallPost() {
        return BASE_URL + "likeChannelWallPost";
    }

    public static String hateChannelWallPost() {
        return BASE_URL + "hateChannelWallPost";
    }

    public static String deleteChannelWallPost() {
        return BASE_URL + "deleteChannelWallPost";
    }

    /**
     * Returns the comment page after lastTs, while getChannelWallPostCommentsInitial is the
     * first-page form without a cursor. Both place perPage=15 before lang.
     */
    public static String getChannelWallPostComments(String post, String lastTs, String lang, String v) {
        return BASE_URL + "getChannelWallPostComments?post=" + post + "&lastTs=" + lastTs + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    public static String getChannelWallPostCommentsInitial(String post, String lang, String v) {
        return BASE_URL + "getChannelWallPostComments?post=" + post + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    public static String saveChannelWallPostComment() {
        return BASE_URL + "saveChannelWallPostComment";
    }

    public static String saveChannelFeedComment() {
        return BASE_URL + "saveChannelFeedComment";
    }

    public static String saveChannelWallPost() {
        return BASE_URL + "saveChannelWallPost";
    }

    public static String likeChannelWallPostComment() {
        return BASE_URL + "likeChannelWallPostComment";
    }

    public static String hateChannelWallPostComment() {
        return BASE_URL + "hateChannelWallPostComment";
    }

    public static String likeChannelFeedComment() {
        return BASE_URL + "likeChannelFeedComment";
    }

    public static String likeChannelFeedItem() {
        return BASE_URL + "likeChannelFeedItem";
    }

    public static String deleteChannelWallPostComment() {
        return BASE_URL + "deleteChannelWallPostComment";
    }

    public static String hateChannelFeedComment() {
        return BASE_URL + "hateChannelFeedComment";
    }

    public static String deleteChannelFeedComment() {
        return BASE_URL + "deleteChannelFeedComment";
    }

    public static String saveChannelPollVote() {
        return BASE_URL + "saveChannelPollVote";
    }

    public static String saveChannelAppMessage() {
        return BASE_URL + "saveChannelAppMessage";
    }

    public static String saveChannelItemPurchase() {
        return BASE_URL + "saveChannelItemPurchase";
    }

    /**
     * Uses the same cursor pair as the wall post comments, sent to the getChannelFeedComments
     * endpoint, with getChannelFeedCommentsInitial as the form without lastTs.
     */
    public static String getChannelFeedComments(String post, String lastTs, String lang, String v) {
        return BASE_URL + "getChannelFeedComments?post=" + post + "&lastTs=" + lastTs + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    public static String getChannelFeedCommentsInitial(String post, String lang, String v) {
        return BASE_URL + "getChannelFeedComments?post=" + post + "&v=" + v + "&perPage=15&lang=" + lang;
    }

    /**
     * Sends page but no perPage parameter.
     */
    public static String getLeaderboard(String channel, String user, String timeline, int page, String lang, String v) {
        return BASE_URL + "getLeaderboard?channel=" + channel + "&timeline=" + timeline + "&page=" + page + "&user=" + user + "&v=" + v + "&lang=" + lang;
    }

    /**
     * The argument order is video, lang, channel, v. Channel is sent as user, and device is fixed
     * to android.
     */
    public static String getChannelVideoSimilars(String video, String lang, String channel, String v) {
        return BASE_URL + "getChannelVideoSimilars?video=" + video + "&user=" + channel + "&device=android&perPage=15&v=" + v + "&lang=" + lang;
    }

    /**
     * Returns the separate upload URL as is, with no endpoint name or query appended.
     */
    public static String uploadVideo() {
        return UPLOAD_VIDEO_BASE_URL;
    }

    /**
     * Image uploads go under BASE_URL, not to the video upload URL.
     */
    public static String uploadImage() {
        return BASE_URL + "uploadWallPostImage";
    }

    /**
     * The deviceId argument is sent as device. getLiveEventBasic builds the same request without
     * it.
     */
    public static String getLiveEvent(String channel, String deviceId, String platform, String lang, String v) {
        return BASE_URL + "getLiveEvent?user=" + channel + "&device=" + deviceId + "&platform=" + platform + "&v=" + v + "&lang=" + lang;
    }

    public static String getLiveEventBasic(String channel, String platform, String lang, String v) {
        return BASE_URL + "getLiveEvent?user=" + channel + "&platform=" + platform + "&v=" + v + "&lang=" + lang;
    }
}
