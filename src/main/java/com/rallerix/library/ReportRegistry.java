package com.rallerix.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * The client side of the library's server protocol. Every request is a JSON object POSTed to the
 * server URL (settings "URL", set by BxLibrary; KeepAliveChecker keeps it with the fail-over lists
 * the server may hand out as values 1000..1039) with "req" naming it, the app token "tok", the
 * device id "did" and the request's own fields; the reply is JSON with "mid" (1000 = success) and
 * "mes", sometimes inside an envelope "msg". Replies may carry server options ("opt", see
 * TimeSeries), the server time ("tim") and actions ("act": [{"nam": ..., ...}]) for the action
 * handlers. Preapproval, trader and signature replies are queued for PreapprovalManager, whose
 * response check each one starts.
 */
public class ReportRegistry {
    public static class ApiException extends Exception {
        public ApiException(String message) {
            super(message);
        }
    }

    public static class Request {
        public String payload = "";
    }

    public static class PendingResponse {
        public Request request = new Request();
        public String response = "";
    }

    private final BandwidthManager app;
    /** The server addresses: the one BxLibrary set, or the lists the server handed out. */
    private final KeepAliveChecker servers;
    private final LinkedList<PendingResponse> preapprovals = new LinkedList<PendingResponse>();
    private final LinkedList<PendingResponse> traders = new LinkedList<PendingResponse>();
    private final LinkedList<PendingResponse> signatures = new LinkedList<PendingResponse>();
    private Boolean internetReachable = true;
    private Boolean contacted = false;

    public ReportRegistry(BandwidthManager app) {
        this.app = app;
        this.servers = new KeepAliveChecker(app);
    }

    public static Integer getMaxRedirects() {
        return 5;
    }

    public Integer getDefaultRetries() {
        return 2;
    }

    // Token and server URL

    public void setAppToken(String token) {
        app.getSettings().putString("AppToken", token);
        app.getSettings().commit();
    }

    public String getValidAppToken() throws ApiException {
        String token = app.getSettings().getString("AppToken", "");
        if (token.length() == 0) throw new ApiException("No app token");
        return token;
    }

    public void setServerUrl(String url) {
        servers.setUrl(url);
    }

    public String getServerUrl() {
        return app.getSettings().getString("URL", "");
    }

    // Contact state

    public Boolean hasContactedServer() { return contacted; }
    public Boolean hasEverContactedServer() { return getLastContactTicks() > 0L; }
    public Long getLastContactTicks() { return app.getSettings().getLong("LastContactTicks", 0L); }
    public void setInternetReachable(Boolean reachable) { internetReachable = reachable; }

    public Boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) BandwidthManager.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && internetReachable;
    }

    public void setMessageReceived(Boolean received) {
        if (received) requestContact(true);
    }

    // Requests

    private JSONObject newRequest(String name) throws Exception {
        JSONObject request = new JSONObject();
        request.put("req", name);
        request.put("tok", app.getSettings().getString("AppToken", ""));
        request.put("did", app.getGcmManager().getDeviceId());
        request.put("ver", BxLibrary.getVersion());
        request.put("tim", Clock.getServerTime());
        return request;
    }

    /**
     * Posts a request to the first server address that answers; answers the reply text, or ""
     * when no server can be reached.
     */
    private String post(JSONObject request) {
        String text = null;
        for (String url : servers.getRequestUrls(0L)) {
            if (url.equals("-")) continue;
            try {
                text = new String(transfer(url, request.toString().getBytes(StandardCharsets.UTF_8), 15000), StandardCharsets.UTF_8);
                break;
            } catch (Exception e) {
                Logger.error("SVR " + request.optString("req") + " at " + url, e);
            }
        }
        if (text == null) return "";
        try {
            JSONObject reply = parseResponse(text);
            contacted = true;
            app.getSettings().putLong("LastContactTicks", Clock.getServerTime());
            app.getSettings().commit();
            if (reply.has("tim")) Clock.setServerTime(reply.getLong("tim"));
            if (reply.has("opt")) {
                app.getTimeSeries().apply(reply.getJSONObject("opt"));
                servers.loadUrls("");
            }
            JSONArray actions = reply.optJSONArray("act");
            if (actions != null) dispatch(actions);
        } catch (Exception e) {
            Logger.error("SVR " + request.optString("req"), e);
        }
        return text;
    }

    private void dispatch(JSONArray actions) throws Exception {
        ActionHandler[] handlers = {new BlacklistCommandHandler(app), new ResetHandler(app)};
        for (int i = 0; i < actions.length(); i++) {
            JSONObject json = actions.getJSONObject(i);
            ActionTable.Action action = app.getDataStore().getActionTable().new Action();
            action.act = json.optString("nam");
            action.params = json.toString();
            for (ActionHandler handler : handlers) {
                handler.handleAction(action, action.act, json);
            }
        }
    }

    private static byte[] transfer(String url, byte[] body, int timeout) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
            return data.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    public String send(String name, JSONObject fields) {
        try {
            JSONObject request = newRequest(name);
            if (fields != null) {
                for (java.util.Iterator<String> k = fields.keys(); k.hasNext(); ) {
                    String key = k.next();
                    request.put(key, fields.get(key));
                }
            }
            return post(request);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    private JSONObject fields(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
        } catch (Exception e) {
            Logger.error(e);
        }
        return o;
    }

    /** The first contact; throws when the server refuses the app token (mid 1001). */
    public String sendBasic(Boolean full) throws ApiException {
        getValidAppToken();
        String reply = send("basic", fields("ful", full));
        if (parseResponse(reply).optLong("mid", 0L) == 1001L) {
            throw new ApiException(parseResponse(reply).optString("mes", "App token refused"));
        }
        return reply;
    }

    public void requestContact(Boolean now) {
        new Thread(() -> send("contact", null), "RequestContact").start();
    }

    public String sendTagged(String username, String password) { return send("tagged", fields("usr", username, "pwd", password)); }
    public String sendPair2(String phone, String country) { return send("pair2", fields("pho", phone, "cty", country)); }
    public String sendList(JSONArray networks) { return send("list", fields("wif", networks)); }
    public String requestAssets(Long since) { return send("assets", fields("zul", since)); }
    public String sendUpdate() { return send("update", fields("spd", json(app.getSpeedTable().getSpeeds()))); }
    public void runTriggers() { send("triggers", fields("dat", json(app.getDataUsagesTable().getDataUsages()))); }
    public void flushDiagnostics() { send("diagnostics", fields("log", Logger.readLog())); }
    public void prepare() { }
    public void send() { flushDiagnostics(); }
    public void assetsUpdated() { app.getSettings().putLong("AssetsTicks", Clock.getServerTime()); app.getSettings().commit(); }

    public String postTransaction(Boolean background, Long ticks, String bssid, String ssid, ConnectionRegistry.CaptiveEntry item, ConnectionRegistry.Record record) {
        return send("transaction", fields("zul", ticks, "bid", bssid, "sid", ssid, "rid", record == null ? 0L : record.id, "sta", record == null ? 0 : record.status, "rec", json(record)));
    }

    /** Rows and records as the JSON of their fields (null as JSON null). */
    private static Object json(Object value) {
        try {
            return new JSONTokener(new Gson().toJson(value)).nextValue();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private void queue(LinkedList<PendingResponse> list, JSONObject request) {
        try {
            PendingResponse pr = new PendingResponse();
            JSONObject full = newRequest(request.getString("req"));
            for (java.util.Iterator<String> k = request.keys(); k.hasNext(); ) {
                String key = k.next();
                full.put(key, request.get(key));
            }
            pr.request.payload = full.toString();
            pr.response = post(full);
            synchronized (this) {
                list.add(pr);
            }
            app.getPreapprovalManager().startResponseCheck();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void sendPreapproval(Double latitude, Double longitude, Long accuracy, Integer range, Long age, Integer segment, JSONArray locations) {
        queue(preapprovals, fields("req", "preapproval", "loc", fields("lat", latitude, "lng", longitude, "acc", accuracy), "ran", range, "age", age, "seg", segment, "cur", locations));
    }

    public void sendTrader(Long updatedSince) { queue(traders, fields("req", "trader", "zul", updatedSince)); }
    public void sendSignatures(Long mostRecent) { queue(signatures, fields("req", "signatures", "zul", mostRecent)); }

    public synchronized Boolean isPreapproved() { return !preapprovals.isEmpty(); }
    public synchronized Boolean isTrader() { return !traders.isEmpty(); }
    public synchronized Boolean hasSignatures() { return !signatures.isEmpty(); }
    public synchronized PendingResponse takePreapprovalResult() { return preapprovals.poll(); }
    public synchronized PendingResponse takeTraderResult() { return traders.poll(); }
    public synchronized PendingResponse processNextResponse() { return signatures.poll(); }

    // Replies

    public JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The reply itself, out of its "msg" envelope if it has one. */
    public JSONObject parseResponse(String text) {
        JSONObject reply = parseJson(text);
        JSONObject inner = reply.optJSONObject("msg");
        return inner != null ? inner : reply;
    }

    public JSONObject getMessageObject(String text) {
        return parseResponse(text);
    }

    // Plain downloads (assets, portal pages, geocoding, speed test)

    public String fetch(String url) {
        return downloadText(url);
    }

    public String downloadText(String url) {
        try {
            return new String(transfer(url, null, 15000), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    public byte[] downloadBytes(String url) {
        try {
            return transfer(url, null, 15000);
        } catch (Exception e) {
            Logger.error(e);
            return new byte[0];
        }
    }

    /** Downloads url and answers its text, retrying on failure; "" when nothing came. */
    public String sendWithOptions(String url, Integer retries, Integer pause, Integer timeout, Boolean post, String a, String b, String c, String d, Boolean e) {
        for (int i = 0; i <= retries; i++) {
            try {
                return new String(transfer(url, null, timeout), StandardCharsets.ISO_8859_1);
            } catch (Exception ex) {
                Logger.error(ex);
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        return "";
    }

    public String getHostPath(String url) {
        try {
            URL u = new URL(url);
            return u.getHost() + u.getPath();
        } catch (Exception e) {
            return url;
        }
    }

    public String getFingerprint(String text) {
        try {
            return CryptoUtil.sha1Hex(text);
        } catch (Exception e) {
            return "";
        }
    }
}
