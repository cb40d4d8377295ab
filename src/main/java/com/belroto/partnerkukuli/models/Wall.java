/*
 * Groups the types behind a wall feed: a hashtag header, a video header and a mutable post record.
 * Header and VideoHeader are small holders that can be changed through public fields or setters.
 * Normal stores one post: author, text, counts as strings, media size, flags for liked, hated,
 * pinned, sponsored and partner likes, and one attached comment. It also keeps Android playback
 * objects, a MediaPlayer and an ImageView, so a post can carry the player and loading view tied to
 * it.
 */
package com.belroto.partnerkukuli.models;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.belroto.core.models.Item;

public class Wall {
  /**
   * Hashtag and message are public and have setters, so either path changes them; the constructor
   * sets both.
   */
  public static class Header{

    public String message;

    public void setHashtag(String hashtag) {
      this.hashtag = hashtag;
    }

    public void setMessage(String message) {
      this.message = message;
    }

    public String hashtag;
  public Header(String hashtag,String message){
    this.hashtag=hashtag;
    this.message=message;
  }

  public String getHashtag() {
    return hashtag;
  }

  public String getMessage() {
    return message;
  }
}

public static class VideoHeader{
  public String name;
  public String avatar;
  public String message;
  public String date;
  /**
   * getStatus and isStatus both return this same flag, so either name reads one value.
   */
  public boolean status;

  public VideoHeader(String name,String avatar,String message,String date,boolean status){
    this.name=name;
    this.avatar=avatar;
    this.message=message;
    this.date=date;
    this.status=status;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getDate() {
    return date;
  }

  public String getMessage() {
    return message;
  }

  public String getName() {
    return name;
  }

  public boolean getStatus() {
    return status;
  }

  public boolean isStatus() {
    return status;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  }


public static class Normal{
  /**
   * Not set by the constructor, so it stays null until setMediaPlayer is called. Nothing in this
   * class releases the player it holds.
   */
  public MediaPlayer mediaPlayer;

  public String view="";

  public String type="";

  public Badge badge;

  /**
   * Height, width and ratio start at 0 and are independent; setHeight and setWidth leave ratio
   * unchanged.
   */
  public int height=0;
  public int width=0;

  public double ratio=0;



  /**
   * Defaults to the four-letter string "null", not a null reference. A null check alone therefore
   * does not detect a post with no redirection; compare against the string as well.
   */
  public String redirection="null";

  public String userid;

  public String id;
  public String avatar;
  public String name;
  public String date;
  public String message;
  public String  likes;
  public String image;
  public String hates;
  /**
   * Starts empty rather than null, like view and type.
   */
  public String click="";


  /**
   * All these flags start false and none is a constructor argument. A new post is unliked,
   * unhated, unpinned and unsponsored until the setters run.
   */
  public boolean likedByPartner=false;
  public boolean sponsored=false;
  public boolean pinned=false;
  public boolean isLiked=false;
  public boolean isHated=false;
  public String pinnedString;
  public ImageView imgVideoLoading;
    /**
     * Starts true, so every post counts as a video until setVideo(false) is called; sound starts
     * off.
     */
    public boolean isVideo=true;
    public boolean isSoundOn=false;

  public void setCommentNormal(Comment.Normal commentNormal) {
    this.commentNormal = commentNormal;
  }


  /**
   * setComment and setCommentNormal both write this field, and getComment and getCommentNormal
   * both read it. The constructor fills it from its comment argument.
   */
  public Comment.Normal commentNormal;

  public String totalComments;
  /**
   * setVideo is overloaded. With an Item.Video it sets this field, and with a boolean it sets
   * isVideo, so the argument type chooses which one changes.
   */
  public Item.Video video;

  public Item.Video getVideo() {
    return video;
  }

  public void setVideo(Item.Video video) {
    this.video = video;
  }



  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  public void setMediaPlayer(MediaPlayer mediaPlayer) {
    this.mediaPlayer = mediaPlayer;
  }


  public String getView() {
    return view;
  }

  public String getType() {
    return type;
  }

  public Badge getBadge() {
    return badge;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public double getRatio() {

    return ratio;
  }



  public String getRedirection() {
    return redirection;
  }

  public String getUserid() {
    return userid;
  }

  public String getId() {
    return id;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getName() {
    return name;
  }

  public String getDate() {
    return date;
  }

  public String getMessage() {
    return message;
  }

  public String getLikes() {
    return likes;
  }

  public String getImage() {
    return image;
  }

  public String getHates() {
    return hates;
  }

  public String getClick() {
    return click;
  }


  public boolean isLikedByPartner() {
    return likedByPartner;
  }

  public boolean isSponsored() {
    return sponsored;
  }

  public boolean isPinned() {
    return pinned;
  }

  public boolean isLiked() {
    return isLiked;
  }

  public boolean isHated() {
    return isHated;
  }

  public String getPinnedString() {
    return pinnedString;
  }

  public ImageView getImgVideoLoading() {
    return imgVideoLoading;
  }

  public void setImgVideoLoading(ImageView imgVideoLoading) {
    this.imgVideoLoading = imgVideoLoading;
  }

  public String getTotalComments() {
    return totalComments;
  }

  public Comment.Normal getComment() {
    return commentNormal;
  }

  public Comment.Normal getCommentNormal() {
    return commentNormal;
  }

  public void setTotalComments(String totalComments) {
    this.totalComments = totalComments;
  }

  public void setComment(Comment.Normal commentNormal) {
    this.commentNormal = commentNormal;
  }


  public void setPinnedString(String pinnedString) {
    this.pinnedString = pinnedString;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setBadge(Badge badge) {
    this.badge = badge;
  }


  public void setDate(String date) {
    this.date = date;
  }

  public void setHated(boolean hated) {
    isHated = hated;
  }

  public void setHates(String hates) {
    this.hates = hates;
  }

  public void setHeight(int height) {

    this.height = height;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setLiked(boolean liked) {
    isLiked = liked;
  }

  public void setLikedByPartner(boolean likedByPartner) {
    this.likedByPartner = likedByPartner;
  }

  public void setLikes(String likes) {
    this.likes = likes;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  public void setRatio(double ratio) {
    this.ratio = ratio;
  }


  public void setClick(String click) {
    this.click = click;
  }

  public void setRedirection(String redirection) {
    this.redirection = redirection;
  }

  public void setSponsored(boolean sponsored) {
    this.sponsored = sponsored;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public void setView(String view) {
    this.view = view;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public boolean isVideo() {
    return isVideo;
  }

  public void setVideo(boolean video) {
    isVideo = video;
  }

  public boolean isSoundOn() {
    return isSoundOn;
  }

  public void setSoundOn(boolean soundOn) {
    isSoundOn = soundOn;
  }



  /**
   * Sets identity, author, text, counts, image, type, badge and comment. View and click stay empty
   * strings and redirection stays the string "null". The size, flag, media and player fields keep
   * their initial values.
   */
  public Normal(String id,String userid,String avatar,String name,String date,String message,String likes,String image,String type,String hates,Comment.Normal comment,Badge badge){
    this.id=id;
    this.userid=userid;
    this.avatar=avatar;
    this.name=name;
    this.date=date;
    this.message=message;
    this.likes=likes;
    this.image=image;
    this.type=type;
    this.hates=hates;
    this.badge=badge;
    this.commentNormal=comment;
  }
}
}
