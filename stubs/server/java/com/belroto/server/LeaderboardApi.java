/*
 * Part of the server replacement (see ServerReplacement): the leaderboard. How points are earned
 * ("activities"), and the ranking of the users by their week or month points, 14 a page, with the
 * asked user's own standing.
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranks all users by week or month points, highest first, and serves 1-based pages of 14 rows,
 * each with its overall position and the badge item the user holds. The asked user's standing is
 * taken from the whole ranking, not just the page.
 */
class LeaderboardApi {

    static final int PER_PAGE = 14;

    static void register(final ServerReplacement server) {
        server.route("getLeaderboardActivities", request ->
                new JSONObject().put("activities", server.state().getJSONArray("activities")));
        server.route("getLeaderboard", request -> {
            if (!server.state().getJSONObject("channel").getString("id").equals(request.param("channel", "")))
                return ServerReplacement.error(404, "no such channel");
            String timeline = request.param("timeline", "");
            if (!timeline.equals("week") && !timeline.equals("month")) return ServerReplacement.error(400, "timeline must be week or month");
            final String points = timeline.equals("week") ? "pointsWeek" : "pointsMonth";
            JSONArray users = server.state().getJSONArray("users");
            List<JSONObject> ranked = new ArrayList<>();
            for (int i = 0; i < users.length(); i++) ranked.add(users.getJSONObject(i));
            ranked.sort((a, b) -> Integer.compare(b.optInt(points), a.optInt(points)));
            JSONObject answer = new JSONObject();
            JSONArray page = new JSONArray();
            int from = (Math.max(1, request.intParam("page", 1)) - 1) * PER_PAGE;
            for (int i = from; i < ranked.size() && i < from + PER_PAGE; i++) {
                JSONObject u = ranked.get(i);
                JSONObject row = new JSONObject().put("userId", u.getString("id")).put("name", u.optString("name"))
                        .put("avatar", u.optString("avatar")).put("point", String.valueOf(u.optInt(points))).put("position", i + 1);
                JSONObject item = ServerReplacement.find(server.state().getJSONArray("items"), u.optString("badge"));
                if (item != null) row.put("badge", new JSONObject().put("item", item.getString("id")).put("expires", "").put("image", item.optString("image")));
                page.put(row);
            }
            for (int i = 0; i < ranked.size(); i++)
                if (ranked.get(i).getString("id").equals(request.param("user", "")))
                    answer.put("user", new JSONObject().put("position", i + 1).put("point", ranked.get(i).optInt(points)));
            return answer.put("users", page);
        });
    }
}
