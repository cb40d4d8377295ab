/*
 * Holds one timeline event as strings, plus a like flag that is not a constructor argument. The
 * constructor sets nine text fields. These include both an icon and an icon URL, and both a start
 * and a startStr, which are stored independently and never derived from each other. The like flag
 * starts false and changes only through setLiked or the public field.
 */
package com.belroto.partnerkukuli.models;

public class EventTimelineItem {
public EventTimelineItem(String id,String name,String description,String icon,String iconURL,String start,String finish,String likes,String startStr){
    this.id=id;
    this.name=name;
    this.description=description;
    this.icon=icon;
    this.iconURL=iconURL;
    this.start=start;
    this.finish=finish;
    this.likes=likes;
    this.startStr=startStr;
}

public String getDescription() {
    return description;
}

public String getFinish() {
    return finish;
}

public String getIcon() {
    return icon;
}

public String getIconURL() {
    return iconURL;
}

public String getId() {
    return id;
}

public String getLikes() {
    return likes;
}

public String getName() {
    return name;
}

public String getStart() {
    return start;
}

public String getStartStr() {
    return startStr;
}

public boolean isLiked() {
    return isLiked;
}

public void setDescription(String description) {
    this.description = description;
}

public void setFinish(String finish) {
    this.finish = finish;
}

public void setIcon(String icon) {
    this.icon = icon;
}

public void setIconURL(String iconURL) {
    this.iconURL = iconURL;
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

public void setName(String name) {
    this.name = name;
}

public void setStart(String start) {
    this.start = start;
}

public void setStartStr(String startStr) {
    this.startStr = startStr;
}

String description;
String finish;
String icon;
String iconURL;
String id;
String likes;
String name;
String start;
String startStr;
/**
 * Public as well as settable, so it can change without going through setLiked; nothing updates
 * likes when it flips.
 */
public boolean isLiked=false;

}
