/*
 * Part of the server replacement (see ServerReplacement): the channel's settings, its users and
 * sign-in, device registration and the contact form.
 */
package com.belroto.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers routes that read and change the server's shared in-memory state until the next reset:
 * saveAuth finds a user by provider and account or appends one with id u<count+1> and zeroed
 * counters. Device registration upserts by token and copies every request param, and a contact
 * message needs an email containing @.
 */
class ChannelApi {

    static void register(final ServerReplacement server) {
        server.route("getChannel", request -> {
            JSONObject channel = server.state().getJSONObject("channel");
            if (!channel.getString("id").equals(request.param("id", ""))) return ServerReplacement.error(404, "no such channel");
            return new JSONObject().put("channel", channel);
        });
        server.route("getUser", request -> {
            JSONObject user = ServerReplacement.find(server.state().getJSONArray("users"), request.param("user", ""));
            if (user == null) return ServerReplacement.error(404, "no such user");
            return new JSONObject().put("user", user);
        });
        server.route("saveAuth", request -> {
            String provider = request.param("provider", "");
            String account = request.param("account", "");
            if (provider.isEmpty() || account.isEmpty()) return ServerReplacement.error(400, "provider and account needed");
            JSONArray users = server.state().getJSONArray("users");
            JSONObject user = null;
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (provider.equals(u.optString("provider")) && account.equals(u.optString("account"))) user = u;
            }
            if (user == null) {
                user = new JSONObject().put("id", "u" + (users.length() + 1)).put("provider", provider).put("account", account)
                        .put("balance", 0).put("pointsWeek", 0).put("pointsMonth", 0).put("badge", "");
                users.put(user);
            }
            user.put("name", request.param("name", user.optString("name")));
            user.put("avatar", request.param("avatar", user.optString("avatar")));
            user.put("token", request.param("token", ""));
            user.put("accessToken", "at-" + user.getString("id"));
            return new JSONObject().put("user", user);
        });
        server.route("registerPartnerAppAndroidDevice", request -> {
            if (request.param("token", "").isEmpty()) return ServerReplacement.error(400, "token needed");
            JSONArray devices = server.state().getJSONArray("devices");
            JSONObject device = null;
            for (int i = 0; i < devices.length(); i++)
                if (request.params.get("token").equals(devices.getJSONObject(i).optString("token"))) device = devices.getJSONObject(i);
            if (device == null) devices.put(device = new JSONObject());
            for (String key : request.params.keySet()) device.put(key, request.params.get(key));
            return ServerReplacement.ok();
        });
        server.route("saveChannelAppMessage", request -> {
            String email = request.param("email", "");
            String message = request.param("message", "");
            if (!email.contains("@") || message.trim().isEmpty()) return ServerReplacement.error(400, "email and message needed");
            server.state().getJSONArray("messages").put(new JSONObject().put("id", request.param("id", "")).put("email", email).put("message", message));
            return ServerReplacement.ok();
        });
    }
}
