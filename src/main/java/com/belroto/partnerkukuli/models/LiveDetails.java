/*
 * Holds one live-session result. It keeps the raw whole object as a string, an error and a status,
 * viewers and ttl as text, and four string maps for chat, settings, stream and banner values. The
 * constructor assigns every field, so whatever the caller passes, null included, replaces the
 * empty maps from the field initializers. Getters hand back the stored maps themselves, so callers
 * that modify them change this object.
 */
package com.belroto.partnerkukuli.models;

import java.util.HashMap;

public class LiveDetails{
  public LiveDetails(String wholeObject,HashMap<String,String> chatValues,String error,HashMap<String,String> settingsValues,String status,HashMap<String,String> streamValues,String viewers,String ttl,HashMap<String,String> bannerValues){
    this.wholeObject=wholeObject;
    this.chatValues=chatValues;
    this.error=error;
    this.settingsValues=settingsValues;
    this.status=status;
    this.streamValues=streamValues;
    this.viewers=viewers;
    this.ttl=ttl;
    this.bannerValues=bannerValues;
  }

  public HashMap<String,String> getBannerValues() {
    return bannerValues;
  }

  public HashMap<String,String> getChatValues() {
    return chatValues;
  }

  public String getError() {
    return error;
  }

  public HashMap<String,String> getSettingsValues() {
    return settingsValues;
  }

  public String getStatus() {
    return status;
  }

  public HashMap<String,String> getStreamValues() {
    return streamValues;
  }

  public String getTtl() {
    return ttl;
  }

  public String getViewers() {
    return viewers;
  }

  public String getWholeObject() {
    return wholeObject;
  }

  public void setBannerValues(HashMap<String,String> bannerValues) {
    this.bannerValues = bannerValues;
  }

  public void setChatValues(HashMap<String,String> chatValues) {
    this.chatValues = chatValues;
  }

  public void setError(String error) {
    this.error = error;
  }

  public void setSettingsValues(HashMap<String,String> settingsValues) {
    this.settingsValues = settingsValues;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setStreamValues(HashMap<String,String> streamValues) {
    this.streamValues = streamValues;
  }

  public void setTtl(String ttl) {
    this.ttl = ttl;
  }

  public void setViewers(String viewers) {
    this.viewers = viewers;
  }

  public void setWholeObject(String wholeObject) {
    this.wholeObject = wholeObject;
  }

  /**
   * Kept as unparsed text beside the maps; nothing here keeps it in step with them when a setter
   * replaces a map.
   */
  String wholeObject;
  HashMap<String,String> chatValues=new HashMap<>();
  String error;
  HashMap<String,String> settingsValues=new HashMap<>();
  String status;
  HashMap<String,String> streamValues=new HashMap<>();
  String viewers;
  /**
   * Viewers and ttl stay strings; convert them before comparing or counting.
   */
  String ttl;
  HashMap<String,String> bannerValues=new HashMap<>();
}
