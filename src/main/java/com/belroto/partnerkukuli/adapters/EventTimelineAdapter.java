/*
 * Fills a ListView with calendar events through the ArrayAdapter base, which keeps the list given
 * to the constructor. getView reuses a recycled row and its ViewHolder through the view's tag,
 * then binds the EventTimelineItem at that position. Click listeners are attached anew on each
 * bind, because a recycled row still carries the previous item's listeners. A like toggles the
 * item itself and redraws the list through notifyDataSetChanged, while the listener gets the
 * item's id. Adding to the calendar hands the listener the whole item.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.EventTimelineItem;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.image.GlideHelper;

import java.util.ArrayList;

/**
 * The channel's calendar events in a list: each with its image, name, dates, description, like
 * count and like state, and an add-to-calendar action. Binding the last row asks for more.
 */
public class EventTimelineAdapter extends ArrayAdapter<Object> {
    /**
     * Callbacks to the hosting screen. Every call site checks for a null listener, so leaving it
     * unset just ignores the taps.
     */
    public interface Listener {
        void onAddToCalendar(EventTimelineItem eventTimelineItem);

        void onAtTheEndOfView();

        void onLikeClick(String id);
    }

    Activity context;
    int layoutResourceId;
    LocalStorage localStorage;
    Utils utils;
    Listener listener;
    /**
     * Taken once from the activity, so every inflation in getView reuses it.
     */
    LayoutInflater inflater;

    public EventTimelineAdapter(Activity context, int layoutResourceId, ArrayList<Object> data, LocalStorage localStorage, Utils utils) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.localStorage = localStorage;
        this.utils = utils;
        inflater = context.getLayoutInflater();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: the row is inflated and its views
        // cached in a ViewHolder stored as the tag. Otherwise the tag already holds that holder.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EventTimelineItem item = (EventTimelineItem) getItem(position);

        holder.txtEventName.setText(item.getName());
        holder.txtEventDescription.setText(item.getDescription());
        // From start to finish (epoch seconds), in the device's language and time zone.
        holder.txtEventDate.setText(DateUtils.formatDateRange(context, Long.parseLong(item.getStart()) * 1000,
                Long.parseLong(item.getFinish()) * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        GlideHelper.loadImage(context, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgEvent, item.getIconURL());
        holder.txtEventLikes.setText(Utils.formatNumber(item.getLikes()));
        // The like icon goes to the left of the count; 0 for the other three sides means no
        // drawable there.
        holder.txtEventLikes.setCompoundDrawablesWithIntrinsicBounds(item.isLiked() ? R.drawable.ic_liked : R.drawable.ic_like, 0, 0, 0);

        holder.txtEventLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLikeClick(item.getId());
                // Shown at once; the stored state changes as the request is sent.
                item.setLiked(!item.isLiked());
                // The count is adjusted after the toggle. A newly liked item goes from "12" to
                // "13", and an unliked one from "13" back to "12". The stored count must be a
                // plain integer string for parseInt.
                item.setLikes(String.valueOf(Integer.parseInt(item.getLikes()) + (item.isLiked() ? 1 : -1)));
                // Redraws the visible rows, so this row shows its new icon and count.
                notifyDataSetChanged();
            }
        });
        holder.txtAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAddToCalendar(item);
            }
        });

        // Asks for more every time the last row is drawn, which can happen again as the list
        // scrolls or redraws.
        if (position == getCount() - 1 && listener != null) listener.onAtTheEndOfView();
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Its view lookups run once for each
     * inflated row.
     */
    static class ViewHolder {
        ImageView imgEvent;
        TextView txtEventName;
        TextView txtEventDate;
        TextView txtEventDescription;
        TextView txtEventLikes;
        TextView txtAddToCalendar;

        ViewHolder(View view) {
            imgEvent = (ImageView) view.findViewById(R.id.imgEvent);
            txtEventName = (TextView) view.findViewById(R.id.txtEventName);
            txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
            txtEventDescription = (TextView) view.findViewById(R.id.txtEventDescription);
            txtEventLikes = (TextView) view.findViewById(R.id.txtEventLikes);
            txtAddToCalendar = (TextView) view.findViewById(R.id.txtAddToCalendar);
        }
    }
}
