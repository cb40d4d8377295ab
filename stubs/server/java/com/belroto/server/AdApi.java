/*
 * Part of the server replacement (see ServerReplacement): the ad server stand-in. pageview answers
 * the zones of a page from the state's "ads" (keyed by the section in its c parameter, after
 * "app_pi_android_"), vast serves the VAST documents in stubs/server/vast, and track counts every
 * tracking GET (impressions, views, clicks, quartiles) by its e parameter.
 */
package com.belroto.server;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class AdApi {

    private static final String SECTION_PREFIX = "app_pi_android_";

    static void register(final ServerReplacement server) {
        server.route("pageview", request -> {
            String section = request.param("c", "");
            if (!section.startsWith(SECTION_PREFIX) || request.param("v", "").isEmpty())
                return ServerReplacement.error(400, "c and v needed");
            JSONObject pages = server.state().getJSONObject("ads").getJSONObject("pages");
            JSONObject zones = pages.optJSONObject(section.substring(SECTION_PREFIX.length()));
            return new JSONObject().put("zones", zones == null ? new JSONObject() : zones);
        });
        server.route("vast", request -> {
            String name = request.param("file", "");
            if (!name.matches("[A-Za-z0-9_-]+")) return ServerReplacement.error(400, "bad file name");
            File file = new File(new File(server.dataDir(), "vast"), name + ".xml");
            if (!file.isFile()) return ServerReplacement.error(404, "no such VAST document");
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${base}", server.base());
            return new ServerReplacement.Raw(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        });
        server.route("track", request -> {
            String event = request.param("e", "");
            if (event.isEmpty()) return ServerReplacement.error(400, "e needed");
            JSONObject counts = server.state().getJSONObject("ads").getJSONObject("counts");
            counts.put(event, counts.optInt(event) + 1);
            return ServerReplacement.ok().put("count", counts.getInt(event));
        });
    }
}
