/*
 * Declares a set of optional callbacks whose parameters carry results such as wall pages, comment
 * lists with cursors, playlists, profiles, upload responses and failure sources. Each method has
 * an empty body, so a receiver overrides only the events it handles, and a call to any other
 * method has no effect.
 */
package com.belroto.partnerkukuli.utils.network;

import com.belroto.core.models.Events;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.models.ChannelItems;
import com.belroto.partnerkukuli.models.CrossPromotion;
import com.belroto.partnerkukuli.models.LeaderboardUser;
import com.belroto.partnerkukuli.models.LiveDetails;
import com.belroto.partnerkukuli.models.Profile;
import com.belroto.partnerkukuli.models.SocialFeedItem;
import com.belroto.partnerkukuli.models.Wall;

import java.util.ArrayList;

/**
 * The class is abstract but has no abstract methods, so it can only be instantiated through a
 * subclass. Such a subclass compiles even when it overrides nothing.
 */
public abstract class RequestHelperListener {
    public void onSingleWallPostFetched(Wall.Normal item) {
    }

    public void onSingleFeedFetched(SocialFeedItem item, boolean exists) {
    }

    /**
     * nextLastTs is the cursor of the next page; refresh echoes the request's refresh flag.
     */
    public void onWallFetched(ArrayList<Object> wall, String nextLastTs, boolean refresh) {
    }

    public void onCommentItemAdded() {
    }

    public void onSimilarVideosFetched(Item.Playlist videos) {
    }

    /**
     * Lists typed ArrayList<Object>, here and in other callbacks, hold elements of unspecified
     * types, so an override must check each element's type before casting.
     */
    public void onSocialFeedFetched(ArrayList<Object> posts, int page) {
    }

    public void onTimelineFetched(ArrayList<LeaderboardUser> users) {
    }

    public void onLeaderboardActivitiesFetched(ArrayList<Object> activities) {
    }

    public void onVideoSearched(Item.Playlist videos) {
    }

    public void onSurveyRefresh(ArrayList<Object> surveys) {
    }

    /**
     * Takes ten positional values, seven of them int. The compiler cannot catch two swapped int
     * arguments, so callers and overrides must keep this exact order.
     */
    public void onChannelDetailsParsed(int user, int profile, int totalVideos, int videos, int followers, int subscriptions, int lastUpdate, ArrayList<Integer> channelAd, ArrayList<Object> cover, ArrayList<Object> activities) {
    }

    public void onCrossPromotionFetched(ArrayList<CrossPromotion> crossPromotions) {
    }

    public void onSurveyVoted() {
    }

    public void onDeleteFinished() {
    }

    public void onChannelItemAdded(String type, boolean status) {
    }

    public void onItemAddFailed() {
    }

    public void onWallItemAdded(String response) {
    }

    /**
     * Like onWallFetched, each comments callback receives a cursor string with its page, but no
     * refresh flag.
     */
    public void onFeedPostCommentsFetched(ArrayList<Object> comments, String nextLastTs) {
    }

    public void onWallPostCommentsFetched(ArrayList<Object> comments, String nextLastTs) {
    }

    public void onVideoDataReadFailed(String url) {
    }

    public void onVideoDataParseFailed(String source) {
    }

    /**
     * The totalVideoSize value is a long, so sizes beyond the int range are carried intact.
     */
    public void onVideoDataFetched(Item.Video video, long totalVideoSize) {
    }

    public void onVideoUploaded(String video) {
    }

    public void onWidgetPlaylistFetched(Item.Playlist playlist) {
    }

    public void onUserPlaylistFetched(Item.Playlist playlist, String idOrNext) {
    }

    public void onWeeklyMostWatchedFetched(Item.Playlist playlist) {
    }

    public void onEventsFetched(Events events) {
    }

    public void onCalendarEventsFetched(ArrayList<Object> calendarEvents) {
    }

    public void onProfileFetched(Profile profile) {
    }

    public void onUserSaved(LeaderboardUser user) {
    }

    public void onLiveEventsFetched(LiveDetails liveDetails) {
    }

    public void onChannelItemsFetched(ArrayList<ChannelItems> channelItems) {
    }

    public void onBadgePurchased(String itemId, String price, String channelId, String channelName, String imageURL) {
    }

    public void onVideoStatusChanged(String status, String sentAt) {
    }
}
