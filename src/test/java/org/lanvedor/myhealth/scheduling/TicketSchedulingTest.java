/*
 * Robolectric tests that drive the scheduling-invitation screens of the app against local
 * replacement servers, then check what those servers recorded for chart WPR1001. Each test signs
 * in through openInvitations, which also stores the main activity in the field main. It then moves
 * between screens by tapping visible text with AppDriver and waiting for expected text to appear.
 * Every child screen that finishes is handed back to its parent with AppDriver.deliverResult
 * before the parent is checked. The panel tests share a fixed path: openPanel reaches the card
 * list, and reviewFirstCard picks a card and returns to the review screen.
 */
package org.lanvedor.myhealth.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSlotGroup;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;

import replacement.OrionService;
import replacement.PortalService;

/** Invitations: booking a ticket, declining one, and a panel of two visits from a ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen: the invitations row shows below the offers without scrolling
public class TicketSchedulingTest {

    /**
     * The signed-in main activity, set by openInvitations; it stays null until a test calls that
     * helper, and deliverResult and the later checks depend on it.
     */
    private Activity main;

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        // A new process holds no scheduling data (Robolectric keeps the singleton between tests).
        SchedulingDataManager.getInstance().resetData();
        SchedulingDataManager.getInstance().resetTicketDeclineData();
        // The tests change ticket statuses on the server (TKT-7001 becomes Scheduled, TKT-7002
        // Declined), so both service replacements are reset to keep one test's bookings from
        // leaking into the next.
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void ticketIsBookedAndShownInTheAppointments() {
        Activity tickets = openInvitations();
        clickInRow(tickets, "Physical Therapy Evaluation", "Schedule");
        AppDriver.clickText(tickets, "Next");
        // Slots load asynchronously, so the test polls for up to 10 seconds until firstSlot finds
        // a visible time view.
        assertTrue(AppDriver.waitUntil(() -> firstSlot(tickets.getWindow().getDecorView()) != null, 10000));
        TextView slot = firstSlot(tickets.getWindow().getDecorView());
        // The main screen's time is expected without a leading zero, so only one leading zero is
        // stripped: "09:30 AM" becomes "9:30 AM", while "10:00 AM" is left as it is.
        String time = slot.getText().toString().replaceFirst("^0", "");
        slot.performClick();
        AppDriver.clickText(tickets, "Next");
        waitFor(tickets, "Complete Appointment");
        AppDriver.clickText(tickets, "Complete Appointment");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText("Your appointment is scheduled.") != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText("Your appointment is scheduled.").findViewById(R.id.msg_dialog_close));
        // Closing the confirmation dialog must end the ticket screen; only then is its result
        // delivered back to main.
        assertTrue(tickets.isFinishing());
        AppDriver.deliverResult(main, tickets);

        // The screen text is the failure message, so a timeout shows what main displayed instead.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.screenText(main).contains("Physical Therapy Evaluation")
                && AppDriver.screenText(main).contains(time), 15000));
        JsonObject ticket = ticket("TKT-7001");
        assertEquals("Scheduled", ticket.get("status").getAsString());
        // The ticket's first scheduled CSN is the key that joins the Orion ticket to the portal's
        // visit record.
        String csn = ticket.getAsJsonArray("scheduledCsns").get(0).getAsString();
        assertEquals("Physical Therapy Evaluation", PortalService.visitRecord("WPR1001", csn).get("visitType").getAsString());
    }

    @Test
    public void declinedTicketIsClosedWithItsReason() {
        Activity tickets = openInvitations();
        clickInRow(tickets, "Hemoglobin A1c Lab Draw", "Decline");
        AppDriver.clickText(tickets, "Next");
        waitFor(tickets, "I no longer need this appointment");
        TextView decline = AppDriver.findText(tickets.getWindow().getDecorView(), "Decline Invitation");
        // The Decline button stays disabled until a reason is picked; the next two asserts check
        // both states around the choice.
        assertFalse(decline.isEnabled());
        AppDriver.clickText(tickets, "I no longer need this appointment");
        assertTrue(decline.isEnabled());
        decline.performClick();
        String declined = "If you need a new invitation, contact the clinic at 555-010-0199.";
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText(declined) != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText(declined).findViewById(R.id.msg_dialog_close));
        assertTrue(tickets.isFinishing());
        AppDriver.deliverResult(main, tickets);

        JsonObject ticket = ticket("TKT-7002");
        assertEquals("Declined", ticket.get("status").getAsString());
        // The server keeps the reason as the code the app sent for the chosen option, not as its
        // label text.
        assertEquals("2", ticket.get("declineReason").getAsString());
        // The list reloads its invitations; the declined one is no longer offered.
        assertTrue(AppDriver.waitUntil(() ->
                SchedulingDataManager.getInstance().getVisitSpecialties().getSchedulingTickets().length == 2, 10000));
        // The list is reopened from main to confirm that the declined ticket is gone from the
        // screen as well as from the data.
        AppDriver.clickText(main, "You are invited to schedule an appointment");
        Activity again = AppDriver.next(main, 5000);
        waitFor(again, "Physical Therapy Evaluation");
        assertFalse(AppDriver.screenText(again).contains("Hemoglobin A1c Lab Draw"));
    }

    @Test
    public void panelTicketBooksBothVisits() {
        Activity tickets = openInvitations();
        Activity panel = openPanel(tickets);
        waitFor(panel, "Annual Physical with Dana Whitfield, MD");
        reviewFirstCard(tickets, panel);
        // The review screen has to list both visits of the chosen card before the booking is
        // completed.
        waitFor(tickets, "Nurse Intake");
        waitFor(tickets, "Annual Physical");
        AppDriver.clickText(tickets, "Complete Appointment");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText("Your appointment is scheduled.") != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText("Your appointment is scheduled.").findViewById(R.id.msg_dialog_close));
        assertTrue(tickets.isFinishing());

        assertEquals("Scheduled", ticket("TKT-7003").get("status").getAsString());
        List<String> booked = new ArrayList<>();
        // Only appointments marked scheduledOnline are counted, so appointments already on the
        // chart are left out; the order checked is the order of the server's appointment array.
        for (JsonElement element : OrionService.patientRecord("WPR1001", "appointments").getAsJsonArray()) {
            JsonObject appointment = element.getAsJsonObject();
            if (appointment.has("scheduledOnline")) {
                booked.add(PortalService.visitRecord("WPR1001", appointment.get("csn").getAsString()).get("visitType").getAsString());
            }
        }
        assertEquals(Arrays.asList("Nurse Intake", "Annual Physical"), booked);
    }

    @Test
    public void panelReviewShowsOneDayOnADeviceWhoseMidnightFallsBetweenTheVisits() {
        Activity tickets = openInvitations();
        Activity panel = openPanel(tickets);
        TextView select = AppDriver.findText(panel.getWindow().getDecorView(), "Select");
        // The Select button's tag carries the card's slot group. Slot times are epoch milliseconds
        // held as strings, hence the parseLong calls.
        OrionVisitSchedulingSlot[] visits = ((OrionPanelBundleSlotGroup) select.getTag()).getGroupSlots();
        // The midpoint of the first two visits, in whole minutes since the epoch.
        long between = (Long.parseLong(visits[0].getAvailableTimeSlot()) + Long.parseLong(visits[1].getAvailableTimeSlot())) / 2 / 60000;
        TimeZone machine = TimeZone.getDefault();
        // From here on the device's midnight falls halfway between the card's first two visits.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (Math.floorMod(720 - between, 1440) - 720) * 60)));
        try {
            reviewFirstCard(tickets, panel);
            Date second = new Date(Long.parseLong(visits[1].getAvailableTimeSlot()));
            SimpleDateFormat days = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
            // This is formatted while the shifted zone is still the default, so it is the second
            // visit's day as the device sees it.
            String deviceDay = days.format(second);
            // The review is expected to show the day in America/Los_Angeles, and the assert below
            // requires that neither the device's day nor a "multiple days" note appears.
            days.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            waitFor(tickets, days.format(second));
            String shown = AppDriver.screenText(tickets);
            assertFalse(shown, shown.contains("multiple days") || shown.contains(deviceDay));
        } finally {
            // TimeZone.setDefault is global to the JVM, so the machine's zone is restored even
            // when the test fails.
            TimeZone.setDefault(machine);
        }
    }

    @Test
    public void providerUntickedInThePanelFilterIsNoLongerOffered() {
        Activity panel = openPanel(openInvitations());
        // The provider to be unticked must appear on a card first, so the final check shows a real
        // change.
        assertTrue(cardProviders(panel).contains("PROV100"));
        AppDriver.clickText(panel, "Filter");
        Activity filter = AppDriver.next(panel, 5000);
        AppDriver.tap(filter.findViewById(R.id.selected_providers)); // the first touch gives it the focus
        AppDriver.tap(filter.findViewById(R.id.selected_providers));
        // Picking the Annual Physical visit in the dialog opens that visit's provider list.
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), "Annual Physical"));
        Activity providers = AppDriver.next(filter, 5000);
        AppDriver.clickText(providers, "Dana Whitfield, MD");
        AppDriver.clickText(providers, "Done");
        AppDriver.deliverResult(filter, providers);
        AppDriver.clickText(filter, "Apply");
        AppDriver.deliverResult(panel, filter);
        // The non-empty check keeps the test from passing while the card list is briefly empty
        // during its reload.
        assertTrue(cardProviders(panel).toString(), AppDriver.waitUntil(() -> !cardProviders(panel).isEmpty()
                && !cardProviders(panel).contains("PROV100"), 10000));
    }

    // ---------------------------------------------------------------------------------------------

    /** From the invitations, schedules the panel ticket choosing its times as cards ("Save some time"). */
    private static Activity openPanel(Activity tickets) {
        clickInRow(tickets, "Annual Physical with Nurse Intake", "Schedule");
        AppDriver.clickText(tickets, "Next");
        waitFor(tickets, "This appointment is made of the following visits:");
        AppDriver.clickText(tickets, "Next");
        waitFor(tickets, "Family Medicine Clinic");
        AppDriver.clickText(tickets, "Next");
        waitFor(tickets, "How would you like to choose the times of your visits?");
        // The option's label continues past these words, so it is matched by prefix.
        AppDriver.clickView(AppDriver.findTextStartingWith(tickets.getWindow().getDecorView(), "Save some time"));
        AppDriver.clickText(tickets, "Choose times");
        Activity panel = AppDriver.next(tickets, 5000);
        waitFor(panel, "Nurse Intake with Jo Tran, RN");
        return panel;
    }

    /** Selects the panel's first card and goes back with it to the review of the invitation's visits. */
    private static void reviewFirstCard(Activity tickets, Activity panel) {
        // Precondition: the panel already shows its cards, which openPanel guarantees by waiting
        // for the first card's text.
        AppDriver.clickText(panel, "Select");
        AppDriver.clickText(panel, "Next");
        assertTrue(panel.isFinishing());
        AppDriver.deliverResult(tickets, panel);
        waitFor(tickets, "A time is chosen for every visit. Continue to review your appointments.");
        AppDriver.clickText(tickets, "Next");
        waitFor(tickets, "Complete Appointment");
    }

    /** The providers of the second visit of every card offered. */
    private static List<String> cardProviders(Activity panel) {
        List<String> providers = new ArrayList<>();
        // This reads the adapter's items, not the rows on screen. Index 1 assumes every card holds
        // at least two visits; a card with fewer would throw here.
        for (OrionPanelBundleSlotGroup card : AppDriver.items((android.widget.ListView) panel.findViewById(R.id.timeslots_listView), OrionPanelBundleSlotGroup.class)) {
            providers.add(card.getGroupSlots()[1].getProviderId());
        }
        return providers;
    }

    /** Signs in, opens the appointments from the main screen and taps the invitations row. */
    private Activity openInvitations() {
        // This also sets the field main, which later steps use as the parent for results.
        main = AppDriver.signIn("alex.rivera", "Orion#2024");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Visits") != null, 10000));
        AppDriver.clickText(main, "Visits");
        String invitation = "You are invited to schedule an appointment";
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), invitation) != null, 15000));
        AppDriver.clickText(main, invitation);
        Activity tickets = AppDriver.next(main, 5000);
        waitFor(tickets, "Physical Therapy Evaluation");
        return tickets;
    }

    /** The server's ticket of alex.rivera's chart. */
    private static JsonObject ticket(String ticketId) {
        // This searches the server-side ticket array by id and fails the test with the id when it
        // is absent, rather than returning null.
        for (JsonElement element : OrionService.patientRecord("WPR1001", "schedulingTickets").getAsJsonArray()) {
            if (ticketId.equals(element.getAsJsonObject().get("ticketId").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no ticket " + ticketId);
    }

    /** Taps the button of the list row that shows the text. */
    private static void clickInRow(Activity activity, String rowText, String button) {
        View row = AppDriver.findText(activity.getWindow().getDecorView(), rowText);
        assertNotNull("no " + rowText + " on:\n" + AppDriver.screenText(activity), row);
        // The loop climbs to the nearest ancestor that contains the button, so it taps the
        // Schedule or Decline of that row and not the first such button on the screen.
        while (AppDriver.findText(row, button) == null) {
            row = (View) row.getParent();
        }
        AppDriver.clickView(AppDriver.findText(row, button));
    }

    private static void waitFor(Activity activity, String text) {
        // On timeout, the message holds both the screen text and any dialog text, for diagnosis.
        assertTrue("no " + text + " on:\n" + AppDriver.screenText(activity) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.screenText(activity).contains(text), 10000));
    }

    /** The first time slot shown (a time of the slot list), or null. */
    private static TextView firstSlot(View view) {
        // The search is a depth-first walk that skips invisible subtrees, so slots in a hidden
        // list are never returned. It gives null when no TextView tagged with a slot is found,
        // which is what the caller's polling waits on.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.getTag() instanceof OrionVisitSchedulingSlot) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstSlot(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
