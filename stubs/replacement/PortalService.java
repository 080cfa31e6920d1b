/*
 * Stands in for the portal's XML web service ("Interconnect", .../Wcf/Epic.MyChartMobile/
 * MyChartMobile.svc/rest on the hosts of org.lanvedor.myhealth.servers.SHCServers) that
 * WPAsyncTask / DataConnector call, for the terms page the app loads from portal.example and for
 * the organization phonebook (orginfo.xml). It signs users in from stubs/data/users.json, hands out
 * tickets and checks the ticket every later call sends ("Authorization: MyChart user:ticket"),
 * resolves the patient of a call from the index in its path (0 = the user, then the proxies), and
 * answers in the XML the app's own parsers read. Portal settings (features, strings, terms,
 * timeouts, phonebook) come from stubs/data/portal.json. What the app changes (accepted terms,
 * failed sign-ins, audit logs, open sessions) is kept in memory.
 *
 * Later parts add their services with serve("serviceName", call -> "<xml/>").
 */
package replacement;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PortalService {

    /** The Interconnect paths of the servers the app can be set to (SHCServers). */
    private static final String[] SERVICE_PATHS = {
            "/Interconnect/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest",
            "/Interconnect-TST/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest",
            "/Interconnect-UAT/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest",
            "/Interconnect-gen2/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest",
            "/Interconnect-SUPD/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest",
            "/Interconnect-poc/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest",
            "/interconnect-poc/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest"};
    private static final String TERMS_PATH = "/resources/html/terms.html";
    private static final String PHONEBOOK_PATH = "/mychart/orginfo.xml";
    private static final String NAMESPACE = "urn:Epic-com:MyChartMobile.2010.Services";
    private static final int LOGOUT_LOG_TYPE = 20;

    /** A service: gets the call, returns the XML (or text) body of a 200 answer. */
    public interface Service {
        String handle(Call call) throws Exception;
    }

    /** Ends a call with an HTTP status other than 200. */
    public static final class PortalError extends Exception {
        final int status;

        public PortalError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Service name (lower case) -> handler. */
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();
    /** Services answered without a ticket. */
    private static final List<String> ANONYMOUS = Collections.singletonList("authenticate");

    static {
        SERVICES.put("authenticate", PortalService::authenticate);
        SERVICES.put("customstrings", PortalService::customStrings);
        SERVICES.put("patientaccesses", PortalService::patientAccesses);
        SERVICES.put("patientinformation", PortalService::patientInformation);
        SERVICES.put("accepttermsconditions", PortalService::acceptTermsConditions);
        SERVICES.put("proxydisclaimer", PortalService::proxyDisclaimer);
        SERVICES.put("updateticket", PortalService::updateTicket);
        SERVICES.put("logaudit", PortalService::logAudit);
    }

    /** Open sessions by ticket. */
    private static final Map<String, PortalSession> SESSIONS = new ConcurrentHashMap<>();
    /** Users who accepted the terms here, by user name (lower case). */
    private static final Map<String, Boolean> TERMS_ACCEPTED = new ConcurrentHashMap<>();
    /** Failed sign-ins in a row, by user name (lower case). */
    private static final Map<String, Integer> FAILED_LOGINS = new ConcurrentHashMap<>();
    /** Audit log entries received, by user name (lower case). */
    private static final Map<String, List<String>> AUDIT_LOGS = new ConcurrentHashMap<>();

    private PortalService() {
    }

    public static void register(HttpServer server) {
        for (String path : SERVICE_PATHS) {
            server.createContext(path, PortalService::handleService);
        }
        server.createContext(TERMS_PATH, exchange -> handleFile(exchange, "text/html", termsPage()));
        server.createContext(PHONEBOOK_PATH, exchange -> handleFile(exchange, "text/xml", phonebook()));
    }

    /** Adds (or replaces) a service of the web service. */
    public static void serve(String serviceName, Service service) {
        SERVICES.put(serviceName.toLowerCase(Locale.US), service);
    }

    /** Forgets what the app changed (sessions, accepted terms, failed sign-ins, audit logs). */
    public static void reset() {
        SESSIONS.clear();
        TERMS_ACCEPTED.clear();
        FAILED_LOGINS.clear();
        AUDIT_LOGS.clear();
    }

    /** Audit log entries (WPLog XML) the app sent for the user. */
    public static List<String> auditLogs(String username) {
        return new ArrayList<>(AUDIT_LOGS.getOrDefault(username.toLowerCase(Locale.US), Collections.emptyList()));
    }

    // region Calls

    /** One call of a service. */
    public static final class Call {
        public final String method;
        public final String service;
        /** Path arguments after the service name. */
        public final List<String> args;
        public final String body;
        /** The signed-in session; null for services answered without a ticket. */
        public final PortalSession session;
        /** Index of the patient in the path, or -1 when the path has none. */
        public final int patientIndex;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();

        Call(String method, String service, List<String> args, String body, PortalSession session, int patientIndex) {
            this.method = method;
            this.service = service;
            this.args = args;
            this.body = body;
            this.session = session;
            this.patientIndex = patientIndex;
        }

        /** The patient the call is for: the one at the path's index, else the first access. */
        public Patient patient() throws PortalError {
            if (session == null || session.accesses.isEmpty()) {
                throw new PortalError(403, "no patient");
            }
            int index = patientIndex < 0 ? 0 : patientIndex;
            if (index >= session.accesses.size()) {
                throw new PortalError(403, "no access to patient " + index);
            }
            return session.accesses.get(index);
        }

        /** Text of the first element of the request body with this name ("" when none). */
        public String text(String tag) {
            return firstText(body, tag);
        }
    }

    /** A signed-in user with the ticket handed out at sign-in. */
    public static final class PortalSession {
        public final String ticket;
        public final User user;
        /** The patients the user may see: the user first (when a patient), then the proxies. */
        public final List<Patient> accesses;
        volatile long expiresAt;

        PortalSession(String ticket, User user, long expiresAt) {
            this.ticket = ticket;
            this.user = user;
            this.accesses = user.accesses();
            this.expiresAt = expiresAt;
        }
    }

    /** A patient record the portal shows. */
    public static final class Patient {
        public final String accountId;
        public final String name;
        public final List<String> features;
        public final boolean admitted;

        Patient(String accountId, String name, List<String> features, boolean admitted) {
            this.accountId = accountId;
            this.name = name;
            this.features = features;
            this.admitted = admitted;
        }
    }

    /** A user of users.json as the portal sees it. */
    public static final class User {
        public final String username;
        final String password;
        /** The user's entry in users.json (flags: termsAccepted, locked, deactivated, ...). */
        final JsonObject data;
        final boolean isPatient;
        public final Patient self;
        public final List<Patient> proxies;

        User(String username, String password, JsonObject data, Patient self, List<Patient> proxies) {
            this.username = username;
            this.password = password;
            this.data = data;
            this.isPatient = bool(data, "isPatient", true);
            this.self = self;
            this.proxies = proxies;
        }

        boolean flag(String name) {
            return bool(data, name, false);
        }

        List<Patient> accesses() {
            List<Patient> accesses = new ArrayList<>();
            if (isPatient) {
                accesses.add(self);
            }
            accesses.addAll(proxies);
            return accesses;
        }
    }

    private static void handleService(HttpExchange exchange) throws IOException {
        try {
            String rest = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length());
            // The namespace suffix (_2011, ...) is glued to the base path; the services are the same.
            rest = rest.replaceFirst("^_\\d{4}", "");
            List<String> parts = new ArrayList<>();
            for (String part : rest.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(URLDecoder.decode(part, "UTF-8"));
                }
            }
            int patientIndex = -1;
            if (!parts.isEmpty() && parts.get(0).matches("\\d+")) {
                patientIndex = Integer.parseInt(parts.remove(0));
            }
            // The longest service name the path starts with (names may hold slashes).
            String service = null;
            int used = 0;
            for (int n = parts.size(); n > 0 && service == null; n--) {
                String name = String.join("/", parts.subList(0, n)).toLowerCase(Locale.US);
                if (SERVICES.containsKey(name)) {
                    service = name;
                    used = n;
                }
            }
            if (service == null) {
                send(exchange, 404, "text/plain", "unknown service " + rest);
                return;
            }
            PortalSession session = null;
            if (!ANONYMOUS.contains(service)) {
                session = checkTicket(exchange.getRequestHeaders().getFirst("Authorization"));
                if (session == null) {
                    send(exchange, 401, "text/plain", "missing or expired ticket");
                    return;
                }
            }
            Call call = new Call(exchange.getRequestMethod(), service, new ArrayList<>(parts.subList(used, parts.size())),
                    readBody(exchange), session, patientIndex);
            String answer = SERVICES.get(service).handle(call);
            call.responseHeaders.forEach((key, value) -> exchange.getResponseHeaders().set(key, value));
            send(exchange, 200, "text/xml; charset=utf-8", answer == null ? "" : answer);
        } catch (PortalError e) {
            send(exchange, e.status, "text/plain", e.getMessage());
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The session of "MyChart user:ticket[:method]" when the ticket is open and the user's. */
    private static PortalSession checkTicket(String authorization) {
        if (authorization == null || !authorization.startsWith("MyChart ")) {
            return null;
        }
        String[] fields = authorization.substring("MyChart ".length()).split(":");
        if (fields.length < 2) {
            return null;
        }
        PortalSession session = SESSIONS.get(fields[1]);
        if (session == null || !session.user.username.equalsIgnoreCase(fields[0])) {
            return null;
        }
        if (System.currentTimeMillis() > session.expiresAt) {
            SESSIONS.remove(session.ticket);
            return null;
        }
        return session;
    }

    // endregion

    // region Services

    /**
     * Signs in: Status Success with a new ticket, the user's name, features and terms state, or
     * Failed (MaxAttemptsExceeded after too many failures in a row).
     */
    private static String authenticate(Call call) throws IOException {
        String username = call.text("Username");
        String password = call.text("Password");
        JsonObject portal = portal();
        int maxAttempts = integer(portal, "maxLoginAttempts", 5);
        String key = username.toLowerCase(Locale.US);
        User user = findUser(username);

        StringBuilder xml = new StringBuilder("<AuthenticateResponse xmlns=\"" + NAMESPACE + "\">");
        if (user == null || FAILED_LOGINS.getOrDefault(key, 0) >= maxAttempts) {
            return xml.append(tag("Status", user == null ? "Failed" : "MaxAttemptsExceeded")).append("</AuthenticateResponse>").toString();
        }
        if (!user.password.equals(password)) {
            int failures = FAILED_LOGINS.merge(key, 1, Integer::sum);
            return xml.append(tag("Status", failures >= maxAttempts ? "MaxAttemptsExceeded" : "Failed"))
                    .append("</AuthenticateResponse>").toString();
        }
        FAILED_LOGINS.remove(key);
        String refusal = user.flag("locked") ? "MaxAttemptsExceeded" : user.flag("deactivated") ? "LoginInactive"
                : user.flag("passwordExpired") ? "PasswordExpired" : null;
        if (refusal != null) {
            return xml.append(tag("Status", refusal)).append("</AuthenticateResponse>").toString();
        }

        int ticketMinutes = integer(portal, "ticketTimeoutMinutes", 20);
        String ticket = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(ticket, new PortalSession(ticket, user, System.currentTimeMillis() + ticketMinutes * 60000L));

        boolean accepted = bool(user.data, "termsAccepted", true) || TERMS_ACCEPTED.containsKey(key);
        Patient self = user.self;
        List<String> features = new ArrayList<>(self.features);
        // Users with proxies get the proxy access feature, through which the app asks for them.
        if (!user.proxies.isEmpty() && !features.contains("PROXYACCESS")) {
            features.add("PROXYACCESS");
        }
        xml.append(tag("Status", "Success"))
                .append(tag("Ticket", ticket))
                .append(tag("Name", self.name))
                .append(tag("AccountID", self.accountId))
                .append(tag("HomeURL", ""))
                .append(tag("IsPatient", String.valueOf(user.isPatient)))
                .append(tag("IsAdmitted", String.valueOf(self.admitted)))
                .append(tag("ReadOnlyServer", "false"))
                .append(tag("ShowTerms", accepted ? "DONOTSHOW" : "NEWTERMS"))
                .append(tag("DeviceTimeout", String.valueOf(integer(portal, "deviceTimeoutMinutes", 15))))
                .append(tag("TicketTimeout", String.valueOf(ticketMinutes)))
                .append("<FeatureInformation>").append(features("EnabledFeatures", features))
                .append("<DisabledFeatures/>")
                .append(tag("AllowRxRefill", String.valueOf(features.contains("MEDSREFILL"))))
                .append("</FeatureInformation>");
        for (String year : new String[]{"2011", "2012", "2013", "2014", "2015", "2017", "2018", "2019", "2020", "2021"}) {
            xml.append(tag("Available" + year + "Features", String.valueOf(longValue(portal, "available" + year + "Features"))));
        }
        // The portal's own two-factor step is off; the app asks for codes through its Orion server.
        xml.append(tag("TwoFactorStatus", "2")).append(tag("AllowTrustedDevices", "false"));
        return xml.append("</AuthenticateResponse>").toString();
    }

    /** The organization's custom strings, in the language of the path (or the default one). */
    private static String customStrings(Call call) throws IOException {
        JsonObject all = object(portal(), "customStrings");
        String language = call.args.isEmpty() ? "" : call.args.get(0);
        JsonObject strings = all.has(language) ? all.getAsJsonObject(language) : object(all, string(portal(), "defaultLanguage", "en-US"));
        StringBuilder xml = new StringBuilder("<dict>");
        for (Map.Entry<String, JsonElement> entry : strings.entrySet()) {
            xml.append(tag("key", entry.getKey())).append(tag("string", entry.getValue().getAsString()));
        }
        return xml.append("</dict>").toString();
    }

    /** The patients the user sees as a proxy (the user's own record is not among them). */
    private static String patientAccesses(Call call) {
        StringBuilder xml = new StringBuilder("<ArrayOfPatientAccess xmlns=\"" + NAMESPACE + "\">");
        for (Patient proxy : call.session.user.proxies) {
            xml.append("<PatientAccess>")
                    .append(tag("AccountID", proxy.accountId))
                    .append(tag("Name", proxy.name))
                    .append(tag("HomeURL", ""))
                    .append(tag("IsAdmitted", String.valueOf(proxy.admitted)))
                    .append(tag("NeedsDataFromHomeDeployment", "false"))
                    .append(tag("Status", "active"))
                    .append(features("EnabledFeatures", proxy.features))
                    .append("<DisabledFeatures/>")
                    .append("</PatientAccess>");
        }
        return xml.append("</ArrayOfPatientAccess>").toString();
    }

    /** The patient of the path's index. */
    private static String patientInformation(Call call) throws PortalError {
        Patient patient = call.patient();
        return "<PatientInformation xmlns=\"" + NAMESPACE + "\">" + tag("AccountID", patient.accountId)
                + tag("Name", patient.name) + "</PatientInformation>";
    }

    /** Records that the user accepted the terms; they are not shown at the next sign-in. */
    private static String acceptTermsConditions(Call call) {
        TERMS_ACCEPTED.put(call.session.user.username.toLowerCase(Locale.US), true);
        return "<boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">true</boolean>";
    }

    /** The disclaimer proxies agree to, as one string element. */
    private static String proxyDisclaimer(Call call) throws IOException {
        return "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
                + escape(string(portal(), "proxyDisclaimer", "")) + "</string>";
    }

    /** Keeps the session open for another ticket period and sends the ticket back. */
    private static String updateTicket(Call call) throws IOException {
        call.session.expiresAt = System.currentTimeMillis() + integer(portal(), "ticketTimeoutMinutes", 20) * 60000L;
        call.responseHeaders.put("X-Epic-Authenticator", call.session.ticket);
        return "<UpdateTicketResponse xmlns=\"" + NAMESPACE + "\">true</UpdateTicketResponse>";
    }

    /** Stores the audit entries; a Logout entry ends the session. */
    private static String logAudit(Call call) {
        List<String> logs = AUDIT_LOGS.computeIfAbsent(call.session.user.username.toLowerCase(Locale.US),
                name -> Collections.synchronizedList(new ArrayList<>()));
        Matcher matcher = Pattern.compile("<WPLog>(.*?)</WPLog>", Pattern.DOTALL).matcher(call.body);
        boolean logout = false;
        while (matcher.find()) {
            logs.add(matcher.group());
            logout |= String.valueOf(LOGOUT_LOG_TYPE).equals(firstText(matcher.group(1), "Type"));
        }
        if (logout) {
            SESSIONS.remove(call.session.ticket);
        }
        return "<boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">true</boolean>";
    }

    // endregion

    // region Pages outside the web service

    private static String termsPage() throws IOException {
        return string(portal(), "termsHtml", "");
    }

    /** The organizations of the phonebook, as the WebServer elements the app parses. */
    private static String phonebook() throws IOException {
        StringBuilder xml = new StringBuilder("<ArrayOfWebServer>");
        JsonArray servers = portal().has("phonebook") ? portal().getAsJsonArray("phonebook") : new JsonArray();
        for (JsonElement element : servers) {
            JsonObject server = element.getAsJsonObject();
            xml.append("<WebServer>");
            for (String field : new String[]{"OrgID", "Name", "MyChartBrandName", "Country", "Locations", "URL", "LoginIDLabel", "LoginPWLabel"}) {
                xml.append(tag(field, string(server, field, "")));
            }
            xml.append("</WebServer>");
        }
        return xml.append("</ArrayOfWebServer>").toString();
    }

    private static void handleFile(HttpExchange exchange, String contentType, String body) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
                send(exchange, 404, "text/plain", "not found");
            } else {
                send(exchange, 200, contentType + "; charset=utf-8", body);
            }
        } finally {
            exchange.close();
        }
    }

    // endregion

    // region Data

    private static Path dataFile(String name) {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"), name);
    }

    private static JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    static JsonObject portal() throws IOException {
        return read("portal.json").getAsJsonObject();
    }

    /** users.json: {"users": [...], "patients": [...]}. */
    private static JsonObject usersFile() throws IOException {
        return read("users.json").getAsJsonObject();
    }

    /** The user with this name (any case), or null. */
    static User findUser(String username) throws IOException {
        JsonObject data = usersFile();
        JsonObject portal = portal();
        List<String> defaultFeatures = strings(portal, "features");
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!username.isEmpty() && string(user, "username", "").equalsIgnoreCase(username)) {
                List<Patient> proxies = new ArrayList<>();
                JsonArray proxyArray = user.has("proxies") ? user.getAsJsonArray("proxies") : new JsonArray();
                for (JsonElement proxy : proxyArray) {
                    String patientId = proxy.isJsonObject() ? string(proxy.getAsJsonObject(), "patientId", "") : proxy.getAsString();
                    proxies.add(patient(findPatient(data, portal, patientId), defaultFeatures));
                }
                return new User(string(user, "username", ""), string(user, "password", ""), user,
                        patient(findPatient(data, portal, string(user, "patientId", "")), defaultFeatures), proxies);
            }
        }
        return null;
    }

    /** The chart with this patient id among the patients of users.json and portal.json. */
    private static JsonObject findPatient(JsonObject data, JsonObject portal, String patientId) {
        for (JsonObject file : new JsonObject[]{data, portal}) {
            JsonArray patients = file.has("patients") ? file.getAsJsonArray("patients") : new JsonArray();
            for (JsonElement patient : patients) {
                if (string(patient.getAsJsonObject(), "patientId", "").equals(patientId)) {
                    return patient.getAsJsonObject();
                }
            }
        }
        JsonObject unknown = new JsonObject();
        unknown.addProperty("myChartId", patientId);
        return unknown;
    }

    /** A chart as the portal shows it: the MyChart (WPR) id is the account id the app keeps. */
    private static Patient patient(JsonObject record, List<String> defaultFeatures) {
        String name = (string(record, "firstName", "") + " " + string(record, "lastName", "")).trim();
        List<String> features = record.has("features") ? strings(record, "features") : defaultFeatures;
        return new Patient(string(record, "myChartId", ""), name, features, bool(record, "hospitalAdmitted", false));
    }

    private static String string(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    private static boolean bool(JsonObject object, String key, boolean fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsBoolean() : fallback;
    }

    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsInt() : fallback;
    }

    private static long longValue(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsLong() : 0L;
    }

    private static JsonObject object(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        if (object.has(key) && object.get(key).isJsonArray()) {
            object.getAsJsonArray(key).forEach(item -> list.add(item.getAsString()));
        }
        return list;
    }

    // endregion

    // region XML and HTTP

    private static String features(String element, List<String> features) {
        StringBuilder xml = new StringBuilder("<" + element + ">");
        for (String feature : features) {
            xml.append(tag("string", feature));
        }
        return xml.append("</").append(element).append(">").toString();
    }

    static String tag(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Text of the first element with this local name, entities decoded ("" when none). */
    static String firstText(String xml, String tag) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL)
                .matcher(xml == null ? "" : xml);
        if (!matcher.find()) {
            return "";
        }
        return matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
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

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // endregion
}
