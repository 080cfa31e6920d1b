/*
 * Stands in for Google's servers that the Google Fit part of the app talks to, on
 * www.googleapis.com (mapped to 127.0.0.1 by stubs/hosts):
 *  - the OAuth token endpoint the app calls (POST /oauth2/v4/token: an auth code or a refresh
 *    token for an access token), and for the Google sign-in stand-in (stubs/com/google/.../signin)
 *    the account sign-in that hands out auth codes (POST /oauth2/v4/signin) and the revocation of
 *    an account's grant (POST /oauth2/v4/revoke);
 *  - the Fitness REST API's data sets and data point changes the app reads
 *    (GET /fitness/v1/users/me/dataSources/{id}/datasets/{startNanos}-{endNanos} and
 *    .../dataSources/{id}/dataPointChanges?pageToken=...), and adding points to a data set
 *    (PATCH, or POST, on the same data set path).
 * Accounts, their passwords, the OAuth clients and the accounts' readings come from
 * stubs/data/fit.json; readings are given minutes before the server starts ("minutesAgo") and so
 * always fall in the sync window. Codes, tokens and added points are kept in memory.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FitService {

    private static final String DATA_SOURCES = "/fitness/v1/users/me/dataSources/";
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();

    /** fit.json as loaded, with the accounts' points made absolute; null until first used. */
    private static JsonObject data;
    /** Auth code, refresh token or access token -> grant (account email, client, scopes). */
    private static final Map<String, Grant> CODES = new HashMap<>();
    private static final Map<String, Grant> REFRESH_TOKENS = new HashMap<>();
    private static final Map<String, Grant> ACCESS_TOKENS = new HashMap<>();

    private static final class Grant {
        final String email;
        final String clientId;
        final List<String> scopes;
        long expiresAt;

        Grant(String email, String clientId, List<String> scopes, long expiresAt) {
            this.email = email;
            this.clientId = clientId;
            this.scopes = scopes;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Failure extends Exception {
        final int status;
        final JsonObject body;

        Failure(int status, String error, String description) {
            super(error);
            this.status = status;
            body = new JsonObject();
            body.addProperty("error", error);
            body.addProperty("error_description", description);
        }
    }

    private FitService() {
    }

    public static void register(HttpServer server) {
        server.createContext("/oauth2/v4/", FitService::handle);
        server.createContext("/fitness/v1/", FitService::handle);
    }

    /** Forgets codes, tokens and added points; fit.json is read again on the next call. */
    public static void reset() {
        synchronized (LOCK) {
            data = null;
            CODES.clear();
            REFRESH_TOKENS.clear();
            ACCESS_TOKENS.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod().toUpperCase();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String body = readBody(exchange);
            JsonObject answer;
            synchronized (LOCK) {
                if (path.equals("/oauth2/v4/token") && method.equals("POST")) {
                    answer = token(form(body));
                } else if (path.equals("/oauth2/v4/signin") && method.equals("POST")) {
                    answer = signIn(form(body));
                } else if (path.equals("/oauth2/v4/revoke") && method.equals("POST")) {
                    answer = revoke(form(body));
                } else if (path.startsWith(DATA_SOURCES)) {
                    answer = fitness(exchange, method, path.substring(DATA_SOURCES.length()), query, body);
                } else {
                    throw new Failure(404, "not_found", "No such path: " + path);
                }
            }
            send(exchange, 200, answer);
        } catch (Failure failure) {
            send(exchange, failure.status, failure.body);
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "internal_error");
            error.addProperty("error_description", String.valueOf(e));
            send(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    // region OAuth

    /** Signs an account in for a client: checks the password, hands out a one-time auth code. */
    private static JsonObject signIn(Map<String, String> form) throws IOException, Failure {
        JsonObject client = client(form.get("client_id"), null);
        JsonObject account = account(form.get("email"));
        if (account == null) {
            throw new Failure(404, "account_not_found", "Couldn't find your Google Account");
        }
        if (!string(account, "password").equals(form.getOrDefault("password", ""))) {
            throw new Failure(401, "invalid_password", "Wrong password. Try again.");
        }
        List<String> scopes = new ArrayList<>();
        for (String scope : form.getOrDefault("scope", "").split(" ")) {
            if (!scope.isEmpty()) {
                scopes.add(scope);
            }
        }
        String code = "4/" + UUID.randomUUID().toString().replace("-", "");
        CODES.put(code, new Grant(string(account, "email"), string(client, "clientId"), scopes,
                System.currentTimeMillis() + 10 * 60000L));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("id", string(account, "id"));
        answer.addProperty("email", string(account, "email"));
        answer.addProperty("given_name", string(account, "givenName"));
        answer.addProperty("family_name", string(account, "familyName"));
        answer.addProperty("name", (string(account, "givenName") + " " + string(account, "familyName")).trim());
        answer.add("scope", GSON.toJsonTree(scopes));
        return answer;
    }

    /** Exchanges an auth code (once) or a refresh token for an access token. */
    private static JsonObject token(Map<String, String> form) throws IOException, Failure {
        JsonObject client = client(form.get("client_id"), form.getOrDefault("client_secret", ""));
        String grantType = form.getOrDefault("grant_type", "");
        Grant grant;
        String refreshToken = null;
        if (grantType.equals("authorization_code")) {
            grant = CODES.remove(form.getOrDefault("code", ""));
            if (grant == null || grant.expiresAt < System.currentTimeMillis() || !grant.clientId.equals(string(client, "clientId"))) {
                throw new Failure(400, "invalid_grant", "Malformed auth code.");
            }
            refreshToken = "1//" + UUID.randomUUID().toString().replace("-", "");
            REFRESH_TOKENS.put(refreshToken, grant);
        } else if (grantType.equals("refresh_token")) {
            grant = REFRESH_TOKENS.get(form.getOrDefault("refresh_token", ""));
            if (grant == null || !grant.clientId.equals(string(client, "clientId"))) {
                throw new Failure(400, "invalid_grant", "Token has been expired or revoked.");
            }
        } else {
            throw new Failure(400, "unsupported_grant_type", "Invalid grant_type: " + grantType);
        }
        int seconds = data().has("accessTokenSeconds") ? data().get("accessTokenSeconds").getAsInt() : 3599;
        String accessToken = "ya29." + UUID.randomUUID().toString().replace("-", "");
        ACCESS_TOKENS.put(accessToken, new Grant(grant.email, grant.clientId, grant.scopes,
                System.currentTimeMillis() + seconds * 1000L));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("expires_in", seconds);
        answer.addProperty("scope", String.join(" ", grant.scopes));
        answer.addProperty("token_type", "Bearer");
        if (refreshToken != null) {
            answer.addProperty("refresh_token", refreshToken);
        }
        return answer;
    }

    /** Ends every token the account granted to the client (email + client_id), or one token. */
    private static JsonObject revoke(Map<String, String> form) {
        String token = form.getOrDefault("token", "");
        String email = form.getOrDefault("email", "");
        String clientId = form.getOrDefault("client_id", "");
        for (Map<String, Grant> tokens : Arrays.asList(CODES, REFRESH_TOKENS, ACCESS_TOKENS)) {
            tokens.entrySet().removeIf(entry -> entry.getKey().equals(token)
                    || (!email.isEmpty() && entry.getValue().email.equalsIgnoreCase(email) && entry.getValue().clientId.equals(clientId)));
        }
        return new JsonObject();
    }

    private static JsonObject client(String clientId, String secret) throws IOException, Failure {
        for (JsonElement element : array(data(), "clients")) {
            JsonObject client = element.getAsJsonObject();
            if (string(client, "clientId").equals(clientId)) {
                if (secret != null && !string(client, "clientSecret").equals(secret)) {
                    throw new Failure(401, "invalid_client", "Unauthorized");
                }
                return client;
            }
        }
        throw new Failure(401, "invalid_client", "The OAuth client was not found.");
    }

    // endregion

    // region Fitness REST

    private static JsonObject fitness(HttpExchange exchange, String method, String rest, Map<String, String> query, String body)
            throws IOException, Failure {
        Grant grant = authorize(exchange.getRequestHeaders().getFirst("Authorization"));
        String[] parts = rest.split("/");
        if (parts.length < 2) {
            throw new Failure(404, "not_found", "No such data source path");
        }
        String dataSourceId = URLDecoder.decode(parts[0], "UTF-8");
        requireScope(grant, dataSourceId);
        JsonObject account = account(grant.email);
        JsonArray points = array(account, "points");
        if (parts[1].equals("dataPointChanges") && method.equals("GET")) {
            long since = parseLong(query.getOrDefault("pageToken", "0"));
            JsonArray inserted = new JsonArray();
            for (JsonElement element : points) {
                JsonObject point = element.getAsJsonObject();
                if (string(point, "dataSourceId").equals(dataSourceId) && point.get("insertedNanos").getAsLong() > since) {
                    inserted.add(servedPoint(point));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("dataSourceId", dataSourceId);
            answer.add("insertedDataPoint", inserted);
            answer.add("deletedDataPoint", new JsonArray());
            answer.addProperty("nextPageToken", System.currentTimeMillis() + "000000");
            return answer;
        }
        if (parts[1].equals("datasets") && parts.length == 3) {
            String[] range = parts[2].split("-");
            if (range.length != 2) {
                throw new Failure(400, "invalid_argument", "Invalid dataset id " + parts[2]);
            }
            long start = parseLong(range[0]);
            long end = parseLong(range[1]);
            if (method.equals("PATCH") || method.equals("POST") || method.equals("PUT")) {
                JsonObject dataset = JsonParser.parseString(body).getAsJsonObject();
                long now = System.currentTimeMillis() * 1000000L;
                for (JsonElement element : array(dataset, "point")) {
                    JsonObject point = element.getAsJsonObject().deepCopy();
                    point.addProperty("dataSourceId", dataSourceId);
                    point.addProperty("insertedNanos", now);
                    if (!point.has("originDataSourceId")) {
                        point.addProperty("originDataSourceId", "raw:" + dataSourceId);
                    }
                    points.add(point);
                }
                return dataset;
            }
            JsonArray served = new JsonArray();
            for (JsonElement element : points) {
                JsonObject point = element.getAsJsonObject();
                long pointStart = parseLong(string(point, "startTimeNanos"));
                long pointEnd = parseLong(string(point, "endTimeNanos"));
                if (string(point, "dataSourceId").equals(dataSourceId) && pointEnd >= start && pointStart <= end) {
                    served.add(servedPoint(point));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("minStartTimeNs", String.valueOf(start));
            answer.addProperty("maxEndTimeNs", String.valueOf(end));
            answer.addProperty("dataSourceId", dataSourceId);
            answer.add("point", served);
            return answer;
        }
        throw new Failure(404, "not_found", "No such data source path");
    }

    private static Grant authorize(String authorization) throws Failure {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Grant grant = ACCESS_TOKENS.get(token);
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            throw new Failure(401, "unauthenticated", "Request had invalid authentication credentials.");
        }
        return grant;
    }

    /** The data source's data type needs its fitness scope among the granted ones. */
    private static void requireScope(Grant grant, String dataSourceId) throws IOException, Failure {
        JsonObject scopes = data().has("scopes") ? data().getAsJsonObject("scopes") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : scopes.entrySet()) {
            if (dataSourceId.contains(":" + entry.getKey() + ":") && !grant.scopes.contains(entry.getValue().getAsString())) {
                throw new Failure(403, "insufficient_scope", "Request had insufficient authentication scopes.");
            }
        }
    }

    /** A point as the REST API gives it (without what this server keeps for itself). */
    private static JsonObject servedPoint(JsonObject point) {
        JsonObject served = new JsonObject();
        for (String key : new String[]{"startTimeNanos", "endTimeNanos", "dataTypeName", "originDataSourceId", "value"}) {
            if (point.has(key)) {
                served.add(key, point.get(key).deepCopy());
            }
        }
        return served;
    }

    // endregion

    // region Data

    private static JsonObject data() throws IOException {
        if (data == null) {
            try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("stubs.data", "stubs/data"), "fit.json"),
                    StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
            long now = System.currentTimeMillis();
            for (JsonElement accountElement : array(data, "accounts")) {
                for (JsonElement element : array(accountElement.getAsJsonObject(), "points")) {
                    JsonObject point = element.getAsJsonObject();
                    long end = now - point.get("minutesAgo").getAsLong() * 60000L;
                    long start = end - (point.has("durationMinutes") ? point.get("durationMinutes").getAsLong() : 0L) * 60000L;
                    point.addProperty("startTimeNanos", start + "000000");
                    point.addProperty("endTimeNanos", end + "000000");
                    point.addProperty("insertedNanos", end * 1000000L);
                    String type = string(point, "dataSourceId").split(":")[1];
                    point.addProperty("dataTypeName", type);
                    JsonArray values = new JsonArray();
                    for (JsonElement value : array(point, "values")) {
                        JsonObject entry = new JsonObject();
                        entry.add(type.equals("com.google.step_count.delta") ? "intVal" : "fpVal", value);
                        entry.add("mapVal", new JsonArray());
                        values.add(entry);
                    }
                    point.add("value", values);
                }
            }
        }
        return data;
    }

    private static JsonObject account(String email) throws IOException {
        for (JsonElement element : array(data(), "accounts")) {
            if (string(element.getAsJsonObject(), "email").equalsIgnoreCase(email == null ? "" : email.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    private static long parseLong(String text) throws Failure {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "invalid_argument", "Not a number: " + text);
        }
    }

    // endregion

    // region HTTP

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // endregion
}
