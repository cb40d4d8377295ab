/*
 * Holds one promoted entry as six strings: title, id, icon, a rating value, a rating count and an
 * android field. The constructor sets all six, and each has a plain getter and setter. No value is
 * parsed or checked, so the rating strings must be converted by the caller before any arithmetic.
 */
package com.belroto.partnerkukuli.models;

public class CrossPromotion {
public CrossPromotion(String title,String id,String icon,String ratingValue,String ratingCount,String android){
    this.title=title;
    this.id=id;
    this.icon=icon;
    this.ratingValue=ratingValue;
    this.ratingCount=ratingCount;
    this.android=android;
}

public String getAndroid() {
    return android;
}

public String getIcon() {
    return icon;
}

public String getId() {
    return id;
}

public String getRatingCount() {
    return ratingCount;
}

public String getRatingValue() {
    return ratingValue;
}

public String getTitle() {
    return title;
}

public void setAndroid(String android) {
    this.android = android;
}

public void setIcon(String icon) {
    this.icon = icon;
}

public void setId(String id) {
    this.id = id;
}

public void setRatingCount(String ratingCount) {
    this.ratingCount = ratingCount;
}

public void setRatingValue(String ratingValue) {
    this.ratingValue = ratingValue;
}

public void setTitle(String title) {
    this.title = title;
}

String android;
String icon;
String id;
String ratingCount;
String ratingValue;
String title;

}
