/*
 * Part of the server replacement (see ServerReplacement): the channel's wall, newest first and paged
 * by the lastTs cursor, its posts and uploads, likes and hates counted per user (or device), a
 * video post's processing state, deletion by the author only, and the channel's virtual items,
 * bought with the user's coin balance.
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class WallApi {

    /** How long the replacement takes to make an uploaded video playable. */
    static final long VIDEO_PROCESSING_MS = 2000;

    static void register(final ServerReplacement server) {
        server.route("getChannelWall", request -> {
            if (!server.state().getJSONObject("channel").getString("id").equals(request.param("id", "")))
                return ServerReplacement.error(404, "no such channel");
            long before = request.params.containsKey("lastTs") ? Long.parseLong(request.param("lastTs", "0")) : Long.MAX_VALUE;
            String author = request.param("user", "");
            int perPage = request.intParam("perPage", 15);
            JSONArray wall = server.state().getJSONArray("wall");
            JSONArray posts = new JSONArray();
            for (int i = 0; i < wall.length() && posts.length() < perPage; i++) {
                JSONObject post = wall.getJSONObject(i);
                if (post.getLong("sentAtTs") < before && status(post).equals("active") && (author.isEmpty() || author.equals(post.getString("user"))))
                    posts.put(out(server, post));
            }
            String next = posts.length() < perPage ? "" : posts.getJSONObject(posts.length() - 1).getString("sentAtTs");
            return new JSONObject().put("posts", posts).put("lastTs", next);
        });
        server.route("getChannelWallPost", request -> {
            JSONObject post = ServerReplacement.find(server.state().getJSONArray("wall"), request.param("post", ""));
            if (post == null) return ServerReplacement.error(404, "no such post");
            return new JSONObject().put("post", out(server, post).put("status", status(post)));
        });
        server.route("saveChannelWallPost", request -> {
            JSONObject user = user(server, request);
            if (user == null) return ServerReplacement.error(403, "sign in first");
            String message = request.param("message", "").trim();
            if (message.isEmpty() && !request.params.containsKey("image") && !request.params.containsKey("video"))
                return ServerReplacement.error(400, "empty post");
            JSONArray wall = server.state().getJSONArray("wall");
            int number = 1;
            for (int i = 0; i < wall.length(); i++) number = Math.max(number, Integer.parseInt(wall.getJSONObject(i).getString("id").substring(2)) + 1);
            JSONObject post = new JSONObject().put("id", "wp" + number)
                    .put("user", user.getString("id")).put("message", message).put("image", request.param("image", ""))
                    .put("sentAtTs", System.currentTimeMillis() / 1000).put("likedBy", new JSONArray()).put("hatedBy", new JSONArray())
                    .put("comments", new JSONArray()).put("status", "active");
            if (request.params.containsKey("video")) {
                JSONObject upload = upload(server, request.param("video", ""));
                // an empty or unknown upload cannot be made playable
                post.put("video", request.param("video", "")).put("status", upload == null || upload.getInt("size") == 0 ? "error" : "inprogress")
                        .put("readyAt", System.currentTimeMillis() + VIDEO_PROCESSING_MS);
            }
            JSONArray newestFirst = new JSONArray().put(post);
            for (int i = 0; i < wall.length(); i++) newestFirst.put(wall.get(i));
            server.state().put("wall", newestFirst);
            return new JSONObject().put("post", out(server, post));
        });
        server.route("uploadWallPostImage", request -> store(server, request));
        server.route("wall.php", request -> store(server, request));
        server.route("upload", request -> {
            JSONObject upload = ServerReplacement.find(server.state().getJSONArray("uploads"), request.param("id", ""));
            if (upload == null) return ServerReplacement.error(404, "no such upload");
            return new ServerReplacement.Raw(200, upload.getString("type"), Base64.getDecoder().decode(upload.getString("data")));
        });
        server.route("likeChannelWallPost", request -> CommentApi.count(ServerReplacement.find(server.state().getJSONArray("wall"), request.param("id", "")), request, "likedBy", "like", "unlike"));
        server.route("hateChannelWallPost", request -> CommentApi.count(ServerReplacement.find(server.state().getJSONArray("wall"), request.param("id", "")), request, "hatedBy", "hate", "unhate"));
        server.route("deleteChannelWallPost", request -> {
            JSONObject user = user(server, request);
            if (user == null) return ServerReplacement.error(403, "sign in first");
            JSONArray wall = server.state().getJSONArray("wall");
            for (int i = 0; i < wall.length(); i++) {
                JSONObject post = wall.getJSONObject(i);
                if (!post.getString("id").equals(request.param("id", ""))) continue;
                if (!post.getString("user").equals(user.getString("id"))) return ServerReplacement.error(403, "not your post");
                wall.remove(i);
                return ServerReplacement.ok();
            }
            return ServerReplacement.error(404, "no such post");
        });
        server.route("getChannelItems", request -> {
            if (!server.state().getJSONObject("channel").getString("id").equals(request.param("id", "")))
                return ServerReplacement.error(404, "no such channel");
            return new JSONObject().put("items", server.state().getJSONArray("items"));
        });
        server.route("saveChannelItemPurchase", request -> {
            JSONObject user = user(server, request);
            if (user == null) return ServerReplacement.error(403, "sign in first");
            JSONObject item = ServerReplacement.find(server.state().getJSONArray("items"), request.param("item", ""));
            if (item == null) return ServerReplacement.error(404, "no such item");
            if (!item.getString("currency").equals("coin")) return ServerReplacement.error(400, "paid through the store");
            int cost = Integer.parseInt(item.getString("cost"));
            if (user.getInt("balance") < cost) return ServerReplacement.error(402, "balance too low");
            user.put("balance", user.getInt("balance") - cost).put("badge", item.getString("id")).put("badgeImage", item.optString("image"));
            return new JSONObject().put("user", user).put("item", item);
        });
    }

    /** The signed-in user of a request (its user id with that user's access token), or null. */
    static JSONObject user(ServerReplacement server, ServerReplacement.Request request) throws Exception {
        JSONObject user = ServerReplacement.find(server.state().getJSONArray("users"), request.param("user", ""));
        return user != null && user.has("accessToken") && user.optString("accessToken").equals(request.param("accessToken", "")) ? user : null;
    }

    /** A video post is active once processed (then its state is kept); other posts are as stored. */
    private static String status(JSONObject post) throws Exception {
        if (post.getString("status").equals("inprogress") && System.currentTimeMillis() >= post.getLong("readyAt"))
            post.put("status", "active");
        return post.getString("status");
    }

    /** The upload an address of the "upload" route names, or null. */
    private static JSONObject upload(ServerReplacement server, String address) throws Exception {
        int at = address.indexOf("upload?id=");
        return at < 0 ? null : ServerReplacement.find(server.state().getJSONArray("uploads"), address.substring(at + "upload?id=".length()));
    }

    /** Keeps an uploaded file (the request's body) of the signed-in user and answers its address. */
    private static Object store(ServerReplacement server, ServerReplacement.Request request) throws Exception {
        if (user(server, request) == null) return ServerReplacement.error(403, "sign in first");
        JSONArray uploads = server.state().getJSONArray("uploads");
        String id = "up" + (uploads.length() + 1);
        uploads.put(new JSONObject().put("id", id).put("user", request.param("user", ""))
                .put("type", request.headers.getOrDefault("content-type", "application/octet-stream"))
                .put("size", request.body.length).put("data", Base64.getEncoder().encodeToString(request.body)));
        return new JSONObject().put("url", server.base() + "upload?id=" + id);
    }

    /** A post as the app reads it: its author, counts, latest comment and date. */
    private static JSONObject out(ServerReplacement server, JSONObject post) throws Exception {
        JSONArray users = server.state().getJSONArray("users");
        JSONObject author = ServerReplacement.find(users, post.getString("user"));
        JSONObject out = new JSONObject().put("id", post.getString("id"))
                .put("user", new JSONObject().put("id", author.getString("id")).put("name", author.optString("name")).put("avatar", author.optString("avatar")))
                .put("message", post.optString("message")).put("image", post.optString("image"))
                .put("type", post.has("video") ? "video" : post.optString("image").isEmpty() ? "text" : "image")
                .put("sentAtTs", String.valueOf(post.getLong("sentAtTs"))).put("sentAt", date(post.getLong("sentAtTs")))
                .put("likes", String.valueOf(post.getJSONArray("likedBy").length()))
                .put("hates", String.valueOf(post.getJSONArray("hatedBy").length()))
                .put("totalComments", String.valueOf(post.getJSONArray("comments").length()))
                .put("pinned", post.optBoolean("pinned")).put("sponsored", post.optBoolean("sponsored"));
        for (String key : new String[]{"redirection", "click", "view"}) if (post.has(key)) out.put(key, post.getString(key));
        if (post.has("video")) out.put("video", new JSONObject().put("id", post.getString("id")).put("url", post.getString("video")));
        JSONObject item = ServerReplacement.find(server.state().getJSONArray("items"), author.optString("badge"));
        if (item != null) out.put("badge", new JSONObject().put("item", item.getString("id")).put("expires", "").put("image", item.optString("image")));
        JSONArray comments = post.getJSONArray("comments");
        if (comments.length() > 0) {
            JSONObject c = comments.getJSONObject(comments.length() - 1);
            JSONObject by = ServerReplacement.find(users, c.getString("user"));
            out.put("comment", new JSONObject().put("id", c.getString("id")).put("comment", c.getString("comment"))
                    .put("userId", by.getString("id")).put("userName", by.optString("name")).put("userAvatar", by.optString("avatar"))
                    .put("sentAtTs", String.valueOf(c.getLong("sentAtTs"))).put("sentAt", date(c.getLong("sentAtTs"))));
        }
        return out;
    }

    static String date(long ts) {
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy, HH:mm", new Locale("tr"));
        format.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul"));
        return format.format(new Date(ts * 1000));
    }
}
