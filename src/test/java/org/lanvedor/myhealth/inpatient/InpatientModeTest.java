package org.lanvedor.myhealth.inpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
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

import replacement.OrionService;

/**
 * Inpatient mode (issue 15) with Casey Nguyen, admitted to 4 West: the switch between the hospital
 * and the regular view, and the hospital view's tiles: care team, patient info, discharge plan,
 * tests (health metrics, comments, watch list), medicines, goals and guest services requests.
 * Not tested: the HOSPITAL INFO tile, whose screens have no classes in the tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class InpatientModeTest {

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.startServers();
        OrionService.reset();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers shared with EmergencyDepartmentTest
    // ---------------------------------------------------------------------------------------------

    /** Signs in and closes the welcome screen the admitted view shows first. */
    static Activity signInAdmitted(String user, String password) {
        Activity main = AppDriver.signIn(user, password);
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Got it") != null, 20000));
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), "Got it"));
        return main;
    }

    /** The captions of the main screen's tiles. */
    static List<String> tiles(Activity main) {
        GridView grid = main.findViewById(R.id.Main_GridView);
        AppDriver.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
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
        grid.getAdapter().getView(position, null, grid).performClick();
        AppDriver.waitUntil(() -> true, 0);
    }

    /** Waits until the activity (or the dialog showing) shows the text; fails with the screen when it does not. */
    static void waitFor(Activity activity, String text) {
        assertTrue("no " + text + " in\n" + AppDriver.screenText(activity) + AppDriver.dialogText(), AppDriver.waitUntil(() ->
                AppDriver.findText(activity.getWindow().getDecorView(), text) != null
                        || AppDriver.findText(AppDriver.dialogRoot(), text) != null, 15000));
    }

    /** Taps the text in the dialog showing. */
    static void tapInDialog(String text) {
        assertTrue("no " + text + " in " + AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), text) != null, 10000));
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), text));
    }

    /** The events the app logged on the server, by their eventType, oldest first. */
    static List<String> loggedEvents() {
        List<String> events = new ArrayList<>();
        for (JsonObject record : OrionService.auditLog()) {
            System.out.println("XXAUDIT " + record);
            if ("event".equals(record.get("type").getAsString()) && record.has("eventType")) {
                events.add(record.get("eventType").getAsString());
            }
        }
        return events;
    }

    private static JsonObject stay() {
        return OrionService.patientRecord("WPR1004", "inpatient").getAsJsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------------

    @Test
    public void switchesBetweenHospitalAndRegularView() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        waitFor(main, "Exit Hospital View");
        assertTrue(tiles(main).toString(), tiles(main).containsAll(List.of("Care Team", "Patient Info", "Tests", "Medicines", "Discharge", "Goals", "Guest Services")));

        AppDriver.clickText(main, "Exit Hospital View");
        waitFor(main, "Enter Hospital View");
        assertFalse(tiles(main).toString(), tiles(main).contains("Discharge"));

        AppDriver.clickDrawerItem(main, "ENTER HOSPITAL VIEW");
        waitFor(main, "Exit Hospital View");
        assertTrue(tiles(main).toString(), tiles(main).contains("Discharge"));
        List<String> events = loggedEvents();
        System.out.println("XXEV " + events);
    }

    @Test
    public void careTeamOfTodayAndOfTheWholeStay() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Care Team");
        waitFor(main, "Elena Marsh, MD");
        System.out.println("XXCT " + AppDriver.screenText(main));
        AppDriver.clickText(main, "All");
        waitFor(main, "Omar Reyes, RD");
        System.out.println("XXCT2 " + AppDriver.screenText(main));
    }

    @Test
    public void patientInfo() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Patient Info");
        waitFor(main, "Room 412, Bed A");
        System.out.println("XXPI " + AppDriver.screenText(main));
    }

    @Test
    public void dischargePlanAndItsLearnMorePage() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Discharge");
        waitFor(main, "Going home");
        AppDriver.clickText(main, "Learn More");
        AppDriver.waitUntil(() -> false, 2000);
        System.out.println("XXDP " + AppDriver.screenText(main) + AppDriver.dialogText());
        for (android.webkit.WebView web : new android.webkit.WebView[]{main.findViewById(R.id.what_to_expect_webview), main.findViewById(R.id.additional_resource_webview)}) {
            if (web != null) {
                org.robolectric.shadows.ShadowWebView sw = org.robolectric.Shadows.shadowOf(web);
                System.out.println("XXDPW " + sw.getLastLoadedUrl() + " / " + (sw.getLastLoadDataWithBaseURL() == null ? null : sw.getLastLoadDataWithBaseURL().data) + " / " + (sw.getLastLoadData() == null ? null : sw.getLastLoadData().data));
            }
        }
    }

    @Test
    public void healthMetricsReadingAndItsComments() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Tests");
        waitFor(main, "View Tests");
        System.out.println("XXHM0 " + AppDriver.screenText(main) + AppDriver.dialogText());
        tapInDialog("View Tests");
        waitFor(main, "Chest X-Ray");
        AppDriver.clickText(main, "Test Results");
        waitFor(main, "White Blood Cell Count");
        System.out.println("XXHM1 " + AppDriver.screenText(main) + AppDriver.dialogText());
        AppDriver.clickText(main, "White Blood Cell Count");
        Activity details = AppDriver.next(main, 5000);
        waitFor(details, "14.2");
        System.out.println("XXHM2 " + AppDriver.screenText(details) + AppDriver.dialogText());
        AppDriver.clickText(details, "14.2");
        Activity comments = AppDriver.next(details, 10000);
        System.out.println("XXHM3 " + AppDriver.screenText(comments) + AppDriver.dialogText());
    }

    @Test
    public void watchListEdit() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Tests");
        tapInDialog("View Tests");
        AppDriver.clickText(main, "Test Results");
        waitFor(main, "Update Watch List");
        AppDriver.clickText(main, "Update Watch List");
        Activity editor = AppDriver.next(main, 5000);
        waitFor(editor, "Temperature");
        System.out.println("XXWL0 " + AppDriver.screenText(editor) + AppDriver.dialogText());
        AppDriver.clickText(editor, "Temperature");
        AppDriver.clickText(editor, "Update");
        AppDriver.waitUntil(() -> editor.isFinishing(), 10000);
        System.out.println("XXWL1 " + editor.isFinishing() + AppDriver.screenText(editor) + AppDriver.dialogText());
        System.out.println("XXWL2 " + stay().get("watchList"));
        AppDriver.waitUntil(() -> false, 1000);
        System.out.println("XXWL3 " + AppDriver.screenText(main) + AppDriver.dialogText());
    }

    @Test
    public void medicines() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Medicines");
        tapInDialog("I Understand");
        waitFor(main, "Ceftriaxone (for pneumonia)");
        AppDriver.clickText(main, "As Needed");
        AppDriver.waitUntil(() -> false, 1000);
        System.out.println("XXMD0 " + AppDriver.screenText(main) + AppDriver.dialogText());
        AppDriver.clickText(main, "Primary");
        AppDriver.clickText(main, "Ceftriaxone (for pneumonia)");
        AppDriver.waitUntil(() -> false, 1000);
        System.out.println("XXMD1 " + AppDriver.screenText(main) + AppDriver.dialogText());
    }

    @Test
    public void goals() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Goals");
        waitFor(main, "Moving Around");
        AppDriver.clickText(main, "Moving Around");
        AppDriver.waitUntil(() -> false, 1000);
        System.out.println("XXGO0 " + AppDriver.screenText(main) + AppDriver.dialogText());
    }

    @Test
    public void requests() {
        Activity main = signInAdmitted("casey.nguyen", "Casey$2024");
        tapTile(main, "Guest Services");
        tapInDialog("I Understand");
        AppDriver.clickText(main, "General Requests");
        AppDriver.waitUntil(() -> false, 1000);
        System.out.println("XXRQ0 " + AppDriver.screenText(main) + AppDriver.dialogText());
        AppDriver.clickText(main, "Blanket");
        AppDriver.waitUntil(() -> false, 1000);
        System.out.println("XXRQ1 " + AppDriver.screenText(main) + AppDriver.dialogText());
    }
}
