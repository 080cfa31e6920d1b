package org.lanvedor.myhealth.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;

import replacement.OrionService;
import replacement.PortalService;

/** Invitations: booking a ticket, declining one, and a panel of two visits from a ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TicketSchedulingTest {

    private Activity main;

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void ticketIsBookedAndLeavesTheInvitations() {
        Activity tickets = openInvitations();
        clickInRow(tickets, "Physical Therapy Evaluation", "Schedule");
        AppDriver.clickText(tickets, "Next");
        assertTrue(AppDriver.waitUntil(() -> firstSlot(tickets.getWindow().getDecorView()) != null, 10000));
        TextView slot = firstSlot(tickets.getWindow().getDecorView());
        String time = slot.getText().toString().replaceFirst("^0", "");
        slot.performClick();
        AppDriver.clickText(tickets, "Next");
        waitFor(tickets, "Complete Appointment");
        AppDriver.clickText(tickets, "Complete Appointment");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogWithText("Your appointment is scheduled.") != null, 10000));
        AppDriver.clickView(AppDriver.dialogWithText("Your appointment is scheduled.").findViewById(R.id.msg_dialog_close));
        assertTrue(tickets.isFinishing());
        AppDriver.deliverResult(main, tickets);

        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.screenText(main).contains("Physical Therapy Evaluation")
                && AppDriver.screenText(main).contains(time), 15000));
        JsonObject ticket = ticket("TKT-7001");
        assertEquals("Scheduled", ticket.get("status").getAsString());
        String csn = ticket.getAsJsonArray("scheduledCsns").get(0).getAsString();
        assertEquals("Physical Therapy Evaluation", PortalService.visitRecord("WPR1001", csn).get("visitType").getAsString());
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in, opens the appointments from the main screen and taps the invitations row. */
    private Activity openInvitations() {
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
        while (AppDriver.findText(row, button) == null) {
            row = (View) row.getParent();
        }
        AppDriver.clickView(AppDriver.findText(row, button));
    }

    private static void waitFor(Activity activity, String text) {
        assertTrue("no " + text + " on:\n" + AppDriver.screenText(activity) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.screenText(activity).contains(text), 10000));
    }

    /** The first time slot shown (a time of the slot list), or null. */
    private static TextView firstSlot(View view) {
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
