/*
 * Plain data holders for a media feed, grouped as nested static classes with public fields:
 * videos, ad mastheads, ad banners, live and survey banners, and playlists. Only Video and
 * Playlist implement Serializable. A Playlist keeps its entries in one untyped list, which
 * copyList fills from a list of videos.
 */
package com.belroto.core.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Item {

	public static class Video implements Serializable {
		/**
		 * Video data lives in three string-to-string maps (video, user and params), each created
		 * empty so callers can put entries without a null check.
		 */
		public HashMap<String, String> videoObjectsString = new HashMap<String, String>();
		public HashMap<String, String> userObject = new HashMap<String, String>();
		public HashMap<String, String> paramsObject = new HashMap<String, String>();

	}

	public static class AdMasthead {
		public String hashtag;
		public String account;
		public String link;
        public String video_id;
        public String vast;
        public String thumbnail;
        public String duration;
        public String count;
        public String view;
        public String click;
        public String title;
	}

	public static class AdBanner {
		public String banner;
		public String url;
		/**
		 * Flags start false and type, redirection and click start as empty strings rather than
		 * null; the other fields stay null until set.
		 */
		public boolean isGoogleAd = false;
		public String type = "";
		public String redirection = "";
		public String click = "";
		public String impression;
		public boolean isClicked = false;
		public String view;
		public String code;

	}

	public static class LiveBanner {
		public String name;
		public String message;
		public String avatar;
		public String url;
		public String viewers;
		public String color;

	}

	public static class SurveyBanner {
		public String name;
		public String message;
		public String avatar;
		public String color;
		public String startedAt;
		public String viewers;

	}

	public static class Playlist implements Serializable {

		public boolean isUserList;
		public HashMap<String, String> playlistObjects = new HashMap<String, String>();
		/**
		 * Typed as Object so the same list can mix Video entries with other kinds of objects.
		 */
		public ArrayList<Object> objects = new ArrayList<Object>();

		/**
		 * Appends to the existing entries without clearing them, so calling it twice duplicates
		 * the videos; a null list adds nothing.
		 */
		public void copyList(ArrayList<Video> videos) {
			for (int i = 0; videos != null && i < videos.size(); i++) {
				objects.add(videos.get(i));
			}
		}

		public ArrayList<Object> getObjects() {
			return objects;
		}

		/**
		 * Stores the given list itself, so later copyList calls append into the caller's list.
		 */
		public void setObjects(ArrayList<Object> objects) {
			this.objects = objects;
		}

	}
}
