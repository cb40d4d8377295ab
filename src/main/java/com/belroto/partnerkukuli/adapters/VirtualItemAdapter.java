/*
 * Lists purchasable channel items in a RecyclerView, each with an image, a name and a price. Items
 * priced in "real" currency show a "TL" price and report taps through onClickReal. Items priced in
 * "coin" are checked against the user balance kept in LocalStorage: the row is dimmed when the
 * user cannot afford it, and a tap reports whether the purchase is affordable. Each bind resets
 * alpha, price and click handler so a recycled holder keeps nothing from the item it showed
 * before.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.ChannelItems;
import com.belroto.partnerkukuli.utils.Theme;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.image.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class VirtualItemAdapter extends RecyclerView.Adapter<VirtualItemAdapter.ItemViewHolder> {
    public interface Listener {
        void onItemBuy(ChannelItems channelItem, boolean status);

        void onClickReal(ChannelItems channelItem);
    }

    public List<ChannelItems> data = new ArrayList<>();
    int layoutResourceId;
    Context context;
    Listener listener;
    Utils utils;
    LocalStorage localStorage;
    Typeface tfMedium;
    Typeface tfRegular;
    LayoutInflater inflater;

    public VirtualItemAdapter(Context context, int layoutResourceId, List<ChannelItems> data, Utils utils, LocalStorage localStorage) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.utils = utils;
        this.localStorage = localStorage;

        try {
            this.tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            this.tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Overwrites the shared static theme colour from storage, keeping the current value when
        // the key is absent.
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);

        // The context must be an Activity. Any other Context makes this cast throw
        // ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final ChannelItems channelItem = data.get(holder.getAdapterPosition());

        // Rows at position 3 and later lose the layout's padding. Rows 0 to 2 keep it.
        if (holder.getAdapterPosition() >= 3) {
            holder.mainLayout.setPadding(0,0,0,0);
        }

        if (this.tfMedium != null) {
            holder.txtItemName.setTypeface(this.tfMedium);
            holder.txtItemPrice.setTypeface(this.tfMedium);
        }

        // The image is loaded only when the string is not the literal "null".
        if (!channelItem.getImage().equals("null")) {
            GlideHelper.loadImage(context, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgVirtualItem, channelItem.getImage());
        }

        // A recycled holder may come dimmed from an item the user could not afford.
        holder.mainLayout.setAlpha(1f);

        if (channelItem.getCurrency().equals("real")) {
            // Placeholder drawables go on the left and right of the price.
            holder.txtItemPrice.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_empty_holder), null, ContextCompat.getDrawable(context, R.drawable.ic_empty_holder), null);

            // A cost without a comma or dot is passed through Utils.formatNumber. A cost that
            // already has one is shown as it stands.
            String price = !channelItem.getCost().contains(",") && !channelItem.getCost().contains(".")?
                    Utils.formatNumber(channelItem.getCost()):
                    channelItem.getCost();

            // Real-currency prices get the " TL" suffix. Coin prices below do not.
            price += " TL";

            holder.txtItemPrice.setText(price);

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClickReal(channelItem);
                }
            });
        } else if (channelItem.getCurrency().equals("coin")) {
            String price = !channelItem.getCost().contains(",") && !channelItem.getCost().contains(".")?
                    Utils.formatNumber(channelItem.getCost()):
                    channelItem.getCost();

            holder.txtItemPrice.setText(price);

            // The balance defaults to "0" when none is stored. A balance or cost that is not
            // numeric after the separators are stripped makes parseInt throw
            // NumberFormatException.
            String userCurrentCoin = localStorage.getString("belroto_user_balance", "0");
            // A cost given with separators ("1.500") is read without them.
            if (Integer.parseInt(userCurrentCoin) < Integer.parseInt(channelItem.getCost().replaceAll("[,.]", ""))) {
                // A balance of "1200" against a cost of "1.500" compares 1200 with 1500, so the
                // row is dimmed to half opacity.
                holder.mainLayout.setAlpha(0.5f);
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The balance is read again at tap time, so a change made after binding
                    // decides the flag. That flag, true only when balance is at least cost, goes
                    // to onItemBuy.
                    String userCurrentCoin = localStorage.getString("belroto_user_balance", "0");
                    if (Integer.parseInt(userCurrentCoin) < Integer.parseInt(channelItem.getCost().replaceAll("[,.]", ""))) {
                        if (listener != null) listener.onItemBuy(channelItem, false);
                    } else {
                        if (listener != null) listener.onItemBuy(channelItem, true);
                    }
                }
            });
        } else {
            // A recycled holder keeps no price or tap of the item it showed before.
            holder.txtItemPrice.setText(null);
            holder.mainLayout.setOnClickListener(null);
        }

        holder.txtItemName.setText(channelItem.getName());

    }

    @Override
    public VirtualItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VirtualItemAdapter.ItemViewHolder(inflater.inflate(R.layout.layout_item_virtual, parent, false));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgVirtualItem;
        TextView txtItemName;
        TextView txtItemPrice;
        RelativeLayout mainLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The layout must contain all four views; each is looked up once per holder.
            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            this.imgVirtualItem = (ImageView) itemView.findViewById(R.id.imgVirtualItem);
            this.txtItemName = (TextView) itemView.findViewById(R.id.txtItemName);
            this.txtItemPrice = (TextView) itemView.findViewById(R.id.txtItemPrice);
        }
    }
}
