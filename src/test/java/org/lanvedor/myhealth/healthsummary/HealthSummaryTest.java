/*
 * Robolectric tests that drive the signed-in app through AppDriver, read screens by their text and
 * then check what reached the stored patient record in OrionService. Each test signs in, opens a
 * drawer item and follows the screens started from the main activity. The helpers find text,
 * locate a reminder card's Mark as Complete button and fill its date through the latest
 * DatePickerDialog. The mark-complete tests read the health advisory record afterwards.
 */
package org.lanvedor.myhealth.healthsummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import replacement.OrionService;
import replacement.PortalService;

/** Health summary (allergies, immunizations, health issues) and health reminders from the to-do service. */
@RunWith(RobolectricTestRunner.class)
public class HealthSummaryTest {

    @Before
    public void setUp() {
        // Both services are reset before every test because the reminder test stores updatePending
        // and completedDate on HM-1002, and markCompleteNeedsADateOtherThanTheLastDoneDate expects
        // updatePending to still be false.
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void healthSummaryShowsAllergiesImmunizationsAndHealthIssues() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "HEALTH SUMMARY");

        AppDriver.clickText(main, "Allergies");
        Activity allergies = AppDriver.next(main, 5000);
        assertTrue(AppDriver.waitUntil(() -> shows(allergies, "Latex"), 5000));
        assertTrue(shows(allergies, "Penicillin") && shows(allergies, "Peanuts"));

        // The summary tiles stay in main, so each section is opened by tapping main again, not the
        // previous detail screen.
        AppDriver.clickText(main, "Immunizations");
        Activity immunizations = AppDriver.next(main, 5000);
        assertTrue(AppDriver.waitUntil(() -> shows(immunizations, "Hepatitis B"), 5000));
        // One row carries every date given for a vaccine, joined by a comma with the newest first.
        assertTrue(shows(immunizations, "10/05/2024, 10/12/2023"));
        AppDriver.clickText(immunizations, "Tdap");
        assertTrue(AppDriver.waitUntil(() -> shows(immunizations, "Date given: Sep 09, 2021"), 5000));
        // The lot number is only checked in the whole screen text, not as a view of its own text.
        assertTrue(AppDriver.screenText(immunizations).contains("3K7R9"));

        AppDriver.clickText(main, "Health Issues");
        Activity issues = AppDriver.next(main, 5000);
        assertTrue(AppDriver.waitUntil(() -> shows(issues, "Seasonal allergic rhinitis"), 5000));
        assertTrue(shows(issues, "Hypertension") && shows(issues, "Asthma"));
    }

    /** Going back while an immunization's details are loading: the list shows again, and nothing fails. */
    @Test
    public void immunizationDetailsLeftWhileLoading() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "HEALTH SUMMARY");
        AppDriver.clickText(main, "Immunizations");
        Activity immunizations = AppDriver.next(main, 5000);
        assertTrue(AppDriver.waitUntil(() -> shows(immunizations, "Tdap"), 5000));
        // The details request waits until the user has gone back (the first back closes the
        // loading dialog, the second leaves the details) and a second has passed.
        PausedExecutorService requests = new PausedExecutorService();
        // AsyncTasks now queue on the paused executor, so the details request cannot finish before
        // the dialog is cancelled and back is pressed.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        AppDriver.clickText(immunizations, "Tdap");
        ShadowDialog.getLatestDialog().cancel();
        immunizations.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The override is removed before runAll, so later AsyncTasks are not held on this
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        requests.runAll();
        // The condition is never true, so this only lets the full 1000 ms pass for the late result
        // to be handled; its false return is ignored.
        AppDriver.waitUntil(() -> false, 1000);
        assertTrue(shows(immunizations, "Hepatitis B"));
    }

    @Test
    public void reminderMarkedCompleteWaitsForReview() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "HEALTH REMINDERS");
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Colon cancer screening"), 5000));
        String list = AppDriver.screenText(main);
        // Each status header must come before the reminder filed under it, for example Overdue
        // before Colon cancer screening, in the screen text's order.
        assertTrue(list, list.indexOf("Overdue") < list.indexOf("Colon cancer screening")
                && list.indexOf("Due\n") < list.indexOf("Influenza vaccine")
                && list.indexOf("Not Due") < list.indexOf("Cervical cancer screening"));
        assertFalse(shows(main, "Pending Review"));

        // The intent is only recorded, not run, so the test shows it itself and later hands its
        // result back to main with receiveResult.
        Intent markIntent = tapMarkComplete(main, "Influenza vaccine");
        Activity mark = AppDriver.show(markIntent);
        // Months count from 0: (2025, 0, 20) fills the field as 01/20/2025 and is stored as
        // 2025-01-20.
        pickDate(mark, 2025, 0, 20);
        AppDriver.clickText(mark, "Accept");
        assertTrue(AppDriver.waitUntil(mark::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());

        shadowOf(main).receiveResult(markIntent, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Pending Review"), 5000));
        String after = AppDriver.screenText(main);
        // The last occurrence of the reminder's name must follow the Pending Review header.
        assertTrue(after, after.indexOf("Pending Review") < after.lastIndexOf("Influenza vaccine"));
        JsonObject stored = advisory("HM-1002");
        assertTrue(stored.get("updatePending").getAsBoolean());
        assertEquals("2025-01-20", stored.get("completedDate").getAsString());
    }

    @Test
    public void markCompleteNeedsADateOtherThanTheLastDoneDate() {
        Activity mark = openInfluenzaMarkComplete();
        // Accept is disabled while no date has been picked.
        assertFalse(AppDriver.findText(mark.getWindow().getDecorView(), "Accept").isEnabled());

        // (2024, 9, 5) is 10/05/2024, the date the app treats as already done for this reminder.
        pickDate(mark, 2024, 9, 5);
        AppDriver.clickText(mark, "Accept");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogRoot() != null
                && AppDriver.findText(AppDriver.dialogRoot(), "This reminder was already done on that date.") != null, 5000));
        // After the rejection the screen stays open and nothing is sent, so the stored reminder
        // keeps updatePending false.
        assertFalse(mark.isFinishing());
        assertFalse(advisory("HM-1002").get("updatePending").getAsBoolean());
    }

    @Test
    public void markCompleteAllowsALaterDateAfterPickingAPastOne() {
        Activity mark = openInfluenzaMarkComplete();

        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        pickDate(mark, weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DAY_OF_MONTH));

        // Reopened, the picker must still offer every day up to today.
        Calendar startOfToday = Calendar.getInstance();
        // Midnight of today is the lowest allowed maximum, so a picker capped at the earlier
        // picked date fails the check while any time later today passes.
        startOfToday.set(startOfToday.get(Calendar.YEAR), startOfToday.get(Calendar.MONTH),
                startOfToday.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mark.findViewById(R.id.completed_date_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        long maxDate = picker.getDatePicker().getMaxDate();
        assertTrue("picker ends " + new Date(maxDate), maxDate >= startOfToday.getTimeInMillis());
    }

    /** Signs in as alex.rivera and opens Mark as Complete on the "Influenza vaccine" reminder. */
    private static Activity openInfluenzaMarkComplete() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "HEALTH REMINDERS");
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Influenza vaccine"), 5000));
        return AppDriver.show(tapMarkComplete(main, "Influenza vaccine"));
    }

    private static boolean shows(Activity activity, String text) {
        return AppDriver.findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Taps Mark as Complete on the reminder's card; returns the screen it starts. */
    private static Intent tapMarkComplete(Activity main, String reminder) {
        View card = AppDriver.findText(main.getWindow().getDecorView(), reminder);
        // Climbs from the reminder's text view through its parents until one holds a complete_btn,
        // the card's own button.
        while (card.findViewById(R.id.complete_btn) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.complete_btn).performClick();
        // getNextStartedActivity returns the recorded intent without starting a screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Opens the date field's picker, picks the date and confirms it. */
    private static void pickDate(Activity mark, int year, int month, int day) {
        mark.findViewById(R.id.completed_date_tv).performClick();
        // The latest dialog is the picker that the click on the date field just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's listener write the date into the field before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // For (2025, 0, 20) the expected text is 01/20/2025: month plus one and day are
        // zero-padded to two digits.
        assertEquals(String.format("%02d/%02d/%d", month + 1, day, year),
                ((TextView) mark.findViewById(R.id.completed_date_tv)).getText().toString());
    }

    private static JsonObject advisory(String topicId) {
        // Reminders are looked up in the healthAdvisories of chart WPR1001; a missing topicId
        // fails the test with an AssertionError that names it.
        for (JsonElement element : OrionService.patientRecord("WPR1001", "healthAdvisories").getAsJsonArray()) {
            if (element.getAsJsonObject().get("topicId").getAsString().equals(topicId)) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no reminder " + topicId);
    }
}
