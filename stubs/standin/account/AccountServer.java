// Stand-in for the account back end, not part of the app: one small HTTPS server on loopback
// (account.example:8443 through stubs/hosts) that answers the REST library's requests from the seed
// file seed.json and from what earlier requests changed. Sign-in gives tokens only to seeded users.
package standin.account;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIns;

public final class AccountServer {

    public static final int PORT = 8443;
    /** The seed file; a path relative to the project's folder. */
    public static final String SEED = System.getProperty("standin.account.seed", "stubs/standin/account/seed.json");
    public static final String CLIENT_ID = "myaccount-app";
    public static final int TOKEN_SECONDS = 3600;

    /** Calls that charge a card answer unpaid/declined; only test code may set it paid. */
    private static volatile boolean paid = false;
    private static volatile boolean maintenance = false;

    private static AccountServer instance;

    public static final ObjectMapper JSON = new ObjectMapper();

    /** Who may call a route. */
    public enum Auth { NONE, CLIENT, USER }

    /** Answers one call: returns the whole reply body (HTTP 200), or throws Refusal. */
    public interface Handler {
        JsonNode handle(Call call) throws Exception;
    }

    /** An HTTP status other than 200, with a body. */
    public static final class Refusal extends Exception {
        final int status;
        final JsonNode body;

        public Refusal(int status, JsonNode body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }

    /** A signed-in (or client) token. */
    public static final class Session {
        public final String scope;
        public final String accountId;
        public final String username;

        Session(String scope, String accountId, String username) {
            this.scope = scope;
            this.accountId = accountId;
            this.username = username;
        }
    }

    /** One call as the handlers see it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> vars;
        public final String body;
        public final Session session;
        public final Map<String, String> query;
        private JsonNode json;

        Call(String method, String path, Map<String, String> vars, String body, Session session, String query) {
            this.method = method;
            this.path = path;
            this.vars = vars;
            this.body = body;
            this.session = session;
            this.query = pairs(query);
        }

        public String var(String name) {
            return vars.get(name);
        }

        public JsonNode json() throws IOException {
            if (json == null) json = body == null || body.isEmpty() ? JSON.createObjectNode() : JSON.readTree(body);
            return json;
        }

        /** The "request" part of a request body. */
        public JsonNode request() throws IOException {
            return json().path("request");
        }

        public Map<String, String> form() {
            return pairs(body);
        }

        private static Map<String, String> pairs(String text) {
            Map<String, String> pairs = new HashMap<>();
            for (String pair : text == null ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) pairs.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            return pairs;
        }

        /** The signed-in account; refuses (403) when the path names another one. */
        public ObjectNode account(String accountId) throws Refusal {
            if (session == null || session.accountId == null || (accountId != null && !accountId.equals(session.accountId))) {
                throw new Refusal(403, error("access_denied", "not this account"));
            }
            return instance.account(session.accountId);
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.parts = pattern.replaceAll("^/+", "").split("/");
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                else if (!parts[i].equals(path[i])) return null;
            }
            return vars;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();
    private ObjectNode data;

    private AccountServer() {
    }

    /** Starts the server once (later calls return the running one). */
    public static synchronized AccountServer start() throws IOException {
        if (instance == null) {
            AccountServer server = new AccountServer();
            server.data = (ObjectNode) loadSeed(SEED);
            instance = server;
            server.route("POST", "/oauth/token", Auth.NONE, server::token);
            AccountRoutes.register(server);
            CommerceRoutes.register(server);
            StandIns.https(PORT).createContext("/", server::dispatch);
        }
        return instance;
    }

    /** For test code: the seed's data and the commerce seed again, unpaid, as a fresh start (sessions kept). */
    public static synchronized void reseed() throws IOException {
        start().data = (ObjectNode) loadSeed(SEED);
        CommerceRoutes.reseed();
        paid = false;
    }

    public static AccountServer get() {
        return instance;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** For test code only: makes card charges succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** For test code only: every call but the token answers 20200 (the back end is down for maintenance). */
    public static void setMaintenance(boolean isDown) {
        maintenance = isDown;
    }

    /** Reads a seed file (the other routes' files too). */
    public static JsonNode loadSeed(String file) throws IOException {
        return JSON.readTree(new File(file));
    }

    /** Registers a route; the pattern has {name} parts and starts after the brand segment. */
    public synchronized void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    /** The live data (seed plus changes). Handlers lock on it while they read or change it. */
    public ObjectNode data() {
        return data;
    }

    public ObjectNode account(String accountId) {
        for (JsonNode account : data.withArray("accounts")) {
            if (accountId.equals(account.path("accountId").asText())) return (ObjectNode) account;
        }
        return null;
    }

    /** A device by "esn", "min" or "sim" and its number; null when unknown. */
    public ObjectNode device(String kind, String id) {
        for (JsonNode device : data.withArray("devices")) {
            if (id != null && id.equals(device.path(kind).asText())) return (ObjectNode) device;
        }
        return null;
    }

    public List<ObjectNode> devicesOf(String accountId) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode device : data.withArray("devices")) {
            if (accountId.equals(device.path("accountId").asText())) list.add((ObjectNode) device);
        }
        return list;
    }

    // ---- replies ----

    public static ObjectNode status(String type, String code, String description) {
        ObjectNode status = JSON.createObjectNode();
        status.put("responseType", type);
        status.put("responseCode", code);
        status.put("responseDescription", description);
        return status;
    }

    /** SUCCESS, code 0, with the given response part (a JsonNode or a plain object), or none. */
    public static ObjectNode ok(Object response) {
        ObjectNode reply = JSON.createObjectNode();
        reply.set("status", status("SUCCESS", "0", "Success"));
        if (response != null) reply.set("response", JSON.valueToTree(response));
        return reply;
    }

    /** A FAILURE (or other typed) status, sent with HTTP 200 as the back end does. */
    public static ObjectNode failure(String code, String description) {
        ObjectNode reply = JSON.createObjectNode();
        reply.set("status", status("FAILURE", code, description));
        return reply;
    }

    public static ObjectNode error(String error, String description) {
        ObjectNode body = JSON.createObjectNode();
        body.put("error", error);
        body.put("error_description", description);
        return body;
    }

    // ---- sign-in ----

    private JsonNode token(Call call) throws Exception {
        Map<String, String> form = call.form();
        String scope = form.getOrDefault("scope", "RO");
        String grant = form.get("grant_type");
        if (!CLIENT_ID.equals(form.get("client_id"))) throw new Refusal(401, error("invalid_client", "unknown client"));
        Session session;
        if ("client_credentials".equals(grant)) {
            session = new Session("CCU", null, null);
        } else if ("refresh_token".equals(grant)) {
            session = refreshTokens.remove(form.getOrDefault("refresh_token", ""));
            if (session == null || !session.scope.equals(scope)) throw new Refusal(400, error("invalid_grant", "refresh token expired"));
        } else if ("password".equals(grant)) {
            ObjectNode account = signIn(scope, form.get("username"), form.get("password"));
            if (account == null) throw new Refusal(401, error("invalid_grant", "Bad credentials"));
            session = new Session(scope, account.path("accountId").asText(), form.get("username"));
        } else {
            throw new Refusal(400, error("unsupported_grant_type", String.valueOf(grant)));
        }
        return issue(session);
    }

    /** Password for RO and RONS; for ROLimited also a device's MIN with the account's security PIN. */
    private ObjectNode signIn(String scope, String username, String password) {
        synchronized (data) {
            for (JsonNode account : data.withArray("accounts")) {
                if (account.path("username").asText().equalsIgnoreCase(String.valueOf(username))
                        && account.path("password").asText().equals(password)) {
                    return (ObjectNode) account;
                }
            }
            if ("ROLimited".equals(scope)) {
                ObjectNode device = device("min", username);
                if (device != null) {
                    ObjectNode account = account(device.path("accountId").asText());
                    if (account != null && account.path("securityPin").asText().equals(password)) return account;
                }
            }
        }
        return null;
    }

    /** Makes a new access token (and a refresh token for users) for the session. */
    public ObjectNode issue(Session session) {
        String access = UUID.randomUUID().toString();
        tokens.put(access, session);
        ObjectNode reply = JSON.createObjectNode();
        reply.put("access_token", access);
        reply.put("token_type", "bearer");
        reply.put("expires_in", TOKEN_SECONDS);
        reply.put("scope", session.scope);
        if (session.accountId != null) {
            String refresh = UUID.randomUUID().toString();
            refreshTokens.put(refresh, session);
            reply.put("refresh_token", refresh);
            reply.put("account_id", session.accountId);
        }
        return reply;
    }

    /** Signs in a seeded account without a password (the Facebook link stands for it). */
    public Session sessionFor(String accountId, String scope) {
        return new Session(scope, accountId, null);
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] segments = exchange.getRequestURI().getRawPath().replaceAll("^/+", "").split("/");
            // the first segment is the brand
            String[] path = new String[Math.max(0, segments.length - 1)];
            for (int i = 1; i < segments.length; i++) path[i - 1] = decode(segments[i]);
            String body = StandIns.body(exchange);
            for (Route route : routes) {
                Map<String, String> vars = route.match(method, path);
                if (vars == null) continue;
                Session session = null;
                if (route.auth != Auth.NONE) {
                    String header = exchange.getRequestHeaders().getFirst("Authorization");
                    session = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
                    if (session == null || (route.auth == Auth.USER && session.accountId == null)) {
                        throw new Refusal(401, error("invalid_token", "token missing or unknown"));
                    }
                }
                JsonNode reply = maintenance && route.auth != Auth.NONE ? failure("20200", "System maintenance") : null;
                if (reply == null) synchronized (data) {
                    reply = route.handler.handle(new Call(method, String.join("/", path), vars, body, session, exchange.getRequestURI().getRawQuery()));
                }
                StandIns.reply(exchange, 200, JSON.writeValueAsString(reply));
                return;
            }
            StandIns.reply(exchange, 404, JSON.writeValueAsString(error("not_found", method + " " + String.join("/", path))));
        } catch (Refusal refusal) {
            StandIns.reply(exchange, refusal.status, JSON.writeValueAsString(refusal.body));
        } catch (Exception e) {
            StandIns.reply(exchange, 500, JSON.writeValueAsString(error("server_error", e.toString())));
        }
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Adds a value to an array of the data (creating it), for handlers. */
    public static ArrayNode array(ObjectNode node, String name) {
        return node.withArray(name);
    }
}
