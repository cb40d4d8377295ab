/*
 * Pairs a ChannelItems value with a name and an id. All three are set by the constructor and can
 * be replaced through setters; no check ties the name or id to the channel item.
 */
package com.belroto.partnerkukuli.models;

public class LiveChatRealItem {
  public LiveChatRealItem(ChannelItems channelItem,String name,String id){
    this.channelItem=channelItem;
    this.name=name;
    this.id=id;
  }

  public ChannelItems getChannelItem() {
    return channelItem;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setChannelItem(ChannelItems channelItem) {
    this.channelItem = channelItem;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  ChannelItems channelItem;
  String name;
  String id;
}
