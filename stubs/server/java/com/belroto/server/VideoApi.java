/*
 * Part of the server replacement (see ServerReplacement): a video's details and its similar videos,
 * from the state's "videos".
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

class VideoApi {

    static void register(final ServerReplacement server) {
        server.route("getChannelVideo", request -> {
            JSONObject video = ServerReplacement.find(server.state().getJSONArray("videos"), request.param("id", ""));
            if (video == null) return ServerReplacement.error(404, "no such video");
            return new JSONObject().put("video", video);
        });
        // The similars of a video are the channel's other videos, starting with the ones after it
        // in the list and going round, perPage of them at most.
        server.route("getChannelVideoSimilars", request -> {
            if (!server.state().getJSONObject("channel").getString("id").equals(request.param("user", "")))
                return ServerReplacement.error(404, "no such channel");
            JSONArray videos = server.state().getJSONArray("videos");
            int at = -1;
            for (int i = 0; i < videos.length(); i++)
                if (videos.getJSONObject(i).getString("id").equals(request.param("video", ""))) at = i;
            if (at < 0) return ServerReplacement.error(404, "no such video");
            JSONArray similars = new JSONArray();
            for (int i = 1; i < videos.length() && similars.length() < request.intParam("perPage", 15); i++)
                similars.put(videos.get((at + i) % videos.length()));
            return new JSONObject().put("videos", similars);
        });
    }
}
