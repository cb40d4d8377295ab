/*
 * Holds one badge as three strings: an item, an expiry and an image. The constructor sets all
 * three and setters can replace them. Nothing here parses or checks the expiry.
 */
package com.belroto.partnerkukuli.models;

public class Badge {
public Badge(String item,String expires,String image){
    this.item=item;
    this.expires=expires;
    this.image=image;
}

public String getExpires() {
    return expires;
}

public String getImage() {
    return image;
}

public String getItem() {
    return item;
}

public void setExpires(String expires) {
    this.expires = expires;
}

public void setImage(String image) {
    this.image = image;
}

public void setItem(String item) {
    this.item = item;
}

String    item;
String expires;
String image;

}
