/*
 * Shows one survey as a RecyclerView list that mixes four kinds of row: survey choices, one Google
 * medium-rectangle ad, web-view banners and a closing text row. getItemViewType maps each object's
 * class to a type code, onCreateViewHolder inflates the matching layout, and ItemViewHolder looks
 * up only that layout's views. onBindViewHolder then fills the row, reading vote state and display
 * settings from LocalStorage. The Google ad is loaded once and kept in adViewHelper until
 * invalidateAdsIfNeeded drops it after it expires.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.valuebarlib.ValueBar;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.SurveyBottomItem;
import com.belroto.partnerkukuli.models.SurveyItem;
import com.belroto.partnerkukuli.utils.Theme;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleLoader;
import com.belroto.partnerkukuli.utils.ads.AdViewHelper;

import java.util.ArrayList;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.ItemViewHolder> {
    /**
     * Survey taps go to onClickedSurvey. The ad callbacks are handed to the ad loader when the
     * Google row is bound, so setListener must be called before that bind or the ad is created
     * without a listener.
     */
    public interface Listener {
        void onClickedSurvey(String itemId, int position);

        void onAdLoaded(int position);

        void onAdFailed(int position);
    }

    /**
     * Holds the caller's list itself, not a copy, so the caller's changes show up here once the
     * adapter is notified.
     */
    public ArrayList<Object> objects = new ArrayList<>();
    int layoutResourceId;
    Activity activity;
    Listener listener;
    Utils utils;
    LocalStorage localStorage;
    /**
     * Stays null until the first Google banner row is bound, and at most one helper exists at a
     * time.
     */
    AdViewHelper adViewHelper;
    Typeface tfMedium;
    Typeface tfRegular;
    LayoutInflater inflater;
    GradientDrawable shape;

    public SurveyAdapter(final Activity activity, int layoutResourceId, ArrayList<Object> objects, Utils utils, LocalStorage localStorage) {
        this.layoutResourceId = layoutResourceId;
        this.activity = activity;
        this.objects = objects;
        this.utils = utils;
        this.localStorage = localStorage;

        // If the fonts cannot be loaded, the NullPointerException is caught and the typefaces stay
        // null, and binding then keeps the layout's default font.
        try {
            this.tfMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            this.tfRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Theme.DARK_VIBRANT_BACKGROUND is static and shared, so this overwrites it for every
        // reader. The current value is kept when storage has no such key.
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);

        // A fill with 8-pixel rounded corners in the theme background colour read just above.
        shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setColor(Theme.DARK_VIBRANT_BACKGROUND);
        inflater = activity.getLayoutInflater();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ValueBar valueBar;
        ImageView imageView;
        TextView txtSurveyItem;
        RelativeLayout mainLayout;
        RelativeLayout containerLayout;
        WebView webViewBanner;
        ProgressBar progressBar;
        TextView txtSurveyInfo;
        TextView txtPercentage;
        /**
         * Uses the same codes as getItemViewType, and decides which of the fields below are set;
         * the others stay null.
         */
        int type = 0;

        public ItemViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;

            if (this.type == 0) {
                this.valueBar = (ValueBar) itemView.findViewById(R.id.valueBar);
                this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
                this.txtSurveyItem = (TextView) itemView.findViewById(R.id.txtSurveyItem);
                this.txtPercentage = (TextView) itemView.findViewById(R.id.txtPercentage);
            } else if (this.type == 2) {
                this.webViewBanner = (WebView) itemView.findViewById(R.id.webViewBanner);
            } else if (this.type == 3) {
                this.txtSurveyInfo = (TextView) itemView.findViewById(R.id.txtSurveyInfo);
            } else if (this.type == 1) {
                this.containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }

            // Looked up for every type: survey rows take their click on it, and the Google ad
            // loader is given it.
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
        }
    }

    public AdViewHelper getAdViewHelper() {
        return adViewHelper;
    }

    /**
     * Scans the list in order and returns the first SurveyItem whose id equals itemId, or null if
     * none matches. Other kinds of row are skipped.
     */
    public SurveyItem getItemById(String itemId) {
        for (Object item: objects) {
            if (item instanceof SurveyItem) {
                if (((SurveyItem) item).getId().equals(itemId)) {
                    return (SurveyItem) item;
                }
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 0: survey item, 1: Google banner, 2: web banner, 3: survey bottom text
    @Override
    public int getItemViewType(int position) {
        // Checks run SurveyItem, then GoogleBanner300x250, then SurveyBottomItem. Anything else
        // falls to type 2, the web-banner layout.
        return (objects.get(position) instanceof SurveyItem)? 0 : (objects.get(position) instanceof GoogleBanner300x250)? 1 : (objects.get(position) instanceof SurveyBottomItem)? 3 : 2;
    }

    /**
     * Only an expired helper is dropped, so the next bind of the Google row loads a fresh ad.
     */
    public void invalidateAdsIfNeeded() {
        if (adViewHelper != null) {
            if (adViewHelper.isExpired()) {
                adViewHelper = null;
            }
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        if (holder.type == 0) {
            // Uses the holder's current adapter position, which can differ from the position
            // argument once items have moved.
            final SurveyItem surveyItem = (SurveyItem) objects.get(holder.getAdapterPosition());

            if (this.tfMedium != null) {
                holder.txtSurveyItem.setTypeface(this.tfMedium);
                holder.txtPercentage.setTypeface(this.tfMedium);
            }

            holder.txtSurveyItem.setText(surveyItem.getLabel());

            // An item with status true counts as done: it gets the done icon and takes no taps.
            // Other items report their id when tapped.
            if (!surveyItem.isStatus()) {
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, so it reflects any moves made after
                        // binding.
                        if(listener != null) listener.onClickedSurvey(surveyItem.getId(), holder.getAdapterPosition());
                    }
                });
            } else {
                holder.mainLayout.setOnClickListener(null);
                holder.mainLayout.setClickable(false);
            }
            if (surveyItem.isStatus()) {
                holder.imageView.setImageResource(R.drawable.ic_survey_done_small);
            } else {
                // Resource 0 clears any done icon left behind by a recycled holder.
                holder.imageView.setImageResource(0);
            }

            // The vote key carries the current poll id: a poll id of "7" reads "survey_voted_7".
            // An empty result means no vote was recorded.
            String voteStatus = localStorage.getString("survey_voted_" + localStorage.getString("settings.poll.id", ""), "");
            String displayVotePercentage = localStorage.getString("settings.poll.showVotes", "false");

            // Percentages appear only after a vote for this poll has been recorded and showVotes
            // is exactly "true". Otherwise the bar and text are hidden but still take up their
            // space.
            if (!voteStatus.equals("") && displayVotePercentage.equals("true")) {
                valueBarInitialize(holder.valueBar, surveyItem.getPercentage());
                holder.valueBar.setValue(surveyItem.getPercentage());
                // The sign goes first: a percentage of 42 shows as "%42".
                String percentage = "%" + surveyItem.getPercentage();
                holder.txtPercentage.setText(percentage);

                holder.valueBar.setVisibility(View.VISIBLE);
                holder.txtPercentage.setVisibility(View.VISIBLE);
            } else {
                holder.valueBar.setVisibility(View.INVISIBLE);
                holder.txtPercentage.setVisibility(View.INVISIBLE);
            }
        } else if (holder.type == 1) {
            final GoogleBanner300x250 googleBanner = (GoogleBanner300x250) objects.get(holder.getAdapterPosition());

            // Only the first bind creates the ad. Rebinding the Google row leaves the existing
            // AdView in place until invalidateAdsIfNeeded clears the helper.
            if (adViewHelper == null) {
                AdView adView = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.SURVEY, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                        holder.containerLayout, holder.progressBar, holder.mainLayout,
                        googleBanner.ad_id, googleBanner.imp_url, googleBanner.click_url, holder.getAdapterPosition());

                adViewHelper = new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity,
                        "Survey", adView, holder.getAdapterPosition(),
                        googleBanner.click_url,
                        googleBanner.imp_url,
                        googleBanner.ad_id,
                        AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                        AdGoogleLoader.ListenerType.SURVEY,
                        listener);
            }
        } else if (holder.type == 3) {
            SurveyBottomItem surveyBottomItem = (SurveyBottomItem) objects.get(holder.getAdapterPosition());
            holder.txtSurveyInfo.setText(surveyBottomItem.getText());
        } else if (objects.get(holder.getAdapterPosition()) instanceof Banner300x250) {
            Banner300x250 banner300x250 = (Banner300x250) objects.get(holder.getAdapterPosition());
            // Loads the banner's url into the row's WebView with a white background.
            utils.getAdWebViewLoader().loadWebView(activity, holder.webViewBanner, banner300x250.url, "#FFFFFF");
        }
    }

    @Override
    public SurveyAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;

        // getItemViewType yields only 0 to 3, so every row gets a layout. Survey rows use the
        // layout id given to the constructor.
        switch (viewType) {
            case 0:
                holder = new ItemViewHolder(inflater.inflate(this.layoutResourceId, parent, false), 0);
                break;
            case 2:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner, parent, false), 2);
                break;
            case 3:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_survey_bottom, parent, false), 3);
                break;
            case 1:
                holder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_adbanner_google, parent, false), 1);
                break;
        }

        return holder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets up a bar for display only, with no text, touch or border. Its range is 0 to 100 in
     * steps of 1, in one grey for both fill and overlay, and it animates from 0 up to the
     * percentage over a duration of 1000.
     */
    public void valueBarInitialize(ValueBar valueBar, int percentage) {
        valueBar.setDrawMinMaxText(false);
        valueBar.setDrawValueText(false);
        valueBar.setClickable(false);
        valueBar.setTouchEnabled(false);
        valueBar.setDrawBorder(false);
        valueBar.setInterval(1f);
        valueBar.setMinMax(0f, 100f);
        valueBar.setOverlayColor(Color.parseColor("#A9A9A9"));
        valueBar.setColor(Color.parseColor("#A9A9A9"));
        valueBar.animate(0f,percentage ,1000 );
    }
}
