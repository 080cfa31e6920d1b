/*
 * Drives the new-appointment flow through its pages: specialty and visit type, decision-tree
 * questions, provider, time slots with their filter, review, and booking. Each booking is then
 * checked against PortalService's visit record. setUp clears the SchedulingDataManager singleton
 * and both services, so no test sees another's choices or taken slots. openScheduling signs in,
 * stores the main activity in the main field and returns the scheduling activity;
 * openFollowUpTimes builds on it. The choose, next, waitFor and complete helpers step through
 * pages by visible text. slots finds time buttons by their OrionVisitSchedulingSlot tag.
 * refusedWhenTakenMeanwhile has OrionService take a shown slot and checks that booking it is
 * refused and that the list reloads without it. inZone runs steps under another default time zone
 * and restores the old one afterwards.
 */
package org.lanvedor.myhealth.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;

import replacement.OrionService;
import replacement.PortalService;

/** New appointments: visit type, decision tree, provider, time slots and filter, review, booking. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAppointmentTest {

    /**
     * Set only by openScheduling; the first test later delivers the booking's intent to it, so it
     * is null until a test has opened scheduling.
     */
    private Activity main;

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        // A new process holds no scheduling data (Robolectric keeps the singleton between tests).
        SchedulingDataManager.getInstance().resetData();
        // The ticket decline data of the same singleton is cleared as well, so no earlier decline
        // is carried into this test.
        SchedulingDataManager.getInstance().resetTicketDeclineData();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void newAppointmentIsBookedAndShownInTheAppointments() {
        Activity sched = openScheduling();
        choose(sched, R.id.edit_specialty, "Primary Care");
        choose(sched, R.id.edit_appttype, "Sick Visit");
        // The Sick Visit type leads into decision-tree questions, each answered on its own page
        // before the provider page.
        next(sched, "Do you have chest pain, trouble breathing or sudden weakness?");
        AppDriver.clickText(sched, "No");
        next(sched, "How long have you been feeling sick?");
        AppDriver.clickText(sched, "3 days or more");
        next(sched, "Select a provider");
        pickProvider(sched, "Dana Whitfield, MD");
        // Waits for the chosen provider's department to show before moving to the time slots.
        waitFor(sched, "Family Medicine Clinic");
        next(sched, "Filter");

        AppDriver.clickText(sched, "Filter");
        Activity filter = AppDriver.next(sched, 5000);
        AppDriver.clickText(filter, "PM");
        AppDriver.clickText(filter, "Apply");
        // The filter activity's result is handed back to the scheduling activity, which then
        // searches again with PM only.
        AppDriver.deliverResult(sched, filter);
        assertTrue(AppDriver.waitUntil(() -> !slots(sched).isEmpty(), 10000));
        for (TextView slot : slots(sched)) {
            assertTrue(slot.getText() + " is not an afternoon time", slot.getText().toString().endsWith("PM"));
        }
        TextView slot = slots(sched).get(0);
        // Removes one leading zero, so a time shown as 03:15 PM is matched as 3:15 PM in the
        // appointments list's text.
        String time = slot.getText().toString().replaceFirst("^0", "");
        slot.performClick();

        next(sched, "Complete Appointment");
        waitFor(sched, "Sick Visit in Clinic");
        waitFor(sched, "Dana Whitfield, MD");
        Intent toAppointments = complete(sched);
        String csn = toAppointments.getStringExtra("CSN");

        JsonObject visit = PortalService.visitRecord("WPR1001", csn);
        assertNotNull("no visit " + csn + " on the server", visit);
        assertEquals("Sick Visit in Clinic", visit.get("visitType").getAsString());
        // The intent goes to the running main activity as a new intent, which makes it open the
        // appointments list.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toAppointments);
        // The screen text is the failure message, and the wait is 15000 ms because the list
        // reloads from the server.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() ->
                AppDriver.screenText(main).contains("Sick Visit in Clinic") && AppDriver.screenText(main).contains(time), 15000));
    }

    @Test
    public void manualTestsAreSavedWithTheLabVisit() {
        Activity sched = openScheduling();
        choose(sched, R.id.edit_specialty, "Laboratory");
        // The lab consent must be acknowledged before Next is enabled, as
        // wrongEntriesStopTheBooking shows.
        sched.findViewById(R.id.consentMessageButton).performClick();
        next(sched, "Blood Draw Lab");
        next(sched, "Filter");
        assertTrue(AppDriver.waitUntil(() -> !slots(sched).isEmpty(), 10000));
        slots(sched).get(0).performClick();
        // After a lab slot is chosen, Next leads to the labs page instead of straight to review.
        next(sched, "Add Tests Manually");
        // The labs page lists the patient's ordered tests beside the manual entry.
        waitFor(sched, "Lipid Panel");
        AppDriver.clickText(sched, "Add Tests Manually");
        Activity add = AppDriver.next(sched, 5000);
        ((EditText) add.findViewById(R.id.manual_labs_user_comments)).setText("Lipid panel, TSH");
        AppDriver.clickText(add, "Save");
        AppDriver.deliverResult(sched, add);
        waitFor(sched, "Lipid panel, TSH");
        next(sched, "Complete Appointment");
        String csn = complete(sched).getStringExtra("CSN");

        JsonObject visit = PortalService.visitRecord("WPR1001", csn);
        assertEquals("Lab Draw", visit.get("visitType").getAsString());
        // The manual test entry is saved inside the visit's scheduling comment, so the check is
        // containment rather than equality.
        assertTrue(visit.toString(), visit.getAsJsonObject("scheduling").get("comment").getAsString().contains("Lipid panel, TSH"));
    }

    @Test
    public void aSlotTakenMeanwhileIsRefusedAndLeavesTheList() {
        refusedWhenTakenMeanwhile(openFollowUpTimes());
    }

    @Test
    public void afterASlotTakenMeanwhileNextWaitsForAnotherTime() {
        Activity sched = openFollowUpTimes();
        refusedWhenTakenMeanwhile(sched);
        // After the refusal no slot is selected, so Next stays disabled until another time is
        // tapped.
        assertFalse(nextButton(sched).isEnabled());
        slots(sched).get(0).performClick();
        assertTrue(nextButton(sched).isEnabled());
    }

    @Test
    public void aLabSlotTakenMeanwhileIsRefusedAndTheTimesComeBack() {
        Activity sched = openScheduling();
        choose(sched, R.id.edit_specialty, "Laboratory");
        sched.findViewById(R.id.consentMessageButton).performClick();
        next(sched, "Blood Draw Lab");
        next(sched, "Filter");
        // The lab flow passes through the Add Tests Manually page before the Next that books, so
        // that page is named for the helper to step through.
        refusedWhenTakenMeanwhile(sched, "Add Tests Manually");
    }

    @Test
    public void aSlotTakenMeanwhileLeavesTheWholeDateRangeOfTheFilter() {
        // The Calendar below takes the zone just set as default, so the dates picked are counted
        // at the clinic.
        inZone("America/Los_Angeles", () -> { // the days picked are the clinic's days
            Activity sched = openFollowUpTimes();
            Calendar day = Calendar.getInstance();
            AppDriver.clickText(sched, "Filter");
            Activity filter = AppDriver.next(sched, 5000);
            for (int field : new int[]{R.id.from_date_tv, R.id.to_date_tv}) { // tomorrow to 12 days on: two searches
                // The first field gets today plus 1, tomorrow; the second adds 11 more, so the
                // range ends 12 days from today.
                day.add(Calendar.DAY_OF_YEAR, field == R.id.from_date_tv ? 1 : 11);
                filter.findViewById(field).performClick();
                // Calendar months start at 0, while pickDate takes months from 1.
                AppDriver.pickDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            }
            AppDriver.clickText(filter, "Apply");
            AppDriver.deliverResult(sched, filter);
            // More than seven day headers show that the widened range, not the default one, is
            // listed.
            assertTrue(AppDriver.waitUntil(() -> rows(sched, String.class).size() > 7, 10000));
            List<String> days = rows(sched, String.class);
            refusedWhenTakenMeanwhile(sched);
            // The same day headers after the reload show that the refusal searched the filter's
            // whole range again, not only its first part.
            assertEquals(days, rows(sched, String.class));
        });
    }

    @Test
    public void daysFollowTheClinicTimesShownOnADeviceInAnotherZone() {
        // Tokyo is ahead of the clinic, so a slot late on a clinic day can fall on the next day on
        // the device.
        inZone("Asia/Tokyo", () -> { // a day ahead of the clinic's times
            Activity sched = openFollowUpTimes();
            AppDriver.clickText(sched, "Filter");
            Activity filter = AppDriver.next(sched, 5000);
            // With Fr tapped, the assertions below demand that no slot lands on a Friday, counted
            // at the clinic.
            filter.findViewById(R.id.button_Fr).performClick();
            AppDriver.clickText(filter, "Apply");
            AppDriver.deliverResult(sched, filter);
            assertTrue(AppDriver.waitUntil(() -> !slots(sched).isEmpty(), 10000));
            String header = "";
            // Rows come in order, each day header followed by provider rows, so the last header
            // seen is the day the next slots are listed under.
            for (Object row : rows(sched, Object.class)) {
                if (row instanceof String) {
                    header = (String) row;
                } else if (row instanceof ProviderDepartmentSlotsMapping) {
                    for (OrionVisitSchedulingSlot slot : ((ProviderDepartmentSlotsMapping) row).getProviderDepartmentSlots()) {
                        // For example, a Thursday evening clinic slot falls on Friday in Tokyo; it
                        // must still be listed under Thursday and must not be dropped as a Friday.
                        assertTrue(clinicDay(slot) + " under " + header, header.startsWith(clinicDay(slot)) && !clinicDay(slot).startsWith("Friday"));
                    }
                }
            }
            TextView slot = slots(sched).get(0);
            slot.performClick();
            next(sched, "Complete Appointment");
            // The review page must show the chosen slot's day as the clinic sees it, not the
            // device's day.
            waitFor(sched, clinicDay((OrionVisitSchedulingSlot) slot.getTag()));
        });
    }

    @Test
    public void skinCheckAnswersDecideWhetherItIsBookedOnline() {
        Activity sched = openScheduling();
        choose(sched, R.id.edit_specialty, "Dermatology");
        choose(sched, R.id.edit_appttype, "Skin Check");
        next(sched, "Is the spot bleeding, painful or growing quickly?");
        AppDriver.clickText(sched, "Yes");
        ((EditText) firstOf(sched.findViewById(R.id.dynamic_view_layout), EditText.class)).setText("Left forearm");
        // Clicked directly instead of through next, because a refusal dialog appears instead of
        // another page.
        nextButton(sched).performClick();
        String refusal = "A spot that bleeds, hurts or grows quickly should be seen soon. Please call Dermatology at 650-555-0201 to schedule.";
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText(refusal) != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText(refusal).findViewById(R.id.msg_dialog_close));

        // The answers stay on the page after the dialog closes, so changing the first answer to No
        // lets the flow go on to the provider page.
        AppDriver.clickText(sched, "No");
        next(sched, "Lee Okafor, MD");
    }

    @Test
    public void wrongEntriesStopTheBooking() {
        Activity sched = openScheduling();
        choose(sched, R.id.edit_specialty, "Cardiology");
        // Cardiology shows only the phone scheduling message, and Next stays disabled.
        waitFor(sched, "New cardiology patients are scheduled by phone at 650-555-0203.");
        assertFalse(nextButton(sched).isEnabled());

        choose(sched, R.id.edit_specialty, "Laboratory");
        waitFor(sched, "I will bring my lab order or let the lab know which tests were ordered.");
        assertFalse(nextButton(sched).isEnabled());
        sched.findViewById(R.id.consentMessageButton).performClick();
        assertTrue(nextButton(sched).isEnabled());

        choose(sched, R.id.edit_specialty, "Primary Care");
        choose(sched, R.id.edit_appttype, "Sick Visit");
        next(sched, "Do you have chest pain, trouble breathing or sudden weakness?");
        AppDriver.clickText(sched, "Yes");
        nextButton(sched).performClick();
        String refusal = "These symptoms need care right away. Please call 911 or go to the nearest emergency department.";
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText(refusal) != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText(refusal).findViewById(R.id.msg_dialog_close));
        // Closing the emergency refusal ends the scheduling activity instead of returning to the
        // question.
        assertTrue(sched.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in, opens the appointments from the main screen and taps Make an Appointment. */
    private Activity openScheduling() {
        // Stores the signed-in main activity in the field, because the first test later delivers
        // an intent to it.
        main = AppDriver.signIn("alex.rivera", "Orion#2024");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Visits") != null, 10000));
        AppDriver.clickText(main, "Visits");
        // The appointments screen loads from the server, hence the longer 15000 ms wait.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Make an Appointment") != null, 15000));
        AppDriver.clickText(main, "Make an Appointment");
        Activity sched = AppDriver.next(main, 5000);
        waitFor(sched, "Select a specialty");
        return sched;
    }

    /** Follow Up Visit with Dana Whitfield, MD, at the time slots. */
    private Activity openFollowUpTimes() {
        // Follow Up Visit has no decision-tree questions, so Next goes straight to the provider
        // page.
        Activity sched = openScheduling();
        choose(sched, R.id.edit_specialty, "Primary Care");
        choose(sched, R.id.edit_appttype, "Follow Up Visit");
        next(sched, "Select a provider");
        pickProvider(sched, "Dana Whitfield, MD");
        next(sched, "Filter");
        return sched;
    }

    /**
     * Another patient takes the first time shown; choosing it and going on (through the pages
     * named) is refused, and the times come back without it.
     */
    private static void refusedWhenTakenMeanwhile(Activity sched, String... pagesBetween) {
        assertTrue(AppDriver.waitUntil(() -> !slots(sched).isEmpty(), 10000));
        TextView taken = slots(sched).get(0);
        // Each slot button carries its OrionVisitSchedulingSlot as the tag; its available time is
        // a millisecond timestamp stored as a string.
        OrionVisitSchedulingSlot slot = (OrionVisitSchedulingSlot) taken.getTag();
        // The slot is taken on the server after the list was drawn, so the app still shows it as
        // free.
        OrionService.takeSchedulingSlot(slot.getProviderId(), Long.parseLong(slot.getAvailableTimeSlot()), 20);

        taken.performClick();
        for (String page : pagesBetween) {
            next(sched, page);
        }
        // Tapping Next is what sends the booking attempt the server refuses.
        nextButton(sched).performClick();
        String message = "Someone else has just booked this time. Please choose another time.";
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText(message) != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText(message).findViewById(R.id.msg_dialog_close));
        // Waits until the list has reloaded with slots and none of them has both the taken time
        // and the taken provider.
        assertTrue(AppDriver.waitUntil(() -> !slots(sched).isEmpty() && slots(sched).stream().noneMatch(shown ->
                ((OrionVisitSchedulingSlot) shown.getTag()).getAvailableTimeSlot().equals(slot.getAvailableTimeSlot())
                        && ((OrionVisitSchedulingSlot) shown.getTag()).getProviderId().equals(slot.getProviderId())), 10000));
        // Filter shows that the refusal returned to the time slots page.
        waitFor(sched, "Filter");
    }

    /** Runs the steps on a device set to the time zone, whatever the machine's. */
    private static void inZone(String zone, Runnable steps) {
        // The machine's zone is saved first and restored in finally, so later tests in the same
        // process keep it even when the steps fail.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            steps.run();
        } finally {
            TimeZone.setDefault(device);
        }
    }

    /** The rows of the slot list of the type: day headers (texts), provider rows, or all (Object). */
    private static <T> List<T> rows(Activity sched, Class<T> type) {
        return AppDriver.items((ListView) sched.findViewById(R.id.timeslots_listView), type);
    }

    /** The day of the slot at the clinic (America/Los_Angeles), as the app writes days. */
    private static String clinicDay(OrionVisitSchedulingSlot slot) {
        // Full weekday, full month name, unpadded day and year in US English, formatted at the
        // clinic's zone.
        SimpleDateFormat day = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return day.format(new Date(Long.parseLong(slot.getAvailableTimeSlot())));
    }

    /** Taps a choice field and picks the item from the list it opens. */
    private static void choose(Activity activity, int field, String item) {
        activity.findViewById(field).performClick();
        pickInDialog(item);
    }

    /** Taps the row of the list dialog showing. */
    private static void pickInDialog(String item) {
        // On a timeout the failure message lists the dialog's text, so a missing item shows what
        // was offered instead.
        assertTrue("no " + item + " to choose:\n" + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), item) != null, 5000));
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), item));
    }

    /** The provider field opens its list on a touch once it has the focus (the first touch gives it). */
    private static void pickProvider(Activity activity, String provider) {
        View field = activity.findViewById(R.id.provider_name);
        AppDriver.tap(field);
        // The second tap happens only when the first opened no dialog, so a field that already had
        // the focus is not tapped twice.
        if (AppDriver.dialogRoot() == null) {
            AppDriver.tap(field);
        }
        pickInDialog(provider);
    }

    /**
     * Completes the booking on the review page and closes the success message; returns the intent
     * that leads to the new appointment (extra CSN).
     */
    private static Intent complete(Activity sched) {
        AppDriver.clickText(sched, "Complete Appointment");
        String success = "Your appointment is scheduled.";
        // The success dialog must be closed before the activity starts the next screen, so the
        // intent is read only afterwards.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText(success) != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText(success).findViewById(R.id.msg_dialog_close));
        // getNextStartedActivity takes the intent started by closing the dialog.
        Intent toAppointments = shadowOf(sched).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toAppointments.getComponent().getClassName());
        return toAppointments;
    }

    private static TextView nextButton(Activity activity) {
        return AppDriver.findText(activity.getWindow().getDecorView(), "Next");
    }

    /** Taps the page's Next button (it must be enabled) and waits for the next page's text. */
    private static void next(Activity activity, String expected) {
        TextView button = nextButton(activity);
        // A disabled Next fails with the page's text, instead of a click that does nothing
        // followed by a timeout.
        assertTrue("Next is disabled on:\n" + AppDriver.screenText(activity), button.isEnabled());
        button.performClick();
        waitFor(activity, expected);
    }

    /** Waits until the screen shows the text (or hint). */
    private static void waitFor(Activity activity, String text) {
        // Searches the whole screen text, hints included, and on a timeout reports both the screen
        // and any dialog text.
        assertTrue("no " + text + " on:\n" + AppDriver.screenText(activity) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.screenText(activity).contains(text), 10000));
    }

    /** The first view of the type under root (depth first), or null. */
    private static View firstOf(View root, Class<? extends View> type) {
        // The root itself counts, so a root of the type is returned without searching its
        // children.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The time slots shown (the clickable times of the slot list). */
    private static List<TextView> slots(Activity activity) {
        List<TextView> found = new ArrayList<>();
        collectSlots(activity.findViewById(R.id.timeslots_listView), found);
        return found;
    }

    private static void collectSlots(View view, List<TextView> found) {
        // Views that are not visible, and everything under them, are skipped, so hidden rows never
        // count as slots.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only a TextView tagged with an OrionVisitSchedulingSlot is a time button, which leaves
        // day headers and provider names out.
        if (view instanceof TextView && view.getTag() instanceof OrionVisitSchedulingSlot) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSlots(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
