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
        route("GET /fastpassoffers", Auth.USER, OrionService::fastPassOffers);
        route("GET /opennotes/appointmentnotes", Auth.USER, c -> with("response", with("visitdetails", list(c.data, "avsNotes"))));
        route("GET /medication/renewals", Auth.USER, c -> with("response", with("medicationList", list(c.data, "medicationRenewals"))));
        // Appointments and visits: the after-visit summary of a past visit
        route("GET /patientencounter/visitsummary", Auth.USER, OrionService::visitSummary);
        // Alert center
        route("POST /datapipeline/getDPUnviewedEventsCountByContext", Auth.USER, OrionService::unviewedCount);
        route("GET /datapipeline/getAllDPEvents", Auth.USER, c -> with("eventClientDataList", events(c.data, null, true)));
        route("GET /datapipeline/getDPEventsByPatientId", Auth.USER, c -> with("eventClientDataList", events(c.data, null, true)));
        route("GET /datapipeline/alertTypeDescriptor/getAll", Auth.OPTIONAL,
                c -> with("eventTypeDescriptorList", settings().get("eventTypeDescriptors")));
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
        // Messages: drafts; sending one moves it to the sent messages
        route("GET /messagedraft/drafts", Auth.USER, c -> with("myHealthMessageList", drafts(c.data)));
        route("POST /messagedraft/draft", Auth.USER, c -> with("myHealthMessage", draft(c, c.str("payload"))));
        route("POST /messagedraft", Auth.USER, OrionService::saveDraft);
        route("POST /messagedraft/send", Auth.USER, OrionService::sendDraft);
        route("POST /messagedraft/delete", Auth.USER, OrionService::deleteDraft);
        route("POST /messagedraft/attachment", Auth.USER, OrionService::saveDraftAttachment);
        route("POST /messagedraft/attachment/delete", Auth.USER, OrionService::deleteDraftAttachment);
        // Ordered tests: the patient's open orders and referrals, with the chart's MRN
        route("GET /openOrders/enhanced", Auth.USER, OrionService::orderedTests);
        // Immunizations, medications, procedures, patient education
        route("GET /immunization/getImmunizationList", Auth.USER, c -> with("immunizationList", careImmunizations(c.data)));
        route("POST /immunization/getImmunizationDetails", Auth.USER, c -> careImmunizationDetails(c.data, c.str("payload")));
        route("GET /medication/getPatientMedicationAndPharmacies", Auth.USER, OrionService::careMedicationsAndPharmacies);
        route("POST /medication/filePatientMedAllergy", Auth.USER, OrionService::careFileMedsAllergies);
        route("GET /allergy/getPatientAllergyList", Auth.USER, c -> with("allergyList", list(c.data, "allergyList")));
        route("POST /surgery/allSurgeries", Auth.USER, c -> with("surgeryCaseList", careSurgeries(c.data, "all")));
        route("GET /surgery/futureSurgeries", Auth.USER, c -> with("surgeryCaseList", careSurgeries(c.data, "future")));
        route("POST /surgery/pastSurgeries", Auth.USER, c -> with("surgeryCaseList", careSurgeries(c.data, "past")));
        route("POST /surgery/getSurgeryData", Auth.USER, OrionService::careSurgeryStatus);
        route("POST /patienteducation/encounterlist", Auth.USER, c -> with("response", careEducationEncounters(c.data)));
        route("POST /patienteducation/saveanswer", Auth.USER, OrionService::careSaveEducationAnswer);
        route("POST /patienteducation/sendanswer", Auth.USER, OrionService::careSendEducationAnswers);
        // Billing, payments and insurance: saved payment methods, payments against the billing
        // accounts the portal's billing services list, external payment sessions, encryption, and the
        // insurance coverages with their card photos
        route("POST /mychartapi/billing/savedpaymentmethod", Auth.USER, OrionService::billSavedPaymentMethods);
        route("POST /mychartapi/billing/postpaymentv2", Auth.USER, OrionService::billPostPayment);
        route("POST /mychartapi/billing/externalpaymenturl", Auth.USER, OrionService::billExternalPaymentUrl);
        route("POST /mychartapi/billing/externalpaymentresult", Auth.USER, OrionService::billExternalPaymentResult);
        route("POST /mychartapi/billing/clearexternalpaymentsession", Auth.USER, OrionService::billClearExternalPayment);
        route("POST /epicencryption", Auth.USER, OrionService::billEncryption);
        route("POST /echeckin/insurance", Auth.USER, c -> with("insuranceCoverages", insCoverages(c.data, null, false)));
        route("POST /echeckin/insurance/noimages", Auth.USER, c -> with("insuranceCoverages", insCoverages(c.data, null, false)));
        route("POST /echeckin/insurance/cardimages", Auth.USER, c -> with("insuranceCoverages", insCoverages(c.data, c.str("coverageID"), true)));
        route("POST /echeckin/updateCard", Auth.USER, OrionService::insUpdateCard);
        route("POST /echeckin/updateInsurance", Auth.USER, OrionService::insUpdateInsurance);
        // Maps, wayfinding and arrival: the departments' arrival beacons, the hospital
        // location a wayfinding beacon is in, and the locations offered for wayfinding
        route("GET /meridianbeacon/getdepartmentbeacons", Auth.NONE, c -> with("departmentBeacons", wayfinding().get("departmentBeacons")));
        route("POST /meridianbeacon/getbeaconinfo", Auth.NONE, OrionService::wayBeaconInfo);
        route("GET /meridianbeacon/getbeaconlocations", Auth.NONE, c -> with("beaconLocations", wayfinding().get("beaconLocations")));
        // Campaign arrival: the department campaign of a maps campaign, or those of a department
        route("POST /departmentCampaign/lookupByCampaignId", Auth.NONE, c -> wayCampaigns("CAMPAIGN_ID", c.str("payload")));
        route("POST /departmentCampaign/lookupByDepartmentId", Auth.NONE, c -> wayCampaigns("DEPARTMENT_ID", c.str("payload")));
        // (hgeo) "I'm Nearby": the patient, inside the geofence of the visit's department, signs in
        route("POST /appointments/signinLoggedin", Auth.USER, c -> waySignIn(appointment(c.data, c.str("csn"))));
        // E-check-in, documents and e-signature: check-in status and steps, the visit's
        // medicines, pharmacies and allergies, insurance payors, documents to sign (also by link), a
        // visit's questionnaires by link
        route("POST /echeckin/status", Auth.USER, c -> with("echeckinStatus", eciStatus(eciAppointment(c))));
        route("POST /echeckin/updateStatus", Auth.USER, OrionService::eciUpdateStatus);
        route("POST /echeckin/updateStatusSurg", Auth.USER, OrionService::eciUpdateStatus);
        route("POST /medication/getPatientMedicationAndPharmacies", Auth.USER, OrionService::eciMedicationsAndPharmacies);
        route("POST /medication/searchMedications", Auth.USER, OrionService::eciSearchMedications);
        route("POST /medication/addPatientMedication", Auth.USER, OrionService::eciAddMedication);
        route("POST /medication/deletePatientMedication", Auth.USER, OrionService::eciDeleteRestoreMedication);
        route("POST /pharmacy/searchPharmacies", Auth.USER, OrionService::eciSearchPharmacies);
        route("POST /pharmacy/updatePharmacyList", Auth.USER, OrionService::eciUpdatePharmacy);
        route("POST /allergy/searchAllergies", Auth.USER, OrionService::eciSearchAllergies);
        route("POST /category/categoryLists", Auth.USER, OrionService::eciCategoryList);
        route("POST /allergy/addPatientAllergy", Auth.USER, OrionService::eciAddAllergy);
        route("POST /allergy/deletePatientAllergy", Auth.USER, OrionService::eciDeleteRestoreAllergy);
        route("GET /insurance/payors", Auth.USER, OrionService::eciPayors);
        route("POST /insurance/payors", Auth.USER, OrionService::eciPayors);
        route("POST /esignature/getdocuments", Auth.USER, OrionService::esigDocumentList);
        route("POST /esignature/getdocument", Auth.USER, OrionService::esigDocument);
        route("POST /esignature/savedocuments", Auth.USER, c -> esigSave(c.patient, c.data, c.body, null));
        route("POST /esignature/getdocumentsfromtoken", Auth.NONE, OrionService::esigDocumentsFromToken);
        route("POST /esignature/getsingledocumentfromtoken", Auth.NONE, OrionService::esigDocumentFromToken);
        route("POST /esignature/savedocumentsfromtoken", Auth.NONE, OrionService::esigSaveFromToken);
        route("POST /patientQuestionnaires/retrieveLinkFromToken", Auth.NONE, OrionService::questionnaireLink);
        route("GET /esignature/clientipaddress", Auth.OPTIONAL, c -> with("response", with("text", new JsonPrimitive(c.remoteAddress))));
        // Account management: new accounts by access code, by credit card or credit history
        // (KBA questions) and by SMS sign-up; each creates the account in users.json's copy
        route("POST /patients/accesscode/lookup", Auth.NONE, OrionService::acctAccessCodeLookup);
        route("POST /patients/account/create", Auth.NONE, OrionService::acctCreateWebAccount);
        route("POST /patients/lookup", Auth.NONE, OrionService::acctLookupPatient);
        route("POST /patients/create", Auth.NONE, OrionService::acctCreatePatient);
        route("POST /creditcards/verify", Auth.NONE, OrionService::acctVerifyCreditCard);
        route("POST /persons/kbaquestions/retrieve", Auth.NONE, OrionService::acctKbaQuestions);
        route("POST /persons/kbaquestions/verify", Auth.NONE, OrionService::acctVerifyKba);
        route("POST /signup/lookup", Auth.NONE, OrionService::acctSmsLookup);
        route("POST /signup/sendActivationCode", Auth.NONE, OrionService::acctSendActivationCode);
        route("POST /signup/validateVerificationCode", Auth.NONE, OrionService::acctValidateCode);
        // Scheduling: visit types and tickets, visit questionnaires and decision trees, the
        // slots of a visit or a panel, review (the slot is held) and booking, ticket decline, the
        // on-demand video visit of quick scheduling (logic in SchedulingService)
        route("GET /directScheduling/newVisitproviders", Auth.USER, c -> schedCall(() -> SchedulingService.visitProviders(orion(), c.data)));
        route("GET /directScheduling/visitproviders", Auth.USER, c -> schedCall(() -> SchedulingService.visitProviders(orion(), c.data)));
        route("GET /directScheduling/schedulingTickets", Auth.USER, c -> schedCall(() -> SchedulingService.visitProviders(orion(), c.data)));
        route("GET /appointments/scheduleticketdeclinereasons", Auth.USER,
                c -> with("declineReasonList", orion().getAsJsonObject("scheduling").get("declineReasons")));
        route("POST /appointments/declinescheduleticket", Auth.USER, c -> schedCall(() -> SchedulingService.declineTicket(orion(), c.data, c.body)));
        route("POST /appointments/visitquestionnaire", Auth.USER, c -> schedCall(() -> SchedulingService.visitQuestionnaire(orion(), c.body)));
        route("POST /directScheduling/decisionTreeScheduling", Auth.USER, c -> schedCall(() -> SchedulingService.decisionTree(orion(), c.body)));
        route("POST /directScheduling/slots", Auth.USER, c -> schedCall(() -> c.body.has("multiAppointments")
                ? SchedulingService.panelSlots(orion(), c.patient, c.body) : SchedulingService.slots(orion(), c.patient, c.data, c.body)));
        route("POST /directScheduling/confirm", Auth.USER, c -> schedCall(() -> c.body.has("multiAppointments")
                ? SchedulingService.panelConfirm(orion(), c.patient, c.data, c.body) : SchedulingService.confirm(orion(), c.patient, c.data, c.body)));
        route("POST /directScheduling/releaseSlot", Auth.USER, c -> schedCall(() -> {
            SchedulingService.release(orion(), c.str("reservationKey") == null ? "" : c.str("reservationKey"));
            return new JsonObject();
        }));
        route("GET /directScheduling/clearcache", Auth.USER, c -> new JsonObject());
        route("GET /appointments/futureappointment/ondemand", Auth.USER, c -> schedCall(() -> SchedulingService.onDemandAppointment(orion(), c.data)));
        // Inpatient and emergency-department modes: the bedside data of the current stay
        // (calls with "ticket" need the bedside ticket of /bedside/connect), the lab watch list
        // (user setting), patient requests, goals, discharge plan, ED ordered tests, and the
        // outpatient care team
        route("GET /bedside/careteam", Auth.USER, c -> bedside(c, "careTeam").deepCopy());
        route("GET /bedside/healthmetrics", Auth.USER, c -> bedside(c, "healthMetrics").deepCopy());
        route("GET /bedside/dashboard", Auth.USER, c -> bedside(c, "dashboard").deepCopy());
        route("GET /bedside/patientlocation", Auth.USER, c -> with("patientLocation", bedside(c, "patientLocation")));
        route("GET /users/settings/self", Auth.USER, OrionService::inpWatchList);
        route("POST /users/settings", Auth.USER, OrionService::inpSaveWatchList);
        route("POST /bedside/labresultcomment", Auth.USER, OrionService::inpLabResultComment);
        route("GET /bedside/painGoal", Auth.USER, c -> with("painGoal", stay(c, "painGoal")));
        route("GET /bedside/mobilityGoal", Auth.USER, c -> with("mobilityGoal", stay(c, "mobilityGoal")));
        route("GET /bedside/fallRisk", Auth.USER, c -> with("fallRisk", stay(c, "fallRisk")));
        route("GET /bedside/dischargePlan", Auth.USER, c -> with("dischargePlan", stay(c, "dischargePlan")));
        route("GET /bedside/patientrequests", Auth.USER, OrionService::inpPatientRequests);
        route("POST /bedside/submitpatientrequest", Auth.USER, OrionService::inpSubmitPatientRequest);
        route("POST /bedside/cancelpatientrequest", Auth.USER, OrionService::inpCancelPatientRequest);
        route("GET /openOrders/enhanced/ED", Auth.USER, OrionService::inpEdOrderedTests);
        route("GET /bedside/hospitalinfo", Auth.USER, c -> inpHospitalInfo(c, "inpatient"));
        route("GET /ed/hospitalinfo", Auth.USER, c -> inpHospitalInfo(c, "ed"));
        route("POST /patients/providers", Auth.USER, c -> with("response", with("providers", list(c.data, "careTeamProviders"))));
        route("POST /patients/subject/providers", Auth.USER, c -> with("response", with("providers", list(c.data, "careTeamProviders"))));
    }

    private OrionService() {
    }

    public static void register(HttpServer server) {
        server.createContext(PREFIX, OrionService::handle);
        // The billing page of the Orion site
        server.createContext("/orion/public/web/billing", OrionService::billWebPage);
        // The on-demand video visit page of quick scheduling
        server.createContext("/orion/public/web/ondemandvideovisit", OrionService::schedQuickSchedulePage);
        // Letters, clinical trials and share access pages of the Orion site
        for (String feature : new String[]{"letters", "clinicaltrials", "shareaccess"}) {
            server.createContext("/orion/public/web/" + feature, OrionService::carePage);
        }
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

    /** A copy of the user with that name as the server holds it (password, question, ...), or null. */
    public static JsonObject userRecord(String username) {
        synchronized (LOCK) {
            JsonObject user = user(username);
            return user == null ? null : user.deepCopy();
        }
    }

    /** A copy of the chart (users.json's patient entry: name, address, phones) with that id. */
    public static JsonObject patientEntry(String patientId) {
        synchronized (LOCK) {
            JsonObject patient = patient(patientId);
            return patient.deepCopy();
        }
    }

    /** Drops every change and session; the data files are read again on the next request. */
    public static void reset() {
        synchronized (LOCK) {
            state = null;
        }
        BillingData.reset();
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
            JsonArray messages = list(patientData(patient), "sentMessages").deepCopy();
            messages.addAll(list(patientData(patient), "messageDrafts"));
            for (JsonElement message : messages) {
                JsonObject m = message.getAsJsonObject();
                if (!(m.has("id") ? m.get("id") : m.get("publicId")).getAsString().equals(parts[0])) {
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
            // ChangeSecurityQuestionFragment reads 1005 as a wrong password.
            throw new Fault(400, 1005, "The password is not correct.");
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
        if (stored.has("minutesFromNow")) {
            // An appointment due a fixed time from now (e.g. within the arrival window), on
            // the whole minute. Counted in milliseconds, as the portal replacement does: setting a
            // clock field on a wall time that occurs twice (the hour the clocks go back) would move
            // it to the second one.
            when = Calendar.getInstance();
            when.setTimeInMillis((System.currentTimeMillis() / 60000L + stored.get("minutesFromNow").getAsInt()) * 60000L);
        }
        appointment.addProperty("appointmentDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(when.getTime()));
        appointment.addProperty("appointmentTime", new SimpleDateFormat("HH:mm", Locale.US).format(when.getTime()));
        appointment.addProperty("appointmentDateTime", String.valueOf(when.getTimeInMillis()));
        appointment.remove("arrivalTicket");
        appointment.remove("daysFromToday");
        appointment.remove("time");
        appointment.remove("minutesFromNow");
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
        if ((bool(c.patient, "hospitalAdmitted") || bool(c.patient, "emergencyRoomAdmitted")) && c.data.has("inpatient")) {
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
        if (c.data.has("inboxMessages")) {
            // Messages: the unread messages of the inbox
            int unread = 0;
            for (JsonElement message : c.data.getAsJsonArray("inboxMessages")) {
                unread += bool(message.getAsJsonObject(), "read") ? 0 : 1;
            }
            general.add("NewMessages", alert("NewMessages", unread));
        }
        // Test results: new results are the unread ones; opening a result reads it.
        if (c.data.has("testResults")) {
            general.add("NewLabs", alert("NewLabs", unreadTestResults(c.data)));
        }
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
                // "read" tells whether the recipient has read it; opening it here changes nothing.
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
        // The app reads a person's date of birth as yyyy/MM/dd (test result and order details).
        person.addProperty("dateOfBirth", patient.get("dateOfBirth").getAsString().replace('-', '/'));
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
        // Also yyyy/MM/dd and unpadded months and days, as the app's date pickers give them.
        return date.trim().equals(dob) || date.trim().equals(parts[1] + "/" + parts[2] + "/" + parts[0])
                || LocalDateFormat.iso(date).equals(dob);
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
        /** Sign-up tokens, KBA sessions and identities verified for a new account. */
        final Map<String, JsonObject> accountChecks = new HashMap<>();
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

    // ---------------------------------------------------------------------------------------------
    // Messages: drafts, and the message store shared with the portal's message services
    // ---------------------------------------------------------------------------------------------

    private static final SimpleDateFormat MESSAGE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /** The patient's drafts as the app reads them (attachments without their bytes). */
    private static JsonArray drafts(JsonObject data) {
        JsonArray drafts = new JsonArray();
        for (JsonElement draft : list(data, "messageDrafts")) {
            drafts.add(servedDraft(draft.getAsJsonObject()));
        }
        return drafts;
    }

    private static JsonObject servedDraft(JsonObject stored) {
        JsonObject draft = stored.deepCopy();
        JsonArray attachments = new JsonArray();
        for (JsonElement element : list(draft, "myHealthMessageAttachments")) {
            JsonObject attachment = element.getAsJsonObject();
            attachment.remove("data");
            attachment.addProperty("parentMessagePublicId", draft.get("publicId").getAsString());
            attachment.addProperty("url", PREFIX + ATTACHMENTS + draft.get("publicId").getAsString() + "/"
                    + attachment.get("fileName").getAsString());
            attachments.add(attachment);
        }
        draft.add("myHealthMessageAttachments", attachments);
        return draft;
    }

    /** The stored draft with this public id among the charts the user may see. */
    private static JsonObject storedDraft(JsonObject user, String publicId) {
        for (JsonObject patient : patientsOf(user)) {
            for (JsonElement draft : list(patientData(patient), "messageDrafts")) {
                if (draft.getAsJsonObject().get("publicId").getAsString().equals(publicId)) {
                    return draft.getAsJsonObject();
                }
            }
        }
        throw new Fault(404, 2003, "We could not find that draft.");
    }

    private static JsonObject draft(Call c, String publicId) {
        return servedDraft(storedDraft(c.user, publicId));
    }

    /** Creates a draft (no public id yet) or updates the fields sent; answers its public id. */
    private static JsonObject saveDraft(Call c) {
        String publicId = c.str("publicId");
        JsonObject draft;
        if (isBlank(publicId)) {
            JsonArray drafts = list(c.data, "messageDrafts");
            draft = new JsonObject();
            draft.addProperty("publicId", nextId(drafts, "publicId", "DRAFT-", 8000));
            draft.add("myHealthMessageAttachments", new JsonArray());
            draft.addProperty("failedToSend", false);
            for (String key : new String[]{"recipientId", "recipientName", "title", "categoryId", "body", "parentMessageId"}) {
                draft.addProperty(key, "");
            }
            drafts.add(draft);
        } else {
            draft = storedDraft(c.user, publicId);
        }
        for (String key : new String[]{"recipientId", "recipientName", "title", "categoryId", "body", "parentMessageId"}) {
            if (c.str(key) != null) {
                draft.addProperty(key, c.str(key));
            }
        }
        draft.addProperty("lastSavedTime", String.valueOf(System.currentTimeMillis()));
        JsonObject text = new JsonObject();
        text.addProperty("text", draft.get("publicId").getAsString());
        return with("response", text);
    }

    /** Sends the draft as it is sent here: it leaves the drafts and shows among the sent messages. */
    private static JsonObject sendDraft(Call c) {
        String publicId = c.str("publicId");
        JsonArray attachments = new JsonArray();
        if (!isBlank(publicId)) {
            attachments = storedDraft(c.user, publicId).getAsJsonArray("myHealthMessageAttachments");
        }
        JsonObject sent = addSentMessage(c.data, c.str("recipientId"), c.str("recipientName"), c.str("title"),
                c.str("body"), c.str("parentMessageId"), attachments);
        if (sent == null) {
            throw new Fault(400, 3001, "The message needs a recipient, a subject and a body.");
        }
        if (!isBlank(publicId)) {
            for (JsonObject patient : patientsOf(c.user)) {
                JsonArray drafts = list(patientData(patient), "messageDrafts");
                for (int i = drafts.size() - 1; i >= 0; i--) {
                    if (drafts.get(i).getAsJsonObject().get("publicId").getAsString().equals(publicId)) {
                        drafts.remove(i);
                    }
                }
            }
        }
        return new JsonObject();
    }

    private static JsonObject deleteDraft(Call c) {
        JsonObject draft = storedDraft(c.user, c.str("payload"));
        for (JsonObject patient : patientsOf(c.user)) {
            list(patientData(patient), "messageDrafts").remove(draft);
        }
        return new JsonObject();
    }

    private static JsonObject saveDraftAttachment(Call c) {
        JsonObject draft = storedDraft(c.user, c.str("parentMessagePublicId"));
        String fileName = c.str("fileName");
        String data = c.str("base64Data");
        if (isBlank(fileName) || isBlank(data)) {
            throw new Fault(400, 3002, "The attachment has no file.");
        }
        JsonArray attachments = list(draft, "myHealthMessageAttachments");
        JsonObject attachment = new JsonObject();
        attachment.addProperty("publicId", nextId(attachments, "publicId", "ATT-", 100));
        attachment.addProperty("fileName", fileName);
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        attachment.addProperty("extension", extension);
        attachment.addProperty("mediaType", mediaType(extension));
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        attachment.addProperty("size", bytes.length);
        attachment.addProperty("uploadTime", String.valueOf(System.currentTimeMillis()));
        attachment.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        attachments.add(attachment);
        draft.addProperty("lastSavedTime", String.valueOf(System.currentTimeMillis()));
        return with("publicId", attachment.get("publicId"));
    }

    private static JsonObject deleteDraftAttachment(Call c) {
        JsonArray attachments = list(storedDraft(c.user, c.str("messagePublicId")), "myHealthMessageAttachments");
        for (int i = attachments.size() - 1; i >= 0; i--) {
            if (attachments.get(i).getAsJsonObject().get("publicId").getAsString().equals(c.str("attachmentPublicId"))) {
                attachments.remove(i);
                return new JsonObject();
            }
        }
        throw new Fault(404, 3003, "We could not find that attachment.");
    }

    static String mediaType(String extension) {
        switch (extension.toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "bmp":
                return "image/bmp";
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            case "mov":
                return "video/quicktime";
            default:
                return "application/octet-stream";
        }
    }

    /** prefix + one more than the highest number among the ids of the list (at least start). */
    private static String nextId(JsonArray items, String key, String prefix, int start) {
        int max = start;
        for (JsonElement item : items) {
            String id = item.getAsJsonObject().get(key).getAsString();
            if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
            }
        }
        return prefix + (max + 1);
    }

    /**
     * Adds a message the patient sent to the sent messages (null when recipient, subject or body is
     * missing or the recipient is not one the patient may write to). Attachments are
     * {fileName, extension, mediaType, data}.
     */
    static JsonObject addSentMessage(JsonObject data, String recipientId, String recipientName, String title, String body,
                                     String parentMessageId, JsonArray attachments) {
        JsonObject recipient = null;
        JsonElement customerService = settings().get("customerServiceRecipient");
        if (customerService != null && customerService.getAsJsonObject().get("id").getAsString().equals(recipientId)) {
            recipient = customerService.getAsJsonObject();
        }
        JsonObject recipients = data.has("messageRecipients") ? data.getAsJsonObject("messageRecipients") : new JsonObject();
        for (String group : new String[]{"providers", "pools"}) {
            for (JsonElement element : list(recipients, group)) {
                if (element.getAsJsonObject().get("id").getAsString().equals(recipientId)) {
                    recipient = element.getAsJsonObject();
                }
            }
        }
        if (recipient == null || isBlank(title) || isBlank(body)) {
            return null;
        }
        JsonArray sentMessages = list(data, "sentMessages");
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId(sentMessages, "id", "MSG-", 7000));
        message.addProperty("recipientId", recipientId);
        message.addProperty("recipientName", isBlank(recipientName) ? recipient.get("name").getAsString() : recipientName);
        message.addProperty("title", title);
        message.addProperty("read", false);
        String now;
        synchronized (MESSAGE_TIME) {
            now = MESSAGE_TIME.format(new java.util.Date());
        }
        message.addProperty("dateSent", now);
        message.addProperty("dateTimeSent", now);
        message.addProperty("body", body);
        message.addProperty("parentMessageId", parentMessageId == null ? "" : parentMessageId);
        JsonArray stored = new JsonArray();
        for (JsonElement element : attachments) {
            JsonObject attachment = new JsonObject();
            for (String key : new String[]{"fileName", "extension", "mediaType", "data"}) {
                attachment.add(key, element.getAsJsonObject().get(key));
            }
            stored.add(attachment);
        }
        message.add("myHealthMessageAttachments", stored);
        message.addProperty("myHealthAttachments", stored.size() > 0);
        sentMessages.add(message);
        return message;
    }

    /** For the portal's message services: works on the data of the chart with this MyChart id. */
    static <T> T withPatientData(String myChartId, java.util.function.Function<JsonObject, T> work) {
        synchronized (LOCK) {
            for (JsonElement element : users().getAsJsonArray("patients")) {
                JsonObject patient = element.getAsJsonObject();
                if (patient.has("myChartId") && patient.get("myChartId").getAsString().equals(myChartId)) {
                    return work.apply(patientData(patient));
                }
            }
            throw new IllegalStateException("users.json lists no patient with MyChart id " + myChartId);
        }
    }

    /** For the portal's message services: a copy of one of the Orion settings (null when absent). */
    static JsonElement setting(String key) {
        synchronized (LOCK) {
            JsonElement value = settings().get(key);
            return value == null ? null : value.deepCopy();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Immunizations, medications, procedures, patient education, web pages
    // ---------------------------------------------------------------------------------------------

    /** For tests: a copy of one entry (a list or an object) of a chart's data, by MyChart id; null when absent. */
    public static JsonElement patientRecord(String myChartId, String key) {
        return withPatientData(myChartId, data -> data.has(key) ? data.get(key).deepCopy() : null);
    }

    /** The patient's immunizations (name, id, dates given) without their doses. */
    private static JsonArray careImmunizations(JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonElement element : list(data, "immunizations")) {
            JsonObject stored = element.getAsJsonObject();
            JsonObject immunization = new JsonObject();
            immunization.add("ID", stored.get("ID"));
            immunization.add("Name", stored.get("Name"));
            JsonArray dates = new JsonArray();
            for (JsonElement dose : list(stored, "ImmunizationDoses")) {
                dates.add(careEpochDate(dose.getAsJsonObject().get("AdministeredDate")));
            }
            immunization.add("AdministeredDatesList", dates);
            list.add(immunization);
        }
        return list;
    }

    /** One immunization with its doses; no doses (an empty list) for an id the patient lacks. */
    private static JsonObject careImmunizationDetails(JsonObject data, String id) {
        for (JsonElement element : list(data, "immunizations")) {
            if (element.getAsJsonObject().get("ID").getAsString().equals(id)) {
                JsonObject details = element.getAsJsonObject().deepCopy();
                for (JsonElement dose : list(details, "ImmunizationDoses")) {
                    JsonObject given = dose.getAsJsonObject();
                    given.add("AdministeredDate", careEpochDate(given.get("AdministeredDate")));
                }
                return details;
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("ID", id == null ? "" : id);
        none.add("ImmunizationDoses", new JsonArray());
        return none;
    }

    /** A dose date as the app reads it: epoch milliseconds (noon, local time) of an MM/dd/yyyy date. */
    private static JsonElement careEpochDate(JsonElement date) {
        String text = date == null ? "" : date.getAsString();
        if (!text.matches("\\d{2}/\\d{2}/\\d{4}")) {
            return new JsonPrimitive(text);
        }
        java.time.LocalDate day = java.time.LocalDate.parse(text, java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        return new JsonPrimitive(String.valueOf(day.atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()));
    }

    /** On-file prescriptions, the pickup pharmacies and the medication settings. */
    private static JsonObject careMedicationsAndPharmacies(Call c) {
        JsonObject answer = new JsonObject();
        answer.add("prescriptions", list(c.data, "prescriptions").deepCopy());
        answer.add("pharmacyList", list(c.data, "pharmacies").deepCopy());
        JsonObject settings = new JsonObject();
        settings.addProperty("IncludeOwningPharmacies", true);
        settings.addProperty("ShowPickupOptions", true);
        settings.addProperty("IntegratedOnly", false);
        answer.add("medicationSettings", settings);
        return answer;
    }

    /** Records that the patient reviewed (filed) the medication and allergy lists. */
    private static JsonObject careFileMedsAllergies(Call c) {
        JsonObject filing = c.body.deepCopy();
        filing.addProperty("filedAt", System.currentTimeMillis());
        list(c.data, "medAllergyFilings").add(filing);
        return new JsonObject();
    }

    /** The surgical cases (all, future = not completed, past = completed), dated from today. */
    private static JsonArray careSurgeries(JsonObject data, String which) {
        JsonArray cases = new JsonArray();
        for (JsonElement element : list(data, "surgeries")) {
            JsonObject stored = element.getAsJsonObject();
            boolean completed = "Completed".equalsIgnoreCase(stored.get("surgeryStatus").getAsString());
            if (("future".equals(which) && completed) || ("past".equals(which) && !completed)) {
                continue;
            }
            JsonObject served = stored.deepCopy();
            served.remove("daysFromToday");
            served.remove("statusEvents");
            served.addProperty("surgeryDate", careDate(stored, "MM/dd/yyyy"));
            cases.add(served);
        }
        return cases;
    }

    /** The day of a case: today plus its daysFromToday, in the given format. */
    private static String careDate(JsonObject stored, String format) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, stored.has("daysFromToday") ? stored.get("daysFromToday").getAsInt() : 0);
        return new SimpleDateFormat(format, Locale.US).format(day.getTime());
    }

    /** The tracker events of the surgery with the CSN of the payload (status NOT_FOUND for others). */
    private static JsonObject careSurgeryStatus(Call c) {
        String csn = c.str("surgeryCsn");
        JsonObject response = new JsonObject();
        JsonArray csnData = new JsonArray();
        for (JsonElement element : list(c.data, "surgeries")) {
            JsonObject stored = element.getAsJsonObject();
            if (!stored.get("surgeryCsn").getAsString().equals(csn)) {
                continue;
            }
            Calendar midnight = Calendar.getInstance();
            midnight.add(Calendar.DAY_OF_MONTH, stored.has("daysFromToday") ? stored.get("daysFromToday").getAsInt() : 0);
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            JsonArray events = new JsonArray();
            String lastEvent = "";
            long start = Long.MIN_VALUE;
            for (JsonElement event : list(stored, "statusEvents")) {
                JsonObject e = event.getAsJsonObject();
                JsonObject served = new JsonObject();
                served.add("eventID", e.get("eventID"));
                served.add("eventName", e.get("eventName"));
                served.add("eventType", e.get("eventType"));
                long timeIn = midnight.getTimeInMillis() + e.get("minutesAfterMidnight").getAsLong() * 60000L;
                served.addProperty("timeIn", timeIn);
                events.add(served);
                lastEvent = e.get("eventName").getAsString();
                if (start == Long.MIN_VALUE && "Procedure Started".equalsIgnoreCase(lastEvent)) {
                    start = timeIn;
                }
            }
            JsonObject encounter = new JsonObject();
            encounter.add("caseID", stored.get("caseId"));
            encounter.addProperty("surgDate", careDate(stored, "MM/dd/yyyy"));
            encounter.addProperty("lastEvent", lastEvent);
            encounter.addProperty("room", stored.has("room") ? stored.get("room").getAsString() : "");
            if (start != Long.MIN_VALUE) {
                encounter.addProperty("procedureStart", start);
            }
            encounter.add("surgLogData", events);
            JsonArray encounters = new JsonArray();
            encounters.add(encounter);
            JsonObject one = new JsonObject();
            one.addProperty("surgCsn", csn);
            one.add("surgEncData", encounters);
            csnData.add(one);
        }
        response.addProperty("status", csnData.size() > 0 ? "OK" : "NOT_FOUND");
        response.add("csnSurgData", csnData);
        return with("epicSurgeryStatusResponse", response);
    }

    /** The education encounters with their titles, topics and points; alertCount = titles not done. */
    private static JsonObject careEducationEncounters(JsonObject data) {
        JsonObject education = data.has("patientEducation") ? data.getAsJsonObject("patientEducation") : new JsonObject();
        JsonArray encounters = list(education, "encounter");
        int open = 0;
        for (JsonElement encounter : encounters) {
            for (JsonElement title : list(encounter.getAsJsonObject(), "title")) {
                if (!"complete".equals(title.getAsJsonObject().get("status").getAsString())) {
                    open++;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("alertCount", open);
        answer.add("encounter", encounters.deepCopy());
        return answer;
    }

    /**
     * Stores the patient's answer to a point (2 understood, 4 not understood with a question, 6
     * none) and the topic's and title's progress; an unknown encounter or point is refused.
     */
    private static JsonObject careSaveEducationAnswer(Call c) {
        JsonObject education = c.data.has("patientEducation") ? c.data.getAsJsonObject("patientEducation") : new JsonObject();
        for (JsonElement encounter : list(education, "encounter")) {
            if (!encounter.getAsJsonObject().get("encounterNumber").getAsString().equals(c.str("encounterNumber"))) {
                continue;
            }
            for (JsonElement title : list(encounter.getAsJsonObject(), "title")) {
                for (JsonElement topic : list(title.getAsJsonObject(), "topic")) {
                    for (JsonElement point : list(topic.getAsJsonObject(), "point")) {
                        JsonObject p = point.getAsJsonObject();
                        if (!p.get("key").getAsString().equals(c.str("key"))) {
                            continue;
                        }
                        if (bool(p, "readOnly")) {
                            throw new Fault(400, 3001, "This point can no longer be answered.");
                        }
                        String code = String.valueOf(c.str("responseCode"));
                        p.addProperty("response", "2".equals(code) ? "Acceptance" : "4".equals(code) ? "Nonacceptance" : "Unknown");
                        p.addProperty("comment", "4".equals(code) && c.str("comment") != null ? c.str("comment") : "");
                        careProgress(topic.getAsJsonObject(), "point", p2 -> !"Unknown".equals(p2.get("response").getAsString()));
                        careProgress(title.getAsJsonObject(), "topic", t -> "complete".equals(t.get("status").getAsString()));
                        encounter.getAsJsonObject().addProperty("answersSent", false);
                        return new JsonObject();
                    }
                }
            }
        }
        throw new Fault(404, 3002, "We could not find that education point.");
    }

    /** complete when every child is done, in-progress when some are, else not-started. */
    private static void careProgress(JsonObject parent, String childKey, java.util.function.Predicate<JsonObject> done) {
        int count = 0;
        int finished = 0;
        for (JsonElement child : list(parent, childKey)) {
            count++;
            if (done.test(child.getAsJsonObject())) {
                finished++;
            }
        }
        parent.addProperty("status", finished == 0 ? "not-started" : finished == count ? "complete" : "in-progress");
    }

    /** Sends the encounter's saved answers on to the chart. */
    private static JsonObject careSendEducationAnswers(Call c) {
        JsonObject education = c.data.has("patientEducation") ? c.data.getAsJsonObject("patientEducation") : new JsonObject();
        for (JsonElement encounter : list(education, "encounter")) {
            if (encounter.getAsJsonObject().get("encounterNumber").getAsString().equals(c.str("encounterNumber"))) {
                encounter.getAsJsonObject().addProperty("answersSent", true);
                return new JsonObject();
            }
        }
        throw new Fault(404, 3002, "We could not find that education encounter.");
    }

    /**
     * GET /orion/public/web/{letters|clinicaltrials|shareaccess}?ticket=..&subjectId=..: the
     * feature's page for the signed-in user's chart; share access also takes a form POST to
     * invite someone or to end someone's access.
     */
    private static void carePage(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String feature = exchange.getHttpContext().getPath().substring("/orion/public/web/".length());
            Map<String, String> query = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), query);
            String html;
            int status = 200;
            synchronized (LOCK) {
                String username = query.get("ticket") == null ? null : state().sessions.get(query.get("ticket"));
                if (username == null) {
                    status = 401;
                    html = carePageHtml("Session ended", "<p>Your session has ended. Please log in again.</p>");
                } else {
                    JsonObject patient = subject(user(username), query.get("subjectId"));
                    JsonObject data = patientData(patient);
                    if ("POST".equals(exchange.getRequestMethod())) {
                        Map<String, String> form = new HashMap<>();
                        parseQuery(new String(raw, StandardCharsets.UTF_8), form);
                        careShareAccessChange(data, form);
                    }
                    html = "letters".equals(feature) ? careLettersPage(data, query.get("letter"))
                            : "clinicaltrials".equals(feature) ? careTrialsPage(data) : careShareAccessPage(data, exchange.getRequestURI().toString());
                }
            }
            send(exchange, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String careLettersPage(JsonObject data, String letterId) {
        StringBuilder body = new StringBuilder();
        for (JsonElement element : list(data, "letters")) {
            JsonObject letter = element.getAsJsonObject();
            String id = letter.get("id").getAsString();
            if (letterId != null && letterId.equals(id)) {
                letter.addProperty("read", true);
                return carePageHtml(letter.get("title").getAsString(), "<p>" + careText(letter, "date") + " &middot; "
                        + careText(letter, "from") + "</p><div class=\"letter\">" + letter.get("body").getAsString() + "</div>");
            }
            body.append("<li><a href=\"?letter=").append(id).append("\">").append(careText(letter, "title")).append("</a> ")
                    .append(careText(letter, "date")).append(" &middot; ").append(careText(letter, "from"))
                    .append(bool(letter, "read") ? "" : " <b>New</b>").append("</li>");
        }
        return carePageHtml("Letters", body.length() == 0 ? "<p>You have no letters.</p>" : "<ul class=\"letters\">" + body + "</ul>");
    }

    private static String careTrialsPage(JsonObject data) {
        StringBuilder body = new StringBuilder();
        for (JsonElement element : list(data, "clinicalTrials")) {
            JsonObject trial = element.getAsJsonObject();
            body.append("<li><b>").append(careText(trial, "title")).append("</b> (").append(careText(trial, "status"))
                    .append(")<br>").append(careText(trial, "summary")).append("<br>Contact: ").append(careText(trial, "contact"))
                    .append("</li>");
        }
        return carePageHtml("Research Studies", body.length() == 0 ? "<p>You are not taking part in any research study.</p>"
                : "<ul class=\"trials\">" + body + "</ul>");
    }

    private static String careShareAccessPage(JsonObject data, String action) {
        StringBuilder body = new StringBuilder("<ul class=\"shared\">");
        for (JsonElement element : list(data, "sharedAccess")) {
            JsonObject person = element.getAsJsonObject();
            body.append("<li>").append(careText(person, "name")).append(" (").append(careText(person, "email")).append(") &middot; ")
                    .append(careText(person, "status")).append(" <form method=\"post\" action=\"").append(action.replace("\"", "&quot;"))
                    .append("\"><input type=\"hidden\" name=\"revoke\" value=\"").append(careText(person, "email"))
                    .append("\"><button>End access</button></form></li>");
        }
        body.append("</ul><h2>Invite someone</h2><form method=\"post\" action=\"").append(action.replace("\"", "&quot;"))
                .append("\"><input name=\"name\" placeholder=\"Name\"> <input name=\"email\" placeholder=\"Email\">")
                .append(" <button>Send invitation</button></form>");
        return carePageHtml("Share Access", body.toString());
    }

    /** Invites (name and email, an email not yet listed) or ends someone's access (revoke=email). */
    private static void careShareAccessChange(JsonObject data, Map<String, String> form) {
        JsonArray shared = list(data, "sharedAccess");
        String revoke = form.get("revoke");
        if (revoke != null) {
            for (int i = shared.size() - 1; i >= 0; i--) {
                if (shared.get(i).getAsJsonObject().get("email").getAsString().equalsIgnoreCase(revoke)) {
                    shared.remove(i);
                }
            }
            return;
        }
        String name = form.get("name");
        String email = form.get("email");
        if (isBlank(name) || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return;
        }
        for (JsonElement person : shared) {
            if (person.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return;
            }
        }
        JsonObject invited = new JsonObject();
        invited.addProperty("name", name.trim());
        invited.addProperty("email", email.trim());
        invited.addProperty("status", "Invited");
        shared.add(invited);
    }

    private static String careText(JsonObject object, String key) {
        String text = object.has(key) ? object.get(key).getAsString() : "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String carePageHtml(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title.replace("<", "&lt;") + "</title></head><body><h1>"
                + title.replace("<", "&lt;") + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------------------------------------
    // Ordered tests
    // ---------------------------------------------------------------------------------------------

    /**
     * The open orders of the chart ("orderedTests" in its orion.json data, as OrionOrderedLabTest
     * reads them; dates are epoch milliseconds as text, scheduledDate yyyy-MM-dd). Orders whose
     * expiration date has passed are no longer open and are left out.
     */
    private static JsonObject orderedTests(Call c) {
        JsonArray open = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement element : list(c.data, "orderedTests")) {
            JsonObject order = element.getAsJsonObject();
            String expiration = order.has("expirationDate") ? order.get("expirationDate").getAsString() : "";
            if (expiration.isEmpty() || Long.parseLong(expiration) >= now) {
                open.add(order.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mrn", c.patient.get("mrn").getAsString());
        answer.add("orderedTestList", open);
        return answer;
    }

    /** How many of the chart's test results ("testResults", read by the portal) are unread. */
    private static int unreadTestResults(JsonObject data) {
        int unread = 0;
        for (JsonElement result : list(data, "testResults")) {
            if (!bool(result.getAsJsonObject(), "read")) {
                unread++;
            }
        }
        return unread;
    }

    // ---------------------------------------------------------------------------------------------
    // Billing, payments and insurance. The patient's "billing" data (accounts with balances,
    // payment plans, statements and payments; saved payment methods; paperless settings) is also
    // what the portal's billing services serve, through withPatientData; "insuranceCoverages" is
    // what the portal's insurance services serve. The rules (cards, bank accounts, sessions,
    // encryption) are in BillingData.
    // ---------------------------------------------------------------------------------------------

    /** The patient's billing data (created empty for a chart without any). */
    static JsonObject billing(JsonObject data) {
        if (!data.has("billing")) {
            JsonObject billing = new JsonObject();
            billing.addProperty("paperlessStatus", "-1");
            billing.add("accounts", new JsonArray());
            billing.add("savedPaymentMethods", new JsonArray());
            data.add("billing", billing);
        }
        return data.getAsJsonObject("billing");
    }

    /** For tests: a copy of the billing data of the chart with this MyChart id. */
    public static JsonObject billingRecord(String myChartId) {
        return withPatientData(myChartId, data -> billing(data).deepCopy());
    }

    /**
     * The saved payment methods, the payment data of the billing account (guarantorId) or of the
     * visit (csn), and the card brands taken.
     */
    private static JsonObject billSavedPaymentMethods(Call c) {
        JsonObject billing = billing(c.data);
        String guarantorId = c.str("guarantorId");
        String csn = c.str("csn");
        JsonObject account = BillingData.account(billing, guarantorId);
        if (!isBlank(guarantorId) && account == null) {
            throw new Fault(404, 4001, "We could not find that billing account.");
        }
        if (account == null && isBlank(csn)) {
            throw new Fault(400, 4002, "Tell us which account or visit you want to pay.");
        }
        JsonObject answer = new JsonObject();
        answer.add("response", BillingData.savedMethods(billing).deepCopy());
        answer.add("paymentData", billPaymentData(c.data, billing, account, csn));
        JsonArray brands = new JsonArray();
        for (int brand = 1; brand <= 4; brand++) {
            JsonObject cardBrand = new JsonObject();
            cardBrand.addProperty("brand", brand);
            cardBrand.addProperty("iconAltText", BillingData.brandTitle(brand));
            cardBrand.addProperty("iconFilePath", "");
            brands.add(cardBrand);
        }
        answer.add("allowedCardBrands", brands);
        return answer;
    }

    /** What the app sends back with a payment (OrionPaymentData): the workflow and what is paid. */
    private static JsonObject billPaymentData(JsonObject data, JsonObject billing, JsonObject account, String csn) {
        JsonObject appointment = account == null ? billAppointment(data, csn) : null;
        java.math.BigDecimal due = account != null ? BillingData.amount(account.get("balance"))
                : appointment != null && appointment.has("copay") ? BillingData.amount(appointment.getAsJsonObject("copay").get("amount"))
                : java.math.BigDecimal.ZERO;
        String type = account == null ? "" : account.get("type").getAsString();
        JsonObject paymentData = new JsonObject();
        paymentData.addProperty("application", 1);
        // BillPaymentRequest.PaymentWorkflow: 1 professional, 2 hospital, 6 SBO, 4 copay
        paymentData.addProperty("paymentWorkflow", account == null ? 4 : "1".equals(type) ? 2 : "2".equals(type) ? 6 : 1);
        paymentData.addProperty("merchantContext", account == null ? 2 : 1);
        paymentData.addProperty("transactionSource", 2);
        paymentData.addProperty("transactionType", 1);
        paymentData.add("totalPaymentAmount", new JsonPrimitive(new java.math.BigDecimal(BillingData.money(due))));
        paymentData.addProperty("merchantDepartmentId", appointment != null && appointment.has("providerDepartments")
                ? appointment.getAsJsonArray("providerDepartments").get(0).getAsJsonObject().getAsJsonObject("department")
                .getAsJsonArray("ids").get(0).getAsJsonObject().get("id").getAsString() : "");
        paymentData.addProperty("uniqueIdentifier", csn == null ? "" : csn);
        paymentData.addProperty("merchantServiceAreaId", account == null ? "" : account.get("serviceAreaId").getAsString());
        paymentData.addProperty("primaryGuarantorAccountId", account == null ? "" : account.get("id").getAsString());
        paymentData.addProperty("getExternalResultInfoObject", false);
        JsonObject detail = new JsonObject();
        detail.addProperty("billingSystem", account == null ? 0 : Integer.parseInt(type));
        detail.add("paymentAmount", new JsonPrimitive(new java.math.BigDecimal(BillingData.money(due))));
        detail.addProperty("type", account == null ? 2 : 1);
        detail.addProperty("contactSerialNumber", csn == null ? "" : csn);
        detail.addProperty("guarantorAccountId", account == null ? "" : account.get("id").getAsString());
        detail.addProperty("hospitalAccountId", "1".equals(type) ? account.get("id").getAsString() : "");
        detail.addProperty("invoiceId", "");
        detail.addProperty("premiumAccountId", "");
        JsonArray details = new JsonArray();
        details.add(detail);
        paymentData.add("details", details);
        paymentData.addProperty("isTokenAllowed", true);
        paymentData.addProperty("allowSavingPaymentMethod", true);
        paymentData.addProperty("allowSavingIsCard", true);
        paymentData.addProperty("allowSavingIsCheck", true);
        paymentData.addProperty("useIFrame", account != null ? bool(account, "useIFrame") : bool(billing, "copayUseIFrame"));
        return paymentData;
    }

    private static JsonObject billAppointment(JsonObject data, String csn) {
        if (!isBlank(csn)) {
            for (JsonElement element : list(data, "appointments")) {
                if (element.getAsJsonObject().get("csn").getAsString().equals(csn)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * Pays an account (the balance, the plan's amount due and the recent payments change) or a
     * visit's copay (the copay shows as paid), with a saved method (security code checked for
     * cards) or a new card or bank account (checked, and saved when asked). A refused payment
     * answers success false with the reason.
     */
    private static JsonObject billPostPayment(Call c) {
        JsonObject billing = billing(c.data);
        String guarantorId = c.str("guarantorAccountId");
        String csn = c.str("contactSerialNumber");
        JsonObject account = BillingData.account(billing, guarantorId);
        JsonObject appointment = account == null ? billAppointment(c.data, csn) : null;
        java.math.BigDecimal amount = BillingData.amount(c.body.get("paymentAmount"));
        boolean isCard = bool(c.body, "paymentMethodIsCard");

        String problem = null;
        if (account == null && appointment == null) {
            problem = "We could not find the account or visit to pay.";
        } else if (amount.signum() <= 0) {
            problem = "The payment amount must be more than zero.";
        } else if (account != null && !bool(account, "acceptPayment")) {
            problem = "This account does not take payments online.";
        } else if (account != null && amount.compareTo(BillingData.amount(account.get("balance"))) > 0) {
            problem = "The payment is more than the account's balance.";
        }

        JsonObject method = null;
        boolean save = false;
        if (problem == null && bool(c.body, "usingStoredPaymentMethod")) {
            for (JsonElement element : BillingData.savedMethods(billing)) {
                if (element.getAsJsonObject().get("token").getAsString().equals(c.str("selectedPaymentMethod"))) {
                    method = element.getAsJsonObject();
                }
            }
            if (method == null) {
                problem = "We could not find that saved payment method.";
            } else if (isCard && !BillingData.securityCodeFits(method.get("brandNumber").getAsString(), c.str("cardSecurityCode"))) {
                problem = "The security code is not valid.";
            }
        } else if (problem == null && isCard) {
            problem = BillingData.cardProblem(c.str("cardNumber"), c.str("cardExpMM"), c.str("cardExpYYYY"), c.str("cardSecurityCode"));
            if (problem == null) {
                method = BillingData.cardMethod(c.str("cardNumber"), c.str("cardholderName"), c.str("cardExpMM"), c.str("cardExpYYYY"), "");
                save = bool(c.body, "saveToken");
            }
        } else if (problem == null) {
            problem = BillingData.bankProblem(c.str("routingNumber"), c.str("accountNumber"), c.str("bankAccountFullName"));
            if (problem == null) {
                int type = c.body.has("bankAccountTypeNumber") ? c.body.get("bankAccountTypeNumber").getAsInt() : 1;
                method = BillingData.bankMethod(c.str("accountNumber"), c.str("bankAccountFullName"), type, c.str("bankNickname"));
                save = bool(c.body, "saveToken");
            }
        }

        JsonObject response = new JsonObject();
        if (problem != null) {
            response.addProperty("success", false);
            response.addProperty("errorMessage", problem);
            response.addProperty("successMessage", "");
            return with("response", response);
        }
        if (save) {
            BillingData.savedMethods(billing).add(method);
        }
        String reference = BillingData.token("PMT").substring(0, 12).toUpperCase(Locale.US);
        JsonObject payment = new JsonObject();
        payment.addProperty("reference", reference);
        payment.addProperty("date", BillingData.now());
        payment.addProperty("amount", BillingData.money(amount));
        payment.addProperty("source", BillingData.source(method));
        payment.addProperty("description", "MyHealth online payment");
        if (account != null) {
            java.math.BigDecimal balance = BillingData.amount(account.get("balance")).subtract(amount);
            account.addProperty("balance", BillingData.money(balance));
            list(account, "payments").add(payment);
            if (account.has("paymentPlan")) {
                JsonObject plan = account.getAsJsonObject("paymentPlan");
                plan.addProperty("amountDue", BillingData.money(BillingData.amount(plan.get("amountDue")).subtract(amount).max(java.math.BigDecimal.ZERO)));
                plan.addProperty("overdueAmount", BillingData.money(BillingData.amount(plan.get("overdueAmount")).subtract(amount).max(java.math.BigDecimal.ZERO)));
                plan.addProperty("totalDue", BillingData.money(balance));
                if (BillingData.amount(plan.get("overdueAmount")).signum() == 0) {
                    plan.addProperty("isOverdue", false);
                }
            }
        } else {
            payment.addProperty("csn", csn);
            list(billing, "visitPayments").add(payment);
            if (appointment.has("copay")) {
                appointment.getAsJsonObject("copay").addProperty("paymentStatus", "PAID");
            }
        }

        boolean methodIsCard = method.get("paymentMethodType").getAsInt() == 0;
        JsonObject summary = new JsonObject();
        summary.addProperty("verifyCardBrand", methodIsCard ? method.get("brandNumber").getAsString() : "");
        summary.addProperty("verifyDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new java.util.Date()));
        summary.addProperty("verifyPaymentAmount", BillingData.money(amount));
        summary.addProperty("verifyAccountNumber", account != null ? account.get("id").getAsString() : csn);
        summary.addProperty("verifyCardNickname", methodIsCard ? method.get("cardholderName").getAsString() : method.get("bankAccountName").getAsString());
        summary.addProperty("defaultMsg", "");
        summary.addProperty("verifyCardExp", methodIsCard ? method.get("expMM").getAsString() + "/" + method.get("expYYYY").getAsString() : "");
        summary.addProperty("verifyAuthorizationCode", reference.replace("PMT-", "A"));
        summary.addProperty("verifyCardLastFour", method.get("lastFourDigits").getAsString());
        response.addProperty("success", true);
        response.addProperty("id", reference);
        response.addProperty("indicator", "");
        response.addProperty("errorMessage", "");
        response.addProperty("successMessage", "Thank you. We received your payment of $" + BillingData.money(amount) + ".");
        response.add("paymentSummary", summary);
        return with("response", response);
    }

    /** Starts a session on the external payment page, where the patient adds a payment method. */
    private static JsonObject billExternalPaymentUrl(Call c) {
        BillingData.PaymentSession session = BillingData.newSession(c.patient.get("myChartId").getAsString(), c.str("csn"), "");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("sessionId", session.id);
        answer.addProperty("url", PortalService.paymentPageUrl(session.id));
        return answer;
    }

    private static BillingData.PaymentSession billOwnSession(Call c) {
        BillingData.PaymentSession session = BillingData.session(c.str("sessionId"));
        return session != null && session.myChartId.equals(c.patient.get("myChartId").getAsString()) ? session : null;
    }

    private static JsonObject billExternalPaymentResult(Call c) {
        BillingData.PaymentSession session = billOwnSession(c);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", session != null);
        answer.addProperty("sessionState", session == null ? 0 : session.state);
        answer.addProperty("confirmationId", session == null ? "" : session.confirmationId);
        return answer;
    }

    private static JsonObject billClearExternalPayment(Call c) {
        BillingData.PaymentSession session = billOwnSession(c);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", session != null && BillingData.clearSession(session.id));
        answer.addProperty("keepPolling", false);
        return answer;
    }

    /** Encrypts (encryptionList) or decrypts (decryptionList) values; a value that does not decrypt comes back empty. */
    private static JsonObject billEncryption(Call c) {
        boolean encrypt = c.body.has("encryptionList");
        JsonArray values = c.body.has(encrypt ? "encryptionList" : "decryptionList")
                ? c.body.getAsJsonArray(encrypt ? "encryptionList" : "decryptionList") : new JsonArray();
        JsonArray results = new JsonArray();
        for (JsonElement value : values) {
            String text = value.isJsonNull() ? "" : value.getAsString();
            String result = encrypt ? BillingData.encrypt(text) : BillingData.decrypt(text);
            JsonObject item = new JsonObject();
            item.addProperty("dataValue", text);
            item.addProperty("responseValue", result == null ? "" : result);
            results.add(item);
        }
        return with(encrypt ? "encryptedDataList" : "decryptedDataList", results);
    }

    /** The coverages (all, or the one with coverageId), with or without the card images. */
    private static JsonArray insCoverages(JsonObject data, String coverageId, boolean images) {
        JsonArray coverages = new JsonArray();
        for (JsonElement element : list(data, "insuranceCoverages")) {
            JsonObject coverage = element.getAsJsonObject().deepCopy();
            if (coverageId != null && !coverage.get("coverageID").getAsString().equals(coverageId)) {
                continue;
            }
            for (String side : new String[]{"cardFront", "cardBack"}) {
                if (!images && coverage.has(side)) {
                    coverage.getAsJsonObject(side).remove("imageData");
                }
            }
            coverages.add(coverage);
        }
        if (coverageId != null && coverages.size() == 0) {
            throw new Fault(404, 4101, "We could not find that coverage.");
        }
        return coverages;
    }

    /** Stores the card photos sent (base64) as documents and answers their document ids. */
    private static JsonObject insUpdateCard(Call c) {
        JsonObject answer = new JsonObject();
        JsonArray documents = list(c.data, "insuranceDocuments");
        for (String side : new String[]{"cardFront", "cardBack"}) {
            if (!c.body.has(side) || !c.body.get(side).isJsonObject()) {
                continue;
            }
            JsonObject image = c.body.getAsJsonObject(side);
            String imageData = image.has("imageData") && !image.get("imageData").isJsonNull() ? image.get("imageData").getAsString() : "";
            try {
                if (Base64.getMimeDecoder().decode(imageData).length == 0) {
                    continue;
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            JsonObject document = new JsonObject();
            document.addProperty("documentId", nextId(documents, "documentId", "DOC-", 5000));
            document.addProperty("fileExtension", image.has("imageType") && !image.get("imageType").isJsonNull()
                    ? image.get("imageType").getAsString() : "jpg");
            document.addProperty("imageData", imageData);
            document.addProperty("payorName", isBlank(c.str("payorName")) ? "" : c.str("payorName"));
            documents.add(document);
            answer.add(side, with("documentId", document.get("documentId")));
        }
        return answer;
    }

    /**
     * Applies the coverages sent: 1 adds one (pending until checked), 4 changes one, 5 removes one,
     * 7 puts the uploaded card photos (document ids of updateCard) on one.
     */
    private static JsonObject insUpdateInsurance(Call c) {
        JsonArray coverages = list(c.data, "insuranceCoverages");
        JsonArray sent = c.body.has("coverages") && c.body.get("coverages").isJsonArray() ? c.body.getAsJsonArray("coverages") : new JsonArray();
        for (JsonElement element : sent) {
            JsonObject update = element.getAsJsonObject();
            String status = update.has("status") && !update.get("status").isJsonNull() ? update.get("status").getAsString() : "";
            String id = update.has("coverageID") && !update.get("coverageID").isJsonNull() ? update.get("coverageID").getAsString() : null;
            JsonObject coverage = null;
            for (JsonElement existing : coverages) {
                if (existing.getAsJsonObject().get("coverageID").getAsString().equals(id)) {
                    coverage = existing.getAsJsonObject();
                }
            }
            if ("1".equals(status)) {
                coverage = new JsonObject();
                coverage.addProperty("coverageID", nextId(coverages, "coverageID", "COV-NEW-", 100));
                coverage.addProperty("status", "Pending");
                coverage.addProperty("canUploadCard", true);
                coverage.addProperty("fromDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()));
                coverages.add(coverage);
            } else if (coverage == null) {
                throw new Fault(404, 4101, "We could not find that coverage.");
            }
            if ("5".equals(status)) {
                coverages.remove(coverage);
                continue;
            }
            if ("1".equals(status) || "4".equals(status)) {
                for (String key : new String[]{"payorName", "planName", "memberId", "subscriberNumber", "groupNumber"}) {
                    if (update.has(key) && !update.get(key).isJsonNull()) {
                        coverage.addProperty(key, update.get(key).getAsString());
                    }
                }
                if (update.has("subscriberFName") && !update.get("subscriberFName").isJsonNull()) {
                    coverage.addProperty("subscriberName", (update.get("subscriberFName").getAsString() + " "
                            + (update.has("subscriberLName") && !update.get("subscriberLName").isJsonNull()
                            ? update.get("subscriberLName").getAsString() : "")).trim());
                }
            }
            for (String side : new String[]{"cardFront", "cardBack"}) {
                if (update.has(side) && update.get(side).isJsonObject() && update.getAsJsonObject(side).has("documentId")) {
                    String documentId = update.getAsJsonObject(side).get("documentId").getAsString();
                    JsonObject document = null;
                    for (JsonElement stored : list(c.data, "insuranceDocuments")) {
                        if (stored.getAsJsonObject().get("documentId").getAsString().equals(documentId)) {
                            document = stored.getAsJsonObject();
                        }
                    }
                    if (document == null) {
                        throw new Fault(404, 4102, "We could not find that card photo.");
                    }
                    JsonObject card = new JsonObject();
                    card.add("documentId", document.get("documentId"));
                    card.add("fileExtension", document.get("fileExtension"));
                    card.add("imageData", document.get("imageData"));
                    coverage.add(side, card);
                }
            }
        }
        return new JsonObject();
    }

    /**
     * The billing page of the Orion site (BillingWebViewFragment): the accounts of the ticket's
     * user (or of the proxy subject) with their balances, and the link that sends a billing message.
     */
    private static void billWebPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), query);
        StringBuilder html = new StringBuilder("<html><body><h2>Billing</h2>");
        int status = 200;
        synchronized (LOCK) {
            String username = query.get("ticket") == null ? null : state().sessions.get(query.get("ticket"));
            if (username == null) {
                status = 401;
                html.append("<p>Your session has ended. Please log in again.</p>");
            } else {
                JsonObject patient;
                try {
                    patient = subject(user(username), query.get("subjectId"));
                } catch (Fault fault) {
                    patient = subject(user(username), null);
                }
                for (JsonElement element : list(billing(patientData(patient)), "accounts")) {
                    JsonObject account = element.getAsJsonObject();
                    html.append("<div class=\"account\"><h3>").append(PortalService.escape(account.get("serviceAreaName").getAsString()))
                            .append("</h3><p>Account ").append(account.get("id").getAsString()).append("</p><p>Balance: $")
                            .append(BillingData.money(BillingData.amount(account.get("balance")))).append("</p></div>");
                }
                html.append("<p><a href=\"myhealth://sendbillingmessage\">Send a message to customer service</a></p>");
            }
        }
        byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        try {
            send(exchange, status, "text/html; charset=UTF-8", body);
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Appointments and visits: the after-visit summary of a past visit. The portal's
    // appointment services (PortalService, region Appointments and visits) keep what they know of each visit under the
    // patient's "visits" (by CSN); the summary is built from it.
    // ---------------------------------------------------------------------------------------------

    /**
     * GET /fastpassoffers: the patient's fast-pass offers, each sent "sentHoursAgo" hours before
     * now (sentTimestamp in epoch milliseconds, as the app reads it); an offer without "sentHoursAgo"
     * is sent without a sentTimestamp.
     */
    private static JsonObject fastPassOffers(Call c) {
        JsonObject result = with("fastpassOffers", list(c.data, "fastpassOffers"));
        for (JsonElement element : result.getAsJsonArray("fastpassOffers")) {
            JsonObject offer = element.getAsJsonObject();
            JsonElement hours = offer.remove("sentHoursAgo");
            if (hours != null) {
                offer.addProperty("sentTimestamp", System.currentTimeMillis() - 3600000L * hours.getAsInt());
            }
        }
        return result;
    }

    /** GET /patientencounter/visitsummary?dat=..&mode=AVS|ED_AVS&format=HTML: {"response": html}. */
    private static JsonObject visitSummary(Call c) {
        String dat = c.query.getOrDefault("dat", "");
        JsonObject visits = c.data.has("visits") ? c.data.getAsJsonObject("visits") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : visits.entrySet()) {
            JsonObject visit = entry.getValue().getAsJsonObject();
            if (!visit.has("dat") || !visit.get("dat").getAsString().equals(dat)) {
                continue;
            }
            JsonObject stored = appointment(c.data, entry.getKey());
            if (stored.get("daysFromToday").getAsInt() >= 0 || !visit.has("avs")) {
                break;
            }
            visit.addProperty("notViewed", false);
            return with("response", new JsonPrimitive(visitSummaryHtml(served(stored), visit)));
        }
        throw new Fault(404, 2004, "There is no after visit summary for this visit.");
    }

    private static String visitSummaryHtml(JsonObject served, JsonObject visit) {
        JsonObject avs = visit.getAsJsonObject("avs");
        JsonObject pair = served.getAsJsonArray("providerDepartments").get(0).getAsJsonObject();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>After Visit Summary</title>"
                + "</head><body><h1>After Visit Summary</h1>");
        html.append("<p class=\"visit\">").append(htmlText(visit.get("visitType").getAsString())).append(" with ")
                .append(htmlText(pair.getAsJsonObject("provider").get("name").getAsString())).append(" at ")
                .append(htmlText(pair.getAsJsonObject("department").get("name").getAsString())).append(" on ")
                .append(served.get("appointmentDate").getAsString()).append("</p>");
        for (String[] section : new String[][]{{"reasons", "Reason for visit"}, {"diagnoses", "Diagnoses"},
                {"medications", "Medications"}}) {
            if (avs.has(section[0])) {
                html.append("<h2>").append(section[1]).append("</h2><ul>");
                for (JsonElement item : avs.getAsJsonArray(section[0])) {
                    html.append("<li>").append(htmlText(item.getAsString())).append("</li>");
                }
                html.append("</ul>");
            }
        }
        if (avs.has("vitals")) {
            html.append("<h2>Vitals</h2><table>");
            for (Map.Entry<String, JsonElement> vital : avs.getAsJsonObject("vitals").entrySet()) {
                html.append("<tr><th>").append(htmlText(vital.getKey())).append("</th><td>")
                        .append(htmlText(vital.getValue().getAsString())).append("</td></tr>");
            }
            html.append("</table>");
        }
        for (String[] section : new String[][]{{"instructions", "Patient instructions"}, {"followUp", "Follow-up"}}) {
            if (avs.has(section[0])) {
                html.append("<h2>").append(section[1]).append("</h2><p>").append(htmlText(avs.get(section[0]).getAsString())).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private static String htmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------------------------------------
    // Maps, wayfinding and arrival
    // ---------------------------------------------------------------------------------------------

    private static JsonObject wayfinding() {
        return orion().getAsJsonObject("wayfinding");
    }

    /**
     * POST /meridianbeacon/getbeaconinfo {"key": beacon id}: the location and map of a wayfinding
     * beacon (ids compared ignoring case; an unknown beacon gives an empty list).
     */
    private static JsonObject wayBeaconInfo(Call c) {
        String key = c.str("key");
        if (isBlank(key)) {
            throw new Fault(400, 3000, "A beacon key is required");
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : wayfinding().getAsJsonArray("locationBeacons")) {
            JsonObject beacon = element.getAsJsonObject();
            if (beacon.get("id").getAsString().equalsIgnoreCase(key)) {
                found.add(beacon.deepCopy());
            }
        }
        return with("beaconInfo", found);
    }

    /**
     * POST /departmentCampaign/lookupByCampaignId or lookupByDepartmentId {"payload": id}: the
     * department campaigns with that campaign or department id (none for an unknown id).
     */
    private static JsonObject wayCampaigns(String key, String id) {
        JsonArray found = new JsonArray();
        for (JsonElement element : wayfinding().getAsJsonArray("departmentCampaigns")) {
            JsonObject campaign = element.getAsJsonObject();
            if (campaign.get(key).getAsString().equals(id)) {
                found.add(campaign.deepCopy());
            }
        }
        return with("response", found);
    }

    /**
     * (hgeo) POST /appointments/signinLoggedin {"csn", "departmentId"}: marks the visit's patient
     * present (nearby) when e-check-in is done; a visit already present or arrived stays as it is
     * and says so in signInFailedReason.
     */
    private static JsonObject waySignIn(JsonObject stored) {
        String echeckIn = stored.has("echeckInStatus") ? stored.get("echeckInStatus").getAsString() : "";
        boolean checkedIn = "5".equals(echeckIn);
        boolean open = !"Present".equals(status(stored)) && !"Arrived".equals(status(stored));
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        answer.addProperty("appointmentNotFound", false);
        answer.addProperty("echeckInNotCompleted", !checkedIn);
        answer.addProperty("markedSignIn", checkedIn && open);
        answer.addProperty("markSignInFailed", !(checkedIn && open));
        answer.addProperty("echeckInStatus", echeckIn);
        if (!open) {
            answer.addProperty("signInFailedReason", "Appointment is already in " + status(stored).toLowerCase(Locale.US) + " status");
        } else if (checkedIn) {
            stored.addProperty("status", "Present");
        }
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // Account management: new accounts. orion.json holds the access codes under the
    // patients' entries ("accessCode") and, under "accountVerification", the credit cards and the
    // credit-history (KBA) questions of the people who may sign up. An account is made only for a
    // chart whose identity this server has verified (access code, card, KBA answers or SMS code).
    // ---------------------------------------------------------------------------------------------

    /** For the portal: a copy of users.json as this server holds it (new accounts, passwords). */
    static JsonObject usersCopy() {
        synchronized (LOCK) {
            return users().deepCopy();
        }
    }

    private static final int SIGNUP_CODE_SECONDS = 300;
    private static final int SIGNUP_MAX_CODES = 5;
    private static final int KBA_MAX_TRIES = 3;

    /** {"accessCode", "medicalRecordNumber", "dateOfBirth"}: the chart the code was issued for. */
    private static JsonObject acctAccessCodeLookup(Call c) {
        String code = String.valueOf(c.str("accessCode")).replace("-", "").trim();
        for (JsonElement element : users().getAsJsonArray("patients")) {
            JsonObject patient = element.getAsJsonObject();
            JsonObject data = patientData(patient);
            if (!data.has("accessCode")) {
                continue;
            }
            JsonObject issued = data.getAsJsonObject("accessCode");
            if (!issued.get("code").getAsString().replace("-", "").equalsIgnoreCase(code)
                    || !patient.get("mrn").getAsString().equalsIgnoreCase(String.valueOf(c.str("medicalRecordNumber")).trim())
                    || !sameDate(patient, c.str("dateOfBirth"))) {
                continue;
            }
            boolean expired = LocalDateFormat.before(issued.get("expires").getAsString());
            boolean unused = accountOf(patient) == null && !bool(issued, "used");
            if (unused && !expired) {
                acctVerified(patient.get("patientId").getAsString());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ok", unused);
            answer.addProperty("expired", expired);
            answer.addProperty("recordType", "Patient");
            answer.add("patientId", acctPatientId(patient));
            return answer;
        }
        throw new Fault(404, 1010, "The activation code, medical record number or date of birth is not correct.");
    }

    /** {"patientId", "credential", "notificationEmailAddress"}: the account for an access-code chart. */
    private static JsonObject acctCreateWebAccount(Call c) {
        JsonObject patientId = c.body.has("patientId") ? c.body.getAsJsonObject("patientId") : new JsonObject();
        JsonObject patient = acctPatient(patientId);
        if (patient == null || !acctIsVerified(patient.get("patientId").getAsString())) {
            throw new Fault(403, 1011, "Please enter your activation code again.");
        }
        JsonObject answer = acctNewUser(patient, c.body.getAsJsonObject("credential"),
                c.str("notificationEmailAddress"));
        if (bool(answer, "ok")) {
            patientData(patient).getAsJsonObject("accessCode").addProperty("used", true);
        }
        return answer;
    }

    /** {"patient": {"person", "medicalRecordNumber"}}: whether the person has a chart. */
    private static JsonObject acctLookupPatient(Call c) {
        JsonObject sent = c.body.has("patient") ? c.body.getAsJsonObject("patient") : new JsonObject();
        JsonObject person = sent.has("person") ? sent.getAsJsonObject("person") : new JsonObject();
        JsonObject patient = acctFind(person);
        String mrn = sent.has("medicalRecordNumber") ? sent.get("medicalRecordNumber").getAsString().trim() : "";
        if (patient != null && !mrn.isEmpty() && !mrn.equalsIgnoreCase(patient.get("mrn").getAsString())) {
            patient = null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("found", patient != null);
        if (patient != null) {
            answer.add("patientId", acctPatientId(patient));
        }
        return answer;
    }

    /**
     * {"person", "credential", "createInEpic", "patientId"?}: the account for a verified person, on
     * the chart found by the lookup or on a new chart made from the person's details.
     */
    private static JsonObject acctCreatePatient(Call c) {
        JsonObject person = c.body.has("person") ? c.body.getAsJsonObject("person") : new JsonObject();
        String identity = acctIdentity(person);
        if (!state().accountChecks.containsKey("verified:" + identity)) {
            throw new Fault(403, 1011, "Please verify your identity first.");
        }
        JsonObject patient = c.body.has("patientId") ? acctPatient(c.body.getAsJsonObject("patientId")) : null;
        boolean createInEpic = bool(c.body, "createInEpic");
        if (patient == null && !createInEpic) {
            throw new Fault(404, 1009, "We could not find that patient.");
        }
        if (patient != null && !identity.equals(acctIdentity(patient))) {
            throw new Fault(403, 1011, "Please verify your identity first.");
        }
        JsonObject credential = c.body.getAsJsonObject("credential");
        JsonObject taken = acctNameTaken(credential);
        if (taken != null) {
            return taken;
        }
        if (patient == null) {
            patient = acctNewChart(person);
        }
        JsonObject answer = acctNewUser(patient, credential, person.has("email") ? person.get("email").getAsString() : null);
        answer.addProperty("creationInEpic", createInEpic);
        if (bool(answer, "ok")) {
            state().accountChecks.remove("verified:" + identity);
        }
        return answer;
    }

    /** {"person", "creditCardNumber"}: the card must be on file for that person. */
    private static JsonObject acctVerifyCreditCard(Call c) {
        JsonObject person = c.body.has("person") ? c.body.getAsJsonObject("person") : new JsonObject();
        String number = String.valueOf(c.str("creditCardNumber")).replaceAll("\\D", "");
        boolean verified = false;
        for (JsonElement element : acctVerification().getAsJsonArray("creditCards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("number").getAsString().replaceAll("\\D", "").equals(number)
                    && acctIdentity(card).equals(acctIdentity(person))
                    && card.get("zipCode").getAsString().equals(acctZip(person))) {
                verified = true;
            }
        }
        if (verified) {
            state().accountChecks.put("verified:" + acctIdentity(person), new JsonObject());
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", verified);
        response.addProperty("text", verified ? "The card matches our records."
                : "We could not verify your identity with this card.");
        return with("response", response);
    }

    /** {"person"}: the person's credit-history questions (without the answers) in a new session. */
    private static JsonObject acctKbaQuestions(Call c) {
        JsonObject person = c.body.has("person") ? c.body.getAsJsonObject("person") : new JsonObject();
        JsonArray questions = new JsonArray();
        String sessionId = "";
        for (JsonElement element : acctVerification().getAsJsonArray("kba")) {
            JsonObject entry = element.getAsJsonObject();
            if (!acctIdentity(entry).equals(acctIdentity(person))) {
                continue;
            }
            sessionId = token("KBA");
            JsonObject session = new JsonObject();
            session.addProperty("identity", acctIdentity(person));
            session.add("questions", entry.get("questions").deepCopy());
            session.addProperty("tries", 0);
            state().accountChecks.put(sessionId, session);
            for (JsonElement q : entry.getAsJsonArray("questions")) {
                JsonObject shown = q.getAsJsonObject().deepCopy();
                shown.remove("correctChoiceId");
                questions.add(shown);
            }
        }
        JsonObject answer = with("kbaQuestions", questions);
        answer.addProperty("sessionId", sessionId);
        return answer;
    }

    /** {"answers": [choiceId per question], "sessionId"}: whether every answer is right. */
    private static JsonObject acctVerifyKba(Call c) {
        JsonObject session = state().accountChecks.get(String.valueOf(c.str("sessionId")));
        if (session == null || !session.has("questions")) {
            throw new Fault(401, 5001, "This request has expired. Please start again.");
        }
        JsonArray questions = session.getAsJsonArray("questions");
        JsonArray answers = c.body.has("answers") ? c.body.getAsJsonArray("answers") : new JsonArray();
        boolean right = answers.size() == questions.size();
        for (int i = 0; right && i < questions.size(); i++) {
            right = questions.get(i).getAsJsonObject().get("correctChoiceId").getAsInt() == answers.get(i).getAsInt();
        }
        int tries = session.get("tries").getAsInt() + 1;
        session.addProperty("tries", tries);
        if (right) {
            state().accountChecks.remove(c.str("sessionId"));
            state().accountChecks.put("verified:" + session.get("identity").getAsString(), new JsonObject());
        } else if (tries >= KBA_MAX_TRIES) {
            state().accountChecks.remove(c.str("sessionId"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("response", right);
        return answer;
    }

    /** {"patient": {"person", ...}}: a chart without an account that has a mobile phone. */
    private static JsonObject acctSmsLookup(Call c) {
        JsonObject sent = c.body.has("patient") ? c.body.getAsJsonObject("patient") : new JsonObject();
        JsonObject person = sent.has("person") ? sent.getAsJsonObject("person") : new JsonObject();
        JsonObject patient = acctFind(person);
        String mobile = patient == null ? null : phone(patient, "Mobile");
        JsonObject answer = new JsonObject();
        if (patient == null || mobile == null || accountOf(patient) != null
                || !patient.getAsJsonObject("address").get("zipCode").getAsString().equals(acctZip(person))) {
            answer.addProperty("found", false);
            return answer;
        }
        String signupToken = token("SIG");
        JsonObject session = new JsonObject();
        session.addProperty("patientId", patient.get("patientId").getAsString());
        session.addProperty("phone", mobile);
        session.addProperty("sent", 0);
        state().accountChecks.put(signupToken, session);
        answer.addProperty("found", true);
        answer.addProperty("token", signupToken);
        JsonObject phone = new JsonObject();
        phone.addProperty("phoneType", "Mobile");
        // The app shows only the last four digits and asks the user to type the whole number.
        phone.addProperty("phoneNumber", mobile);
        answer.add("mobilePhone", phone);
        return answer;
    }

    /** {"token"}: texts a new code to the chart's mobile phone; the answer carries a new token. */
    private static JsonObject acctSendActivationCode(Call c) {
        JsonObject session = state().accountChecks.get(String.valueOf(c.str("token")));
        if (session == null || !session.has("phone")) {
            throw new Fault(401, 5001, "This request has expired. Please start again.");
        }
        int sent = session.get("sent").getAsInt() + 1;
        if (sent > SIGNUP_MAX_CODES) {
            throw new Fault(429, 10018, "Too many codes have been sent. Please try another way.");
        }
        String phone = session.get("phone").getAsString();
        String smsCode = code();
        long now = System.currentTimeMillis() / 1000;
        session.addProperty("sent", sent);
        session.addProperty("code", smsCode);
        session.addProperty("expires", now + SIGNUP_CODE_SECONDS);
        String activationToken = token("ACT");
        state().accountChecks.put(activationToken, session);
        state().codes.put(phone.toLowerCase(Locale.US), smsCode);
        JsonObject record = new JsonObject();
        record.addProperty("type", "signupCode");
        record.addProperty("to", phone);
        state().audit.add(record);
        JsonObject response = new JsonObject();
        response.addProperty("activationCode", activationToken);
        response.addProperty("phoneNumber", acctMask(phone));
        response.addProperty("status", "SENT");
        JsonObject answer = with("response", response);
        answer.addProperty("currentTime", now);
        answer.addProperty("signupActivationTokenExpirationThreshold", SIGNUP_CODE_SECONDS);
        return answer;
    }

    /** {"token", "verificationCode"}: a right, unexpired code verifies the chart's owner. */
    private static JsonObject acctValidateCode(Call c) {
        JsonObject session = state().accountChecks.get(String.valueOf(c.str("token")));
        if (session == null || !session.has("code")) {
            throw new Fault(401, 5001, "This request has expired. Please start again.");
        }
        JsonObject answer = new JsonObject();
        if (System.currentTimeMillis() / 1000 > session.get("expires").getAsLong()) {
            answer.addProperty("expired", true);
            return answer;
        }
        if (!session.get("code").getAsString().equals(String.valueOf(c.str("verificationCode")).trim())) {
            throw new Fault(400, 1005, "The code is not correct.");
        }
        session.remove("code");
        state().accountChecks.put("verified:" + acctIdentity(patient(session.get("patientId").getAsString())), new JsonObject());
        answer.addProperty("expired", false);
        return answer;
    }

    private static JsonObject acctVerification() {
        return orion().getAsJsonObject("accountVerification");
    }

    private static void acctVerified(String patientId) {
        state().accountChecks.put("verified:patient:" + patientId, new JsonObject());
    }

    private static boolean acctIsVerified(String patientId) {
        return state().accountChecks.containsKey("verified:patient:" + patientId);
    }

    /** The user whose own chart this is, or null. */
    private static JsonObject accountOf(JsonObject patient) {
        for (JsonElement element : users().getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("patientId").getAsString().equals(patient.get("patientId").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject acctPatient(JsonObject patientId) {
        String id = patientId.has("id") ? patientId.get("id").getAsString() : "";
        for (JsonElement element : users().getAsJsonArray("patients")) {
            if (element.getAsJsonObject().get("patientId").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject acctPatientId(JsonObject patient) {
        JsonObject id = new JsonObject();
        id.addProperty("id", patient.get("patientId").getAsString());
        id.addProperty("type", patient.get("patientIdType").getAsString());
        return id;
    }

    /** The chart with the person's first and last name and birth date, or null. */
    private static JsonObject acctFind(JsonObject person) {
        for (JsonElement element : users().getAsJsonArray("patients")) {
            if (acctIdentity(element.getAsJsonObject()).equals(acctIdentity(person))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * "first|last|yyyy-MM-dd" of a sent person ({"name": {...}, "dateOfBirth"}) or of a stored
     * record (firstName, lastName, dateOfBirth at the top).
     */
    private static String acctIdentity(JsonObject who) {
        JsonObject name = who.has("name") && who.get("name").isJsonObject() ? who.getAsJsonObject("name") : who;
        String first = name.has("firstName") ? name.get("firstName").getAsString().trim() : "";
        String last = name.has("lastName") ? name.get("lastName").getAsString().trim() : "";
        String dob = who.has("dateOfBirth") ? LocalDateFormat.iso(who.get("dateOfBirth").getAsString()) : "";
        return (first + "|" + last + "|" + dob).toLowerCase(Locale.US);
    }

    private static String acctZip(JsonObject person) {
        JsonObject address = person.has("address") && person.get("address").isJsonObject() ? person.getAsJsonObject("address") : null;
        return address != null && address.has("zipCode") ? address.get("zipCode").getAsString().trim() : "";
    }

    private static String acctMask(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return "(***) ***-" + digits.substring(Math.max(0, digits.length() - 4));
    }

    /** The answer for a user name already in use, or null when it is free. */
    private static JsonObject acctNameTaken(JsonObject credential) {
        String username = credential == null || !credential.has("userName") ? "" : credential.get("userName").getAsString();
        if (!username.trim().isEmpty() && user(username) == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", false);
        answer.addProperty("creationOfWebAccount", false);
        answer.addProperty("creationOfSSOAccount", false);
        answer.addProperty("userNameFoundInMyHealth", !username.trim().isEmpty());
        answer.addProperty("userNameFoundInSSO", false);
        answer.addProperty("loginMismatch", false);
        return answer;
    }

    /** A user for the chart with the credential's name, password and security question. */
    private static JsonObject acctNewUser(JsonObject patient, JsonObject credential, String email) {
        JsonObject taken = acctNameTaken(credential);
        if (taken != null) {
            return taken;
        }
        if (accountOf(patient) != null) {
            JsonObject answer = acctNameTaken(new JsonObject());
            answer.addProperty("userNameFoundInMyHealth", false);
            answer.addProperty("loginMismatch", true);
            return answer;
        }
        if (isBlank(str(credential, "securityQuestion")) || isBlank(str(credential, "securityAnswer"))) {
            throw new Fault(400, 1007, "Please choose a question and give an answer.");
        }
        String id = patient.get("patientId").getAsString();
        JsonObject user = new JsonObject();
        user.addProperty("username", credential.get("userName").getAsString().trim());
        user.addProperty("password", "");
        setPassword(user, str(credential, "password"));
        user.addProperty("patientId", id);
        user.addProperty("relationshipId", "REL-" + id.replaceAll("\\D", ""));
        user.addProperty("securityQuestion", str(credential, "securityQuestion"));
        user.addProperty("securityAnswer", str(credential, "securityAnswer").trim());
        user.addProperty("email", isBlank(email) ? patient.get("email").getAsString() : email.trim());
        // A new account accepts the terms at its first sign-in.
        user.addProperty("termsAccepted", false);
        user.addProperty("deactivated", false);
        user.addProperty("merged", false);
        user.add("proxies", new JsonArray());
        users().getAsJsonArray("users").add(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        answer.addProperty("creationOfWebAccount", true);
        answer.addProperty("creationOfSSOAccount", true);
        answer.addProperty("userNameFoundInMyHealth", false);
        answer.addProperty("userNameFoundInSSO", false);
        answer.addProperty("loginMismatch", false);
        answer.add("patientId", acctPatientId(patient));
        return answer;
    }

    /** A new chart (next free P2xxx id) from the person's details. */
    private static JsonObject acctNewChart(JsonObject person) {
        int number = 2001;
        while (acctPatient(with("id", new JsonPrimitive("P" + number))) != null) {
            number++;
        }
        JsonObject name = person.has("name") ? person.getAsJsonObject("name") : new JsonObject();
        JsonObject sentAddress = person.has("address") ? person.getAsJsonObject("address") : new JsonObject();
        JsonObject patient = new JsonObject();
        patient.addProperty("patientId", "P" + number);
        patient.addProperty("patientIdType", "EPI");
        patient.addProperty("myChartId", "WPR" + number);
        patient.addProperty("mrn", "MRN" + number);
        patient.addProperty("firstName", str(name, "firstName"));
        patient.addProperty("lastName", str(name, "lastName"));
        patient.addProperty("preferredFirstName", str(name, "firstName"));
        patient.addProperty("dateOfBirth", LocalDateFormat.iso(str(person, "dateOfBirth")));
        patient.addProperty("gender", str(person, "gender"));
        patient.addProperty("email", str(person, "email"));
        JsonArray phones = new JsonArray();
        if (person.has("phones")) {
            for (JsonElement phone : person.getAsJsonArray("phones")) {
                if (!isBlank(str(phone.getAsJsonObject(), "phoneNumber"))) {
                    phones.add(phone.deepCopy());
                }
            }
        }
        patient.add("phones", phones);
        JsonObject address = new JsonObject();
        JsonArray lines = new JsonArray();
        for (String key : new String[]{"street", "streetLine2"}) {
            if (!isBlank(str(sentAddress, key))) {
                lines.add(str(sentAddress, key));
            }
        }
        address.add("addressLines", lines);
        address.addProperty("street", str(sentAddress, "street"));
        address.addProperty("city", str(sentAddress, "city"));
        address.addProperty("county", "");
        address.addProperty("usState", str(sentAddress, "usState"));
        address.addProperty("zipCode", str(sentAddress, "zipCode"));
        address.addProperty("country", "USA");
        patient.add("address", address);
        patient.addProperty("hospitalAdmitted", false);
        patient.addProperty("emergencyRoomAdmitted", false);
        JsonArray features = new JsonArray();
        features.add("INSNETWORKCHECK");
        patient.add("securityFeatures", features);
        users().getAsJsonArray("patients").add(patient);
        return patient;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Birth dates as the app sends them (yyyy/MM/dd, MM/dd/yyyy or yyyy-MM-dd) and expiry dates. */
    private static final class LocalDateFormat {
        static String iso(String date) {
            String d = date == null ? "" : date.trim();
            if (d.matches("\\d{4}[/-]\\d{1,2}[/-]\\d{1,2}")) {
                String[] p = d.split("[/-]");
                return String.format(Locale.US, "%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            }
            if (d.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
                String[] p = d.split("/");
                return String.format(Locale.US, "%s-%02d-%02d", p[2], Integer.parseInt(p[0]), Integer.parseInt(p[1]));
            }
            return d;
        }

        /** Whether the yyyy-MM-dd date is already past. */
        static boolean before(String date) {
            return java.time.LocalDate.parse(iso(date)).isBefore(java.time.LocalDate.now());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // E-check-in, documents and e-signature. An appointment's check-in state is its
    // "echeckInStatus" and "echeckInStepsStatus" (OrionECheckinStatus codes: 3 not started,
    // 4 in progress, 5 completed, 6 not needed); the visit's pharmacy is its "encounterPharmacyId".
    // Medications ("prescriptions", "pharmacies") and allergies ("allergyList") are the lists the
    // health summary shows; a change the patient asks for stays pending in the item's
    // ClinicalUpdateInformation / UpdateInformation (Status 1 add, 3 remove, with a ReferenceID)
    // until the clinic reviews it. Documents to sign are the patient's "esignatureDocuments". The
    // catalogs (medicines, pharmacies, allergens, reactions, payors) and the document links sent
    // by e-mail (token -> patient and documents) are in orion.json "echeckin".
    // ---------------------------------------------------------------------------------------------

    private static JsonObject eciSection() {
        return orion().getAsJsonObject("echeckin");
    }

    /** The appointment named by the body's appointmentId {id, type}. */
    private static JsonObject eciAppointment(Call c) {
        JsonObject id = c.body.has("appointmentId") && c.body.get("appointmentId").isJsonObject()
                ? c.body.getAsJsonObject("appointmentId") : new JsonObject();
        return appointment(c.data, str(id, "id"));
    }

    private static JsonObject eciStatus(JsonObject stored) {
        JsonObject status = new JsonObject();
        status.addProperty("status", stored.has("echeckInStatus") ? str(stored, "echeckInStatus") : "0");
        if (stored.has("isSelfPay")) {
            status.add("isSelfPay", stored.get("isSelfPay"));
        }
        status.add("echeckinSteps", list(stored, "echeckInStepsStatus").deepCopy());
        return status;
    }

    private static JsonObject eciStep(JsonObject stored, String step) {
        for (JsonElement element : list(stored, "echeckInStepsStatus")) {
            if (str(element.getAsJsonObject(), "step").equals(step)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Records the steps the patient finished and the check-in's overall status (4 while steps
     * remain, 5 at the end); only a check-in that is open (3 or 4) changes. A self-pay answer
     * decides whether the visit's copay step applies.
     */
    private static JsonObject eciUpdateStatus(Call c) {
        JsonObject stored = eciAppointment(c);
        String current = str(stored, "echeckInStatus");
        if (!"3".equals(current) && !"4".equals(current)) {
            throw new Fault(400, 6001, "Check-in is not open for this appointment.");
        }
        String overall = c.str("echeckinStatus");
        if (!"4".equals(overall) && !"5".equals(overall)) {
            throw new Fault(400, 6002, "The check-in status is not valid.");
        }
        JsonArray sent = c.body.has("echeckinStepsStatus") && c.body.get("echeckinStepsStatus").isJsonArray()
                ? c.body.getAsJsonArray("echeckinStepsStatus") : new JsonArray();
        for (JsonElement element : sent) {
            JsonObject update = element.getAsJsonObject();
            JsonObject step = eciStep(stored, str(update, "step"));
            if (step == null) {
                step = new JsonObject();
                step.addProperty("step", str(update, "step"));
                list(stored, "echeckInStepsStatus").add(step);
            }
            step.addProperty("status", str(update, "status"));
        }
        if (c.body.has("isSelfPay") && !c.body.get("isSelfPay").isJsonNull()) {
            boolean selfPay = c.body.get("isSelfPay").getAsBoolean();
            stored.addProperty("isSelfPay", selfPay);
            JsonObject copayStep = eciStep(stored, "1");
            JsonObject copay = stored.has("copay") ? stored.getAsJsonObject("copay") : new JsonObject();
            if (copayStep != null && selfPay && !"5".equals(str(copayStep, "status"))) {
                copayStep.addProperty("status", "6");
            } else if (copayStep != null && !selfPay && "6".equals(str(copayStep, "status"))
                    && bool(copay, "askPatient") && !"PAID".equals(str(copay, "paymentStatus"))) {
                copayStep.addProperty("status", "3");
            }
        }
        stored.addProperty("echeckInStatus", overall);
        if ("5".equals(overall)) {
            stored.addProperty("echeckInCompletedAt", String.valueOf(System.currentTimeMillis()));
            // The questionnaire step is done when every questionnaire of the visit (as the portal
            // keeps them) has been filled in.
            JsonObject visits = c.data.has("visits") ? c.data.getAsJsonObject("visits") : new JsonObject();
            JsonObject questionnaireStep = eciStep(stored, "6");
            if (questionnaireStep != null && visits.has(str(stored, "csn"))) {
                boolean allFilled = true;
                for (JsonElement questionnaire : list(visits.getAsJsonObject(str(stored, "csn")), "questionnaires")) {
                    allFilled &= bool(questionnaire.getAsJsonObject(), "filled");
                }
                if (allFilled) {
                    questionnaireStep.addProperty("status", "5");
                }
            }
        }
        return new JsonObject();
    }

    /** The medications and pharmacies, the visit's pharmacy (payload = CSN) marked IsEncounter. */
    private static JsonObject eciMedicationsAndPharmacies(Call c) {
        JsonObject answer = careMedicationsAndPharmacies(c);
        JsonObject stored = appointment(c.data, c.str("payload"));
        String encounterId = str(stored, "encounterPharmacyId");
        for (JsonElement element : answer.getAsJsonArray("pharmacyList")) {
            JsonObject pharmacy = element.getAsJsonObject();
            pharmacy.addProperty("IsEncounter", encounterId.isEmpty() ? bool(pharmacy, "IsPreferred")
                    : encounterId.equals(str(pharmacy, "ID")));
        }
        return answer;
    }

    /** Catalog entries (ID, Name) whose name contains the text, ignoring case. */
    private static JsonArray eciSearch(String catalog, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement element : eciSection().getAsJsonArray(catalog)) {
            if (str(element.getAsJsonObject(), "Name").toLowerCase(Locale.US).contains(text.trim().toLowerCase(Locale.US))) {
                found.add(element.deepCopy());
            }
        }
        return found;
    }

    private static JsonObject eciSearchResults(JsonArray records) {
        JsonObject results = new JsonObject();
        results.addProperty("Hits", String.valueOf(records.size()));
        results.addProperty("HasMore", false);
        results.add("ResultRecords", records);
        return with("results", results);
    }

    private static JsonObject eciCatalogItem(String catalog, String id, String what) {
        for (JsonElement element : eciSection().getAsJsonArray(catalog)) {
            if (str(element.getAsJsonObject(), "ID").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new Fault(404, 6100, "We could not find that " + what + ".");
    }

    private static JsonObject eciSearchMedications(Call c) {
        if (isBlank(c.str("payload"))) {
            throw new Fault(400, 6101, "Enter the name of a medicine to search for.");
        }
        return eciSearchResults(eciSearch("medicationCatalog", c.str("payload")));
    }

    /** MM/dd/yyyy (as the app sends it) as epoch milliseconds, "" when empty or not a date. */
    private static String eciMillis(String date) {
        try {
            return isBlank(date) ? "" : String.valueOf(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date.trim()).getTime());
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    private static JsonObject eciUpdateInfo(String comment, String referenceId, String value, String title) {
        JsonObject status = new JsonObject();
        status.addProperty("Value", value);
        status.addProperty("Title", title);
        JsonObject info = new JsonObject();
        info.addProperty("Comments", comment == null ? "" : comment);
        info.addProperty("ReferenceID", referenceId);
        info.add("Status", status);
        return info;
    }

    private static JsonObject eciClinicalUpdate(JsonObject prescription) {
        return prescription.has("ClinicalUpdateInformation") && prescription.get("ClinicalUpdateInformation").isJsonObject()
                ? prescription.getAsJsonObject("ClinicalUpdateInformation") : new JsonObject();
    }

    private static String eciUpdateStatus(JsonObject info) {
        return info.has("Status") && info.get("Status").isJsonObject() ? str(info.getAsJsonObject("Status"), "Value") : "";
    }

    /** Asks to add a medicine of the catalog (baseID) to the list; it shows as pending. */
    private static JsonObject eciAddMedication(Call c) {
        JsonObject item = eciCatalogItem("medicationCatalog", c.str("baseID"), "medicine");
        String name = isBlank(c.str("name")) ? str(item, "Name") : c.str("name");
        for (JsonElement element : list(c.data, "prescriptions")) {
            JsonObject prescription = element.getAsJsonObject();
            if (str(prescription, "Name").equalsIgnoreCase(name) && !"3".equals(eciUpdateStatus(eciClinicalUpdate(prescription)))) {
                throw new Fault(400, 6102, name + " is already on your list of medicines.");
            }
        }
        JsonObject provider = new JsonObject();
        provider.addProperty("ID", "");
        provider.addProperty("Name", "");
        JsonObject details = new JsonObject();
        details.addProperty("contentLinkURL", "");
        details.add("PatientFriendlyNames", new JsonArray());
        JsonObject refill = new JsonObject();
        refill.addProperty("IsRefillable", false);
        JsonObject settings = new JsonObject();
        settings.addProperty("IsPatientReported", true);
        settings.addProperty("IsWaitingForInsuranceAuthorization", false);
        JsonObject prescription = new JsonObject();
        prescription.addProperty("ID", "");
        prescription.addProperty("Name", name);
        prescription.addProperty("ProductName", name);
        prescription.addProperty("BaseID", str(item, "ID"));
        prescription.addProperty("CommonBrandName", "");
        prescription.addProperty("Dosage", "");
        prescription.addProperty("Sig", "");
        prescription.addProperty("SigTranslationFromOrder", "");
        prescription.addProperty("IsSigRTL", false);
        prescription.addProperty("IsTranslationFromOrderRTL", false);
        prescription.addProperty("OrderingDate", "");
        prescription.addProperty("StartDate", eciMillis(c.str("date")));
        prescription.addProperty("IgnoreFutureStartDate", false);
        prescription.addProperty("ExpirationDate", "");
        prescription.addProperty("PrescriptionNumber", "");
        prescription.addProperty("IsHiddenFromProxies", false);
        prescription.addProperty("LastUpdateInstant", String.valueOf(System.currentTimeMillis()));
        prescription.add("AuthorizingProvider", provider);
        prescription.add("OrderingProvider", provider.deepCopy());
        prescription.add("ClinicalUpdateInformation", eciUpdateInfo(c.str("comment"), token("MEDREF"), "1", "Add"));
        prescription.add("MedicationDetails", details);
        prescription.add("RefillDetails", refill);
        prescription.add("PrescriptionSettings", settings);
        prescription.addProperty("RequestedForCsn", str(c.body, "csn"));
        list(c.data, "prescriptions").add(prescription);
        return new JsonObject();
    }

    /**
     * requestUpdateType 3 asks to remove a medicine on file (id = its ID), 4 withdraws a pending
     * addition and 5 withdraws a pending removal (id = the request's ReferenceID).
     */
    private static JsonObject eciDeleteRestoreMedication(Call c) {
        int type = c.body.has("requestUpdateType") ? c.body.get("requestUpdateType").getAsInt() : 0;
        String id = c.str("id");
        JsonArray prescriptions = list(c.data, "prescriptions");
        for (JsonElement element : prescriptions) {
            JsonObject prescription = element.getAsJsonObject();
            JsonObject info = eciClinicalUpdate(prescription);
            String status = eciUpdateStatus(info);
            if (type == 3 && !isBlank(id) && id.equals(str(prescription, "ID")) && !"3".equals(status)) {
                prescription.add("ClinicalUpdateInformation", eciUpdateInfo(c.str("comment"), token("MEDREF"), "3", "Remove"));
                return new JsonObject();
            }
            if ((type == 4 || type == 5) && !isBlank(id) && id.equals(str(info, "ReferenceID"))) {
                if (type == 4 && "1".equals(status)) {
                    prescriptions.remove(prescription);
                    return new JsonObject();
                }
                if (type == 5 && "3".equals(status)) {
                    prescription.add("ClinicalUpdateInformation", eciUpdateInfo("", "", "", ""));
                    return new JsonObject();
                }
            }
        }
        throw new Fault(404, 6103, "We could not find that medicine on your list.");
    }

    /** Pharmacies of the directory by name and ZIP code (the code's area: its first three digits). */
    private static JsonObject eciSearchPharmacies(Call c) {
        String text = c.str("searchStr") == null ? "" : c.str("searchStr").trim().toLowerCase(Locale.US);
        String zip = c.str("zipCode") == null ? "" : c.str("zipCode").trim();
        if (text.isEmpty() && zip.isEmpty()) {
            throw new Fault(400, 6111, "Enter a pharmacy name or a ZIP code.");
        }
        JsonArray records = new JsonArray();
        for (JsonElement element : eciSection().getAsJsonArray("pharmacyDirectory")) {
            JsonObject pharmacy = element.getAsJsonObject();
            String pharmacyZip = str(pharmacy.getAsJsonObject("Address"), "Zip");
            boolean nameMatches = text.isEmpty() || str(pharmacy, "Name").toLowerCase(Locale.US).contains(text);
            boolean zipMatches = zip.length() < 3 || pharmacyZip.startsWith(zip.substring(0, 3));
            if (nameMatches && zipMatches) {
                records.add(pharmacy.deepCopy());
            }
        }
        JsonObject results = new JsonObject();
        results.addProperty("Hits", String.valueOf(records.size()));
        results.addProperty("HasMore", false);
        results.addProperty("SearchWithoutZipCode", zip.isEmpty());
        results.add("ResultRecords", records);
        return with("epicPharmacySearchResult", with("Results", results));
    }

    private static JsonObject eciPharmacy(JsonArray pharmacies, String id) {
        for (JsonElement element : pharmacies) {
            if (str(element.getAsJsonObject(), "ID").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * pharmacyUpdateAction 1 adds a directory pharmacy to the list, or with selectOnly picks one of
     * the list for the visit (csn) or as preferred; 3 removes one from the list.
     */
    private static JsonObject eciUpdatePharmacy(Call c) {
        JsonArray pharmacies = list(c.data, "pharmacies");
        String id = c.str("pharmacyID");
        int action = c.body.has("pharmacyUpdateAction") ? c.body.get("pharmacyUpdateAction").getAsInt() : 0;
        JsonObject pharmacy = eciPharmacy(pharmacies, id);
        String csn = c.str("csn");
        if (action == 1 && bool(c.body, "selectOnly")) {
            if (pharmacy == null) {
                throw new Fault(404, 6112, "That pharmacy is not on your list.");
            }
            if (!isBlank(csn)) {
                appointment(c.data, csn).addProperty("encounterPharmacyId", id);
            } else {
                for (JsonElement element : pharmacies) {
                    element.getAsJsonObject().addProperty("IsPreferred", element == pharmacy);
                }
            }
        } else if (action == 1) {
            if (pharmacy != null) {
                throw new Fault(400, 6113, str(pharmacy, "Name") + " is already on your list.");
            }
            JsonObject found = eciPharmacy(eciSection().getAsJsonArray("pharmacyDirectory"), id);
            if (found == null) {
                throw new Fault(404, 6112, "We could not find that pharmacy.");
            }
            JsonObject added = found.deepCopy();
            added.addProperty("IsPreferred", pharmacies.size() == 0);
            added.addProperty("IsEncounter", false);
            pharmacies.add(added);
        } else if (action == 3) {
            if (pharmacy == null) {
                throw new Fault(404, 6112, "That pharmacy is not on your list.");
            }
            pharmacies.remove(pharmacy);
            for (JsonElement element : list(c.data, "appointments")) {
                if (id.equals(str(element.getAsJsonObject(), "encounterPharmacyId"))) {
                    element.getAsJsonObject().remove("encounterPharmacyId");
                }
            }
        } else {
            throw new Fault(400, 6114, "The pharmacy change is not valid.");
        }
        return new JsonObject();
    }

    private static JsonObject eciSearchAllergies(Call c) {
        if (isBlank(c.str("payload"))) {
            throw new Fault(400, 6121, "Enter an allergy to search for.");
        }
        return eciSearchResults(eciSearch("allergenCatalog", c.str("payload")));
    }

    /** A category list (iniName + item), e.g. LPL 3008 = allergic reactions. */
    private static JsonObject eciCategoryList(Call c) {
        JsonElement categories = eciSection().getAsJsonObject("categoryLists").get(c.str("iniName") + "." + c.str("item"));
        if (categories == null) {
            throw new Fault(404, 6122, "There is no such list.");
        }
        JsonObject details = new JsonObject();
        details.addProperty("item", c.str("item"));
        details.add("categoryList", categories.deepCopy());
        JsonObject ini = new JsonObject();
        ini.addProperty("iniName", c.str("iniName"));
        ini.add("itemDetails", details);
        return with("iniResponse", ini);
    }

    private static JsonObject eciAllergyItem(JsonElement element) {
        return element.getAsJsonObject().has("LocalItem") ? element.getAsJsonObject().getAsJsonObject("LocalItem") : new JsonObject();
    }

    /** Asks to add an allergen of the catalog (baseID) with reactions of LPL 3008; it shows as pending. */
    private static JsonObject eciAddAllergy(Call c) {
        JsonObject allergen = eciCatalogItem("allergenCatalog", c.str("baseID"), "allergy");
        String name = isBlank(c.str("name")) ? str(allergen, "Name") : c.str("name");
        for (JsonElement element : list(c.data, "allergyList")) {
            JsonObject item = eciAllergyItem(element);
            JsonObject info = item.has("UpdateInformation") && item.get("UpdateInformation").isJsonObject()
                    ? item.getAsJsonObject("UpdateInformation") : new JsonObject();
            if (str(item, "Name").equalsIgnoreCase(name) && !"3".equals(eciUpdateStatus(info))) {
                throw new Fault(400, 6123, name + " is already on your list of allergies.");
            }
        }
        JsonArray reactions = new JsonArray();
        JsonArray sent = c.body.has("allergyReactions") && c.body.getAsJsonObject("allergyReactions").has("Reactions")
                ? c.body.getAsJsonObject("allergyReactions").getAsJsonArray("Reactions") : new JsonArray();
        for (JsonElement element : sent) {
            String value = str(element.getAsJsonObject(), "Value");
            JsonObject reaction = null;
            for (JsonElement category : eciSection().getAsJsonObject("categoryLists").getAsJsonArray("LPL.3008")) {
                if (str(category.getAsJsonObject(), "id").equals(value)) {
                    reaction = new JsonObject();
                    reaction.addProperty("Value", value);
                    reaction.addProperty("Title", str(category.getAsJsonObject(), "name"));
                }
            }
            if (reaction == null) {
                throw new Fault(400, 6124, "That reaction is not one we know.");
            }
            reactions.add(reaction);
        }
        String noted = eciMillis(c.str("date"));
        JsonObject item = new JsonObject();
        item.addProperty("ID", "");
        item.addProperty("Name", name);
        item.addProperty("BaseID", str(allergen, "ID"));
        item.addProperty("OrganizationId", "");
        item.addProperty("DateNotedISO", noted.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date(Long.parseLong(noted))));
        item.addProperty("IsReadOnly", false);
        item.add("Type", allergen.has("Type") ? allergen.get("Type").deepCopy() : new JsonObject());
        item.add("PatientFriendlyType", allergen.has("Type") ? allergen.get("Type").deepCopy() : new JsonObject());
        item.add("ReactionList", reactions);
        item.add("UpdateInformation", eciUpdateInfo(c.str("comment"), token("ALGREF"), "1", "Add"));
        item.addProperty("RequestedForCsn", str(c.body, "csn"));
        list(c.data, "allergyList").add(with("LocalItem", item));
        return new JsonObject();
    }

    /**
     * requestUpdateType 3 asks to remove an allergy on file (id), 4 withdraws a pending addition and
     * 5 a pending removal (referenceId).
     */
    private static JsonObject eciDeleteRestoreAllergy(Call c) {
        int type = c.body.has("requestUpdateType") ? c.body.get("requestUpdateType").getAsInt() : 0;
        JsonArray allergies = list(c.data, "allergyList");
        for (JsonElement element : allergies) {
            JsonObject item = eciAllergyItem(element);
            JsonObject info = item.has("UpdateInformation") && item.get("UpdateInformation").isJsonObject()
                    ? item.getAsJsonObject("UpdateInformation") : null;
            if (type == 3 && !isBlank(c.str("id")) && c.str("id").equals(str(item, "ID")) && info == null) {
                item.add("UpdateInformation", eciUpdateInfo(c.str("comment"), token("ALGREF"), "3", "Remove"));
                return new JsonObject();
            }
            if (info != null && !isBlank(c.str("referenceId")) && c.str("referenceId").equals(str(info, "ReferenceID"))) {
                if (type == 4 && "1".equals(eciUpdateStatus(info))) {
                    allergies.remove(element);
                    return new JsonObject();
                }
                if (type == 5 && "3".equals(eciUpdateStatus(info))) {
                    item.remove("UpdateInformation");
                    return new JsonObject();
                }
            }
        }
        throw new Fault(404, 6125, "We could not find that allergy on your list.");
    }

    /** The insurance payors a new coverage may name (POST: for a visit, which must exist). */
    private static JsonObject eciPayors(Call c) {
        if ("POST".equals(c.method)) {
            appointment(c.data, c.str("csn"));
        }
        return with("payors", eciSection().get("insurancePayors"));
    }

    // Documents to sign

    /** A document as served: without its content (HTML, data fields) when excludeContent. */
    private static JsonObject esigServed(JsonObject stored, boolean excludeContent) {
        JsonObject document = stored.deepCopy();
        if (excludeContent) {
            document.remove("combinedHtml");
            document.remove("dataFields");
        }
        return document;
    }

    private static JsonObject esigDocuments(JsonObject patient, JsonArray documents) {
        JsonObject response = new JsonObject();
        response.addProperty("status", "");
        response.addProperty("csn", "");
        response.addProperty("preferredName", str(patient, "preferredFirstName"));
        response.add("documents", documents);
        return with("response", response);
    }

    /**
     * The patient's documents: with echeckin, the visit's (csn) still to sign; with a csn only, the
     * visit's; else all.
     */
    private static JsonObject esigDocumentList(Call c) {
        String csn = c.str("csn");
        boolean forECheckin = bool(c.body, "echeckin");
        if (!isBlank(csn)) {
            appointment(c.data, csn);
        }
        JsonArray documents = new JsonArray();
        for (JsonElement element : list(c.data, "esignatureDocuments")) {
            JsonObject stored = element.getAsJsonObject();
            if ((!isBlank(csn) && !csn.equals(str(stored, "csn"))) || (forECheckin && "true".equals(str(stored, "isSigned")))) {
                continue;
            }
            documents.add(esigServed(stored, bool(c.body, "excludeContent")));
        }
        return esigDocuments(c.patient, documents);
    }

    private static JsonObject esigStored(JsonObject data, String documentId, List<String> allowed) {
        for (JsonElement element : list(data, "esignatureDocuments")) {
            JsonObject stored = element.getAsJsonObject();
            if (str(stored, "documentId").equals(documentId) && (allowed == null || allowed.contains(documentId))) {
                return stored;
            }
        }
        throw new Fault(404, 6201, "We could not find that document.");
    }

    private static JsonObject esigDocument(Call c) {
        JsonArray documents = new JsonArray();
        documents.add(esigServed(esigStored(c.data, c.str("documentId"), null), false));
        return esigDocuments(c.patient, documents);
    }

    /**
     * Signs the documents sent: each must be unsigned and come with every required data field
     * filled; the signed HTML replaces the document's content.
     */
    private static JsonObject esigSave(JsonObject patient, JsonObject data, JsonObject body, List<String> allowed) {
        JsonArray sent = body.has("documents") && body.get("documents").isJsonArray() ? body.getAsJsonArray("documents") : new JsonArray();
        if (sent.size() == 0) {
            throw new Fault(400, 6202, "There is no document to save.");
        }
        List<JsonObject> toSign = new ArrayList<>();
        for (JsonElement element : sent) {
            JsonObject document = element.getAsJsonObject();
            JsonObject stored = esigStored(data, str(document, "documentId"), allowed);
            if ("true".equals(str(stored, "isSigned"))) {
                throw new Fault(400, 6203, str(stored, "documentType") + " is already signed.");
            }
            Map<String, JsonObject> filled = new HashMap<>();
            for (JsonElement field : document.has("dataFields") ? document.getAsJsonArray("dataFields") : new JsonArray()) {
                filled.put(str(field.getAsJsonObject(), "name"), field.getAsJsonObject());
            }
            for (JsonElement field : list(stored, "dataFields")) {
                String name = str(field.getAsJsonObject(), "name");
                JsonObject value = filled.get(name);
                boolean given = value != null && (!isBlank(str(value, "checkboxValue")) || !isBlank(str(value, "freeTextValue"))
                        || !isBlank(str(value, "singleSelectValue")) || (value.has("multiSelectValues") && value.get("multiSelectValues").isJsonArray()
                        && value.getAsJsonArray("multiSelectValues").size() > 0));
                if ("1".equals(str(field.getAsJsonObject(), "required")) && !given) {
                    throw new Fault(400, 6204, "Fill in every required field of " + str(stored, "documentType") + " before signing.");
                }
            }
            toSign.add(stored);
        }
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < toSign.size(); i++) {
            JsonObject stored = toSign.get(i);
            JsonObject document = sent.get(i).getAsJsonObject();
            stored.addProperty("isSigned", "true");
            stored.addProperty("signedDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now.getTime()));
            stored.addProperty("signedTime", new SimpleDateFormat("h:mm a", Locale.US).format(now.getTime()));
            stored.addProperty("signedBy", str(patient, "firstName") + " " + str(patient, "lastName"));
            if (!isBlank(str(document, "documentHtmlData"))) {
                stored.addProperty("combinedHtml", str(document, "documentHtmlData"));
            }
            JsonArray signatures = document.has("signatureFields") ? document.getAsJsonArray("signatureFields") : new JsonArray();
            stored.addProperty("signatureTimestamp", signatures.size() > 0 ? str(signatures.get(0).getAsJsonObject(), "timestamp") : "");
            stored.add("savedDataFields", document.has("dataFields") ? document.get("dataFields").deepCopy() : new JsonArray());
            for (JsonElement field : list(stored, "signatureFields")) {
                field.getAsJsonObject().addProperty("signed", "1");
            }
        }
        return new JsonObject();
    }

    /**
     * The link (token) an e-mail carries, of the section (documentLinks, questionnaireLinks),
     * checked against the patient's date of birth and ZIP code: {patient, link}.
     */
    private static JsonObject[] emailedLink(Call c, String section) {
        JsonObject links = eciSection().getAsJsonObject(section);
        String token = c.str("token");
        if (isBlank(token) || !links.has(token)) {
            throw new Fault(400, 6211, "This link is no longer valid.");
        }
        JsonObject link = links.getAsJsonObject(token);
        JsonObject patient = patient(str(link, "patientId"));
        String zip = str(patient.getAsJsonObject("address"), "zipCode");
        if (!sameDate(patient, c.str("dob")) || !zip.equals(c.str("zipCode") == null ? "" : c.str("zipCode").trim())) {
            throw new Fault(400, 6212, "The date of birth or ZIP code does not match our records.");
        }
        return new JsonObject[]{patient, link};
    }

    /** The questionnaire page of the link's visit, handed out by the portal's web pages. */
    private static JsonObject questionnaireLink(Call c) {
        JsonObject[] link = emailedLink(c, "questionnaireLinks");
        String url = PortalService.visitPageUrl(str(link[0], "myChartId"), "AppointmentQuestionnaires", str(link[1], "csn"));
        return with("link", with("url", new JsonPrimitive(url)));
    }

    /** The link (token) a document e-mail carries, checked: {patient, data, documentIds}. */
    private static Object[] esigLink(Call c) {
        JsonObject[] checked = emailedLink(c, "documentLinks");
        JsonObject patient = checked[0];
        JsonObject link = checked[1];
        List<String> allowed = new ArrayList<>();
        for (JsonElement id : link.getAsJsonArray("documentIds")) {
            allowed.add(id.getAsString());
        }
        return new Object[]{patient, patientData(patient), allowed};
    }

    @SuppressWarnings("unchecked")
    private static JsonObject esigDocumentsFromToken(Call c) {
        Object[] link = esigLink(c);
        JsonArray documents = new JsonArray();
        for (String id : (List<String>) link[2]) {
            documents.add(esigServed(esigStored((JsonObject) link[1], id, null), true));
        }
        return esigDocuments((JsonObject) link[0], documents);
    }

    @SuppressWarnings("unchecked")
    private static JsonObject esigDocumentFromToken(Call c) {
        Object[] link = esigLink(c);
        JsonArray documents = new JsonArray();
        documents.add(esigServed(esigStored((JsonObject) link[1], c.str("documentId"), (List<String>) link[2]), false));
        return esigDocuments((JsonObject) link[0], documents);
    }

    @SuppressWarnings("unchecked")
    private static JsonObject esigSaveFromToken(Call c) {
        Object[] link = esigLink(c);
        return esigSave((JsonObject) link[0], (JsonObject) link[1], c.body, (List<String>) link[2]);
    }

    // ---------------------------------------------------------------------------------------------
    // Scheduling: the routes answer through SchedulingService; its refusals become Faults.
    // ---------------------------------------------------------------------------------------------

    /** For tests: marks a provider's time as booked by someone outside these charts. */
    public static void takeSchedulingSlot(String providerId, long startMillis, int minutes) {
        synchronized (LOCK) {
            SchedulingService.takeSlot(orion(), providerId, startMillis, minutes);
        }
    }

    private static JsonObject schedCall(java.util.function.Supplier<JsonObject> work) {
        try {
            return work.get();
        } catch (SchedulingService.Refusal refusal) {
            throw new Fault(refusal.code, refusal.errorCode, refusal.getMessage());
        }
    }

    /**
     * /orion/public/web/ondemandvideovisit?ticket=..&subjectId=..: GET shows the wait for an
     * on-demand video visit and a form asking why; POST (field reason) books it and hands the
     * encrypted CSN to the app's page bridge (android.postMessage({"csn": ..})).
     */
    private static void schedQuickSchedulePage(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            Map<String, String> query = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), query);
            String html;
            int status = 200;
            synchronized (LOCK) {
                String username = query.get("ticket") == null ? null : state().sessions.get(query.get("ticket"));
                if (username == null) {
                    status = 401;
                    html = carePageHtml("Session ended", "<p>Your session has ended. Please log in again.</p>");
                } else {
                    JsonObject data = patientData(subject(user(username), query.get("subjectId")));
                    String problem = "";
                    String booked = null;
                    if ("POST".equals(exchange.getRequestMethod())) {
                        Map<String, String> form = new HashMap<>();
                        parseQuery(new String(raw, StandardCharsets.UTF_8), form);
                        try {
                            booked = SchedulingService.requestOnDemand(orion(), data, form.get("reason"));
                        } catch (SchedulingService.Refusal refusal) {
                            problem = refusal.getMessage();
                        }
                    }
                    JsonObject onDemand = SchedulingService.onDemandAppointment(orion(), data).getAsJsonObject("onDemandAppointment");
                    if (booked != null) {
                        html = carePageHtml("Video Visit Now", "<p>You are in line for a video visit. A provider will join you in about "
                                + onDemand.get("waitTime").getAsInt() + " minutes.</p><script>if (window.android) { android.postMessage("
                                + "JSON.stringify({csn: \"" + BillingData.encrypt(booked) + "\"})); }</script>");
                    } else {
                        html = carePageHtml("Video Visit Now", (problem.isEmpty() ? "" : "<p class=\"error\">" + htmlText(problem) + "</p>")
                                + "<p>The wait for a video visit is about " + onDemand.get("waitTime").getAsInt() + " minutes ("
                                + onDemand.get("numPatientWaiting").getAsInt() + " patients waiting).</p>"
                                + "<form method=\"post\" action=\"" + htmlText(exchange.getRequestURI().toString()) + "\">"
                                + "<label for=\"reason\">Why would you like to be seen?</label><textarea id=\"reason\" name=\"reason\"></textarea>"
                                + "<button type=\"submit\">Request a video visit</button></form>");
                    }
                }
            }
            send(exchange, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (Fault fault) {
            send(exchange, fault.code, "text/html; charset=UTF-8", carePageHtml("Not found", "<p>" + htmlText(fault.getMessage()) + "</p>")
                    .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Inpatient and emergency-department modes. The patient's "inpatient" data holds the
    // current stay (admitted to the hospital or in the emergency department): care team, health
    // metrics and their lab comments, the lab watch list, medicines (dashboard), location, patient
    // requests (available ones by category; submitted ones with status Pending, Completed or
    // Cancelled), goals, fall risk, discharge plan and the ED ordered tests. "careTeamProviders"
    // is the outpatient care team.
    // ---------------------------------------------------------------------------------------------

    private static final int LAB_WATCH_LIST_MAX = 3;

    private static boolean admitted(JsonObject patient) {
        return bool(patient, "hospitalAdmitted") || bool(patient, "emergencyRoomAdmitted");
    }

    /** The current stay of the patient; a patient who is not admitted has none. */
    private static JsonObject stay(Call c) {
        if (!admitted(c.patient) || !c.data.has("inpatient")) {
            throw new Fault(404, 2004, "You are not admitted to the hospital.");
        }
        return c.data.getAsJsonObject("inpatient");
    }

    /** One part of the current stay (a JSON object, or a fault when the stay has none). */
    private static JsonObject stay(Call c, String key) {
        JsonObject stay = stay(c);
        if (!stay.has(key)) {
            throw new Fault(404, 2004, "This information is not available for your stay.");
        }
        return stay.getAsJsonObject(key);
    }

    /** Checks the bedside ticket (query or body "ticket") against the patient's connection. */
    private static JsonObject bedsideStay(Call c, String ticket) {
        String patientId = ticket == null ? null : state().bedsideTickets.get(ticket);
        if (patientId == null || !patientId.equals(c.patient.get("patientId").getAsString())) {
            throw new Fault(403, 5001, "Your bedside connection has ended. Please open the hospital view again.");
        }
        return stay(c);
    }

    private static JsonObject bedside(Call c, String key) {
        bedsideStay(c, c.query.get("ticket"));
        return stay(c, key);
    }

    /**
     * GET /bedside/hospitalinfo and /ed/hospitalinfo: the hospital's information pages for its
     * admitted patients ("inpatient") or for the emergency department ("ed"), to a patient with a
     * current stay.
     */
    private static JsonObject inpHospitalInfo(Call c, String unit) {
        stay(c);
        return with("hospitalInfoResponse", with("hospitalInfoCategoryVOList", list(orion().getAsJsonObject("hospitalInfo"), unit)));
    }

    /** GET /users/settings/self?key=labResultGroupWatchList: the tests the patient watches. */
    private static JsonObject inpWatchList(Call c) {
        if (!"labResultGroupWatchList".equals(c.query.get("key"))) {
            throw new Fault(400, 3000, "Unknown user setting.");
        }
        JsonObject stay = bedsideStay(c, c.query.get("ticket"));
        return with("response", with("settings", with("inPatientWatchList", list(stay, "watchList"))));
    }

    /** POST /users/settings: replaces the watch list with up to three of the stay's test groups. */
    private static JsonObject inpSaveWatchList(Call c) {
        JsonObject stay = bedsideStay(c, c.str("ticket"));
        if (!"labResultGroupWatchList".equals(c.str("userSettingKey")) || !c.body.has("value") || !c.body.get("value").isJsonArray()) {
            throw new Fault(400, 3000, "The watch list could not be read.");
        }
        JsonArray tests = c.body.getAsJsonArray("value");
        if (tests.size() > LAB_WATCH_LIST_MAX) {
            throw new Fault(400, 3000, "You can watch up to " + LAB_WATCH_LIST_MAX + " tests.");
        }
        List<String> groups = new ArrayList<>();
        for (JsonElement group : stay(c, "healthMetrics").getAsJsonArray("healthmetrics")) {
            groups.add(group.getAsJsonObject().get("name").getAsString());
        }
        JsonArray watchList = new JsonArray();
        for (JsonElement test : tests) {
            if (!groups.contains(test.getAsString())) {
                throw new Fault(400, 3000, "There are no results for " + test.getAsString() + ".");
            }
            if (!watchList.contains(test)) {
                watchList.add(test.getAsString());
            }
        }
        stay.add("watchList", watchList);
        return with("response", with("settings", with("inPatientWatchList", watchList)));
    }

    /** POST /bedside/labresultcomment {orderId}: the comments of one reading's order. */
    private static JsonObject inpLabResultComment(Call c) {
        String orderId = c.str("orderId");
        JsonObject stay = stay(c);
        boolean known = false;
        for (JsonElement group : stay(c, "healthMetrics").getAsJsonArray("healthmetrics")) {
            for (JsonElement reading : group.getAsJsonObject().getAsJsonArray("allReadings")) {
                known |= reading.getAsJsonObject().get("orderId").getAsString().equals(orderId);
            }
        }
        if (!known) {
            throw new Fault(404, 2004, "We could not find that result.");
        }
        JsonObject comments = stay.has("labResultComments") ? stay.getAsJsonObject("labResultComments") : new JsonObject();
        JsonObject stored = comments.has(orderId) ? comments.getAsJsonObject(orderId) : new JsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("orderId", orderId);
        for (String field : new String[]{"impression", "mychartNote", "narrative"}) {
            comment.addProperty(field, stored.has(field) ? stored.get(field).getAsString() : "");
        }
        return with("comment", comment);
    }

    /**
     * GET /bedside/patientrequests: what can be requested, by category, and the pending requests
     * (one "Pending Requests" group).
     */
    private static JsonObject inpPatientRequests(Call c) {
        JsonObject requests = stay(c, "patientRequests");
        JsonArray pending = new JsonArray();
        for (JsonElement element : list(requests, "submitted")) {
            JsonObject request = element.getAsJsonObject();
            if ("Pending".equals(request.get("status").getAsString())) {
                pending.add(request.deepCopy());
            }
        }
        JsonArray submitted = new JsonArray();
        if (pending.size() > 0) {
            JsonObject group = new JsonObject();
            group.addProperty("requestType", "General");
            group.addProperty("category", "Pending Requests");
            group.add("requestDetails", pending);
            submitted.add(group);
        }
        JsonObject answer = new JsonObject();
        answer.add("availableRequests", list(requests, "available").deepCopy());
        answer.add("submittedRequests", submitted);
        return answer;
    }

    /** POST /bedside/submitpatientrequest {key, name, comment}: a new pending general request. */
    private static JsonObject inpSubmitPatientRequest(Call c) {
        JsonObject requests = stay(c, "patientRequests");
        String key = c.str("key");
        String name = null;
        for (JsonElement group : list(requests, "available")) {
            if (!"General".equals(group.getAsJsonObject().get("requestType").getAsString())) {
                continue;
            }
            for (JsonElement detail : group.getAsJsonObject().getAsJsonArray("requestDetails")) {
                if (detail.getAsJsonObject().get("key").getAsString().equals(key)) {
                    name = detail.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        if (name == null) {
            throw new Fault(400, 3000, "That item cannot be requested.");
        }
        for (JsonElement element : list(requests, "submitted")) {
            JsonObject request = element.getAsJsonObject();
            if (request.get("key").getAsString().equals(key) && "Pending".equals(request.get("status").getAsString())) {
                throw new Fault(409, 2005, "You have already requested " + name + ".");
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("requestId", "REQ-" + (9000 + list(requests, "submitted").size() + 1));
        request.addProperty("key", key);
        request.addProperty("name", name);
        request.addProperty("comment", c.str("comment") == null ? "" : c.str("comment").trim());
        request.addProperty("whenRequested", String.valueOf(System.currentTimeMillis()));
        request.addProperty("status", "Pending");
        list(requests, "submitted").add(request);
        return with("requestId", request.get("requestId"));
    }

    /** POST /bedside/cancelpatientrequest {requestId, comment}: cancels a pending request. */
    private static JsonObject inpCancelPatientRequest(Call c) {
        JsonObject requests = stay(c, "patientRequests");
        for (JsonElement element : list(requests, "submitted")) {
            JsonObject request = element.getAsJsonObject();
            if (request.get("requestId").getAsString().equals(c.str("requestId"))) {
                if (!"Pending".equals(request.get("status").getAsString())) {
                    throw new Fault(409, 2005, "This request can no longer be cancelled.");
                }
                request.addProperty("status", "Cancelled");
                request.addProperty("whenCancelled", String.valueOf(System.currentTimeMillis()));
                return with("requestId", request.get("requestId"));
            }
        }
        throw new Fault(404, 2004, "We could not find that request.");
    }

    /** GET /openOrders/enhanced/ED: the tests ordered during the stay; none when not admitted. */
    private static JsonObject inpEdOrderedTests(Call c) {
        JsonObject answer;
        if (admitted(c.patient) && c.data.has("inpatient") && stay(c).has("edOrderedTests")) {
            answer = stay(c, "edOrderedTests").deepCopy();
        } else {
            answer = new JsonObject();
            answer.add("orderedTestList", new JsonArray());
        }
        answer.addProperty("mrn", c.patient.get("mrn").getAsString());
        return answer;
    }
}
