/*
 * Appointment scheduling of the Orion server replacement (replacement.OrionService routes
 * /directScheduling/..., /appointments/visitquestionnaire, the ticket routes and the on-demand
 * video visit of quick scheduling). It stands in for the organization's scheduling system: it
 * makes the open slots from the providers' weekly hours (stubs/data/orion.json "scheduling"),
 * leaves out what is booked (the appointments of every patient) or held by a review, walks the
 * visit type questionnaires and decision trees, holds a slot while the patient reviews it and
 * books it as a new appointment of the patient (the same "appointments" list the appointment
 * screens of both replacements read), consuming the ticket it was booked from.
 * Everything works on the JSON that OrionService holds in memory; refusals come back as Refusal
 * (meta code, Orion error code, message).
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class SchedulingService {

    /** Error codes the app tells apart (ScheduleAppointmentPagesFlow). */
    static final int SLOT_TAKEN = 6050;
    static final int DUPLICATE_VISIT = 6051;

    private static final String[] DAYS = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
    private static final long MINUTE = 60000L;
    /** The clinics keep Pacific time: the providers' hours and the dates asked for are in it (the app shows slots in it). */
    private static final TimeZone CLINIC_ZONE = TimeZone.getTimeZone("America/Los_Angeles");

    /** A refusal: meta code, Orion error code and message. */
    static final class Refusal extends RuntimeException {
        final int code;
        final int errorCode;

        Refusal(int code, int errorCode, String message) {
            super(message);
            this.code = code;
            this.errorCode = errorCode;
        }
    }

    private SchedulingService() {
    }

    // ---------------------------------------------------------------------------------------------
    // Visit types, specialties and tickets
    // ---------------------------------------------------------------------------------------------

    /** The specialties with their visit types, the patient's open tickets and the decline reasons. */
    static JsonObject visitProviders(JsonObject orion, JsonObject data) {
        JsonObject sched = sched(orion);
        JsonArray specialties = new JsonArray();
        for (JsonElement element : array(sched, "specialties")) {
            JsonObject stored = element.getAsJsonObject();
            JsonObject specialty = new JsonObject();
            specialty.addProperty("title", str(stored, "title", ""));
            specialty.addProperty("enable", true);
            specialty.addProperty("nonCareTeam", false);
            specialty.addProperty("sortTop", bool(stored, "sortTop"));
            specialty.addProperty("alwaysOn", false);
            specialty.addProperty("updateDemographics", false);
            specialty.addProperty("updateInsurance", bool(stored, "updateInsurance"));
            JsonArray options = new JsonArray();
            for (JsonElement id : array(stored, "visitTypes")) {
                options.add(visitTypeServed(orion, visitType(orion, id.getAsString())));
            }
            specialty.add("options", options);
            specialties.add(specialty);
        }
        JsonObject answer = new JsonObject();
        answer.add("appointmentVisitTypes", specialties);
        answer.add("schedulingTickets", tickets(orion, data));
        answer.add("declineReasons", array(sched, "declineReasons").deepCopy());
        return answer;
    }

    /** The patient's tickets that are still open, with real dates. */
    static JsonArray tickets(JsonObject orion, JsonObject data) {
        JsonArray tickets = new JsonArray();
        for (JsonElement element : array(data, "schedulingTickets")) {
            JsonObject stored = element.getAsJsonObject();
            if (!"Active".equals(str(stored, "status", "Active")) || integer(stored, "toDays", 0) < 0) {
                continue;
            }
            tickets.add(ticketServed(orion, stored));
        }
        return tickets;
    }

    /** Declines the ticket holding the request ids sent, with the reason given. */
    static JsonObject declineTicket(JsonObject orion, JsonObject data, JsonObject body) {
        String reason = str(body, "reasonCode", "");
        boolean known = false;
        for (JsonElement element : array(sched(orion), "declineReasons")) {
            known |= str(element.getAsJsonObject(), "reasonCode", "").equals(reason);
        }
        if (!known) {
            throw new Refusal(400, 3000, "Please choose a reason for declining.");
        }
        JsonObject ticket = null;
        for (JsonElement id : array(body, "requestIds")) {
            ticket = ticket != null ? ticket : ticketByRequestId(data, id.getAsString());
        }
        if (ticket == null || !"Active".equals(str(ticket, "status", "Active"))) {
            throw new Refusal(404, 2002, "We could not find that invitation.");
        }
        ticket.addProperty("status", "Declined");
        ticket.addProperty("declineReason", reason);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Questionnaires and decision trees
    // ---------------------------------------------------------------------------------------------

    /**
     * The visit type's questionnaire: without answers its questions; with answers a refusal when
     * an answer rules online scheduling out, else the providers to choose from.
     */
    static JsonObject visitQuestionnaire(JsonObject orion, JsonObject body) {
        JsonObject type = visitType(orion, str(body, "visitTypeId", ""));
        JsonObject questionnaire = type.has("questionnaire") ? type.getAsJsonObject("questionnaire") : null;
        if (questionnaire == null || (body.has("questionnaireId")
                && !str(questionnaire, "id", "").equals(str(body, "questionnaireId", "")))) {
            throw new Refusal(404, 2002, "This visit has no such questionnaire.");
        }
        JsonObject response = new JsonObject();
        response.addProperty("questionnaireId", str(questionnaire, "id", ""));
        response.addProperty("visitTypeId", str(type, "id", ""));
        response.addProperty("schedulingVisitTypeId", str(type, "schedulingId", ""));
        response.addProperty("visitTypeName", str(type, "externalName", ""));
        response.addProperty("teamAllowed", bool(type, "teamAllowed"));
        response.addProperty("isTelemedicine", bool(type, "telemedicine"));
        response.addProperty("hideInMobile", false);
        response.addProperty("newPatientVisit", false);
        response.addProperty("notAllowed", false);
        response.addProperty("message", "");
        JsonArray answers = body.has("questionnaireRequest")
                ? array(body.getAsJsonObject("questionnaireRequest"), "answers") : new JsonArray();
        if (!bool(body, "hasAnswers") || answers.size() == 0) {
            response.addProperty("hasQuestions", true);
            response.add("questions", array(questionnaire, "questions").deepCopy());
            response.add("providerDepartments", new JsonArray());
        } else {
            for (JsonElement element : array(questionnaire, "questions")) {
                JsonObject question = element.getAsJsonObject();
                String given = answerTo(answers, str(question, "questionId", ""));
                if (bool(question, "required") && given.trim().isEmpty()) {
                    throw new Refusal(400, 3000, "Please answer: " + str(question, "question", ""));
                }
            }
            for (JsonElement element : array(questionnaire, "refuse")) {
                JsonObject rule = element.getAsJsonObject();
                String given = answerTo(answers, str(rule, "questionId", ""));
                for (JsonElement value : array(rule, "answers")) {
                    if (value.getAsString().equalsIgnoreCase(given.trim())) {
                        response.addProperty("notAllowed", true);
                        response.addProperty("message", str(rule, "message", ""));
                    }
                }
            }
            if (!bool(response, "notAllowed")) {
                response.addProperty("message", str(questionnaire, "message", ""));
            }
            response.addProperty("hasQuestions", false);
            response.add("questions", new JsonArray());
            response.add("providerDepartments", providerDepartments(orion, array(type, "providerDepartments")));
        }
        return with("visitQuestionnaireResponse", response);
    }

    /**
     * One step of a decision tree: its first questions, the next ones for the answer given, a
     * refusal, or the visit type the answers lead to (with its providers).
     */
    static JsonObject decisionTree(JsonObject orion, JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("continue", false);
        answer.addProperty("notAllowed", false);
        answer.add("providerDepartments", new JsonArray());
        if (bool(body, "stepBack")) {
            return answer;
        }
        String treeId = str(body, "decisionTreeId", "");
        JsonObject tree = peek(peek(sched(orion), "decisionTrees"), treeId);
        if (!tree.has("nodes")) {
            throw new Refusal(404, 2002, "This visit has no such questions.");
        }
        String nodeId = str(tree, "start", "");
        String asked = str(body, "questionnaireId", "");
        String treeAnswerId = str(body, "treeAnswerId", "");
        if (asked.startsWith(treeId + "/")) {
            JsonObject node = peek(peek(tree, "nodes"), asked.substring(treeId.length() + 1));
            JsonArray given = array(body, "questionAnswers");
            String choice = given.size() == 0 ? "" : answerTo(given, str(array(node, "questions").get(0).getAsJsonObject(), "questionId", ""));
            JsonObject outcome = peek(peek(node, "answers"), choice);
            treeAnswerId = "TA-" + UUID.randomUUID().toString().substring(0, 8);
            if (outcome.has("notAllowed")) {
                answer.addProperty("notAllowed", true);
                answer.addProperty("message", str(outcome, "notAllowed", ""));
                answer.addProperty("treeAnswerId", treeAnswerId);
                return answer;
            } else if (outcome.has("visitType")) {
                JsonObject type = visitType(orion, str(outcome, "visitType", ""));
                JsonArray visitTypes = new JsonArray();
                visitTypes.add(finalVisitType(orion, type, bool(outcome, "hideProviderSelection")));
                answer.add("visitTypes", visitTypes);
                JsonArray rows = new JsonArray();
                rows.add(providerDepartments(orion, array(type, "providerDepartments")));
                answer.add("providerDepartments", rows);
                answer.addProperty("message", str(outcome, "message", ""));
                answer.addProperty("treeAnswerId", treeAnswerId);
                answer.addProperty("answerId", "AN-" + UUID.randomUUID().toString().substring(0, 8));
                return answer;
            } else if (outcome.has("next")) {
                nodeId = str(outcome, "next", "");
            } else {
                nodeId = asked.substring(treeId.length() + 1);
            }
        }
        JsonObject node = peek(peek(tree, "nodes"), nodeId);
        answer.addProperty("continue", true);
        answer.add("questions", array(node, "questions").deepCopy());
        answer.addProperty("questionnaireId", treeId + "/" + nodeId);
        answer.addProperty("answerId", "AN-" + UUID.randomUUID().toString().substring(0, 8));
        answer.addProperty("treeAnswerId", treeAnswerId.isEmpty() ? "TA-" + UUID.randomUUID().toString().substring(0, 8) : treeAnswerId);
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // Slots
    // ---------------------------------------------------------------------------------------------

    /**
     * The open slots of a visit type between startDate and endDate (yyyy-MM-dd) at the
     * provider-department pairs asked for (all of the visit type's when none; with teamAllowed
     * also its other providers in those departments). A reschedule (rescheduleCsn "M^csn")
     * without a visit type looks for the appointment's own visit type and providers.
     */
    static JsonObject slots(JsonObject orion, JsonObject patient, JsonObject data, JsonObject body) {
        JsonObject type;
        JsonArray pairs = new JsonArray();
        String reschedule = rescheduleCsn(body);
        if (str(body, "visitTypeId", "").isEmpty() && !reschedule.isEmpty()) {
            JsonObject old = appointment(data, reschedule);
            for (JsonElement element : array(old, "providerDepartments")) {
                JsonObject pd = element.getAsJsonObject();
                pairs.add(pair(str(peek(pd, "provider"), "id", ""), firstId(peek(pd, "department"))));
            }
            type = rescheduleType(orion, old, pairs);
        } else {
            type = visitType(orion, str(body, "visitTypeId", ""));
            for (JsonElement element : array(body, "providerDepartments")) {
                JsonObject mapping = element.getAsJsonObject();
                pairs.add(pair(str(mapping, "providerId", ""), str(mapping, "departmentId", "")));
            }
        }
        pairs = allowedPairs(type, pairs, bool(body, "teamAllowed"));
        long[] range = range(str(body, "startDate", ""), str(body, "endDate", ""));
        int minutes = integer(type, "minutes", 30);
        List<JsonObject> found = new ArrayList<>();
        for (Calendar day = clinicDay(range[0]); day.getTimeInMillis() <= range[1]; day.add(Calendar.DAY_OF_YEAR, 1)) {
            for (JsonElement element : pairs) {
                JsonArray p = element.getAsJsonArray();
                for (long start : startTimes(orion, p.get(0).getAsString(), day)) {
                    if (start > System.currentTimeMillis() && free(orion, patient, p.get(0).getAsString(), start, minutes)) {
                        found.add(slot(orion, type, p, start, minutes));
                    }
                }
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(str(a, "availableTimeSlot", "0")), Long.parseLong(str(b, "availableTimeSlot", "0"))));
        JsonArray slots = new JsonArray();
        found.forEach(slots::add);
        JsonObject answer = new JsonObject();
        answer.add("schedulingSlots", slots);
        addDirectory(orion, answer, pairs);
        return answer;
    }

    /**
     * The slot groups of a panel or bundle: for each start time the first component's providers
     * have, one slot per component, each starting when the one before ends.
     */
    static JsonObject panelSlots(JsonObject orion, JsonObject patient, JsonObject body) {
        JsonArray components = array(body, "multiAppointments");
        List<JsonObject> types = new ArrayList<>();
        List<JsonArray> componentPairs = new ArrayList<>();
        JsonArray everyPair = new JsonArray();
        for (JsonElement element : components) {
            JsonObject component = element.getAsJsonObject();
            JsonObject type = visitType(orion, str(component, "visitTypeId", ""));
            JsonArray asked = new JsonArray();
            for (JsonElement mapping : array(component, "visitProviderDepartments")) {
                asked.add(pair(str(mapping.getAsJsonObject(), "providerId", ""), str(mapping.getAsJsonObject(), "departmentId", "")));
            }
            JsonArray pairs = allowedPairs(type, asked, bool(component, "teamAllowed"));
            types.add(type);
            componentPairs.add(pairs);
            everyPair.addAll(pairs);
        }
        long[] range = range(str(body, "startDate", ""), str(body, "endDate", ""));
        JsonArray groups = new JsonArray();
        for (Calendar day = clinicDay(range[0]); components.size() > 0 && day.getTimeInMillis() <= range[1]; day.add(Calendar.DAY_OF_YEAR, 1)) {
            List<long[]> starts = new ArrayList<>();
            for (JsonElement element : componentPairs.get(0)) {
                for (long start : startTimes(orion, element.getAsJsonArray().get(0).getAsString(), day)) {
                    starts.add(new long[]{start});
                }
            }
            starts.sort((a, b) -> Long.compare(a[0], b[0]));
            long last = -1;
            for (long[] start : starts) {
                if (start[0] == last || start[0] <= System.currentTimeMillis()) {
                    continue;
                }
                last = start[0];
                JsonArray group = new JsonArray();
                long at = start[0];
                for (int i = 0; i < types.size() && group.size() == i; i++) {
                    int minutes = integer(types.get(i), "minutes", 30);
                    for (JsonElement element : componentPairs.get(i)) {
                        JsonArray p = element.getAsJsonArray();
                        if (worksOn(orion, p.get(0).getAsString(), day) && free(orion, patient, p.get(0).getAsString(), at, minutes)
                                && (i > 0 || startTimes(orion, p.get(0).getAsString(), day).contains(at))) {
                            group.add(slot(orion, types.get(i), p, at, minutes));
                            break;
                        }
                    }
                    at += minutes * MINUTE;
                }
                if (group.size() == types.size()) {
                    groups.add(with("multiAppointmentSlotGroup", group));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("schedulingSlots", groups);
        addDirectory(orion, answer, everyPair);
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // Review and booking
    // ---------------------------------------------------------------------------------------------

    /**
     * reviewOnly: holds the slot for the patient and answers what the review page shows, with the
     * reservation key; else books the held (or still free) slot as a new appointment.
     */
    static JsonObject confirm(JsonObject orion, JsonObject patient, JsonObject data, JsonObject body) {
        JsonObject type = visitType(orion, str(body, "visitTypeId", ""));
        JsonObject pd = peek(body, "providerDepartment");
        JsonArray p = pair(str(pd, "providerId", ""), str(pd, "departmentId", ""));
        long start = parseLong(str(body, "appointmentTime", ""));
        int minutes = integer(type, "minutes", 30);
        if (!allowedPairs(type, new JsonArray(), true).contains(p) || start <= System.currentTimeMillis()) {
            throw new Refusal(400, 3000, "That time cannot be booked for this visit.");
        }
        String reschedule = rescheduleCsn(body);
        String key = str(body, "reservationKey", "");
        JsonObject hold = hold(orion, key);
        boolean ownHold = hold != null && str(hold, "patientId", "").equals(str(patient, "patientId", ""))
                && str(hold, "providerId", "").equals(p.get(0).getAsString()) && hold.get("start").getAsLong() == start;
        if (!ownHold && !free(orion, patient, p.get(0).getAsString(), start, minutes)) {
            throw new Refusal(409, SLOT_TAKEN, "Someone else has just booked this time. Please choose another one.");
        }
        if (duplicate(data, type, start, reschedule)) {
            throw new Refusal(409, DUPLICATE_VISIT, "You already have a visit of this kind on that day.");
        }
        JsonObject ticket = str(body, "ticketId", "").isEmpty() ? null : ticket(data, str(body, "ticketId", ""));
        if (!str(body, "ticketId", "").isEmpty() && ticket == null) {
            throw new Refusal(404, 2002, "This invitation is no longer open.");
        }
        JsonObject answer = review(orion, type, p, start);
        if (bool(body, "reviewOnly")) {
            release(orion, key);
            answer.addProperty("reservationKey", hold(orion, patient, p, start, minutes, type));
            answer.addProperty("appointmentCsn", "");
            return answer;
        }
        release(orion, key);
        JsonObject visit = new JsonObject();
        visit.addProperty("comment", str(body, "comment", ""));
        visit.add("questionnaireAnswers", array(body, "answeredQuestions").deepCopy());
        visit.addProperty("reasonForVisit", str(body, "reasonForVisitLine", ""));
        visit.addProperty("decisionTreeId", str(body, "decisionTreeId", ""));
        String csn = book(orion, data, type, p, start, minutes, visit);
        if (ticket != null) {
            useTicket(data, ticket, csn, start);
        }
        if (!reschedule.isEmpty()) {
            JsonObject old = appointment(data, reschedule);
            old.addProperty("cancelled", true);
            old.addProperty("replacedBy", csn);
        }
        answer.addProperty("appointmentCsn", csn);
        return answer;
    }

    /** The panel or bundle counterpart of confirm: every component is held, or booked, together. */
    static JsonObject panelConfirm(JsonObject orion, JsonObject patient, JsonObject data, JsonObject body) {
        JsonArray components = array(body, "multiAppointments");
        List<JsonObject> types = new ArrayList<>();
        List<JsonArray> pairs = new ArrayList<>();
        List<Long> starts = new ArrayList<>();
        for (JsonElement element : components) {
            JsonObject component = element.getAsJsonObject();
            JsonObject type = visitType(orion, str(component, "visitTypeId", ""));
            JsonArray p = pair(str(component, "selectedProviderId", ""), str(component, "selectedDepartmentId", ""));
            long start = parseLong(str(component, "selectedTimeSlot", ""));
            if (!allowedPairs(type, new JsonArray(), true).contains(p) || start <= System.currentTimeMillis()) {
                throw new Refusal(400, 3000, "Please choose a time for every visit.");
            }
            JsonObject hold = hold(orion, str(component, "reservationKey", ""));
            boolean ownHold = hold != null && str(hold, "patientId", "").equals(str(patient, "patientId", ""))
                    && hold.get("start").getAsLong() == start;
            if (!ownHold && !free(orion, patient, p.get(0).getAsString(), start, integer(type, "minutes", 30))) {
                throw new Refusal(409, SLOT_TAKEN, "Someone else has just booked one of these times. Please choose other times.");
            }
            types.add(type);
            pairs.add(p);
            starts.add(start);
        }
        if (components.size() == 0) {
            throw new Refusal(400, 3000, "There is nothing to schedule.");
        }
        JsonObject ticket = null;
        for (JsonElement element : components) {
            for (JsonElement id : array(element.getAsJsonObject(), "requestIds")) {
                ticket = ticket != null ? ticket : ticketByRequestId(data, id.getAsString());
            }
        }
        boolean reviewOnly = bool(body, "reviewOnly");
        JsonArray info = new JsonArray();
        String firstCsn = null;
        for (int i = 0; i < components.size(); i++) {
            JsonObject component = components.get(i).getAsJsonObject();
            JsonObject type = types.get(i);
            int minutes = integer(type, "minutes", 30);
            JsonObject review = review(orion, type, pairs.get(i), starts.get(i));
            JsonObject entry = new JsonObject();
            entry.addProperty("visitTypeName", str(type, "externalName", ""));
            entry.addProperty("appointmentLength", minutes);
            entry.addProperty("arrivalTime", str(review, "arrivalTime", ""));
            entry.addProperty("hasQuestionnaire", false);
            release(orion, str(component, "reservationKey", ""));
            if (reviewOnly) {
                entry.addProperty("reservationKey", hold(orion, patient, pairs.get(i), starts.get(i), minutes, type));
                entry.addProperty("appointmentCsn", "");
            } else {
                JsonObject visit = new JsonObject();
                visit.addProperty("comment", str(body, "comment", ""));
                visit.addProperty("panel", str(component, "panelId", str(component, "bundleId", "")));
                String csn = book(orion, data, type, pairs.get(i), starts.get(i), minutes, visit);
                firstCsn = firstCsn == null ? csn : firstCsn;
                entry.addProperty("appointmentCsn", csn);
            }
            info.add(entry);
        }
        if (!reviewOnly && ticket != null) {
            useTicket(data, ticket, firstCsn, starts.get(0));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccessful", true);
        answer.addProperty("isTelemedicine", false);
        answer.addProperty("isEcheckinAvailable", false);
        answer.addProperty("hasQuestionnaire", false);
        answer.addProperty("disclaimer", "");
        answer.add("disclosures", new JsonArray());
        answer.addProperty("isCommentRequired", false);
        answer.addProperty("isCommentAllowed", true);
        answer.addProperty("maxCommentLength", 500);
        answer.add("multiAppointmentInfo", info);
        return answer;
    }

    /** Lets go of a slot held by a review. */
    static void release(JsonObject orion, String reservationKey) {
        JsonArray holds = array(sched(orion), "holds");
        for (int i = holds.size() - 1; i >= 0; i--) {
            if (str(holds.get(i).getAsJsonObject(), "key", "").equals(reservationKey)) {
                holds.remove(i);
            }
        }
    }

    /** Marks a provider's time as taken by someone outside these charts (for tests). */
    static void takeSlot(JsonObject orion, String providerId, long start, int minutes) {
        JsonObject hold = new JsonObject();
        hold.addProperty("key", "EXT-" + UUID.randomUUID());
        hold.addProperty("patientId", "");
        hold.addProperty("providerId", providerId);
        hold.addProperty("start", start);
        hold.addProperty("minutes", minutes);
        hold.addProperty("expires", Long.MAX_VALUE);
        array(sched(orion), "holds").add(hold);
    }

    // ---------------------------------------------------------------------------------------------
    // On-demand video visit (quick scheduling)
    // ---------------------------------------------------------------------------------------------

    /** The patient's on-demand video visit of today that is not over (csn "" when there is none). */
    static JsonObject onDemandAppointment(JsonObject orion, JsonObject data) {
        JsonObject onDemand = peek(sched(orion), "onDemand");
        JsonObject appointment = new JsonObject();
        appointment.addProperty("csn", "");
        for (JsonElement element : array(data, "appointments")) {
            JsonObject stored = element.getAsJsonObject();
            if (bool(stored, "onDemand") && !bool(stored, "cancelled")
                    && start(stored) + integer(stored, "duration", 15) * MINUTE > System.currentTimeMillis()) {
                appointment.addProperty("csn", str(stored, "csn", ""));
                appointment.addProperty("isWaiting", true);
            }
        }
        appointment.addProperty("waitTime", integer(onDemand, "waitMinutes", 10));
        appointment.addProperty("numPatientWaiting", integer(onDemand, "patientsWaiting", 0));
        if (!appointment.has("isWaiting")) {
            appointment.addProperty("isWaiting", false);
        }
        return with("onDemandAppointment", appointment);
    }

    /** Books an on-demand video visit starting when the wait is over; returns its CSN. */
    static String requestOnDemand(JsonObject orion, JsonObject data, String reason) {
        if (reason == null || reason.trim().isEmpty()) {
            throw new Refusal(400, 3000, "Please tell us why you would like to be seen.");
        }
        String existing = str(onDemandAppointment(orion, data).getAsJsonObject("onDemandAppointment"), "csn", "");
        if (!existing.isEmpty()) {
            return existing;
        }
        JsonObject onDemand = peek(sched(orion), "onDemand");
        JsonObject type = visitType(orion, str(onDemand, "visitType", ""));
        JsonArray p = array(type, "providerDepartments").get(0).getAsJsonArray();
        long start = (System.currentTimeMillis() / MINUTE + integer(onDemand, "waitMinutes", 10)) * MINUTE;
        JsonObject visit = new JsonObject();
        visit.addProperty("comment", reason.trim());
        String csn = book(orion, data, type, p, start, integer(type, "minutes", 15), visit);
        appointment(data, csn).addProperty("onDemand", true);
        return csn;
    }

    // ---------------------------------------------------------------------------------------------
    // Building blocks
    // ---------------------------------------------------------------------------------------------

    private static JsonObject sched(JsonObject orion) {
        return object(orion, "scheduling");
    }

    /** A visit type by its id or its scheduling id. */
    static JsonObject visitType(JsonObject orion, String id) {
        for (JsonElement element : array(sched(orion), "visitTypes")) {
            JsonObject type = element.getAsJsonObject();
            if (str(type, "id", "").equals(id) || str(type, "schedulingId", "").equals(id)) {
                return type;
            }
        }
        throw new Refusal(404, 2002, "We could not find that type of visit.");
    }

    /**
     * The visit type an appointment is rescheduled as: its own when it was booked here, else the
     * first bookable type offered at its provider and department.
     */
    private static JsonObject rescheduleType(JsonObject orion, JsonObject old, JsonArray pairs) {
        JsonArray ids = array(old, "visitTypeIDs");
        for (JsonElement element : array(sched(orion), "visitTypes")) {
            JsonObject type = element.getAsJsonObject();
            if (ids.size() > 0 && str(ids.get(0).getAsJsonObject(), "id", "").equals(str(type, "id", ""))) {
                return type;
            }
        }
        for (JsonElement element : array(sched(orion), "visitTypes")) {
            JsonObject type = element.getAsJsonObject();
            if ((!type.has("schedule") || bool(type, "schedule")) && !type.has("panel") && !bool(type, "hideInMobile")
                    && pairs.size() > 0 && array(type, "providerDepartments").contains(pairs.get(0))) {
                return type;
            }
        }
        throw new Refusal(404, 2002, "This appointment cannot be rescheduled online.");
    }

    /** A visit type as OrionVisitAppointmentType reads it. */
    private static JsonObject visitTypeServed(JsonObject orion, JsonObject type) {
        JsonObject served = new JsonObject();
        served.addProperty("visitType", str(type, "name", ""));
        served.addProperty("visitTypeId", str(type, "id", ""));
        served.addProperty("schedulingVisitTypeId", str(type, "schedulingId", ""));
        served.addProperty("mobileScheduleIndex", str(type, "schedulingId", ""));
        served.addProperty("index", str(type, "id", ""));
        served.addProperty("visitMessage", str(type, "visitMessage", ""));
        served.addProperty("title", str(type, "title", ""));
        served.addProperty("name", str(type, "name", ""));
        served.addProperty("externalName", str(type, "externalName", ""));
        served.addProperty("providerCount", array(type, "providerDepartments").size());
        served.addProperty("schedule", !type.has("schedule") || bool(type, "schedule"));
        served.addProperty("enable", true);
        served.addProperty("teamAllowed", bool(type, "teamAllowed"));
        served.addProperty("careTeamAllowed", false);
        served.addProperty("isTelemedicine", bool(type, "telemedicine"));
        served.addProperty("hideInMobile", bool(type, "hideInMobile"));
        served.addProperty("newPatientVisit", false);
        served.add("providerDepartments", providerDepartments(orion, array(type, "providerDepartments")));
        served.addProperty("selectOrderedTest", bool(type, "selectOrderedTest"));
        JsonObject consent = peek(type, "consent");
        served.addProperty("consentMessage", str(consent, "message", ""));
        served.addProperty("enableConsentQuestion", consent.has("message"));
        served.addProperty("consentResponseRequired", bool(consent, "required"));
        served.addProperty("nonCareTeam", false);
        served.addProperty("sortTop", false);
        served.addProperty("alwaysOn", false);
        served.addProperty("samedayPCPAllowed", false);
        served.addProperty("samedayPCPVisitTypeId", "");
        if (type.has("decisionTreeId")) {
            served.addProperty("decisionTreeId", str(type, "decisionTreeId", ""));
        }
        served.addProperty("hideProviderSelection", false);
        served.addProperty("reasonForVisitLine", "");
        served.addProperty("reasonForVisitValue", "");
        JsonObject questionnaire = type.has("questionnaire") ? type.getAsJsonObject("questionnaire") : null;
        served.addProperty("hasQuestions", questionnaire != null);
        if (questionnaire != null) {
            // OrionVisitQuestionnaire reads the first questions from the visit type itself.
            served.addProperty("questionnaireId", str(questionnaire, "id", ""));
            served.add("questions", array(questionnaire, "questions").deepCopy());
            served.addProperty("notAllowed", false);
            served.addProperty("message", "");
            served.addProperty("visitTypeName", str(type, "externalName", ""));
        }
        boolean panel = type.has("panel");
        served.addProperty("isPanelAppointment", panel);
        served.addProperty("isBundledAppointment", false);
        served.addProperty("multiLocationAllowed", bool(type, "multiLocationAllowed"));
        if (panel) {
            served.add("multiAppointmentData", components(orion, type, new JsonArray()));
        }
        return served;
    }

    /** The components of a panel visit type as OrionPanelBundleComponentData reads them. */
    private static JsonArray components(JsonObject orion, JsonObject panel, JsonArray requestIds) {
        JsonArray components = new JsonArray();
        for (JsonElement id : array(panel, "panel")) {
            JsonObject type = visitType(orion, id.getAsString());
            JsonObject component = new JsonObject();
            component.addProperty("visitTypeName", str(type, "externalName", ""));
            component.addProperty("visitTypeId", str(type, "schedulingId", ""));
            component.addProperty("encryptedVisitTypeId", "");
            component.addProperty("isTelemedicine", bool(type, "telemedicine"));
            component.addProperty("teamAllowed", bool(type, "teamAllowed"));
            component.add("requestIds", requestIds.deepCopy());
            component.add("orderIds", new JsonArray());
            JsonArray mappings = new JsonArray();
            for (JsonElement element : array(type, "providerDepartments")) {
                JsonObject mapping = new JsonObject();
                mapping.addProperty("providerId", element.getAsJsonArray().get(0).getAsString());
                mapping.addProperty("departmentId", element.getAsJsonArray().get(1).getAsString());
                mappings.add(mapping);
            }
            component.add("visitProviderDepartments", mappings);
            component.add("providerDepartments", providerDepartments(orion, array(type, "providerDepartments")));
            component.addProperty("decisionTreeId", "");
            components.add(component);
        }
        return components;
    }

    /** The visit type a decision tree ends at, as OrionDecisionTreeFinalVisitType reads it. */
    private static JsonObject finalVisitType(JsonObject orion, JsonObject type, boolean hideProviders) {
        JsonObject served = new JsonObject();
        served.addProperty("hasQuestions", false);
        served.addProperty("isTelemedicine", bool(type, "telemedicine"));
        served.addProperty("notAllowed", false);
        served.addProperty("teamAllowed", bool(type, "teamAllowed"));
        served.addProperty("careTeamAllowed", false);
        served.addProperty("makeAppointmentAllowed", true);
        served.addProperty("hideProviderSelection", hideProviders);
        served.addProperty("id", str(type, "id", ""));
        served.addProperty("name", str(type, "name", ""));
        served.addProperty("externalName", str(type, "externalName", ""));
        served.addProperty("schedulingVisitTypeId", str(type, "schedulingId", ""));
        served.addProperty("providerCount", array(type, "providerDepartments").size());
        served.addProperty("samedayPCPAllowed", false);
        JsonArray mappings = new JsonArray();
        for (JsonElement element : array(type, "providerDepartments")) {
            JsonObject mapping = new JsonObject();
            mapping.addProperty("providerId", element.getAsJsonArray().get(0).getAsString());
            mapping.addProperty("departmentId", element.getAsJsonArray().get(1).getAsString());
            mappings.add(mapping);
        }
        served.add("providerDepartments", mappings);
        served.addProperty("isPanelAppointment", false);
        served.addProperty("isBundleAppointment", false);
        served.addProperty("multiLocationAllowed", false);
        return served;
    }

    /** A stored ticket as OrionAppointmentSchedulingTicket reads it. */
    private static JsonObject ticketServed(JsonObject orion, JsonObject stored) {
        JsonObject type = visitType(orion, str(stored, "visitTypeId", ""));
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticketId", str(stored, "ticketId", ""));
        ticket.addProperty("visitTypeId", str(type, "schedulingId", ""));
        ticket.addProperty("displayName", str(stored, "displayName", str(type, "externalName", "")));
        ticket.addProperty("fromDate", day(integer(stored, "fromDays", 0)));
        ticket.addProperty("toDate", day(integer(stored, "toDays", 90)));
        ticket.addProperty("status", str(stored, "status", "Active"));
        ticket.add("orderIdList", array(stored, "orderIdList").deepCopy());
        ticket.add("requestIdList", array(stored, "requestIdList").deepCopy());
        ticket.addProperty("specialty", str(stored, "specialty", ""));
        ticket.addProperty("instruction", str(stored, "instruction", ""));
        ticket.addProperty("newPatientVisit", false);
        ticket.add("providerDepartments", providerDepartments(orion, array(type, "providerDepartments")));
        ticket.addProperty("limitedStandingOrder", bool(stored, "limitedStandingOrder"));
        ticket.addProperty("indefiniteStandingOrder", false);
        ticket.addProperty("totalOrderOccurrences", integer(stored, "totalOrderOccurrences", 0));
        ticket.addProperty("remainingOrderOccurrences", integer(stored, "remainingOrderOccurrences", 0));
        ticket.addProperty("updateDemographics", false);
        ticket.addProperty("updateInsurance", false);
        boolean panel = type.has("panel");
        ticket.addProperty("isPanelAppointment", panel);
        ticket.addProperty("isBundleAppointment", false);
        ticket.addProperty("multiLocationAllowed", bool(type, "multiLocationAllowed"));
        if (panel) {
            ticket.add("multiAppointmentData", components(orion, type, array(stored, "requestIdList")));
        }
        return ticket;
    }

    private static JsonObject ticket(JsonObject data, String ticketId) {
        for (JsonElement element : array(data, "schedulingTickets")) {
            JsonObject ticket = element.getAsJsonObject();
            if (str(ticket, "ticketId", "").equals(ticketId) && "Active".equals(str(ticket, "status", "Active"))) {
                return ticket;
            }
        }
        return null;
    }

    private static JsonObject ticketByRequestId(JsonObject data, String requestId) {
        for (JsonElement element : array(data, "schedulingTickets")) {
            JsonObject ticket = element.getAsJsonObject();
            for (JsonElement id : array(ticket, "requestIdList")) {
                if (id.getAsString().equals(requestId) && "Active".equals(str(ticket, "status", "Active"))) {
                    return ticket;
                }
            }
        }
        return null;
    }

    /**
     * A ticket used for a booking: a limited standing order counts one occurrence down, any other
     * ticket is scheduled; the orders it was issued for get the appointment.
     */
    private static void useTicket(JsonObject data, JsonObject ticket, String csn, long start) {
        if (bool(ticket, "limitedStandingOrder") && integer(ticket, "remainingOrderOccurrences", 0) > 1) {
            ticket.addProperty("remainingOrderOccurrences", integer(ticket, "remainingOrderOccurrences", 0) - 1);
        } else {
            ticket.addProperty("status", "Scheduled");
            if (bool(ticket, "limitedStandingOrder")) {
                ticket.addProperty("remainingOrderOccurrences", 0);
            }
        }
        array(ticket, "scheduledCsns").add(csn);
        for (JsonElement element : array(data, "orderedTests")) {
            JsonObject order = element.getAsJsonObject();
            JsonObject opData = object(order, "opData");
            for (JsonElement id : array(ticket, "requestIdList")) {
                if (id.getAsString().equals(str(opData, "requestId", ""))) {
                    opData.addProperty("appointmentCsn", csn);
                    opData.addProperty("scheduledDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(start)));
                    order.add("opData", opData);
                }
            }
        }
    }

    /** Provider-department pairs ([providerId, departmentId]) as {provider, department} objects. */
    private static JsonArray providerDepartments(JsonObject orion, JsonArray pairs) {
        JsonArray list = new JsonArray();
        for (JsonElement element : pairs) {
            JsonArray p = element.getAsJsonArray();
            JsonObject pd = new JsonObject();
            pd.add("provider", provider(orion, p.get(0).getAsString()).deepCopy());
            pd.add("department", department(orion, p.get(1).getAsString()).deepCopy());
            list.add(pd);
        }
        return list;
    }

    private static JsonObject provider(JsonObject orion, String id) {
        for (JsonElement element : array(sched(orion), "providers")) {
            if (str(element.getAsJsonObject(), "id", "").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new Refusal(404, 2002, "We could not find that provider.");
    }

    private static JsonObject department(JsonObject orion, String id) {
        for (JsonElement element : array(sched(orion), "departments")) {
            if (firstId(element.getAsJsonObject()).equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new Refusal(404, 2002, "We could not find that department.");
    }

    private static String firstId(JsonObject department) {
        JsonArray ids = array(department, "ids");
        return ids.size() == 0 ? "" : str(ids.get(0).getAsJsonObject(), "id", "");
    }

    /** The providers and departments of the pairs, as the slot responses list them. */
    private static void addDirectory(JsonObject orion, JsonObject answer, JsonArray pairs) {
        JsonArray providers = new JsonArray();
        JsonArray departments = new JsonArray();
        for (JsonElement element : pairs) {
            JsonArray p = element.getAsJsonArray();
            JsonObject provider = provider(orion, p.get(0).getAsString());
            JsonObject department = department(orion, p.get(1).getAsString());
            if (!providers.contains(provider)) {
                providers.add(provider.deepCopy());
            }
            if (!departments.contains(department)) {
                departments.add(department.deepCopy());
            }
        }
        answer.add("providers", providers);
        answer.add("departments", departments);
    }

    private static JsonArray pair(String providerId, String departmentId) {
        JsonArray p = new JsonArray();
        p.add(providerId);
        p.add(departmentId);
        return p;
    }

    /**
     * The visit type's pairs among those asked for (all of them when none are asked; with teams
     * also the type's other providers in the departments asked for).
     */
    private static JsonArray allowedPairs(JsonObject type, JsonArray asked, boolean teams) {
        JsonArray allowed = new JsonArray();
        for (JsonElement element : array(type, "providerDepartments")) {
            JsonArray p = element.getAsJsonArray();
            boolean sameDepartment = false;
            for (JsonElement a : asked) {
                sameDepartment |= a.getAsJsonArray().get(1).equals(p.get(1));
            }
            if (asked.size() == 0 || asked.contains(p) || (teams && sameDepartment)) {
                allowed.add(p);
            }
        }
        return allowed;
    }

    private static boolean worksOn(JsonObject orion, String providerId, Calendar day) {
        JsonObject hours = peek(peek(sched(orion), "hours"), providerId);
        return array(hours, "days").contains(new JsonPrimitive(DAYS[day.get(Calendar.DAY_OF_WEEK) - 1]));
    }

    /** The start times of a provider's hours on that day. */
    private static List<Long> startTimes(JsonObject orion, String providerId, Calendar day) {
        List<Long> starts = new ArrayList<>();
        if (!worksOn(orion, providerId, day)) {
            return starts;
        }
        for (JsonElement time : peek(peek(sched(orion), "hours"), providerId).getAsJsonArray("times")) {
            String[] hm = time.getAsString().split(":");
            Calendar at = (Calendar) day.clone();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            starts.add(at.getTimeInMillis());
        }
        return starts;
    }

    /**
     * True when the provider has no appointment (of any patient) and no hold of somebody else
     * overlapping [start, start + minutes).
     */
    private static boolean free(JsonObject orion, JsonObject patient, String providerId, long start, int minutes) {
        long end = start + minutes * MINUTE;
        for (Map.Entry<String, JsonElement> entry : object(orion, "patients").entrySet()) {
            for (JsonElement element : array(entry.getValue().getAsJsonObject(), "appointments")) {
                JsonObject stored = element.getAsJsonObject();
                JsonArray pds = array(stored, "providerDepartments");
                if (bool(stored, "cancelled") || pds.size() == 0
                        || !str(peek(pds.get(0).getAsJsonObject(), "provider"), "id", "").equals(providerId)) {
                    continue;
                }
                long from = start(stored);
                if (from < end && start < from + integer(stored, "duration", 30) * MINUTE) {
                    return false;
                }
            }
        }
        long now = System.currentTimeMillis();
        for (JsonElement element : array(sched(orion), "holds")) {
            JsonObject hold = element.getAsJsonObject();
            long from = hold.get("start").getAsLong();
            if (str(hold, "providerId", "").equals(providerId) && hold.get("expires").getAsLong() > now
                    && !str(hold, "patientId", "").equals(str(patient, "patientId", "-"))
                    && from < end && start < from + integer(hold, "minutes", 30) * MINUTE) {
                return false;
            }
        }
        return true;
    }

    /** Holds the slot for the patient; returns the reservation key. */
    private static String hold(JsonObject orion, JsonObject patient, JsonArray p, long start, int minutes, JsonObject type) {
        JsonObject hold = new JsonObject();
        String key = "RSV-" + UUID.randomUUID().toString().substring(0, 13);
        hold.addProperty("key", key);
        hold.addProperty("patientId", str(patient, "patientId", ""));
        hold.addProperty("providerId", p.get(0).getAsString());
        hold.addProperty("departmentId", p.get(1).getAsString());
        hold.addProperty("visitTypeId", str(type, "id", ""));
        hold.addProperty("start", start);
        hold.addProperty("minutes", minutes);
        hold.addProperty("expires", System.currentTimeMillis() + integer(sched(orion), "holdMinutes", 10) * MINUTE);
        array(sched(orion), "holds").add(hold);
        return key;
    }

    private static JsonObject hold(JsonObject orion, String key) {
        for (JsonElement element : array(sched(orion), "holds")) {
            JsonObject hold = element.getAsJsonObject();
            if (!key.isEmpty() && str(hold, "key", "").equals(key) && hold.get("expires").getAsLong() > System.currentTimeMillis()) {
                return hold;
            }
        }
        return null;
    }

    /** True when the patient has another visit of this type that day (other than the one rescheduled). */
    private static boolean duplicate(JsonObject data, JsonObject type, long start, String rescheduleCsn) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(CLINIC_ZONE);
        for (JsonElement element : array(data, "appointments")) {
            JsonObject stored = element.getAsJsonObject();
            JsonArray ids = array(stored, "visitTypeIDs");
            if (!bool(stored, "cancelled") && !str(stored, "csn", "").equals(rescheduleCsn) && ids.size() > 0
                    && str(ids.get(0).getAsJsonObject(), "id", "").equals(str(type, "id", ""))
                    && day.format(new Date(start(stored))).equals(day.format(new Date(start)))) {
                return true;
            }
        }
        return false;
    }

    /** What the review page shows about a slot. */
    private static JsonObject review(JsonObject orion, JsonObject type, JsonArray p, long start) {
        JsonObject department = department(orion, p.get(1).getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("appointmentLength", integer(type, "minutes", 30));
        answer.addProperty("copayType", type.has("copay") ? "Copay" : "");
        answer.addProperty("copay", str(type, "copay", ""));
        answer.addProperty("isSuccessful", true);
        answer.addProperty("isTelemedicine", bool(type, "telemedicine"));
        answer.addProperty("isEcheckinAvailable", false);
        answer.addProperty("hasQuestionnaire", false);
        answer.addProperty("echeckinStatus", "");
        answer.add("instructions", array(type, "instructions").deepCopy());
        answer.add("departmentIntructions", array(department, "locationInstructions").deepCopy());
        answer.add("warnings", new JsonArray());
        answer.addProperty("arrivalTime", String.valueOf(start - integer(type, "arriveEarly", 0) * MINUTE));
        answer.addProperty("isCommentRequired", false);
        answer.addProperty("isCommentAllowed", true);
        answer.addProperty("maxCommentLength", 500);
        answer.addProperty("disclaimer", "");
        answer.add("disclosures", new JsonArray());
        return answer;
    }

    /** A slot as OrionVisitSchedulingSlot reads it. */
    private static JsonObject slot(JsonObject orion, JsonObject type, JsonArray p, long start, int minutes) {
        JsonObject provider = provider(orion, p.get(0).getAsString());
        JsonObject slot = new JsonObject();
        slot.addProperty("availableTimeSlot", String.valueOf(start));
        slot.addProperty("timeSlotLength", String.valueOf(minutes));
        slot.addProperty("visitTypeId", str(type, "schedulingId", ""));
        slot.addProperty("provider", p.get(0).getAsString());
        slot.addProperty("department", p.get(1).getAsString());
        slot.addProperty("daylightSavingTime", TimeZone.getTimeZone("America/Los_Angeles").inDaylightTime(new Date(start)));
        slot.addProperty("providerNetwork", str(provider, "networkStatus", ""));
        slot.addProperty("primaryProvLength", String.valueOf(minutes));
        slot.addProperty("insurancePlanName", str(provider, "insurancePlanName", ""));
        return slot;
    }

    /**
     * Adds the appointment to the patient's list (dates as daysFromToday + time, like the other
     * appointments) and what the portal shows about it; returns its new CSN.
     */
    private static String book(JsonObject orion, JsonObject data, JsonObject type, JsonArray p, long start, int minutes, JsonObject visit) {
        long highest = 30009000L;
        for (Map.Entry<String, JsonElement> entry : object(orion, "patients").entrySet()) {
            for (JsonElement element : array(entry.getValue().getAsJsonObject(), "appointments")) {
                String csn = str(element.getAsJsonObject(), "csn", "");
                if (csn.matches("\\d{1,18}")) {
                    highest = Math.max(highest, Long.parseLong(csn));
                }
            }
        }
        String csn = String.valueOf(highest + 1);
        // The stored day and time are the clinic's wall clock (as the appointment lists show them).
        ZonedDateTime at = Instant.ofEpochMilli(start).atZone(CLINIC_ZONE.toZoneId());
        long days = ChronoUnit.DAYS.between(LocalDate.now(), at.toLocalDate());
        JsonObject stored = new JsonObject();
        stored.addProperty("csn", csn);
        stored.addProperty("daysFromToday", days);
        stored.addProperty("time", at.format(DateTimeFormatter.ofPattern("HH:mm", Locale.US)));
        stored.addProperty("duration", minutes);
        stored.addProperty("echeckInStatus", "2");
        JsonArray pds = new JsonArray();
        pds.add(providerDepartments(orion, wrap(p)).get(0));
        stored.add("providerDepartments", pds);
        if (type.has("copay")) {
            JsonObject copay = new JsonObject();
            copay.addProperty("amount", str(type, "copay", "0.00"));
            copay.addProperty("askPatient", false);
            copay.addProperty("paymentStatus", "NOT_PAID");
            stored.add("copay", copay);
        }
        JsonArray contactIds = new JsonArray();
        JsonObject contactId = new JsonObject();
        contactId.addProperty("id", csn);
        contactId.addProperty("type", "CSN");
        contactIds.add(contactId);
        stored.add("contactIds", contactIds);
        JsonArray visitTypeIds = new JsonArray();
        JsonObject visitTypeId = new JsonObject();
        visitTypeId.addProperty("id", str(type, "id", ""));
        visitTypeId.addProperty("type", "external");
        visitTypeIds.add(visitTypeId);
        stored.add("visitTypeIDs", visitTypeIds);
        stored.add("echeckInStepsStatus", new JsonArray());
        stored.addProperty("scheduledOnline", true);
        array(data, "appointments").add(stored);

        JsonObject portal = new JsonObject();
        portal.addProperty("dat", "D" + csn);
        portal.addProperty("visitType", str(type, "externalName", ""));
        portal.addProperty("instructions", String.join(" ", strings(array(type, "instructions"))));
        portal.addProperty("cancelDirect", true);
        portal.addProperty("cancelRequest", true);
        portal.addProperty("canReschedule", false);
        portal.addProperty("confirmStatus", 0);
        portal.addProperty("telemedicine", bool(type, "telemedicine"));
        portal.add("questionnaires", new JsonArray());
        portal.add("scheduling", visit);
        object(data, "visits").add(csn, portal);
        return csn;
    }

    private static JsonArray wrap(JsonArray p) {
        JsonArray pairs = new JsonArray();
        pairs.add(p);
        return pairs;
    }

    private static JsonObject appointment(JsonObject data, String csn) {
        for (JsonElement element : array(data, "appointments")) {
            if (str(element.getAsJsonObject(), "csn", "").equals(csn) && !bool(element.getAsJsonObject(), "cancelled")) {
                return element.getAsJsonObject();
            }
        }
        throw new Refusal(404, 2002, "We could not find that appointment.");
    }

    private static String rescheduleCsn(JsonObject body) {
        String csn = str(body, "rescheduleCsn", "");
        return csn.startsWith("M^") ? csn.substring(2) : csn;
    }

    /** When a stored appointment starts (daysFromToday + time on the clinic's clock, or minutesFromNow). */
    private static long start(JsonObject stored) {
        if (stored.has("minutesFromNow")) {
            return (System.currentTimeMillis() / MINUTE + integer(stored, "minutesFromNow", 0)) * MINUTE;
        }
        return LocalDate.now().plusDays(integer(stored, "daysFromToday", 0))
                .atTime(LocalTime.parse(str(stored, "time", "08:00")))
                .atZone(CLINIC_ZONE.toZoneId()).toInstant().toEpochMilli();
    }

    /** The clinic-time midnight that begins the day of the instant. */
    private static Calendar clinicDay(long millis) {
        Calendar day = Calendar.getInstance(CLINIC_ZONE, Locale.US);
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** [first day, last day] of yyyy-MM-dd dates (clinic time), at most about half a year apart. */
    private static long[] range(String startDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(CLINIC_ZONE);
        try {
            long from = format.parse(startDate).getTime();
            long to = format.parse(endDate).getTime();
            if (to - from > 190L * 24 * 60 * MINUTE) {
                throw new Refusal(400, 3000, "The dates asked for are not valid.");
            }
            // An end before the start is an empty range.
            return new long[]{from, to};
        } catch (ParseException e) {
            throw new Refusal(400, 3000, "The dates asked for are not valid.");
        }
    }

    private static String day(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** The answer to a question in [{questionId, answer}] ("" when not answered). */
    private static String answerTo(JsonArray answers, String questionId) {
        for (JsonElement element : answers) {
            JsonObject answer = element.getAsJsonObject();
            if (str(answer, "questionId", "").equalsIgnoreCase(questionId)) {
                return str(answer, "answer", "");
            }
        }
        return "";
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, 3000, "Please choose a time.");
        }
    }

    static JsonObject with(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonArray array(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    /** The object under key, or an empty one (not added) when there is none. */
    private static JsonObject peek(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject object(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonObject()) {
            object.add(key, new JsonObject());
        }
        return object.getAsJsonObject(key);
    }

    private static String str(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }
}
