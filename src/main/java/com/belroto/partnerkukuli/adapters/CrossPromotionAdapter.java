/*
 * Shows a list of promoted apps in a RecyclerView. onCreateViewHolder inflates one row layout,
 * AppViewHolder looks up its icon, name and rating views once, and onBindViewHolder fills them
 * from the CrossPromotion at the position. The data list is held by reference, so changes the
 * caller makes to it show after the adapter is notified. Every element must be a CrossPromotion,
 * or the cast in binding fails. The listener may be set at any time after construction, and each
 * call to it checks for null first.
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
import com.belroto.partnerkukuli.models.CrossPromotion;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.image.GlideHelper;

import java.util.ArrayList;

/**
 * The channel's other apps: each with its icon, name and rating; a tap hands the app's package
 * name to the listener. Binding the last row asks for more.
 */
public class CrossPromotionAdapter extends RecyclerView.Adapter<CrossPromotionAdapter.AppViewHolder> {
    /**
     * Callbacks to the hosting screen. onStoreClick receives the title, the row's position at
     * click time, and the value of getAndroid() as the package name.
     */
    public interface Listener {
        void onStoreClick(String title, int position, String packageName);

        void onAtTheEndOfView();
    }

    Activity context;
    ArrayList<Object> data;
    LocalStorage localStorage;
    Utils utils;
    Listener listener;

    public CrossPromotionAdapter(Activity context, ArrayList<Object> data, LocalStorage localStorage, Utils utils) {
        this.context = context;
        this.data = data;
        this.localStorage = localStorage;
        this.utils = utils;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(context.getLayoutInflater().inflate(R.layout.layout_item_cross_promotion, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        final CrossPromotion app = (CrossPromotion) data.get(position);
        holder.txtAppName.setText(app.getTitle());
        // The rating string takes two arguments: the raw rating value, and the rating count after
        // Utils.formatNumber.
        holder.txtAppRating.setText(context.getString(R.string.app_rating, app.getRatingValue(), Utils.formatNumber(app.getRatingCount())));
        GlideHelper.loadImage(context, GlideHelper.SourceType.URL, GlideHelper.Transformation.ROUNDED, holder.imgAppIcon, app.getIcon(), 12);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays right if rows have moved since. It can be -1 (NO_POSITION) while the row
                // is being removed.
                if (listener != null) listener.onStoreClick(app.getTitle(), holder.getAdapterPosition(), app.getAndroid());
            }
        });
        // Fires every time the last row is bound, rebinds included, so the same end can be
        // reported more than once. A one-row list reports it on its first bind.
        if (position == data.size() - 1 && listener != null) listener.onAtTheEndOfView();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAppIcon;
        TextView txtAppName;
        TextView txtAppRating;

        public AppViewHolder(View itemView) {
            super(itemView);
            imgAppIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
            txtAppName = (TextView) itemView.findViewById(R.id.txtAppName);
            txtAppRating = (TextView) itemView.findViewById(R.id.txtAppRating);
        }
    }
}
