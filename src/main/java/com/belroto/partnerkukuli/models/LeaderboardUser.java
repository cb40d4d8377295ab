/*
 * Holds one leaderboard row: user id, name, avatar, badge, position, point text, two string maps
 * and an access token. There is no constructor, so fields start at their defaults. The maps start
 * empty, name and avatar start as empty strings, position starts at 0 and the rest are null.
 */
package com.belroto.partnerkukuli.models;

import java.util.HashMap;

public class LeaderboardUser {
  public String accessToken;

  /**
   * The setters store the map they are given, and the getters return the live map. Changes a
   * caller makes to a returned map therefore show up in this object.
   */
  public HashMap<String,String> pointsObject=new HashMap<>();

  public void setPosition(int position) {
    this.position = position;
  }

  public HashMap<String,String> getPointsObject() {
    return pointsObject;
  }

  public void setPointsObject(HashMap<String,String> pointsObject) {
    this.pointsObject = pointsObject;
  }

  /**
   * Stays 0 until setPosition is called.
   */
  public int position;

  public String point;

  public String userId;

  public String avatar="";

  public String name="";

  public Badge badge;

  public void setPositionObject(HashMap<String,String> positionObject) {
    this.positionObject = positionObject;
  }

  public HashMap<String,String> getPositionObject() {
    return positionObject;
  }

  public HashMap<String,String> positionObject=new HashMap<>();

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setBadge(Badge badge) {
    this.badge = badge;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPoint(String point) {
    this.point = point;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getAvatar() {
    return avatar;
  }

  public Badge getBadge() {
    return badge;
  }

  public String getName() {
    return name;
  }

  public String getPoint() {
    return point;
  }

  public int getPosition() {
    return position;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

}
