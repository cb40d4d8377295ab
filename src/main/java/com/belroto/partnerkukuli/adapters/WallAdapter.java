/*
 * Binds a wall feed, one RecyclerView list that mixes the compose header, upload-status rows,
 * posts and Google banners, told apart by class and bound by one method per kind. Post rows send
 * likes, hates, comments, deletes and pinned taps to the Listener, update like and hate counts in
 * place, and open the author through openProfile, which a subclass may override. Video players
 * live on the post objects, so they outlast holder recycling, and they pause when their row leaves
 * the window. Banner loads are tracked per banner object, and every bind of the last row calls
 * onAtTheEndOfView.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.ProfileActivity;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleLoader;
import com.belroto.partnerkukuli.utils.ads.AdViewHelper;
import com.belroto.partnerkukuli.utils.image.GlideHelper;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The wall's rows, from the caller's own list (changes show once the adapter is notified): the
 * header that invites a post, upload rows, posts (text, image or video; pinned and sponsored) and
 * Google banners. A video post gets its MediaPlayer and loading image here; the wall plays it.
 */
public class WallAdapter extends RecyclerView.Adapter<WallAdapter.ViewHolder> {

    public interface Listener {
        void onItemClicked(String clickOn, int position);

        void onVirtualItemClick();

        void onLikeClick(String id);

        void onHateClick(String id);

        void onCommentClick(Wall.Normal normal, String type, int position);

        void onDeleteClick(String id, String type, int position);

        void onPinnedItemFound(Wall.Normal normal);

        void onAtTheEndOfView();

        void onAdLoaded(int position);

        void onAdFailed(int position);
    }

    /**
     * Any object that is not a Header, VideoHeader or Normal is typed BANNER; ProfileAdapter's
     * PROFILE type is -1 and must not match any of these.
     */
    private static final int HEADER = 0, VIDEO_HEADER = 1, POST = 2, BANNER = 3;

    /**
     * The list is held by reference, not copied: the caller adds and removes rows in it and then
     * notifies the adapter.
     */
    public ArrayList<Object> objects;
    Activity activity;
    LocalStorage localStorage;
    Utils utils;
    Listener listener;
    LayoutInflater inflater;
    /** One helper per banner object, kept while its ad is not expired. */
    HashMap<Object, AdViewHelper> adViewHelpers = new HashMap<>();

    public WallAdapter(Activity activity, ArrayList<Object> objects, LocalStorage localStorage, Utils utils) {
        this.activity = activity;
        this.objects = objects;
        this.localStorage = localStorage;
        this.utils = utils;
        inflater = activity.getLayoutInflater();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The helper of the banner at the position, or null when the row is no loaded banner. */
    public AdViewHelper getAdViewHelperForPosition(int position) {
        if (position < 0 || position >= objects.size()) return null;
        // The helper is found by the object now at the position rather than by the number. Only
        // banner objects are ever keys, so posts and headers give null, and a helper stays with
        // its ad when rows above it move.
        return adViewHelpers.get(objects.get(position));
    }

    /** Drops the expired banners' helpers, so their rows load a fresh ad when bound again. */
    public void invalidateAdsIfNeeded() {
        // Expired keys are gathered first and removed in a second pass, because removing while
        // iterating the keySet would throw ConcurrentModificationException.
        ArrayList<Object> expired = new ArrayList<>();
        for (Object ad : adViewHelpers.keySet()) if (adViewHelpers.get(ad).isExpired()) expired.add(ad);
        for (Object ad : expired) adViewHelpers.remove(ad);
    }

    /** Opens the author's profile. */
    void openProfile(String userId) {
        // It starts ProfileActivity with the author's id under KEY_USER_ID. The method is
        // package-private so a subclass can replace it, as ProfileAdapter does with a no-op.
        activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra(ProfileActivity.KEY_USER_ID, userId));
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = objects.get(position);
        return item instanceof Wall.Header ? HEADER : item instanceof Wall.VideoHeader ? VIDEO_HEADER : item instanceof Wall.Normal ? POST : BANNER;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == HEADER ? R.layout.layout_item_wall_header : viewType == VIDEO_HEADER ? R.layout.layout_item_wall_video_header
                : viewType == POST ? R.layout.layout_item_wall : R.layout.layout_item_adbanner_google;
        return new ViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The view type picks the binder, so each cast matches the class that getItemViewType
        // tested.
        switch (getItemViewType(position)) {
            case HEADER:
                bindHeader(holder, (Wall.Header) objects.get(position));
                break;
            case VIDEO_HEADER:
                bindVideoHeader(holder, (Wall.VideoHeader) objects.get(position));
                break;
            case POST:
                bindPost(holder, (Wall.Normal) objects.get(position));
                break;
            default:
                bindBanner(holder, objects.get(position), position);
        }
        // This fires on every bind of the final row, including rebinds after a like or hate
        // change, so the listener can hear it repeatedly for the same row.
        if (position == objects.size() - 1 && listener != null) listener.onAtTheEndOfView();
    }

    private void bindHeader(final ViewHolder holder, Wall.Header header) {
        holder.txtHashtag.setText(header.getHashtag());
        holder.txtMessage.setText(header.getMessage());
        // A missing setting counts as "false", so the video button appears only when the setting
        // is stored and holds anything other than "false".
        holder.clickVideoLayout.setVisibility(localStorage.getString("settings.wall.video", "false").equals("false") ? View.GONE : View.VISIBLE);
        // Unlike the video button, a missing setting leaves this button visible; it hides only
        // when either key is stored as exactly "false". For example, status "true" with wall
        // missing shows it, while status "false" hides it whatever wall holds.
        holder.clickVirtualLayout.setVisibility(localStorage.getString("settings.virtualItem.status", "").equals("false")
                || localStorage.getString("settings.virtualItem.wall", "").equals("false") ? View.GONE : View.VISIBLE);
        // The string passed to the listener tells which compose button was tapped: clickMessage,
        // clickPhoto or clickVideo.
        holder.clickMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClicked("clickMessage", holder.getAdapterPosition());
            }
        });
        holder.clickPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClicked("clickPhoto", holder.getAdapterPosition());
            }
        });
        holder.clickVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClicked("clickVideo", holder.getAdapterPosition());
            }
        });
        holder.clickVirtualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onVirtualItemClick();
            }
        });
    }

    /** An upload in progress (status true: a spinner) or failed (false); it can be dismissed. */
    private void bindVideoHeader(final ViewHolder holder, Wall.VideoHeader videoHeader) {
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, videoHeader.getAvatar());
        holder.txtName.setText(videoHeader.getName());
        holder.txtMessage.setText(videoHeader.getMessage());
        holder.txtDate.setText(videoHeader.getDate());
        holder.progressBar.setVisibility(videoHeader.isStatus() ? View.VISIBLE : View.GONE);
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id and the type "videoHeader" let the listener tell an upload row's
                // dismissal from a post deletion, which sends the post id and "wall".
                if (listener != null) listener.onDeleteClick("", "videoHeader", holder.getAdapterPosition());
            }
        });
    }

    private void bindPost(final ViewHolder holder, final Wall.Normal post) {
        // The post is recorded so onViewDetachedFromWindow can find its player when this holder
        // leaves the screen.
        holder.post = post;
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, post.getAvatar());
        holder.txtName.setText(post.getName());
        holder.txtDate.setText(post.getDate());
        holder.txtMessage.setText(post.getMessage());
        View.OnClickListener profile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(post.getUserid());
            }
        };
        holder.imgAvatar.setOnClickListener(profile);
        holder.txtName.setOnClickListener(profile);

        // A badge counts only when one exists and its image URL is non-empty; otherwise the view
        // is hidden, so a recycled holder shows no stale badge.
        boolean badge = post.getBadge() != null && !post.getBadge().getImage().isEmpty();
        holder.imgBadge.setVisibility(badge ? View.VISIBLE : View.GONE);
        if (badge) GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgBadge, post.getBadge().getImage());

        holder.txtPinned.setVisibility(post.isPinned() ? View.VISIBLE : View.GONE);
        // A pinned post that is also sponsored shows the sponsored label instead; for a post that
        // is not pinned, the text is set but hidden.
        holder.txtPinned.setText(post.isSponsored() ? R.string.wall_sponsored : R.string.wall_pinned);
        if (post.isPinned()) {
            // This is reported on every bind of a pinned post, so the listener may hear of the
            // same post more than once.
            if (listener != null) listener.onPinnedItemFound(post);
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClicked("pinned", holder.getAdapterPosition());
                }
            });
        } else {
            // Setting a null listener leaves the view clickable if a pinned post used this holder
            // before, so clickability is turned off explicitly.
            holder.mainLayout.setOnClickListener(null);
            holder.mainLayout.setClickable(false);
        }

        boolean image = post.getImage() != null && !post.getImage().isEmpty();
        holder.imgPost.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgPost, post.getImage());
        // Both media views are made visible or gone on every bind, so a recycled holder never
        // keeps the previous post's image or video.
        holder.videoLayout.setVisibility(post.isVideo() ? View.VISIBLE : View.GONE);
        if (post.isVideo()) bindVideo(holder, post);

        holder.txtLikes.setText(Utils.formatNumber(post.getLikes()));
        holder.txtLikes.setCompoundDrawablesWithIntrinsicBounds(post.isLiked() ? R.drawable.ic_liked : R.drawable.ic_like, 0, 0, 0);
        holder.txtLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLikeClick(post.getId());
                // Shown at once; the stored state changes as the request is sent.
                post.setLiked(!post.isLiked());
                // Counts are stored as strings and must parse as integers, or parseInt throws. The
                // flag flips first, so its new value picks +1 or -1: likes "12", not liked,
                // becomes liked with "13", and a second tap returns it to "12".
                post.setLikes(String.valueOf(Integer.parseInt(post.getLikes()) + (post.isLiked() ? 1 : -1)));
                // Only this row is rebound; the new icon and count come from the post object
                // updated above.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.txtHates.setText(Utils.formatNumber(post.getHates()));
        holder.txtHates.setCompoundDrawablesWithIntrinsicBounds(post.isHated() ? R.drawable.ic_hated : R.drawable.ic_hate, 0, 0, 0);
        holder.txtHates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onHateClick(post.getId());
                post.setHated(!post.isHated());
                // This is the same toggle as for likes; nothing here clears a like, so a post can
                // be both liked and hated.
                post.setHates(String.valueOf(Integer.parseInt(post.getHates()) + (post.isHated() ? 1 : -1)));
                notifyItemChanged(holder.getAdapterPosition());
            }
        });

        holder.txtComments.setText(Utils.formatNumber(post.getTotalComments()));
        holder.txtComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCommentClick(post, "writeComment", holder.getAdapterPosition());
            }
        });
        // The preview line shows only when the post carries a comment; otherwise the view is
        // hidden, so a listener left over from a recycled post cannot be tapped.
        holder.txtComment.setVisibility(post.getComment() != null ? View.VISIBLE : View.GONE);
        if (post.getComment() != null) {
            // The wall_comment string takes the commenter's name and the comment text as its two
            // format arguments.
            holder.txtComment.setText(activity.getString(R.string.wall_comment, post.getComment().getUserName(), post.getComment().getComment()));
            holder.txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCommentClick(post, "comments", holder.getAdapterPosition());
                }
            });
        }

        String userId = localStorage.getString("belroto_user_id", "");
        // Delete is offered only on the signed-in user's own posts: the stored id must be
        // non-empty and equal to the author's id, so with no stored id no post can be deleted.
        holder.txtDelete.setVisibility(!userId.isEmpty() && userId.equals(post.getUserid()) ? View.VISIBLE : View.GONE);
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDeleteClick(post.getId(), "wall", holder.getAdapterPosition());
            }
        });
    }

    /**
     * The post keeps one muted, looping player (prepared once), drawn on the row's texture while it
     * is shown; the wall starts and pauses it as it scrolls, and the row pauses it as it leaves. A
     * tap turns its sound on or off.
     */
    private void bindVideo(ViewHolder holder, final Wall.Normal post) {
        post.setImgVideoLoading(holder.imgVideoLoading);
        // The loading image is made visible on every bind; nothing in this class hides it.
        holder.imgVideoLoading.setVisibility(View.VISIBLE);
        // The player is stored on the post before setup, so rebinding reuses it. If setDataSource
        // or prepareAsync throws, the error is printed and the same unprepared player is kept, and
        // later binds make no new attempt.
        if (post.getMediaPlayer() == null) {
            MediaPlayer player = new MediaPlayer();
            post.setMediaPlayer(player);
            try {
                // The URL comes from the video's string map under "url"; prepareAsync returns at
                // once and preparation completes in the background.
                player.setDataSource(post.getVideo().videoObjectsString.get("url"));
                player.setLooping(true);
                player.setVolume(0f, 0f);
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Each new texture, whether in a fresh or a recycled row, gets a new Surface
                // wrapping it, so the player draws only while this row's texture exists.
                post.getMediaPlayer().setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached before returning true, so the TextureView can release the
                // SurfaceTexture while nothing draws into it.
                post.getMediaPlayer().setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post.setSoundOn(!post.isSoundOn());
                // Both channels are set together to full or silent, matching the muted start.
                float volume = post.isSoundOn() ? 1f : 0f;
                post.getMediaPlayer().setVolume(volume, volume);
            }
        });
    }

    /** A video row leaving the screen pauses its player, whose sound may be on. */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // post is null until a post is bound, and a post without video has no player; only a
        // player that is playing gets paused.
        if (holder.post != null && holder.post.getMediaPlayer() != null && holder.post.getMediaPlayer().isPlaying())
            holder.post.getMediaPlayer().pause();
    }

    private void bindBanner(ViewHolder holder, Object ad, int position) {
        // A banner object that is already tracked is not loaded again, even when it is bound into
        // another holder; once invalidateAdsIfNeeded drops it, the next bind loads a new ad.
        if (adViewHelpers.containsKey(ad)) return;
        String code, impression, click;
        if (ad instanceof GoogleBanner300x250) {
            code = ((GoogleBanner300x250) ad).ad_id;
            impression = ((GoogleBanner300x250) ad).imp_url;
            click = ((GoogleBanner300x250) ad).click_url;
        } else if (ad instanceof GoogleBanner300x250Bottom) {
            code = ((GoogleBanner300x250Bottom) ad).ad_id;
            impression = ((GoogleBanner300x250Bottom) ad).imp_url;
            click = ((GoogleBanner300x250Bottom) ad).click_url;
        } else {
            // Objects typed BANNER that are neither banner class leave the ad row empty and get no
            // helper.
            return;
        }
        // The loader gets the row's container, progress bar and main layout with the banner's id,
        // impression and click URLs and the position; the helper keeps the same values and the
        // returned AdView.
        AdView adView = new AdGoogleLoader(activity, listener).loadAd(AdGoogleLoader.ListenerType.WALL, AdGoogleLoader.Size.MEDIUM_RECTANGLE,
                holder.containerLayout, holder.progressBar, holder.mainLayout, code, impression, click, position);
        adViewHelpers.put(ad, new AdViewHelper(holder.containerLayout, holder.progressBar, holder.mainLayout, activity,
                AdGoogleLoader.ListenerType.WALL, AdGoogleLoader.Size.MEDIUM_RECTANGLE, code, impression, click, position, adView, "Wall", listener));
    }

    /** Only the views of the row's own layout are found; the others stay null. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtHashtag, txtMessage, txtName, txtDate, txtPinned, txtLikes, txtHates, txtComments, txtComment, txtDelete;
        RelativeLayout clickMessageLayout, clickPhotoLayout, clickVideoLayout, clickVirtualLayout, mainLayout, containerLayout;
        ImageView imgAvatar, imgBadge, imgPost, imgVideoLoading;
        FrameLayout videoLayout;
        TextureView textureView;
        ProgressBar progressBar;
        /** The post a post row shows. */
        Wall.Normal post;

        ViewHolder(View view) {
            super(view);
            txtHashtag = (TextView) view.findViewById(R.id.txtHashtag);
            txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtPinned = (TextView) view.findViewById(R.id.txtPinned);
            txtLikes = (TextView) view.findViewById(R.id.txtLikes);
            txtHates = (TextView) view.findViewById(R.id.txtHates);
            txtComments = (TextView) view.findViewById(R.id.txtComments);
            txtComment = (TextView) view.findViewById(R.id.txtComment);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
            clickMessageLayout = (RelativeLayout) view.findViewById(R.id.clickMessageLayout);
            clickPhotoLayout = (RelativeLayout) view.findViewById(R.id.clickPhotoLayout);
            clickVideoLayout = (RelativeLayout) view.findViewById(R.id.clickVideoLayout);
            clickVirtualLayout = (RelativeLayout) view.findViewById(R.id.clickVirtualLayout);
            mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            containerLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
            imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            imgBadge = (ImageView) view.findViewById(R.id.imgBadge);
            imgPost = (ImageView) view.findViewById(R.id.imgPost);
            imgVideoLoading = (ImageView) view.findViewById(R.id.imgVideoLoading);
            videoLayout = (FrameLayout) view.findViewById(R.id.videoLayout);
            textureView = (TextureView) view.findViewById(R.id.textureView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }
}
