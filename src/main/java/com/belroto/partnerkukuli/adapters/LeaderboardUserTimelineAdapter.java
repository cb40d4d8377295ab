/*
 * Shows a leaderboard in a RecyclerView, with each row type chosen by its element's class: an
 * image banner, a header with week and month tabs, or a user ranking. currentShown is set once in
 * the constructor and this adapter has no setter for it. So onHeaderClick only reports the tapped
 * tab's name, and the bold tab changes only with a new adapter. A banner's view-tracking request
 * is sent once for each row that comes to show that banner, tracked through the holder's ad field.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.adlib.model.LeaderboardBanner;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.LeaderboardHeader;
import com.belroto.partnerkukuli.models.LeaderboardUser;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.image.GlideHelper;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;

import java.util.ArrayList;

/**
 * A ranking of the leaderboard, drawn from the caller's list as it is: the banner ad, the header
 * with the week and month tabs (the shown one, currentShown, in bold), and the users with their
 * position, avatar, name, badge and points. Binding the last row asks for more.
 */
public class LeaderboardUserTimelineAdapter extends RecyclerView.Adapter<LeaderboardUserTimelineAdapter.RowViewHolder> {

    public interface Listener {
        /** clickViewName is the tab tapped: "week" or "month". */
        void onHeaderClick(String clickViewName);

        void onAtTheEndOfView();

        void onBannerClick(String redirection, String url);
    }

    /**
     * View types. Any element that is neither a header nor a banner is treated as USER.
     */
    static final int USER = 0, HEADER = 1, BANNER = 2;

    Activity activity;
    int layoutResourceId;
    ArrayList<Object> objects;
    String currentShown;
    Utils utils;
    LocalStorage localStorage;
    Listener listener;

    public LeaderboardUserTimelineAdapter(Activity activity, int layoutResourceId, ArrayList<Object> objects, String currentShown, Utils utils, LocalStorage localStorage) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.objects = objects;
        this.currentShown = currentShown;
        this.utils = utils;
        this.localStorage = localStorage;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = objects.get(position);
        // A class that is not listed falls to USER and gets the caller's row layout.
        // onBindViewHolder fills that row only if the element is a LeaderboardUser.
        return item instanceof LeaderboardHeader ? HEADER : item instanceof LeaderboardBanner ? BANNER : USER;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // USER rows use the layout passed to the constructor, so its view ids must be the ones
        // RowViewHolder looks up.
        int layout = viewType == HEADER ? R.layout.layout_item_leaderboard_header
                : viewType == BANNER ? R.layout.layout_item_adbanner_image : layoutResourceId;
        return new RowViewHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        Object item = objects.get(position);
        // Branches on the element's class rather than holder.getItemViewType(). Both come from the
        // same tests in getItemViewType, so they agree.
        if (item instanceof LeaderboardHeader) {
            tab(holder.txtWeek, "week");
            tab(holder.txtMonth, "month");
        } else if (item instanceof LeaderboardBanner) {
            final LeaderboardBanner banner = (LeaderboardBanner) item;
            // the zone's view tracking, as a row comes to show the banner
            if (holder.ad != item) new SingleRequestClient(activity).execute(banner.view);
            // Set after the request, so rebinding the same banner on this row does not send the
            // view again. A different row bound to this banner does send it.
            holder.ad = item;
            GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBanner, banner.banner);
            // The listener is replaced on each bind, so a tap reports this banner's redirection
            // and click URL.
            holder.imgBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onBannerClick(banner.redirection, banner.click);
                }
            });
        } else if (item instanceof LeaderboardUser) {
            LeaderboardUser user = (LeaderboardUser) item;
            holder.txtPosition.setText(String.valueOf(user.getPosition()));
            holder.txtName.setText(user.getName());
            // The formatted points, followed by the localized R.string.points word.
            holder.txtPoints.setText(Utils.formatNumber(user.getPoint()) + " " + activity.getString(R.string.points));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, user.getAvatar());
            // The badge shows only when the badge object is non-null and its image is a non-empty
            // string; getImage() must not be null here. Otherwise the view turns INVISIBLE, which
            // keeps its space in the row.
            if (user.getBadge() != null && !user.getBadge().getImage().isEmpty()) {
                GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBadge, user.getBadge().getImage());
                holder.imgBadge.setVisibility(View.VISIBLE);
            } else {
                holder.imgBadge.setVisibility(View.INVISIBLE);
            }
        }
        // Fires on every bind of the last row, so the same end can be reported more than once.
        if (position == objects.size() - 1 && listener != null) listener.onAtTheEndOfView();
    }

    /**
     * Styles one header tab: bold when its name equals currentShown, normal otherwise. With
     * currentShown "week", txtWeek is bold and txtMonth normal. A tap reports the name given here,
     * not the view's text.
     */
    private void tab(TextView tab, final String name) {
        tab.setTypeface(null, name.equals(currentShown) ? Typeface.BOLD : Typeface.NORMAL);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onHeaderClick(name);
            }
        });
    }

    /**
     * Only the views of the row's own layout are found; the others stay null.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        TextView txtWeek, txtMonth, txtPosition, txtName, txtPoints;
        ImageView imgBanner, imgAvatar, imgBadge;
        /** The banner whose view tracking the row has requested. */
        Object ad;

        public RowViewHolder(View itemView) {
            super(itemView);
            txtWeek = (TextView) itemView.findViewById(R.id.txtWeek);
            txtMonth = (TextView) itemView.findViewById(R.id.txtMonth);
            imgBanner = (ImageView) itemView.findViewById(R.id.imgBanner);
            txtPosition = (TextView) itemView.findViewById(R.id.txtPosition);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtPoints = (TextView) itemView.findViewById(R.id.txtPoints);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            imgBadge = (ImageView) itemView.findViewById(R.id.imgBadge);
        }
    }
}
