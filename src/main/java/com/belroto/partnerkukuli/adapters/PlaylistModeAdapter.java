/*
 * Feeds a RecyclerView from a playlist's shared list of videos and Google banner objects, choosing
 * a video row or an ad row for each object by its class. Video rows are filled from each video's
 * string map and report taps through Listener with the row's current adapter position. Ad rows
 * start a load through AdGoogleLoader on first bind and keep an AdViewHelper in a map keyed by
 * position. The screen can fetch those helpers by position, and calling invalidateAdsIfNeeded lets
 * expired ads load again on their next bind. The loaders and helpers get the listener held when
 * the row is bound, so setListener should come first.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleLoader;
import com.belroto.partnerkukuli.utils.ads.AdViewHelper;
import com.belroto.partnerkukuli.utils.image.GlideHelper;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list under the video player: the playlist's videos, the one at currentPosition highlighted,
 * and the Google 300x250 banners the screen inserts into the same list. It reads the playlist's
 * own list, so insertions and removals show once the adapter is notified.
 */
public class PlaylistModeAdapter extends RecyclerView.Adapter<PlaylistModeAdapter.ItemViewHolder> {

    public interface Listener {
        void onVideoClick(Item.Video video, int position);

        void onAdFailed(int position);

        void onAdLoaded(int position);
    }

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;

    ArrayList<Object> objects;
    /**
     * Index in objects of the playing video, whose row gets the highlight; ad rows count in this
     * index too, since they sit in the same list.
     */
    int currentPosition;
    Activity activity;
    Utils utils;
    LocalStorage localStorage;
    Listener listener;
    /**
     * Both fonts load once in the constructor and stay null if reading the assets throws; binding
     * then keeps the layout's own typeface.
     */
    Typeface tfMedium;
    Typeface tfRegular;
    LayoutInflater inflater;
    /**
     * One helper per ad row, by position, made when the row is first bound.
     */
    HashMap<Integer, AdViewHelper> adViewHelpers = new HashMap<>();

    public PlaylistModeAdapter(Activity activity, Item.Playlist playlist, int currentPosition, Utils utils, LocalStorage localStorage) {
        this.activity = activity;
        this.objects = playlist.objects;
        this.currentPosition = currentPosition;
        this.utils = utils;
        this.localStorage = localStorage;
        try {
            this.tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            this.tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        inflater = activity.getLayoutInflater();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView imgThumbnail;
        TextView txtVideoTitle;
        TextView txtDuration;
        RelativeLayout containerLayout;
        ProgressBar progressBar;

        ItemViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.imgThumbnail);
            txtVideoTitle = (TextView) itemView.findViewById(R.id.txtVideoTitle);
            txtDuration = (TextView) itemView.findViewById(R.id.txtDuration);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Only the two banner classes count as ads; every other object is cast to Item.Video in
     * onBindViewHolder, which throws ClassCastException for anything else.
     */
    private static boolean isAd(Object item) {
        return item instanceof GoogleBanner300x250 || item instanceof GoogleBanner300x250Bottom;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(objects.get(position)) ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad rows and video rows inflate different layouts, so a holder finds only the views its
        // own layout has and the rest are null.
        return new ItemViewHolder(inflater.inflate(viewType == TYPE_AD ? R.layout.layout_item_adbanner_google
                : R.layout.layout_item_playlist_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        Object item = objects.get(position);
        if (isAd(item)) {
            // A load starts only when this position has no helper yet, so rebinding the row, for
            // example after scrolling away and back, starts no second load.
            if (adViewHelpers.get(position) == null) {
                String adId, impression, click;
                if (item instanceof GoogleBanner300x250) {
                    GoogleBanner300x250 banner = (GoogleBanner300x250) item;
                    adId = banner.ad_id;
                    impression = banner.imp_url;
                    click = banner.click_url;
                } else {
                    GoogleBanner300x250Bottom banner = (GoogleBanner300x250Bottom) item;
                    adId = banner.ad_id;
                    impression = banner.imp_url;
                    click = banner.click_url;
                }
                // The loader gets the row's container, progress bar and main layout, the banner's
                // ad id, impression and click URLs, and the row position; the returned AdView is
                // then kept in the helper.
                AdView adView = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.PLAYLIST,
                        AdGoogleLoader.Size.MEDIUM_RECTANGLE, holder.containerLayout, holder.progressBar, holder.mainLayout,
                        adId, impression, click, position);
                adViewHelpers.put(position, new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout,
                        activity, listener, position, click, impression, adId, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                        AdGoogleLoader.ListenerType.PLAYLIST, "Playlist", adView));
            }
            return;
        }
        final Item.Video video = (Item.Video) item;
        holder.txtVideoTitle.setText(video.videoObjectsString.get("title"));
        holder.txtDuration.setText(video.videoObjectsString.get("duration"));
        if (tfMedium != null) holder.txtVideoTitle.setTypeface(tfMedium);
        if (tfRegular != null) holder.txtDuration.setTypeface(tfRegular);
        // Alpha 0x33 over white is about 20% translucent white for the current video. Every other
        // row is reset to transparent, because a recycled holder may still carry the highlight.
        holder.mainLayout.setBackgroundColor(position == currentPosition ? Color.parseColor("#33FFFFFF") : Color.TRANSPARENT);
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CENTERCROP, holder.imgThumbnail,
                video.videoObjectsString.get("thumbnail"));
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so the index stays right after rows
                // above are inserted or removed; it is -1 (NO_POSITION) while the row is being
                // removed.
                if (listener != null) listener.onVideoClick(video, holder.getAdapterPosition());
            }
        });
    }

    /**
     * The helper of the ad row at a position; null for a video row or an ad not bound yet.
     */
    public AdViewHelper getAdViewHelperForPosition(int position) {
        // Out-of-range positions return null, and so does a row that now holds a video, even if
        // the map still has an entry under that number.
        if (position < 0 || position >= objects.size() || !isAd(objects.get(position))) return null;
        return adViewHelpers.get(position);
    }

    /**
     * Drops the helpers of expired ads, so that the next bind of their rows loads fresh ones.
     */
    public void invalidateAdsIfNeeded() {
        // The keys are copied first, because removing from a HashMap while iterating its keySet
        // throws ConcurrentModificationException.
        for (Integer position : new ArrayList<>(adViewHelpers.keySet())) {
            if (adViewHelpers.get(position).isExpired()) adViewHelpers.remove(position);
        }
    }
}
