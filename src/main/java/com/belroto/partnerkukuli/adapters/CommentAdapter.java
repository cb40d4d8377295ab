/*
 * Turns a caller-owned list of mixed objects into RecyclerView rows: getItemViewType picks a
 * layout from the item's class, onCreateViewHolder inflates it, and onBindViewHolder hands the
 * item to the binder for its kind. Wall and feed posts share bindPost for avatar, name, date, text
 * and optional image. Comments get their own binder with likes, hates, reply and delete. Taps are
 * reported through the Listener given to setListener, while the adapter itself flips the item's
 * liked or hated flag and count and redraws the row. Because the list is the caller's, every
 * change to it must be followed by a notify call.
 */
package com.belroto.partnerkukuli.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.Comment;
import com.belroto.partnerkukuli.models.SocialFeedItem;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.partnerkukuli.utils.Theme;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.image.GlideHelper;

import java.util.ArrayList;

/**
 * The comment screen's rows, from the caller's own list (changes show once the adapter is
 * notified): the post (a wall post or a feed post), the comments' header, the comments (liked,
 * hated, answered, deleted by their author) and the footer shown when there are none. Binding the
 * top row asks for older comments, which go above.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * Callbacks for the screen's owner. This adapter calls only the like, hate, reply, delete,
     * end-of-view and four media callbacks, each behind a null check, so taps before setListener
     * do nothing beyond the local toggles.
     */
    public interface Listener {
        void onAdFailed(int error);

        void onAtTheEndOfView();

        void onCommentClick(Wall.Normal wall, String from);

        void onDeleteClick(String id, String from, int position);

        void onFacebookClick(String url, String videoId);

        void onHateClick(String id, String from);

        void onInstagramClick(String url, String videoId);

        void onItemClicked(String type, int position);

        /** from is "wall" for the post's row (a feed post's too), "comment" for a comment's. */
        void onLikeClick(String id, String from);

        void onPinnedItemFound(Wall.Normal wallNormal);

        void onReplyComment(String userName, String userId);

        void onTwitterClick(String url, String videoId);

        void onVideoClick(String url, String videoId);
    }

    /**
     * Anything that is not a Comment.Normal, Comment.Header or Comment.Footer falls through to
     * POST, so Wall.Normal and SocialFeedItem share the post layout.
     */
    private static final int POST = 0, HEADER = 1, COMMENT = 2, FOOTER = 3;

    /**
     * Kept by reference from the constructor and read on every count, type and bind, so the caller
     * must notify after each change to it.
     */
    ArrayList<Object> objects;
    Activity activity;
    LocalStorage localStorage;
    Utils utils;
    Listener listener;
    LayoutInflater inflater;

    public CommentAdapter(Activity activity, ArrayList<Object> objects, LocalStorage localStorage, Utils utils) {
        this.activity = activity;
        this.objects = objects;
        this.localStorage = localStorage;
        this.utils = utils;
        // Fetched once and reused for every row created.
        inflater = activity.getLayoutInflater();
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
        return item instanceof Comment.Normal ? COMMENT : item instanceof Comment.Header ? HEADER : item instanceof Comment.Footer ? FOOTER : POST;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == COMMENT ? R.layout.layout_item_comment : viewType == HEADER ? R.layout.layout_item_comment_header
                : viewType == FOOTER ? R.layout.layout_item_comment_footer : R.layout.layout_item_comment_post;
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        return new ViewHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = objects.get(position);
        // Header and footer rows match none of these, so they show their layouts as inflated, with
        // no data bound.
        if (item instanceof Comment.Normal) bindComment(holder, (Comment.Normal) item);
        else if (item instanceof Wall.Normal) bindWallPost(holder, (Wall.Normal) item);
        else if (item instanceof SocialFeedItem) bindFeedPost(holder, (SocialFeedItem) item);
        // Runs on every bind of position 0, including the rebind after that row's like is tapped,
        // so the listener may be called more than once for the same top row.
        if (position == 0 && listener != null) listener.onAtTheEndOfView();
    }

    private void bindPost(ViewHolder holder, String avatar, String name, String date, String message, String image) {
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, avatar);
        holder.txtName.setText(name);
        holder.txtDate.setText(date);
        holder.txtMessage.setText(message);
        // Visibility is set both ways because holders are recycled: a row reused from a post with
        // an image would otherwise keep showing it.
        boolean hasImage = image != null && !image.isEmpty();
        holder.imgPost.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, holder.imgPost, image);
    }

    private void bindWallPost(final ViewHolder holder, final Wall.Normal post) {
        bindPost(holder, post.getAvatar(), post.getName(), post.getDate(), post.getMessage(), post.getImage());
        bindLikes(holder.txtLikes, post.getLikes(), post.isLiked());
        holder.txtLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets only the id and the "wall" tag, and the flag and count are
                // flipped after the call. Example: likes "5", not liked, becomes liked with "6"; a
                // second tap goes back to "5".
                if (listener != null) listener.onLikeClick(post.getId(), "wall");
                // Shown at once; the stored state changes as the request is sent.
                post.setLiked(!post.isLiked());
                // getLikes must be a plain integer string, since Integer.parseInt throws
                // NumberFormatException on anything else, such as an already formatted count.
                post.setLikes(String.valueOf(Integer.parseInt(post.getLikes()) + (post.isLiked() ? 1 : -1)));
                // The holder's current position is used rather than the bound one, since older
                // comments inserted above shift this row.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    /** A tap on a feed post opens its media: its video in the app when it has one, else its link. */
    private void bindFeedPost(final ViewHolder holder, final SocialFeedItem post) {
        // A non-empty blog title becomes a first line: title "News" and content "Hi" show as
        // "News\nHi". A null or empty title adds nothing.
        String title = post.getBlogTitle() == null || post.getBlogTitle().isEmpty() ? "" : post.getBlogTitle() + "\n";
        bindPost(holder, post.getAvatar(), post.getName(), post.getDate(), title + post.getContent(), post.getImage());
        bindLikes(holder.txtLikes, post.getLikes(), post.isLiked());
        holder.txtLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same local toggle and parse rule as the wall post's like.
                if (listener != null) listener.onLikeClick(post.getId(), "wall");
                post.setLiked(!post.isLiked());
                post.setLikes(String.valueOf(Integer.parseInt(post.getLikes()) + (post.isLiked() ? 1 : -1)));
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // A missing video is passed on as an empty string, so every media callback gets a
                // non-null videoId.
                String video = post.getVideo() == null ? "" : post.getVideo();
                // getPlatform must not be null, since a switch on a null String throws
                // NullPointerException. Any value other than the three names goes to onVideoClick.
                switch (post.getPlatform()) {
                    case "facebook":
                        listener.onFacebookClick(post.getUrl(), video);
                        break;
                    case "instagram":
                        listener.onInstagramClick(post.getUrl(), video);
                        break;
                    case "twitter":
                        listener.onTwitterClick(post.getUrl(), video);
                        break;
                    default:
                        listener.onVideoClick(post.getUrl(), video);
                }
            }
        });
    }

    private void bindComment(final ViewHolder holder, final Comment.Normal comment) {
        GlideHelper.loadImage(activity, GlideHelper.SourceType.URL, GlideHelper.Transformation.CIRCLE, holder.imgAvatar, comment.getUserAvatar());
        holder.txtName.setText(comment.getUserName());
        holder.txtDate.setText(comment.getSentAt());
        if (comment.hasMention()) {
            // the answered user's name in the theme colour, before the text
            SpannableString text = new SpannableString(comment.mentionedUsername + " " + comment.getComment());
            // The span covers indexes 0 up to the name's length: "ann" and "hi" give "ann hi" with
            // its first three characters coloured.
            text.setSpan(new ForegroundColorSpan(Theme.DARK_VIBRANT_BACKGROUND), 0, comment.mentionedUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.txtMessage.setText(text);
        } else {
            holder.txtMessage.setText(comment.getComment());
        }
        bindLikes(holder.txtLikes, comment.getLikes(), comment.isLiked());
        holder.txtLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLikeClick(comment.getId(), "comment");
                comment.setLiked(!comment.isLiked());
                comment.setLikes(String.valueOf(Integer.parseInt(comment.getLikes()) + (comment.isLiked() ? 1 : -1)));
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        // Hates mirror likes but are drawn here rather than through bindLikes, with their own
        // hated and unhated icons.
        holder.txtHates.setText(Utils.formatNumber(comment.getHates()));
        holder.txtHates.setCompoundDrawablesWithIntrinsicBounds(comment.isHated() ? R.drawable.ic_hated : R.drawable.ic_hate, 0, 0, 0);
        holder.txtHates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip-then-redraw as likes; getHates must also be a plain integer string for
                // parseInt.
                if (listener != null) listener.onHateClick(comment.getId(), "comment");
                comment.setHated(!comment.isHated());
                comment.setHates(String.valueOf(Integer.parseInt(comment.getHates()) + (comment.isHated() ? 1 : -1)));
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.txtReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hands the author's name and id to the caller; the list is not changed here.
                if (listener != null) listener.onReplyComment(comment.getUserName(), comment.getUserId());
            }
        });
        // An empty stored id hides the button even when a comment's user id is also empty.
        String userId = localStorage.getString("belroto_user_id", "");
        holder.txtDelete.setVisibility(!userId.isEmpty() && userId.equals(comment.getUserId()) ? View.VISIBLE : View.GONE);
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it matches the row's current place after
                // insertions above. The row is not removed here, so the caller must remove it from
                // the list and notify.
                if (listener != null) listener.onDeleteClick(comment.getId(), "comment", holder.getAdapterPosition());
            }
        });
    }

    /**
     * Shared by all three like counters. The count is formatted only for display, while the click
     * handlers parse the raw model string. The zeros leave the other three drawable slots empty.
     */
    private static void bindLikes(TextView txtLikes, String likes, boolean liked) {
        txtLikes.setText(Utils.formatNumber(likes));
        txtLikes.setCompoundDrawablesWithIntrinsicBounds(liked ? R.drawable.ic_liked : R.drawable.ic_like, 0, 0, 0);
    }

    /** Only the views of the row's own layout are found; the others stay null. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * txtHates, txtReply and txtDelete are touched only by bindComment, and imgPost only by
         * bindPost.
         */
        TextView txtName, txtDate, txtMessage, txtLikes, txtHates, txtReply, txtDelete;
        ImageView imgAvatar, imgPost;

        ViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            txtLikes = (TextView) view.findViewById(R.id.txtLikes);
            txtHates = (TextView) view.findViewById(R.id.txtHates);
            txtReply = (TextView) view.findViewById(R.id.txtReply);
            txtDelete = (TextView) view.findViewById(R.id.txtDelete);
            imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
            imgPost = (ImageView) view.findViewById(R.id.imgPost);
        }
    }
}
