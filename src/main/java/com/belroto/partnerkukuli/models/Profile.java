/*
 * Holds a user's avatar, name, coin and points, all set by the constructor and changed by setters.
 * Unlike the other models here, coin and points are ints, so they can be used in arithmetic
 * directly.
 */
package com.belroto.partnerkukuli.models;

public class Profile {
  public Profile(String avatar,String name,int coin,int points){
    this.avatar=avatar;
    this.name=name;
    this.coin=coin;
    this.points=points;
  }

  public String getAvatar() {
    return avatar;
  }

  public int getCoin() {
    return coin;
  }

  public String getName() {
    return name;
  }

  public int getPoints() {
    return points;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCoin(int coin) {
    this.coin = coin;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPoints(int points) {
    this.points = points;
  }

  String  avatar;
  int coin;
  String name;
  int points;
}
