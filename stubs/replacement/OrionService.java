/*
 * Stands in for the app's own JSON server ("Orion", routes in
 * org.taltara.myhealth.orionapi.api.OrionEndpoint) under /orion/public/api/v1 on any host name.
 * It checks requests the way OrionConnectionAsyncTask sends them (X-API-Key, X-API-Timestamp and
 * the HMAC-SHA256 X-API-Signature; the user ticket in "Authentication: orionticket <ticket>"; the
 * proxy subject in X-Subject-Id) and answers from stubs/data/users.json (accounts, patients,
 * proxies, flags) and stubs/data/orion.json (settings and per-patient data), changing the copy it
 * holds in memory on calls that change things. Errors come back as the app expects them: HTTP 200
 * with {"meta": {"code", "errorCode", "errorMessage"}} (codes of OrionErrorCodes).
 * Each route is one line of the table in the static block; other parts add their routes there.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OrionService {

    public static final String PREFIX = "/orion/public/api/v1";
    private static final String ATTACHMENTS = "/attachments/";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    /** Who may call a route: a signed-in user, anybody (a user is used if present), anybody. */
    private enum Auth { USER, OPTIONAL, NONE }

    private interface Handler {
        JsonObject handle(Call call);
    }

    private static final class Route {
        final Auth auth;
        final Handler handler;

        Route(Auth auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request as the handlers see it. */
    private static final class Call {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        String ticket;
        JsonObject user;
        JsonObject patient;
        JsonObject data;
        String remoteAddress;

        String str(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** An error answer: meta code, Orion error code, message and extra top-level fields. */
    private static final class Fault extends RuntimeException {
        final int code;
        final int errorCode;
        final JsonObject extra = new JsonObject();

        Fault(int code, int errorCode, String message) {
            super(message);
            this.code = code;
            this.errorCode = errorCode;
        }
    }

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();

    static {
        // Login, audit, device
        route("POST /users/login", Auth.NONE, OrionService::login);
        route("POST /audit/mobile/login", Auth.USER, OrionService::loginAudit);
        route("POST /audit/mobile/logevent", Auth.OPTIONAL, OrionService::logEvent);
        route("POST /mobiledevice/self", Auth.USER, OrionService::registerDevice);
        route("GET /mobiledevice/data/self", Auth.NONE, c -> settings().getAsJsonObject("deviceData").deepCopy());
        route("GET /configuration", Auth.NONE, c -> with("securityQuestions", settings().get("securityQuestions")));
        route("GET /patients/getProxySubject", Auth.USER, c -> with("proxySubjectList", subjects(c.user)));
        // Credentials
        route("POST /users/password", Auth.USER, OrionService::changePassword);
        route("POST /users/securityquestion", Auth.USER, OrionService::changeSecurityQuestion);
        route("POST /credentials/authenticatedupdatepassword", Auth.USER, OrionService::authenticatedUpdatePassword);
        route("POST /credentials/forgotpassword", Auth.NONE, OrionService::forgotPassword);
        route("POST /credentials/securityanswer", Auth.NONE, OrionService::securityAnswer);
        route("POST /credentials/ticketupdatepassword", Auth.NONE, OrionService::ticketUpdatePassword);
        route("POST /credentials/sendresetlink", Auth.NONE, c -> notify(resetTicket(c, false), "passwordResetLink", null));
        route("POST /credentials/userinfo", Auth.NONE, OrionService::forgotUserName);
        route("POST /credentials/forgotuseremail", Auth.NONE, c -> notify(resetTicket(c, false), "userNameEmail", null));
        route("POST /credentials/forgotusersms", Auth.NONE, OrionService::forgotUserSms);
        // Two-factor authentication
        route("POST /users/generateTwoFactorLoginCode", Auth.NONE, OrionService::generateLoginCode);
        route("POST /users/verifyTwoFactorLoginCode", Auth.NONE, OrionService::verifyLoginCode);
        route("POST /users/enableTwoFactorAuth", Auth.USER, OrionService::enableTwoFactor);
        route("POST /users/verifyEnrollmentLoginCode", Auth.USER, OrionService::verifyEnrollment);
        route("POST /users/disableTwoFactorAuth", Auth.USER, OrionService::disableTwoFactor);
        route("GET /users/twoFactorStatus", Auth.USER, c -> with("twoFactorEnabled", twoFactor(c.user).get("enabled")));
        // Appointments and arrival
        route("GET /appointments/futureappointments", Auth.USER, c -> with("appointments", appointments(c.data, true)));
        route("POST /appointments/futureappointmentwithcsn", Auth.USER, c -> futureAppointment(appointment(c.data, c.str("payload"))));
        route("POST /appointments/futureappointmentwithcsnsurg", Auth.USER,
                c -> futureAppointment(appointment(c.data, c.str("surgeryCsn"))));
        route("POST /appointments/status", Auth.USER, c -> with("status", new JsonPrimitive(status(appointment(c.data, c.str("payload"))))));
        route("GET /appointments/arrivaltickets", Auth.USER, OrionService::arrivalTickets);
        route("POST /appointments/futureappointmentwithticket", Auth.NONE, c -> futureAppointment(byArrivalTicket(c)));
        route("POST /appointments/arrivedwithticket", Auth.NONE, c -> arrive(byArrivalTicket(c)));
        route("POST /appointments/arrivedLoggedin", Auth.USER, c -> arrive(appointment(c.data, c.str("csn"))));
        // Main screen
        route("GET /bulletin/outpatient", Auth.USER, c -> orion().getAsJsonObject("bulletins").getAsJsonObject("outpatient").deepCopy());
        route("GET /bulletin/inpatient", Auth.USER, c -> orion().getAsJsonObject("bulletins").getAsJsonObject("inpatient").deepCopy());
        route("POST /bedside/connect", Auth.USER, OrionService::inpatientConnect);
        route("GET /alerts", Auth.USER, OrionService::alerts);
        route("GET /fastpassoffers", Auth.USER, c -> with("fastpassOffers", list(c.data, "fastpassOffers")));
        route("GET /opennotes/appointmentnotes", Auth.USER, c -> with("response", with("visitdetails", list(c.data, "avsNotes"))));
        route("GET /medication/renewals", Auth.USER, c -> with("medicationList", list(c.data, "medicationRenewals")));
        // Alert center
        route("POST /datapipeline/getDPUnviewedEventsCountByContext", Auth.USER, OrionService::unviewedCount);
        route("GET /datapipeline/getAllDPEvents", Auth.USER, c -> with("eventClientDataList", events(c.data, null, true)));
        route("GET /datapipeline/getDPEventsByPatientId", Auth.USER, c -> with("eventClientDataList", events(c.data, null, true)));
        route("GET /datapipeline/alertTypeDescriptor/getAll", Auth.OPTIONAL,
                c -> with("alertTypeDescriptors", settings().get("alertTypeDescriptors")));
        route("POST /datapipeline/updateDPIsRead", Auth.USER, c -> setEvent(c, "is_read", "isRead"));
        route("POST /datapipeline/updateDPIsActive", Auth.USER, c -> setEvent(c, "is_active", "isActive"));
        route("POST /datapipeline/updateDPEventIsViewed", Auth.USER, c -> setEvent(c, "is_viewed", "isViewed"));
        route("POST /datapipeline/updateDPAllIsViewedByContext", Auth.USER, OrionService::allViewed);
        // Demographics
        route("GET /patient/getDemographics", Auth.USER, c -> with("response", demographics(c.patient, c.data)));
        route("POST /patient/updateDemographics", Auth.USER, OrionService::updateDemographics);
        route("GET /category/demographicsChoices", Auth.NONE, c -> settings().getAsJsonObject("demographicsChoices").deepCopy());
        // Sent messages
        route("POST /outbox/page", Auth.USER, OrionService::sentMessagesPage);
        route("POST /outbox", Auth.USER, c -> with("myHealthMessage", sentMessage(c, c.str("payload"))));
        route("POST /outbox/delete", Auth.USER, OrionService::deleteSentMessages);
    }

    private OrionService() {
    }

    public static void register(HttpServer server) {
        server.createContext(PREFIX, OrionService::handle);
    }

    // ---------------------------------------------------------------------------------------------
    // Views for tests
    // ---------------------------------------------------------------------------------------------

    /** The audit records received so far (login audits and logged events), oldest first. */
    public static List<JsonObject> auditLog() {
        synchronized (LOCK) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonElement record : state().audit) {
                copy.add(record.getAsJsonObject().deepCopy());
            }
            return copy;
        }
    }

    /** The last one-time code "sent" to a user (two-factor login or enrollment), or null. */
    public static String lastCodeSent(String username) {
        synchronized (LOCK) {
            return state().codes.get(username.toLowerCase(Locale.US));
        }
    }

    /** Drops every change and session; the data files are read again on the next request. */
    public static void reset() {
        synchronized (LOCK) {
            state = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Request handling
    // ---------------------------------------------------------------------------------------------

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String uriPath = exchange.getRequestURI().getRawPath();
            String rest = uriPath.substring(PREFIX.length());
            synchronized (LOCK) {
                if (rest.startsWith(ATTACHMENTS) && "GET".equals(exchange.getRequestMethod())) {
                    attachment(exchange, rest);
                    return;
                }
                JsonObject answer;
                try {
                    answer = answer(exchange, uriPath, rest, new String(raw, StandardCharsets.UTF_8));
                } catch (Fault fault) {
                    answer = fault.extra;
                    JsonObject meta = new JsonObject();
                    meta.addProperty("code", fault.code);
                    meta.addProperty("errorCode", fault.errorCode);
                    meta.addProperty("errorMessage", fault.getMessage());
                    answer.add("meta", meta);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", "No such route".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(HttpExchange exchange, String uriPath, String rest, String body) {
        Route route = ROUTES.get(exchange.getRequestMethod() + " " + rest);
        if (route == null) {
            return null;
        }
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = rest;
        call.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        String signedQuery = parseQuery(rawQuery, call.query);
        checkSignature(exchange, uriPath, "GET".equals(call.method) ? signedQuery : body);
        if (!body.isEmpty()) {
            try {
                call.body = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fault(400, 3000, "The request payload is not valid JSON");
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authentication");
        if (auth != null && auth.startsWith("orionticket")) {
            call.ticket = auth.substring("orionticket".length()).trim();
        }
        String username = call.ticket == null ? null : state().sessions.get(call.ticket);
        if (username != null) {
            call.user = user(username);
        }
        if (route.auth == Auth.USER && call.user == null) {
            throw new Fault(401, 5000, "Your session has ended. Please log in again.");
        }
        if (call.user != null) {
            call.patient = subject(call.user, exchange.getRequestHeaders().getFirst("X-Subject-Id"));
            call.data = patientData(call.patient);
        }
        JsonObject answer = route.handler.handle(call);
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        answer.add("meta", meta);
        return answer;
    }

    /**
     * The app signs timestamp.path[.query-or-body] with its secret; the query is signed as the app
     * built it, before the URL encoded it a second time.
     */
    private static void checkSignature(HttpExchange exchange, String uriPath, String signedExtra) {
        String key = exchange.getRequestHeaders().getFirst("X-API-Key");
        String timestamp = exchange.getRequestHeaders().getFirst("X-API-Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("X-API-Signature");
        String secret = null;
        for (JsonElement client : orion().getAsJsonArray("apiClients")) {
            if (client.getAsJsonObject().get("key").getAsString().equals(key)) {
                secret = client.getAsJsonObject().get("secret").getAsString();
            }
        }
        if (secret == null || timestamp == null || !timestamp.matches("\\d+") || signature == null) {
            throw new Fault(401, 2000, "The API credential is not valid");
        }
        String data = timestamp + "." + uriPath + (signedExtra == null || signedExtra.isEmpty() ? "" : "." + signedExtra);
        if (!hmac(secret, data).equals(signature)) {
            throw new Fault(401, 2001, "The API signature does not match");
        }
    }

    /** Fills values (decoded) and returns the query as it was signed. */
    private static String parseQuery(String rawQuery, Map<String, String> values) {
        if (rawQuery == null || rawQuery.isEmpty()) {
            return "";
        }
        StringBuilder signed = new StringBuilder();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair);
            String once = decode(eq >= 0 ? pair.substring(eq + 1) : "");
            values.put(name, decode(once));
            if (signed.length() > 0) {
                signed.append('&');
            }
            signed.append(name).append('=').append(once);
        }
        return signed.toString();
    }

    /** GET /attachments/{messageId}/{fileName}: the bytes of a sent message's attachment. */
    private static void attachment(HttpExchange exchange, String rest) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authentication");
        String ticket = auth == null ? "" : auth.replace("orionticket", "").trim();
        String username = state().sessions.get(ticket);
        String[] parts = rest.substring(ATTACHMENTS.length()).split("/", 2);
        if (username == null || parts.length < 2) {
            send(exchange, username == null ? 401 : 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject user = user(username);
        for (JsonObject patient : patientsOf(user)) {
            for (JsonElement message : list(patientData(patient), "sentMessages")) {
                JsonObject m = message.getAsJsonObject();
                if (!m.get("id").getAsString().equals(parts[0])) {
                    continue;
                }
                for (JsonElement attachment : m.getAsJsonArray("myHealthMessageAttachments")) {
                    JsonObject a = attachment.getAsJsonObject();
                    if (decode(parts[1]).equals(a.get("fileName").getAsString())) {
                        send(exchange, 200, a.has("mediaType") ? a.get("mediaType").getAsString() : "application/octet-stream",
                                Base64.getDecoder().decode(a.get("data").getAsString()));
                        return;
                    }
                }
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    // ---------------------------------------------------------------------------------------------
    // Login, audit, device
    // ---------------------------------------------------------------------------------------------

    private static JsonObject login(Call c) {
        JsonObject user = checkPassword(c.str("userName"), c.str("password"));
        JsonObject twoFactor = twoFactor(user);
        String globalSwitch = settings().get("twoFactorGlobalSwitch").getAsString();
        if (!"DISABLED".equals(globalSwitch) && bool(twoFactor, "enabled") && bool(twoFactor, "required")) {
            // The account comes with the second factor (verifyTwoFactorLoginCode).
            JsonObject answer = new JsonObject();
            answer.addProperty("twoFactorGlobalSwitch", globalSwitch);
            answer.addProperty("twoFactorRequired", true);
            answer.addProperty("twoFactorEnabled", true);
            return answer;
        }
        return account(user, newSession(user));
    }

    /** The user with that name and password; counts wrong passwords and locks the account. */
    private static JsonObject checkPassword(String username, String password) {
        JsonObject user = username == null ? null : user(username);
        if (user == null) {
            throw new Fault(401, 1000, "We could not find an account with that user name.");
        }
        if (bool(user, "deactivated")) {
            throw new Fault(401, 1012, "This account has been deactivated.");
        }
        if (bool(user, "merged")) {
            throw new Fault(401, 10017, "This account has been merged into another account.");
        }
        if (bool(user, "locked")) {
            throw new Fault(401, 1003, "This account is locked. Please reset your password.");
        }
        if (!user.get("password").getAsString().equals(password)) {
            int failures = (user.has("failedLogins") ? user.get("failedLogins").getAsInt() : 0) + 1;
            int remaining = settings().get("maxLoginAttempts").getAsInt() - failures;
            user.addProperty("failedLogins", failures);
            if (remaining <= 0) {
                user.addProperty("locked", true);
                throw new Fault(401, 1003, "This account is locked. Please reset your password.");
            }
            Fault fault = new Fault(401, 1002, "The user name or password is not correct.");
            fault.extra.addProperty("numberOfRemainingLoginAttempts", remaining);
            throw fault;
        }
        user.addProperty("failedLogins", 0);
        return user;
    }

    private static String newSession(JsonObject user) {
        String ticket = token("TKT");
        state().sessions.put(ticket, user.get("username").getAsString().toLowerCase(Locale.US));
        return ticket;
    }

    /** The account the app keeps after login: user, own chart and the charts it may act for. */
    private static JsonObject account(JsonObject user, String ticket) {
        JsonObject self = patient(user.get("patientId").getAsString());
        JsonObject twoFactor = twoFactor(user);
        JsonObject account = subjectEntry(self, user.get("relationshipId").getAsString());
        account.remove("relationshipId");
        account.remove("patient");
        account.addProperty("ticketId", ticket);
        account.addProperty("twoFactorGlobalSwitch", settings().get("twoFactorGlobalSwitch").getAsString());
        account.addProperty("twoFactorRequired", bool(twoFactor, "required"));
        account.addProperty("twoFactorEnabled", bool(twoFactor, "enabled"));
        account.addProperty("keepAliveTime", settings().get("keepAliveTime").getAsString());
        account.addProperty("needInsuranceUpdate", false);
        account.addProperty("unableToRetrieveProxy", false);
        account.addProperty("unableToRetrieveInsurance", false);
        account.add("insuranceCoverages", new JsonArray());
        account.add("person", person(self, user));
        JsonObject accountUser = new JsonObject();
        accountUser.addProperty("userName", user.get("username").getAsString());
        accountUser.addProperty("userStatus", "ACTIVE");
        accountUser.addProperty("userRole", "PATIENT");
        accountUser.addProperty("securityQuestion", user.get("securityQuestion").getAsString());
        accountUser.addProperty("tempPassword", bool(user, "tempPassword"));
        accountUser.addProperty("passwordExpired", bool(user, "passwordExpired"));
        accountUser.addProperty("firstTimeLogin", false);
        accountUser.add("person", person(self, user));
        JsonObject profile = new JsonObject();
        profile.addProperty("userLockedOut", false);
        accountUser.add("userProfile", profile);
        account.add("user", accountUser);
        account.add("proxySubjectList", subjects(user));
        return account;
    }

    private static JsonObject loginAudit(Call c) {
        JsonObject record = c.body.deepCopy();
        record.addProperty("type", "loginAudit");
        record.addProperty("user", c.user.get("username").getAsString());
        state().audit.add(record);
        return new JsonObject();
    }

    private static JsonObject logEvent(Call c) {
        JsonObject record = c.body.deepCopy();
        record.addProperty("type", "event");
        if (c.user != null) {
            record.addProperty("user", c.user.get("username").getAsString());
        }
        state().audit.add(record);
        return new JsonObject();
    }

    private static JsonObject registerDevice(Call c) {
        JsonObject device = c.body.deepCopy();
        JsonArray devices = c.user.has("devices") ? c.user.getAsJsonArray("devices") : new JsonArray();
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).getAsJsonObject().get("token").equals(device.get("token"))) {
                devices.remove(i);
            }
        }
        devices.add(device);
        c.user.add("devices", devices);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Credentials
    // ---------------------------------------------------------------------------------------------

    private static JsonObject changePassword(Call c) {
        if (!c.user.get("password").getAsString().equals(c.str("oldPassword"))) {
            throw new Fault(400, 1006, "The current password is not correct.");
        }
        setPassword(c.user, c.str("password"));
        return new JsonObject();
    }

    private static JsonObject authenticatedUpdatePassword(Call c) {
        setPassword(c.user, c.str("password"));
        return new JsonObject();
    }

    private static JsonObject changeSecurityQuestion(Call c) {
        if (!c.user.get("password").getAsString().equals(c.str("oldPassword"))) {
            throw new Fault(400, 1006, "The password is not correct.");
        }
        if (isBlank(c.str("question")) || isBlank(c.str("answer"))) {
            throw new Fault(400, 1007, "Please choose a question and give an answer.");
        }
        c.user.addProperty("securityQuestion", c.str("question"));
        c.user.addProperty("securityAnswer", c.str("answer"));
        return new JsonObject();
    }

    private static void setPassword(JsonObject user, String password) {
        if (isBlank(password) || password.length() < 8) {
            throw new Fault(400, 1005, "The new password does not meet the requirements.");
        }
        if (password.equals(user.get("password").getAsString())) {
            throw new Fault(400, 10014, "The new password must differ from the previous one.");
        }
        user.addProperty("password", password);
        user.addProperty("tempPassword", false);
        user.addProperty("passwordExpired", false);
        user.addProperty("locked", false);
        user.addProperty("failedLogins", 0);
    }

    private static JsonObject forgotPassword(Call c) {
        JsonObject user = c.str("userName") == null ? null : user(c.str("userName"));
        JsonObject self = user == null ? null : patient(user.get("patientId").getAsString());
        if (self == null || !sameDate(self, c.str("dateOfBirth")) || !self.getAsJsonObject("address").get("zipCode")
                .getAsString().equals(c.str("zip"))
                || (!isBlank(c.str("email")) && !c.str("email").equalsIgnoreCase(user.get("email").getAsString()))) {
            throw new Fault(404, 1000, "We could not find an account with that information.");
        }
        return ticketAnswer(user, "passwordReset");
    }

    private static JsonObject securityAnswer(Call c) {
        JsonObject ticket = resetTicket(c, false);
        JsonObject user = user(ticket.get("user").getAsString());
        if (!user.get("securityAnswer").getAsString().equalsIgnoreCase(String.valueOf(c.str("securityAnswer")).trim())) {
            throw new Fault(400, 1008, "The answer to the security question is not correct.");
        }
        ticket.addProperty("verified", true);
        return new JsonObject();
    }

    private static JsonObject ticketUpdatePassword(Call c) {
        JsonObject ticket = resetTicket(c, true);
        setPassword(user(ticket.get("user").getAsString()), c.str("password"));
        state().resetTickets.remove(ticket.get("id").getAsString());
        return new JsonObject();
    }

    private static JsonObject forgotUserName(Call c) {
        for (JsonElement element : users().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            JsonObject self = patient(user.get("patientId").getAsString());
            if (self.get("firstName").getAsString().equalsIgnoreCase(String.valueOf(c.str("firstName")).trim())
                    && self.get("lastName").getAsString().equalsIgnoreCase(String.valueOf(c.str("lastName")).trim())
                    && sameDate(self, c.str("dateOfBirth"))
                    && self.getAsJsonObject("address").get("zipCode").getAsString().equals(c.str("zip"))) {
                return ticketAnswer(user, "userNameLookup");
            }
        }
        throw new Fault(404, 1000, "We could not find an account with that information.");
    }

    private static JsonObject forgotUserSms(Call c) {
        JsonObject ticket = resetTicket(c, false);
        JsonObject user = user(ticket.get("user").getAsString());
        String mobile = phone(patient(user.get("patientId").getAsString()), "Mobile");
        String digits = mobile == null ? "" : mobile.replaceAll("\\D", "");
        if (digits.isEmpty() || !digits.endsWith(String.valueOf(c.str("suffix")))) {
            throw new Fault(404, 10016, "That phone number is not on file.");
        }
        return notify(ticket, "userNameSms", mobile);
    }

    /** A ticket for a user found by the forgot-password or forgot-user-name questions. */
    private static JsonObject ticketAnswer(JsonObject user, String type) {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", token("RST"));
        ticket.addProperty("ticketType", type);
        ticket.addProperty("user", user.get("username").getAsString().toLowerCase(Locale.US));
        ticket.addProperty("verified", false);
        state().resetTickets.put(ticket.get("id").getAsString(), ticket);
        JsonObject answer = new JsonObject();
        JsonObject shown = new JsonObject();
        shown.addProperty("id", ticket.get("id").getAsString());
        shown.addProperty("ticketType", type);
        answer.add("ticket", shown);
        JsonObject shownUser = new JsonObject();
        shownUser.addProperty("userName", user.get("username").getAsString());
        shownUser.addProperty("securityQuestion", user.get("securityQuestion").getAsString());
        shownUser.add("person", person(patient(user.get("patientId").getAsString()), user));
        answer.add("user", shownUser);
        return answer;
    }

    /** The reset/lookup ticket named in the body ({"ticket": {"id": ...}}). */
    private static JsonObject resetTicket(Call c, boolean mustBeVerified) {
        JsonElement sent = c.body.get("ticket");
        String id = sent != null && sent.isJsonObject() && sent.getAsJsonObject().has("id")
                ? sent.getAsJsonObject().get("id").getAsString() : null;
        JsonObject ticket = id == null ? null : state().resetTickets.get(id);
        if (ticket == null || (mustBeVerified && !bool(ticket, "verified"))) {
            throw new Fault(401, 5001, "This request has expired. Please start again.");
        }
        return ticket;
    }

    /** Records a message the server would have sent (e-mail or text). */
    private static JsonObject notify(JsonObject ticket, String kind, String to) {
        JsonObject record = new JsonObject();
        record.addProperty("type", kind);
        record.addProperty("user", ticket.get("user").getAsString());
        if (to != null) {
            record.addProperty("to", to);
        }
        state().audit.add(record);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Two-factor authentication
    // ---------------------------------------------------------------------------------------------

    private static JsonObject generateLoginCode(Call c) {
        JsonObject user = c.str("userName") == null ? null : user(c.str("userName"));
        if (user == null) {
            throw new Fault(404, 1000, "We could not find an account with that user name.");
        }
        JsonObject contact = null;
        for (JsonElement element : twoFactor(user).getAsJsonArray("contacts")) {
            if (element.getAsJsonObject().get("type").getAsString().equalsIgnoreCase(String.valueOf(c.str("sendType")))) {
                contact = element.getAsJsonObject();
            }
        }
        if (contact == null) {
            throw new Fault(400, 2007, "That contact method is not set up.");
        }
        state().codes.put(user.get("username").getAsString().toLowerCase(Locale.US), code());
        return with("contactMethod", contact.deepCopy());
    }

    private static JsonObject verifyLoginCode(Call c) {
        JsonObject user = c.str("userName") == null ? null : user(c.str("userName"));
        if (user == null) {
            throw new Fault(404, 1000, "We could not find an account with that user name.");
        }
        if (bool(user, "locked")) {
            throw new Fault(401, 1003, "This account is locked. Please reset your password.");
        }
        String key = user.get("username").getAsString().toLowerCase(Locale.US);
        String expected = state().codes.get(key);
        if (expected == null || !expected.equals(c.str("loginCode"))) {
            throw new Fault(400, 1005, "The code is not correct.");
        }
        state().codes.remove(key);
        return account(user, newSession(user));
    }

    private static JsonObject enableTwoFactor(Call c) {
        JsonObject twoFactor = twoFactor(c.user);
        JsonObject contact = new JsonObject();
        contact.addProperty("type", c.str("sendType"));
        contact.addProperty("contactInfo", c.str("target"));
        twoFactor.add("pendingContact", contact);
        state().codes.put(c.user.get("username").getAsString().toLowerCase(Locale.US), code());
        return with("contactMethod", contact.deepCopy());
    }

    private static JsonObject verifyEnrollment(Call c) {
        String key = c.user.get("username").getAsString().toLowerCase(Locale.US);
        JsonObject twoFactor = twoFactor(c.user);
        String expected = state().codes.get(key);
        if (expected == null || !expected.equals(c.str("loginCode")) || !twoFactor.has("pendingContact")) {
            throw new Fault(400, 1005, "The code is not correct.");
        }
        state().codes.remove(key);
        twoFactor.getAsJsonArray("contacts").add(twoFactor.remove("pendingContact"));
        twoFactor.addProperty("enabled", true);
        return new JsonObject();
    }

    private static JsonObject disableTwoFactor(Call c) {
        JsonObject twoFactor = twoFactor(c.user);
        twoFactor.addProperty("enabled", false);
        twoFactor.addProperty("required", false);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Appointments and arrival
    // ---------------------------------------------------------------------------------------------

    /** The patient's appointments with real dates (from daysFromToday and time), soonest first. */
    private static JsonArray appointments(JsonObject data, boolean futureOnly) {
        List<JsonObject> result = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (JsonElement element : list(data, "appointments")) {
            JsonObject stored = element.getAsJsonObject();
            if (bool(stored, "cancelled") || (futureOnly && stored.get("daysFromToday").getAsInt() < 0)) {
                continue;
            }
            result.add(served(stored));
        }
        result.sort((a, b) -> Long.compare(Long.parseLong(a.get("appointmentDateTime").getAsString()),
                Long.parseLong(b.get("appointmentDateTime").getAsString())));
        JsonArray array = new JsonArray();
        result.forEach(array::add);
        return array;
    }

    private static JsonObject served(JsonObject stored) {
        JsonObject appointment = stored.deepCopy();
        Calendar when = Calendar.getInstance();
        String[] time = stored.get("time").getAsString().split(":");
        when.add(Calendar.DAY_OF_YEAR, stored.get("daysFromToday").getAsInt());
        when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        when.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        appointment.addProperty("appointmentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(when.getTime()));
        appointment.addProperty("appointmentTime", new SimpleDateFormat("HH:mm", Locale.US).format(when.getTime()));
        appointment.addProperty("appointmentDateTime", String.valueOf(when.getTimeInMillis()));
        appointment.remove("arrivalTicket");
        appointment.remove("daysFromToday");
        appointment.remove("time");
        return appointment;
    }

    private static JsonObject appointment(JsonObject data, String csn) {
        for (JsonElement element : list(data, "appointments")) {
            JsonObject stored = element.getAsJsonObject();
            if (stored.get("csn").getAsString().equals(csn) && !bool(stored, "cancelled")) {
                return stored;
            }
        }
        throw new Fault(404, 2002, "We could not find that appointment.");
    }

    private static JsonObject futureAppointment(JsonObject stored) {
        JsonObject answer = with("appointment", served(stored));
        answer.addProperty("disclaimer", "");
        answer.add("disclosures", new JsonArray());
        return answer;
    }

    private static String status(JsonObject stored) {
        return stored.has("status") ? stored.get("status").getAsString() : "Scheduled";
    }

    private static JsonObject arrivalTickets(Call c) {
        JsonArray tickets = new JsonArray();
        for (JsonElement element : appointments(c.data, true)) {
            JsonObject stored = appointment(c.data, element.getAsJsonObject().get("csn").getAsString());
            if (stored.has("arrivalTicket") && !"Arrived".equals(status(stored))) {
                JsonObject ticket = new JsonObject();
                ticket.addProperty("a", stored.get("arrivalTicket").getAsString());
                ticket.addProperty("b", stored.get("csn").getAsString());
                tickets.add(ticket);
            }
        }
        return with("response", tickets);
    }

    /** The appointment an arrival ticket ({"id": ...} in the body) was issued for, any patient. */
    private static JsonObject byArrivalTicket(Call c) {
        String id = c.str("id");
        for (Map.Entry<String, JsonElement> patient : orion().getAsJsonObject("patients").entrySet()) {
            for (JsonElement element : list(patient.getValue().getAsJsonObject(), "appointments")) {
                JsonObject stored = element.getAsJsonObject();
                if (stored.has("arrivalTicket") && stored.get("arrivalTicket").getAsString().equals(id)) {
                    return stored;
                }
            }
        }
        throw new Fault(401, 5000, "This arrival link is no longer valid.");
    }

    private static JsonObject arrive(JsonObject stored) {
        stored.addProperty("status", "Arrived");
        JsonObject answer = new JsonObject();
        answer.addProperty("arrived", true);
        answer.addProperty("csn", stored.get("csn").getAsString());
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // Main screen, alert center
    // ---------------------------------------------------------------------------------------------

    private static JsonObject inpatientConnect(Call c) {
        JsonObject answer = new JsonObject();
        JsonArray admissions = new JsonArray();
        if (bool(c.patient, "hospitalAdmitted") && c.data.has("inpatient")) {
            admissions = c.data.getAsJsonObject("inpatient").getAsJsonArray("admissions").deepCopy();
            String bedsideTicket = token("BED");
            state().bedsideTickets.put(bedsideTicket, c.patient.get("patientId").getAsString());
            answer.addProperty("ticket", bedsideTicket);
        } else {
            answer.addProperty("ticket", "");
        }
        answer.add("admissions", admissions);
        return answer;
    }

    /** Badge counts: upcoming appointments counted, the rest as kept for the patient. */
    private static JsonObject alerts(Call c) {
        JsonObject general = new JsonObject();
        JsonObject counts = c.data.has("alerts") ? c.data.getAsJsonObject("alerts") : new JsonObject();
        for (Map.Entry<String, JsonElement> count : counts.entrySet()) {
            general.add(count.getKey(), alert(count.getKey(), count.getValue().getAsInt()));
        }
        general.add("UpcomingAppointments", alert("UpcomingAppointments", appointments(c.data, true).size()));
        return with("response", with("generalAlerts", general));
    }

    private static JsonObject alert(String type, int count) {
        JsonObject alert = new JsonObject();
        alert.addProperty("myHealthAlertType", type);
        alert.addProperty("count", count);
        return alert;
    }

    private static JsonArray events(JsonObject data, String context, boolean activeOnly) {
        JsonArray result = new JsonArray();
        for (JsonElement element : list(data, "pipelineEvents")) {
            JsonObject event = element.getAsJsonObject();
            if ((activeOnly && !bool(event, "is_active"))
                    || (context != null && event.has("context") && !context.equalsIgnoreCase(event.get("context").getAsString()))) {
                continue;
            }
            result.add(event);
        }
        return result;
    }

    private static JsonObject unviewedCount(Call c) {
        int count = 0;
        for (JsonElement event : events(c.data, c.str("context"), true)) {
            if (!bool(event.getAsJsonObject(), "is_viewed")) {
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("unviewedEventsCount", count);
        return answer;
    }

    private static JsonObject setEvent(Call c, String field, String bodyKey) {
        String id = c.str("eventId");
        for (JsonElement element : list(c.data, "pipelineEvents")) {
            JsonObject event = element.getAsJsonObject();
            if (event.get("event_id").getAsString().equals(id)) {
                event.addProperty(field, !c.body.has(bodyKey) || c.body.get(bodyKey).getAsBoolean());
                return new JsonObject();
            }
        }
        throw new Fault(404, 2004, "We could not find that alert.");
    }

    private static JsonObject allViewed(Call c) {
        for (JsonElement event : events(c.data, c.str("context"), false)) {
            event.getAsJsonObject().addProperty("is_viewed", true);
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Demographics
    // ---------------------------------------------------------------------------------------------

    private static JsonObject demographics(JsonObject patient, JsonObject data) {
        JsonObject demographics = data.has("demographics") ? data.getAsJsonObject("demographics").deepCopy() : new JsonObject();
        JsonObject legalName = new JsonObject();
        legalName.addProperty("firstName", patient.get("firstName").getAsString());
        legalName.addProperty("lastName", patient.get("lastName").getAsString());
        demographics.add("legalName", legalName);
        JsonObject address = patient.getAsJsonObject("address").deepCopy();
        address.add("phones", patient.get("phones").deepCopy());
        JsonArray emails = new JsonArray();
        emails.add(patient.get("email").getAsString());
        address.add("emails", patient.has("emails") ? patient.get("emails").deepCopy() : emails);
        demographics.add("address", address);
        demographics.addProperty("dob", patient.get("dateOfBirth").getAsString());
        demographics.addProperty("gender", demographics.has("gender") ? demographics.get("gender").getAsString()
                : patient.get("gender").getAsString());
        demographics.addProperty("preferredName", patient.get("preferredFirstName").getAsString());
        return demographics;
    }

    private static JsonObject updateDemographics(Call c) {
        JsonObject address = c.body.has("address") ? c.body.getAsJsonObject("address") : new JsonObject();
        JsonObject stored = c.patient.getAsJsonObject("address");
        for (String key : new String[]{"addressLines", "city", "county", "usState", "zipCode", "country"}) {
            if (address.has(key) && !address.get(key).isJsonNull()) {
                stored.add(key, address.get(key).deepCopy());
            }
        }
        if (address.has("addressLines") && address.getAsJsonArray("addressLines").size() > 0) {
            stored.add("street", address.getAsJsonArray("addressLines").get(0));
        }
        if (address.has("phones") && address.getAsJsonArray("phones").size() > 0) {
            c.patient.add("phones", address.get("phones").deepCopy());
        }
        if (address.has("emails") && address.getAsJsonArray("emails").size() > 0) {
            c.patient.add("emails", address.get("emails").deepCopy());
            c.patient.add("email", address.getAsJsonArray("emails").get(0));
        }
        if (c.body.has("preferredName") && !c.body.get("preferredName").isJsonNull()) {
            c.patient.add("preferredFirstName", c.body.get("preferredName"));
        }
        JsonObject demographics = c.data.has("demographics") ? c.data.getAsJsonObject("demographics") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : c.body.entrySet()) {
            if (!entry.getKey().equals("address") && !entry.getKey().equals("preferredName") && !entry.getValue().isJsonNull()) {
                demographics.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        c.data.add("demographics", demographics);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Sent messages
    // ---------------------------------------------------------------------------------------------

    private static final int PAGE_SIZE = 20;

    /** A page of sent messages, newest first, starting at the message id given (or the newest). */
    private static JsonObject sentMessagesPage(Call c) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement element : list(c.data, "sentMessages")) {
            messages.add(element.getAsJsonObject());
        }
        messages.sort((a, b) -> b.get("dateTimeSent").getAsString().compareTo(a.get("dateTimeSent").getAsString()));
        String begin = c.str("payload");
        int start = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).get("id").getAsString().equals(begin)) {
                start = i;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(messages.size(), start + PAGE_SIZE); i++) {
            page.add(withAttachmentUrls(messages.get(i)));
        }
        JsonObject mailbox = new JsonObject();
        boolean more = start + PAGE_SIZE < messages.size();
        mailbox.addProperty("more", more);
        mailbox.addProperty("currentPageBeginMessageId", page.size() > 0 ? messages.get(start).get("id").getAsString() : "");
        mailbox.addProperty("nextPageBeginMessageId", more ? messages.get(start + PAGE_SIZE).get("id").getAsString() : "");
        mailbox.add("messageList", page);
        return with("myHealthMailboxPage", mailbox);
    }

    private static JsonObject sentMessage(Call c, String id) {
        for (JsonElement element : list(c.data, "sentMessages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("id").getAsString().equals(id)) {
                message.addProperty("read", true);
                return withAttachmentUrls(message);
            }
        }
        throw new Fault(404, 2002, "We could not find that message.");
    }

    private static JsonObject withAttachmentUrls(JsonObject stored) {
        JsonObject message = stored.deepCopy();
        JsonArray attachments = new JsonArray();
        for (JsonElement element : message.getAsJsonArray("myHealthMessageAttachments")) {
            JsonObject attachment = element.getAsJsonObject();
            attachment.remove("data");
            attachment.addProperty("parentMessageId", message.get("id").getAsString());
            attachment.addProperty("url", PREFIX + ATTACHMENTS + message.get("id").getAsString() + "/"
                    + attachment.get("fileName").getAsString());
            attachments.add(attachment);
        }
        message.add("myHealthMessageAttachments", attachments);
        message.addProperty("myHealthAttachments", attachments.size() > 0);
        return message;
    }

    private static JsonObject deleteSentMessages(Call c) {
        JsonArray ids = c.body.has("list") ? c.body.getAsJsonArray("list") : new JsonArray();
        JsonArray messages = list(c.data, "sentMessages");
        int before = messages.size();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (ids.contains(messages.get(i).getAsJsonObject().get("id"))) {
                messages.remove(i);
            }
        }
        if (messages.size() == before) {
            throw new Fault(404, 2002, "We could not find that message.");
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Users and patients
    // ---------------------------------------------------------------------------------------------

    private static JsonObject user(String username) {
        for (JsonElement element : users().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject patient(String patientId) {
        for (JsonElement element : users().getAsJsonArray("patients")) {
            if (element.getAsJsonObject().get("patientId").getAsString().equals(patientId)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalStateException("users.json names patient " + patientId + " but does not list it");
    }

    private static List<JsonObject> patientsOf(JsonObject user) {
        List<JsonObject> patients = new ArrayList<>();
        patients.add(patient(user.get("patientId").getAsString()));
        for (JsonElement proxy : user.getAsJsonArray("proxies")) {
            patients.add(patient(proxy.getAsJsonObject().get("patientId").getAsString()));
        }
        return patients;
    }

    /** The chart a request is for: the user's own, or a proxy subject's by relationship id. */
    private static JsonObject subject(JsonObject user, String relationshipId) {
        if (relationshipId == null || relationshipId.isEmpty()
                || relationshipId.equals(user.get("relationshipId").getAsString())) {
            return patient(user.get("patientId").getAsString());
        }
        for (JsonElement proxy : user.getAsJsonArray("proxies")) {
            if (proxy.getAsJsonObject().get("relationshipId").getAsString().equals(relationshipId)) {
                return patient(proxy.getAsJsonObject().get("patientId").getAsString());
            }
        }
        throw new Fault(404, 1009, "We could not find that patient.");
    }

    private static JsonObject patientData(JsonObject patient) {
        JsonObject patients = orion().getAsJsonObject("patients");
        String id = patient.get("patientId").getAsString();
        if (!patients.has(id)) {
            patients.add(id, new JsonObject());
        }
        return patients.getAsJsonObject(id);
    }

    /** The user's own chart and the proxy subjects, as the account lists them. */
    private static JsonArray subjects(JsonObject user) {
        JsonArray subjects = new JsonArray();
        subjects.add(subjectEntry(patient(user.get("patientId").getAsString()), user.get("relationshipId").getAsString()));
        for (JsonElement proxy : user.getAsJsonArray("proxies")) {
            JsonObject p = proxy.getAsJsonObject();
            JsonObject subject = subjectEntry(patient(p.get("patientId").getAsString()), p.get("relationshipId").getAsString());
            subject.addProperty("relationship", p.has("relationship") ? p.get("relationship").getAsString() : "");
            subjects.add(subject);
        }
        return subjects;
    }

    private static JsonObject subjectEntry(JsonObject patient, String relationshipId) {
        JsonObject subject = new JsonObject();
        subject.addProperty("relationshipId", relationshipId);
        subject.addProperty("myChartId", patient.get("myChartId").getAsString());
        subject.addProperty("mrn", patient.get("mrn").getAsString());
        JsonObject patientId = new JsonObject();
        patientId.addProperty("id", patient.get("patientId").getAsString());
        patientId.addProperty("type", patient.get("patientIdType").getAsString());
        JsonObject proxyPatient = new JsonObject();
        proxyPatient.add("patientId", patientId);
        proxyPatient.add("person", person(patient, null));
        subject.add("patient", proxyPatient);
        JsonObject security = new JsonObject();
        security.addProperty("profileId", "SP-" + patient.get("patientId").getAsString());
        security.add("features", patient.get("securityFeatures").deepCopy());
        security.addProperty("accessClass", "PATIENT");
        subject.add("securityProfile", security);
        subject.addProperty("hospitalAdmitted", bool(patient, "hospitalAdmitted"));
        subject.addProperty("emergencyRoomAdmitted", bool(patient, "emergencyRoomAdmitted"));
        subject.addProperty("admittedLocation", patient.has("admittedLocation") ? patient.get("admittedLocation").getAsString() : "");
        subject.addProperty("admittedCsn", patient.has("admittedCsn") ? patient.get("admittedCsn").getAsString() : "");
        subject.addProperty("surgeryAdmissionCsn", "");
        subject.addProperty("hasSurgeryToday", false);
        return subject;
    }

    private static JsonObject person(JsonObject patient, JsonObject user) {
        JsonObject name = new JsonObject();
        name.addProperty("firstName", patient.get("firstName").getAsString());
        name.addProperty("lastName", patient.get("lastName").getAsString());
        name.addProperty("preferredFirstName", patient.get("preferredFirstName").getAsString());
        name.addProperty("displayName", patient.get("firstName").getAsString() + " " + patient.get("lastName").getAsString());
        JsonObject person = new JsonObject();
        person.add("name", name);
        person.addProperty("email", patient.get("email").getAsString());
        person.addProperty("dateOfBirth", patient.get("dateOfBirth").getAsString());
        person.addProperty("gender", patient.get("gender").getAsString());
        if (user != null) {
            person.addProperty("epicUsername", user.get("username").getAsString());
        }
        person.add("phones", patient.get("phones").deepCopy());
        return person;
    }

    private static String phone(JsonObject patient, String type) {
        for (JsonElement phone : patient.getAsJsonArray("phones")) {
            if (phone.getAsJsonObject().get("phoneType").getAsString().equalsIgnoreCase(type)) {
                return phone.getAsJsonObject().get("phoneNumber").getAsString();
            }
        }
        return null;
    }

    private static JsonObject twoFactor(JsonObject user) {
        if (!user.has("twoFactor")) {
            JsonObject twoFactor = new JsonObject();
            twoFactor.add("contacts", new JsonArray());
            user.add("twoFactor", twoFactor);
        }
        return user.getAsJsonObject("twoFactor");
    }

    /** Dates as the app sends them (yyyy-MM-dd or MM/dd/yyyy) against the patient's. */
    private static boolean sameDate(JsonObject patient, String date) {
        if (date == null) {
            return false;
        }
        String dob = patient.get("dateOfBirth").getAsString();
        String[] parts = dob.split("-");
        return date.trim().equals(dob) || date.trim().equals(parts[1] + "/" + parts[2] + "/" + parts[0]);
    }

    // ---------------------------------------------------------------------------------------------
    // State and small helpers
    // ---------------------------------------------------------------------------------------------

    private static final class State {
        final JsonObject users = read("users.json");
        final JsonObject orion = read("orion.json");
        final Map<String, String> sessions = new HashMap<>();
        final Map<String, String> bedsideTickets = new HashMap<>();
        final Map<String, JsonObject> resetTickets = new HashMap<>();
        final Map<String, String> codes = new HashMap<>();
        final JsonArray audit = new JsonArray();
    }

    private static State state;

    private static State state() {
        if (state == null) {
            state = new State();
        }
        return state;
    }

    private static JsonObject users() {
        return state().users;
    }

    private static JsonObject orion() {
        return state().orion;
    }

    private static JsonObject settings() {
        return orion().getAsJsonObject("settings");
    }

    private static JsonObject read(String name) {
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("stubs.data", "stubs/data"), name),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stubs data file " + name, e);
        }
    }

    private static void route(String methodAndPath, Auth auth, Handler handler) {
        ROUTES.put(methodAndPath, new Route(auth, handler));
    }

    private static JsonArray list(JsonObject data, String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value == null ? new JsonArray() : value.deepCopy());
        return object;
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsBoolean();
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String token(String prefix) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return prefix + "-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String code() {
        return String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
    }

    private static String hmac(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return value;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.close();
        }
    }
}
