/*
 * Shows a profile as one RecyclerView list. Rows holding a Profile are bound here, and every other
 * row goes to an embedded WallAdapter that reads the same list, so a position means the same row
 * in both adapters. View types come from the WallAdapter, with PROFILE kept apart as -1, and
 * holders for post rows are created by the WallAdapter too. Taps on posts reach this adapter's
 * Listener through a wrapper installed by setListener. Item changes the WallAdapter signals, such
 * as a like or hate toggle, are relayed so the RecyclerView redraws those rows.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.Profile;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.image.GlideHelper;

import java.util.ArrayList;

/**
 * A profile's rows, from the caller's own list: the user's header (avatar, name, points, and the
 * coin balance when enabled) and the user's wall posts, shown and answered as on the wall (the
 * wall's own rows, without their profile link, since this is the profile).
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onItemClicked(String from, int position);

        void onVirtualItemClick();

        void onLikeClick(String id);

        void onHateClick(String id);

        void onCommentClick(Wall.Normal normal, String from, int position);

        void onDeleteClick(String id, String from, int position);

        void onPinnedItemFound(Wall.Normal normal);

        void onAtTheEndOfView();

        void onAdFailed(int position);
    }

    /**
     * It is negative so it cannot match any WallAdapter view type, which run from 0 to 3.
     */
    private static final int PROFILE = -1;

    ArrayList<Object> objects;
    Activity activity;
    Listener listener;
    boolean viewCoinEnabled;
    /** Binds the post rows; its row changes are passed on to this adapter. */
    final WallAdapter wallAdapter;

    public ProfileAdapter(Activity activity, ArrayList<Object> objects, LocalStorage localStorage, Utils utils) {
        this.activity = activity;
        this.objects = objects;
        // The WallAdapter is built over the very same list object, so clear() and the caller's
        // changes are seen by both adapters at once.
        wallAdapter = new WallAdapter(activity, objects, localStorage, utils) {
            @Override
            void openProfile(String userId) {
            }
        };
        // This WallAdapter is set on no RecyclerView here, so its own notifications would reach
        // nothing. Only range changes are forwarded, and its notifyItemChanged arrives here as
        // onItemRangeChanged with a count of 1.
        wallAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        });
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
        // A null listener clears the wall's listener too. Otherwise each call is passed straight
        // through, except onAdLoaded, which this Listener lacks and so is dropped.
        wallAdapter.setListener(listener == null ? null : new WallAdapter.Listener() {
            public void onItemClicked(String clickOn, int position) {
                listener.onItemClicked(clickOn, position);
            }

            public void onVirtualItemClick() {
                listener.onVirtualItemClick();
            }

            public void onLikeClick(String id) {
                listener.onLikeClick(id);
            }

            public void onHateClick(String id) {
                listener.onHateClick(id);
            }

            public void onCommentClick(Wall.Normal normal, String type, int position) {
                listener.onCommentClick(normal, type, position);
            }

            public void onDeleteClick(String id, String type, int position) {
                listener.onDeleteClick(id, type, position);
            }

            public void onPinnedItemFound(Wall.Normal normal) {
                listener.onPinnedItemFound(normal);
            }

            public void onAtTheEndOfView() {
                listener.onAtTheEndOfView();
            }

            public void onAdLoaded(int position) {
            }

            public void onAdFailed(int position) {
                listener.onAdFailed(position);
            }
        });
    }

    /** Shows the coin balance in the header (the user's own profile only). */
    public void setViewCoinEnabled(boolean viewCoinEnabled) {
        this.viewCoinEnabled = viewCoinEnabled;
    }

    /** Empties the rows (the caller's list). */
    public void clear() {
        // This also empties the list the caller passed in, which the WallAdapter reads as well.
        objects.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return objects.get(position) instanceof Profile ? PROFILE : wallAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every non-profile type is built by the WallAdapter, which is what makes the cast to
        // WallAdapter.ViewHolder in onBindViewHolder hold.
        if (viewType != PROFILE) return wallAdapter.onCreateViewHolder(parent, viewType);
        // The header keeps no view fields, so a bare anonymous holder is enough and its views are
        // looked up on every bind.
        return new RecyclerView.ViewHolder(activity.getLayoutInflater().inflate(R.layout.layout_item_profile, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(objects.get(position) instanceof Profile)) {
            wallAdapter.onBindViewHolder((WallAdapter.ViewHolder) holder, position);
            return;
        }
        Profile profile = (Profile) objects.get(position);
        View view = holder.itemView;
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, (ImageView) view.findViewById(R.id.imgAvatar), profile.getAvatar());
        ((TextView) view.findViewById(R.id.txtName)).setText(profile.getName());
        ((TextView) view.findViewById(R.id.txtPoints)).setText(activity.getString(R.string.profile_points, Utils.formatNumber(String.valueOf(profile.getPoints()))));
        TextView coin = (TextView) view.findViewById(R.id.txtCoin);
        // setViewCoinEnabled does not notify the adapter, so a change shows only when the header
        // is bound again; the text is set even while hidden.
        coin.setVisibility(viewCoinEnabled ? View.VISIBLE : View.GONE);
        coin.setText(activity.getString(R.string.profile_coin, Utils.formatNumber(String.valueOf(profile.getCoin()))));
        // This covers a profile that is the only or the last row; when posts follow it, the
        // WallAdapter makes this call for the last post.
        if (position == objects.size() - 1 && listener != null) listener.onAtTheEndOfView();
    }
}
