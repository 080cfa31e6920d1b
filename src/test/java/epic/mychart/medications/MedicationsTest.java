/*
 * Drives the medicines screens as alex.rivera under Robolectric, checking the screen text and the
 * renewal requests OrionService stores for chart WPR1001. Activities the app starts are caught as
 * intents with getNextStartedActivity and opened with AppDriver.show, or reached with
 * AppDriver.next, and the pharmacy picker's result is handed back to the renewal screen with
 * receiveResult. The helpers find text by prefix, fetch the bottom left_button whose label moves
 * from Next to Submit Request, and look up a renewal by order ID, with renewal failing when none
 * exists and renewalOrNull returning null.
 */
package epic.mychart.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Session;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;
import replacement.PortalService;

/** Medicines: the list and a medicine's details, renewal requests with the pickup pharmacy. */
@RunWith(RobolectricTestRunner.class)
public class MedicationsTest {

    @Before
    public void setUp() {
        // Each test starts the servers and resets both services, so renewals sent by one test are
        // gone before the next.
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void medicinesListAndDetails() {
        Activity main = openMedicines();
        String list = AppDriver.screenText(main);
        // The list shows each medicine's renewal state and pharmacy.
        assertTrue(list, list.contains("lisinopril 10 mg tablet") && list.contains("Renewal requested 2024-04-20")
                && list.contains("cetirizine 10 mg tablet") && list.contains("Renewal unavailable")
                && list.contains("Campus Outpatient Pharmacy") && list.contains("Downtown Drugstore"));

        AppDriver.clickView(startingWith(main, "albuterol"));
        Activity details = AppDriver.next(main, 5000);
        assertEquals(MedicationBodyActivity.class, details.getClass());
        String shown = AppDriver.screenText(details);
        assertTrue(shown, shown.contains("Inhale 2 puffs every 4 to 6 hours as needed for wheezing.")
                && shown.contains("Main Street Pharmacy") && shown.contains("Renewal available"));
        // Who prescribed it, then the written quantity on its own line.
        String prescribed = ((TextView) details.findViewById(R.id.MedicationBody_PrescribedByAndDate)).getText().toString();
        // The approval date sits between the prefix and the quantity line, so only the two ends
        // are matched.
        assertTrue(prescribed, prescribed.startsWith("Approved by Dana Whitfield, MD on ")
                && prescribed.endsWith("\nQuantity: 1 inhaler"));
    }

    @Test
    public void renewalAtAPickupPharmacyChosenFromTheList() {
        Activity main = openMedicines();
        AppDriver.clickText(main, "Request Renewal");
        // Request Renewal on the list starts the renewal screen as an intent, which AppDriver.show
        // then opens.
        Intent renewIntent = shadowOf(main).getNextStartedActivity();
        Activity renew = AppDriver.show(renewIntent);
        // Only refillable medicines without a pending request are offered; Next waits for a choice.
        assertNull(startingWith(renew, "lisinopril"));
        assertNull(startingWith(renew, "cetirizine"));
        assertFalse(bottomButton(renew).isEnabled());
        AppDriver.clickView(startingWith(renew, "albuterol"));
        AppDriver.clickView(startingWith(renew, "atorvastatin"));
        assertTrue(bottomButton(renew).isEnabled());
        AppDriver.clickText(renew, "Next");

        // The two medicines come from different pharmacies: none is chosen and Submit stays off.
        assertTrue(AppDriver.waitUntil(() -> "Submit Request".contentEquals(bottomButton(renew).getText()), 5000));
        assertEquals("Choose a pickup pharmacy", ((TextView) renew.findViewById(R.id.pharmacy_name)).getText().toString());
        assertFalse(bottomButton(renew).isEnabled());

        AppDriver.clickText(renew, "Change pharmacy");
        Intent pickIntent = shadowOf(renew).getNextStartedActivity();
        Activity pick = AppDriver.show(pickIntent);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(pick.getWindow().getDecorView(), "Downtown Drugstore") != null, 5000));
        View row = AppDriver.findText(pick.getWindow().getDecorView(), "Downtown Drugstore");
        // Climbs from the pharmacy's name to the row holding its select button.
        while (row.findViewById(R.id.selectItemButton) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.selectItemButton).performClick();
        // Selecting finishes the picker with a result.
        assertTrue(pick.isFinishing());
        // The picker's code and data are passed back to the renewal screen, which then shows the
        // chosen pharmacy.
        shadowOf(renew).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Gives the screen time to update; the following assertions check the outcome.
        AppDriver.waitUntil(() -> bottomButton(renew).isEnabled(), 2000);
        assertEquals("Downtown Drugstore", ((TextView) renew.findViewById(R.id.pharmacy_name)).getText().toString());
        assertTrue(bottomButton(renew).isEnabled());

        AppDriver.clickText(renew, "Submit Request");
        assertTrue(AppDriver.screenText(renew) + AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.dialogRoot() != null
                && AppDriver.findText(AppDriver.dialogRoot(), "Your renewal request was sent to your care team.") != null, 10000));
        JsonObject albuterol = renewal("ORD-50102");
        // Both requests go to PHR-300, the ID this test expects for Downtown Drugstore, though the
        // two medicines came from different pharmacies.
        assertEquals("PHR-300", albuterol.get("pharmacyId").getAsString());
        assertEquals("PHR-300", renewal("ORD-50103").get("pharmacyId").getAsString());
    }

    @Test
    public void renewalFromAMedicinesDetailsGoesToItsOwnPharmacy() {
        Activity main = openMedicines();
        AppDriver.clickView(startingWith(main, "albuterol"));
        Activity details = AppDriver.next(main, 5000);
        AppDriver.clickText(details, "Request Renewal");
        Activity renew = AppDriver.next(details, 5000);
        // The medicine is preselected, and its own pharmacy is the pickup pharmacy.
        assertTrue(bottomButton(renew).isEnabled());
        AppDriver.clickText(renew, "Next");
        assertTrue(AppDriver.waitUntil(() -> "Submit Request".contentEquals(bottomButton(renew).getText()), 5000));
        assertEquals("Main Street Pharmacy", ((TextView) renew.findViewById(R.id.pharmacy_name)).getText().toString());
        // Only albuterol is in the request, so atorvastatin appears nowhere on the pharmacy step.
        assertNull(startingWith(renew, "atorvastatin"));

        AppDriver.clickText(renew, "Submit Request");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogRoot() != null
                && AppDriver.findText(AppDriver.dialogRoot(), "Your renewal request was sent to your care team.") != null, 10000));
        assertEquals("PHR-100", renewal("ORD-50102").get("pharmacyId").getAsString());
        // Only albuterol's order gains a renewal; ORD-50103 has none.
        assertNull(renewalOrNull("ORD-50103"));
    }

    @Test
    public void refillListShowsEachMedicinesDescriptionAndRefillsLeft() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        // The medicines list hands the refill list its medicines through Session.
        Medication medication = new Medication();
        medication.setID("MED-1");
        medication.setName("albuterol 90 mcg inhaler");
        medication.setDosageInfo("Inhale 2 puffs as needed");
        medication.setRefillsRemaining("2");
        medication.setCanRefill(true);
        // The Session entry is stored before the refill list opens, since the list reads its
        // medicines from there.
        Session.add(MedRefillListActivity.MEDICATIONS_LIST, new ArrayList<>(Collections.singletonList(medication)));
        Activity refill = AppDriver.show(new Intent(main, MedRefillListActivity.class));
        String shown = AppDriver.screenText(refill);
        // Each text must be followed by a line break in the screen text, so the checks match whole
        // lines, e.g. refillsRemaining 2 shows as 2 refills remaining.
        assertTrue(shown, shown.contains("albuterol 90 mcg inhaler\n") && shown.contains("Inhale 2 puffs as needed\n")
                && shown.contains("2 refills remaining\n"));
    }

    /** Signs in and opens MEDICINES from the drawer; returns the main screen once the list shows. */
    private static Activity openMedicines() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "MEDICINES");
        // Done once the last medicine and the Downtown Drugstore pharmacy both show, so the list
        // has loaded.
        assertTrue(AppDriver.waitUntil(() -> startingWith(main, "atorvastatin") != null
                && AppDriver.findText(main.getWindow().getDecorView(), "Downtown Drugstore") != null, 10000));
        return main;
    }

    private static TextView startingWith(Activity activity, String prefix) {
        return AppDriver.findTextStartingWith(activity.getWindow().getDecorView(), prefix);
    }

    private static TextView bottomButton(Activity activity) {
        TextView button = activity.findViewById(R.id.left_button);
        // Fails with the screen text when the screen has no bottom button.
        assertNotNull(AppDriver.screenText(activity), button);
        return button;
    }

    private static JsonObject renewal(String orderId) {
        JsonObject renewal = renewalOrNull(orderId);
        // Fails with the order ID when no renewal was stored for it.
        assertNotNull("no renewal request for " + orderId, renewal);
        return renewal;
    }

    private static JsonObject renewalOrNull(String orderId) {
        for (JsonElement element : OrionService.patientRecord("WPR1001", "medicationRenewals").getAsJsonArray()) {
            JsonObject renewal = element.getAsJsonObject();
            // Entries without an orderId are skipped instead of failing the lookup; the first
            // match is returned.
            if (renewal.has("orderId") && renewal.get("orderId").getAsString().equals(orderId)) {
                return renewal;
            }
        }
        return null;
    }
}
