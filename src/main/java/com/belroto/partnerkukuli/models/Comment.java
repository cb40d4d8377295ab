/*
 * Groups the comment types: two empty marker classes and a mutable record for one posted comment.
 * Header and Footer hold no data, so in a mixed list they differ from Normal only by type. Normal
 * keeps every value as a string, including counts and timestamps, and also carries like and hate
 * flags and an optional mention.
 */
package com.belroto.partnerkukuli.models;

public class Comment {
  /**
   * Holds no data; only its class tells it apart from Normal and Footer.
   */
  public static class Header{}

  public static class Footer{}

  public static class Normal{
    public String id;
    public String postId;
    public String comment;
    public String userId;
    public String userName;
    public String userAvatar;
    public String sentAt;
    public String sentAtTs;
    public Badge badge;
    /**
     * Counts start as the string "0" rather than null, and neither constructor touches them. A new
     * comment therefore shows zero until setLikes or setHates replaces the value.
     */
    public String likes="0";
    public String hates="0";
    public boolean isLiked=false;
    public boolean isHated=false;
    public String mentionedUserId;
    public String mentionedUsername;

    /**
     * Leaves every field null except the two counts and the two flags; callers fill it through the
     * public fields or the setters.
     */
    public Normal(){

    }
     public Normal(String id,String postId,String comment,String userId,String userName,String userAvatar,String sentAt,String sentAtTs,Badge badge){ 
      this.id=id;
      this.postId=postId;
      this.comment=comment;
      this.userId=userId;
      this.userName=userName;
      this.userAvatar=userAvatar;
      this.sentAt=sentAt;
      this.sentAtTs=sentAtTs;
      this.badge=badge;
    }

    /**
     * True only when both the mentioned id and the mentioned name are set. A comment with just one
     * of them counts as having no mention, so set the pair together.
     */
    public boolean hasMention(){
      return mentionedUserId!=null && mentionedUsername!=null;
    }

    public Badge getBadge() {
      return badge;
    }

    public String getComment() {
      return comment;
    }

    public String getHates() {
      return hates;
    }

    public String getId() {
      return id;
    }

    public String getLikes() {
      return likes;
    }

    public String getPostId() {
      return postId;
    }

    public String getSentAt() {
      return sentAt;
    }

    public String getSentAtTs() {
      return sentAtTs;
    }

    public String getUserAvatar() {
      return userAvatar;
    }

    public String getUserId() {
      return userId;
    }

    public String getUserName() {
      return userName;
    }

    public boolean isHated() {
      return isHated;
    }

    public boolean isLiked() {
      return isLiked;
    }

    public void setBadge(Badge badge) {
      this.badge = badge;
    }

    public void setComment(String comment) {
      this.comment = comment;
    }

    public void setHated(boolean hated) {
      isHated = hated;
    }

    public void setHates(String hates) {
      this.hates = hates;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setLiked(boolean liked) {
      isLiked = liked;
    }

    public void setLikes(String likes) {
      this.likes = likes;
    }

    public void setPostId(String postId) {
      this.postId = postId;
    }

    public void setSentAt(String sentAt) {
      this.sentAt = sentAt;
    }

    public void setSentAtTs(String sentAtTs) {
      this.sentAtTs = sentAtTs;
    }

    public void setUserAvatar(String userAvatar) {
      this.userAvatar = userAvatar;
    }

    public void setUserId(String userId) {
      this.userId = userId;
    }

    public void setUserName(String userName) {
      this.userName = userName;
    }
  }
}
