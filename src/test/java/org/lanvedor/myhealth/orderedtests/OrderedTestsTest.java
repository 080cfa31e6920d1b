/*
 * Checks the orders and referrals screen against the replacement servers' data. After sign-in, the
 * drawer item loads a list view whose adapter items are the open orders, and tapping one shows its
 * details in the same activity. setUp must run before each test so both replacement services start
 * from their reset state.
 */
package org.lanvedor.myhealth.orderedtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;

import replacement.OrionService;
import replacement.PortalService;

/** Ordered tests and referrals: the list of open orders and an order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderedTestsTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void openOrdersListAndAnOrdersDetails() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "ORDERS & REFERRALS");
        ListView list = main.findViewById(R.id.ordered_tests_list_view);
        // The adapter is filled from a server reply. Waiting (up to 20000 ms) for more than one
        // row keeps the test from reading a list that is still loading or empty.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 20000));

        // The five open orders; the expired Vitamin B12 order is not among them.
        List<String> orders = new ArrayList<>();
        for (OrionOrderedLabTest order : AppDriver.items(list, OrionOrderedLabTest.class)) {
            orders.add(order.getOrderName());
        }
        // Sorted by natural order, because only which orders are present is asserted, not the
        // order the list displays them in.
        orders.sort(null);
        assertEquals(Arrays.asList("Hemoglobin A1c", "Lipid Panel", "MRI Knee Left without Contrast",
                "Physical Therapy Evaluation and Treatment", "Referral to Cardiology"), orders);

        AppDriver.clickText(main, "MRI Knee Left without Contrast");
        // The details page counts as loaded once its comment line is on screen.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Comment: Evaluate for meniscal tear.") != null, 10000));
        String screen = AppDriver.screenText(main);
        for (String shown : new String[]{"MRI Knee Left without Contrast (Order #ORD5002)", "Signed by HADDAD, OMAR", "Alex Rivera",
                "MRN: MRN1001", "Primary Care Palo Alto", "795 El Camino Real", "Diagnoses: Pain in left knee [M25.562]"}) {
            // Matching with the trailing newline makes each expected text match a whole line of
            // the screen text.
            assertTrue(shown + " in\n" + screen, screen.contains(shown + "\n"));
        }
        assertTrue(screen, screen.contains("DOB: 3/12/1984\n"));
    }
}
