/*
 * Part of the server replacement (see ServerReplacement): the comments of wall posts and of feed
 * posts (each post keeps its own under "comments", oldest first), answered newest first and paged
 * by the lastTs cursor; comments saved by signed-in users (optionally answering another user),
 * liked and hated per user (or device) and deleted by their author; and the feed's posts
 * ("feed"), which a push can open, with their likes.
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

class CommentApi {

    static void register(final ServerReplacement server) {
        server.route("getChannelFeedPost", request -> {
            JSONObject post = ServerReplacement.find(server.state().getJSONArray("feed"), request.param("id", ""));
            if (post == null) return ServerReplacement.error(404, "no such post");
            return new JSONObject().put("post", feedOut(server, post));
        });
        server.route("getChannelWallPostComments", request -> page(server, request, "wall"));
        server.route("getChannelFeedComments", request -> page(server, request, "feed"));
        server.route("saveChannelWallPostComment", request -> save(server, request, "wall"));
        server.route("saveChannelFeedComment", request -> save(server, request, "feed"));
        server.route("likeChannelWallPostComment", request -> count(comment(server, "wall", request), request, "likedBy", "like", "unlike"));
        server.route("hateChannelWallPostComment", request -> count(comment(server, "wall", request), request, "hatedBy", "hate", "unhate"));
        server.route("likeChannelFeedComment", request -> count(comment(server, "feed", request), request, "likedBy", "like", "unlike"));
        server.route("hateChannelFeedComment", request -> count(comment(server, "feed", request), request, "hatedBy", "hate", "unhate"));
        server.route("likeChannelFeedItem", request -> count(ServerReplacement.find(server.state().getJSONArray("feed"), request.param("id", "")),
                request, "likedBy", "like", "unlike"));
        server.route("deleteChannelWallPostComment", request -> delete(server, request, "wall"));
        server.route("deleteChannelFeedComment", request -> delete(server, request, "feed"));
    }

    /** One page of a post's comments, newest first, before lastTs when given; the next cursor follows each page that holds comments, so the page past the end is empty. */
    private static Object page(ServerReplacement server, ServerReplacement.Request request, String posts) throws Exception {
        JSONObject post = ServerReplacement.find(server.state().getJSONArray(posts), request.param("post", ""));
        if (post == null) return ServerReplacement.error(404, "no such post");
        long before = request.params.containsKey("lastTs") ? Long.parseLong(request.param("lastTs", "0")) : Long.MAX_VALUE;
        int perPage = request.intParam("perPage", 15);
        JSONArray comments = post.getJSONArray("comments");
        JSONArray out = new JSONArray();
        for (int i = comments.length() - 1; i >= 0 && out.length() < perPage; i--)
            if (comments.getJSONObject(i).getLong("sentAtTs") < before) out.put(out(server, comments.getJSONObject(i)));
        String next = out.length() == 0 ? "" : out.getJSONObject(out.length() - 1).getString("sentAtTs");
        return new JSONObject().put("comments", out).put("lastTs", next);
    }

    private static Object save(ServerReplacement server, ServerReplacement.Request request, String posts) throws Exception {
        JSONObject user = WallApi.user(server, request);
        if (user == null) return ServerReplacement.error(403, "sign in first");
        JSONObject post = ServerReplacement.find(server.state().getJSONArray(posts), request.param("post", ""));
        if (post == null) return ServerReplacement.error(404, "no such post");
        String text = request.param("comment", "").trim();
        if (text.length() < 2) return ServerReplacement.error(400, "comment too short");
        JSONArray comments = post.getJSONArray("comments");
        // the cursor pages by time, so each comment of a post gets a time of its own
        long ts = System.currentTimeMillis() / 1000;
        if (comments.length() > 0) ts = Math.max(ts, comments.getJSONObject(comments.length() - 1).getLong("sentAtTs") + 1);
        JSONObject comment = new JSONObject().put("id", "c" + (lastNumber(server) + 1)).put("user", user.getString("id"))
                .put("comment", text).put("sentAtTs", ts);
        if (ServerReplacement.find(server.state().getJSONArray("users"), request.param("mention", "")) != null)
            comment.put("mention", request.param("mention", ""));
        comments.put(comment);
        return new JSONObject().put("comment", out(server, comment));
    }

    private static Object delete(ServerReplacement server, ServerReplacement.Request request, String posts) throws Exception {
        JSONObject user = WallApi.user(server, request);
        if (user == null) return ServerReplacement.error(403, "sign in first");
        JSONArray list = server.state().getJSONArray(posts);
        for (int p = 0; p < list.length(); p++) {
            JSONArray comments = list.getJSONObject(p).getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                if (!comments.getJSONObject(i).getString("id").equals(request.param("id", ""))) continue;
                if (!comments.getJSONObject(i).getString("user").equals(user.getString("id"))) return ServerReplacement.error(403, "not your comment");
                comments.remove(i);
                return ServerReplacement.ok();
            }
        }
        return ServerReplacement.error(404, "no such comment");
    }

    /** The comment (of a post of the list) the request's id names, or null. */
    private static JSONObject comment(ServerReplacement server, String posts, ServerReplacement.Request request) throws Exception {
        JSONArray list = server.state().getJSONArray(posts);
        for (int p = 0; p < list.length(); p++) {
            JSONObject comment = ServerReplacement.find(list.getJSONObject(p).getJSONArray("comments"), request.param("id", ""));
            if (comment != null) return comment;
        }
        return null;
    }

    /** The highest number of a comment id of the wall's and the feed's posts. */
    private static int lastNumber(ServerReplacement server) throws Exception {
        int last = 0;
        for (String posts : new String[]{"wall", "feed"}) {
            JSONArray list = server.state().getJSONArray(posts);
            for (int p = 0; p < list.length(); p++) {
                JSONArray comments = list.getJSONObject(p).getJSONArray("comments");
                for (int i = 0; i < comments.length(); i++)
                    last = Math.max(last, Integer.parseInt(comments.getJSONObject(i).getString("id").substring(1)));
            }
        }
        return last;
    }

    /** Adds or takes back the like (or hate) of the user (or device) on a post, a comment or a feed post. */
    static Object count(JSONObject target, ServerReplacement.Request request, String list, String add, String takeBack) throws Exception {
        if (target == null) return ServerReplacement.error(404, "no such item");
        String who = !request.param("user", "").isEmpty() ? request.param("user", "")
                : request.param("device", "").isEmpty() ? "" : "device:" + request.param("device", "");
        if (who.isEmpty()) return ServerReplacement.error(400, "user or device needed");
        if (!target.has(list)) target.put(list, new JSONArray());
        JSONArray by = target.getJSONArray(list);
        int at = -1;
        for (int i = 0; i < by.length(); i++) if (who.equals(by.getString(i))) at = i;
        String action = request.param("action", "");
        if (action.equals(add)) {
            if (at < 0) by.put(who);
        } else if (action.equals(takeBack)) {
            if (at >= 0) by.remove(at);
        } else {
            return ServerReplacement.error(400, "action must be " + add + " or " + takeBack);
        }
        return ServerReplacement.ok().put("count", by.length());
    }

    /** A comment as the app reads it: its author, text, date, counts and the user it answers. */
    private static JSONObject out(ServerReplacement server, JSONObject comment) throws Exception {
        JSONArray users = server.state().getJSONArray("users");
        JSONObject by = ServerReplacement.find(users, comment.getString("user"));
        JSONObject out = new JSONObject().put("id", comment.getString("id")).put("comment", comment.getString("comment"))
                .put("userId", by.getString("id")).put("userName", by.optString("name")).put("userAvatar", by.optString("avatar"))
                .put("sentAtTs", String.valueOf(comment.getLong("sentAtTs"))).put("sentAt", WallApi.date(comment.getLong("sentAtTs")))
                .put("likes", String.valueOf(comment.has("likedBy") ? comment.getJSONArray("likedBy").length() : 0))
                .put("hates", String.valueOf(comment.has("hatedBy") ? comment.getJSONArray("hatedBy").length() : 0));
        JSONObject mentioned = ServerReplacement.find(users, comment.optString("mention"));
        if (mentioned != null) out.put("mentionedUserId", mentioned.getString("id")).put("mentionedUsername", mentioned.optString("name"));
        return out;
    }

    /** A feed post as the app reads it, with its like count and latest comment. */
    private static JSONObject feedOut(ServerReplacement server, JSONObject post) throws Exception {
        JSONObject out = new JSONObject(post, new String[]{"id", "platform", "name", "avatar", "content", "image", "url", "video", "type", "blogTitle"})
                .put("sentAt", WallApi.date(post.getLong("sentAtTs")))
                .put("likes", String.valueOf(post.getJSONArray("likedBy").length()))
                .put("totalComments", String.valueOf(post.getJSONArray("comments").length()));
        JSONArray comments = post.getJSONArray("comments");
        if (comments.length() > 0) out.put("comment", out(server, comments.getJSONObject(comments.length() - 1)));
        return out;
    }
}
