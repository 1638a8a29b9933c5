// Stand-in servers for the Wi-Fi library, not part of the app: the library server (library.php on
// api.hotspot-service.example and api.service.example), the internet check
// (clients3.google.com/generate_204), the speed-test file (cdn.example), a captive portal with a
// WISPr login and a form login (portal.example), the server's asset files (cdn.example) and geocoding
// (maps.google.com). The library server answers from stubs/standin/wifi/seed.json and keeps what the
// library uploads; keys and captive configs go out as xkey/xcap, encrypted with the project's
// CryptoUtil as the protocol has them.
package standin.wifi;

import com.rallerix.library.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

public final class WifiStandIn {
    public static final String PORTAL_WISPR = "https://portal.example/wispr/login";

    private static JSONObject seed;
    /** Requests the library server took, in order (for tests). */
    public static final List<JSONObject> requests = new ArrayList<>();
    /** Rows the library uploaded, by request: "update" speeds, "triggers" data usages, "transaction" records. */
    public static final Map<String, List<JSONObject>> uploads = new HashMap<>();
    /** Logins the portal took: "user:password" (for tests). */
    public static final List<String> portalLogins = new ArrayList<>();
    /** Bytes of the speed-test file served (for tests: the device's traffic counters). */
    public static final java.util.concurrent.atomic.AtomicLong speedBytesServed = new java.util.concurrent.atomic.AtomicLong();
    /** While true the internet check is held by the portal (tests set it). */
    public static volatile boolean captive = false;
    private static boolean started = false;

    private WifiStandIn() {
    }

    public static synchronized void start() throws IOException {
        if (started) return;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.wifi.seed", "stubs/standin/wifi/seed.json"))), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("Wi-Fi stand-in seed", e);
        }
        StandIns.https(443).createContext("/library.php", WifiStandIn::library);
        StandIns.https(443).createContext("/maps/api/geocode/json", WifiStandIn::geocode);
        StandIns.http(80).createContext("/generate_204", WifiStandIn::check);
        StandIns.http(80).createContext("/_assets/speedtest/", WifiStandIn::speedFile);
        StandIns.http(80).createContext("/_assets/", WifiStandIn::assetFile);
        StandIns.http(80).createContext("/wispr/", WifiStandIn::portal);
        StandIns.https(443).createContext("/wispr/", WifiStandIn::portal);
        started = true;
    }

    // library.php

    private static void library(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(StandIns.body(exchange));
            synchronized (requests) {
                requests.add(request);
            }
            if (!contains(seed.getJSONArray("tokens"), request.optString("tok"))) {
                reply.put("mid", 1001).put("mes", "Invalid app token");
            } else {
                reply.put("mid", 1000).put("mes", "OK").put("tim", System.currentTimeMillis()).put("opt", seed.getJSONObject("options"));
                answer(request.getString("req"), request, reply);
            }
        } catch (Exception e) {
            try {
                reply.put("mid", 2000).put("mes", "Bad request: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
        StandIns.reply(exchange, 200, reply.toString());
    }

    private static void answer(String req, JSONObject request, JSONObject reply) throws Exception {
        switch (req) {
            case "contact":
                reply.put("act", seed.getJSONArray("commands"));
                break;
            case "tagged":
                boolean known = false;
                JSONArray users = seed.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    known |= u.getString("usr").equals(request.optString("usr")) && u.getString("pwd").equals(request.optString("pwd"));
                }
                if (!known) reply.put("mid", 1002).put("mes", "Unknown user");
                break;
            case "pair2":
                String code = seed.getJSONObject("pair").optString(request.optString("cty"), "");
                if (code.isEmpty()) reply.put("mid", 1014).put("mes", "Not supported");
                else reply.put("sms", code);
                break;
            case "list":
                reply.put("lat", seed.getJSONObject("location").getDouble("lat"));
                reply.put("lng", seed.getJSONObject("location").getDouble("lng"));
                break;
            case "preapproval":
                // the seeded hotspots within the range (km) of the position, one page of them
                JSONObject loc = request.getJSONObject("loc");
                List<JSONObject> near = new ArrayList<>();
                JSONArray hotspots = seed.getJSONArray("hotspots");
                for (int i = 0; i < hotspots.length(); i++) {
                    JSONObject h = hotspots.getJSONObject(i);
                    if (distance(loc.getDouble("lat"), loc.getDouble("lng"), h.getDouble("lat"), h.getDouble("lng")) <= request.getInt("ran") * 1000.0) near.add(h);
                }
                int page = request.optInt("seg", 1);
                int size = seed.getInt("page");
                JSONArray wif = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(near.size(), page * size); i++) {
                    JSONObject h = new JSONObject(near.get(i).toString());
                    hide(h, "key", "xkey");
                    hide(h, "cap", "xcap");
                    wif.put(h);
                }
                reply.put("seg", new JSONObject().put("cur", page).put("siz", size).put("max", near.size()));
                reply.put("rem", new JSONArray());
                reply.put("wif", wif);
                break;
            case "trader":
                JSONArray tra = new JSONArray();
                JSONArray traders = seed.getJSONArray("traders");
                for (int i = 0; i < traders.length(); i++) {
                    JSONObject t = new JSONObject(traders.getJSONObject(i).toString());
                    if (t.getLong("zul") > request.optLong("zul", 0L)) {
                        hide(t.getJSONObject("waw"), "key", "xkey");
                        tra.put(t);
                    }
                }
                reply.put("tra", tra);
                break;
            case "signatures":
                reply.put("sigs", seed.getJSONArray("signatures"));
                break;
            case "assets":
                JSONArray ass = new JSONArray();
                JSONArray assets = seed.getJSONArray("assets");
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject a = assets.getJSONObject(i);
                    if (a.getLong("zul") > request.optLong("zul", 0L)) ass.put(new JSONObject().put("zul", a.getLong("zul")).put("tag", a.getString("tag")).put("url", a.getString("url")));
                }
                reply.put("ass", ass);
                break;
            case "update":
                keep(req, request.getJSONArray("spd"));
                break;
            case "triggers":
                keep(req, request.getJSONArray("dat"));
                break;
            case "transaction":
                keep(req, new JSONArray().put(request.getJSONObject("rec")));
                break;
            default:
                break;
        }
    }

    private static void keep(String req, JSONArray rows) throws Exception {
        synchronized (uploads) {
            List<JSONObject> kept = uploads.computeIfAbsent(req, r -> new ArrayList<>());
            for (int i = 0; i < rows.length(); i++) kept.add(rows.getJSONObject(i));
        }
    }

    /** Metres between two points (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static void hide(JSONObject o, String plain, String hidden) throws Exception {
        String value = o.optString(plain, "");
        o.remove(plain);
        if (!value.isEmpty()) o.put(hidden, CryptoUtil.encryptWithDefaultKey(value));
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) return true;
        }
        return false;
    }

    // the internet check: 204, or the portal's redirect while captive

    private static void check(HttpExchange exchange) throws IOException {
        if (captive) {
            exchange.getResponseHeaders().set("Location", PORTAL_WISPR);
            StandIns.reply(exchange, 302, "text/html", wisprPage("100", "0").getBytes(StandardCharsets.UTF_8));
        } else {
            StandIns.reply(exchange, 204, "text/plain", new byte[0]);
        }
    }

    /** A WISPr gateway page of the given message type and response code. */
    private static String wisprPage(String type, String code) {
        return "<html><head><title>Portal</title></head><body>"
                + "<form method=\"post\" action=\"/wispr/form\"><input type=\"text\" name=\"username\"/>"
                + "<input type=\"password\" name=\"password\"/><input type=\"submit\" value=\"Sign in\"/></form>"
                + "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam><Redirect>"
                + "<AccessProcedure>1.0</AccessProcedure><AccessLocation>portal</AccessLocation>"
                + "<LocationName>Library Hall</LocationName><LoginURL>" + PORTAL_WISPR + "</LoginURL>"
                + "<MessageType>" + type + "</MessageType><ResponseCode>" + code + "</ResponseCode>"
                + "</Redirect></WISPAccessGatewayParam>-->"
                + "</body></html>";
    }

    // the captive portal: WISPr login at /wispr/login, form login at /wispr/form

    private static void portal(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandIns.reply(exchange, 200, "text/html", wisprPage("100", "0").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = form(StandIns.body(exchange));
        boolean wispr = exchange.getRequestURI().getPath().endsWith("/login");
        String user = wispr ? form.get("UserName") : form.get("username");
        String password = wispr ? form.get("Password") : form.get("password");
        synchronized (portalLogins) {
            portalLogins.add(user + ":" + password);
        }
        boolean ok;
        try {
            JSONObject account = seed.getJSONObject("portal");
            ok = account.getString("usr").equals(user) && account.getString("pwd").equals(password);
        } catch (Exception e) {
            ok = false;
        }
        if (ok) captive = false;
        String page = wispr
                ? "<html><body><!--<WISPAccessGatewayParam><AuthenticationReply><MessageType>120</MessageType><ResponseCode>"
                + (ok ? "50" : "100") + "</ResponseCode><ReplyMessage>" + (ok ? "Login succeeded" : "Login failed")
                + "</ReplyMessage></AuthenticationReply></WISPAccessGatewayParam>--></body></html>"
                : "<html><body>" + (ok ? "Welcome" : "Login failed") + "</body></html>";
        StandIns.reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    // speed-test file: 500 kB of image data, sent at about 4 Mbit/s like a hotspot's link

    private static void speedFile(HttpExchange exchange) throws IOException {
        byte[] chunk = new byte[10 * 1024];
        chunk[0] = 'B';
        chunk[1] = 'M';
        exchange.getResponseHeaders().set("Content-Type", "image/bmp");
        exchange.sendResponseHeaders(200, 50L * chunk.length);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < 50; i++) {
                out.write(chunk);
                out.flush();
                speedBytesServed.addAndGet(chunk.length);
                chunk[0] = 0;
                chunk[1] = 0;
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    // the asset files that the seed's assets name

    private static void assetFile(HttpExchange exchange) throws IOException {
        try {
            JSONArray assets = seed.getJSONArray("assets");
            for (int i = 0; i < assets.length(); i++) {
                JSONObject a = assets.getJSONObject(i);
                if (a.getString("url").endsWith(exchange.getRequestURI().getPath())) {
                    StandIns.reply(exchange, 200, "text/html", a.getString("text").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            StandIns.reply(exchange, 404, "text/plain", new byte[0]);
        } catch (Exception e) {
            StandIns.reply(exchange, 500, "text/plain", new byte[0]);
        }
    }

    // geocoding: the seeded hotspots' addresses; an unknown address has no result

    private static void geocode(HttpExchange exchange) throws IOException {
        try {
            String address = form(exchange.getRequestURI().getRawQuery()).getOrDefault("address", "").trim();
            JSONArray results = new JSONArray();
            JSONArray hotspots = seed.getJSONArray("hotspots");
            for (int i = 0; i < hotspots.length(); i++) {
                JSONObject h = hotspots.getJSONObject(i);
                if (h.getString("add").equalsIgnoreCase(address)) results.put(new JSONObject().put("formatted_address", h.getString("add"))
                        .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", h.getDouble("lat")).put("lng", h.getDouble("lng")))));
            }
            StandIns.reply(exchange, 200, new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results).toString());
        } catch (Exception e) {
            StandIns.reply(exchange, 500, "{}");
        }
    }
}
