/*
 * Holds one entry of a points table: description, image, points, an event string, a timeout and
 * optional popup texts. Every field comes from the constructor, and each has a getter and setter.
 * All values except the popup flag are stored as text, so points and timeout are never parsed
 * here.
 */
package com.belroto.partnerkukuli.models;

public class LeaderboardPointTableItem {
  public LeaderboardPointTableItem(String id,String description,String image,String points,String event,boolean popupStatus,String popupTitle,String popupDescription,String timeout){
    this.id=id;
    this.description=description;
    this.image=image;
    this.points=points;
    this.event=event;
    this.popupStatus=popupStatus;
    this.popupTitle=popupTitle;
    this.popupDescription=popupDescription;
    this.timeout=timeout;
  }

  public String getDescription() {
    return description;
  }

  public String getEvent() {
    return event;
  }

  public String getId() {
    return id;
  }

  public String getImage() {
    return image;
  }

  public String getPoints() {
    return points;
  }

  public String getPopupDescription() {
    return popupDescription;
  }

  public String getPopupTitle() {
    return popupTitle;
  }

  public String getTimeout() {
    return timeout;
  }

  public boolean isPopupStatus() {
    return popupStatus;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setPoints(String points) {
    this.points = points;
  }

  public void setPopupDescription(String popupDescription) {
    this.popupDescription = popupDescription;
  }

  public void setPopupStatus(boolean popupStatus) {
    this.popupStatus = popupStatus;
  }

  public void setPopupTitle(String popupTitle) {
    this.popupTitle = popupTitle;
  }

  public void setTimeout(String timeout) {
    this.timeout = timeout;
  }

  String id;
  String description;
  String image;
  String points;
  String event;
  /**
   * The false initializer never shows, because the only constructor always assigns popupStatus
   * afterwards.
   */
  boolean popupStatus=false;
  /**
   * Popup title and description are kept even when popupStatus is false; nothing here clears them.
   */
  String popupTitle;
  String popupDescription;
  String timeout;
}
