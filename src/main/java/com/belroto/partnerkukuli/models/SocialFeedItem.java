/*
 * Holds one social feed entry. The constructor takes eleven text values, such as platform, type,
 * url, content, image and video, and setters fill in display and interaction data later. Height,
 * width and ratio describe media size but are independent fields; setting width and height never
 * updates ratio, so a caller must set all three. The like flag, attached comment, total comment
 * count and blog title are not constructor arguments and start false or null.
 */
package com.belroto.partnerkukuli.models;

public class SocialFeedItem {
public SocialFeedItem(String id,String likes,String avatar,String date,String platform,String image,String name,String url,String content,String video,String type){
    this.id=id;
    this.likes=likes;
    this.avatar=avatar;
    this.date=date;
    this.platform=platform;
    this.image=image;
    this.name=name;
    this.url=url;
    this.content=content;
    this.video=video;
    this.type=type;
}

public String getAvatar() {
    return avatar;
}

public String getBlogTitle() {
    return blogTitle;
}

public Comment.Normal getComment() {
    return comment;
}

public String getContent() {
    return content;
}

public String getDate() {
    return date;
}

public int getHeight() {
    return height;
}

public String getId() {
    return id;
}

public String getImage() {
    return image;
}

public String getLikes() {
    return likes;
}

public String getName() {
    return name;
}

public String getPlatform() {
    return platform;
}

public double getRatio() {
    return ratio;
}

public String getTotalComments() {
    return totalComments;
}

public String getType() {
    return type;
}

public String getUrl() {
    return url;
}

public String getVideo() {
    return video;
}

public int getWidth() {
    return width;
}

public boolean isLiked() {
    return isLiked;
}

public void setAvatar(String avatar) {
    this.avatar = avatar;
}

public void setBlogTitle(String blogTitle) {
    this.blogTitle = blogTitle;
}

public void setComment(Comment.Normal comment) {
    this.comment = comment;
}

public void setContent(String content) {
    this.content = content;
}

public void setDate(String date) {
    this.date = date;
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

public void setLikes(String likes) {
    this.likes = likes;
}

public void setName(String name) {
    this.name = name;
}

public void setPlatform(String platform) {
    this.platform = platform;
}

public void setRatio(double ratio) {
    this.ratio = ratio;
}

public void setTotalComments(String totalComments) {
    this.totalComments = totalComments;
}

public void setType(String type) {
    this.type = type;
}

public void setUrl(String url) {
    this.url = url;
}

public void setVideo(String video) {
    this.video = video;
}

public void setWidth(int width) {
    this.width = width;
}

/**
 * A zero in any of these means the size was never set, since the constructor leaves all three at
 * their initial values.
 */
public int height=0;
public int width=0;
public double ratio=0;
/**
 * Package-private, unlike the size fields, so code outside this package must use isLiked and
 * setLiked.
 */
boolean isLiked=false;

/**
 * Holds a single Comment.Normal, not a list; totalComments is a separate string and is not derived
 * from it.
 */
Comment.Normal comment;
String totalComments;
String  id;

String blogTitle;

String likes;
String avatar;

String date;

String platform;

String image;

String name;

String url;

String content;
String video;
String type;


}
