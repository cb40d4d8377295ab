/*
 * Part of the server replacement (see ServerReplacement): the channel's poll, its answers' shares
 * and the votes, one per user (or per device when signed out).
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports each answer's share as a whole percent of all votes, or 0 when there are none. It
 * records one vote per user id, or per device id when no user is given, and refuses a second vote
 * with 409.
 */
class PollApi {

    static void register(final ServerReplacement server) {
        server.route("getChannelPoll", request -> {
            JSONObject poll = server.state().getJSONObject("poll");
            JSONArray answers = poll.getJSONArray("answers");
            int total = 0;
            for (int i = 0; i < answers.length(); i++) total += answers.getJSONObject(i).getInt("votes");
            JSONArray out = new JSONArray();
            for (int i = 0; i < answers.length(); i++) {
                JSONObject answer = answers.getJSONObject(i);
                int votes = answer.getInt("votes");
                out.put(new JSONObject().put("id", answer.getString("id")).put("label", answer.getString("label"))
                        .put("percentage", total == 0 ? 0 : Math.round(100f * votes / total)));
            }
            return new JSONObject().put("poll", new JSONObject().put("id", poll.getString("id")).put("question", poll.getString("question"))
                    .put("info", poll.optString("info")).put("votes", total).put("answers", out));
        });
        server.route("saveChannelPollVote", request -> {
            JSONObject poll = server.state().getJSONObject("poll");
            String voter = request.param("user", "").isEmpty() ? request.param("device", "") : request.param("user", "");
            if (!poll.getString("id").equals(request.param("poll", ""))) return ServerReplacement.error(404, "no such poll");
            if (voter.isEmpty()) return ServerReplacement.error(400, "no user or device");
            JSONObject voters = poll.getJSONObject("voters");
            if (voters.has(voter)) return ServerReplacement.error(409, "already voted");
            JSONObject answer = ServerReplacement.find(poll.getJSONArray("answers"), request.param("answer", ""));
            if (answer == null) return ServerReplacement.error(404, "no such answer");
            answer.put("votes", answer.getInt("votes") + 1);
            voters.put(voter, answer.getString("id"));
            return ServerReplacement.ok();
        });
    }
}
