/*
 * Shows a video list page in a RecyclerView that mixes content rows with several kinds of ads.
 * getItemViewType maps each element's class, and for Item.AdBanner its fields, to one of nine view
 * types. onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills the row
 * according to the holder's type. The AdViewHelper of each loaded Google banner is kept in
 * adViewHelpers. The caller can fetch a helper by position, and invalidateAdsIfNeeded drops
 * expired ones so the next bind of their row loads a fresh ad. Tracking requests and native ads
 * are done once per row and object, through the holder's ad field.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleLoader;
import com.belroto.partnerkukuli.utils.ads.AdGoogleNativeLoader;
import com.belroto.partnerkukuli.utils.ads.AdViewHelper;
import com.belroto.partnerkukuli.utils.image.GlideHelper;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The rows of a video list page: videos, the live and poll banners, the masthead, ad banners
 * (Google, web or image) and Google native ads, each drawn by the class of its object in the
 * caller's list, which the adapter reads as it is (an adapter position is an index in it).
 * Binding the last row asks for more.
 */
public class ListFragmentVideoListAdapter extends RecyclerView.Adapter<ListFragmentVideoListAdapter.RowViewHolder> {

    /**
     * Callbacks to the hosting page. The same listener is also passed to AdGoogleLoader,
     * AdGoogleNativeLoader and AdViewHelper.
     */
    public interface Listener {
        /**
         * type is one of "video", "liveBanner", "surveyBanner", "adMastheadVideo", "adMastheadLink".
         */
        void onItemClicked(String type, int position);

        void onBannerClick(String redirection, String clickUrl);

        void onAtTheEndOfView();

        void onAdLoaded(int position);

        void onAdFailed(int position);
    }

    /**
     * View types. GOOGLE covers three classes, each read for its code and its impression and click
     * URLs when bound. NONE covers any unlisted class and gets an empty View.
     */
    static final int VIDEO = 0, LIVE = 1, SURVEY = 2, MASTHEAD = 3, GOOGLE = 4, NATIVE = 5, WEB = 6, IMAGE = 7, NONE = 8;

    ArrayList<Object> objects;
    Activity activity;
    LocalStorage localStorage;
    Utils utils;
    Listener listener;
    /** The helper of each Google banner loaded, by its object; dropped once expired. */
    final IdentityHashMap<Object, AdViewHelper> adViewHelpers = new IdentityHashMap<>();

    public ListFragmentVideoListAdapter(ArrayList<Object> objects, Activity activity, LocalStorage localStorage, Utils utils) {
        this.objects = objects;
        this.activity = activity;
        this.localStorage = localStorage;
        this.utils = utils;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The helper of the Google banner at the position, or null when the row is not one.
     */
    public AdViewHelper getAdViewHelperForPosition(int position) {
        // Looks up the object at the position. The result is null for a position outside the list,
        // and for an object with no stored helper: not a Google banner, not bound yet, or dropped
        // as expired.
        return position >= 0 && position < objects.size() ? adViewHelpers.get(objects.get(position)) : null;
    }

    /**
     * Drops the helpers of expired ads, so that the next bind of their rows loads fresh ones.
     */
    public void invalidateAdsIfNeeded() {
        // Loops over a copy of the keys, so entries can be removed during the loop without a
        // ConcurrentModificationException.
        for (Object ad : new ArrayList<>(adViewHelpers.keySet())) {
            // Once removed, the row fails the containsKey check in the GOOGLE case, but only on
            // its next bind. Nothing here rebinds it, so the reload waits until the adapter is
            // notified or the row scrolls back into view.
            if (adViewHelpers.get(ad).isExpired()) adViewHelpers.remove(ad);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = objects.get(position);
        if (item instanceof Item.Video) return VIDEO;
        if (item instanceof Item.LiveBanner) return LIVE;
        if (item instanceof Item.SurveyBanner) return SURVEY;
        if (item instanceof Item.AdMasthead) return MASTHEAD;
        if (item instanceof Item.AdBanner) {
            Item.AdBanner banner = (Item.AdBanner) item;
            // An AdBanner flagged isGoogleAd is a Google banner whatever its url. Otherwise a
            // non-null url makes it a web banner, and a null url an image banner.
            return banner.isGoogleAd ? GOOGLE : banner.url != null ? WEB : IMAGE;
        }
        // Both Google banner classes share the GOOGLE layout and its binding.
        if (item instanceof GoogleBanner300x250 || item instanceof GoogleBanner300x250Bottom) return GOOGLE;
        if (item instanceof GoogleNativeAd) return NATIVE;
        return NONE;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case VIDEO:
                layout = R.layout.layout_item_video;
                break;
            case LIVE:
            case SURVEY:
                layout = R.layout.layout_item_list_banner;
                break;
            case MASTHEAD:
                layout = R.layout.layout_item_masthead;
                break;
            case GOOGLE:
            // Native ads reuse the Google banner layout and load into its mainLayout.
            case NATIVE:
                layout = R.layout.layout_item_adbanner_google;
                break;
            case WEB:
                layout = R.layout.layout_item_adbanner;
                break;
            case IMAGE:
                layout = R.layout.layout_item_adbanner_image;
                break;
            default:
                // An unknown class gets a bare View with no children, and binding has no case for
                // NONE.
                return new RowViewHolder(new View(activity));
        }
        return new RowViewHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowViewHolder holder, int position) {
        final Object item = objects.get(position);
        switch (holder.getItemViewType()) {
            case VIDEO:
                Item.Video video = (Item.Video) item;
                // Video fields are read from the string map by key; a missing key gives null,
                // which shows as empty text. The view-count view is filled from the "date" entry.
                holder.txtVideoTitle.setText(video.videoObjectsString.get("title"));
                holder.txtDuration.setText(video.videoObjectsString.get("duration"));
                holder.txtViewCount.setText(video.videoObjectsString.get("date"));
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgThumbnail, video.videoObjectsString.get("thumbnail"));
                // A tap reports the type name together with the holder's position at click time.
                click(holder.itemView, "video", holder);
                break;
            case LIVE:
                Item.LiveBanner live = (Item.LiveBanner) item;
                // Live rows put the formatted viewer count into R.string.live_viewers as their
                // info line.
                banner(holder, live.avatar, live.name, live.message, activity.getString(R.string.live_viewers, Utils.formatNumber(live.viewers)), live.color);
                click(holder.itemView, "liveBanner", holder);
                break;
            case SURVEY:
                Item.SurveyBanner survey = (Item.SurveyBanner) item;
                // Poll rows use the same layout, with the formatted vote count and startedAt
                // filling R.string.poll_votes.
                banner(holder, survey.avatar, survey.name, survey.message, activity.getString(R.string.poll_votes, Utils.formatNumber(survey.viewers), survey.startedAt), survey.color);
                click(holder.itemView, "surveyBanner", holder);
                break;
            case MASTHEAD:
                Item.AdMasthead masthead = (Item.AdMasthead) item;
                // the zone's view tracking, as a row comes to show the masthead
                if (holder.ad != item) new SingleRequestClient(activity).execute(masthead.view);
                // Set after the tracking request, so only a different object bound to this row
                // sends it again.
                holder.ad = item;
                holder.txtMastheadTitle.setText(masthead.title);
                holder.txtMastheadDuration.setText(masthead.duration);
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgMastheadThumbnail, masthead.thumbnail);
                // The masthead has two tap targets: the thumbnail reports "adMastheadVideo" and
                // the link text reports "adMastheadLink".
                click(holder.imgMastheadThumbnail, "adMastheadVideo", holder);
                click(holder.txtMastheadLink, "adMastheadLink", holder);
                break;
            case GOOGLE:
                // Reloading is skipped only while the row still shows this ad and its helper is
                // still stored. After invalidateAdsIfNeeded has dropped the helper, even the same
                // row loads a fresh ad.
                if (holder.ad == item && adViewHelpers.containsKey(item)) break;
                holder.ad = item;
                // Clears the previous ad's views out of the recycled row before loading into it.
                holder.mainLayout.removeAllViews();
                String code, impression, click;
                // Reads the code and the impression and click URLs from whichever class the
                // element is. getItemViewType sends only three classes here, so anything reaching
                // the else branch is a GoogleBanner300x250Bottom.
                if (item instanceof Item.AdBanner) {
                    code = ((Item.AdBanner) item).code;
                    impression = ((Item.AdBanner) item).impression;
                    click = ((Item.AdBanner) item).click;
                } else if (item instanceof GoogleBanner300x250) {
                    code = ((GoogleBanner300x250) item).ad_id;
                    impression = ((GoogleBanner300x250) item).imp_url;
                    click = ((GoogleBanner300x250) item).click_url;
                } else {
                    code = ((GoogleBanner300x250Bottom) item).ad_id;
                    impression = ((GoogleBanner300x250Bottom) item).imp_url;
                    click = ((GoogleBanner300x250Bottom) item).click_url;
                }
                // The ad is started by AdGoogleLoader.loadAd. Its result goes into the
                // AdViewHelper stored for this object, together with the same views, ids, position
                // and the "List" label.
                adViewHelpers.put(item, new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity,
                        AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, code, impression, click, position, "List",
                        new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                                holder.containerLayout, holder.progressBar, holder.mainLayout, code, impression, click, position),
                        listener));
                break;
            case NATIVE:
                // A native ad loads once for each row and object. Unlike Google banners, it gets
                // no helper and no expiry.
                if (holder.ad == item) break;
                holder.ad = item;
                holder.mainLayout.removeAllViews();
                new AdGoogleNativeLoader(activity, listener).loadVideoListBanner(AdGoogleNativeLoader.ListenerType.HOMEPAGE,
                        (GoogleNativeAd) item, activity.getLayoutInflater(), holder.mainLayout, position);
                break;
            case WEB:
                // The web banner is reloaded on every bind, with "#FFFFFF" as the colour string.
                utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, ((Item.AdBanner) item).url, "#FFFFFF");
                break;
            case IMAGE:
                // On tap, an image banner reports its redirection and click URL. The listener is
                // replaced on each bind, so a recycled row reports its current banner.
                final Item.AdBanner banner = (Item.AdBanner) item;
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBanner, banner.banner);
                holder.imgBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onBannerClick(banner.redirection, banner.click);
                    }
                });
                break;
        }
        // Fires on every bind of the last row, so the same end can be reported more than once.
        if (position == objects.size() - 1 && listener != null) listener.onAtTheEndOfView();
    }

    /**
     * Fills the banner layout shared by live and poll rows. The colour must be a string
     * Color.parseColor accepts, such as "#RRGGBB". If parsing throws, the background falls back to
     * dark grey.
     */
    private void banner(RowViewHolder holder, String avatar, String name, String message, String info, String color) {
        holder.txtBannerName.setText(name);
        holder.txtBannerMessage.setText(message);
        holder.txtBannerInfo.setText(info);
        try {
            holder.mainLayout.setBackgroundColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            holder.mainLayout.setBackgroundColor(Color.DKGRAY);
        }
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgBannerAvatar, avatar);
    }

    /**
     * The position is read when the tap happens. It can be -1 (NO_POSITION) while the row is being
     * removed.
     */
    private void click(View view, final String type, final RowViewHolder holder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClicked(type, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Only the views of the row's own layout are found; the others stay null.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        ImageView imgThumbnail, imgBannerAvatar, imgMastheadThumbnail, imgBanner;
        TextView txtVideoTitle, txtDuration, txtViewCount, txtBannerName, txtBannerMessage, txtBannerInfo,
                txtMastheadTitle, txtMastheadDuration, txtMastheadLink;
        RelativeLayout mainLayout, containerLayout;
        ProgressBar progressBar;
        WebView webViewBanner;
        /** The ad object whose view the row holds. */
        Object ad;

        public RowViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.imgThumbnail);
            txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
            txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
            txtViewCount = (TextView) itemView.findViewById(R.id.txtViewCount);
            imgBannerAvatar = (ImageView) itemView.findViewById(R.id.imgBannerAvatar);
            txtBannerName = (TextView) itemView.findViewById(R.id.txtBannerName);
            txtBannerMessage = (TextView) itemView.findViewById(R.id.txtBannerMessage);
            txtBannerInfo = (TextView) itemView.findViewById(R.id.txtBannerInfo);
            imgMastheadThumbnail = (ImageView) itemView.findViewById(R.id.imgMastheadThumbnail);
            txtMastheadTitle = (TextView) itemView.findViewById(R.id.txtMastheadTitle);
            txtMastheadDuration = (TextView) itemView.findViewById(R.id.txtMastheadDuration);
            txtMastheadLink = (TextView) itemView.findViewById(R.id.txtMastheadLink);
            imgBanner = (ImageView) itemView.findViewById(R.id.imgBanner);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            webViewBanner = (WebView) itemView.findViewById(R.id.webViewBanner);
        }
    }
}
