/*
 * Signs in, opens the alert center from the main screen's badge, and checks it against the events
 * OrionService holds for record WPR1001. The tests check which titles are listed and in what
 * order, and the viewed and read flags the app writes back. openAlertCenter is the shared path
 * into the screen. event looks up one stored event each time, so the tests can poll its flags as
 * they change on the server.
 */
package org.lanvedor.myhealth.alertcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;
import replacement.PortalService;

/** The alert center: the main screen's badge, the server's events, opening one. */
@RunWith(RobolectricTestRunner.class)
public class AlertCenterTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        // Both services are cleared, so the viewed and read flags set by one test never reach the
        // next.
        OrionService.reset();
        PortalService.reset();
    }

    private static JsonObject event(int id) {
        // The event list is read anew on every call, so a polling caller sees the server's latest
        // flags.
        for (JsonElement event : OrionService.patientRecord("WPR1001", "pipelineEvents").getAsJsonArray()) {
            if (event.getAsJsonObject().get("event_id").getAsInt() == id) {
                return event.getAsJsonObject();
            }
        }
        // An unknown id fails the test here instead of returning null into a flag check.
        throw new AssertionError("no event " + id);
    }

    /** Signs in and taps the badge of the main screen's bar; the alert center once loaded. */
    private static Activity openAlertCenter(Activity main) {
        TextView badge = main.findViewById(R.id.alerts_badge);
        // The badge becomes visible only once counts are loaded; it is then expected to read 3.
        assertTrue(AppDriver.waitUntil(() -> badge.getVisibility() == View.VISIBLE, 10000));
        assertEquals("3", badge.getText().toString());
        // The click listener may sit on an ancestor of the badge, so the loop walks up the parents
        // until it finds a view that has one.
        View item = badge;
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // next waits up to 5 s for the activity the tap started.
        Activity alerts = AppDriver.next(main, 5000);
        // One known title appearing is taken as the sign that the list has loaded.
        assertTrue(AppDriver.screenText(alerts), AppDriver.waitUntil(
                () -> AppDriver.findText(alerts.getWindow().getDecorView(), "New test result: Basic metabolic panel") != null, 15000));
        return alerts;
    }

    @Test
    public void theAlertCenterListsTheServersEventsAndOpeningOneMarksItReadAndGoesToItsScreen() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        Activity alerts = openAlertCenter(main);

        String screen = AppDriver.screenText(alerts);
        // The trailing newline ties each check to the end of a title in the screen text.
        assertTrue(screen, screen.contains("You have 2 new messages\n"));
        assertTrue(screen, screen.contains("Appointment update: Primary Care Clinic\n"));
        assertTrue(screen, screen.contains("Your new statement is ready\n"));
        assertFalse(screen, screen.contains("Loading"));
        // Seeing the list marks every event viewed on the server.
        assertTrue(AppDriver.waitUntil(() -> event(502).get("is_viewed").getAsBoolean(), 5000));
        assertTrue(event(501).get("is_viewed").getAsBoolean());

        AppDriver.clickText(alerts, "New test result: Basic metabolic panel");
        assertTrue(AppDriver.waitUntil(() -> event(501).get("is_read").getAsBoolean(), 5000));
        // The intent must be taken before the alerts screen is gone; navDestinationId falls back
        // to 0 when the extra is missing, so a missing destination fails the equality.
        Intent opened = shadowOf(alerts).getNextStartedActivity();
        assertEquals(R.id.testResultsFragment, opened.getIntExtra("navDestinationId", 0));
        assertTrue(alerts.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inactiveEventsAreLeftOutAndUnknownTypesComeLast() {
        Activity alerts = openAlertCenter(AppDriver.signIn("alex.rivera", "Orion#2024"));

        // The rows the list holds, top to bottom, as it draws them.
        RecyclerView list = alerts.findViewById(R.id.alertcenter_recycler_view);
        // The unchecked cast lets rows be created and bound through the adapter's generic methods.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound by the test itself rather than read from laid-out
            // children, so rows beyond the screen are included.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            titles.add(((TextView) row.itemView.findViewById(R.id.alertevent_type)).getText().toString());
        }
        // Inactive events are absent from this list. The event of an unknown type is titled from
        // its type name and sorts after all known ones.
        assertEquals(Arrays.asList("You have 2 new messages", "New test result: Basic metabolic panel",
                "Appointment update: Primary Care Clinic", "Your new statement is ready", "New COVID_VACCINE update"), titles);
    }
}
