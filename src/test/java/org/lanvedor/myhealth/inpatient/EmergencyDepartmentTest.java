/*
 * Robolectric tests for the emergency view, reusing InpatientModeTest's static helpers for
 * sign-in, tiles, waits, dialog taps and audit-log checks. Each test signs in the admitted
 * emergency patient, clears the welcome screen, and taps tiles whose screens are checked by their
 * text. pageLoaded covers the tiles that open pages in an in-app WebView. The tall w400dp-h2000dp
 * screen gives the grid room to lay out every tile, which tapTile needs because it clicks the
 * grid's child views by position.
 */
package org.lanvedor.myhealth.inpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lanvedor.myhealth.inpatient.InpatientModeTest.assertShows;
import static org.lanvedor.myhealth.inpatient.InpatientModeTest.eventLogged;
import static org.lanvedor.myhealth.inpatient.InpatientModeTest.signInAdmitted;
import static org.lanvedor.myhealth.inpatient.InpatientModeTest.tapInDialog;
import static org.lanvedor.myhealth.inpatient.InpatientModeTest.tapTile;
import static org.lanvedor.myhealth.inpatient.InpatientModeTest.tiles;
import static org.lanvedor.myhealth.inpatient.InpatientModeTest.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import epic.mychart.android.library.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.OrionService;

/**
 * Emergency-department mode with Sam Okafor, in the emergency department: the emergency
 * view and its care team, tests, medicines, patient info, ED info and transition care tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class EmergencyDepartmentTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        // Only the records service is reset here; these tests don't touch the other portal
        // service.
        OrionService.reset();
    }

    @Test
    public void switchesBetweenTheEmergencyAndTheRegularView() {
        // The last argument is the text awaited before the welcome dialog's Got it is tapped.
        Activity main = signInAdmitted("sam.okafor", "Sam!2024", "Enter Emergency View");
        waitFor(main, "Emergency Department");
        // The emergency view must list exactly these tiles, in this order.
        assertEquals(List.of("Care Team", "Tests", "Medicines", "Patient Info", "ED Info", "Transition Care"), tiles(main));

        AppDriver.clickText(main, "Exit Emergency View");
        waitFor(main, "Enter Emergency View");
        // The regular view is recognized by its Messages tile; each switch must also reach the
        // server's audit log.
        assertTrue(tiles(main).toString(), tiles(main).contains("Messages"));
        assertTrue(eventLogged("Switch To Outpatient Mode"));

        AppDriver.clickText(main, "Enter Emergency View");
        waitFor(main, "Exit Emergency View");
        assertEquals(List.of("Care Team", "Tests", "Medicines", "Patient Info", "ED Info", "Transition Care"), tiles(main));
        assertTrue(eventLogged("Switch to ED Mode"));
        // The welcome screen shows once.
        assertNull(AppDriver.findText(AppDriver.dialogRoot(), "Got it"));
    }

    @Test
    public void theEmergencyViewsTestsCareTeamMedicinesAndPatientInfo() {
        Activity main = signInAdmitted("sam.okafor", "Sam!2024", "Enter Emergency View");
        tapTile(main, "Tests");
        // The Tests tile first shows a dialog, and the list appears only after View Tests is
        // tapped.
        tapInDialog("View Tests");
        waitFor(main, "CT Abdomen and Pelvis");
        // assertShows reads the screen once and doesn't wait, which is why waitFor comes first.
        assertShows(main, "Ordered", "Your care team has ordered this test.", "Lipase", "Resulted", "Results are usually ready in 1 - 2 hours.");
        AppDriver.clickText(main, "Test Results");
        waitFor(main, "Heart Rate");
        assertShows(main, "Results of your emergency visit. Results in Red are outside the normal range. Results are shown as they are recorded and may not yet be reviewed by your care team.",
                "45", "U/L");

        // Back returns to the tile grid before the next tile is tapped.
        main.onBackPressed();
        tapTile(main, "Care Team");
        waitFor(main, "Marcus Webb, MD");
        assertShows(main, "Julia Tran, RN", "Ravi Shah, PA", "Physician Assistant");
        assertTrue(eventLogged("ED Care Team"));

        main.onBackPressed();
        tapTile(main, "Medicines");
        // The Medicines tile asks for an acknowledgement before showing the list.
        tapInDialog("I Understand");
        waitFor(main, "Ondansetron (for nausea)");
        assertShows(main, "Normal Saline", "Anti-nausea medicine");

        main.onBackPressed();
        tapTile(main, "Patient Info");
        waitFor(main, "ED Bay 7");
        // admittedDay formats the server's admission instant in the device's locale and zone, so
        // the expected day follows the stored record instead of being fixed.
        assertShows(main, "Sam Okafor", InpatientModeTest.admittedDay("WPR1012"), "Marcus Webb, MD");
    }

    @Test
    public void edInfoAndTransitionCareOpenTheirPagesInTheApp() {
        Activity main = signInAdmitted("sam.okafor", "Sam!2024", "Enter Emergency View");
        tapTile(main, "ED Info");
        waitFor(main, "About the ED");
        assertShows(main, "Locations & Parking", "Medical Records");
        AppDriver.clickText(main, "About the ED");
        // Tapping an entry loads its page inside the app, not in an outside browser.
        assertEquals("https://health-portal.example/content/myhealth/ed/about.html", pageLoaded(main));

        main.onBackPressed();
        // Two backs: one leaves the page and one leaves the ED info list.
        main.onBackPressed();
        tapTile(main, "Transition Care");
        waitFor(main, "Discharged from the ED");
        assertShows(main, "Admitted to the main hospital", "Transferring to another facility");
        AppDriver.clickText(main, "Transferring to another facility");
        // Only the path is compared here, so the host the page comes from doesn't affect the
        // check.
        assertTrue(pageLoaded(main).endsWith("/content/myhealth/ed/transfer.html"));
    }

    /** The address the in-app page loaded, after the page has finished loading. */
    private static String pageLoaded(Activity main) {
        // A one-element array lets the lambda keep the view it found for use after the wait.
        WebView[] page = new WebView[1];
        assertTrue(AppDriver.waitUntil(() -> (page[0] = main.findViewById(R.id.webView)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null, 10000));
        // This runs the page client's started and finished callbacks, as a real load would, before
        // the address is read.
        shadowOf(page[0]).performSuccessfulPageLoadClientCallbacks();
        return shadowOf(page[0]).getLastLoadedUrl();
    }
}
