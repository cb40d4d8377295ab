/*
 * Shows the ways to earn leaderboard points in a RecyclerView, mixed with ad rows. getItemViewType
 * picks a view type from each element's class. onCreateViewHolder inflates the layout for that
 * type, or an empty View for a class it does not know. onBindViewHolder then fills the row
 * according to the holder's type. The adapter's listener is passed to AdGoogleLoader for Google
 * banners. Each holder remembers which ad object it shows, so rebinding the same object does not
 * reload it.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.LeaderboardPointTableItem;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleLoader;
import com.belroto.partnerkukuli.utils.image.GlideHelper;

import java.util.ArrayList;

/**
 * How points are earned: a row per way (its image, description, points and how often it counts;
 * a way with a popup explains itself in a dialog when tapped), then the ad rows (web or Google
 * 300x250), drawn from the caller's list as it is (none while it is null). Binding the last row
 * tells the listener.
 */
public class LeaderboardPointTableAdapter extends RecyclerView.Adapter<LeaderboardPointTableAdapter.RowViewHolder> {

    public interface Listener {
        void onAdFailed(int position);

        void onAtTheEndOfView();
    }

    /**
     * View types: ITEM is LeaderboardPointTableItem, WEB is Banner300x250 and GOOGLE is
     * GoogleBanner300x250. NONE covers any other class and gets an empty row.
     */
    static final int ITEM = 0, WEB = 1, GOOGLE = 2, NONE = 3;

    Activity activity;
    int layoutResourceId;
    ArrayList<Object> objects;
    Utils utils;
    LocalStorage localStorage;
    Listener listener;

    public LeaderboardPointTableAdapter(Activity activity, int layoutResourceId, ArrayList<Object> objects, Utils utils, LocalStorage localStorage) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.objects = objects;
        this.utils = utils;
        this.localStorage = localStorage;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. The other methods index the list directly, and RecyclerView
        // only calls them for positions below this count.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = objects.get(position);
        // The classes are tested in this order. An element that matches none of them, null
        // included, becomes NONE.
        return item instanceof LeaderboardPointTableItem ? ITEM : item instanceof Banner300x250 ? WEB : item instanceof GoogleBanner300x250 ? GOOGLE : NONE;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A bare View with no children. Every lookup in the holder finds null, and binding has no
        // case for NONE.
        if (viewType == NONE) return new RowViewHolder(new View(activity));
        // ITEM rows use the layout the caller passed in, so its view ids must be the ones
        // RowViewHolder looks up.
        int layout = viewType == ITEM ? layoutResourceId : viewType == WEB ? R.layout.layout_item_adbanner : R.layout.layout_item_adbanner_google;
        return new RowViewHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowViewHolder holder, int position) {
        final Object item = objects.get(position);
        switch (holder.getItemViewType()) {
            case ITEM:
                final LeaderboardPointTableItem way = (LeaderboardPointTableItem) item;
                holder.txtDescription.setText(way.getDescription());
                // Built as a plus sign, the formatted points, a space and the localized
                // R.string.points word.
                holder.txtPoints.setText("+" + Utils.formatNumber(way.getPoints()) + " " + activity.getString(R.string.points));
                holder.txtTimeout.setText(way.getTimeout());
                // A null or empty timeout hides the view, so the row leaves no space for it.
                holder.txtTimeout.setVisibility(way.getTimeout() == null || way.getTimeout().isEmpty() ? View.GONE : View.VISIBLE);
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgActivity, way.getImage());
                // Set on every bind, and set to null when the way has no popup, so a recycled row
                // does not keep the previous way's dialog.
                holder.itemView.setOnClickListener(!way.isPopupStatus() ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(activity).setTitle(way.getPopupTitle()).setMessage(way.getPopupDescription())
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                });
                break;
            case WEB:
                // The web banner is reloaded on every bind, unlike the Google case below.
                utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, ((Banner300x250) item).url, "#FFFFFF");
                break;
            case GOOGLE:
                // a row keeps the ad it loaded; a failed one is taken off the list (onAdFailed)
                if (holder.ad == item) break;
                // Recorded before loading, so a later rebind of the same object on this row keeps
                // the ad already shown.
                holder.ad = item;
                // Clears the previous ad's views out of the recycled row before the new ad loads
                // into it.
                holder.mainLayout.removeAllViews();
                GoogleBanner300x250 banner = (GoogleBanner300x250) item;
                // The bound position is handed to the loader with the listener. It stays fixed, so
                // it no longer matches if rows shift before the load finishes.
                new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.LEADERBOARD, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                        holder.containerLayout, holder.progressBar, holder.mainLayout, banner.ad_id, banner.imp_url, banner.click_url, position);
                break;
        }
        // Fires on every bind of the last row, so the listener can hear about the same end more
        // than once.
        if (position == objects.size() - 1 && listener != null) listener.onAtTheEndOfView();
    }

    /**
     * Only the views of the row's own layout are found; the others stay null.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        ImageView imgActivity;
        TextView txtDescription, txtPoints, txtTimeout;
        WebView webViewBanner;
        RelativeLayout mainLayout, containerLayout;
        ProgressBar progressBar;
        /** The ad object whose view the row holds. */
        Object ad;

        public RowViewHolder(View itemView) {
            super(itemView);
            imgActivity = (ImageView) itemView.findViewById(R.id.imgActivity);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            txtPoints = (TextView) itemView.findViewById(R.id.txtPoints);
            txtTimeout = (TextView) itemView.findViewById(R.id.txtTimeout);
            webViewBanner = (WebView) itemView.findViewById(R.id.webViewBanner);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
