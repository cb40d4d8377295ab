/*
 * Part of the server replacement (see ServerReplacement): the channel's calendar of events, paged,
 * with likes counted per user (or device), and the channel's other apps for the platform asked.
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class TimelineApi {

    static void register(final ServerReplacement server) {
        server.route("getChannelCalendarEvents", request -> {
            if (!channel(server, request)) return ServerReplacement.error(404, "no such channel");
            JSONArray events = server.state().getJSONArray("events");
            List<JSONObject> sorted = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) sorted.add(events.getJSONObject(i));
            sorted.sort((a, b) -> Long.compare(a.optLong("start"), b.optLong("start")));
            SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy, HH:mm", new Locale("tr"));
            format.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul"));
            JSONArray out = new JSONArray();
            JSONArray page = ServerReplacement.page(new JSONArray(sorted), request.intParam("page", 1), request.intParam("perPage", 15));
            for (int i = 0; i < page.length(); i++) {
                JSONObject e = page.getJSONObject(i);
                out.put(new JSONObject().put("id", e.getString("id")).put("name", e.getString("name"))
                        .put("description", e.optString("description")).put("icon", e.optString("icon"))
                        .put("iconURL", "${base}img/" + e.optString("icon") + ".png")
                        .put("start", String.valueOf(e.getLong("start"))).put("finish", String.valueOf(e.getLong("finish")))
                        .put("likes", String.valueOf(likedBy(e).length()))
                        .put("startStr", format.format(new Date(e.getLong("start") * 1000))));
            }
            return new JSONObject().put("events", out);
        });
        server.route("likeChannelCalendarEvent", request -> {
            JSONObject event = ServerReplacement.find(server.state().getJSONArray("events"), request.param("id", ""));
            if (event == null) return ServerReplacement.error(404, "no such event");
            String liker = !request.param("user", "").isEmpty() ? request.param("user", "")
                    : request.param("device", "").isEmpty() ? "" : "device:" + request.param("device", "");
            if (liker.isEmpty()) return ServerReplacement.error(400, "user or device needed");
            JSONArray likedBy = likedBy(event);
            int at = -1;
            for (int i = 0; i < likedBy.length(); i++) if (liker.equals(likedBy.getString(i))) at = i;
            String action = request.param("action", "");
            if (action.equals("like")) {
                if (at < 0) likedBy.put(liker);
            } else if (action.equals("unlike")) {
                if (at >= 0) likedBy.remove(at);
            } else {
                return ServerReplacement.error(400, "action must be like or unlike");
            }
            return ServerReplacement.ok().put("likes", likedBy.length());
        });
        server.route("getChannelRecommendedApps", request -> {
            if (!channel(server, request)) return ServerReplacement.error(404, "no such channel");
            String platform = request.param("platform", "");
            JSONArray apps = server.state().getJSONArray("apps");
            JSONArray out = new JSONArray();
            for (int i = 0; i < apps.length(); i++)
                if (!apps.getJSONObject(i).optString(platform).isEmpty()) out.put(apps.getJSONObject(i));
            return new JSONObject().put("apps", out);
        });
    }

    private static boolean channel(ServerReplacement server, ServerReplacement.Request request) throws Exception {
        return server.state().getJSONObject("channel").getString("id").equals(request.param("id", ""));
    }

    /** The users (or "device:<token>") who like the event. */
    private static JSONArray likedBy(JSONObject event) throws Exception {
        if (!event.has("likedBy")) event.put("likedBy", new JSONArray());
        return event.getJSONArray("likedBy");
    }
}
