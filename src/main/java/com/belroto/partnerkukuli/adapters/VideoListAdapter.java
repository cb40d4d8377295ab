/*
 * Lists videos in a ListView through a BaseAdapter. Only Item.Video entries get a visible row
 * filled from their string map; any other entry is turned into a hidden view. Each time the last
 * row is built while status is true, the listener is told the end of the list was reached.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.image.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    static class ViewHolder
    {
        ImageView imgThumbnail;
        TextView txtVideoTitle;
        TextView txtDuration;
        TextView txtViewCount;
    }

    public interface Listener {
        void onAtTheEndOfView();
    }

    private List<Object> objects = null;
    /**
     * Decides whether building the last row triggers onAtTheEndOfView.
     */
    boolean status = false;
    private Activity activity;
    Listener listener;
    Utils utils;
    Typeface tfMedium;
    Typeface tfRegular;
    LayoutInflater inflater;

    public VideoListAdapter(Activity activity, ArrayList<Object> data, boolean status, Utils utils) {
        this.activity = activity;
        this.objects = data;
        this.status = status;
        this.utils = utils;

        // Unlike the other adapters, a font that fails to load is not caught here, so it ends the
        // constructor.
        this.tfMedium = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Medium.ttf");
        this.tfRegular = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Regular.ttf");

        inflater = activity.getLayoutInflater();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Entries that are not Item.Video leave item null and end up as a hidden row.
        Item.Video item = objects.get(position) instanceof Item.Video? (Item.Video) objects.get(position) : null;

        assert this.objects != null;
        if(item != null) {
            ViewHolder viewHolder = new ViewHolder();

            // Each call inflates a new row and a new holder, replacing whatever convertView was
            // passed in.
            convertView = inflater.inflate(R.layout.layout_item_video, parent, false);
            viewHolder.txtVideoTitle = (TextView) convertView.findViewById(R.id.txtVideoTitle);
            viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
            viewHolder.txtViewCount = (TextView) convertView.findViewById(R.id.txtViewCount);
            viewHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);

            if (this.tfMedium != null) {
                viewHolder.txtVideoTitle.setTypeface(this.tfMedium);
            }

            if (this.tfRegular != null) {
                viewHolder.txtDuration.setTypeface(this.tfRegular);
            }

            // All four values come from the item's string map under the keys "title", "duration",
            // "date" and "thumbnail". The "date" value is what fills txtViewCount.
            viewHolder.txtVideoTitle.setText(item.videoObjectsString.get("title"));
            viewHolder.txtDuration.setText(item.videoObjectsString.get("duration"));
            viewHolder.txtViewCount.setText(item.videoObjectsString.get("date"));
            GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, viewHolder.imgThumbnail, item.videoObjectsString.get("thumbnail"));
        }

        if (item == null) {
            // A null convertView gets a bare View, so getView never returns null. GONE keeps the
            // hidden row from taking space.
            if (convertView == null) convertView = new View(activity);
            convertView.setVisibility(View.GONE);
        }

        if (this.objects != null) {
            // With 10 entries this fires when position 9 is built. It fires again each time that
            // row is rebuilt, whether or not the last entry is a video.
            if (position + 1 == this.objects.size()) {
                if (this.status) {
                    if(this.listener != null) this.listener.onAtTheEndOfView();
                }
            }
        }

        return convertView;
    }
}
