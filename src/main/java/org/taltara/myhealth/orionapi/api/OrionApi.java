/*
 * Wraps every Orion server call in a static method: each method fills a typed payload or query
 * parameters, picks a shared OrionEndpoint, and hands both to execute, which builds an
 * OrionRequest and starts an OrionConnectionAsyncTask. The server address lives in the static
 * OrionURL and orionHost, which setSHCOrionServerUrl changes, and siteRoot, webFeatureUrl and
 * getAemHost derive their addresses from them. Calls that must reach another environment's server
 * or act with another user's ticket go through withAlternates, which copies the shared endpoint
 * instead of changing it. The helpers at the end turn plain arguments into the nested payload
 * objects.
 */
package org.taltara.myhealth.orionapi.api;

import android.os.Build;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.model.OrionId;
import org.taltara.myhealth.orionapi.model.account.OrionAccount;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionNewCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionPaymentData;
import org.taltara.myhealth.orionapi.model.billing.PaymentBankAccount;
import org.taltara.myhealth.orionapi.model.categories.OrionIniIdentifier;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCard;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentDataField;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentSignatureField;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftDetails;
import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point for every call to the Orion server. Each method builds an {@link OrionRequest} for
 * its {@link OrionEndpoint} and payload and runs it through {@link OrionConnectionAsyncTask}; the
 * handler gets the result on the main thread. The server is taken from the server settings
 * (SHCServers calls {@link #setSHCOrionServerUrl}); the user ticket of the signed-in user is kept
 * in {@link #ticketId} and sent by the task on every call that needs a user.
 */
public class OrionApi {

    /**
     * Shared by OrionURL and siteRoot, which strips it off again, so the two agree only while
     * OrionURL ends with this prefix.
     */
    private static final String API_PREFIX = "/orion/public/api/v1";

    /**
     * Base of every route, e.g. https://health-portal.example/orion/public/api/v1.
     */
    public static String OrionURL = "https://health-portal.example" + API_PREFIX;
    /**
     * Host (and port, if any) of the Orion server in use.
     */
    public static String orionHost = "health-portal.example";
    /**
     * Ticket of the signed-in user, set after login; empty while nobody is signed in.
     */
    public static String ticketId = "";

    /**
     * The app's key and the secret its requests are signed with (HMAC-SHA256).
     */
    static String orionAPIKey = "myhealth-android";
    static String orionAPISecret = "myhealth-android-signing-secret";

    /**
     * Known Orion hosts and the environment names the app uses for them.
     */
    private static final String[][] ENVIRONMENTS = {
            {"health-portal.example", "PROD"},
            {"stage.health-portal.example", "STAGE"},
            {"poc.health-portal.example", "POC"},
            {"uat.health-portal.example", "UAT"},
            {"gen.health-portal.example", "GEN"},
            {"supd.health-portal.example", "SUPD"},
    };

    /**
     * Pages of the Orion web site shown inside the app.
     */
    public enum OrionWebFeature {
        /**
         * Each path is appended after /orion/public/web/ by webFeatureUrl.
         */
        LETTERS("letters"),
        BILLING("billing"),
        CLINICAL_TRIALS("clinicaltrials"),
        ON_DEMAND_VIDEO_VISIT("ondemandvideovisit"),
        SHARE_ACCESS("shareaccess"),
        AVS("avs");

        private final String path;

        OrionWebFeature(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Connection states reported for a contextual video visit.
     */
    public enum OrionVideoVisitStatus {
        /**
         * getValue returns the fixed text, not the ordinal, so reordering the constants doesn't
         * change what getValue gives.
         */
        NOT_CONNECTED("0"),
        CONNECTED("1"),
        DISCONNECTED("2");

        private final String value;

        OrionVideoVisitStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Server settings
    // ---------------------------------------------------------------------------------------------

    /**
     * Points the client at the Orion server of the preferred server entry: host (with an optional
     * port) and schema (http or https).
     */
    public static void setSHCOrionServerUrl(String host, String schema) {
        // An empty host leaves the current server settings unchanged.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // A scheme inside host wins over schema; with neither, https is used.
        String scheme = TextUtils.isEmpty(schema) ? "https" : schema;
        String cleanHost = host;
        int schemeEnd = cleanHost.indexOf("://");
        // Example: a host of http, "://", name:8080 and a trailing slash, with schema https, keeps
        // http as scheme and name:8080 as host; OrionURL becomes the scheme, "://", that host and
        // API_PREFIX.
        if (schemeEnd >= 0) {
            scheme = cleanHost.substring(0, schemeEnd);
            cleanHost = cleanHost.substring(schemeEnd + 3);
        }
        // Every trailing slash is removed, so API_PREFIX is joined with exactly one slash.
        while (cleanHost.endsWith("/")) {
            cleanHost = cleanHost.substring(0, cleanHost.length() - 1);
        }
        // orionHost keeps the port, unlike the bare host that getOrionEnvironmentName compares.
        orionHost = cleanHost;
        OrionURL = scheme + "://" + cleanHost + API_PREFIX;
    }

    /**
     * Environment name of an Orion host ("PROD", "STAGE", ...); an unknown host is a developer's
     * own server ("LOCALDEV"), and an empty one gives "".
     */
    public static String getOrionEnvironmentName(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        // Trimming, lowercasing and dropping the port let a host typed with capitals, spaces or a
        // port still match its entry in ENVIRONMENTS.
        String bare = stripPort(host.trim().toLowerCase(Locale.US));
        for (String[] environment : ENVIRONMENTS) {
            if (environment[0].equals(bare)) {
                return environment[1];
            }
        }
        // Any host missing from ENVIRONMENTS counts as LOCALDEV, including unlisted subdomains of
        // a listed host.
        return "LOCALDEV";
    }

    /**
     * Host of the content site that goes with the Orion server in use.
     */
    public static String getAemHost() {
        // The environment comes from orionHost, so the result follows the last
        // setSHCOrionServerUrl call.
        String environment = getOrionEnvironmentName(orionHost);
        if ("PROD".equals(environment)) {
            return "aem.health-portal.example";
        } else if (environment.isEmpty() || "LOCALDEV".equals(environment)) {
            // A developer server serves its own content, and orionHost is returned as is, port
            // included.
            return orionHost;
        }
        // Other environments get aem- plus the lower-case name, so STAGE gives a host starting
        // with aem-stage.
        return "aem-" + environment.toLowerCase(Locale.US) + ".health-portal.example";
    }

    /**
     * Address of a web feature page on the Orion site for the signed-in user (and the subject, for
     * a proxy), with the given query parameters.
     */
    public static String webFeatureUrl(OrionWebFeature feature, String relationshipId, HashMap<String, String> queryParams) {
        // siteRoot drops API_PREFIX, so the page sits beside the API path and not under it.
        StringBuilder url = new StringBuilder(siteRoot()).append("/orion/public/web/").append(feature.getPath());
        // A LinkedHashMap keeps ticket first and subjectId second; a caller entry with either key
        // replaces its value but keeps that position.
        LinkedHashMap<String, String> query = new LinkedHashMap<>();
        query.put("ticket", ticketId);
        if (!TextUtils.isEmpty(relationshipId)) {
            query.put("subjectId", relationshipId);
        }
        if (queryParams != null) {
            // The caller's parameters follow in the caller map's own order, which a HashMap
            // doesn't define.
            query.putAll(queryParams);
        }
        char separator = '?';
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // Null values are left out entirely rather than sent empty.
            if (entry.getValue() == null) {
                continue;
            }
            // Only values are encoded, keys are used as given. Example: BILLING, relationship 42,
            // ticket T and {csn: "9 1"} give the site root,
            // /orion/public/web/billing?ticket=T&subjectId=42&csn=9%201.
            url.append(separator).append(entry.getKey()).append('=').append(android.net.Uri.encode(entry.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Login, audit and device
    // ---------------------------------------------------------------------------------------------

    public static void login(String userName, String password, String deviceId, OrionCompletionHandler handler) {
        OrionLoginRequestPayload payload = new OrionLoginRequestPayload();
        payload.setUserName(userName);
        payload.setPassword(password);
        payload.setDeviceId(deviceId);
        // Login goes to the shared endpoint with neither relationship nor query; the outcome
        // reaches the handler only.
        execute(OrionEndpoint.login, payload, null, null, handler);
    }

    public static void loginAudit(String userName, String appVersion, String appBuild, String osVersion,
                                  boolean appNotificationEnabled, OrionCompletionHandler handler) {
        OrionLoginAuditRequestPayload payload = new OrionLoginAuditRequestPayload();
        payload.setName(userName);
        payload.setAppVersion(appVersion);
        payload.setAppBuild(appBuild);
        payload.setOsVersion(osVersion);
        payload.setAppNotificationEnabled(appNotificationEnabled);
        // The audit names the user in the payload's name field, together with the app and OS
        // versions passed in.
        execute(OrionEndpoint.loginAudit, payload, null, null, handler);
    }

    public static void logEvent(OrionLogEventType type, Map<String, Object> attributes, OrionCompletionHandler handler) {
        // Null ticket and environment make the event go to the current server with the signed-in
        // user's ticket.
        logEvent(null, null, type, attributes, handler);
    }

    /**
     * Logs an event for a ticket and environment other than the signed-in user's, e.g. from an
     * arrival notification after logout. Null ticket and environment mean the current ones.
     */
    public static void logEvent(String userTicket, String environment, OrionLogEventType type,
                                Map<String, Object> attributes, OrionCompletionHandler handler) {
        // Without a type nothing is sent and the handler is never called.
        if (type == null) {
            return;
        }
        OrionLogEventPayload payload = new OrionLogEventPayload();
        payload.setAuditType(type);
        // The attributes are copied into a new map, so later changes by the caller don't reach the
        // payload; null stays null.
        payload.setAttributes(attributes == null ? null : new HashMap<>(attributes));
        // An empty ticket isn't put in the payload, and withAlternates below then sends the usual
        // ticket.
        if (!TextUtils.isEmpty(userTicket)) {
            payload.setAlternateUserTicket(userTicket);
        }
        // The alternate host goes into both the payload and the endpoint copy; for no environment,
        // the current one or an unknown name it is null and neither changes.
        String host = hostForEnvironment(environment);
        if (host != null) {
            payload.setAlternateEnvironment(host);
        }
        execute(withAlternates(OrionEndpoint.logEvent, environment, userTicket), payload, null, null, handler);
    }

    public static void registerDevice(String deviceToken, String name, String environment, OrionCompletionHandler handler) {
        OrionRegisterDeviceRequestPayload payload = new OrionRegisterDeviceRequestPayload();
        payload.setDeviceToken(deviceToken);
        payload.setName(name);
        payload.setEnvironment(environment);
        // environment is only a payload field here; the request itself goes to the current server.
        execute(OrionEndpoint.registerDevice, payload, null, null, handler);
    }

    public static void deviceData(OrionCompletionHandler handler) {
        // No payload, relationship or query: the server answers for the device and user of the
        // ticket sent.
        execute(OrionEndpoint.deviceData, null, null, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Credentials
    // ---------------------------------------------------------------------------------------------

    public static void getSecurityQuestion(OrionCompletionHandler handler) {
        // The only input is the query key=securityQuestions; there is no payload.
        execute(OrionEndpoint.retrieveSecurityQuestions, null, null, params("key", "securityQuestions"), handler);
    }

    public static void changePassword(String oldPassword, String newPassword, OrionCompletionHandler handler) {
        OrionChangePasswordPayload payload = new OrionChangePasswordPayload();
        payload.setOldPassword(oldPassword);
        payload.setPassword(newPassword);
        // The current and new passwords go in the payload's oldPassword and password fields.
        execute(OrionEndpoint.changePassword, payload, null, null, handler);
    }

    public static void authenticatedUpdatePassword(String newPassword, OrionCompletionHandler handler) {
        OrionCredentialPayload payload = new OrionCredentialPayload();
        payload.setPassword(newPassword);
        // Unlike changePassword, no current password is sent.
        execute(OrionEndpoint.authenticatedUpdatePassword, payload, null, null, handler);
    }

    public static void changeSecurityQuestion(String password, String question, String answer, OrionCompletionHandler handler) {
        OrionChangeSecurityQuestionPayload payload = new OrionChangeSecurityQuestionPayload();
        // The password is sent in the oldPassword field, as the current password that confirms the
        // change.
        payload.setOldPassword(password);
        payload.setQuestion(question);
        payload.setAnswer(answer);
        execute(OrionEndpoint.changeSecurityQuestion, payload, null, null, handler);
    }

    public static void forgotPassword(String userName, String dateOfBirth, String email, String zip, OrionCompletionHandler handler) {
        OrionForgotPasswordPayload payload = new OrionForgotPasswordPayload();
        payload.setName(userName);
        payload.setDateOfBirth(dateOfBirth);
        payload.setEmail(email);
        payload.setZip(zip);
        // All four identifying values are sent as given, without checks for empty ones.
        execute(OrionEndpoint.forgotPassword, payload, null, null, handler);
    }

    public static void securityAnswer(String resetTicketId, String answer, OrionCompletionHandler handler) {
        OrionCredentialPayload payload = new OrionCredentialPayload();
        // The reset ticket travels inside the payload, typed orionticket by ticket(), not as the
        // user ticket.
        payload.setTicketPayload(ticket(resetTicketId));
        payload.setSecurityAnswer(answer);
        execute(OrionEndpoint.securityAnswer, payload, null, null, handler);
    }

    public static void updatePassword(String resetTicketId, String password, OrionCompletionHandler handler) {
        OrionCredentialPayload payload = new OrionCredentialPayload();
        payload.setTicketPayload(ticket(resetTicketId));
        payload.setPassword(password);
        // Same ticket payload as securityAnswer, with the new password added.
        execute(OrionEndpoint.updatePasswordWithTicket, payload, null, null, handler);
    }

    public static void sendForgotPasswordLink(String resetTicketId, OrionCompletionHandler handler) {
        OrionCredentialPayload payload = new OrionCredentialPayload();
        payload.setTicketPayload(ticket(resetTicketId));
        // Here the reset ticket is also the alternate user ticket, so when it isn't empty the
        // endpoint copy sends it instead of ticketId.
        execute(withAlternates(OrionEndpoint.sendPasswordLink, null, resetTicketId), payload, null, null, handler);
    }

    public static void forgotUserName(String firstName, String lastName, String dateOfBirth, String zip, OrionCompletionHandler handler) {
        OrionForgotUserNamePayload payload = new OrionForgotUserNamePayload();
        payload.setFirstName(firstName);
        payload.setLastName(lastName);
        payload.setDateOfBirth(dateOfBirth);
        payload.setZip(zip);
        // Same four-value pattern as forgotPassword, with first and last name in place of the user
        // name.
        execute(OrionEndpoint.forgotUserName, payload, null, null, handler);
    }

    public static void sendForgotUserEmail(String lookupTicketId, OrionCompletionHandler handler) {
        OrionForgotUserSmsPayload payload = new OrionForgotUserSmsPayload();
        payload.setTicketPayload(ticket(lookupTicketId));
        // The email variant sends only the lookup ticket; the SMS variant below adds the last four
        // digits as suffix.
        execute(OrionEndpoint.sendvia_forgotUserEmail, payload, null, null, handler);
    }

    public static void sendForgotUserSMS(String lookupTicketId, String lastFourDigits, OrionCompletionHandler handler) {
        OrionForgotUserSmsPayload payload = new OrionForgotUserSmsPayload();
        payload.setTicketPayload(ticket(lookupTicketId));
        payload.setSuffix(lastFourDigits);
        execute(OrionEndpoint.sendvia_forgotUserSms, payload, null, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Two-factor authentication
    // ---------------------------------------------------------------------------------------------

    public static void enableTwoFactorAuth(String userTicket, String sendType, String target, OrionCompletionHandler handler) {
        OrionEnableTwoFactorAuthPayload payload = new OrionEnableTwoFactorAuthPayload();
        // Enable and disable share one payload type and differ in the enable flag; disable sends
        // no send type or target.
        payload.setEnable(true);
        payload.setSendType(sendType);
        payload.setTarget(target);
        // A non-empty userTicket is sent instead of the signed-in user's ticket; with an empty one
        // the shared endpoint and ticketId are used.
        execute(withAlternates(OrionEndpoint.enableTwoFactorAuth, null, userTicket), payload, null, null, handler);
    }

    public static void disableTwoFactorAuth(String userTicket, OrionCompletionHandler handler) {
        OrionEnableTwoFactorAuthPayload payload = new OrionEnableTwoFactorAuthPayload();
        payload.setEnable(false);
        execute(withAlternates(OrionEndpoint.disableTwoFactorAuth, null, userTicket), payload, null, null, handler);
    }

    public static void verifyEnrollmentLoginCode(String userTicket, String loginCode, OrionCompletionHandler handler) {
        OrionVerifyEnrollmentLoginCodePayload payload = new OrionVerifyEnrollmentLoginCodePayload();
        payload.setLoginCode(loginCode);
        // The code is checked under userTicket in the same way, through an endpoint copy when the
        // ticket isn't empty.
        execute(withAlternates(OrionEndpoint.verifyEnrollmentLoginCode, null, userTicket), payload, null, null, handler);
    }

    public static void generateTwoFactorLoginCode(String userName, String sendType, OrionCompletionHandler handler) {
        OrionGenerateTwoFactorLoginCodePayload payload = new OrionGenerateTwoFactorLoginCodePayload();
        payload.setUserName(userName);
        payload.setSendType(sendType);
        // Login-time codes name the user instead of carrying a ticket, so they use the shared
        // endpoints as they are.
        execute(OrionEndpoint.generateTwoFactorLoginCode, payload, null, null, handler);
    }

    public static void verifyTwoFactorLoginCode(String userName, String loginCode, String deviceId, OrionCompletionHandler handler) {
        OrionVerifyTwoFactorLoginCodePayload payload = new OrionVerifyTwoFactorLoginCodePayload();
        payload.setUserName(userName);
        payload.setLoginCode(loginCode);
        payload.setDeviceId(deviceId);
        // deviceId goes along with the code, as it does with login.
        execute(OrionEndpoint.verifyTwoFactorLoginCode, payload, null, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Account creation and sign-up
    // ---------------------------------------------------------------------------------------------

    public static void accessCodeLookup(String accessCode, String mrn, String dateOfBirth, OrionCompletionHandler handler) {
        OrionAccessCodePayload payload = new OrionAccessCodePayload();
        payload.setAccessCode(accessCode);
        payload.setMedicalRecordNumber(mrn);
        payload.setDateOfBirth(dateOfBirth);
        // mrn fills the payload's medical record number.
        execute(OrionEndpoint.accesscodeLookup, payload, null, null, handler);
    }

    public static void createWebAccount(String patientId, String patientType, String userName, String password,
                                        String notificationEmail, String securityQuestion, String securityAnswer,
                                        OrionCompletionHandler handler) {
        OrionAccountCreationPayload payload = new OrionAccountCreationPayload();
        // patientId and patientType travel together in one patient-id object built by patientId().
        payload.setPatientIdPayload(patientId(patientId, patientType));
        // The credential bundles user name, password, security question and answer in one object.
        payload.setCredentialPayload(credential(userName, password, securityQuestion, securityAnswer));
        payload.setNotificationEmail(notificationEmail);
        execute(OrionEndpoint.createWebAccount, payload, null, null, handler);
    }

    public static void lookupPatient(String firstName, String middleName, String lastName, String addressLine1,
                                     String addressLine2, String city, String state, String zip, String homePhone,
                                     String mobilePhone, String workPhone, String dateOfBirth, String gender,
                                     String ssn, String mrn, OrionCompletionHandler handler) {
        OrionLookupPatientPayload payload = new OrionLookupPatientPayload();
        // The person gets no email; ssn and mrn are added only when not empty, and only non-empty
        // phone numbers are listed.
        payload.setPatient(patient(person(firstName, middleName, lastName, addressLine1, addressLine2, city, state, zip,
                homePhone, mobilePhone, workPhone, dateOfBirth, gender, ssn, null), mrn));
        execute(OrionEndpoint.lookupPatient, payload, null, null, handler);
    }

    public static void smsPatientLookup(String firstName, String middleName, String lastName, String addressLine1,
                                        String addressLine2, String city, String state, String zip, String homePhone,
                                        String mobilePhone, String workPhone, String dateOfBirth, String gender,
                                        String ssn, String mrn, OrionCompletionHandler handler) {
        OrionLookupPatientPayload payload = new OrionLookupPatientPayload();
        payload.setPatient(patient(person(firstName, middleName, lastName, addressLine1, addressLine2, city, state, zip,
                homePhone, mobilePhone, workPhone, dateOfBirth, gender, ssn, null), mrn));
        // Same payload as lookupPatient; only the endpoint differs.
        execute(OrionEndpoint.smsPatientLookup, payload, null, null, handler);
    }

    public static void sendActivationCode(String token, OrionCompletionHandler handler) {
        OrionSendActivationCodePayload payload = new OrionSendActivationCodePayload();
        payload.setToken(token);
        // The token is the whole payload.
        execute(OrionEndpoint.sendActionCode, payload, null, null, handler);
    }

    public static void validateVerificationCode(String token, String verificationCode, OrionCompletionHandler handler) {
        OrionValidateVerificationCodePayload payload = new OrionValidateVerificationCodePayload();
        payload.setToken(token);
        payload.setVerificationCode(verificationCode);
        // The verification code is sent together with the same token that sendActivationCode used.
        execute(OrionEndpoint.validateVerificationCode, payload, null, null, handler);
    }

    /**
     * Creates the patient (in Epic too when createInEpic) with a web account; patientId is the
     * record the lookup found, or null for a new patient.
     */
    public static void createPatient(String firstName, String middleName, String lastName, String addressLine1,
                                     String addressLine2, String city, String state, String zip, String homePhone,
                                     String mobilePhone, String workPhone, String dateOfBirth, String gender,
                                     String ssn, String email, String password, String securityQuestion,
                                     String securityAnswer, boolean createInEpic, OrionId patientId,
                                     OrionCompletionHandler handler) {
        OrionCreatePatientPayload payload = new OrionCreatePatientPayload();
        // Unlike the lookups, the email is passed on, so person() adds it when it isn't empty.
        payload.setPerson(person(firstName, middleName, lastName, addressLine1, addressLine2, city, state, zip,
                homePhone, mobilePhone, workPhone, dateOfBirth, gender, ssn, email));
        // The email doubles as the user name in the credential.
        payload.setCredential(credential(email, password, securityQuestion, securityAnswer));
        payload.setCreateInEpic(createInEpic);
        if (patientId != null) {
            // The id and type are copied out of the OrionId into the payload's own patient-id
            // object.
            payload.setPatientId(patientId(patientId.getId(), patientId.getType()));
        }
        execute(OrionEndpoint.createPatient, payload, null, null, handler);
    }

    public static void verifyCreditCard(String firstName, String middleName, String lastName, String addressLine1,
                                        String addressLine2, String city, String state, String zip, String homePhone,
                                        String mobilePhone, String workPhone, String dateOfBirth, String gender,
                                        String creditCardNumber, OrionCompletionHandler handler) {
        OrionVerifyCreditCardPayload payload = new OrionVerifyCreditCardPayload();
        // ssn and email are passed as null, so person() leaves both out.
        payload.setPerson(person(firstName, middleName, lastName, addressLine1, addressLine2, city, state, zip,
                homePhone, mobilePhone, workPhone, dateOfBirth, gender, null, null));
        payload.setCreditCardNumber(creditCardNumber);
        execute(OrionEndpoint.verifyCreditCard, payload, null, null, handler);
    }

    public static void retrieveKbaQuestions(String firstName, String middleName, String lastName, String addressLine1,
                                            String addressLine2, String city, String state, String zip, String homePhone,
                                            String mobilePhone, String workPhone, String dateOfBirth, String gender,
                                            OrionCompletionHandler handler) {
        OrionRetrieveKbaQuestionsPayload payload = new OrionRetrieveKbaQuestionsPayload();
        // No ssn or email here either; only the name, address, phones, birth date and gender
        // identify the person.
        payload.setPerson(person(firstName, middleName, lastName, addressLine1, addressLine2, city, state, zip,
                homePhone, mobilePhone, workPhone, dateOfBirth, gender, null, null));
        execute(OrionEndpoint.retrieveKbaQuestions, payload, null, null, handler);
    }

    public static void verifyKbaQuestions(List<Integer> answers, String sessionId, OrionCompletionHandler handler) {
        OrionVerifyKbaQuestionsPayload payload = new OrionVerifyKbaQuestionsPayload();
        // The answers are sent as the integers given, with the session id of the questions they
        // answer.
        payload.setAnswers(answers);
        payload.setSessionId(sessionId);
        execute(OrionEndpoint.verifyKbaQuestions, payload, null, null, handler);
    }

    public static void getProxySubjects(OrionCompletionHandler handler) {
        // No payload or relationship: the list is the signed-in user's own.
        execute(OrionEndpoint.getProxySubjects, null, null, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Appointments and arrival
    // ---------------------------------------------------------------------------------------------

    public static void futureAppointments(OrionCompletionHandler handler) {
        // Passes a null relationship, which execute turns into an empty one.
        futureAppointments(null, handler);
    }

    public static void futureAppointments(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.futureAppointments, null, relationshipId, null, handler);
    }

    public static void futureAppointmentWithCsn(String relationshipId, String csn, OrionCompletionHandler handler) {
        OrionStringPayload payload = new OrionStringPayload();
        payload.setPayload(csn);
        // The CSN is the whole payload, wrapped as a string payload.
        execute(OrionEndpoint.futureAppointment, payload, relationshipId, null, handler);
    }

    public static void futureSurgeryAppointmentWithCsn(String relationshipId, String admissionCsn, String surgeryCsn,
                                                       OrionCompletionHandler handler) {
        OrionSurgeryAppointmentPayload payload = new OrionSurgeryAppointmentPayload();
        payload.setAdmissionCSN(admissionCsn);
        payload.setSurgeryCSN(surgeryCsn);
        // Both CSNs go in one payload, with the relationship sent as usual.
        execute(OrionEndpoint.futureSurgeryAppointment, payload, relationshipId, null, handler);
    }

    /**
     * The appointment of an arrival notification, read with the notification's security ticket on
     * the environment it came from.
     */
    public static void futureAppointmentWithTicket(String securityTicket, String environment, OrionCompletionHandler handler) {
        OrionTicketPayload payload = ticket(securityTicket);
        // Only the environment is switched; no user ticket is given, and the security ticket
        // travels in the payload.
        execute(withAlternates(OrionEndpoint.futureAppointmentWithTicket, environment, null), payload, null, null, handler);
    }

    public static void onDemandVideoVisitAppt(String relationshipId, OrionCompletionHandler handler) {
        // No payload; only the relationship picks whose visit is read.
        execute(OrionEndpoint.onDemandVideoVisitAppt, null, relationshipId, null, handler);
    }

    public static void getAppointmentStatus(String relationshipId, String csn, OrionCompletionHandler handler) {
        OrionStringPayload payload = new OrionStringPayload();
        payload.setPayload(csn);
        // Same string payload as futureAppointmentWithCsn, on the status route.
        execute(OrionEndpoint.appointmentStatus, payload, relationshipId, null, handler);
    }

    public static void getProvidersNetworkStatus(String relationshipId, ArrayList<String> csns, OrionCompletionHandler handler) {
        OrionProvidersNetworkStatusPayload payload = new OrionProvidersNetworkStatusPayload();
        payload.setCSNList(csns);
        // The whole list of CSNs is sent in one request.
        execute(OrionEndpoint.providersNetworkStatus, payload, relationshipId, null, handler);
    }

    public static void getArrivalTickets(OrionCompletionHandler handler) {
        // No relationship is passed, so the tickets are the signed-in user's.
        execute(OrionEndpoint.getArrivalTickets, null, null, null, handler);
    }

    public static void arrivedWithTicket(String securityTicket, String environment, OrionCompletionHandler handler) {
        OrionTicketPayload payload = ticket(securityTicket);
        // Arrival from a notification: the ticket is in the payload and the environment picks the
        // server, as in futureAppointmentWithTicket.
        execute(withAlternates(OrionEndpoint.arrivedWithTicket, environment, null), payload, null, null, handler);
    }

    public static void arriveLoggedIn(String csn, String departmentId, OrionCompletionHandler handler) {
        OrionArrivedLoggedInPayload payload = new OrionArrivedLoggedInPayload();
        payload.setCSN(csn);
        payload.setDepartmentId(departmentId);
        // The signed-in variant names the visit by CSN and department instead of a ticket.
        execute(OrionEndpoint.arriveLoggedIn, payload, null, null, handler);
    }

    public static void selfGPSSignIn(String csn, String departmentId, OrionCompletionHandler handler) {
        OrionSelfGPSSignInPayload payload = new OrionSelfGPSSignInPayload();
        payload.setCSN(csn);
        payload.setDepartmentId(departmentId);
        // Same two fields as arriveLoggedIn, sent to the GPSSignIn route.
        execute(OrionEndpoint.GPSSignIn, payload, null, null, handler);
    }

    public static void lookUpCampaignByCampaignID(String campaignId, String environment, OrionCompletionHandler handler) {
        OrionLookUpByCampaignIDPayload payload = new OrionLookUpByCampaignIDPayload();
        payload.setCampaignId(campaignId);
        // The campaign lookup may go to another environment's server; the department lookup below
        // always uses the current one.
        execute(withAlternates(OrionEndpoint.lookUpByCampaign, environment, null), payload, null, null, handler);
    }

    public static void lookUpCampaignByDepartmentID(String departmentId, OrionCompletionHandler handler) {
        OrionLookUpByDepartmentIDPayload payload = new OrionLookUpByDepartmentIDPayload();
        payload.setDepartmentId(departmentId);
        execute(OrionEndpoint.lookUpByDepartment, payload, null, null, handler);
    }

    public static void getDepartmentBeacons(String environment, OrionCompletionHandler handler) {
        // environment routes the call and is also sent as a query parameter; when it is null
        // neither happens, since params drops null values and execute then sends no query.
        execute(withAlternates(OrionEndpoint.departmentBeacons, environment, null), null, null,
                params("environment", environment), handler);
    }

    public static void getLocationId(String environment, String beaconId, OrionCompletionHandler handler) {
        OrionGetBeaconInfoPayload payload = new OrionGetBeaconInfoPayload();
        payload.setBeaconId(beaconId);
        // The beacon id is in the payload; environment picks the server.
        execute(withAlternates(OrionEndpoint.getLocationfromBeacon, environment, null), payload, null, null, handler);
    }

    public static void getWayfindingLocations(OrionCompletionHandler handler) {
        // No payload, relationship or query.
        execute(OrionEndpoint.getWayfindingLocations, null, null, null, handler);
    }

    public static void getFastPassOffers(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getFastPassOffers, null, relationshipId, null, handler);
    }

    public static void getChangedAddedAVSNotes(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.avsChangedAddedNotes, null, relationshipId, null, handler);
    }

    /**
     * The after-visit summary of a visit (by its DAT) as HTML.
     */
    public static void getAfterVisitSummary(String relationshipId, String dat, String mode, String format,
                                            OrionCompletionHandler handler) {
        // A null dat, mode or format is left out of the query; the rest are sent in that order.
        execute(OrionEndpoint.afterVisitSummary, null, relationshipId,
                params("dat", dat, "mode", mode, "format", format), handler);
    }

    // ---------------------------------------------------------------------------------------------
    // eCheck-in: status, demographics, insurance
    // ---------------------------------------------------------------------------------------------

    public static void getECheckinStatus(String appointmentId, String appointmentType, String relationshipId,
                                         OrionCompletionHandler handler) {
        OrionECheckinStatusPayload payload = new OrionECheckinStatusPayload();
        payload.setAppointmentDetails(appointment(appointmentId, appointmentType));
        // The appointment id and type are wrapped in an appointment-details object, the same one
        // updateECheckinStatus and updateInsurance use.
        execute(OrionEndpoint.eCheckinStatus, payload, relationshipId, null, handler);
    }

    /**
     * Reports the overall eCheck-in status and the status of one step; surgeries and upcoming
     * admissions have their own route.
     */
    public static void updateECheckinStatus(String relationshipId, String appointmentId, String appointmentType,
                                            String echeckinStatus, String step, String stepStatus,
                                            Boolean isSelfPay, boolean isSurgeryOrInpatient,
                                            OrionCompletionHandler handler) {
        OrionECheckinUpdateStatusPayload payload = new OrionECheckinUpdateStatusPayload();
        payload.setAppointmentDetailsPayload(appointment(appointmentId, appointmentType));
        payload.setECheckInStatus(echeckinStatus);
        // An empty step gives an empty step list, so only the overall status is reported.
        payload.setECheckinStepStatusPayload(stepStatus(step, stepStatus));
        // A null isSelfPay leaves the field unset instead of sending false.
        if (isSelfPay != null) {
            payload.setIsSelfPay(isSelfPay);
        }
        // The flag only picks the route; the payload is the same for both.
        execute(isSurgeryOrInpatient ? OrionEndpoint.eCheckinUpdateStatusForSurgery : OrionEndpoint.eCheckinUpdateStatus,
                payload, relationshipId, null, handler);
    }

    public static void updateECheckinStatus(String appointmentId, String appointmentType, String echeckinStatus,
                                            String step, String stepStatus, OrionCompletionHandler handler) {
        // Short form: no relationship, no self-pay value, ordinary route.
        updateECheckinStatus(null, appointmentId, appointmentType, echeckinStatus, step, stepStatus, null, false, handler);
    }

    public static void getPatientDemographics(OrionCompletionHandler handler) {
        getPatientDemographics(null, handler);
    }

    public static void getPatientDemographics(String relationshipId, OrionCompletionHandler handler) {
        // No payload; a null relationship from the short overload becomes empty in execute.
        execute(OrionEndpoint.eCheckinGetPatientDemographics, null, relationshipId, null, handler);
    }

    /**
     * The choice lists (languages, ethnicities, races, ...) of the demographics forms; also used
     * before login, on the sign-up pages.
     */
    public static void getREaLOptionsForDemographics(OrionCompletionHandler handler) {
        // No relationship or payload is passed.
        execute(OrionEndpoint.eCheckinGetDemographicsREaLOptions, null, null, null, handler);
    }

    public static void updatePatientDemographics(List<String> addressLines, String homePhone, String workPhone,
                                                 String city, String county, String state, String country, String zip,
                                                 JSONArray phones, List<String> emails, OrionCompletionHandler handler) {
        OrionEcheckinUpdateDemgraphicsPayload payload = new OrionEcheckinUpdateDemgraphicsPayload();
        // Only the address part is sent; the longer overload fills the same payload type and uses
        // the same route.
        payload.setAddressPayload(address(addressLines, homePhone, workPhone, city, county, state, country, zip, phones, emails));
        execute(OrionEndpoint.eCheckinUpdatePatientDemographics, payload, null, null, handler);
    }

    public static void updatePatientDemographics(String relationshipId, List<String> addressLines, String homePhone,
                                                 String workPhone, String city, String county, String state,
                                                 String country, String zip, JSONArray phones, List<String> emails,
                                                 String spokenLanguage, String writtenLanguage, String ethnicity,
                                                 List<String> ethnicBackground, List<String> race, String religion,
                                                 String preferredName, String genderIdentity, String pronouns,
                                                 List<String> sexualOrientation, OrionCompletionHandler handler) {
        OrionEcheckinUpdateDemgraphicsPayload payload = new OrionEcheckinUpdateDemgraphicsPayload();
        // The address object is built exactly as in the short overload, then the demographic
        // fields are added.
        payload.setAddressPayload(address(addressLines, homePhone, workPhone, city, county, state, country, zip, phones, emails));
        payload.setSpokenLanguage(spokenLanguage);
        payload.setWrittenLanguage(writtenLanguage);
        payload.setEthnicity(ethnicity);
        payload.setEthnicBackground(ethnicBackground);
        payload.setRace(race);
        payload.setReligion(religion);
        payload.setPreferredName(preferredName);
        payload.setGenderIdentity(genderIdentity);
        payload.setPronouns(pronouns);
        payload.setSexualOrientation(sexualOrientation);
        // Unlike the short form, this one passes the relationship, so it can update a proxy
        // subject's record.
        execute(OrionEndpoint.eCheckinUpdatePatientDemographics, payload, relationshipId, null, handler);
    }

    public static void getInsurance(OrionCompletionHandler handler) {
        getInsurance(null, handler);
    }

    public static void getInsurance(String relationshipId, OrionCompletionHandler handler) {
        // No payload; the relationship picks whose coverages are read.
        execute(OrionEndpoint.eCheckinGetInsurance, null, relationshipId, null, handler);
    }

    public static void getInsuranceCardImages(String relationshipId, String coverageId, String preferredFormat,
                                              boolean returnImageOnConversionError, OrionCompletionHandler handler) {
        OrionCardImagePayload payload = new OrionCardImagePayload();
        payload.setCoverageId(coverageId);
        // preferredFormat fills the payload's preferred TIF format field.
        payload.setPreferredTifFormat(preferredFormat);
        payload.setReturnImageOnConversionError(returnImageOnConversionError);
        execute(OrionEndpoint.getInsuranceCardImages, payload, relationshipId, null, handler);
    }

    public static void getInsurancePayors(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getInsurancePayors, null, relationshipId, null, handler);
    }

    public static void getInsurancePayorsWithCsn(String relationshipId, String csn, OrionCompletionHandler handler) {
        OrionInsurancePayorsPayload payload = new OrionInsurancePayorsPayload();
        payload.setCsn(csn);
        execute(OrionEndpoint.getInsurancePayorsWithCsn, payload, relationshipId, null, handler);
    }

    public static void updateCard(String relationshipId, String mode, String payorName, OrionECheckinInsuranceCard cardFront,
                                  OrionECheckinInsuranceCard cardBack, OrionCompletionHandler handler) {
        OrionECheckinUpdateCardPayload payload = new OrionECheckinUpdateCardPayload();
        payload.setMode(mode);
        payload.setPayorName(payorName);
        // A null side is left out of the payload, so one side can be sent without the other.
        if (cardFront != null) {
            payload.setCardFront(cardFront);
        }
        if (cardBack != null) {
            payload.setCardBack(cardBack);
        }
        execute(OrionEndpoint.eCheckinUpdateCard, payload, relationshipId, null, handler);
    }

    public static void updateInsurance(String appointmentId, String appointmentType, JSONArray coverages,
                                       OrionCompletionHandler handler) {
        // Short form with a null relationship.
        updateInsurance(null, appointmentId, appointmentType, coverages, handler);
    }

    /**
     * Saves the edited coverages (JSON objects as the insurance pages build them), for the visit
     * when appointmentType is CSN, or for the patient alone when it is NONE.
     */
    public static void updateInsurance(String relationshipId, String appointmentId, String appointmentType,
                                       JSONArray coverages, OrionCompletionHandler handler) {
        OrionECheckinStatusPayload payload = new OrionECheckinStatusPayload();
        payload.setAppointmentDetails(appointment(appointmentId, appointmentType));
        // The coverages go straight into the payload's key-value map; null becomes an empty array,
        // so the key is always sent.
        payload.payload_keyvalues.put("coverages", coverages == null ? new JSONArray() : coverages);
        execute(OrionEndpoint.eCheckinUpdateInsurance, payload, relationshipId, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Medications, pharmacies, allergies
    // ---------------------------------------------------------------------------------------------

    /**
     * Medications and pharmacies of the patient; with a CSN, as reviewed for that visit.
     */
    public static void getMedicationsAndPharmacies(String relationshipId, String csn, OrionCompletionHandler handler) {
        // Without a CSN the standalone route is used with no payload; with one, the CSN is the
        // whole payload.
        if (TextUtils.isEmpty(csn)) {
            execute(OrionEndpoint.getMedicationsAndPharmaciesStandalone, null, relationshipId, null, handler);
        } else {
            OrionStringPayload payload = new OrionStringPayload();
            payload.setPayload(csn);
            execute(OrionEndpoint.getMedicationsAndPharmacies, payload, relationshipId, null, handler);
        }
    }

    public static void getMedicationRenewals(String relationshipId, OrionCompletionHandler handler) {
        // No payload; the relationship picks whose renewals are read.
        execute(OrionEndpoint.medicationRenewals, null, relationshipId, null, handler);
    }

    public static void searchMedications(String keyword, OrionCompletionHandler handler) {
        OrionStringPayload payload = new OrionStringPayload();
        payload.setPayload(keyword);
        // The keyword is the whole payload, and no relationship is sent.
        execute(OrionEndpoint.searchMedications, payload, null, null, handler);
    }

    public static void addPatientMedication(String relationshipId, String name, String baseId, String startDate,
                                            String comment, String csn, OrionCompletionHandler handler) {
        OrionAddPatientMedicationPayload payload = new OrionAddPatientMedicationPayload();
        payload.setName(name);
        payload.setBaseId(baseId);
        // startDate fills the payload's date field.
        payload.setDate(startDate);
        payload.setComment(comment);
        payload.setCsn(csn);
        execute(OrionEndpoint.addMedication, payload, relationshipId, null, handler);
    }

    public static void deleteRestorePatientMedication(String relationshipId, String name, String id, String comment,
                                                      int requestUpdateType, OrionCompletionHandler handler) {
        OrionDeletePatientMedicationPayload payload = new OrionDeletePatientMedicationPayload();
        payload.setName(name);
        payload.setId(id);
        payload.setComment(comment);
        // requestUpdateType is passed through unchanged as an int.
        payload.setRequestUpdateType(requestUpdateType);
        execute(OrionEndpoint.removeRestoreMedication, payload, relationshipId, null, handler);
    }

    public static void fileMedications(String relationshipId, String csn, OrionCompletionHandler handler) {
        OrionFilePatientMedAllergyPayload payload = new OrionFilePatientMedAllergyPayload();
        payload.setCsn(csn);
        // fileMedications and fileAllergies share one route; the two flags are set opposite, so
        // each call marks one list verified.
        payload.setVerifiedMedications(true);
        payload.setVerifiedAllergies(false);
        execute(OrionEndpoint.fileMedsAllergies, payload, relationshipId, null, handler);
    }

    public static void fileAllergies(String relationshipId, String csn, OrionCompletionHandler handler) {
        OrionFilePatientMedAllergyPayload payload = new OrionFilePatientMedAllergyPayload();
        payload.setCsn(csn);
        payload.setVerifiedMedications(false);
        payload.setVerifiedAllergies(true);
        execute(OrionEndpoint.fileMedsAllergies, payload, relationshipId, null, handler);
    }

    public static void searchPharmacy(String searchString, String zipCode, OrionCompletionHandler handler) {
        OrionSearchPharmacyPayload payload = new OrionSearchPharmacyPayload();
        payload.setSearchString(searchString);
        payload.setZipcode(zipCode);
        // No relationship: the search doesn't depend on the patient.
        execute(OrionEndpoint.searchPharmacies, payload, null, null, handler);
    }

    public static void updatePharmacy(String relationshipId, String pharmacyId, boolean selectOnly, String csn,
                                      int updateAction, OrionCompletionHandler handler) {
        OrionUpdatePharmacyPayload payload = new OrionUpdatePharmacyPayload();
        payload.setPharmacyId(pharmacyId);
        payload.setSelectOnly(selectOnly);
        payload.setCsn(csn);
        // updateAction fills the payload's request update action, next to the selectOnly flag.
        payload.setRequestUpdateAction(updateAction);
        execute(OrionEndpoint.updatePharmacies, payload, relationshipId, null, handler);
    }

    public static void getAllergyList(String relationshipId, OrionCompletionHandler handler) {
        // No payload; only the relationship is sent.
        execute(OrionEndpoint.getAllergyList, null, relationshipId, null, handler);
    }

    public static void searchAllergies(String relationshipId, String name, OrionCompletionHandler handler) {
        OrionSearchAllergiesPayload payload = new OrionSearchAllergiesPayload();
        payload.setName(name);
        // Unlike searchMedications, the allergy search sends the relationship.
        execute(OrionEndpoint.searchAllergies, payload, relationshipId, null, handler);
    }

    public static void getAllergyReactionsList(String relationshipId, OrionIniIdentifier list, OrionCompletionHandler handler) {
        OrionGetAllergyReactionsPayload payload = new OrionGetAllergyReactionsPayload();
        // list must not be null; its ini and item fill the payload's name and item fields.
        payload.setName(list.getIni());
        payload.setItem(list.getItem());
        execute(OrionEndpoint.getAllergyReactionsList, payload, relationshipId, null, handler);
    }

    public static void addAllergy(String relationshipId, String name, String startDate, String baseId, String comment,
                                  String csn, List<Integer> reactions, OrionCompletionHandler handler) {
        OrionAddAllergyPayload payload = new OrionAddAllergyPayload();
        payload.setName(name);
        payload.setDate(startDate);
        payload.setBaseId(baseId);
        payload.setComment(comment);
        payload.setCsn(csn);
        // reactions is passed as the list of integers given.
        payload.setAllergyReactions(reactions);
        execute(OrionEndpoint.addAllergy, payload, relationshipId, null, handler);
    }

    public static void deleteAllergy(String relationshipId, String name, String comment, String id, String referenceId,
                                     int requestUpdateType, OrionCompletionHandler handler) {
        OrionDeleteAllergyPayload payload = new OrionDeleteAllergyPayload();
        payload.setName(name);
        payload.setComment(comment);
        payload.setId(id);
        payload.setReferenceId(referenceId);
        // Both id and referenceId are sent, with the int update type unchanged.
        payload.setRequestUpdateType(requestUpdateType);
        execute(OrionEndpoint.deleteAllergy, payload, relationshipId, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Messages
    // ---------------------------------------------------------------------------------------------

    public static void getSentMessagesList(String pageId, OrionCompletionHandler handler) {
        OrionSentMessagesPayload payload = new OrionSentMessagesPayload();
        payload.setPageId(pageId);
        // Paging is by pageId; no relationship is sent.
        execute(OrionEndpoint.sentMessagesList, payload, null, null, handler);
    }

    public static void getSentMessageDetails(String messageId, OrionCompletionHandler handler) {
        // Passes a null relationship, which execute turns into an empty one.
        getSentMessageDetails(null, messageId, handler);
    }

    public static void getSentMessageDetails(String relationshipId, String messageId, OrionCompletionHandler handler) {
        OrionSentMessageDetailsPayload payload = new OrionSentMessageDetailsPayload();
        payload.setMessageId(messageId);
        execute(OrionEndpoint.sentMessagesDetails, payload, relationshipId, null, handler);
    }

    public static void deleteSentMessage(String messageId, OrionCompletionHandler handler) {
        OrionDeleteSentMessagePayload payload = new OrionDeleteSentMessagePayload();
        payload.setMessageId(messageId);
        // No relationship is sent when deleting.
        execute(OrionEndpoint.deleteSentMessage, payload, null, null, handler);
    }

    public static void getAttachment(String url, String mediaType, OrionCompletionHandler handler) {
        getAttachment(null, url, mediaType, handler);
    }

    /**
     * Downloads an attachment; the bytes come back in the response's binary data. A relative url
     * is taken on the Orion server in use.
     */
    public static void getAttachment(String relationshipId, String url, String mediaType, OrionCompletionHandler handler) {
        // A null url becomes empty.
        String fullUrl = url == null ? "" : url;
        if (fullUrl.startsWith("/")) {
            // A relative url is prefixed with siteRoot, which leaves out API_PREFIX; an absolute
            // url is used as given.
            fullUrl = siteRoot() + fullUrl;
        }
        OrionGetMessageAttachmentPayload payload = new OrionGetMessageAttachmentPayload();
        payload.setUrlString(fullUrl);
        payload.setMediaType(mediaType);
        // A new endpoint is built on each call with the full url as its path, GET, user required
        // and a binary response, so no shared endpoint is changed.
        OrionEndpoint endpoint = new OrionEndpoint(fullUrl, OrionMethodType.Get, false, OrionAPIUserOption.required,
                OrionResponseDataType.BINARY);
        execute(endpoint, payload, relationshipId, null, handler);
    }

    public static void getAllMessageDrafts(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getAllMessageDrafts, null, relationshipId, null, handler);
    }

    public static void getMessageDraft(String relationshipId, String draftPublicId, OrionCompletionHandler handler) {
        OrionMessageGetDraftPayload payload = new OrionMessageGetDraftPayload();
        payload.setDraftPublicId(draftPublicId);
        execute(OrionEndpoint.getMessageDraft, payload, relationshipId, null, handler);
    }

    public static void saveMessageDraft(String relationshipId, OrionMessageDraftDetails draft, OrionCompletionHandler handler) {
        // Save and send share the payload built by draft(); only the route differs.
        execute(OrionEndpoint.saveMessageDraft, draft(draft), relationshipId, null, handler);
    }

    public static void sendMessageDraft(String relationshipId, OrionMessageDraftDetails draft, OrionCompletionHandler handler) {
        execute(OrionEndpoint.sendMessageDraft, draft(draft), relationshipId, null, handler);
    }

    public static void deleteMessageDraft(String relationshipId, String draftPublicId, OrionCompletionHandler handler) {
        OrionMessageDeleteDraftPayload payload = new OrionMessageDeleteDraftPayload();
        payload.setDraftPublicId(draftPublicId);
        execute(OrionEndpoint.deleteMessageDraft, payload, relationshipId, null, handler);
    }

    public static void saveMessageDraftAttachment(String relationshipId, String draftPublicId, String fileName,
                                                  String base64Data, OrionCompletionHandler handler) {
        OrionMessageSaveDraftAttachmentPayload payload = new OrionMessageSaveDraftAttachmentPayload();
        // The draft's public id is sent as the attachment's parent message id; base64Data is
        // passed on as given.
        payload.setParentMessagePublicId(draftPublicId);
        payload.setFilename(fileName);
        payload.setData(base64Data);
        execute(OrionEndpoint.saveDraftAttachment, payload, relationshipId, null, handler);
    }

    public static void deleteMessageDraftAttachment(String draftPublicId, String attachmentId, OrionCompletionHandler handler) {
        OrionMessageDeleteDraftAttachment payload = new OrionMessageDeleteDraftAttachment();
        payload.setParentMessagePublicId(draftPublicId);
        payload.setAttachmentPublicId(attachmentId);
        // No relationship is sent for this delete, unlike saving an attachment.
        execute(OrionEndpoint.deleteDraftAttachment, payload, null, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // eSignature documents
    // ---------------------------------------------------------------------------------------------

    public static void getDocuments(String relationshipId, String csn, boolean forECheckin, boolean excludeContent,
                                    OrionCompletionHandler handler) {
        OrionGetESignatureDocumentsPayload payload = new OrionGetESignatureDocumentsPayload();
        // A null CSN is left unset.
        if (csn != null) {
            payload.setCSN(csn);
        }
        payload.setECheckin(forECheckin);
        payload.setExcludeContent(excludeContent);
        execute(OrionEndpoint.getESignatureDocuments, payload, relationshipId, null, handler);
    }

    public static void getESignatureDocument(String relationshipId, String documentId, String language,
                                             OrionCompletionHandler handler) {
        OrionGetESignatureDocumentsPayload payload = new OrionGetESignatureDocumentsPayload();
        payload.setDocumentId(documentId);
        payload.setExcludeContent(false);
        // lang is added to the query only when language isn't null.
        execute(OrionEndpoint.getESignatureDocument, payload, relationshipId, params("lang", language), handler);
    }

    /**
     * Documents to sign reached from a link (token) before login, on the link's environment; the
     * date of birth and zip code prove the patient.
     */
    public static void getDocumentsFromToken(String environment, String token, String dateOfBirth, String zipCode,
                                             OrionCompletionHandler handler) {
        OrionGetSingleDocumentFromTokenPayload payload = new OrionGetSingleDocumentFromTokenPayload();
        payload.setToken(token);
        payload.setDateOfBirth(dateOfBirth);
        payload.setZipcode(zipCode);
        // Only the environment is switched; token, birth date and zip code go in the payload.
        execute(withAlternates(OrionEndpoint.getDocumentsFromToken, environment, null), payload, null, null, handler);
    }

    public static void getSingleDocumentFromToken(String environment, String token, String dateOfBirth, String zipCode,
                                                  String documentId, String csn, OrionCompletionHandler handler) {
        OrionGetSingleDocumentFromTokenPayload payload = new OrionGetSingleDocumentFromTokenPayload();
        payload.setToken(token);
        payload.setDateOfBirth(dateOfBirth);
        payload.setZipcode(zipCode);
        payload.setDocumentId(documentId);
        payload.setCSN(csn);
        // Same fields as getDocumentsFromToken, plus the document id and CSN of the one document.
        execute(withAlternates(OrionEndpoint.getSingleDocumentFromToken, environment, null), payload, null, null, handler);
    }

    public static void saveESignedDocument(OrionESignatureDocument document, String completedHtml, String signatureTimestamp,
                                           OrionESigDocumentDataField[] fields, OrionCompletionHandler handler) {
        OrionSaveSignedDocumentsPayload payload = new OrionSaveSignedDocumentsPayload();
        // The CSN is set on the payload and again on the single document that signedDocument
        // builds.
        payload.setCSN(document.getCsn());
        // A one-element list: each call saves one document.
        payload.setDocuments(new ArrayList<>(Arrays.asList(signedDocument(document, completedHtml, signatureTimestamp, fields))));
        execute(OrionEndpoint.saveESignatureDocument, payload, null, null, handler);
    }

    public static void saveDocumentsFromToken(OrionESignatureDocument document, String completedHtml, String signatureTimestamp,
                                              OrionESigDocumentDataField[] fields, String environment, String token,
                                              String dateOfBirth, String zipCode, OrionCompletionHandler handler) {
        OrionSaveSignedDocumentsPayload payload = new OrionSaveSignedDocumentsPayload();
        payload.setToken(token);
        payload.setDateOfBirth(dateOfBirth);
        payload.setZipcode(zipCode);
        payload.setCSN(document.getCsn());
        payload.setDocuments(new ArrayList<>(Arrays.asList(signedDocument(document, completedHtml, signatureTimestamp, fields))));
        // Same document payload as saveESignedDocument, plus the token fields, on the link's
        // environment.
        execute(withAlternates(OrionEndpoint.saveDocumentsFromToken, environment, null), payload, null, null, handler);
    }

    /**
     * The device's address as the server sees it (kept with a signature); environment null means
     * the server in use.
     */
    public static void getIPAddress(String environment, OrionCompletionHandler handler) {
        // No payload; the call only chooses the server.
        execute(withAlternates(OrionEndpoint.getIPAddress, environment, null), null, null, null, handler);
    }

    public static void getPatientQuestionnairesLink(String token, String environment, String dateOfBirth, String zipCode,
                                                    OrionCompletionHandler handler) {
        OrionPatientQuestionnairePayload payload = new OrionPatientQuestionnairePayload();
        payload.setToken(token);
        payload.setDateOfBirth(dateOfBirth);
        payload.setZipcode(zipCode);
        // Same token fields as the document calls, on the environment given.
        execute(withAlternates(OrionEndpoint.patientQuestionnaires, environment, null), payload, null, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Billing
    // ---------------------------------------------------------------------------------------------

    public static void getSavedPaymentMethod(String relationshipId, String csn, String guarantorId, OrionCompletionHandler handler) {
        OrionSavedCardsPayload payload = new OrionSavedCardsPayload();
        payload.setCsn(csn);
        payload.setGuarantorId(guarantorId);
        // Both the CSN and the guarantor id go in the payload.
        execute(OrionEndpoint.getSavedPaymentMethod, payload, relationshipId, null, handler);
    }

    /**
     * Pays with a saved card (storedCard and its security code) or with a new card.
     */
    public static void sendPaymentWithCreditCard(String relationshipId, OrionPaymentData paymentData, OrionCreditCard storedCard,
                                                 String securityCode, OrionNewCreditCard newCard, double amount,
                                                 OrionCompletionHandler handler) {
        // payment() sets the amount and, when paymentData isn't null, the merchant and guarantor
        // fields.
        OrionPaymentPayload payload = payment(paymentData, amount);
        payload.setPaymentMethodIsCard(true);
        // A stored card wins when both are given; with neither, only the amount, the payment data
        // and the card flag are sent.
        if (storedCard != null) {
            payload.setIsStoredPaymentMethod(true);
            // A stored card is named by its token; the security code is the one entered for this
            // payment.
            payload.setSelectedPaymentMethod(storedCard.getToken());
            payload.setCardLastFour(storedCard.getLastFourDigits());
            payload.setCardNickname(storedCard.getNickname());
            payload.setCardExpMM(storedCard.getExpMM());
            payload.setCardExpYYYY(storedCard.getExpYYYY());
            payload.setCardBrandNumber(storedCard.getBrandNumber());
            payload.setCardholderName(storedCard.getCardholderName());
            payload.setImageSource(storedCard.getImageSrc());
            payload.setImageAlt(storedCard.getImageAlt());
            payload.setCardSecurityCode(securityCode);
        } else if (newCard != null) {
            payload.setIsStoredPaymentMethod(false);
            payload.setCardNumber(newCard.getCardnumber());
            payload.setCardLastFour(newCard.getLastFourDigits());
            payload.setCardExpMM(newCard.getExpirationMonth());
            payload.setCardExpYYYY(newCard.getExpirationYear());
            payload.setCardBrandNumber(newCard.getBrandNumber());
            payload.setCardholderName(newCard.getCardHolderName());
            payload.setCardSecurityCode(newCard.getCvv());
            // saveToken follows the new card's save choice.
            payload.setSaveToken(newCard.isSaveCard());
        }
        execute(OrionEndpoint.postPayment, payload, relationshipId, null, handler);
    }

    /**
     * Pays from a saved bank account (storedAccount) or from a new one.
     */
    public static void sendPaymentWithBankAccount(String relationshipId, OrionPaymentData paymentData, OrionCreditCard storedAccount,
                                                  PaymentBankAccount newAccount, double amount, OrionCompletionHandler handler) {
        OrionPaymentPayload payload = payment(paymentData, amount);
        payload.setPaymentMethodIsCard(false);
        // The stored account arrives as an OrionCreditCard and is named by its token, as a stored
        // card is.
        if (storedAccount != null) {
            payload.setIsStoredPaymentMethod(true);
            payload.setSelectedPaymentMethod(storedAccount.getToken());
            payload.setBankAccountFullName(storedAccount.getBankAccountName());
            payload.setBankLastFourDigits(storedAccount.getLastFourDigits());
            payload.setBankAccountTypeTitle(storedAccount.getBankAccountTypeTitle());
            payload.setBankAccountTypeNumber(storedAccount.getBankAccountTypeNumberInt());
            payload.setBankNickname(storedAccount.getNickname());
        } else if (newAccount != null) {
            payload.setIsStoredPaymentMethod(false);
            payload.setBankAccountFirstName(newAccount.getAccountHolderFirstName());
            payload.setBankAccountLastName(newAccount.getAccountHolderLastName());
            // The full name is the first and last name joined by one space.
            payload.setBankAccountFullName(newAccount.getAccountHolderFirstName() + " " + newAccount.getAccountHolderLastName());
            payload.setBankLastFourDigits(newAccount.getLastFourDigits());
            payload.setBankAccountTypeTitle(newAccount.getAccountTypeTitle());
            payload.setBankAccountTypeNumber(newAccount.getAccountTypeNumber());
            payload.setBankNickname(newAccount.getAccountNickname());
            payload.setBankRoutingNumber(newAccount.getRoutingNumber());
            payload.setBankAccountNumber(newAccount.getAccountNumber());
            // saveToken follows the new account's save choice.
            payload.setSaveToken(newAccount.isSaveAccount());
        }
        execute(OrionEndpoint.postPayment, payload, relationshipId, null, handler);
    }

    public static void getExternalPaymentUrl(String relationshipId, String csn, OrionCompletionHandler handler) {
        OrionExternalPaymentUrlPayload payload = new OrionExternalPaymentUrlPayload();
        payload.setCsn(csn);
        // The CSN is the only payload field.
        execute(OrionEndpoint.getExternalPaymentUrl, payload, relationshipId, null, handler);
    }

    public static void getExternalPaymentResult(String relationshipId, String sessionId, OrionCompletionHandler handler) {
        OrionExternalPaymentResultPayload payload = new OrionExternalPaymentResultPayload();
        payload.setSessionId(sessionId);
        // The session id links this result lookup and the clear call below to the same external
        // payment.
        execute(OrionEndpoint.getExternalPaymentResult, payload, relationshipId, null, handler);
    }

    public static void clearExternalPaymentSession(String relationshipId, String sessionId, OrionCompletionHandler handler) {
        OrionClearExternalPaymentSessionPayload payload = new OrionClearExternalPaymentSessionPayload();
        payload.setSessionId(sessionId);
        execute(OrionEndpoint.clearExternalPaymentSession, payload, relationshipId, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Scheduling
    // ---------------------------------------------------------------------------------------------

    public static void getVisitProviders(String relationshipId, OrionCompletionHandler handler) {
        // No payload; the relationship picks the patient.
        execute(OrionEndpoint.visitProvidersNew, null, relationshipId, null, handler);
    }

    public static void getHealthRemindersVisitProviders(String relationshipId, String reasonForVisitIds, OrionCompletionHandler handler) {
        OrionHealthRemindersVisitProvidersPayload payload = new OrionHealthRemindersVisitProvidersPayload();
        payload.setSchedReasonForVisitID(reasonForVisitIds);
        // reasonForVisitIds is sent as one string.
        execute(OrionEndpoint.healthRemindersVisitProviders, payload, relationshipId, null, handler);
    }

    public static void clearVisitTypeCache(String relationshipId, OrionCompletionHandler handler) {
        // No payload; only the relationship is sent.
        execute(OrionEndpoint.clearVisitTypeCache, null, relationshipId, null, handler);
    }

    public static void getSchedulingTickets(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.schedulingTickets, null, relationshipId, null, handler);
    }

    public static void declineSchedulingTicket(String relationshipId, String reasonCode, ArrayList<String> requestIds,
                                               OrionCompletionHandler handler) {
        OrionDeclineInvitationPayload payload = new OrionDeclineInvitationPayload();
        payload.setReasonCode(reasonCode);
        payload.setTicketRequestIds(requestIds);
        // The reason code applies to all request ids in the list.
        execute(OrionEndpoint.declineInvitation, payload, relationshipId, null, handler);
    }

    public static void getOrderedTestList(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getOrderedTestList, null, relationshipId, null, handler);
    }

    public static void getEDOrderedTestList(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getEDOrderedTestList, null, relationshipId, null, handler);
    }

    /**
     * The next questions of a visit type's questionnaire, given the answers so far (question id to
     * answer) to the questionnaire with that id.
     */
    public static void visitQuestionnaire(String relationshipId, String visitTypeId, String questionnaireId,
                                          Map<String, String> answers, OrionCompletionHandler handler) {
        OrionVisitQuestionnairePayload payload = new OrionVisitQuestionnairePayload();
        payload.setVisitTypeId(visitTypeId);
        // An empty questionnaire id is left unset.
        if (!TextUtils.isEmpty(questionnaireId)) {
            payload.setQuestionnaireId(questionnaireId);
        }
        // hasAnswers is false for a null or empty map, and an empty answer list is sent then.
        boolean hasAnswers = answers != null && !answers.isEmpty();
        payload.setHasAnswers(hasAnswers);
        OrionQuestionAnswersPayLoad answersPayload = new OrionQuestionAnswersPayLoad();
        // The answer list follows the map's iteration order.
        answersPayload.setAnswers(hasAnswers ? questionAnswers(answers) : new ArrayList<>());
        payload.setQuestionnaireRequestPayload(answersPayload);
        execute(OrionEndpoint.visitQuestionnaire, payload, relationshipId, null, handler);
    }

    public static void decisionTreeSchedulingQuestionnaire(String relationshipId, String decisionTreeId, String visitTypeId,
                                                           Map<String, Object> answers, String answerId, String questionnaireId,
                                                           String treeAnswerId, String ticketId, boolean visitTypeIdEncrypted,
                                                           ArrayList<String> orderIds, ArrayList<String> requestIds,
                                                           OrionCompletionHandler handler) {
        // The parameter ticketId hides the static field, so this sends the scheduling ticket given
        // and not the user ticket.
        OrionDecisionTreeSchedulingQuestionnairePayload payload = new OrionDecisionTreeSchedulingQuestionnairePayload();
        payload.setDecisionTreeId(decisionTreeId);
        payload.setVisitTypeId(visitTypeId);
        payload.setVisitTypeIdEncrypted(visitTypeIdEncrypted);
        ArrayList<Map<String, Object>> questionAnswers = new ArrayList<>();
        if (answers != null) {
            // Each answer becomes a map with questionId and answer keys, and the answer keeps its
            // own type.
            for (Map.Entry<String, Object> answer : answers.entrySet()) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("questionId", answer.getKey());
                entry.put("answer", answer.getValue());
                questionAnswers.add(entry);
            }
        }
        payload.setQuestionAnswers(questionAnswers);
        payload.setAnswerId(answerId);
        payload.setQuestionnaireId(questionnaireId);
        payload.setTreeAnswerId(treeAnswerId);
        payload.setTicketId(ticketId);
        // Null id lists become empty lists, so both are always filled.
        payload.setOrderIds(orderIds == null ? new ArrayList<>() : orderIds);
        payload.setRequestIds(requestIds == null ? new ArrayList<>() : requestIds);
        execute(OrionEndpoint.decisionTreeScheduling, payload, relationshipId, null, handler);
    }

    /**
     * Takes the decision tree one answer back (the patient left a question page).
     */
    public static void setDecisionTreeSchedulingStepBack(String relationshipId, String decisionTreeId, String visitTypeId,
                                                         String treeAnswerId, OrionCompletionHandler handler) {
        OrionDecisionTreeSchedulingQuestionnairePayload payload = new OrionDecisionTreeSchedulingQuestionnairePayload();
        payload.setDecisionTreeId(decisionTreeId);
        payload.setVisitTypeId(visitTypeId);
        payload.setTreeAnswerId(treeAnswerId);
        // Stepping back uses the same route as answering and sends no answers or questionnaire.
        payload.setStepBack(true);
        execute(OrionEndpoint.decisionTreeScheduling, payload, relationshipId, null, handler);
    }

    /**
     * The slots of a visit type between two dates (yyyy-MM-dd) at the provider-department pairs
     * given; a reschedule, ticket, decision tree or health reminder names what it books for.
     */
    public static void getVisitSchedulingSlots(String relationshipId, String visitTypeId, String rescheduleCsn,
                                               boolean teamAllowed, ArrayList<ProviderDepartmentMapping> providerDepartments,
                                               String startDate, String endDate, String decisionTreeId, String ticketId,
                                               String reasonForVisitLine, String reasonForVisitValue, String topicId,
                                               OrionCompletionHandler handler) {
        OrionVisitSchedulingSlotsPayload payload = new OrionVisitSchedulingSlotsPayload();
        payload.setVisitTypeId(visitTypeId);
        payload.setStartDate(startDate);
        payload.setEndDate(endDate);
        payload.setTeamAllowed(teamAllowed);
        // A null mapping list becomes an empty one.
        payload.setProviderDepartments(providerDepartments(providerDepartments));
        // putIfSet skips null and empty values, so each key is present only when it has text;
        // ticketId here is the parameter and not the static user ticket.
        putIfSet(payload, "rescheduleCsn", rescheduleCsn);
        putIfSet(payload, "decisionTreeId", decisionTreeId);
        putIfSet(payload, "ticketId", ticketId);
        putIfSet(payload, "reasonForVisitLine", reasonForVisitLine);
        putIfSet(payload, "reasonForVisitValue", reasonForVisitValue);
        putIfSet(payload, "topicId", topicId);
        execute(OrionEndpoint.getVisitSchedulingSlots, payload, relationshipId, null, handler);
    }

    /**
     * Reviews (reviewOnly: the slot is held and a reservation key comes back) or books a slot; the
     * booking sends the reservation key, the comment, the questionnaire answers (questionnaire id
     * to question id to answer) and what the slot was looked up for.
     */
    public static void scheduleAppointment(String relationshipId, boolean reviewOnly, boolean isMobile,
                                           String reservationKey, String comment, OrionVisitSchedulingSlot slot,
                                           Map<String, Map<String, String>> questionnaireAnswers, String rescheduleCsn,
                                           String ticketId, String decisionTreeId, String reasonForVisitLine,
                                           String reasonForVisitValue, String topicId, Boolean isSelfPay,
                                           OrionCompletionHandler handler) {
        OrionVisitSchedulingReviewPayload payload = new OrionVisitSchedulingReviewPayload();
        // slot must not be null; visit type, time and lengths come from it.
        payload.setVisitTypeId(slot.getSchedulingVisitTypeId());
        payload.setAppointmentTime(slot.getAvailableTimeSlot());
        payload.setIsMobile(isMobile);
        payload.setReviewOnly(reviewOnly);
        // The slot is locked exactly when reviewing; a booking sends the reservation key the
        // review returned.
        payload.setLockSchedulingSlot(reviewOnly);
        payload.setAppointmentLength(slot.getTimeSlotLength());
        payload.setPrimaryProvLength(slot.getPrimaryProvLength());
        OrionVisitSchedulingSlotProviderDepartmentPayload providerDepartment = new OrionVisitSchedulingSlotProviderDepartmentPayload();
        providerDepartment.setProviderId(slot.getProviderId());
        providerDepartment.setDepartmentId(slot.getDepartmentId());
        payload.setProviderDepartment(providerDepartment);
        // ticketId a few lines down is again the parameter, not the static user ticket.
        putIfSet(payload, "reservationKey", reservationKey);
        putIfSet(payload, "comment", comment);
        putIfSet(payload, "rescheduleCsn", rescheduleCsn);
        putIfSet(payload, "ticketId", ticketId);
        putIfSet(payload, "decisionTreeId", decisionTreeId);
        putIfSet(payload, "reasonForVisitLine", reasonForVisitLine);
        putIfSet(payload, "reasonForVisitValue", reasonForVisitValue);
        putIfSet(payload, "topicId", topicId);
        List<OrionSaveQuestionnairePayload> questionnaires = new ArrayList<>();
        // One entry per questionnaire id, each with its answers in map order; null gives an empty
        // list.
        if (questionnaireAnswers != null) {
            for (Map.Entry<String, Map<String, String>> questionnaire : questionnaireAnswers.entrySet()) {
                OrionSaveQuestionnairePayload questionnairePayload = new OrionSaveQuestionnairePayload();
                questionnairePayload.setQuestionnaireId(questionnaire.getKey());
                questionnairePayload.setAnswers(questionAnswers(questionnaire.getValue()));
                questionnaires.add(questionnairePayload);
            }
        }
        payload.setQuestionnaires(questionnaires);
        if (isSelfPay != null) {
            payload.setIsSelfPay(isSelfPay);
        }
        execute(OrionEndpoint.scheduleAppointment, payload, relationshipId, null, handler);
    }

    public static void releaseSlot(String reservationKey) {
        OrionReleaseSlotPayload payload = new OrionReleaseSlotPayload();
        payload.setReservationKey(reservationKey);
        // execute gets a null handler, so the result goes nowhere.
        execute(OrionEndpoint.releaseSlot, payload, null, null, null);
    }

    /**
     * The slot groups (one slot per component) of a panel, or of a bundle, between two dates
     * (yyyy-MM-dd).
     */
    public static void getPanelAppointmentSchedulingSlots(String relationshipId, String schedulingIndex, String startDate,
                                                          String endDate, ArrayList<OrionPanelBundleComponentData> components,
                                                          boolean isBundle, OrionCompletionHandler handler) {
        OrionPanelSchedulingSlotsPayload payload = new OrionPanelSchedulingSlotsPayload();
        payload.setStartDate(startDate);
        payload.setEndDate(endDate);
        ArrayList<OrionPanelComponentAppointmentPayload> appointments = new ArrayList<>();
        // components must not be null; each becomes one panel appointment through panelComponent.
        for (OrionPanelBundleComponentData component : components) {
            appointments.add(panelComponent(schedulingIndex, component, isBundle));
        }
        payload.setPanelAppointments(appointments);
        // Panels use the same slot route as single visits, with a panel payload instead.
        execute(OrionEndpoint.getVisitSchedulingSlots, payload, relationshipId, null, handler);
    }

    /**
     * Reviews (reviewOnly: the slots are held) or books the slot chosen for each component of a
     * panel or bundle.
     */
    public static void schedulePanelBundleAppointment(String relationshipId, String schedulingIndex, boolean reviewOnly,
                                                      boolean isMobile, String comment,
                                                      ArrayList<OrionPanelBundleComponentData> components, boolean isBundle,
                                                      Boolean isSelfPay, OrionCompletionHandler handler) {
        OrionPanelSchedulingReviewPayload payload = new OrionPanelSchedulingReviewPayload();
        payload.setReviewOnly(reviewOnly);
        payload.setLockSchedulingSlot(reviewOnly);
        payload.setIsMobile(isMobile);
        if (isSelfPay != null) {
            payload.setIsSelfPay(isSelfPay);
        }
        // An empty comment is left out.
        if (!TextUtils.isEmpty(comment)) {
            payload.setComment(comment);
        }
        ArrayList<OrionPanelComponentAppointmentPayload> appointments = new ArrayList<>();
        for (OrionPanelBundleComponentData component : components) {
            OrionPanelComponentAppointmentPayload appointment = panelComponent(schedulingIndex, component, isBundle);
            OrionVisitSchedulingSlot slot = component.getSelectedTimeSlot();
            // A component without a chosen slot is still sent, without the selection fields.
            if (slot != null) {
                appointment.setSelectedProviderId(slot.getProviderId());
                appointment.setSelectedDepartmentId(slot.getDepartmentId());
                appointment.setSelectedTimeslot(slot.getAvailableTimeSlot());
                appointment.setSelectedPrimaryProvLength(slot.getPrimaryProvLength());
                appointment.setSelectedTimeSlotLength(slot.getTimeSlotLength());
            }
            // The reservation key from the review is sent only when set.
            if (!TextUtils.isEmpty(component.getSlotReservationKey())) {
                appointment.setReservationKey(component.getSlotReservationKey());
            }
            appointments.add(appointment);
        }
        payload.setPanelAppointments(appointments);
        // Same route as scheduleAppointment.
        execute(OrionEndpoint.scheduleAppointment, payload, relationshipId, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Health summary, results, procedures
    // ---------------------------------------------------------------------------------------------

    public static void getImmunizationsList(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getImmunizationsList, null, relationshipId, null, handler);
    }

    public static void getImmunizationDetails(String relationshipId, String immunizationId, OrionCompletionHandler handler) {
        OrionStringPayload payload = new OrionStringPayload();
        payload.setPayload(immunizationId);
        // The immunization id is the whole payload.
        execute(OrionEndpoint.getImmunizationDetails, payload, relationshipId, null, handler);
    }

    public static void getImageOrderStatus(String relationshipId, String orderId, OrionCompletionHandler handler) {
        OrionStringPayload payload = new OrionStringPayload();
        payload.setPayload(orderId);
        // The order id is the whole payload, as in getImageLink below.
        execute(OrionEndpoint.getImageOrderStatus, payload, relationshipId, null, handler);
    }

    public static void getImageLink(String relationshipId, String orderId, OrionCompletionHandler handler) {
        OrionStringPayload payload = new OrionStringPayload();
        payload.setPayload(orderId);
        execute(OrionEndpoint.getImageLink, payload, relationshipId, null, handler);
    }

    public static void getFutureSurgeries(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getFutureSurgeries, null, relationshipId, null, handler);
    }

    public static void getPastSurgeries(String relationshipId, OrionCompletionHandler handler) {
        // The same lookback payload is used for past and all surgeries.
        execute(OrionEndpoint.getPastSurgeries, lookback(), relationshipId, null, handler);
    }

    public static void getAllSurgeries(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getAllSurgeries, lookback(), relationshipId, null, handler);
    }

    public static void getTodaysSurgeriesStatusData(String relationshipId, String surgeryCsn, OrionCompletionHandler handler) {
        OrionSurgeryDataPayload payload = new OrionSurgeryDataPayload();
        payload.setSurgeryCsn(surgeryCsn);
        // todaysSurgeries is set and pastSurgeries cleared, so the call asks for today's surgery
        // only.
        payload.setTodaysSurgeries(true);
        payload.setPastSurgeries(false);
        execute(OrionEndpoint.getSurgeryData, payload, relationshipId, null, handler);
    }

    public static void encryptDecryptData(List<String> values, boolean encrypt, OrionCompletionHandler handler) {
        OrionEncryptDecryptPayload payload = new OrionEncryptDecryptPayload();
        // The list goes into one field or the other; the unused one is left unset.
        if (encrypt) {
            payload.setStringsForEncryption(values);
        } else {
            payload.setStringsForDecryption(values);
        }
        execute(OrionEndpoint.encryptDecryptData, payload, null, null, handler);
    }

    public static void getBulletinForOutpatient(OrionCompletionHandler handler) {
        // No payload, relationship or query; the inpatient bulletin below has its own route.
        execute(OrionEndpoint.getBulletinOutpatient, null, null, null, handler);
    }

    public static void getBulletinForInpatient(OrionCompletionHandler handler) {
        execute(OrionEndpoint.getBulletinInpatient, null, null, null, handler);
    }

    public static void alerts(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.alerts, null, relationshipId, null, handler);
    }

    /**
     * Care team of an outpatient: the account's own, or that of the proxy subject whose MyChart id
     * is myChartId.
     */
    public static void getOutpatientCareTeam(String myChartId, OrionAccount account, OrionCompletionHandler handler) {
        // The primary route is used when there is no account, no id, or the account's own id.
        if (account == null || TextUtils.isEmpty(myChartId) || myChartId.equals(account.getMyChartId())) {
            execute(OrionEndpoint.getOutpatientCareTeamPrimary, null, null, null, handler);
        } else {
            // The relationship id is looked up from the account and sent both as payload and as
            // the request's relationship.
            String relationshipId = account.getRelationshipIdByAccountId(myChartId);
            OrionStringPayload payload = new OrionStringPayload();
            payload.setPayload(relationshipId);
            execute(OrionEndpoint.getOutpatientCareTeamProxy, payload, relationshipId, null, handler);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Patient education
    // ---------------------------------------------------------------------------------------------

    public static void getPatientEducationEncounterList(String relationshipId, boolean isInpatient, String admissionCsn,
                                                        OrionCompletionHandler handler) {
        OrionPatientEducationEncounterListPayload payload = new OrionPatientEducationEncounterListPayload();
        payload.setIsInpatient(isInpatient);
        payload.setAdmissionCsn(admissionCsn);
        execute(OrionEndpoint.patientEducationEncounterList, payload, relationshipId, null, handler);
    }

    public static void saveAnswerForPoint(String relationshipId, String encounterNumber, String encounterDate, String key,
                                          PatientEducationEnums.PatientEducationPointResponseCode responseCode,
                                          String comment, boolean sendDataToEpic, OrionCompletionHandler handler) {
        OrionPatientEducationSaveAnswerForPointPayload payload = new OrionPatientEducationSaveAnswerForPointPayload();
        payload.setEncounterNumber(encounterNumber);
        payload.setEncounterDate(encounterDate);
        payload.setKey(key);
        payload.setResponseCode(responseCode);
        // The comment is sent in the payload's question field.
        payload.setQuestion(comment);
        payload.setSendDataToEpic(sendDataToEpic);
        execute(OrionEndpoint.saveAnswerForPoint, payload, relationshipId, null, handler);
    }

    public static void sendAnswersToEpic(String relationshipId, String encounterNumber, OrionCompletionHandler handler) {
        OrionPatientEducationSendAnswerPayload payload = new OrionPatientEducationSendAnswerPayload();
        payload.setEncounterNumber(encounterNumber);
        execute(OrionEndpoint.sendAnswerToEpic, payload, relationshipId, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Alert center (data pipeline)
    // ---------------------------------------------------------------------------------------------

    public static void getPipelineEvents(String relationshipId, OrionCompletionHandler handler) {
        // No payload; the relationship picks whose events are read.
        execute(OrionEndpoint.getPipelineAllEvents, null, relationshipId, null, handler);
    }

    public static void getPipelineEventTypeDescriptors(OrionCompletionHandler handler) {
        execute(OrionEndpoint.getPipelineEventTypeDescriptors, null, null, null, handler);
    }

    public static void getPipelineUnviewedEventCount(String relationshipId, String context, OrionCompletionHandler handler) {
        // payload() builds a plain key-value payload; context is its only entry.
        execute(OrionEndpoint.getPipelineUnviewedEventCount, payload("context", context), relationshipId, null, handler);
    }

    public static void markPipelineViewed(String relationshipId, String context, OrionCompletionHandler handler) {
        execute(OrionEndpoint.updatePipelineViewedStatus, payload("context", context), relationshipId, null, handler);
    }

    public static void markPipelineEventRead(String eventId, String relationshipId, OrionCompletionHandler handler) {
        // Read is marked with isRead true; deletion below sets isActive false on the same kind of
        // payload.
        execute(OrionEndpoint.updatePipelineEventReadStatus, payload("eventId", eventId, "isRead", true),
                relationshipId, null, handler);
    }

    public static void markPipelineEventDeleted(String eventId, String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.updatePipelineEventActiveStatus, payload("eventId", eventId, "isActive", false),
                relationshipId, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Inpatient (bedside)
    // ---------------------------------------------------------------------------------------------

    public static void inpatientConnect(String relationshipId, OrionCompletionHandler handler) {
        OrionInpatientConnectDeviceInfoPayload deviceInfo = new OrionInpatientConnectDeviceInfoPayload();
        // A null Build.SERIAL is sent as empty text.
        deviceInfo.setId(Build.SERIAL == null ? "" : Build.SERIAL);
        deviceInfo.setManifacturer(Build.MANUFACTURER);
        deviceInfo.setModel(Build.MODEL);
        // The OS name is the fixed text Android, and the alias is Build.DEVICE.
        deviceInfo.setOS("Android");
        deviceInfo.setOSVersion(Build.VERSION.RELEASE);
        deviceInfo.setAlias(Build.DEVICE);
        OrionInpatientConnectPayload payload = new OrionInpatientConnectPayload();
        payload.setDeviceInfo(deviceInfo);
        execute(OrionEndpoint.inpatientConnect, payload, relationshipId, null, handler);
    }

    public static void getCareTeam(String relationshipId, String bedsideTicket, OrionCompletionHandler handler) {
        // Bedside reads pass the bedside ticket as a query parameter; a null ticket leaves the
        // query out.
        execute(OrionEndpoint.getCareTeam, null, relationshipId, params("ticket", bedsideTicket), handler);
    }

    public static void getHealthMetrics(String relationshipId, String bedsideTicket, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getHealthMetrics, null, relationshipId, params("ticket", bedsideTicket), handler);
    }

    public static void getDashboard(String relationshipId, String bedsideTicket, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getDashboard, null, relationshipId, params("ticket", bedsideTicket), handler);
    }

    public static void getPatientLocation(String relationshipId, String bedsideTicket, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getPatientLocation, null, relationshipId, params("ticket", bedsideTicket), handler);
    }

    public static void getWatchList(String relationshipId, String bedsideTicket, OrionCompletionHandler handler) {
        // Key and ticket are both query parameters; the key is the one saveWatchList stores under,
        // so a saved list is the one read back.
        execute(OrionEndpoint.getWatchList, null, relationshipId,
                params("key", LAB_WATCH_LIST_KEY, "ticket", bedsideTicket), handler);
    }

    public static void saveWatchList(String relationshipId, String bedsideTicket, ArrayList<String> groupNames,
                                     OrionCompletionHandler handler) {
        OrionInpatientLabResultGroupWatchListPayload payload = new OrionInpatientLabResultGroupWatchListPayload();
        // Here the ticket and key go in the payload instead of the query.
        payload.setTicket(bedsideTicket);
        payload.setKey(LAB_WATCH_LIST_KEY);
        payload.setTests(groupNames);
        execute(OrionEndpoint.saveWatchList, payload, relationshipId, null, handler);
    }

    public static void getLabResultComment(String relationshipId, String orderId, OrionCompletionHandler handler) {
        OrionInpatientLabResultCommentPayload payload = new OrionInpatientLabResultCommentPayload();
        payload.setOrderId(orderId);
        // The order id is the only payload field.
        execute(OrionEndpoint.getLabResultComment, payload, relationshipId, null, handler);
    }

    public static void getPainGoal(String relationshipId, OrionCompletionHandler handler) {
        // The goal reads below send no payload, only the relationship.
        execute(OrionEndpoint.getPainGoal, null, relationshipId, null, handler);
    }

    public static void getMobilityGoal(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getMobilityGoal, null, relationshipId, null, handler);
    }

    public static void getFallRisk(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getFallRisk, null, relationshipId, null, handler);
    }

    public static void getDischargePlan(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getDischargePlan, null, relationshipId, null, handler);
    }

    public static void getInPatientHospitalInfo(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getInpatientHospitalInfo, null, relationshipId, null, handler);
    }

    public static void getEDHospitalInfo(String relationshipId, OrionCompletionHandler handler) {
        execute(OrionEndpoint.getEDHospitalInfo, null, relationshipId, null, handler);
    }

    public static void getPatientRequests(String relationshipId, OrionCompletionHandler handler) {
        // No payload; the relationship picks whose requests are listed.
        execute(OrionEndpoint.getPatientRequests, null, relationshipId, null, handler);
    }

    public static void submitPatientRequest(String relationshipId, String key, String name, String comment,
                                            OrionCompletionHandler handler) {
        OrionInPatientSubmitRequestPayload payload = new OrionInPatientSubmitRequestPayload();
        payload.setKey(key);
        payload.setName(name);
        payload.setComment(comment);
        // key, name and comment are the only fields of a new request.
        execute(OrionEndpoint.submitPatientRequest, payload, relationshipId, null, handler);
    }

    public static void cancelPatientRequest(String relationshipId, String requestId, String comment,
                                            OrionCompletionHandler handler) {
        OrionInPatientCancelRequestPayload payload = new OrionInPatientCancelRequestPayload();
        payload.setRequestId(requestId);
        payload.setComment(comment);
        // The request id and a comment are sent to cancel.
        execute(OrionEndpoint.cancelPatientRequest, payload, relationshipId, null, handler);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private static final String LAB_WATCH_LIST_KEY = "labResultGroupWatchList";

    /**
     * Runs one request; the handler (if any) is called with the result on the main thread.
     */
    private static void execute(OrionEndpoint endpoint, OrionRequestPayload payload, String relationshipId,
                                LinkedHashMap<String, String> params, OrionCompletionHandler handler) {
        if (payload != null) {
            payload.getJson();
        }
        // A null relationship becomes empty and null or empty params become null, so the request
        // never gets a null relationship or an empty parameter map.
        OrionRequest request = new OrionRequest(endpoint, payload, relationshipId == null ? "" : relationshipId,
                params == null || params.isEmpty() ? null : params);
        // A new task is created for every call.
        new OrionConnectionAsyncTask(request, handler).execute();
    }

    /**
     * A copy of the shared endpoint that goes to another environment's server and/or sends another
     * user ticket; the shared entry itself is left as it is.
     */
    private static OrionEndpoint withAlternates(OrionEndpoint endpoint, String environment, String userTicket) {
        String host = hostForEnvironment(environment);
        // With nothing to change the shared endpoint itself is returned, so most calls allocate
        // nothing.
        if (host == null && TextUtils.isEmpty(userTicket)) {
            return endpoint;
        }
        // The copy repeats every constructor argument; noPrefix and isAjax aren't constructor
        // arguments, so they are copied one by one and any new endpoint field must be added here
        // too.
        OrionEndpoint copy = new OrionEndpoint(endpoint.path, endpoint.methodType, endpoint.apiKeyRequired,
                endpoint.userRequired, endpoint.isEPICCache, endpoint.isMyChartAPI, endpoint.responseDataType);
        copy.noPrefix = endpoint.noPrefix;
        copy.isAjax = endpoint.isAjax;
        // The host may be null when only the ticket differs; the copy then goes to the current
        // server.
        copy.alternateEnvironmentHost = host;
        if (!TextUtils.isEmpty(userTicket)) {
            copy.alternateUserTicket = userTicket;
        }
        return copy;
    }

    /**
     * scheme://host of another environment's Orion server, or null for the server in use (no
     * environment, the current one, or one the app does not know).
     */
    private static String hostForEnvironment(String environment) {
        // The current environment is derived from orionHost, so naming it gives null and not a
        // host.
        if (TextUtils.isEmpty(environment) || environment.equalsIgnoreCase(getOrionEnvironmentName(orionHost))) {
            return null;
        }
        for (String[] known : ENVIRONMENTS) {
            if (known[1].equalsIgnoreCase(environment)) {
                // Other environments are always reached over https at their listed host, whatever
                // scheme the current server uses.
                return "https://" + known[0];
            }
        }
        // Unknown names, LOCALDEV among them, give null, and the call stays on the current server.
        return null;
    }

    /**
     * scheme://host[:port] of the Orion server in use.
     */
    private static String siteRoot() {
        // When OrionURL doesn't end with the prefix it is returned whole.
        return OrionURL.endsWith(API_PREFIX) ? OrionURL.substring(0, OrionURL.length() - API_PREFIX.length()) : OrionURL;
    }

    private static String stripPort(String host) {
        // Everything from the first colon on is dropped.
        int colon = host.indexOf(':');
        return colon >= 0 ? host.substring(0, colon) : host;
    }

    /**
     * Query parameters from key, value pairs; pairs whose value is null are left out.
     */
    private static LinkedHashMap<String, String> params(String... keysAndValues) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Keys and values alternate, and a trailing key without a value is ignored. Example: dat,
        // d, mode, null, format, f gives dat=d and format=f.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * A plain payload from key, value pairs.
     */
    private static OrionRequestPayload payload(Object... keysAndValues) {
        OrionRequestPayload payload = new OrionRequestPayload();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Keys must be Strings or the cast throws; null values are kept, unlike in params.
            payload.payload_keyvalues.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return payload;
    }

    private static void putIfSet(OrionRequestPayload payload, String key, String value) {
        // Null and empty values are both skipped.
        if (!TextUtils.isEmpty(value)) {
            payload.payload_keyvalues.put(key, value);
        }
    }

    private static OrionTicketPayload ticket(String id) {
        OrionTicketPayload ticket = new OrionTicketPayload();
        ticket.setId(id);
        // Every ticket built here is typed orionticket.
        ticket.setTicketType("orionticket");
        return ticket;
    }

    private static OrionPatientIdPayload patientId(String id, String type) {
        OrionPatientIdPayload patientId = new OrionPatientIdPayload();
        patientId.setPatientId(id);
        patientId.setPatientType(type);
        return patientId;
    }

    private static OrionCredentialPayload credential(String userName, String password, String question, String answer) {
        OrionCredentialPayload credential = new OrionCredentialPayload();
        credential.setUserName(userName);
        credential.setPassword(password);
        credential.setSecurityQuestion(question);
        credential.setSecurityAnswer(answer);
        return credential;
    }

    private static OrionPatientPayload patient(OrionPersonPayload person, String mrn) {
        OrionPatientPayload patient = new OrionPatientPayload();
        patient.setPerson(person);
        // The record number is set only when not empty.
        if (!TextUtils.isEmpty(mrn)) {
            patient.setMedicalRecordNumber(mrn);
        }
        return patient;
    }

    private static OrionPersonPayload person(String firstName, String middleName, String lastName, String addressLine1,
                                             String addressLine2, String city, String state, String zip, String homePhone,
                                             String mobilePhone, String workPhone, String dateOfBirth, String gender,
                                             String ssn, String email) {
        OrionNamePayload name = new OrionNamePayload();
        name.setFirstName(firstName);
        name.setMiddleName(middleName);
        name.setLastName(lastName);
        OrionAddressPayload address = new OrionAddressPayload();
        address.setStreet(addressLine1);
        address.setStreet2(addressLine2);
        address.setCity(city);
        address.setUsState(state);
        address.setZipCode(zip);
        List<OrionPhonePayload> phones = new ArrayList<>();
        // Phones are listed in Home, Mobile, Work order and empty numbers are left out, so the
        // list may be empty.
        addPhone(phones, "Home", homePhone);
        addPhone(phones, "Mobile", mobilePhone);
        addPhone(phones, "Work", workPhone);
        OrionPersonPayload person = new OrionPersonPayload();
        person.setName(name);
        person.setAddress(address);
        person.setPhones(phones);
        person.setDateOfBirth(dateOfBirth);
        person.setGender(gender);
        // ssn and email are set only when not empty; the other fields are set even when null.
        if (!TextUtils.isEmpty(ssn)) {
            person.setSSN(ssn);
        }
        if (!TextUtils.isEmpty(email)) {
            person.setEmail(email);
        }
        return person;
    }

    private static void addPhone(List<OrionPhonePayload> phones, String type, String number) {
        if (!TextUtils.isEmpty(number)) {
            OrionPhonePayload phone = new OrionPhonePayload();
            phone.setPhoneType(type);
            phone.setPhoneNumber(number);
            phones.add(phone);
        }
    }

    private static OrionAddressPayload address(List<String> addressLines, String homePhone, String workPhone, String city,
                                               String county, String state, String country, String zip, JSONArray phones,
                                               List<String> emails) {
        OrionAddressPayload address = new OrionAddressPayload();
        // Null lists become empty ones.
        address.setAddressLines(addressLines == null ? new ArrayList<>() : addressLines);
        address.setCity(city);
        address.setCounty(county);
        address.setUsState(state);
        address.setCountry(country);
        address.setZipCode(zip);
        address.setEmails(emails == null ? new ArrayList<>() : emails);
        List<OrionPhonePayload> phoneList = new ArrayList<>();
        // Home and work numbers come first, then each object in phones; optString gives an empty
        // string for a missing key, so an entry without a number is dropped by addPhone.
        addPhone(phoneList, "Home", homePhone);
        addPhone(phoneList, "Work", workPhone);
        if (phones != null) {
            for (int i = 0; i < phones.length(); i++) {
                // Elements that aren't JSON objects are skipped.
                JSONObject phone = phones.optJSONObject(i);
                if (phone != null) {
                    addPhone(phoneList, phone.optString("phoneType"), phone.optString("phoneNumber"));
                }
            }
        }
        address.setPhones(phoneList);
        return address;
    }

    private static OrionEChekcinAppointmentDetailsPayload appointment(String id, String type) {
        OrionEChekcinAppointmentDetailsPayload appointment = new OrionEChekcinAppointmentDetailsPayload();
        appointment.setAppointmentID(id);
        appointment.setAppointmentType(type);
        return appointment;
    }

    private static List<OrionEcheckinStepStatusPayload> stepStatus(String step, String status) {
        List<OrionEcheckinStepStatusPayload> steps = new ArrayList<>();
        // An empty step gives an empty list.
        if (!TextUtils.isEmpty(step)) {
            OrionEcheckinStepStatusPayload stepStatus = new OrionEcheckinStepStatusPayload();
            stepStatus.setECheckinStep(step);
            stepStatus.setECheckinStepStatus(status);
            steps.add(stepStatus);
        }
        return steps;
    }

    private static OrionMessageCreateUpdateSendDraftPayload draft(OrionMessageDraftDetails draft) {
        OrionMessageCreateUpdateSendDraftPayload payload = new OrionMessageCreateUpdateSendDraftPayload();
        payload.setPublicId(draft.getPublicId());
        payload.setRecipientId(draft.getRecipientId());
        payload.setRecipientName(draft.getRecipientName());
        // The draft's subject becomes the payload's title.
        payload.setTitle(draft.getSubject());
        payload.setCategoryId(draft.getCategoryId());
        payload.setBody(draft.getBody());
        payload.setParentMessageId(draft.getParentMessageId());
        return payload;
    }

    private static SaveDocumentPayload signedDocument(OrionESignatureDocument document, String completedHtml,
                                                      String signatureTimestamp, OrionESigDocumentDataField[] fields) {
        SaveDocumentPayload saved = new SaveDocumentPayload();
        saved.setCsn(document.getCsn());
        saved.setKey(document.getKey());
        saved.setLqfCSN(document.getLqfCSN());
        saved.setFdtCSN(document.getFdtCSN());
        saved.setDocumentId(document.getDocumentId());
        saved.setDocumentTypeId(document.getDocumentTypeId());
        saved.setDocumentHtmlData(completedHtml);
        saved.setBlobHtmlUrl(document.getBlobSaveHtml());
        saved.setBlobImageUrl(document.getBlobSaveImage());
        ArrayList<SignatureFieldPayload> signatures = new ArrayList<>();
        OrionESigDocumentSignatureField[] signatureFields = document.getSignatureFields();
        if (signatureFields != null) {
            // Every signature field gets the same timestamp; a document without signature fields
            // gets an empty list.
            for (OrionESigDocumentSignatureField field : signatureFields) {
                SignatureFieldPayload signature = new SignatureFieldPayload();
                signature.setName(field.getName());
                signature.setTimestamp(signatureTimestamp);
                signatures.add(signature);
            }
        }
        saved.setSignatureFieldsMetadata(signatures);
        // Null data fields become an empty array.
        saved.setDataFields(fields == null ? new OrionESigDocumentDataField[0] : fields);
        return saved;
    }

    private static OrionPaymentPayload payment(OrionPaymentData data, double amount) {
        OrionPaymentPayload payload = new OrionPaymentPayload();
        payload.setPaymentAmount(amount);
        // Without payment data only the amount is set.
        if (data != null) {
            payload.setMerchantrDepartmentId(data.getMerchantDepartmentId());
            payload.setPrimaryGuarantorAccountId(data.getPrimaryGuarantorAccountId());
            payload.setGuarantorAccountId(data.getGuarantorAccountId());
            payload.setApplication(data.getApplication());
            payload.setMerchantContext(data.getMerchantContext());
            payload.setPaymentWorkflow(data.getPaymentWorkflow());
            payload.setMerchantServiceAreaId(data.getMerchantServiceAreaId());
            payload.setTransactionSource(data.getTransactionSource());
            payload.setTransactionType(data.getTransactionType());
            payload.setGetExternalResultInfoObject(data.isGetExternalResultInfoObject());
            // The contact serial number is filled from the data's unique identifier.
            payload.setContactSerialNumber(data.getUniqueIdentifier());
        }
        return payload;
    }

    private static ArrayList<OrionVisitSchedulingSlotProviderDepartmentPayload> providerDepartments(
            List<ProviderDepartmentMapping> mappings) {
        ArrayList<OrionVisitSchedulingSlotProviderDepartmentPayload> list = new ArrayList<>();
        if (mappings != null) {
            for (ProviderDepartmentMapping mapping : mappings) {
                OrionVisitSchedulingSlotProviderDepartmentPayload item = new OrionVisitSchedulingSlotProviderDepartmentPayload();
                item.setProviderId(mapping.getProviderId());
                item.setDepartmentId(mapping.getDepartmentId());
                list.add(item);
            }
        }
        return list;
    }

    /**
     * One component of a panel (panelId: the panel's scheduling index) or of a bundle (bundleId);
     * its visit type is the one a decision tree chose, else its own.
     */
    private static OrionPanelComponentAppointmentPayload panelComponent(String schedulingIndex,
                                                                        OrionPanelBundleComponentData component,
                                                                        boolean isBundle) {
        OrionPanelComponentAppointmentPayload appointment = new OrionPanelComponentAppointmentPayload();
        // The index becomes bundleId or panelId as isBundle says; an empty index leaves both
        // unset.
        if (!TextUtils.isEmpty(schedulingIndex)) {
            if (isBundle) {
                appointment.setBundleId(schedulingIndex);
            } else {
                appointment.setPanelId(schedulingIndex);
            }
        }
        // The encrypted visit type id is used when present, else the plain one.
        appointment.setVisitTypeId(TextUtils.isEmpty(component.getEncryptedVisitTypeId()) ? component.getVisitTypeId()
                : component.getEncryptedVisitTypeId());
        appointment.setTeamAllowed(component.isTeamAllowed());
        appointment.setRequestIds(component.getRequestIds());
        // The order id array is copied into a new list; null gives an empty one.
        appointment.setOrderIds(component.getOrderIds() == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(component.getOrderIds())));
        ArrayList<String> decisionTrees = new ArrayList<>();
        ArrayList<String> answers = new ArrayList<>();
        // Decision tree ids and answer ids are parallel lists: one entry each when the component
        // has a tree, both empty otherwise; a null answer id becomes empty text.
        if (!TextUtils.isEmpty(component.getDecisionTreeId())) {
            decisionTrees.add(component.getDecisionTreeId());
            answers.add(component.getDecisionTreeAnswerId() == null ? "" : component.getDecisionTreeAnswerId());
        }
        appointment.setDecisionTreeIds(decisionTrees);
        appointment.setPatientAnswerIds(answers);
        appointment.setProviderDepartments(providerDepartments(component.getSelectedMappings()));
        return appointment;
    }

    private static List<OrionQuestionAnswerPayLoad> questionAnswers(Map<String, String> answers) {
        List<OrionQuestionAnswerPayLoad> list = new ArrayList<>();
        if (answers != null) {
            // One entry per map entry, in map order.
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                OrionQuestionAnswerPayLoad item = new OrionQuestionAnswerPayLoad();
                item.setQuestionId(answer.getKey());
                item.setAnswer(answer.getValue());
                list.add(item);
            }
        }
        return list;
    }

    private static OrionPastSurgeriesPayload lookback() {
        OrionPastSurgeriesPayload payload = new OrionPastSurgeriesPayload();
        // 365 days, with today's date as begin date in the device's time zone; a new formatter per
        // call, as SimpleDateFormat isn't thread-safe, and Locale.US keeps the digits ASCII.
        payload.setNumberOfDays(365);
        payload.setBeginDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        return payload;
    }
}
