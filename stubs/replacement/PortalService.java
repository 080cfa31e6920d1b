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
    private static final List<String> ANONYMOUS = java.util.Arrays.asList("authenticate",
            // Readings synced from Google Fit come from the background job, by link id.
            "googlefit/addexternalreadings");

    static {
        SERVICES.put("authenticate", PortalService::authenticate);
        SERVICES.put("customstrings", PortalService::customStrings);
        SERVICES.put("patientaccesses", PortalService::patientAccesses);
        SERVICES.put("patientinformation", PortalService::patientInformation);
        SERVICES.put("accepttermsconditions", PortalService::acceptTermsConditions);
        SERVICES.put("proxydisclaimer", PortalService::proxyDisclaimer);
        SERVICES.put("updateticket", PortalService::updateTicket);
        SERVICES.put("logaudit", PortalService::logAudit);
        // Appointments and visits: future and past lists, details, cancellation, reminder-call
        // opt-out, wait-list offers (GetMyChartLoginToken's questionnaire modes: see region Appointments and visits)
        SERVICES.put("visits/futureappointments", PortalService::visitsFutureAppointments);
        SERVICES.put("futureappointments", PortalService::legacyFutureAppointments);
        SERVICES.put("appointments", PortalService::pastAppointments);
        SERVICES.put("visits/pastappointments", PortalService::pastAppointments2017);
        SERVICES.put("visits/futureappointmentdetails", PortalService::futureAppointmentDetails);
        SERVICES.put("linkedappointments", PortalService::linkedAppointments);
        SERVICES.put("cancelappointment", PortalService::cancelAppointment);
        SERVICES.put("cancelappointmentrequest", PortalService::cancelAppointment);
        SERVICES.put("confirmappointment", PortalService::confirmAppointment);
        SERVICES.put("visits/respondtooffer", PortalService::respondToOffer);
        SERVICES.put("visits/markoffersasviewed", PortalService::markOffersViewed);
        // Messages: inbox and sent lists, details, attachments, delete, send, recipients and subjects
        SERVICES.put("messages/getinboxmessagelist", PortalService::messageList);
        SERVICES.put("inboxlist", PortalService::legacyInboxList);
        SERVICES.put("messages/messagedetail", PortalService::messageDetail);
        SERVICES.put("messages/getmessageattachments", PortalService::messageAttachments);
        SERVICES.put("deletemessages", PortalService::deleteMessages);
        SERVICES.put("sendmessage", PortalService::sendMessage);
        SERVICES.put("sendmessagewithattachments", PortalService::sendMessage);
        SERVICES.put("medicaladvicerecipients", PortalService::medicalAdviceRecipients);
        SERVICES.put("message/replysettings", call -> attachmentSettings());
        SERVICES.put("getcustomerservicesettings", PortalService::customerServiceSettings);
        SERVICES.put("message/checkreply", PortalService::checkReply);
        // Test results: the list (paged; the older call and the multi-organization one), a result's
        // details (opening one marks it read), the history of its components for the trend graphs
        SERVICES.put("testlist", PortalService::testList);
        SERVICES.put("testresults/list", PortalService::testResultsList);
        SERVICES.put("testdetail", PortalService::testDetail);
        SERVICES.put("getmultiplehistoricalresultcomponents", PortalService::historicalResultComponents);
        // Health summary, reminders, to-dos, medication renewals, COVID-19
        SERVICES.put("allergies", PortalService::allergies);
        SERVICES.put("currenthealthissues", PortalService::currentHealthIssues);
        SERVICES.put("healthadvisory", PortalService::healthAdvisories);
        SERVICES.put("healthadvisory/markcomplete", PortalService::markAdvisoryComplete);
        SERVICES.put("gettodos", PortalService::toDos);
        SERVICES.put("medication/refillrequest", PortalService::medicationRefillRequest);
        SERVICES.put("infectioncontrol/getcovidstatus", PortalService::covidStatus);
        SERVICES.put("infectioncontrol/getcovidbarcode", PortalService::covidBarcodes);
        SERVICES.put("infectioncontrol/queryimmunizationregistry", PortalService::queryImmunizationRegistry);
        SERVICES.put("infectioncontrol/reconcilecovidvaccination", PortalService::reconcileCovidVaccination);
        // Billing, payments and insurance: accounts, details, statements, paperless billing,
        // coverages and ID cards, and the login tokens of the MyChart web pages
        SERVICES.put("billing/billsandstatements", PortalService::billsAndStatements);
        SERVICES.put("billing/accountdetails", PortalService::billingAccountDetails);
        SERVICES.put("billing/statement", PortalService::billingStatement);
        SERVICES.put("billing/statement/updateviewedstatus", PortalService::billingStatementViewed);
        SERVICES.put("billing/paperless/signupsettings", PortalService::paperlessSettings);
        SERVICES.put("billing/paperless/updatestatus", PortalService::paperlessUpdateStatus);
        SERVICES.put("insurance/getcoverages", PortalService::insuranceCoverages);
        SERVICES.put("insurance/getidcard", PortalService::insuranceIdCard);
        SERVICES.put("getmychartlogintoken", PortalService::myChartLoginToken);
        SERVICES.put("getmycharturl", PortalService::myChartUrl);
        // Track my health, Google Fit and devices: flowsheets, their readings, adding readings
        // (range checks), the Google Fit link of the patient and this device, readings synced from
        // Google Fit (sent without a ticket, by link), the devices signed in to the account
        SERVICES.put("flowsheets", PortalService::tmhFlowsheets);
        SERVICES.put("flowsheets/getreadings", PortalService::tmhGetReadings);
        SERVICES.put("flowsheets/addreadings", PortalService::tmhAddReadings);
        SERVICES.put("googlefit/getlinkinformation", PortalService::fitLinkInformation);
        SERVICES.put("googlefit/link", PortalService::fitLink);
        SERVICES.put("googlefit/unlink", PortalService::fitUnlink);
        SERVICES.put("googlefit/addexternalreadings", PortalService::fitAddExternalReadings);
        SERVICES.put("auth/device/list", PortalService::deviceList);
        SERVICES.put("auth/device/add", PortalService::deviceAdd);
        SERVICES.put("auth/device/remove", PortalService::deviceRemove);
        SERVICES.put("auth/device/removeall", PortalService::deviceRemoveAll);
        // Video visits: the link of a visit's video room (the room itself: VideoService)
        SERVICES.put("extensibility/getextensiblelink", PortalService::videoVisitLink);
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
        server.createContext(VISIT_PAGES_PATH, PortalService::questionnairePage);
        // The MyChart web pages of the payment workflow
        registerWebPages(server);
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
        LOGIN_TOKENS.clear();
        WEB_SESSIONS.clear();
        BillingData.reset();
    }

    /** Audit log entries (WPLog XML) the app sent for the user. */
    public static List<String> auditLogs(String username) {
        return new ArrayList<>(AUDIT_LOGS.getOrDefault(username.toLowerCase(Locale.US), Collections.emptyList()));
    }

    /** Whether the user accepted the terms through the app (acceptTermsConditions) since the last reset. */
    public static boolean termsAccepted(String username) {
        return TERMS_ACCEPTED.containsKey(username.toLowerCase(Locale.US));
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
            // A user's own feature bits (users.json) win over the portal's (test results).
            JsonObject bits = user.data.has("available" + year + "Features") ? user.data : portal;
            xml.append(tag("Available" + year + "Features", String.valueOf(longValue(bits, "available" + year + "Features"))));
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

    /**
     * users.json: {"users": [...], "patients": [...]}, as the Orion replacement holds it, so that
     * accounts made and passwords changed there sign in here too.
     */
    private static JsonObject usersFile() throws IOException {
        return OrionService.usersCopy();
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

    // region Messages

    /*
     * The messages live in the Orion replacement's per-patient data (inboxMessages, sentMessages,
     * messageRecipients; subjects and attachment settings in its settings), which both servers
     * change: the app lists and opens messages here and keeps drafts and sent details there.
     */

    private static final String NAMESPACE_2017 = "urn:Epic-com:MyChartMobile.2017.Services";
    private static final String BOOLEAN_TRUE = "<boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">true</boolean>";
    private static final String BOOLEAN_FALSE = "<boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">false</boolean>";

    /** Inbox (folder 1) or sent (folder 2) messages of the patient, newest first, in one page. */
    private static String messageList(Call call) throws PortalError {
        Patient patient = call.patient();
        boolean sent = "2".equals(call.text("MessageFolder").trim());
        String messages = OrionService.withPatientData(patient.accountId, data -> messagesXml(data, patient, sent));
        return "<GetMessageListResponse xmlns=\"" + NAMESPACE_2017 + "\"><MessageList>" + messages + "</MessageList>"
                + tag("LoadMore", "false") + "<nextMessagesMap/></GetMessageListResponse>";
    }

    /** The older inbox call (no folder, paged by message id): the whole inbox in one page. */
    private static String legacyInboxList(Call call) throws PortalError {
        Patient patient = call.patient();
        String messages = OrionService.withPatientData(patient.accountId, data -> messagesXml(data, patient, false));
        return "<ArrayOfMessage xmlns=\"" + NAMESPACE + "\">" + messages + tag("LoadMore", "false") + tag("PositionInfo", "")
                + "</ArrayOfMessage>";
    }

    private static String messagesXml(JsonObject data, Patient patient, boolean sent) {
        List<JsonObject> messages = new ArrayList<>();
        JsonArray stored = data.has(sent ? "sentMessages" : "inboxMessages")
                ? data.getAsJsonArray(sent ? "sentMessages" : "inboxMessages") : new JsonArray();
        stored.forEach(message -> messages.add(message.getAsJsonObject()));
        String dateKey = sent ? "dateTimeSent" : "dateTime";
        messages.sort((a, b) -> string(b, dateKey, "").compareTo(string(a, dateKey, "")));
        StringBuilder xml = new StringBuilder();
        for (JsonObject message : messages) {
            xml.append("<Message>").append(messageFields(message, patient, sent)).append("</Message>");
        }
        return xml.toString();
    }

    /** The fields of one message as Message.parse reads them (From before orgInfo). */
    private static String messageFields(JsonObject message, Patient patient, boolean sent) {
        JsonArray attachments = message.has(sent ? "myHealthMessageAttachments" : "attachments")
                ? message.getAsJsonArray(sent ? "myHealthMessageAttachments" : "attachments") : new JsonArray();
        String you = "<Name>" + escape(patient.name) + "</Name>" + tag("ObjectID", patient.accountId);
        String other = tag("Name", string(message, sent ? "recipientName" : "fromName", ""))
                + tag("ObjectID", string(message, sent ? "recipientId" : "fromId", ""));
        return tag("ObjectID", string(message, "id", ""))
                + tag("Subject", string(message, sent ? "title" : "subject", ""))
                + tag("Body", string(message, "body", ""))
                + tag("Date", string(message, sent ? "dateTimeSent" : "dateTime", ""))
                + tag("Read", String.valueOf(bool(message, "read", false)))
                + tag("HasAttachments", String.valueOf(attachments.size() > 0))
                + tag("AttachmentCount", String.valueOf(attachments.size()))
                + tag("HasIncompleteTask", "false")
                + tag("CanBeReplied", String.valueOf(!sent && bool(message, "canBeReplied", true)))
                + tag("AllowAttachmentsForReply", String.valueOf(!sent && bool(message, "allowReplyAttachments", false)))
                + (sent || bool(message, "canBeReplied", true) ? "" : tag("Note", string(message, "noReplyNote", "")))
                + "<From>" + (sent ? you : other) + "</From>"
                + "<To>" + (sent ? other : you) + "</To>"
                + "<orgInfo>" + tag("OrganizationID", "MYHEALTH") + tag("OrganizationName", "MyHealth")
                + tag("IsExternal", "false") + "</orgInfo>";
    }

    /** The inbox or sent message with this id, or null. */
    private static JsonObject findMessage(JsonObject data, String id, boolean sent) {
        JsonArray messages = data.has(sent ? "sentMessages" : "inboxMessages")
                ? data.getAsJsonArray(sent ? "sentMessages" : "inboxMessages") : new JsonArray();
        for (JsonElement message : messages) {
            if (string(message.getAsJsonObject(), "id", "").equals(id)) {
                return message.getAsJsonObject();
            }
        }
        return null;
    }

    /** One message with its body; opening an inbox message marks it read. */
    private static String messageDetail(Call call) throws PortalError {
        Patient patient = call.patient();
        String id = call.text("MessageID").trim();
        boolean sent = "2".equals(call.text("MessageFolder").trim());
        String fields = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject message = findMessage(data, id, sent);
            if (message == null) {
                return null;
            }
            if (!sent) {
                message.addProperty("read", true);
            }
            return messageFields(message, patient, sent);
        });
        if (fields == null) {
            throw new PortalError(404, "no message " + id);
        }
        return "<GetMessageDetailResponse xmlns=\"" + NAMESPACE_2017 + "\"><MessageDetail>" + fields
                + "</MessageDetail></GetMessageDetailResponse>";
    }

    /** The files attached to an inbox (or sent) message, with their bytes in Base64. */
    private static String messageAttachments(Call call) throws PortalError {
        Patient patient = call.patient();
        String id = call.text("MessageID").trim();
        String xml = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject message = findMessage(data, id, false);
            boolean sent = message == null;
            message = sent ? findMessage(data, id, true) : message;
            if (message == null) {
                return null;
            }
            StringBuilder attachments = new StringBuilder();
            JsonArray files = message.has(sent ? "myHealthMessageAttachments" : "attachments")
                    ? message.getAsJsonArray(sent ? "myHealthMessageAttachments" : "attachments") : new JsonArray();
            for (JsonElement element : files) {
                JsonObject file = element.getAsJsonObject();
                attachments.append("<Attachment>").append(tag("Label", string(file, "fileName", "")))
                        .append(tag("FileExtension", string(file, "extension", "")))
                        .append(tag("Base64Data", string(file, "data", ""))).append("</Attachment>");
            }
            return attachments.toString();
        });
        if (xml == null) {
            throw new PortalError(404, "no message " + id);
        }
        return "<GetMessageAttachmentsResponse xmlns=\"" + NAMESPACE_2017 + "\"><Attachments>" + xml
                + "</Attachments></GetMessageAttachmentsResponse>";
    }

    /** Removes the message (inbox or sent) from the patient's mailbox. */
    private static String deleteMessages(Call call) throws PortalError {
        Patient patient = call.patient();
        String id = call.text("MessageID").trim();
        boolean deleted = OrionService.withPatientData(patient.accountId, data -> {
            for (String folder : new String[]{"inboxMessages", "sentMessages"}) {
                JsonArray messages = data.has(folder) ? data.getAsJsonArray(folder) : new JsonArray();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (string(messages.get(i).getAsJsonObject(), "id", "").equals(id)) {
                        messages.remove(i);
                        return true;
                    }
                }
            }
            return false;
        });
        if (!deleted) {
            throw new PortalError(404, "no message " + id);
        }
        return BOOLEAN_TRUE;
    }

    /** Sends a new message or a reply (with or without attachments): it shows among the sent ones. */
    private static String sendMessage(Call call) throws PortalError {
        Patient patient = call.patient();
        String to = call.text("To");
        String recipientName = null;
        if ("14".equals(call.text("MessageType"))) {
            JsonElement customerService = OrionService.setting("customerServiceRecipient");
            to = customerService == null ? "" : string(customerService.getAsJsonObject(), "id", "");
            recipientName = customerService == null ? null : string(customerService.getAsJsonObject(), "name", "");
        }
        JsonArray attachments = new JsonArray();
        Matcher matcher = Pattern.compile("<(?:\\w+:)?Attachment>(.*?)</(?:\\w+:)?Attachment>", Pattern.DOTALL).matcher(call.body);
        while (matcher.find()) {
            String extension = firstText(matcher.group(1), "FileType").toLowerCase(Locale.US);
            String label = firstText(matcher.group(1), "Label");
            JsonObject attachment = new JsonObject();
            attachment.addProperty("fileName", label.contains(".") ? label : label + "." + extension);
            attachment.addProperty("extension", extension);
            attachment.addProperty("mediaType", OrionService.mediaType(extension));
            attachment.addProperty("data", java.util.Base64.getEncoder().encodeToString(
                    java.util.Base64.getMimeDecoder().decode(firstText(matcher.group(1), "Base64Data"))));
            attachments.add(attachment);
        }
        String recipientId = to;
        String name = recipientName;
        JsonObject sent = OrionService.withPatientData(patient.accountId, data -> OrionService.addSentMessage(data, recipientId,
                name, call.text("Subject"), call.text("Body"), call.text("ParentMessageID"), attachments));
        return sent == null ? BOOLEAN_FALSE : BOOLEAN_TRUE;
    }

    /** Whom the patient may write to, the subjects and the attachment settings. */
    private static String medicalAdviceRecipients(Call call) throws PortalError {
        Patient patient = call.patient();
        JsonObject recipients = OrionService.withPatientData(patient.accountId,
                data -> data.has("messageRecipients") ? data.getAsJsonObject("messageRecipients").deepCopy() : new JsonObject());
        StringBuilder xml = new StringBuilder("<MedicalAdviceSettings xmlns=\"" + NAMESPACE + "\">").append(attachmentSettings());
        for (String group : new String[]{"Provider", "Pool"}) {
            xml.append("<").append(group).append("List>");
            JsonArray list = recipients.has(group.toLowerCase(Locale.US) + "s")
                    ? recipients.getAsJsonArray(group.toLowerCase(Locale.US) + "s") : new JsonArray();
            for (JsonElement element : list) {
                JsonObject recipient = element.getAsJsonObject();
                xml.append("<WPMessageRecipient>").append(tag("Name", string(recipient, "name", "")))
                        .append(tag("ObjectID", string(recipient, "id", "")))
                        .append(tag("IsPCP", String.valueOf(bool(recipient, "isPCP", false))))
                        .append(tag("RecipTemplate", string(recipient, "template", "")))
                        .append("</WPMessageRecipient>");
            }
            xml.append("</").append(group).append("List>");
        }
        xml.append("<SubjectList>");
        JsonElement subjects = OrionService.setting("messageSubjects");
        for (JsonElement element : subjects == null ? new JsonArray() : subjects.getAsJsonArray()) {
            JsonObject subject = element.getAsJsonObject();
            xml.append("<WPObject>").append(tag("Index", string(subject, "index", "")))
                    .append(tag("Name", string(subject, "name", ""))).append("</WPObject>");
        }
        return xml.append("</SubjectList></MedicalAdviceSettings>").toString();
    }

    /** How many files of which kinds and sizes a message may carry. */
    private static String attachmentSettings() {
        JsonElement element = OrionService.setting("messageAttachmentSettings");
        JsonObject settings = element == null ? new JsonObject() : element.getAsJsonObject();
        return "<AttachmentSettings>" + tag("MaximumAllowed", String.valueOf(integer(settings, "maximumAllowed", 0)))
                + tag("MaximumImageSize", String.valueOf(longValue(settings, "maximumImageSize")))
                + tag("MaximumVideoSize", String.valueOf(longValue(settings, "maximumVideoSize")))
                + features("AllowedImageExtensions", strings(settings, "allowedImageExtensions"))
                + features("AllowedVideoExtensions", strings(settings, "allowedVideoExtensions"))
                + "</AttachmentSettings>";
    }

    /** The topics of a billing (customer service) message. */
    private static String customerServiceSettings(Call call) {
        StringBuilder xml = new StringBuilder("<GetCustomerServiceSettingsResponse><CustomerServiceSettings><TopicList>");
        JsonElement topics = OrionService.setting("customerServiceTopics");
        for (JsonElement element : topics == null ? new JsonArray() : topics.getAsJsonArray()) {
            xml.append("<TopicOption>").append(tag("Title", string(element.getAsJsonObject(), "title", "")))
                    .append(tag("TopicID", string(element.getAsJsonObject(), "id", ""))).append("</TopicOption>");
        }
        return xml.append("</TopicList></CustomerServiceSettings></GetCustomerServiceSettingsResponse>").toString();
    }

    /** Status 1 when the inbox message may still be answered, 2 when not. */
    private static String checkReply(Call call) throws PortalError {
        Patient patient = call.patient();
        String id = call.text("MessageID").trim();
        boolean canReply = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject message = findMessage(data, id, false);
            return message != null && bool(message, "canBeReplied", true);
        });
        return "<CheckMessageReplyResponse>" + tag("Status", canReply ? "1" : "2") + "</CheckMessageReplyResponse>";
    }

    // endregion

    // region Health summary, advisories, medication renewals, COVID-19

    /*
     * The data lives in the Orion replacement's per-patient data (allergyList, healthIssues,
     * healthAdvisories, prescriptions, pharmacies, medicationRenewals, covid), which both servers
     * read and change: a marked-complete reminder waits for review, a renewal request shows as
     * pending in the Orion renewals list, a registry query adds the registry's doses.
     */

    private static final String CARE_NAMESPACE_2013 = "urn:Epic-com:MyChartMobile.2013.Services";

    /** The patient's allergies on file (the Orion allergy list), with their reactions. */
    private static String allergies(Call call) throws PortalError {
        String items = OrionService.withPatientData(call.patient().accountId, data -> {
            StringBuilder xml = new StringBuilder();
            for (JsonElement element : careList(data, "allergyList")) {
                JsonObject allergy = element.getAsJsonObject().has("LocalItem")
                        ? element.getAsJsonObject().getAsJsonObject("LocalItem") : new JsonObject();
                if (string(allergy, "ID", "").isEmpty()) {
                    continue;
                }
                StringBuilder reactions = new StringBuilder("<Reactions>");
                for (JsonElement reaction : careList(allergy, "ReactionList")) {
                    reactions.append(tag("string", string(reaction.getAsJsonObject(), "Title", "")));
                }
                xml.append("<Allergy>").append(tag("Name", string(allergy, "Name", "")))
                        .append(tag("Date", careServerDate(string(allergy, "DateNotedISO", "")))).append(reactions).append("</Reactions></Allergy>");
            }
            return xml.toString();
        });
        return "<ArrayOfAllergy xmlns=\"" + NAMESPACE + "\">" + items + "</ArrayOfAllergy>";
    }

    /** The patient's current health issues. */
    private static String currentHealthIssues(Call call) throws PortalError {
        String items = OrionService.withPatientData(call.patient().accountId, data -> {
            StringBuilder xml = new StringBuilder();
            for (JsonElement element : careList(data, "healthIssues")) {
                JsonObject issue = element.getAsJsonObject();
                xml.append("<CurrentHealthIssue>").append(tag("Name", string(issue, "name", "")))
                        .append(tag("Date", careServerDate(string(issue, "date", "")))).append("</CurrentHealthIssue>");
            }
            return xml.toString();
        });
        return "<ArrayOfCurrentHealthIssue xmlns=\"" + NAMESPACE + "\">" + items + "</ArrayOfCurrentHealthIssue>";
    }

    /** The health reminders (2013 list service), in the order kept. */
    private static String healthAdvisories(Call call) throws PortalError {
        String items = OrionService.withPatientData(call.patient().accountId, data -> {
            StringBuilder xml = new StringBuilder();
            for (JsonElement element : careList(data, "healthAdvisories")) {
                JsonObject advisory = element.getAsJsonObject();
                xml.append("<HealthAdvisory>").append(tag("Name", string(advisory, "name", "")))
                        .append(tag("DueDate", careServerDate(string(advisory, "dueDate", ""))))
                        .append(tag("LastDoneDate", careServerDate(string(advisory, "lastDoneDate", ""))))
                        .append(tag("PostponedDate", careServerDate(string(advisory, "postponedDate", ""))))
                        .append(tag("Status", string(advisory, "status", "")))
                        .append(tag("StatusText", string(advisory, "statusText", "")))
                        .append(tag("PriorityKey", string(advisory, "priorityKey", "0")))
                        .append(tag("TopicId", string(advisory, "topicId", "")))
                        .append("<UpdateInformation>")
                        .append(tag("CanMarkAsComplete", String.valueOf(bool(advisory, "canMarkAsComplete", false))))
                        .append(tag("IsUpdatePending", String.valueOf(bool(advisory, "updatePending", false))))
                        .append(tag("EnteredDateISO", string(advisory, "enteredDate", "")))
                        .append("</UpdateInformation></HealthAdvisory>");
            }
            return xml.toString();
        });
        return "<ArrayOfHealthAdvisory xmlns=\"" + CARE_NAMESPACE_2013 + "\">" + items + "</ArrayOfHealthAdvisory>";
    }

    /** The to-do items (2017 JSON service): the health reminders, dates as /Date(ms)/. */
    private static String toDos(Call call) throws PortalError {
        return OrionService.withPatientData(call.patient().accountId, data -> {
            JsonArray advisories = new JsonArray();
            for (JsonElement element : careList(data, "healthAdvisories")) {
                JsonObject stored = element.getAsJsonObject();
                JsonObject advisory = new JsonObject();
                advisory.addProperty("Name", string(stored, "name", ""));
                advisory.addProperty("DueDate", careJsonDate(string(stored, "dueDate", "")));
                advisory.addProperty("LastDoneDate", careJsonDate(string(stored, "lastDoneDate", "")));
                advisory.addProperty("PostponedDate", careJsonDate(string(stored, "postponedDate", "")));
                advisory.addProperty("Status", string(stored, "status", ""));
                advisory.addProperty("StatusText", string(stored, "statusText", ""));
                advisory.addProperty("PriorityKey", Integer.parseInt(string(stored, "priorityKey", "0")));
                advisory.addProperty("TopicId", string(stored, "topicId", ""));
                advisory.addProperty("HasScheduledOrder", false);
                JsonObject update = new JsonObject();
                update.addProperty("CanMarkAsComplete", bool(stored, "canMarkAsComplete", false));
                update.addProperty("IsUpdatePending", bool(stored, "updatePending", false));
                update.addProperty("EnteredDateISO", string(stored, "enteredDate", ""));
                advisory.add("UpdateInformation", update);
                advisories.add(advisory);
            }
            JsonObject answer = new JsonObject();
            answer.add("HealthAdvisories", advisories);
            return answer.toString();
        });
    }

    /**
     * Marks a reminder done on a date: refused (DATE_BEFORE_DOB) before the patient's birth, and
     * (DATE_DUPLICATE) on the date it was last done; otherwise its update waits for review.
     */
    private static String markAdvisoryComplete(Call call) throws PortalError, IOException {
        Patient patient = call.patient();
        String topicId = call.text("TopicID").trim();
        String dateCompleted = call.text("DateCompleted").trim();
        String dateOfBirth = string(careChart(patient.accountId), "dateOfBirth", "");
        List<String> errors = OrionService.withPatientData(patient.accountId, data -> {
            List<String> codes = new ArrayList<>();
            JsonObject advisory = null;
            for (JsonElement element : careList(data, "healthAdvisories")) {
                if (string(element.getAsJsonObject(), "topicId", "").equals(topicId)) {
                    advisory = element.getAsJsonObject();
                }
            }
            if (advisory == null || !bool(advisory, "canMarkAsComplete", false) || bool(advisory, "updatePending", false)) {
                codes.add("TOPIC_NOT_ACTIONABLE");
            } else if (!dateCompleted.matches("\\d{4}-\\d{2}-\\d{2}")) {
                codes.add("INVALID_DATE");
            } else if (dateCompleted.compareTo(dateOfBirth) < 0) {
                codes.add("DATE_BEFORE_DOB");
            } else if (dateCompleted.equals(string(advisory, "lastDoneDate", ""))) {
                codes.add("DATE_DUPLICATE");
            } else {
                advisory.addProperty("updatePending", true);
                advisory.addProperty("completedDate", dateCompleted);
                advisory.addProperty("enteredDate", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new java.util.Date()));
            }
            return codes;
        });
        StringBuilder xml = new StringBuilder("<MarkCompleteResponse xmlns=\"urn:Epic-com:MyChartMobile.2017.Services\">")
                .append(tag("Success", String.valueOf(errors.isEmpty()))).append("<ErrorCodes>");
        for (String error : errors) {
            xml.append(tag("string", error));
        }
        return xml.append("</ErrorCodes></MarkCompleteResponse>").toString();
    }

    /**
     * A renewal request for on-file prescriptions to be picked up at a pharmacy: each one that can
     * be renewed and has no request pending is requested (pending in the Orion renewals list);
     * Failed when none can, or when no pharmacy is chosen.
     */
    private static String medicationRefillRequest(Call call) throws PortalError {
        Patient patient = call.patient();
        List<String> orderIds = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(?:\\w+:)?OrderID>(.*?)</(?:\\w+:)?OrderID>", Pattern.DOTALL).matcher(call.body);
        while (matcher.find()) {
            orderIds.add(matcher.group(1).trim());
        }
        String pharmacyId = call.text("PharmacyID").trim();
        String pharmacyName = call.text("PharmacyName").trim();
        String comments = call.text("Comments");
        String requested = OrionService.withPatientData(patient.accountId, data -> {
            if (pharmacyId.isEmpty() || orderIds.isEmpty()) {
                return null;
            }
            String today = new java.text.SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new java.util.Date());
            StringBuilder xml = new StringBuilder();
            for (JsonElement element : careList(data, "prescriptions")) {
                JsonObject prescription = element.getAsJsonObject();
                String id = string(prescription, "ID", "");
                String name = careDrugName(prescription);
                boolean refillable = prescription.has("RefillDetails")
                        && bool(prescription.getAsJsonObject("RefillDetails"), "IsRefillable", false);
                if (!orderIds.contains(id) || !refillable || carePendingRenewal(data, name)) {
                    continue;
                }
                String instant = String.valueOf(System.currentTimeMillis());
                prescription.addProperty("LastUpdateInstant", instant);
                JsonObject renewal = new JsonObject();
                renewal.addProperty("medicationName", name);
                renewal.addProperty("renewReqDate", today);
                renewal.addProperty("commonName", string(prescription, "CommonBrandName", ""));
                renewal.addProperty("quantity", prescription.getAsJsonObject("RefillDetails").has("WrittenDispenseQuantity")
                        ? prescription.getAsJsonObject("RefillDetails").get("WrittenDispenseQuantity").getAsString() : "");
                renewal.addProperty("orderId", id);
                renewal.addProperty("pharmacyId", pharmacyId);
                renewal.addProperty("pharmacyName", pharmacyName);
                renewal.addProperty("comments", comments);
                careList(data, "medicationRenewals").add(renewal);
                xml.append("<RefillMedication>").append(tag("ID", id)).append(tag("Name", name))
                        .append(tag("LastUpdateInstant", instant)).append("</RefillMedication>");
            }
            return xml.length() == 0 ? null : xml.toString();
        });
        StringBuilder xml = new StringBuilder("<MedicationRefillResponse xmlns=\"" + NAMESPACE + "\">")
                .append(tag("Status", requested == null ? "Failed" : "Success")).append(tag("OnShadow", "false"))
                .append("<RefilledMedications/><RARMedications>").append(requested == null ? "" : requested).append("</RARMedications>");
        return xml.append("</MedicationRefillResponse>").toString();
    }

    /** The patient's COVID-19 status (vaccines, tests, resources, health card availability). */
    private static String covidStatus(Call call) throws PortalError, IOException {
        Patient patient = call.patient();
        JsonObject chart = careChart(patient.accountId);
        return OrionService.withPatientData(patient.accountId, data -> covidStatusJson(data, chart).toString());
    }

    /** The QR codes (PNG bytes) of the patient's vaccinations and latest test result. */
    private static String covidBarcodes(Call call) throws PortalError, IOException {
        Patient patient = call.patient();
        JsonObject chart = careChart(patient.accountId);
        return OrionService.withPatientData(patient.accountId, data -> {
            JsonObject covid = covidStatusJson(data, chart);
            JsonObject answer = new JsonObject();
            JsonArray vaccineCodes = new JsonArray();
            if (covid.get("VaccinationHealthCardAvailable").getAsBoolean()) {
                StringBuilder card = new StringBuilder("shc:/vaccinations/" + patient.accountId);
                for (JsonElement vaccine : covid.getAsJsonArray("AdministeredVaccines")) {
                    card.append('/').append(string(vaccine.getAsJsonObject(), "URI", ""));
                }
                vaccineCodes.add(covidBarcodePng(card.toString()));
            }
            JsonArray testCodes = new JsonArray();
            JsonArray tests = covid.getAsJsonArray("SupportingTestResults");
            if (covid.get("TestResultHealthCardAvailable").getAsBoolean() && tests.size() > 0) {
                testCodes.add(covidBarcodePng("shc:/tests/" + patient.accountId + "/" + string(tests.get(0).getAsJsonObject(), "Id", "")));
            }
            answer.add("VaccineBarcodes", vaccineCodes);
            answer.add("TestResultsBarcodes", testCodes);
            JsonObject learnMore = new JsonObject();
            learnMore.addProperty("Name", "About SMART Health Cards");
            learnMore.addProperty("URL", "https://myhealth.example/healthcards");
            answer.add("LearnMoreLink", learnMore);
            return answer.toString();
        });
    }

    /**
     * Asks the immunization registry for doses given elsewhere: its doses not yet on file are
     * added (CompleteNewData, to be confirmed by the patient), else CompleteNoData.
     */
    private static String queryImmunizationRegistry(Call call) throws PortalError {
        return OrionService.withPatientData(call.patient().accountId, data -> {
            JsonObject covid = data.has("covid") ? data.getAsJsonObject("covid") : new JsonObject();
            JsonArray registry = careList(covid, "registryVaccines");
            JsonArray vaccines = careList(covid, "vaccines");
            int added = 0;
            for (int i = registry.size() - 1; i >= 0; i--) {
                JsonObject dose = registry.remove(i).getAsJsonObject();
                dose.addProperty("reconciled", false);
                dose.addProperty("justAdded", true);
                vaccines.add(dose);
                added++;
            }
            covid.addProperty("registryQueried", true);
            JsonObject queryInfo = new JsonObject();
            queryInfo.addProperty("CanQueryRegistry", false);
            queryInfo.addProperty("CanShowQueryBanner", false);
            queryInfo.addProperty("RegistryQueryStatus", added > 0 ? "2" : "3");
            JsonObject answer = new JsonObject();
            answer.add("QueryInfo", queryInfo);
            return answer.toString();
        });
    }

    /** The patient adds (action 46) or removes (action 47) a dose that came from the registry. */
    private static String reconcileCovidVaccination(Call call) throws PortalError, IOException {
        Patient patient = call.patient();
        JsonObject chart = careChart(patient.accountId);
        JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
        JsonObject reconciled = body.has("ReconciledVaccine") ? body.getAsJsonObject("ReconciledVaccine") : new JsonObject();
        String uri = string(reconciled, "URI", "");
        int action = reconciled.has("Action") ? reconciled.get("Action").getAsInt() : 0;
        return OrionService.withPatientData(patient.accountId, data -> {
            JsonArray vaccines = careList(data.has("covid") ? data.getAsJsonObject("covid") : new JsonObject(), "vaccines");
            boolean done = false;
            for (int i = vaccines.size() - 1; i >= 0; i--) {
                JsonObject vaccine = vaccines.get(i).getAsJsonObject();
                if (!uri.equals(string(vaccine, "uri", "")) || bool(vaccine, "reconciled", true)) {
                    continue;
                }
                if (action == 46) {
                    vaccine.addProperty("reconciled", true);
                    vaccine.remove("justAdded");
                    done = true;
                } else if (action == 47) {
                    vaccines.remove(i);
                    done = true;
                }
            }
            JsonObject status = new JsonObject();
            status.addProperty("Success", done);
            JsonObject answer = new JsonObject();
            answer.add("ReconStatus", status);
            answer.add("NewCovidStatus", covidStatusJson(data, chart));
            return answer.toString();
        });
    }

    /** The COVID-19 status as CovidStatus reads it, built from the patient's covid data. */
    private static JsonObject covidStatusJson(JsonObject data, JsonObject chart) {
        JsonObject covid = data.has("covid") ? data.getAsJsonObject("covid") : new JsonObject();
        JsonObject org = new JsonObject();
        org.addProperty("OrganizationID", "MYHEALTH");
        org.addProperty("OrganizationName", "MyHealth");
        org.addProperty("IsExternal", false);
        JsonArray vaccines = new JsonArray();
        int doses = 0;
        boolean unreconciled = false;
        for (JsonElement element : careList(covid, "vaccines")) {
            JsonObject stored = element.getAsJsonObject();
            boolean reconciled = bool(stored, "reconciled", true);
            JsonObject vaccine = new JsonObject();
            vaccine.addProperty("Name", string(stored, "name", ""));
            vaccine.addProperty("AdministrationDate", string(stored, "date", ""));
            vaccine.addProperty("DoseNumber", ++doses);
            vaccine.addProperty("Manufacturer", string(stored, "manufacturer", ""));
            vaccine.addProperty("LotNumber", string(stored, "lot", ""));
            vaccine.addProperty("Location", string(stored, "location", ""));
            vaccine.addProperty("GivenBy", string(stored, "givenBy", ""));
            vaccine.addProperty("URI", string(stored, "uri", ""));
            vaccine.addProperty("IsHealthWalletSupported", reconciled);
            vaccine.addProperty("IsReconciled", reconciled);
            vaccine.addProperty("CanBeReconciled", !reconciled);
            vaccine.addProperty("HasJustBeenAdded", bool(stored, "justAdded", false));
            vaccines.add(vaccine);
            unreconciled |= !reconciled;
        }
        int required = covid.has("dosesRequired") ? covid.get("dosesRequired").getAsInt() : 2;
        JsonArray tests = new JsonArray();
        for (JsonElement element : careList(covid, "tests")) {
            JsonObject stored = element.getAsJsonObject();
            JsonObject test = new JsonObject();
            test.addProperty("Id", string(stored, "id", ""));
            test.addProperty("Name", string(stored, "name", ""));
            test.addProperty("OrdDAT", string(stored, "id", ""));
            test.addProperty("OrderingProviderName", string(stored, "orderedBy", ""));
            test.addProperty("ResultDate", string(stored, "date", ""));
            test.addProperty("Status", string(stored, "status", "0"));
            test.addProperty("IsHealthWalletSupported", true);
            test.add("OrganizationInfo", org.deepCopy());
            tests.add(test);
        }
        JsonArray links = new JsonArray();
        for (JsonElement element : careList(covid, "resources")) {
            JsonObject link = new JsonObject();
            link.addProperty("Name", string(element.getAsJsonObject(), "name", ""));
            link.addProperty("URL", string(element.getAsJsonObject(), "url", ""));
            links.add(link);
        }
        JsonObject status = new JsonObject();
        status.add("AdministeredVaccines", vaccines);
        status.addProperty("VaccineDosesAdministered", doses);
        status.addProperty("VaccineDosesRequired", required);
        status.addProperty("VaccineStatus", doses == 0 ? "0" : doses >= required ? "2" : "1");
        status.addProperty("ShowVaccineGreenLight", doses >= required && !unreconciled);
        status.addProperty("NextVaccineDueDate", string(covid, "nextDoseDue", ""));
        status.addProperty("PatientDisplayName", (string(chart, "firstName", "") + " " + string(chart, "lastName", "")).trim());
        status.addProperty("PatientDOB", string(chart, "dateOfBirth", ""));
        status.add("SupportingTestResults", tests);
        status.addProperty("TestingStatus", tests.size() == 0 ? "0" : string(tests.get(0).getAsJsonObject(), "Status", "0"));
        status.add("ResourceLinks", links);
        status.add("OrganizationInfo", org.deepCopy());
        status.add("VaccineStatusOrganizationInfo", org);
        status.addProperty("CanDownloadPDF", false);
        status.addProperty("CanReconcileDirectly", true);
        status.addProperty("HasPendingPatientUpdate", unreconciled);
        status.addProperty("VaccinationHealthCardAvailable", doses > 0 && !unreconciled);
        status.addProperty("VaccinationHealthCardBanner", unreconciled ? "5" : "0");
        status.addProperty("TestResultHealthCardAvailable", tests.size() > 0);
        status.addProperty("TestResultHealthCardBanner", "0");
        JsonObject queryInfo = new JsonObject();
        boolean queried = bool(covid, "registryQueried", false);
        queryInfo.addProperty("CanQueryRegistry", !queried);
        queryInfo.addProperty("CanShowQueryBanner", !queried);
        queryInfo.addProperty("RegistryQueryStatus", queried ? "2" : "0");
        status.add("QueryInfo", queryInfo);
        return status;
    }

    /**
     * A 2D code of the text as PNG bytes (Gson reads a JSON array of numbers into byte[]): the
     * text's bits, stretched by a SHA-256 stream, drawn as black modules with three finder squares.
     */
    private static JsonArray covidBarcodePng(String text) {
        // The picture has three QR-style finder squares, but its other modules come from SHA-256
        // digests of the text, so a scanner cannot read the text back from it. A SMART Health Card
        // QR code, by contrast, encodes its "shc:/" payload so that it can be decoded. Each text
        // still gives the same picture on every call, because the digests depend only on the text
        // and the round number.
        int size = 33;
        int scale = 6;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage((size + 2) * scale, (size + 2) * scale,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(java.awt.Color.BLACK);
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            byte[] bits = new byte[0];
            for (int round = 0; bits.length * 8 < size * size; round++) {
                digest.update((text + "#" + round).getBytes(StandardCharsets.UTF_8));
                byte[] block = digest.digest();
                byte[] joined = java.util.Arrays.copyOf(bits, bits.length + block.length);
                System.arraycopy(block, 0, joined, bits.length, block.length);
                bits = joined;
            }
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    boolean finder = (x < 7 && y < 7) || (x >= size - 7 && y < 7) || (x < 7 && y >= size - 7);
                    boolean dark;
                    if (finder) {
                        int fx = x < 7 ? x : x - (size - 7);
                        int fy = y < 7 ? y : y - (size - 7);
                        int ring = Math.min(Math.min(fx, fy), Math.min(6 - fx, 6 - fy));
                        dark = ring != 1;
                    } else {
                        int bit = y * size + x;
                        dark = ((bits[bit / 8] >> (bit % 8)) & 1) == 1;
                    }
                    if (dark) {
                        g.fillRect((x + 1) * scale, (y + 1) * scale, scale, scale);
                    }
                }
            }
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            JsonArray bytes = new JsonArray();
            for (byte b : png.toByteArray()) {
                bytes.add(b);
            }
            return bytes;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The array under key of the object, created empty when missing. */
    private static JsonArray careList(JsonObject data, String key) {
        if (!data.has(key) || !data.get(key).isJsonArray()) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    /** The name a prescription shows (its first patient-friendly name, else its name). */
    private static String careDrugName(JsonObject prescription) {
        JsonObject details = prescription.has("MedicationDetails") ? prescription.getAsJsonObject("MedicationDetails") : new JsonObject();
        JsonArray friendly = details.has("PatientFriendlyNames") ? details.getAsJsonArray("PatientFriendlyNames") : new JsonArray();
        return friendly.size() > 0 ? string(friendly.get(0).getAsJsonObject(), "Text", "") : string(prescription, "Name", "");
    }

    private static boolean carePendingRenewal(JsonObject data, String medicationName) {
        for (JsonElement renewal : careList(data, "medicationRenewals")) {
            if (string(renewal.getAsJsonObject(), "medicationName", "").equals(medicationName)) {
                return true;
            }
        }
        return false;
    }

    /** The chart of users.json with this MyChart id (name, birth date), or an empty object. */
    private static JsonObject careChart(String myChartId) throws IOException {
        for (JsonElement element : usersFile().getAsJsonArray("patients")) {
            if (string(element.getAsJsonObject(), "myChartId", "").equals(myChartId)) {
                return element.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** yyyy-MM-dd as the portal's XML dates (yyyy-MM-ddT00:00:00); "" stays "". */
    private static String careServerDate(String date) {
        return date.isEmpty() ? "" : date + "T00:00:00";
    }

    /** yyyy-MM-dd as a JSON date /Date(ms)/ at local midnight; "" gives "". */
    private static String careJsonDate(String date) {
        if (date.isEmpty()) {
            return "";
        }
        try {
            return "/Date(" + new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime() + ")/";
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    // endregion

    // region Test results

    /*
     * The results live in the Orion replacement's per-patient data ("testResults" in orion.json):
     * id, name, orderedBy, resultDate (yyyy-MM-ddTHH:mm:ss), status, read, encryptedOrderId,
     * resultNote/narrative/impression, components (id, name, value, unit, low, high, optional flag
     * and comment), comments, specimens, addenda, scans (fileName, fileType, data in Base64) and
     * recipients. Lists come newest first; a result's flags and abnormal mark follow from its values
     * and ranges; opening a result marks it read and stamps when its comments were viewed; a
     * component's history is gathered from every result of the patient holding the same component.
     */

    private static final int TEST_PAGE_SIZE = 10;
    private static final String NAMESPACE_2011 = "urn:Epic-com:MyChartMobile.2011.Services";

    /** The older list call: one page of results after the link in the path ("-1" = the first). */
    private static String testList(Call call) throws PortalError {
        Patient patient = call.patient();
        int start = call.args.isEmpty() ? 0 : Math.max(0, parseIndex(call.args.get(0)));
        return OrionService.withPatientData(patient.accountId, data -> {
            List<JsonObject> results = sortedResults(data);
            int end = Math.min(results.size(), start + TEST_PAGE_SIZE);
            StringBuilder xml = new StringBuilder("<ArrayOfTest xmlns=\"" + NAMESPACE + "\">");
            for (int i = start; i < end; i++) {
                xml.append("<Test>").append(testHeaderFields(results.get(i))).append("</Test>");
            }
            xml.append(tag("NextLabLink", end < results.size() ? String.valueOf(end) : ""));
            return xml.append("</ArrayOfTest>").toString();
        });
    }

    /** The multi-organization list call: one page after the tracker's NextItemID, and the tracker. */
    private static String testResultsList(Call call) throws PortalError {
        Patient patient = call.patient();
        String next = call.text("NextItemID").trim();
        int start = next.isEmpty() ? 0 : Math.max(0, parseIndex(next));
        return OrionService.withPatientData(patient.accountId, data -> {
            List<JsonObject> results = sortedResults(data);
            int end = Math.min(results.size(), start + TEST_PAGE_SIZE);
            StringBuilder xml = new StringBuilder("<GetTestResultsResponse xmlns=\"" + NAMESPACE_2017 + "\"><TestList>");
            for (int i = start; i < end; i++) {
                xml.append("<Test>").append(testHeaderFields(results.get(i))).append("</Test>");
            }
            boolean done = end >= results.size();
            xml.append("</TestList><nextLabMap><IncrementalLoadingTracker><Organization>")
                    .append(tag("OrganizationID", "MYHEALTH")).append(tag("OrganizationName", "MyHealth"))
                    .append(tag("IsExternal", "false")).append("</Organization>")
                    .append(tag("NextItemID", done ? "" : String.valueOf(end)))
                    .append(tag("Done", String.valueOf(done)))
                    .append("</IncrementalLoadingTracker></nextLabMap>");
            return xml.append("</GetTestResultsResponse>").toString();
        });
    }

    /**
     * A result's details: GET .../testDetail/{id}[/{dat}] or POST with TestDetailID (an encrypted
     * order id when IsTestDetailIDEncrypted). The result is marked read and its comments viewed.
     */
    private static String testDetail(Call call) throws PortalError {
        Patient patient = call.patient();
        boolean post = "POST".equals(call.method);
        String id = post ? call.text("TestDetailID").trim() : call.args.isEmpty() ? "" : call.args.get(0);
        boolean encrypted = post && Boolean.parseBoolean(call.text("IsTestDetailIDEncrypted").trim());
        String xml = OrionService.withPatientData(patient.accountId, data -> {
            for (JsonObject result : sortedResults(data)) {
                if (id.equals(string(result, encrypted ? "encryptedOrderId" : "id", null))) {
                    markViewed(result, patient);
                    return testDetailXml(result);
                }
            }
            return null;
        });
        if (xml == null) {
            throw new PortalError(404, "no test result " + id);
        }
        return xml;
    }

    /** The history of a result's components (JSON), for its trend graphs. */
    private static String historicalResultComponents(Call call) throws PortalError {
        Patient patient = call.patient();
        JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
        String orderId = string(request, "OrderID", "");
        List<String> selected = strings(request, "SelectedComponentIDs");
        String from = string(request, "StartDateISO", "");
        String to = string(request, "EndDateISO", "");
        int max = request.has("MaxResults") ? request.get("MaxResults").getAsInt() : Integer.MAX_VALUE;
        boolean oldestFirst = bool(request, "ShowOldestToNewest", true);
        return OrionService.withPatientData(patient.accountId, data -> {
            JsonObject order = null;
            for (JsonObject result : sortedResults(data)) {
                if (orderId.equals(string(result, "encryptedOrderId", null))) {
                    order = result;
                }
            }
            JsonArray histories = new JsonArray();
            for (JsonElement element : order == null ? new JsonArray() : components(order)) {
                JsonObject component = element.getAsJsonObject();
                String componentId = string(component, "id", string(component, "name", ""));
                if (!selected.isEmpty() && !selected.contains(componentId)) {
                    continue;
                }
                histories.add(componentHistory(data, component, componentId, from, to, max, oldestFirst));
            }
            JsonObject answer = new JsonObject();
            answer.add("HistoricalResults", histories);
            return answer.toString();
        });
    }

    /** One component's values in every result of the patient, newest MaxResults, in the asked order. */
    private static JsonObject componentHistory(JsonObject data, JsonObject component, String componentId,
                                               String from, String to, int max, boolean oldestFirst) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject result : sortedResults(data)) {
            String date = string(result, "resultDate", "");
            if ((!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.substring(0, Math.min(10, date.length())).compareTo(to) > 0)) {
                continue;
            }
            for (JsonElement element : components(result)) {
                JsonObject value = element.getAsJsonObject();
                if (componentId.equals(string(value, "id", string(value, "name", ""))) && points.size() < max) {
                    points.add(historyPoint(result, value));
                }
            }
        }
        if (oldestFirst) {
            Collections.reverse(points);
        }
        JsonArray values = new JsonArray();
        points.forEach(values::add);
        JsonObject history = new JsonObject();
        history.addProperty("ComponentID", componentId);
        history.addProperty("Name", string(component, "name", ""));
        history.addProperty("CommonName", string(component, "name", ""));
        history.addProperty("Units", string(component, "unit", ""));
        history.addProperty("OldestResultISO", points.isEmpty() ? "" : string(points.get(oldestFirst ? 0 : points.size() - 1), "DateISO", ""));
        history.addProperty("HideGraph", false);
        history.addProperty("HideTable", false);
        history.addProperty("ShowAbnormalFlag", true);
        history.add("HistoricalResultData", values);
        return history;
    }

    private static JsonObject historyPoint(JsonObject result, JsonObject value) {
        JsonObject point = new JsonObject();
        point.addProperty("DateISO", string(result, "resultDate", ""));
        point.addProperty("Value", string(value, "value", ""));
        Double number = number(string(value, "value", ""));
        point.addProperty("NumericValue", number == null ? 0 : number);
        String flag = flag(value);
        point.addProperty("AbnormalFlagCategoryValue", flag.isEmpty() ? 0 : "AA".equals(flag) ? 2 : 1);
        point.addProperty("Comment", string(value, "comment", ""));
        String low = string(value, "low", "");
        String high = string(value, "high", "");
        JsonObject range = new JsonObject();
        range.addProperty("DisplayLow", low);
        range.addProperty("DisplayHigh", high);
        Double lowNumber = number(low);
        Double highNumber = number(high);
        range.addProperty("Low", lowNumber == null ? 0 : lowNumber);
        range.addProperty("High", highNumber == null ? 0 : highNumber);
        range.addProperty("FormattedReferenceRange", low.isEmpty() && high.isEmpty() ? "" : low + " - " + high);
        point.add("ReferenceRange", range);
        return point;
    }

    /** The patient's results, newest first. */
    private static List<JsonObject> sortedResults(JsonObject data) {
        List<JsonObject> results = new ArrayList<>();
        if (data.has("testResults")) {
            data.getAsJsonArray("testResults").forEach(result -> results.add(result.getAsJsonObject()));
        }
        results.sort((a, b) -> string(b, "resultDate", "").compareTo(string(a, "resultDate", "")));
        return results;
    }

    private static JsonArray components(JsonObject result) {
        return result.has("components") ? result.getAsJsonArray("components") : new JsonArray();
    }

    /** A component's flag: the stored one, else A when a numeric value lies outside its range. */
    private static String flag(JsonObject component) {
        String flag = string(component, "flag", null);
        if (flag != null) {
            return flag;
        }
        Double value = number(string(component, "value", ""));
        Double low = number(string(component, "low", ""));
        Double high = number(string(component, "high", ""));
        return value != null && ((low != null && value < low) || (high != null && value > high)) ? "A" : "";
    }

    private static boolean isAbnormal(JsonObject result) {
        for (JsonElement component : components(result)) {
            if (!flag(component.getAsJsonObject()).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static void markViewed(JsonObject result, Patient patient) {
        result.addProperty("read", true);
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new java.util.Date());
        for (JsonElement comment : result.has("comments") ? result.getAsJsonArray("comments") : new JsonArray()) {
            if (!comment.getAsJsonObject().has("viewedDate")) {
                comment.getAsJsonObject().addProperty("viewedDate", now);
                comment.getAsJsonObject().addProperty("viewedBy", patient.name);
            }
        }
    }

    /** The fields TestResultHeader reads. */
    private static String testHeaderFields(JsonObject result) {
        String date = string(result, "resultDate", "");
        return tag("ObjectID", string(result, "id", ""))
                + tag("Name", string(result, "name", ""))
                + tag("DAT", string(result, "dat", string(result, "id", "")))
                + tag("OrderedBy", string(result, "orderedBy", ""))
                + tag("Status", string(result, "status", ""))
                + tag("ResultDate", date)
                + tag("IsResultTimeNull", String.valueOf(date.isEmpty() || date.endsWith("T00:00:00")))
                + tag("IsAbnormal", String.valueOf(isAbnormal(result)))
                + tag("Read", String.valueOf(bool(result, "read", false)));
    }

    /** A result's details as TestResultDetail reads them. */
    private static String testDetailXml(JsonObject result) {
        StringBuilder xml = new StringBuilder("<TestDetail xmlns=\"" + NAMESPACE_2011 + "\">").append(testHeaderFields(result))
                .append(tag("EncryptedOrderID", string(result, "encryptedOrderId", "")))
                .append(tag("ResultNote", string(result, "resultNote", "")))
                .append(tag("Narrative", string(result, "narrative", "")))
                .append(tag("Impression", string(result, "impression", "")))
                .append(tag("IsECG", String.valueOf(bool(result, "isECG", false))))
                .append(tag("HasScans", String.valueOf(result.has("scans"))))
                .append(tag("ShowFlag", "true"));
        xml.append("<Components>");
        for (JsonElement element : components(result)) {
            JsonObject component = element.getAsJsonObject();
            Double value = number(string(component, "value", ""));
            Double low = number(string(component, "low", ""));
            Double high = number(string(component, "high", ""));
            xml.append("<Component>").append(tag("Name", string(component, "name", "")))
                    .append(tag("Value", string(component, "value", "")))
                    .append(tag("Unit", string(component, "unit", "")))
                    .append(tag("Low", string(component, "low", "")))
                    .append(tag("High", string(component, "high", "")))
                    .append(tag("RefRange", string(component, "refRange", "")))
                    .append(tag("Flag", flag(component)))
                    .append(tag("ComponentComments", string(component, "comment", "")))
                    .append(value == null ? "" : tag("NumericValue", String.valueOf(value)))
                    .append(low == null ? "" : tag("NumericLow", String.valueOf(low)))
                    .append(high == null ? "" : tag("NumericHigh", String.valueOf(high)))
                    .append("</Component>");
        }
        xml.append("</Components><Comments>");
        for (JsonElement element : result.has("comments") ? result.getAsJsonArray("comments") : new JsonArray()) {
            JsonObject comment = element.getAsJsonObject();
            xml.append("<Comment>").append(tag("Text", string(comment, "text", "")))
                    .append(tag("Date", string(comment, "date", string(result, "resultDate", ""))))
                    .append(comment.has("viewedDate") ? tag("ViewedDate", string(comment, "viewedDate", "")) + tag("ViewedBy", string(comment, "viewedBy", "")) : "")
                    .append("</Comment>");
        }
        xml.append("</Comments><Specimens>");
        for (JsonElement element : result.has("specimens") ? result.getAsJsonArray("specimens") : new JsonArray()) {
            JsonObject specimen = element.getAsJsonObject();
            xml.append("<Specimen>").append(tag("ID", string(specimen, "id", "")))
                    .append(tag("Type", string(specimen, "type", ""))).append(tag("Source", string(specimen, "source", "")))
                    .append(tag("CollectionInstantISO", string(specimen, "collected", ""))).append("</Specimen>");
        }
        xml.append("</Specimens><Addenda>");
        for (JsonElement element : result.has("addenda") ? result.getAsJsonArray("addenda") : new JsonArray()) {
            JsonObject addendum = element.getAsJsonObject();
            xml.append("<Addendum>").append(tag("Text", string(addendum, "text", "")))
                    .append(tag("DateTime", string(addendum, "dateTime", ""))).append(tag("Name", string(addendum, "signedBy", "")))
                    .append("</Addendum>");
        }
        xml.append("</Addenda><Scans>");
        for (JsonElement element : result.has("scans") ? result.getAsJsonArray("scans") : new JsonArray()) {
            JsonObject scan = element.getAsJsonObject();
            xml.append("<Scan>").append(tag("FileName", string(scan, "fileName", "")))
                    .append(tag("FileType", string(scan, "fileType", ""))).append(tag("Data", string(scan, "data", "")))
                    .append("</Scan>");
        }
        xml.append("</Scans><Recipients>");
        for (JsonElement element : result.has("recipients") ? result.getAsJsonArray("recipients") : new JsonArray()) {
            JsonObject recipient = element.getAsJsonObject();
            xml.append("<WPMessageRecipient>").append(tag("Name", string(recipient, "name", "")))
                    .append(tag("ObjectID", string(recipient, "id", ""))).append("</WPMessageRecipient>");
        }
        return xml.append("</Recipients></TestDetail>").toString();
    }

    /** The number a text holds ("1,234" reads as 1234), or null. */
    private static Double number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // endregion

    // region Billing, payments and insurance

    /*
     * The billing and insurance data are the patient's Orion data ("billing", "insuranceCoverages"
     * of stubs/data/orion.json), so a payment made through the Orion replacement shows here. The
     * MyChart web pages under /portal_sso* (the roots MyChartApi picks per environment) stand in
     * for the portal's payment workflow: GetMyChartLoginToken hands out a one-time link, the link
     * opens a web session (cookie), the session's pages answer the CSRF token, the visit payment
     * data and the external payment sessions, and the external payment page adds a payment method.
     */
    private static final String[] WEB_ROOTS = {"/portal_sso", "/portal_sso_stg", "/portal_sso_supd", "/portal_sso_uat", "/portal_sso_poc"};
    private static final String DEFAULT_WEB_ROOT = "https://mychart.portal.example/portal_sso";
    private static final String WEB_COOKIE = "MyChartWebSession";
    private static final String CSRF_FIELD = "__RequestVerificationToken";

    /** A signed-in visit of the MyChart web pages. */
    private static final class WebSession {
        final String id;
        final String myChartId;
        final String csrfToken;

        WebSession(String id, String myChartId, String csrfToken) {
            this.id = id;
            this.myChartId = myChartId;
            this.csrfToken = csrfToken;
        }
    }

    /** One-time login links (token -> patient MyChart id and mode), and the web sessions they opened. */
    private static final Map<String, String[]> LOGIN_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, WebSession> WEB_SESSIONS = new ConcurrentHashMap<>();

    private static void registerWebPages(HttpServer server) {
        for (String root : WEB_ROOTS) {
            server.createContext(root, PortalService::handleWebPage);
        }
    }

    /** The external payment page of a payment session (the Orion replacement hands it out too). */
    static String paymentPageUrl(String sessionId) {
        return DEFAULT_WEB_ROOT + "/Payments/ExternalPaymentPage?sessionId=" + sessionId;
    }

    private static JsonObject billingOf(JsonObject data) {
        return OrionService.billing(data);
    }

    private static String accountXml(JsonObject account) {
        return "<Account>" + tag("ID", account.get("id").getAsString()) + tag("PatientName", account.get("patientName").getAsString())
                + tag("ServiceAreaID", account.get("serviceAreaId").getAsString())
                + tag("ServiceAreaName", account.get("serviceAreaName").getAsString()) + "</Account>";
    }

    /** The account's payment plan; an account without one gets a plan of the balance alone (no amount or date due). */
    private static String paymentPlanXml(JsonObject account) {
        JsonObject plan = account.has("paymentPlan") ? account.getAsJsonObject("paymentPlan") : null;
        if (plan == null) {
            return "<PaymentPlan>" + tag("AmountDue", "0.00") + tag("TotalDue", BillingData.money(BillingData.amount(account.get("balance"))))
                    + tag("OverdueAmount", "0.00") + tag("Duration", "0") + tag("IsOverdue", "false") + "</PaymentPlan>";
        }
        return "<PaymentPlan>" + tag("AmountDue", BillingData.money(BillingData.amount(plan.get("amountDue"))))
                + tag("TotalDue", BillingData.money(BillingData.amount(plan.get("totalDue"))))
                + tag("OverdueAmount", BillingData.money(BillingData.amount(plan.get("overdueAmount"))))
                + tag("NextPaymentDueDate", BillingData.serverDate(plan.get("nextPaymentDueInDays").getAsInt()))
                + tag("Duration", plan.get("duration").getAsString()) + tag("IsOverdue", String.valueOf(bool(plan, "isOverdue", false)))
                + "</PaymentPlan>";
    }

    private static String statementXml(String element, JsonObject account, JsonObject statement) {
        return "<" + element + ">" + tag("Balance", BillingData.money(BillingData.amount(statement.get("balance"))))
                + tag("Date", BillingData.date(statement)) + tag("IsViewed", String.valueOf(bool(statement, "viewed", false)))
                + tag("BillNumber", statement.get("billNumber").getAsString())
                + tag("ImagePath", "statements/" + statement.get("billNumber").getAsString() + ".pdf")
                + tag("ServiceAreaName", account.get("serviceAreaName").getAsString())
                + tag("AccountType", account.get("type").getAsString()) + "</" + element + ">";
    }

    private static String paymentXml(JsonObject payment) {
        return "<RecentPayment>" + tag("Amount", BillingData.money(BillingData.amount(payment.get("amount"))))
                + tag("Date", BillingData.date(payment)) + tag("Source", payment.get("source").getAsString())
                + tag("Description", payment.get("description").getAsString())
                + tag("Reference", payment.get("reference").getAsString()) + "</RecentPayment>";
    }

    /** The items of a list, newest first by their (served) date. */
    private static List<JsonObject> newestFirst(JsonObject account, String key) {
        List<JsonObject> items = new ArrayList<>();
        if (account.has(key)) {
            account.getAsJsonArray(key).forEach(item -> items.add(item.getAsJsonObject()));
        }
        items.sort((a, b) -> BillingData.date(b).compareTo(BillingData.date(a)));
        return items;
    }

    /** The account of a request body (its id and type as BillingAccountId / BillingAccountType, any case). */
    private static JsonObject requestedAccount(JsonObject billing, Call call) throws PortalError {
        String id = call.text("BillingAccountId").isEmpty() ? call.text("BillingAccountID") : call.text("BillingAccountId");
        JsonObject account = BillingData.account(billing, id);
        if (account == null || !account.get("type").getAsString().equals(call.text("BillingAccountType"))) {
            throw new PortalError(404, "no billing account " + id);
        }
        return account;
    }

    /** The patient's accounts with balance, plan, latest statement and payment, and the paperless state. */
    private static String billsAndStatements(Call call) throws PortalError {
        Patient patient = call.patient();
        return OrionService.withPatientData(patient.accountId, data -> {
            JsonObject billing = billingOf(data);
            StringBuilder xml = new StringBuilder("<BillsAndStatementsSummary xmlns=\"" + NAMESPACE + "\">")
                    .append(tag("PaperlessStatus", string(billing, "paperlessStatus", "-1")))
                    .append(tag("AllowCancelPaperless", String.valueOf(bool(billing, "allowCancelPaperless", false))))
                    .append("<Bills>");
            for (JsonElement element : billing.getAsJsonArray("accounts")) {
                JsonObject account = element.getAsJsonObject();
                boolean hasNew = false;
                for (JsonObject statement : newestFirst(account, "statements")) {
                    hasNew |= !bool(statement, "viewed", false);
                }
                xml.append("<BillSummary>").append(accountXml(account))
                        .append(tag("OutstandingBalance", BillingData.money(BillingData.amount(account.get("balance")))))
                        .append(tag("AcceptPayment", String.valueOf(bool(account, "acceptPayment", false)
                                && BillingData.amount(account.get("balance")).signum() > 0)))
                        .append(tag("HasNewInfo", String.valueOf(hasNew)))
                        .append(tag("BillingAccountType", account.get("type").getAsString()));
                if (account.has("paymentPlan")) {
                    xml.append(paymentPlanXml(account));
                }
                List<JsonObject> payments = newestFirst(account, "payments");
                if (!payments.isEmpty()) {
                    xml.append(paymentXml(payments.get(0)));
                }
                List<JsonObject> statements = newestFirst(account, "statements");
                if (!statements.isEmpty()) {
                    xml.append(statementXml("RecentStatement", account, statements.get(0)));
                }
                xml.append("</BillSummary>");
            }
            return xml.append("</Bills></BillsAndStatementsSummary>").toString();
        });
    }

    /** One account: guarantor, plan (or the balance alone), statements and payments, newest first. */
    private static String billingAccountDetails(Call call) throws PortalError {
        Patient patient = call.patient();
        String answer = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject account;
            try {
                account = requestedAccount(billingOf(data), call);
            } catch (PortalError e) {
                return null;
            }
            StringBuilder xml = new StringBuilder("<BillingAccountDetailsResponse xmlns=\"" + NAMESPACE + "\">");
            if (account.has("demographics")) {
                JsonObject demographics = account.getAsJsonObject("demographics");
                xml.append("<AccountDemographics>").append(tag("Name", string(demographics, "name", "")))
                        .append(tag("Address", string(demographics, "address", ""))).append(tag("Phone", string(demographics, "phone", "")))
                        .append("</AccountDemographics>");
            }
            xml.append(paymentPlanXml(account)).append("<Statements>");
            for (JsonObject statement : newestFirst(account, "statements")) {
                xml.append(statementXml("Statement", account, statement));
            }
            xml.append("</Statements><RecentPayments>");
            for (JsonObject payment : newestFirst(account, "payments")) {
                xml.append(paymentXml(payment));
            }
            return xml.append("</RecentPayments>")
                    .append(tag("OutstandingBalance", BillingData.money(BillingData.amount(account.get("balance")))))
                    .append(tag("RecentStatementsEnabled", String.valueOf(bool(account, "recentStatementsEnabled", true))))
                    .append(tag("UnviewableStatementsAvailable", String.valueOf(bool(account, "unviewableStatementsAvailable", false))))
                    .append("</BillingAccountDetailsResponse>").toString();
        });
        if (answer == null) {
            throw new PortalError(404, "no billing account " + call.text("BillingAccountId"));
        }
        return answer;
    }

    /** A statement as a PDF (base64), drawn from the account's data. */
    private static String billingStatement(Call call) throws PortalError {
        Patient patient = call.patient();
        String pdf = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject account;
            try {
                account = requestedAccount(billingOf(data), call);
            } catch (PortalError e) {
                return null;
            }
            for (JsonObject statement : newestFirst(account, "statements")) {
                if (statement.get("billNumber").getAsString().equals(call.text("BillNumber"))) {
                    return java.util.Base64.getEncoder().encodeToString(BillingData.statementPdf(account, statement));
                }
            }
            return null;
        });
        if (pdf == null) {
            throw new PortalError(404, "no statement " + call.text("BillNumber"));
        }
        return "<BillingStatementResponse xmlns=\"" + NAMESPACE + "\">" + tag("StatementBlob", pdf) + "</BillingStatementResponse>";
    }

    /** Marks a statement read: Status 1, or 0 when the account has no such statement. */
    private static String billingStatementViewed(Call call) throws PortalError {
        Patient patient = call.patient();
        boolean marked = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject account;
            try {
                account = requestedAccount(billingOf(data), call);
            } catch (PortalError e) {
                return false;
            }
            for (JsonObject statement : newestFirst(account, "statements")) {
                if (statement.get("billNumber").getAsString().equals(call.text("StatementRecordId"))) {
                    statement.addProperty("viewed", true);
                    return true;
                }
            }
            return false;
        });
        return "<UpdateStatementViewedStatusResponse xmlns=\"" + NAMESPACE + "\">" + tag("Status", marked ? "1" : "0")
                + "</UpdateStatementViewedStatusResponse>";
    }

    private static String paperlessSettings(Call call) throws PortalError {
        Patient patient = call.patient();
        return OrionService.withPatientData(patient.accountId, data -> {
            JsonObject billing = billingOf(data);
            return "<PaperlessBillingSignupSettings xmlns=\"" + NAMESPACE + "\">"
                    + tag("PaperlessStatus", string(billing, "paperlessStatus", "-1"))
                    + tag("PatientEmail", string(billing, "patientEmail", "")) + tag("PatientPhone", string(billing, "patientPhone", ""))
                    + tag("TicklerSignUpRequired", String.valueOf(bool(billing, "ticklerSignUpRequired", false)))
                    + tag("IsEmailAllowed", String.valueOf(bool(billing, "isEmailAllowed", true)))
                    + tag("IsPhoneAllowed", String.valueOf(bool(billing, "isPhoneAllowed", true)))
                    + "</PaperlessBillingSignupSettings>";
        });
    }

    /**
     * Signs up for paperless billing (NewStatus 1, with the email, phone and notices chosen) or
     * cancels it (2, where cancelling is allowed); ResultCode 1 when done, 0 when refused.
     */
    private static String paperlessUpdateStatus(Call call) throws PortalError {
        Patient patient = call.patient();
        String requested = call.text("NewStatus");
        String[] result = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject billing = billingOf(data);
            String current = string(billing, "paperlessStatus", "-1");
            boolean allowed = !"-1".equals(current) && ("1".equals(requested)
                    || ("2".equals(requested) && "1".equals(current) && bool(billing, "allowCancelPaperless", false)));
            if (allowed) {
                billing.addProperty("paperlessStatus", requested);
                if ("1".equals(requested)) {
                    if (!call.text("PatientEmail").isEmpty()) {
                        billing.addProperty("patientEmail", call.text("PatientEmail"));
                    }
                    if (!call.text("PatientPhone").isEmpty()) {
                        billing.addProperty("patientPhone", call.text("PatientPhone"));
                    }
                    billing.addProperty("emailNotices", Boolean.parseBoolean(call.text("SignUpForEmailTickler")));
                    billing.addProperty("textNotices", Boolean.parseBoolean(call.text("SignUpForSmsTickler")));
                }
            }
            return new String[]{string(billing, "paperlessStatus", "-1"), allowed ? "1" : "0"};
        });
        return "<UpdatePaperlessStatusResponse xmlns=\"" + NAMESPACE + "\">" + tag("NewStatus", result[0])
                + tag("ResultCode", result[1]) + "</UpdatePaperlessStatusResponse>";
    }

    /** The coverages on file (pending ones wait for the check). */
    private static String insuranceCoverages(Call call) throws PortalError {
        Patient patient = call.patient();
        return OrionService.withPatientData(patient.accountId, data -> {
            StringBuilder xml = new StringBuilder("<CoveragesResponse xmlns=\"" + NAMESPACE + "\"><Coverages>");
            JsonArray coverages = data.has("insuranceCoverages") ? data.getAsJsonArray("insuranceCoverages") : new JsonArray();
            for (JsonElement element : coverages) {
                JsonObject coverage = element.getAsJsonObject();
                if (!"Pending".equalsIgnoreCase(string(coverage, "status", ""))) {
                    String name = string(coverage, "planName", "").isEmpty() ? string(coverage, "payorName", "") : string(coverage, "planName", "");
                    xml.append("<Coverage>").append(tag("CoverageID", string(coverage, "coverageID", ""))).append(tag("DisplayName", name))
                            .append(tag("MemberID", string(coverage, "memberId", ""))).append("</Coverage>");
                }
            }
            return xml.append("</Coverages></CoveragesResponse>").toString();
        });
    }

    /** A coverage's ID card as a page: payer, plan, member, group, subscriber, payer phone and the card photos. */
    private static String insuranceIdCard(Call call) throws PortalError {
        Patient patient = call.patient();
        String coverageId = call.args.isEmpty() ? "" : call.args.get(0);
        String html = OrionService.withPatientData(patient.accountId, data -> {
            JsonArray coverages = data.has("insuranceCoverages") ? data.getAsJsonArray("insuranceCoverages") : new JsonArray();
            for (JsonElement element : coverages) {
                JsonObject coverage = element.getAsJsonObject();
                if (!string(coverage, "coverageID", "").equals(coverageId)) {
                    continue;
                }
                StringBuilder page = new StringBuilder("<html><body><div class=\"idcard\">")
                        .append("<h2>").append(escape(string(coverage, "payorName", ""))).append("</h2>")
                        .append("<p>").append(escape(string(coverage, "planName", ""))).append("</p>")
                        .append("<p>Member ID: ").append(escape(string(coverage, "memberId", ""))).append("</p>")
                        .append("<p>Group: ").append(escape(string(coverage, "groupNumber", ""))).append("</p>")
                        .append("<p>Subscriber: ").append(escape(string(coverage, "subscriberName", ""))).append("</p>")
                        .append("<p>Member services: <a href=\"tel:").append(escape(string(coverage, "payorPhone", ""))).append("\">")
                        .append(escape(string(coverage, "payorPhone", ""))).append("</a></p>");
                for (String side : new String[]{"cardFront", "cardBack"}) {
                    if (coverage.has(side) && coverage.getAsJsonObject(side).has("imageData")) {
                        JsonObject card = coverage.getAsJsonObject(side);
                        page.append("<img alt=\"").append(side).append("\" src=\"data:image/").append(string(card, "fileExtension", "png"))
                                .append(";base64,").append(string(card, "imageData", "")).append("\"/>");
                    }
                }
                return page.append("</div></body></html>").toString();
            }
            return null;
        });
        if (html == null) {
            throw new PortalError(404, "no coverage " + coverageId);
        }
        return "<IDCardResponse xmlns=\"" + NAMESPACE + "\">" + tag("HTMLString", html) + "</IDCardResponse>";
    }

    /**
     * A one-time link into the MyChart web pages for the patient of the call, opening the page of
     * the mode (keepalive: the session page the payment workflow waits for).
     */
    private static String myChartLoginToken(Call call) throws PortalError {
        Patient patient = call.patient();
        String mode = call.text("Mode");
        String token = BillingData.token("LT");
        LOGIN_TOKENS.put(token, new String[]{patient.accountId, mode});
        return "<GetMyChartLoginTokenResponse xmlns=\"" + NAMESPACE + "\"><AllowedHosts>" + tag("string", "mychart.portal.example")
                + "</AllowedHosts>" + tag("IsSSOPost", "false")
                + tag("RedirectURL", DEFAULT_WEB_ROOT + "/Authentication/Login?token=" + token) + "</GetMyChartLoginTokenResponse>";
    }

    /**
     * Like GetMyChartLoginToken, with the request and answer in JSON (the request one object with
     * Mode and Parameters): handleepichttp with an epichttp://previewtiff parameter opens the
     * document viewer of that (encrypted) document id.
     */
    private static String myChartUrl(Call call) throws PortalError {
        Patient patient = call.patient();
        JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
        Matcher document = Pattern.compile("dcsId=([^\"&\\\\]+)").matcher(String.valueOf(request.get("Parameters")));
        String token = BillingData.token("LT");
        LOGIN_TOKENS.put(token, new String[]{patient.accountId, request.has("Mode") ? request.get("Mode").getAsString() : "",
                document.find() ? document.group(1) : ""});
        JsonObject answer = new JsonObject();
        JsonArray hosts = new JsonArray();
        hosts.add("mychart.portal.example");
        answer.add("AllowedHosts", hosts);
        answer.addProperty("RedirectURL", DEFAULT_WEB_ROOT + "/Authentication/Login?token=" + token);
        answer.addProperty("LaunchOutsideApp", false);
        return answer.toString();
    }

    /** The pages of the MyChart web site: login link, session pages, payment workflow, payment page. */
    private static void handleWebPage(HttpExchange exchange) throws IOException {
        try {
            String root = exchange.getHttpContext().getPath();
            String page = exchange.getRequestURI().getPath().substring(root.length());
            Map<String, String> query = webForm(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            String body = post ? readBody(exchange) : "";
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + root;
            if ("/Authentication/Login".equalsIgnoreCase(page)) {
                String[] link = query.get("token") == null ? null : LOGIN_TOKENS.remove(query.get("token"));
                if (link == null) {
                    send(exchange, 401, "text/html", "<html><body>This link has expired.</body></html>");
                    return;
                }
                WebSession session = new WebSession(BillingData.token("WS"), link[0], BillingData.token("CSRF"));
                WEB_SESSIONS.put(session.id, session);
                exchange.getResponseHeaders().add("Set-Cookie", WEB_COOKIE + "=" + session.id + "; Path=/; Secure");
                exchange.getResponseHeaders().set("Location", base + ("keepalive".equalsIgnoreCase(link[1]) ? "/Home/KeepAlive"
                        : "handleepichttp".equalsIgnoreCase(link[1]) && link.length > 2 ? "/Documents/ViewDocument?dcsId=" + link[2]
                        : "/Home/Page?mode=" + java.net.URLEncoder.encode(link[1], "UTF-8")));
                send(exchange, 302, "text/plain", "");
                return;
            }
            if ("/Payments/ExternalPaymentPage".equalsIgnoreCase(page)) {
                paymentPage(exchange, post ? webForm(body) : query, post);
                return;
            }
            WebSession session = webSession(exchange);
            if (session == null) {
                send(exchange, 401, "text/html", "<html><body>Please log in.</body></html>");
                return;
            }
            if (post && !session.csrfToken.equals(exchange.getRequestHeaders().getFirst(CSRF_FIELD))) {
                send(exchange, 403, "text/plain", "missing or wrong request verification token");
                return;
            }
            Map<String, String> fields = webForm(body);
            switch (page.toLowerCase(Locale.US)) {
                case "/home/keepalive":
                    send(exchange, 200, "text/html", "<html><body>Session active</body></html>");
                    break;
                case "/documents/viewdocument":
                    String documentPage = viewDocument(session, query.get("dcsId"));
                    send(exchange, documentPage == null ? 404 : 200, "text/html",
                            documentPage == null ? "<html><body>This document is not available.</body></html>" : documentPage);
                    break;
                case "/home/page":
                    send(exchange, 200, "text/html", "<html><body><h2>" + escape(query.getOrDefault("mode", "")) + "</h2></body></html>");
                    break;
                case "/home/csrftoken":
                    send(exchange, 200, "text/html", "<html><body><form><input name=\"" + CSRF_FIELD + "\" type=\"hidden\" value=\""
                            + session.csrfToken + "\" /></form></body></html>");
                    break;
                case "/billing/visitpayment/loadvisitpaymentdata":
                    send(exchange, 200, "application/json", visitPaymentData(session, fields.get("csn")));
                    break;
                case "/payments/paymentmethod/getextpmturl":
                    BillingData.PaymentSession payment = BillingData.newSession(session.myChartId,
                            fields.get("Details[0].ContactSerialNumber"), fields.get("Details[0].GuarantorAccountId"));
                    send(exchange, 200, "application/json", "{\"Success\":true,\"SessionId\":\"" + payment.id + "\",\"Url\":\""
                            + base + "/Payments/ExternalPaymentPage?sessionId=" + payment.id + "\"}");
                    break;
                case "/payments/paymentmethod/getextpmtresult":
                    BillingData.PaymentSession result = BillingData.session(fields.get("sessionId"));
                    boolean own = result != null && result.myChartId.equals(session.myChartId);
                    send(exchange, 200, "application/json", "{\"Success\":" + own + ",\"SessionState\":" + (own ? result.state : 0) + "}");
                    break;
                case "/payments/paymentmethod/clearpaymentsession":
                    BillingData.PaymentSession cleared = BillingData.session(fields.get("sessionId"));
                    boolean done = cleared != null && cleared.myChartId.equals(session.myChartId) && BillingData.clearSession(cleared.id);
                    send(exchange, 200, "application/json", "{\"Success\":" + done + ",\"KeepPolling\":false}");
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** A card photo of the session's patient (document id encrypted by /epicencryption) as a page. */
    private static String viewDocument(WebSession session, String encryptedId) {
        String documentId = encryptedId == null ? null : BillingData.decrypt(encryptedId);
        if (documentId == null) {
            return null;
        }
        return OrionService.withPatientData(session.myChartId, data -> {
            List<JsonObject> documents = new ArrayList<>();
            for (String key : new String[]{"insuranceCoverages", "insuranceDocuments"}) {
                for (JsonElement element : data.has(key) ? data.getAsJsonArray(key) : new JsonArray()) {
                    JsonObject item = element.getAsJsonObject();
                    if (key.equals("insuranceDocuments")) {
                        documents.add(item);
                    }
                    for (String side : new String[]{"cardFront", "cardBack"}) {
                        if (item.has(side)) {
                            documents.add(item.getAsJsonObject(side));
                        }
                    }
                }
            }
            for (JsonObject document : documents) {
                if (string(document, "documentId", "").equals(documentId) && document.has("imageData")) {
                    return "<html><body><img alt=\"" + escape(documentId) + "\" src=\"data:image/" + string(document, "fileExtension", "png")
                            + ";base64," + string(document, "imageData", "") + "\"/></body></html>";
                }
            }
            return null;
        });
    }

    private static WebSession webSession(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(WEB_COOKIE) && WEB_SESSIONS.containsKey(pair[1])) {
                        return WEB_SESSIONS.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    /** Form or query fields, decoded (the app sends some keys already encoded, Details%5B0%5D...). */
    private static Map<String, String> webForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    fields.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
        }
        return fields;
    }

    /**
     * The payment posting data of the visit whose CSN was encrypted (/epicencryption), or, without
     * a visit, of the patient's first account with a balance.
     */
    private static String visitPaymentData(WebSession session, String encryptedCsn) {
        String csn = encryptedCsn == null ? null : BillingData.decrypt(encryptedCsn);
        if (csn == null) {
            return "{\"Success\":false}";
        }
        return OrionService.withPatientData(session.myChartId, data -> {
            JsonObject visit = null;
            for (JsonElement element : data.has("appointments") ? data.getAsJsonArray("appointments") : new JsonArray()) {
                if (!csn.isEmpty() && string(element.getAsJsonObject(), "csn", "").equals(csn)) {
                    visit = element.getAsJsonObject();
                }
            }
            if (!csn.isEmpty() && visit == null) {
                return "{\"Success\":false}";
            }
            JsonObject account = null;
            if (visit == null) {
                for (JsonElement element : billingOf(data).getAsJsonArray("accounts")) {
                    if (account == null && BillingData.amount(element.getAsJsonObject().get("balance")).signum() > 0) {
                        account = element.getAsJsonObject();
                    }
                }
            }
            int due = (visit != null && visit.has("copay") ? BillingData.amount(visit.getAsJsonObject("copay").get("amount"))
                    : account != null ? BillingData.amount(account.get("balance")) : java.math.BigDecimal.ZERO).intValue();
            JsonObject detail = new JsonObject();
            detail.addProperty("BillingSystem", account == null ? 0 : Integer.parseInt(account.get("type").getAsString()));
            detail.addProperty("BillingSystemDisplayString", account == null ? "" : account.get("serviceAreaName").getAsString());
            detail.addProperty("ContactSerialNumber", csn);
            detail.addProperty("GuarantorAccountId", account == null ? "" : account.get("id").getAsString());
            detail.addProperty("HospitalAccountId", "");
            detail.addProperty("InvoiceId", "");
            detail.addProperty("PaymentAmount", due);
            detail.addProperty("Type", visit != null ? 2 : 1);
            JsonArray details = new JsonArray();
            details.add(detail);
            JsonObject model = new JsonObject();
            model.addProperty("Application", 1);
            model.add("Details", details);
            model.addProperty("GetExternalResultInfoObject", false);
            model.addProperty("IsECheckIn", false);
            model.addProperty("MerchantContext", visit != null ? 2 : 1);
            model.addProperty("MerchantDepartmentId", "");
            model.addProperty("MerchantServiceAreaId", account == null ? "" : account.get("serviceAreaId").getAsString());
            model.addProperty("PaymentWorkflow", visit != null ? 4 : 1);
            model.addProperty("TotalPaymentAmount", due);
            model.addProperty("TransactionSource", 2);
            model.addProperty("TransactionType", 1);
            JsonObject dueForVisit = new JsonObject();
            dueForVisit.addProperty("TotalAmountDue", due);
            dueForVisit.addProperty("CurrentAmountDue", due);
            JsonObject workflow = new JsonObject();
            workflow.add("PaymentDueForVisit", dueForVisit);
            JsonObject answerData = new JsonObject();
            answerData.add("PaymentPostingDataModel", model);
            answerData.add("WorkflowModel", workflow);
            JsonObject answer = new JsonObject();
            answer.addProperty("Success", true);
            answer.add("Data", answerData);
            return answer.toString();
        });
    }

    /**
     * The external payment page: the form for a card or a bank account, and its submission, which
     * checks the entry and saves it as a payment method of the session's patient (the session then
     * reports ADDED).
     */
    private static void paymentPage(HttpExchange exchange, Map<String, String> fields, boolean submit) throws IOException {
        BillingData.PaymentSession session = BillingData.session(fields.get("sessionId"));
        if (session == null) {
            send(exchange, 404, "text/html", "<html><body>This payment session has ended.</body></html>");
            return;
        }
        String message = "";
        if (submit && session.state != BillingData.SESSION_ADDED) {
            boolean card = !"bank".equalsIgnoreCase(fields.getOrDefault("methodType", "card"));
            String holder = fields.getOrDefault(card ? "cardholderName" : "accountHolderName", "");
            String problem = card
                    ? BillingData.cardProblem(fields.get("cardNumber"), fields.getOrDefault("expMonth", ""), fields.getOrDefault("expYear", ""),
                    fields.get("securityCode"))
                    : BillingData.bankProblem(fields.get("routingNumber"), fields.get("accountNumber"), holder);
            if (problem == null && holder.trim().isEmpty()) {
                problem = "The name on the card is required.";
            }
            if (problem == null) {
                JsonObject method = card
                        ? BillingData.cardMethod(fields.get("cardNumber"), holder, fields.get("expMonth"), fields.get("expYear"), fields.get("nickname"))
                        : BillingData.bankMethod(fields.get("accountNumber"), holder, "2".equals(fields.get("accountType")) ? 2 : 1, fields.get("nickname"));
                OrionService.withPatientData(session.myChartId, data -> {
                    BillingData.savedMethods(billingOf(data)).add(method);
                    return method;
                });
                session.confirmationId = method.get("token").getAsString();
                session.state = BillingData.SESSION_ADDED;
            } else {
                message = problem;
            }
        }
        if (session.state == BillingData.SESSION_ADDED) {
            send(exchange, 200, "text/html", "<html><body><h2>Your payment method was added.</h2><p>Confirmation "
                    + escape(session.confirmationId) + "</p></body></html>");
            return;
        }
        session.state = BillingData.SESSION_IN_PROGRESS;
        send(exchange, 200, "text/html", "<html><body><h2>Add a payment method</h2>"
                + (message.isEmpty() ? "" : "<p class=\"error\">" + escape(message) + "</p>")
                + "<form method=\"post\" action=\"ExternalPaymentPage\">"
                + "<input type=\"hidden\" name=\"sessionId\" value=\"" + escape(session.id) + "\"/>"
                + "<select name=\"methodType\"><option value=\"card\">Card</option><option value=\"bank\">Bank account</option></select>"
                + "<input name=\"cardNumber\"/><input name=\"cardholderName\"/><input name=\"expMonth\"/><input name=\"expYear\"/>"
                + "<input name=\"securityCode\"/><input name=\"accountHolderName\"/><input name=\"routingNumber\"/>"
                + "<input name=\"accountNumber\"/><select name=\"accountType\"><option value=\"1\">Checking</option>"
                + "<option value=\"2\">Savings</option></select><input name=\"nickname\"/>"
                + "<button type=\"submit\">Save</button></form></body></html>");
    }

    // endregion

    // region Appointments and visits

    /*
     * The appointments are the ones of orion.json (per patient "appointments", dates as
     * daysFromToday + time), read and changed through OrionService.withPatientData so that both
     * replacements show the same changes; what only the portal shows about a visit (DAT, visit
     * type, instructions, cancel and reschedule rights, questionnaires, the after-visit summary) is
     * under the patient's "visits" (by CSN), the wait-list offers under "waitList". Cancel reasons
     * and rules are the organization's, in portal.json "appointmentCancellation".
     */

    /** Path of the web pages GetMyChartLoginToken hands out (questionnaires of an appointment). */
    private static final String VISIT_PAGES_PATH = "/mychart/mobile/";
    /** Host the pages are handed out on (mapped to 127.0.0.1 by stubs/hosts). */
    private static final String VISIT_PAGES_HOST = "mychart.health.example";
    /** Past visits per page of "appointments/past/{dat}". */
    private static final int PAST_PAGE_SIZE = 3;
    /** Web page tokens: token -> {myChartId, mode, csn}. */
    private static final Map<String, String[]> VISIT_PAGE_TOKENS = new ConcurrentHashMap<>();

    static {
        // GetMyChartLoginToken serves every web feature by its Mode: the questionnaire modes are
        // answered here, any other mode by the service registered in the table above.
        Service otherModes = SERVICES.get("getmychartlogintoken");
        SERVICES.put("getmychartlogintoken", call -> isQuestionnaireMode(call.text("Mode")) ? loginToken(call)
                : otherModes != null ? otherModes.handle(call) : noWebPage(call));
    }

    private static boolean isQuestionnaireMode(String mode) {
        return "AppointmentQuestionnaires".equalsIgnoreCase(mode) || "Questionnaires".equalsIgnoreCase(mode);
    }

    private static String noWebPage(Call call) throws PortalError {
        throw new PortalError(404, "no web page for mode " + call.text("Mode"));
    }

    /**
     * For tests: a copy of what the portal keeps about a visit of the chart with this MyChart id
     * (questionnaire answers, cancellation reason, confirmation), or null when it has none.
     */
    public static JsonObject visitRecord(String myChartId, String csn) {
        return OrionService.withPatientData(myChartId, data -> {
            JsonObject visits = visitObject(data);
            return visits.has(csn) ? visits.getAsJsonObject(csn).deepCopy() : null;
        });
    }

    /** Visits/FutureAppointments (2014: filtered, with wait-list entries; 2017 posts the same). */
    private static String visitsFutureAppointments(Call call) throws PortalError {
        return futureAppointmentList(call, "GetFutureAppointmentsResponse");
    }

    /** futureAppointments (2010 / 2012). */
    private static String legacyFutureAppointments(Call call) throws PortalError {
        return futureAppointmentList(call, "AppointmentListResult");
    }

    private static String futureAppointmentList(Call call, String root) throws PortalError {
        Patient patient = call.patient();
        return OrionService.withPatientData(patient.accountId, data -> {
            StringBuilder xml = new StringBuilder("<" + root + " xmlns=\"" + NAMESPACE + "\"><Appointments>");
            for (JsonObject stored : visitAppointments(data, true)) {
                xml.append(appointmentXml(stored, visit(data, stored), false));
            }
            xml.append("</Appointments><WaitListEntries>");
            for (JsonElement element : visitList(data, "waitList")) {
                JsonObject entry = element.getAsJsonObject();
                JsonObject linked = storedAppointment(data, string(entry, "linkedCsn", ""));
                if (linked == null || bool(linked, "cancelled", false)) {
                    continue;
                }
                xml.append("<WaitListEntry>").append(tag("CSN", string(entry, "csn", "")))
                        .append(waitListAppointmentXml("LinkedAppointment", string(linked, "csn", ""), visit(data, linked), linked,
                                linked.get("daysFromToday").getAsInt(), string(linked, "time", "08:00")))
                        .append("<Offers>");
                for (JsonElement offerElement : visitList(entry, "offers")) {
                    JsonObject offer = offerElement.getAsJsonObject();
                    long now = System.currentTimeMillis();
                    xml.append("<Offer>").append(tag("ID", string(offer, "id", "")))
                            .append(waitListAppointmentXml("OfferedAppointment", string(offer, "csn", ""), visit(data, linked), linked,
                                    offer.get("daysFromToday").getAsInt(), string(offer, "time", "08:00")))
                            .append(tag("SentInstantUTC", isoInstant(now - 60000L * integer(offer, "sentMinutesAgo", 60))))
                            .append(tag("ExpirationInstantUTC", isoInstant(now + 3600000L * integer(offer, "expiresInHours", 24))))
                            .append(tag("Status", String.valueOf(integer(offer, "status", 0))))
                            .append("</Offer>");
                }
                xml.append("</Offers></WaitListEntry>");
            }
            return xml.append("</WaitListEntries></").append(root).append(">").toString();
        });
    }

    /**
     * appointments/past/{dat}: a page of past visits, newest first, starting after the visit with
     * that DAT (-1: from the newest); LoadMoreDAT names the last one sent, empty on the last page.
     */
    private static String pastAppointments(Call call) throws PortalError {
        Patient patient = call.patient();
        String after = call.args.size() > 1 ? call.args.get(1) : "-1";
        return OrionService.withPatientData(patient.accountId, data -> {
            List<JsonObject> past = visitAppointments(data, false);
            Collections.reverse(past);
            int start = 0;
            for (int i = 0; i < past.size() && !"-1".equals(after); i++) {
                if (string(visit(data, past.get(i)), "dat", "").equals(after)) {
                    start = i + 1;
                }
            }
            int end = Math.min(past.size(), start + PAST_PAGE_SIZE);
            StringBuilder xml = new StringBuilder("<ArrayOfAppointment xmlns=\"" + NAMESPACE + "\">");
            for (JsonObject stored : past.subList(start, end)) {
                xml.append(appointmentXml(stored, visit(data, stored), false));
            }
            String next = end < past.size() ? string(visit(data, past.get(end - 1)), "dat", "") : "";
            return xml.append(tag("LoadMoreDAT", next)).append("</ArrayOfAppointment>").toString();
        });
    }

    /**
     * Visits/PastAppointments (2017): a page of past visits, newest first, starting at the
     * tracker's NextItemID (an index; empty: from the newest), and the tracker of the next page.
     */
    private static String pastAppointments2017(Call call) throws PortalError {
        Patient patient = call.patient();
        String next = call.text("NextItemID").trim();
        int start = next.matches("\\d+") ? Integer.parseInt(next) : 0;
        return OrionService.withPatientData(patient.accountId, data -> {
            List<JsonObject> past = visitAppointments(data, false);
            Collections.reverse(past);
            int end = Math.min(past.size(), start + PAST_PAGE_SIZE);
            StringBuilder xml = new StringBuilder("<GetPastAppointmentsResponse xmlns=\"" + NAMESPACE_2017 + "\"><Appointments>");
            for (JsonObject stored : past.subList(Math.min(start, end), end)) {
                xml.append(appointmentXml(stored, visit(data, stored), false));
            }
            boolean done = end >= past.size();
            xml.append("</Appointments><nextAppointmentMap><IncrementalLoadingTracker><Organization>")
                    .append(tag("OrganizationID", "MYHEALTH")).append(tag("OrganizationName", "MyHealth"))
                    .append(tag("IsExternal", "false")).append("</Organization>")
                    .append(tag("NextItemID", done ? "" : String.valueOf(end)))
                    .append(tag("Done", String.valueOf(done)))
                    .append(tag("SecondaryNextItemID", "")).append(tag("SecondaryDone", "true"))
                    .append("</IncrementalLoadingTracker></nextAppointmentMap>");
            return xml.append("</GetPastAppointmentsResponse>").toString();
        });
    }

    /** Visits/FutureAppointmentDetails: one future appointment (by CSN) with all its details. */
    private static String futureAppointmentDetails(Call call) throws PortalError {
        Patient patient = call.patient();
        String csn = call.text("CSN");
        String xml = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject stored = storedAppointment(data, csn);
            return stored == null || bool(stored, "cancelled", false) ? null : appointmentXml(stored, visit(data, stored), true);
        });
        if (xml == null) {
            throw new PortalError(404, "no appointment " + csn);
        }
        return "<GetFutureAppointmentDetailsResponse xmlns=\"" + NAMESPACE + "\">" + xml + "</GetFutureAppointmentDetailsResponse>";
    }

    /**
     * linkedAppointments/{dat}: what cancelling the appointment takes (the organization's reasons
     * and comment rules; no appointments are linked to another here).
     */
    private static String linkedAppointments(Call call) throws PortalError, IOException {
        Patient patient = call.patient();
        String dat = call.args.isEmpty() ? "" : call.args.get(0);
        boolean known = OrionService.withPatientData(patient.accountId, data -> appointmentByDat(data, dat) != null);
        if (!known) {
            throw new PortalError(404, "no appointment " + dat);
        }
        JsonObject rules = cancellationRules();
        StringBuilder xml = new StringBuilder("<LinkedAppointments xmlns=\"" + NAMESPACE + "\">")
                .append(tag("AllowComments", String.valueOf(bool(rules, "allowComments", true))))
                .append(tag("CancelReasonRequired", String.valueOf(bool(rules, "reasonRequired", false))))
                .append("<CancelReasons>");
        for (JsonElement element : rules.has("reasons") ? rules.getAsJsonArray("reasons") : new JsonArray()) {
            JsonObject reason = element.getAsJsonObject();
            xml.append("<WPObject>").append(tag("Name", string(reason, "name", ""))).append(tag("ObjectID", string(reason, "id", "")))
                    .append("</WPObject>");
        }
        return xml.append("</CancelReasons><Appointments/></LinkedAppointments>").toString();
    }

    /**
     * cancelAppointment (direct) and cancelAppointmentRequest: the appointments of the DATs sent
     * leave the lists (direct) or are marked as having a cancel request; the reason and comment
     * are kept with the visit. A reason (or comment, where comments are asked for) must come when
     * the organization requires one.
     */
    private static String cancelAppointment(Call call) throws PortalError, IOException {
        boolean direct = "cancelappointment".equals(call.service);
        Patient patient = call.patient();
        String reason = call.text("Reason");
        String comment = call.text("Comment");
        JsonObject rules = cancellationRules();
        if (bool(rules, "reasonRequired", false) && reason.trim().isEmpty() && comment.trim().isEmpty()) {
            throw new PortalError(400, "a reason for cancelling is required");
        }
        List<String> dats = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(?:\\w+:)?Dat>(.*?)</(?:\\w+:)?Dat>", Pattern.DOTALL).matcher(call.body);
        while (matcher.find()) {
            dats.add(matcher.group(1).trim());
        }
        if (direct && dats.isEmpty()) {
            throw new PortalError(400, "no appointment to cancel");
        }
        int changed = OrionService.withPatientData(patient.accountId, data -> {
            int count = 0;
            for (String dat : dats) {
                JsonObject stored = appointmentByDat(data, dat);
                if (stored == null || bool(stored, "cancelled", false)) {
                    continue;
                }
                JsonObject visit = visit(data, stored);
                if (direct && !bool(visit, "cancelDirect", false)) {
                    continue;
                }
                JsonObject cancellation = new JsonObject();
                cancellation.addProperty("reason", reason);
                cancellation.addProperty("comment", comment);
                cancellation.addProperty("direct", direct);
                visit.add("cancellation", cancellation);
                if (direct) {
                    stored.addProperty("cancelled", true);
                } else {
                    visit.addProperty("cancelRequestSent", true);
                }
                count++;
            }
            return count;
        });
        if (direct && changed == 0) {
            throw new PortalError(409, "the appointment cannot be cancelled");
        }
        return "<boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">true</boolean>";
    }

    /** confirmAppointment/{dat}: the appointment is confirmed (its reminder call is opted out of). */
    private static String confirmAppointment(Call call) throws PortalError {
        Patient patient = call.patient();
        String dat = call.args.isEmpty() ? "" : call.args.get(0);
        boolean done = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject stored = appointmentByDat(data, dat);
            if (stored == null || integer(visit(data, stored), "confirmStatus", 0) == 2) {
                return false;
            }
            visit(data, stored).addProperty("confirmStatus", 1);
            return true;
        });
        if (!done) {
            throw new PortalError(409, "the appointment cannot be confirmed");
        }
        return "<boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">true</boolean>";
    }

    /**
     * Visits/RespondToOffer: accepting an active offer books its slot (a new appointment with the
     * offer's CSN, the rest copied from the appointment on the wait list) and cancels the old one;
     * declining leaves the appointment as it was. Answers the offer's status and, for an accept,
     * the new appointment.
     */
    private static String respondToOffer(Call call) throws PortalError {
        Patient patient = call.patient();
        boolean accept = Boolean.parseBoolean(call.text("IsAccept").trim());
        String offerId = call.text("ID");
        String entryCsn = call.text("WaitListCSN");
        return OrionService.withPatientData(patient.accountId, data -> {
            StringBuilder xml = new StringBuilder("<RespondToOfferResponse xmlns=\"" + NAMESPACE + "\">");
            JsonObject entry = null;
            JsonObject offer = null;
            for (JsonElement element : visitList(data, "waitList")) {
                if (string(element.getAsJsonObject(), "csn", "").equals(entryCsn)) {
                    entry = element.getAsJsonObject();
                    for (JsonElement offerElement : visitList(entry, "offers")) {
                        if (string(offerElement.getAsJsonObject(), "id", "").equals(offerId)) {
                            offer = offerElement.getAsJsonObject();
                        }
                    }
                }
            }
            JsonObject linked = entry == null ? null : storedAppointment(data, string(entry, "linkedCsn", ""));
            if (offer == null || linked == null || integer(offer, "status", 0) != 0 || bool(linked, "cancelled", false)) {
                int status = offer == null ? 5 : integer(offer, "status", 0) == 0 ? 4 : integer(offer, "status", 0);
                return xml.append(tag("Status", "0")).append(tag("OfferStatus", String.valueOf(status)))
                        .append("</RespondToOfferResponse>").toString();
            }
            offer.addProperty("status", accept ? 1 : 2);
            offer.addProperty("hasViewed", true);
            xml.append(tag("Status", "1")).append(tag("OfferStatus", accept ? "1" : "2"));
            if (accept) {
                JsonObject booked = linked.deepCopy();
                String newCsn = string(offer, "csn", "");
                booked.addProperty("csn", newCsn);
                booked.addProperty("daysFromToday", offer.get("daysFromToday").getAsInt());
                booked.addProperty("time", string(offer, "time", "08:00"));
                booked.remove("arrivalTicket");
                booked.remove("cancelled");
                JsonArray contactIds = new JsonArray();
                JsonObject contactId = new JsonObject();
                contactId.addProperty("id", newCsn);
                contactId.addProperty("type", "CSN");
                contactIds.add(contactId);
                booked.add("contactIds", contactIds);
                visitList(data, "appointments").add(booked);
                JsonObject visit = visit(data, linked).deepCopy();
                visit.addProperty("dat", "D" + newCsn);
                visit.remove("cancellation");
                visitObject(data).add(newCsn, visit);
                linked.addProperty("cancelled", true);
                linked.addProperty("replacedBy", newCsn);
                xml.append(appointmentXml(booked, visit, true));
            }
            return xml.append("</RespondToOfferResponse>").toString();
        });
    }

    /** Visits/MarkOffersAsViewed: the offers sent are marked as seen. */
    private static String markOffersViewed(Call call) throws PortalError {
        Patient patient = call.patient();
        List<String> ids = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(?:\\w+:)?ID>(.*?)</(?:\\w+:)?ID>", Pattern.DOTALL).matcher(call.body);
        while (matcher.find()) {
            ids.add(matcher.group(1).trim());
        }
        OrionService.withPatientData(patient.accountId, data -> {
            for (JsonElement entry : visitList(data, "waitList")) {
                for (JsonElement offer : visitList(entry.getAsJsonObject(), "offers")) {
                    if (ids.contains(string(offer.getAsJsonObject(), "id", ""))) {
                        offer.getAsJsonObject().addProperty("hasViewed", true);
                    }
                }
            }
            return null;
        });
        return "<boolean xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">true</boolean>";
    }

    /**
     * GetMyChartLoginToken: a one-time address of the web page of a mode (AppointmentQuestionnaires
     * with the appointment's csn parameter, Questionnaires for all open ones).
     */
    private static String loginToken(Call call) throws PortalError {
        Patient patient = call.patient();
        String mode = call.text("Mode");
        String csn = "";
        Matcher matcher = Pattern.compile("<(?:\\w+:)?Parameter>(.*?)</(?:\\w+:)?Parameter>", Pattern.DOTALL).matcher(call.body);
        while (matcher.find()) {
            if ("csn".equalsIgnoreCase(firstText(matcher.group(1), "Name").trim())) {
                csn = firstText(matcher.group(1), "Value").trim();
            }
        }
        return "<GetMyChartLoginTokenResponse xmlns=\"" + NAMESPACE + "\">"
                + tag("RedirectURL", visitPageUrl(patient.accountId, mode, csn))
                + "<AllowedHosts><string>" + VISIT_PAGES_HOST + "</string></AllowedHosts>"
                + tag("IsSSOPost", "false") + "<SsoParams/></GetMyChartLoginTokenResponse>";
    }

    /**
     * A one-time address of the questionnaire page of the chart with this MyChart id (of the visit
     * csn, or all open ones when it is empty); also for the Orion server's e-mailed links.
     */
    static String visitPageUrl(String myChartId, String mode, String csn) {
        String token = UUID.randomUUID().toString().replace("-", "");
        VISIT_PAGE_TOKENS.put(token, new String[]{myChartId, mode, csn});
        return "https://" + VISIT_PAGES_HOST + VISIT_PAGES_PATH + "questionnaires?token=" + token;
    }

    /**
     * /mychart/mobile/questionnaires?token=..: GET shows the open questionnaires (of the token's
     * appointment, or all) as a form; POST (form fields qnr, and one per question id) keeps the
     * answers with the visit and marks the questionnaire filled; once none is left open, the page
     * refreshes to itself with moworkflow=completeandclose, the end QuestionnaireWebView waits for.
     */
    private static void questionnairePage(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = formFields(exchange.getRequestURI().getRawQuery());
            String[] page = VISIT_PAGE_TOKENS.get(query.getOrDefault("token", ""));
            if (page == null) {
                send(exchange, 401, "text/html; charset=utf-8", visitPage("Session ended", "<p>This page has expired.</p>"));
                return;
            }
            Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? formFields(readBody(exchange)) : null;
            String html = OrionService.withPatientData(page[0], data -> {
                StringBuilder body = new StringBuilder();
                if (form != null) {
                    JsonObject questionnaire = findQuestionnaire(data, page[2], form.getOrDefault("qnr", ""));
                    if (questionnaire == null) {
                        return visitPage("Questionnaires", "<p>That questionnaire is not open.</p>");
                    }
                    JsonObject answers = new JsonObject();
                    for (JsonElement question : visitList(questionnaire, "questions")) {
                        String id = string(question.getAsJsonObject(), "id", "");
                        answers.addProperty(id, form.getOrDefault(id, ""));
                    }
                    questionnaire.add("answers", answers);
                    questionnaire.addProperty("filled", true);
                    body.append("<p class=\"submitted\">Thank you. Your answers to ").append(escape(string(questionnaire, "name", "")))
                            .append(" were sent.</p>");
                }
                String action = VISIT_PAGES_PATH + "questionnaires?token=" + query.get("token");
                int open = 0;
                for (JsonObject stored : visitAppointments(data, true)) {
                    if (!page[2].isEmpty() && !page[2].equals(string(stored, "csn", ""))) {
                        continue;
                    }
                    for (JsonElement element : visitList(visit(data, stored), "questionnaires")) {
                        JsonObject questionnaire = element.getAsJsonObject();
                        if (bool(questionnaire, "filled", false)) {
                            continue;
                        }
                        open++;
                        body.append("<form method=\"post\" action=\"").append(escape(action)).append("\"><h2>")
                                .append(escape(string(questionnaire, "name", ""))).append("</h2>")
                                .append("<input type=\"hidden\" name=\"qnr\" value=\"").append(escape(string(questionnaire, "id", ""))).append("\">");
                        for (JsonElement q : visitList(questionnaire, "questions")) {
                            JsonObject question = q.getAsJsonObject();
                            String id = escape(string(question, "id", ""));
                            body.append("<p><label>").append(escape(string(question, "text", ""))).append("<br>");
                            if (question.has("options")) {
                                body.append("<select name=\"").append(id).append("\">");
                                for (JsonElement option : question.getAsJsonArray("options")) {
                                    body.append("<option>").append(escape(option.getAsString())).append("</option>");
                                }
                                body.append("</select>");
                            } else {
                                body.append("<input type=\"text\" name=\"").append(id).append("\">");
                            }
                            body.append("</label></p>");
                        }
                        body.append("<button type=\"submit\">Submit</button></form>");
                    }
                }
                if (open == 0) {
                    body.append("<p>You have no questionnaires to complete.</p>");
                    if (form != null) {
                        // a submit left nothing open: the page goes on to the workflow's end, where the app closes it
                        body.append("<meta http-equiv=\"refresh\" content=\"0; url=")
                                .append(escape(action + "&moworkflow=completeandclose")).append("\">");
                    }
                }
                return visitPage("Questionnaires", body.toString());
            });
            send(exchange, 200, "text/html; charset=utf-8", html);
        } finally {
            exchange.close();
        }
    }

    private static JsonObject findQuestionnaire(JsonObject data, String csn, String id) {
        for (JsonObject stored : visitAppointments(data, true)) {
            if (!csn.isEmpty() && !csn.equals(string(stored, "csn", ""))) {
                continue;
            }
            for (JsonElement element : visitList(visit(data, stored), "questionnaires")) {
                JsonObject questionnaire = element.getAsJsonObject();
                if (string(questionnaire, "id", "").equals(id) && !bool(questionnaire, "filled", false)) {
                    return questionnaire;
                }
            }
        }
        return null;
    }

    private static String visitPage(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static Map<String, String> formFields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return fields;
    }

    /** The organization's cancellation rules (portal.json appointmentCancellation). */
    private static JsonObject cancellationRules() throws IOException {
        return object(portal(), "appointmentCancellation");
    }

    /** The patient's appointments that are not cancelled, future or past, soonest first. */
    private static List<JsonObject> visitAppointments(JsonObject data, boolean future) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : visitList(data, "appointments")) {
            JsonObject stored = element.getAsJsonObject();
            if (!bool(stored, "cancelled", false) && (stored.get("daysFromToday").getAsInt() >= 0) == future) {
                result.add(stored);
            }
        }
        result.sort((a, b) -> Long.compare(visitTime(a.get("daysFromToday").getAsInt(), string(a, "time", "08:00")),
                visitTime(b.get("daysFromToday").getAsInt(), string(b, "time", "08:00"))));
        return result;
    }

    private static JsonObject storedAppointment(JsonObject data, String csn) {
        for (JsonElement element : visitList(data, "appointments")) {
            if (string(element.getAsJsonObject(), "csn", "").equals(csn)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject appointmentByDat(JsonObject data, String dat) {
        for (JsonElement element : visitList(data, "appointments")) {
            JsonObject stored = element.getAsJsonObject();
            if (string(visit(data, stored), "dat", "").equals(dat)) {
                return stored;
            }
        }
        return null;
    }

    private static JsonObject visitObject(JsonObject data) {
        if (!data.has("visits")) {
            data.add("visits", new JsonObject());
        }
        return data.getAsJsonObject("visits");
    }

    /** What the portal keeps about a visit (created, with a DAT, for appointments it did not know). */
    private static JsonObject visit(JsonObject data, JsonObject stored) {
        JsonObject visits = visitObject(data);
        String csn = string(stored, "csn", "");
        if (!visits.has(csn)) {
            JsonObject visit = new JsonObject();
            visit.addProperty("dat", "D" + csn);
            visit.addProperty("visitType", "Office Visit");
            visits.add(csn, visit);
        }
        return visits.getAsJsonObject(csn);
    }

    private static JsonArray visitList(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    /** The time of a visit given as days from today and HH:mm, in the server's time zone. */
    private static long visitTime(int daysFromToday, String time) {
        java.util.Calendar when = java.util.Calendar.getInstance();
        String[] parts = time.split(":");
        when.add(java.util.Calendar.DAY_OF_YEAR, daysFromToday);
        when.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        when.set(java.util.Calendar.MINUTE, Integer.parseInt(parts[1]));
        when.set(java.util.Calendar.SECOND, 0);
        when.set(java.util.Calendar.MILLISECOND, 0);
        return when.getTimeInMillis();
    }

    private static String localTime(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new java.util.Date(millis));
    }

    private static String isoInstant(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new java.util.Date(millis));
    }

    /** The first provider and department of an Orion appointment, as the portal's Provider element. */
    private static String providerXml(String element, JsonObject stored) {
        JsonArray pairs = visitList(stored, "providerDepartments");
        JsonObject pair = pairs.size() == 0 ? new JsonObject() : pairs.get(0).getAsJsonObject();
        JsonObject provider = object(pair, "provider");
        return "<" + element + ">" + tag("Name", string(provider, "name", "")) + tag("ID", string(provider, "id", ""))
                + departmentXml("Department", object(pair, "department")) + "</" + element + ">";
    }

    private static String departmentXml(String element, JsonObject department) {
        JsonObject address = object(department, "address");
        JsonArray ids = department.has("ids") ? department.getAsJsonArray("ids") : new JsonArray();
        String street = string(address, "street", "");
        String cityLine = string(address, "city", "") + ", " + string(address, "usState", "") + " " + string(address, "zipCode", "");
        return "<" + element + ">" + tag("Name", string(department, "name", ""))
                + tag("ID", ids.size() == 0 ? "" : string(ids.get(0).getAsJsonObject(), "id", ""))
                + tag("Phone", string(department, "phone", ""))
                + "<Address><Lines><string>" + escape(street) + "</string></Lines>" + tag("City", string(address, "city", ""))
                + "<State><Name>" + escape(string(address, "usState", "")) + "</Name></State>" + tag("ZIP", string(address, "zipCode", ""))
                + "</Address>" + tag("DisplayAddress", street.isEmpty() ? "" : street + "\n" + cityLine)
                + tag("Latitude", string(department, "latitude", "")) + tag("Longitude", string(department, "longitude", ""))
                + "</" + element + ">";
    }

    /** An appointment as the app's Appointment parser reads it (details add what the detail page shows). */
    private static String appointmentXml(JsonObject stored, JsonObject visit, boolean details) {
        int days = stored.get("daysFromToday").getAsInt();
        long when = visitTime(days, string(stored, "time", "08:00"));
        if (stored.has("minutesFromNow")) {
            // An appointment due a fixed time from now, as the Orion replacement serves it.
            when = (System.currentTimeMillis() / 60000L + stored.get("minutesFromNow").getAsInt()) * 60000L;
        }
        boolean past = days < 0;
        StringBuilder xml = new StringBuilder("<Appointment>")
                .append(tag("CSN", string(stored, "csn", "")))
                .append(tag("Dat", string(visit, "dat", "")))
                .append(tag("Date", localTime(when)))
                .append(tag("Instant", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new java.util.Date(when))))
                .append(tag("VisitType", string(visit, "visitType", "Office Visit")))
                .append(tag("VisitCategory", past ? "3" : "1"))
                .append(providerXml("Provider", stored))
                .append(departmentXml("PrimaryDepartment", object(visitList(stored, "providerDepartments").size() == 0 ? new JsonObject()
                        : visitList(stored, "providerDepartments").get(0).getAsJsonObject(), "department")))
                .append(tag("DurationMinutes", String.valueOf(integer(stored, "duration", 30))))
                .append(tag("CanDisplayDuration", "true"))
                .append(tag("IsTimeNull", "false"));
        if (stored.has("echeckInStatus")) {
            // The appointment's e-check-in state as the Orion replacement keeps it (3 not
            // started, 4 in progress, 5 checked in).
            xml.append(tag("ECheckInStatus", string(stored, "echeckInStatus", "")));
        }
        if (past) {
            xml.append(tag("AvsType", "1")).append(tag("IsNotViewed", String.valueOf(bool(visit, "notViewed", false))))
                    .append(tag("IsClinicalInformationAvailable", "true"));
        } else {
            xml.append(tag("CancelDirectAllowed", String.valueOf(bool(visit, "cancelDirect", false))))
                    .append(tag("CancelRequestAllowed", String.valueOf(bool(visit, "cancelRequest", false))))
                    .append(tag("CancelRequestSent", String.valueOf(bool(visit, "cancelRequestSent", false))))
                    .append(tag("ConfirmStatus", String.valueOf(integer(visit, "confirmStatus", 0))))
                    .append(tag("CanReschedule", String.valueOf(bool(visit, "canReschedule", false))))
                    .append(tag("IsTelemedicine", String.valueOf(bool(visit, "telemedicine", false))))
                    .append(videoVisitXml(visit, when));
        }
        if (details && !past) {
            xml.append(tag("PatientInstruction", string(visit, "instructions", "")));
            JsonObject copay = object(stored, "copay");
            if (copay.has("amount")) {
                boolean paid = "PAID".equals(string(copay, "paymentStatus", ""));
                xml.append("<Copay>").append(tag("Amount", string(copay, "amount", "0.00")))
                        .append(tag("AskPatient", String.valueOf(bool(copay, "askPatient", false))))
                        .append(tag("EnablePayment", String.valueOf(bool(copay, "askPatient", false))))
                        .append(tag("Authorized", String.valueOf(paid))).append(tag("IsPaid", String.valueOf(paid)))
                        .append("</Copay>");
            }
            xml.append("<Questionnaires>");
            for (JsonElement element : visitList(visit, "questionnaires")) {
                JsonObject questionnaire = element.getAsJsonObject();
                xml.append("<Questionnaire>").append(tag("ID", string(questionnaire, "id", "")))
                        .append(tag("Name", string(questionnaire, "name", "")))
                        .append(tag("BeenFilled", String.valueOf(bool(questionnaire, "filled", false))))
                        .append("</Questionnaire>");
            }
            xml.append("</Questionnaires>");
        }
        return xml.append("</Appointment>").toString();
    }

    /** A wait-list appointment (the one on the list, or the slot offered for it). */
    private static String waitListAppointmentXml(String element, String csn, JsonObject visit, JsonObject stored, int days, String time) {
        return "<" + element + ">" + tag("CSN", csn) + "<VisitType>" + tag("Name", string(visit, "visitType", "Office Visit"))
                + "</VisitType><Providers>" + providerXml("Provider", stored) + "</Providers>"
                + tag("DateTime", isoInstant(visitTime(days, time))) + "</" + element + ">";
    }

    // endregion

    // region Track my health, Google Fit and devices

    /*
     * Per patient, in the Orion replacement's data: flowsheets (rows and readings; seeded readings
     * carry daysFromToday + time and get real instants when first served), googleFitLinks (the
     * devices linked to Google Fit) and, on the user's own chart, devices (signed in to the
     * account). The Google Fit settings (linking allowed, days a sync reads back, rows allowed) are
     * portal.json's googleFit.
     */

    private static final String TMH_NAMESPACE_2014 = "urn:Epic-com:MyChartMobile.2014.Services";
    private static final String TMH_NAMESPACE_2015 = "urn:Epic-com:MyChartMobile.2015.Services";
    private static final String TMH_NAMESPACE_2017 = "urn:Epic-com:MyChartMobile.2017.Services";
    private static final String TMH_INSTANT = "yyyy-MM-dd'T'HH:mm:ss";
    /** Readings per GetReadings answer; older ones follow with HasMoreData and NextEndInstant. */
    private static final int TMH_READINGS_PAGE = 200;
    /** FlowsheetReadingExternalSource.GOOGLE_FIT. */
    private static final int TMH_SOURCE_GOOGLE_FIT = 4;

    /** The patient's flowsheets with their row groups and rows. */
    private static String tmhFlowsheets(Call call) throws PortalError {
        String items = OrionService.withPatientData(call.patient().accountId, data -> {
            StringBuilder xml = new StringBuilder();
            for (JsonElement element : tmhList(data, "flowsheets")) {
                JsonObject flowsheet = element.getAsJsonObject();
                xml.append("<Flowsheet>").append(tag("EpisodeID", string(flowsheet, "episodeId", "")))
                        .append(tag("Name", string(flowsheet, "name", "")))
                        .append(tag("StartDate", string(flowsheet, "startDate", "")))
                        .append(tag("EndDate", string(flowsheet, "endDate", "")))
                        .append(tag("Instructions", string(flowsheet, "instructions", "")))
                        .append(tag("EntryType", String.valueOf(integer(flowsheet, "entryType", 1))))
                        .append(tag("EntryMode", String.valueOf(integer(flowsheet, "entryMode", 1))))
                        .append(tag("Status", String.valueOf(integer(flowsheet, "status", 1))))
                        .append("<RowGroups>");
                for (JsonElement group : tmhList(flowsheet, "rowGroups")) {
                    JsonObject rowGroup = group.getAsJsonObject();
                    xml.append("<FlowsheetRowGroup>").append(tag("ID", string(rowGroup, "id", "")))
                            .append(tag("Name", string(rowGroup, "name", ""))).append(tmhStrings("RowIDs", strings(rowGroup, "rowIds")))
                            .append("</FlowsheetRowGroup>");
                }
                xml.append("</RowGroups><Rows>");
                for (JsonElement rowElement : tmhList(flowsheet, "rows")) {
                    JsonObject row = rowElement.getAsJsonObject();
                    xml.append("<FlowsheetRow>").append(tag("ID", string(row, "id", "")))
                            .append(tag("Name", string(row, "name", "")))
                            .append(tag("Unit", string(row, "unit", "")))
                            .append(tag("DataType", String.valueOf(integer(row, "dataType", -1))))
                            .append(tmhStrings("GraphTypes", strings(row, "graphTypes")))
                            .append(tmhStrings("AccumulationPeriods", strings(row, "accumulationPeriods")))
                            .append(tag("Decimals", String.valueOf(integer(row, "decimals", 0))))
                            .append(tag("MinValue", tmhNumber(tmhDouble(row, "minValue"))))
                            .append(tag("MaxValue", tmhNumber(tmhDouble(row, "maxValue"))))
                            .append(tag("WarningMinValue", tmhNumber(tmhDouble(row, "warningMinValue"))))
                            .append(tag("WarningMaxValue", tmhNumber(tmhDouble(row, "warningMaxValue"))))
                            .append(tag("Instructions", string(row, "instructions", "")))
                            .append(tag("ValueType", String.valueOf(integer(row, "valueType", 1))))
                            .append("<CustomList/></FlowsheetRow>");
                }
                xml.append("</Rows></Flowsheet>");
            }
            return xml.toString();
        });
        return "<GetFlowsheetsResponse xmlns=\"" + TMH_NAMESPACE_2014 + "\">" + tag("Status", "Success") + "<Flowsheets>" + items
                + "</Flowsheets></GetFlowsheetsResponse>";
    }

    /**
     * The readings of a flowsheet between StartInstant and EndInstant, oldest first. More than a
     * page gives the newest page with HasMoreData and the NextEndInstant to ask from.
     */
    private static String tmhGetReadings(Call call) throws PortalError {
        String episodeId = call.text("EpisodeID");
        String start = call.text("StartInstant");
        String end = call.text("EndInstant");
        return OrionService.withPatientData(call.patient().accountId, data -> {
            JsonObject flowsheet = tmhFlowsheet(data, episodeId);
            if (flowsheet == null) {
                return "<GetReadingsResponse xmlns=\"" + TMH_NAMESPACE_2014 + "\">" + tag("Status", "Failed") + "</GetReadingsResponse>";
            }
            List<JsonObject> inRange = new ArrayList<>();
            for (JsonElement element : tmhReadings(flowsheet)) {
                String instant = string(element.getAsJsonObject(), "instantTaken", "");
                if ((start.isEmpty() || instant.compareTo(start) >= 0) && (end.isEmpty() || instant.compareTo(end) <= 0)) {
                    inRange.add(element.getAsJsonObject());
                }
            }
            inRange.sort((a, b) -> string(a, "instantTaken", "").compareTo(string(b, "instantTaken", "")));
            boolean more = inRange.size() > TMH_READINGS_PAGE;
            String nextEnd = "";
            if (more) {
                // The page keeps whole instants, so the two values of a blood pressure stay together.
                String oldest = string(inRange.get(inRange.size() - TMH_READINGS_PAGE), "instantTaken", "");
                inRange.removeIf(reading -> string(reading, "instantTaken", "").compareTo(oldest) < 0);
                nextEnd = tmhFormat(new java.util.Date(tmhParse(oldest).getTime() - 1000L));
            }
            boolean active = integer(flowsheet, "status", 1) == 1;
            StringBuilder xml = new StringBuilder("<GetReadingsResponse xmlns=\"" + TMH_NAMESPACE_2014 + "\">")
                    .append(tag("Status", "Success")).append("<Readings>");
            for (JsonObject reading : inRange) {
                JsonObject row = tmhRow(flowsheet, string(reading, "rowId", ""));
                double value = tmhDouble(reading, "numericValue");
                boolean external = reading.has("externalSource");
                boolean abnormal = row != null && ((tmhDouble(row, "warningMaxValue") >= 0 && value > tmhDouble(row, "warningMaxValue"))
                        || (tmhDouble(row, "warningMinValue") >= 0 && value < tmhDouble(row, "warningMinValue")));
                xml.append("<FlowsheetReading>").append(tag("RowID", string(reading, "rowId", "")))
                        .append(tag("InstantTaken", string(reading, "instantTaken", "")))
                        .append(tag("OriginalInstantTaken", string(reading, "originalInstantTaken", string(reading, "instantTaken", ""))))
                        .append(tag("NumericValue", tmhNumber(value)))
                        .append(tag("ValueType", String.valueOf(row == null ? 1 : integer(row, "valueType", 1))))
                        .append(tag("DataType", String.valueOf(row == null ? -1 : integer(row, "dataType", -1))))
                        .append(tag("Line", String.valueOf(integer(reading, "line", 1))))
                        .append(tag("IsAbnormal", String.valueOf(abnormal)))
                        .append(tag("IsEditable", String.valueOf(active && !external)))
                        .append(external ? tag("ExternalSource", String.valueOf(integer(reading, "externalSource", 0))) : "")
                        .append("</FlowsheetReading>");
            }
            return xml.append("</Readings>").append(tag("HasMoreData", String.valueOf(more)))
                    .append(tag("NextEndInstant", nextEnd)).append("</GetReadingsResponse>").toString();
        });
    }

    /**
     * Adds, changes or deletes (nil value) the patient's readings of one flowsheet. A reading is
     * refused when its row is not in the flowsheet, its value is not a number or lies outside the
     * row's minimum and maximum, or its time is in the future or outside the flowsheet's dates;
     * the others are kept: Success, Partial-Success, or Failed when none was kept.
     */
    private static String tmhAddReadings(Call call) throws PortalError {
        String episodeId = call.text("EpisodeID");
        List<String> entries = tmhElements(call.body, "NewFlowsheetReading");
        String status = OrionService.withPatientData(call.patient().accountId, data -> {
            JsonObject flowsheet = tmhFlowsheet(data, episodeId);
            if (flowsheet == null || integer(flowsheet, "status", 1) != 1 || integer(flowsheet, "entryType", 1) != 1 || entries.isEmpty()) {
                return "Failed";
            }
            JsonArray readings = tmhReadings(flowsheet);
            int kept = 0;
            for (String entry : entries) {
                String rowId = firstText(entry, "RowID");
                JsonObject row = tmhRow(flowsheet, rowId);
                String instant = firstText(entry, "InstantTaken");
                boolean delete = Pattern.compile("<(?:\\w+:)?(NumericValue|StringValue|Value)\\s[^>]*nil=\"true\"").matcher(entry).find();
                JsonObject existing = null;
                String line = firstText(entry, "Line");
                if (!line.isEmpty()) {
                    for (JsonElement element : readings) {
                        JsonObject reading = element.getAsJsonObject();
                        if (string(reading, "rowId", "").equals(rowId) && String.valueOf(integer(reading, "line", 0)).equals(line)) {
                            existing = reading;
                        }
                    }
                }
                if (row == null || (delete && existing == null)) {
                    continue;
                }
                if (delete) {
                    readings.remove(existing);
                    kept++;
                    continue;
                }
                Double value = tmhValue(row, firstText(entry, "NumericValue"));
                if (value == null || !tmhInstantAllowed(flowsheet, instant)) {
                    continue;
                }
                if (existing == null) {
                    existing = new JsonObject();
                    existing.addProperty("rowId", rowId);
                    existing.addProperty("line", tmhNextLine(readings, rowId));
                    existing.addProperty("originalInstantTaken", instant);
                    readings.add(existing);
                }
                existing.addProperty("instantTaken", instant);
                existing.addProperty("numericValue", value);
                kept++;
            }
            return kept == entries.size() ? "Success" : kept > 0 ? "Partial-Success" : "Failed";
        });
        return "<AddReadingsResponse xmlns=\"" + TMH_NAMESPACE_2014 + "\">" + tag("Status", status) + "</AddReadingsResponse>";
    }

    /** Google Fit settings, the link state of this device and the patient's linked devices. */
    private static String fitLinkInformation(Call call) throws IOException, PortalError {
        JsonObject settings = object(portal(), "googleFit");
        String deviceId = call.text("DeviceID");
        String linkId = call.text("LinkID");
        boolean deviceLinked = !deviceId.isEmpty() && fitFindLink(link -> string(link, "deviceId", "").equals(deviceId)) != null;
        String myChartId = call.patient().accountId;
        return OrionService.withPatientData(myChartId, data -> {
            StringBuilder devices = new StringBuilder();
            boolean patientLinked = false;
            for (JsonElement element : tmhList(data, "googleFitLinks")) {
                JsonObject link = element.getAsJsonObject();
                patientLinked |= string(link, "deviceId", "").equals(deviceId) && (linkId.isEmpty() || string(link, "linkId", "").equals(linkId));
                devices.append("<LinkedDevice>").append(tag("ID", string(link, "deviceId", "")))
                        .append(tag("Name", string(link, "deviceName", ""))).append(tag("Info", string(link, "info", "")))
                        .append("</LinkedDevice>");
            }
            StringBuilder rows = new StringBuilder();
            for (JsonElement element : tmhList(settings, "allowedRows")) {
                JsonObject row = element.getAsJsonObject();
                rows.append("<AllowedRowInformation>").append(tag("Type", String.valueOf(integer(row, "type", -1))))
                        .append(tag("Unit", string(row, "unit", ""))).append("</AllowedRowInformation>");
            }
            return "<GoogleFitInfo xmlns=\"" + TMH_NAMESPACE_2017 + "\">"
                    + tag("AllowGoogleFitLinking", String.valueOf(bool(settings, "allowLinking", false)))
                    + tag("MaxSyncDays", String.valueOf(integer(settings, "maxSyncDays", 30)))
                    + "<LinkInformation>" + tag("IsDeviceLinked", String.valueOf(deviceLinked))
                    + tag("IsPatientLinked", String.valueOf(patientLinked)) + "</LinkInformation>"
                    + "<LinkedDevices>" + devices + "</LinkedDevices><AllowedRows>" + rows + "</AllowedRows></GoogleFitInfo>";
        });
    }

    /** Links this device to Google Fit for the patient; a link of the device to anyone else ends. */
    private static String fitLink(Call call) throws IOException, PortalError {
        String deviceId = call.text("DeviceID");
        Patient patient = call.patient();
        if (deviceId.isEmpty() || !bool(object(portal(), "googleFit"), "allowLinking", false)) {
            return "<LinkResponse xmlns=\"" + TMH_NAMESPACE_2017 + "\">" + tag("Status", "Failed") + "</LinkResponse>";
        }
        fitRemoveLinks(deviceId, null);
        String linkId = "GFL-" + UUID.randomUUID();
        OrionService.withPatientData(patient.accountId, data -> {
            JsonObject link = new JsonObject();
            link.addProperty("linkId", linkId);
            link.addProperty("deviceId", deviceId);
            link.addProperty("deviceName", call.text("DeviceName"));
            link.addProperty("info", "Android");
            link.addProperty("linkedAt", tmhFormat(new java.util.Date()));
            tmhList(data, "googleFitLinks").add(link);
            return null;
        });
        return "<LinkResponse xmlns=\"" + TMH_NAMESPACE_2017 + "\">" + tag("Status", "Success") + tag("LinkID", linkId) + "</LinkResponse>";
    }

    /** Ends the patient's Google Fit link of a device. */
    private static String fitUnlink(Call call) throws IOException, PortalError {
        fitRemoveLinks(call.text("DeviceID"), call.patient().accountId);
        return "<UnlinkResponse xmlns=\"" + TMH_NAMESPACE_2017 + "\">" + tag("Status", "Success") + "</UnlinkResponse>";
    }

    /**
     * Readings the app read from Google Fit, sent in the background without a ticket: the link id
     * (and the device id in each reading's metadata) say whose they are. A link that no longer
     * exists, or that belongs to another device, answers Disconnected. Each reading goes to the
     * rows of the patient's active flowsheets with its data type; values outside a row's limits
     * are left out, and a reading at the same time from Google Fit is replaced (daily sums grow).
     */
    private static String fitAddExternalReadings(Call call) throws IOException {
        String linkId = call.text("ExternalLinkID");
        String rowDataType = call.text("RowDataType");
        List<String> entries = tmhElements(call.body, "NewFlowsheetReading");
        String owner = fitFindLink(link -> string(link, "linkId", "").equals(linkId));
        String status = "Disconnected";
        if (owner != null && !linkId.isEmpty()) {
            status = OrionService.withPatientData(owner, data -> {
                JsonObject link = null;
                for (JsonElement element : tmhList(data, "googleFitLinks")) {
                    if (string(element.getAsJsonObject(), "linkId", "").equals(linkId)) {
                        link = element.getAsJsonObject();
                    }
                }
                for (String entry : entries) {
                    String device = firstText(firstText(entry, "StrictMetadata"), "Value");
                    if (link == null || (!device.isEmpty() && !device.equals(string(link, "deviceId", "")))) {
                        return "Disconnected";
                    }
                }
                for (String entry : entries) {
                    String type = firstText(entry, "DataType").isEmpty() ? rowDataType : firstText(entry, "DataType");
                    String instant = firstText(entry, "InstantTaken");
                    for (JsonElement element : tmhList(data, "flowsheets")) {
                        JsonObject flowsheet = element.getAsJsonObject();
                        if (integer(flowsheet, "status", 1) != 1) {
                            continue;
                        }
                        for (JsonElement rowElement : tmhList(flowsheet, "rows")) {
                            JsonObject row = rowElement.getAsJsonObject();
                            Double value = tmhValue(row, firstText(entry, "NumericValue"));
                            if (!String.valueOf(integer(row, "dataType", -1)).equals(type) || value == null || tmhParse(instant) == null) {
                                continue;
                            }
                            JsonArray readings = tmhReadings(flowsheet);
                            JsonObject reading = null;
                            for (JsonElement stored : readings) {
                                JsonObject candidate = stored.getAsJsonObject();
                                if (string(candidate, "rowId", "").equals(string(row, "id", "")) && candidate.has("externalSource")
                                        && string(candidate, "instantTaken", "").equals(instant)) {
                                    reading = candidate;
                                }
                            }
                            if (reading == null) {
                                reading = new JsonObject();
                                reading.addProperty("rowId", string(row, "id", ""));
                                reading.addProperty("line", tmhNextLine(readings, string(row, "id", "")));
                                reading.addProperty("instantTaken", instant);
                                reading.addProperty("originalInstantTaken", instant);
                                reading.addProperty("externalSource", TMH_SOURCE_GOOGLE_FIT);
                                reading.addProperty("linkId", linkId);
                                readings.add(reading);
                            }
                            reading.addProperty("numericValue", value);
                        }
                    }
                }
                return "Success";
            });
        }
        return "<AddExternalReadingsResponse xmlns=\"" + TMH_NAMESPACE_2014 + "\">" + tag("Status", status) + "</AddExternalReadingsResponse>";
    }

    /** The devices signed in to the user's account. */
    private static String deviceList(Call call) {
        String items = OrionService.withPatientData(call.session.user.self.accountId, data -> {
            StringBuilder xml = new StringBuilder();
            for (JsonElement element : tmhList(data, "devices")) {
                JsonObject device = element.getAsJsonObject();
                xml.append("<Device>").append(tag("App", String.valueOf(integer(device, "app", -1))))
                        .append(tag("ID", string(device, "id", "")))
                        .append(tag("LastLoginInstantUTC", string(device, "lastLoginInstantUTC", "")))
                        .append(tag("LinkedInstantUTC", string(device, "linkedInstantUTC", "")))
                        .append(tag("Model", string(device, "model", "")))
                        .append(tag("Name", string(device, "name", "")))
                        .append(tag("Status", String.valueOf(integer(device, "status", 0))))
                        .append("</Device>");
            }
            return xml.toString();
        });
        return "<ArrayOfDevice xmlns=\"" + TMH_NAMESPACE_2015 + "\">" + items + "</ArrayOfDevice>";
    }

    /** Signs a device in to the account, when the user name and password are the user's. */
    private static String deviceAdd(Call call) {
        User user = call.session.user;
        boolean ok = user.username.equalsIgnoreCase(call.text("Username")) && user.password.equals(call.text("Password"))
                && !firstText(firstText(call.body, "Device"), "ID").isEmpty();
        if (ok) {
            String device = firstText(call.body, "Device");
            String id = firstText(device, "ID");
            OrionService.withPatientData(user.self.accountId, data -> {
                JsonArray devices = tmhList(data, "devices");
                JsonObject stored = null;
                for (JsonElement element : devices) {
                    if (string(element.getAsJsonObject(), "id", "").equals(id)) {
                        stored = element.getAsJsonObject();
                    }
                }
                String now = tmhFormat(new java.util.Date());
                if (stored == null) {
                    stored = new JsonObject();
                    stored.addProperty("id", id);
                    stored.addProperty("linkedInstantUTC", now);
                    devices.add(stored);
                }
                stored.addProperty("name", firstText(device, "Name"));
                stored.addProperty("model", firstText(device, "Model"));
                stored.addProperty("app", 1);
                stored.addProperty("status", 0);
                stored.addProperty("lastLoginInstantUTC", now);
                return null;
            });
        }
        return "<AddDeviceResponse xmlns=\"" + TMH_NAMESPACE_2015 + "\">" + tag("Success", String.valueOf(ok)) + "</AddDeviceResponse>";
    }

    /** Signs the listed devices out of the account. */
    private static String deviceRemove(Call call) {
        List<String> ids = new ArrayList<>();
        for (String id : tmhElements(call.body, "string")) {
            ids.add(id.trim());
        }
        boolean removed = OrionService.withPatientData(call.session.user.self.accountId, data -> {
            JsonArray devices = tmhList(data, "devices");
            boolean any = false;
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (ids.contains(string(devices.get(i).getAsJsonObject(), "id", ""))) {
                    devices.remove(i);
                    any = true;
                }
            }
            return any;
        });
        return "<RemoveDevicesResponse xmlns=\"" + TMH_NAMESPACE_2015 + "\">" + tag("Success", String.valueOf(removed)) + "</RemoveDevicesResponse>";
    }

    /** Signs every device out of the account. */
    private static String deviceRemoveAll(Call call) {
        OrionService.withPatientData(call.session.user.self.accountId, data -> {
            data.add("devices", new JsonArray());
            return null;
        });
        return "<RemoveDevicesResponse xmlns=\"" + TMH_NAMESPACE_2015 + "\">" + tag("Success", "true") + "</RemoveDevicesResponse>";
    }

    /** The MyChart id of the patient holding the first Google Fit link that matches, or null. */
    private static String fitFindLink(java.util.function.Predicate<JsonObject> match) throws IOException {
        for (JsonElement element : usersFile().getAsJsonArray("patients")) {
            String myChartId = string(element.getAsJsonObject(), "myChartId", "");
            if (myChartId.isEmpty()) {
                continue;
            }
            boolean found = OrionService.withPatientData(myChartId, data -> {
                for (JsonElement link : tmhList(data, "googleFitLinks")) {
                    if (match.test(link.getAsJsonObject())) {
                        return true;
                    }
                }
                return false;
            });
            if (found) {
                return myChartId;
            }
        }
        return null;
    }

    /** Removes the Google Fit links of a device: of one patient, or of everybody (myChartId null). */
    private static void fitRemoveLinks(String deviceId, String myChartId) throws IOException {
        for (JsonElement element : usersFile().getAsJsonArray("patients")) {
            String id = string(element.getAsJsonObject(), "myChartId", "");
            if (id.isEmpty() || (myChartId != null && !myChartId.equals(id))) {
                continue;
            }
            OrionService.withPatientData(id, data -> {
                JsonArray links = tmhList(data, "googleFitLinks");
                for (int i = links.size() - 1; i >= 0; i--) {
                    if (string(links.get(i).getAsJsonObject(), "deviceId", "").equals(deviceId)) {
                        links.remove(i);
                    }
                }
                return null;
            });
        }
    }

    /** The array under key, added to the object when missing. */
    private static JsonArray tmhList(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static JsonObject tmhFlowsheet(JsonObject data, String episodeId) {
        for (JsonElement element : tmhList(data, "flowsheets")) {
            if (string(element.getAsJsonObject(), "episodeId", "").equals(episodeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject tmhRow(JsonObject flowsheet, String rowId) {
        for (JsonElement element : tmhList(flowsheet, "rows")) {
            if (string(element.getAsJsonObject(), "id", "").equals(rowId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The flowsheet's readings; seeded ones (daysFromToday + time) get their instant now. */
    private static JsonArray tmhReadings(JsonObject flowsheet) {
        JsonArray readings = tmhList(flowsheet, "readings");
        for (JsonElement element : readings) {
            JsonObject reading = element.getAsJsonObject();
            if (reading.has("daysFromToday")) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.add(java.util.Calendar.DAY_OF_MONTH, integer(reading, "daysFromToday", 0));
                String[] time = string(reading, "time", "08:00").split(":");
                calendar.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                calendar.set(java.util.Calendar.MINUTE, Integer.parseInt(time[1]));
                calendar.set(java.util.Calendar.SECOND, 0);
                String instant = tmhFormat(calendar.getTime());
                reading.addProperty("instantTaken", instant);
                reading.addProperty("originalInstantTaken", instant);
                reading.remove("daysFromToday");
                reading.remove("time");
            }
        }
        return readings;
    }

    private static int tmhNextLine(JsonArray readings, String rowId) {
        int line = 0;
        for (JsonElement element : readings) {
            if (string(element.getAsJsonObject(), "rowId", "").equals(rowId)) {
                line = Math.max(line, integer(element.getAsJsonObject(), "line", 0));
            }
        }
        return line + 1;
    }

    /** The number, when it is one and within the row's limits (a limit below 0 is none); else null. */
    private static Double tmhValue(JsonObject row, String text) {
        double value;
        try {
            value = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        double min = tmhDouble(row, "minValue");
        double max = tmhDouble(row, "maxValue");
        if (Double.isNaN(value) || Double.isInfinite(value) || (min >= 0 && value < min) || (max >= 0 && value > max)) {
            return null;
        }
        return value;
    }

    /** Not in the future, not before the flowsheet's start, not after its end. */
    private static boolean tmhInstantAllowed(JsonObject flowsheet, String instant) {
        java.util.Date taken = tmhParse(instant);
        if (taken == null || taken.getTime() > System.currentTimeMillis() + 60000L) {
            return false;
        }
        String day = instant.substring(0, 10);
        String startDate = string(flowsheet, "startDate", "");
        String endDate = string(flowsheet, "endDate", "");
        return (startDate.isEmpty() || day.compareTo(startDate) >= 0) && (endDate.isEmpty() || day.compareTo(endDate) <= 0);
    }

    private static double tmhDouble(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsDouble() : -1;
    }

    /** 120.0 as "120", 72.5 as "72.5". */
    private static String tmhNumber(double value) {
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String tmhStrings(String element, List<String> values) {
        StringBuilder xml = new StringBuilder("<" + element + ">");
        for (String value : values) {
            xml.append(tag("string", value));
        }
        return xml.append("</").append(element).append(">").toString();
    }

    /** The inner XML of each element with this local name. */
    private static List<String> tmhElements(String xml, String name) {
        List<String> elements = new ArrayList<>();
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL)
                .matcher(xml == null ? "" : xml);
        while (matcher.find()) {
            elements.add(matcher.group(1));
        }
        return elements;
    }

    private static String tmhFormat(java.util.Date date) {
        return new java.text.SimpleDateFormat(TMH_INSTANT, Locale.US).format(date);
    }

    private static java.util.Date tmhParse(String instant) {
        try {
            return instant == null || instant.length() < 19 ? null
                    : new java.text.SimpleDateFormat(TMH_INSTANT, Locale.US).parse(instant.substring(0, 19));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    // endregion

    // region Video visits

    /*
     * A video visit is a future visit whose "visits" entry (orion.json, by CSN) has "telemedicine":
     * true, an "fdiId" (the ID of its link), "earlyStartMinutes" (how early it can be joined) and a
     * "video" entry: the room VideoService opens (roomKey, pin, capacity, locked, provider,
     * greeting, replies, captions).
     */

    /** What a future appointment tells about its video visit: link ID, early-join window, joinable now. */
    private static String videoVisitXml(JsonObject visit, long when) {
        if (!bool(visit, "telemedicine", false)) {
            return "";
        }
        int earlyMinutes = integer(visit, "earlyStartMinutes", 15);
        long now = System.currentTimeMillis();
        boolean joinable = visit.has("video") && now >= when - earlyMinutes * 60000L
                && now <= when + integer(visit, "joinableMinutesAfterStart", 60) * 60000L;
        return tag("FdiID", String.valueOf(integer(visit, "fdiId", 0)))
                + tag("EarlyStartDuration", String.valueOf(earlyMinutes))
                + tag("CanJoinVideoVisit", String.valueOf(joinable));
    }

    /**
     * Extensibility/GetExtensibleLink: the link (fdiID) of a video visit, for the CSN and DAT of its
     * context. The link opens the visit's room for the signed-in user; an unknown link, visit or
     * DAT, or a visit not joinable now, gets an empty Url.
     */
    private static String videoVisitLink(Call call) throws PortalError {
        Patient patient = call.patient();
        String fdiId = call.text("fdiID");
        Map<String, String> context = new LinkedHashMap<>();
        Matcher item = Pattern.compile("<(?:\\w+:)?ContextItem(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?ContextItem>", Pattern.DOTALL)
                .matcher(call.body == null ? "" : call.body);
        while (item.find()) {
            context.put(firstText(item.group(1), "Name").toUpperCase(Locale.US), firstText(item.group(1), "Value"));
        }
        String csn = context.getOrDefault("CSN", "");
        String dat = context.getOrDefault("DAT", "");
        String user = call.session.user.isPatient ? call.session.user.self.name : patient.name;
        String url = OrionService.withPatientData(patient.accountId, data -> {
            JsonObject stored = storedAppointment(data, csn);
            if (stored == null || bool(stored, "cancelled", false)) {
                return "";
            }
            JsonObject visit = visit(data, stored);
            if (!dat.equals(string(visit, "dat", "")) || !fdiId.equals(String.valueOf(integer(visit, "fdiId", 0)))
                    || !videoVisitXml(visit, appointmentTime(stored)).contains("<CanJoinVideoVisit>true<")) {
                return "";
            }
            return VideoService.link(object(visit, "video").deepCopy(), user);
        });
        return "<GetExtensibleLinkResponse xmlns=\"" + NAMESPACE + "\">" + tag("Url", url) + tag("LaunchMode", "2")
                + "<whitelistedDomains><string>" + VideoService.HOST + "</string></whitelistedDomains></GetExtensibleLinkResponse>";
    }

    /** When a stored appointment takes place (as appointmentXml reckons it). */
    private static long appointmentTime(JsonObject stored) {
        if (stored.has("minutesFromNow")) {
            return (System.currentTimeMillis() / 60000L + stored.get("minutesFromNow").getAsInt()) * 60000L;
        }
        return visitTime(stored.get("daysFromToday").getAsInt(), string(stored, "time", "08:00"));
    }

    // endregion
}
