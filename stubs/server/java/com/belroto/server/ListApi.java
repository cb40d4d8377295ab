/*
 * Part of the server replacement (see ServerReplacement): the channel's video lists. getChannelVideos
 * pages the channel's videos in the order its sort asks for, getChannelPlaylist gives a playlist a
 * page at a time by its "next" cursor (<playlist id>.<offset>), and getLiveEvent reports the live
 * event as the state holds it.
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts channel videos by date string or by views, highest first, and pages them with the shared
 * helper. Playlists come in slices of 15, so an id like p1.15 starts at offset 15, and next is
 * null once the last slice is reached.
 */
class ListApi {

    static final int PER_PAGE = 15;

    static void register(final ServerReplacement server) {
        server.route("getChannelVideos", request -> {
            if (!server.state().getJSONObject("channel").getString("id").equals(request.param("user", "")))
                return ServerReplacement.error(404, "no such channel");
            JSONArray videos = server.state().getJSONArray("videos");
            List<JSONObject> sorted = new ArrayList<>();
            for (int i = 0; i < videos.length(); i++) sorted.add(videos.getJSONObject(i));
            String sort = request.param("sort", "");
            if (sort.equals("latest")) sorted.sort(Comparator.comparing((JSONObject v) -> v.optString("date")).reversed());
            else if (sort.equals("mostWatched")) sorted.sort(Comparator.comparingInt((JSONObject v) -> v.optInt("views")).reversed());
            else return ServerReplacement.error(400, "sort must be latest or mostWatched");
            int page = request.intParam("page", 1);
            return new JSONObject().put("page", page).put("total", sorted.size())
                    .put("videos", ServerReplacement.page(new JSONArray(sorted), page, request.intParam("perPage", PER_PAGE)));
        });
        server.route("getChannelPlaylist", request -> {
            String asked = request.param("id", "");
            int dot = asked.lastIndexOf('.');
            String id = dot < 0 ? asked : asked.substring(0, dot);
            int offset = dot < 0 ? 0 : Integer.parseInt(asked.substring(dot + 1));
            JSONObject playlist = ServerReplacement.find(server.state().getJSONArray("playlists"), id);
            if (playlist == null) return ServerReplacement.error(404, "no such playlist");
            JSONArray ids = playlist.getJSONArray("videos");
            JSONArray videos = new JSONArray();
            for (int i = offset; i < ids.length() && i < offset + PER_PAGE; i++)
                videos.put(ServerReplacement.find(server.state().getJSONArray("videos"), ids.getString(i)));
            return new JSONObject().put("playlist", new JSONObject().put("id", id).put("title", playlist.optString("title"))
                    .put("next", offset + PER_PAGE < ids.length() ? id + "." + (offset + PER_PAGE) : JSONObject.NULL)
                    .put("videos", videos));
        });
        server.route("getLiveEvent", request -> {
            if (!server.state().getJSONObject("channel").getString("id").equals(request.param("user", "")))
                return ServerReplacement.error(404, "no such channel");
            return server.state().getJSONObject("live");
        });
    }
}
