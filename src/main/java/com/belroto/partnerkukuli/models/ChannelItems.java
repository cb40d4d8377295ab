package com.belroto.partnerkukuli.models;

/**
 * A virtual item of the channel. The image is the text "null" when the item has none; the currency
 * is "real" or "coin"; the cost is the price as text.
 */
public class ChannelItems {
public ChannelItems(String id,String name,String image,String currency,String cost){
    this.id=id;
    this.name=name;
    this.image=image;
    this.currency=currency;
    this.cost=cost;
}

public String getId() {
    return id;
}

public String getName() {
    return name;
}

public String getImage() {
    return image;
}

public String getCurrency() {
    return currency;
}

public String getCost() {
    return cost;
}

String id;
String name;
String image;
String currency;
String cost;
}
