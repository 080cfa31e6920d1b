/*
 * Robolectric tests for the inpatient view. They sign in an admitted patient, walk the hospital
 * view's tiles, and check the screens plus what the server's copy of the stay holds after each
 * change. The static helpers at the top are shared with EmergencyDepartmentTest. They sign in and
 * dismiss the welcome, read tile captions from the grid's adapter, poll for text in the activity
 * or the showing dialog, and confirm audit events on the server. Every wait is bounded, and
 * failures carry the screen and dialog text. The server is reset before each test, so tests that
 * add or cancel requests start from the same seeded stay.
 */
package org.lanvedor.myhealth.inpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProvider;

import replacement.OrionService;

/**
 * Inpatient mode with Casey Nguyen, admitted to 4 West: the switch between the hospital
 * view and the regular view, and the hospital view's tiles: care team, patient info, discharge
 * plan, tests (results, comments, watch list), medicines, goals, requests and hospital info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InpatientModeTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
    }

    // ---------------------------------------------------------------------------------------------
    // Steps shared with EmergencyDepartmentTest
    // ---------------------------------------------------------------------------------------------

    /** Signs in an admitted patient and closes the welcome screen of the admitted view. */
    static Activity signInAdmitted(String user, String password, String welcome) {
        Activity main = AppDriver.signIn(user, password);
        // The welcome text is awaited in the activity or the dialog; callers passing "Got it" just
        // wait for the button itself.
        waitFor(main, welcome);
        tapInDialog("Got it");
        return main;
    }

    /** The captions of the main screen's tiles. */
    static List<String> tiles(Activity main) {
        GridView grid = main.findViewById(R.id.Main_GridView);
        // The wait's result isn't checked: on timeout the list comes back empty and the caller's
        // own assertion fails with the tiles shown.
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds each tile anew from the adapter, so captions
            // are read even for tiles not laid out on screen.
            View tile = grid.getAdapter().getView(i, null, grid);
            captions.add(((TextView) tile.findViewById(R.id.MainMenuButton_Text)).getText().toString());
        }
        return captions;
    }

    /** Taps the main screen's tile with the given caption. */
    static void tapTile(Activity main, String caption) {
        GridView grid = main.findViewById(R.id.Main_GridView);
        int position = tiles(main).indexOf(caption);
        assertTrue("no tile " + caption + " in " + tiles(main), position >= 0);
        // The adapter position minus the first visible position gives the child index: position 3
        // with first visible 0 clicks child 3. A child exists only if it is laid out, hence the
        // tall screen configs.
        AppDriver.clickView(grid.getChildAt(position - grid.getFirstVisiblePosition()));
    }

    /** Waits until the activity or the dialog showing has the text; fails with the screen when not. */
    static TextView waitFor(Activity activity, String text) {
        TextView[] found = new TextView[1];
        // The activity's window is searched before the dialog, and the first match is kept. The
        // wait allows 15000 ms, and a failure prints the screen and dialog text.
        assertTrue("no " + text + " in\n" + AppDriver.screenText(activity) + AppDriver.dialogText(), AppDriver.waitUntil(() ->
                (found[0] = AppDriver.findText(activity.getWindow().getDecorView(), text)) != null
                        || (found[0] = AppDriver.findText(AppDriver.dialogRoot(), text)) != null, 15000));
        return found[0];
    }

    /** Taps the text in the dialog showing. */
    static void tapInDialog(String text) {
        // This waits up to 10000 ms for the text to appear in the dialog before tapping it.
        assertTrue("no " + text + " in " + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), text) != null, 10000));
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), text));
    }

    /** Closes the message dialog showing with its close button. */
    static void closeDialog() {
        // A dialog must be showing, since its root is searched for the close button.
        AppDriver.clickView(AppDriver.dialogRoot().findViewById(R.id.msg_dialog_close));
    }

    /** Waits until the server has logged the app's event (its audit sub-type). */
    static boolean eventLogged(String event) {
        // Only audit records of type "event" whose auditSubType equals the name count; up to 5000
        // ms is allowed for the app's post to arrive.
        return AppDriver.waitUntil(() -> OrionService.auditLog().stream().anyMatch(record ->
                "event".equals(record.get("type").getAsString()) && event.equals(record.get("auditSubType").getAsString())), 5000);
    }

    /** The text of the screen, for assertions on several lines at once. */
    static String screen(Activity activity) {
        return AppDriver.screenText(activity);
    }

    static void assertShows(Activity activity, String... lines) {
        // The screen text is read once, so the caller must already have waited for the content.
        String screen = screen(activity);
        for (String line : lines) {
            // Each line must end where a newline follows, so "45" passes for a line reading 45 but
            // also for one ending in 145.
            assertTrue(line + " in\n" + screen, screen.contains(line + "\n"));
        }
    }

    /** The visible text views under root with the given text, in screen order. */
    static List<TextView> textViews(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // A view that isn't VISIBLE is skipped together with all its children.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        // contentEquals needs the whole text to match. The depth-first walk returns views in
        // hierarchy order, parent before children.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found.add((TextView) root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((android.view.ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** The names of the providers the care team list holds, in order (its section headers left out). */
    private static List<String> providers(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object provider = list.getAdapter().getItem(i);
            // Null items are the list's section headers; every other item is cast to
            // OrionInpatientProvider for its name.
            if (provider != null) {
                names.add(((OrionInpatientProvider) provider).getProfile().getName());
            }
        }
        return names;
    }

    /** The day the chart's stay began as the app shows it: the server's instant on the device's clock. */
    static String admittedDay(String myChartId) {
        // dateAdmitted is held as a string of epoch milliseconds inside the record's
        // patientLocation.
        long admitted = Long.parseLong(OrionService.patientRecord(myChartId, "inpatient").getAsJsonObject()
                .getAsJsonObject("patientLocation").get("dateAdmitted").getAsString());
        // The date is formatted with the default locale and zone, matching how the app shows it on
        // this device.
        return new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault()).format(new java.util.Date(admitted));
    }

    /** The server's copy of Casey's current stay. */
    private static JsonObject stay() {
        return OrionService.patientRecord("WPR1004", "inpatient").getAsJsonObject();
    }

    /** Signs Casey in and opens Guest Services' General Requests. */
    private static Activity openGeneralRequests() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Guest Services");
        // The Guest Services tile needs an acknowledgement before its categories show.
        tapInDialog("I Understand");
        AppDriver.clickText(main, "General Requests");
        return main;
    }

    /** Casey's requests on the server as "key status comment" lines. */
    private static List<String> submittedRequests() {
        List<String> requests = new ArrayList<>();
        for (JsonElement element : stay().getAsJsonObject("patientRequests").getAsJsonArray("submitted")) {
            JsonObject request = element.getAsJsonObject();
            // A request with an empty comment yields a trailing space, as in "PILLOW Completed ".
            requests.add(request.get("key").getAsString() + " " + request.get("status").getAsString() + " " + request.get("comment").getAsString());
        }
        return requests;
    }

    // ---------------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------------

    @Test
    public void switchesBetweenTheHospitalAndTheRegularView() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "You are in the hospital view. Tap here to go back to your regular view.");
        waitFor(main, "Exit Hospital View");
        // containsAll checks membership only, not tile order.
        assertTrue(tiles(main).toString(), tiles(main).containsAll(List.of("Care Team", "Patient Info", "Tests", "Medicines", "Discharge", "Goals", "Guest Services")));

        AppDriver.clickText(main, "Exit Hospital View");
        waitFor(main, "Enter Hospital View");
        assertTrue(tiles(main).toString(), tiles(main).contains("Messages"));
        assertFalse(tiles(main).toString(), tiles(main).contains("Discharge"));
        assertTrue(eventLogged("Switch To Outpatient Mode"));

        // Re-entry goes through the drawer item here rather than the on-screen button used to
        // leave.
        AppDriver.clickDrawerItem(main, "ENTER HOSPITAL VIEW");
        waitFor(main, "Exit Hospital View");
        assertTrue(tiles(main).toString(), tiles(main).contains("Discharge"));
        assertTrue(eventLogged("Switch To Inpatient Mode"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void careTeamOfTodayAndOfTheWholeStay() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Care Team");
        // On a phone's screen the first providers show below the list's section header.
        waitFor(main, "Elena Marsh, MD");
        assertShows(main, "CORE TEAM", "Elena Marsh, MD", "Attending Provider", "Ben Carter, RN", "Registered Nurse", "Nina Alvarez, PT");
        ListView list = main.findViewById(R.id.providers_listView);
        // Providers are read from the adapter, so the list includes ones below the visible area;
        // the default list is a subset of the All list checked next.
        assertEquals(List.of("Elena Marsh, MD", "Ben Carter, RN", "Nina Alvarez, PT", "Grace Liu, MD"), providers(list));

        AppDriver.clickText(main, "All");
        assertEquals(List.of("Elena Marsh, MD", "Ben Carter, RN", "Nina Alvarez, PT", "Omar Reyes, RD", "Grace Liu, MD", "Henry Park, RT"),
                providers(list));
        assertTrue(eventLogged("Inpatient Care Team"));
    }

    @Test
    public void patientInfoShowsTheStay() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Patient Info");
        waitFor(main, "Room 412, Bed A");
        assertShows(main, "Casey Nguyen", "Admitted Date", admittedDay("WPR1004"), "Room & Bed", "Attending Physicians", "Elena Marsh, MD");
    }

    @Test
    public void dischargePlanAndItsLearnMorePage() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Discharge");
        waitFor(main, "Going home");
        assertShows(main, "You are expected to go home when your breathing is back to normal.", "Family car",
                "Keep taking your antibiotic until it is finished.", "Ask us any questions before you leave.");

        AppDriver.clickText(main, "Learn More");
        WebView whatToExpect = main.findViewById(R.id.what_to_expect_webview);
        // Learn More content arrives as HTML data loaded with a base URL, not as an address, so
        // the shadow's recorded data is checked.
        assertTrue(AppDriver.waitUntil(() -> whatToExpect != null && shadowOf(whatToExpect).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(whatToExpect).getLastLoadDataWithBaseURL().data.contains(
                "<p>Your care team will go over your medicines and follow-up visits with you before you leave.</p>"));
        // The second WebView isn't awaited; it relies on having been filled by the time the first
        // one is.
        String resources = shadowOf((WebView) main.findViewById(R.id.additional_resource_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(resources, resources.contains("<a href=\"https://library.example/pneumonia/recovery.html\">Recovering from pneumonia</a>"));
    }

    @Test
    public void hospitalInfoListsTheServersPagesAndOpensOneInTheBrowser() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Hospital Info");
        waitFor(main, "Locations & Parking");
        assertShows(main, "Patient Rights & Responsibilities", "Food", "Visiting Hours", "Medical Records");

        AppDriver.clickText(main, "Visiting Hours");
        Intent browser = shadowOf(main).getNextStartedActivity();
        // Hospital Info pages open through an ACTION_VIEW intent to an outside browser, unlike the
        // ED pages.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://hospital.example/for-patients-visitors/visiting-hours.html", browser.getDataString());
        assertTrue(eventLogged("External Web"));
    }

    @Test
    public void testResultsAReadingAndItsComments() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Tests");
        tapInDialog("View Tests");
        waitFor(main, "Chest X-Ray");
        assertShows(main, "Blood Culture", "Result pending", "Results are usually ready in 24 - 48 hours.");

        AppDriver.clickText(main, "Test Results");
        AppDriver.clickView(waitFor(main, "White Blood Cell Count"));
        // Tapping a test opens its details as a separate activity, taken from the one main
        // started.
        Activity details = AppDriver.next(main, 5000);
        assertShows(details, "Standard range: 4.0 - 11.0", "10.1 K/uL");

        // Tapping a reading opens its comments in a further activity, which is given up to 10000
        // ms.
        AppDriver.clickView(waitFor(details, "14.2 K/uL"));
        Activity comments = AppDriver.next(details, 10000);
        assertShows(comments, "White Blood Cell Count", "14.2 K/uL", "Your white blood cells were high, as expected with pneumonia.",
                "Raised white cell count, consistent with infection.");
    }

    @Test
    public void watchListChangeReachesTheServer() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Tests");
        tapInDialog("View Tests");
        AppDriver.clickText(main, "Test Results");
        AppDriver.clickView(waitFor(main, "Update Watch List"));
        // The editor is started for a result, so it is read from the for-result record and built
        // by hand.
        Intent editorIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity editor = AppDriver.show(editorIntent);

        // Heart Rate and Oxygen Saturation are watched: Temperature makes three, a fourth is refused.
        AppDriver.clickText(editor, "Temperature");
        AppDriver.clickText(editor, "White Blood Cell Count");
        AppDriver.clickText(editor, "Update");
        assertTrue(AppDriver.waitUntil(editor::isFinishing, 10000));
        // The server's list keeps order and holds only three names, which shows the fourth tap was
        // refused.
        assertEquals("[\"Heart Rate\",\"Oxygen Saturation\",\"Temperature\"]", stay().get("watchList").toString());

        // Result code 1 is Activity.RESULT_FIRST_USER, handed to main by hand so it reloads the
        // watch markers.
        shadowOf(main).receiveResult(editorIntent, 1, null);
        // Each reading's name and its watching marker share a parent row.
        View temperatureRow = (View) waitFor(main, "Temperature").getParent();
        assertEquals(View.VISIBLE, temperatureRow.findViewById(R.id.watching_layout).getVisibility());
        View whiteCellsRow = (View) waitFor(main, "White Blood Cell Count").getParent();
        assertEquals(View.GONE, whiteCellsRow.findViewById(R.id.watching_layout).getVisibility());
    }

    @Test
    public void medicinesListAndAMedicinesDetails() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Medicines");
        tapInDialog("I Understand");
        waitFor(main, "Ceftriaxone (for pneumonia)");
        assertShows(main, "Heparin (for preventing blood clots)", "Azithromycin (for pneumonia)");
        // The default Primary list leaves out medicines taken only as needed.
        assertFalse(screen(main), screen(main).contains("Acetaminophen"));

        AppDriver.clickText(main, "As Needed");
        assertShows(main, "Acetaminophen (for fever and pain)", "Albuterol (for shortness of breath)");
        AppDriver.clickText(main, "Primary");
        AppDriver.clickText(main, "Ceftriaxone (for pneumonia)");
        waitFor(main, "Drug class: cephalosporin antibiotic");
        assertShows(main, "Ceftriaxone", "IV", "Antibiotic", "REASONS", "First Taken", "Last Taken", "Learn more about this medicine");
    }

    @Test
    public void goalsMobilityAfterTheFallPreventionAgreementAndPainWithItsScale() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Goals");
        AppDriver.clickView(waitFor(main, "Moving Around"));
        // The mobility goal first asks for the fall-prevention agreement, and opening the goal is
        // logged.
        tapInDialog("I Agree");
        waitFor(main, "Your nurse or therapist will work with you to turn over in bed every 2 hours.");
        assertShows(main, "Stretch & Point", "In Progress", "Practice sitting up in a chair for your meals.");
        assertTrue(eventLogged("Inpatient Mobility Goal"));

        // Agreed once: the mobility card now opens the goal directly.
        main.onBackPressed();
        AppDriver.clickView(waitFor(main, "Moving Around"));
        // The agreement dialog must not come back once agreed.
        assertNull(AppDriver.findText(AppDriver.dialogRoot(), "I Agree"));
        waitFor(main, "Build strength by doing lying exercises 3x a day.");

        main.onBackPressed();
        AppDriver.clickView(waitFor(main, "Pain"));
        waitFor(main, "Your pain is above your goal. Let your nurse know how you feel.");
        assertShows(main, "Moderate Pain", "Managing Pain While You're in the Hospital");
        assertTrue(eventLogged("Inpatient Pain Goal"));
        AppDriver.clickText(main, "About the pain scale");
        // The pain scale rows are checked as whole lines, so the range and description must share
        // one line.
        waitFor(main, "4~6 Moderate Pain Interferes significantly with daily living activities.");
        assertShows(main, "0 No Pain Feeling perfectly normal.", "7~10 Severe Pain Disabling; unable to perform daily living activities.");
    }

    @Test
    public void generalAndGuestServicesRequestsShowAsPending() {
        Activity main = openGeneralRequests();

        for (String item : new String[]{"Blanket", "Interpreter"}) {
            // For each item: open it, add a comment, request it, wait for the confirmation, and
            // close the dialog before the next.
            AppDriver.clickView(waitFor(main, item));
            ((EditText) main.findViewById(R.id.et_comment)).setText(item.equals("Blanket") ? "A warm one" : "Spanish, please");
            AppDriver.clickText(main, "Request Item");
            waitFor(main, "Your request has been sent to your care team.");
            closeDialog();
        }
        // The two seeded requests stay first, new ones are appended in order, and keys are upper
        // case.
        assertEquals(List.of("WATER Pending With ice, please.", "PILLOW Completed ", "BLANKET Pending A warm one",
                "INTERPRETER Pending Spanish, please"), submittedRequests());
        // Back on the list, each new request shows under Pending Requests, above its own row.
        assertTrue(screen(main), AppDriver.waitUntil(() -> textViews(main.getWindow().getDecorView(), "Interpreter").size() == 2, 10000));
        String screen = screen(main);
        // Pending Requests must come before Comfort Items, or substring gets bad indexes and
        // throws.
        String pending = screen.substring(screen.indexOf("Pending Requests\n"), screen.indexOf("Comfort Items\n"));
        assertTrue(pending, pending.contains("Water\n") && pending.contains("Blanket\n") && pending.contains("Interpreter\n"));
    }

    @Test
    public void leavingARequestBeforeItsAnswerKeepsTheAppRunning() {
        Activity main = openGeneralRequests();
        AppDriver.clickView(waitFor(main, "Blanket"));
        // Back is pressed before the looper runs again, so the answer comes to a screen left.
        AppDriver.findText(main.getWindow().getDecorView(), "Request Item").performClick();
        main.onBackPressed();
        AppDriver.clickView(waitFor(main, "Interpreter"));
        AppDriver.clickText(main, "Request Item");
        waitFor(main, "Your request has been sent to your care team.");
        // Both requests reach the server with empty comments, including the one whose screen was
        // left early.
        assertEquals(List.of("WATER Pending With ice, please.", "PILLOW Completed ", "BLANKET Pending ", "INTERPRETER Pending "), submittedRequests());
    }

    // ---------------------------------------------------------------------------------------------
    // Rules
    // ---------------------------------------------------------------------------------------------

    @Test
    public void aPendingItemIsNotRequestedTwiceAndAPendingRequestCanBeCancelled() {
        Activity main = openGeneralRequests();
        // Water is pending already (its first row is under Pending Requests): asking again is refused.
        AppDriver.clickView(textViews(waitFor(main, "Comfort Items").getRootView(), "Water").get(1));
        AppDriver.clickText(main, "Request Item");
        // A repeat request is refused with the general send-failure message, and the server's list
        // is unchanged.
        waitFor(main, "We could not send your request. Please check your connection and try again.");
        assertEquals(List.of("WATER Pending With ice, please.", "PILLOW Completed "), submittedRequests());
        closeDialog();

        main.onBackPressed();
        AppDriver.clickView(textViews(waitFor(main, "Comfort Items").getRootView(), "Water").get(0));
        // Opening the pending row shows the request's stored comment.
        assertShows(main, "With ice, please.");
        AppDriver.clickText(main, "Cancel Request");
        waitFor(main, "Your request has been cancelled.");
        // Cancelling keeps the record on the server with status Cancelled rather than removing it.
        assertEquals(List.of("WATER Cancelled With ice, please.", "PILLOW Completed "), submittedRequests());
        closeDialog();
        // With nothing pending, the Pending Requests heading must disappear while the item list
        // stays.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Pending Requests") == null
                && AppDriver.findText(main.getWindow().getDecorView(), "Comfort Items") != null, 10000));
    }

    @Test
    public void aReadingWithoutCommentsSaysSo() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024", "Got it");
        tapTile(main, "Tests");
        tapInDialog("View Tests");
        AppDriver.clickText(main, "Test Results");
        AppDriver.clickView(waitFor(main, "Heart Rate"));
        Activity details = AppDriver.next(main, 5000);
        AppDriver.clickView(waitFor(details, "96 bpm"));
        waitFor(details, "There are no comments for this result.");
        // A reading without comments shows a message on the details screen instead of starting
        // another activity.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aPatientWhoIsNotAdmittedHasNoHospitalView() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        // A patient who isn't admitted gets the regular tiles, with no switch button and no
        // Discharge tile.
        assertTrue(AppDriver.waitUntil(() -> tiles(main).contains("Messages"), 20000));
        assertNull(AppDriver.findText(main.getWindow().getDecorView(), "Enter Hospital View"));
        assertFalse(tiles(main).toString(), tiles(main).contains("Discharge"));
        // clickDrawerItem fails with an AssertionError when the drawer has no such item.
        assertThrows(AssertionError.class, () -> AppDriver.clickDrawerItem(main, "ENTER HOSPITAL VIEW"));
    }
}
