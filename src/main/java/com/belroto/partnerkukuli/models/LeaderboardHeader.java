/*
 * An empty class with no state; only its type carries meaning.
 */
package com.belroto.partnerkukuli.models;

public class LeaderboardHeader {
  public LeaderboardHeader(){

  }
}
