package epic.mychart.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;
import replacement.PortalService;

/** Insurance (issue 11): the menu's INSURANCE item, the coverages and a coverage's ID card. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    /** The ID card page the details screen shows, once its web view has been given one. */
    private static String idCard(Activity details) {
        WebView card = details.findViewById(R.id.wp_idCard);
        assertTrue(AppDriver.screenText(details), AppDriver.waitUntil(
                () -> card.getVisibility() == View.VISIBLE && shadowOf(card).getLastLoadData() != null, 15000));
        return shadowOf(card).getLastLoadData().data;
    }

    @Test
    public void menuInsuranceListsCoveragesAndOpensAnIdCard() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "INSURANCE");
        Activity insurance = AppDriver.next(main, 5000);
        assertEquals(InsuranceActivity.class, insurance.getClass());
        assertTrue(AppDriver.screenText(insurance), AppDriver.waitUntil(
                () -> AppDriver.findText(insurance.getWindow().getDecorView(), "Delta Dental PPO") != null, 15000));
        assertTrue(AppDriver.screenText(insurance).contains("Member ID: XEB123456789"));

        AppDriver.clickText(insurance, "Blue Shield PPO");
        Activity details = AppDriver.next(insurance, 5000);
        String card = idCard(details);
        assertTrue(card, card.contains("Blue Shield of California") && card.contains("Member ID: XEB123456789")
                && card.contains("Group: G-77100") && card.contains("tel:800-555-0150"));
        assertTrue("the card's photos", card.contains("alt=\"cardFront\"") && card.contains("alt=\"cardBack\""));
    }

    /**
     * With a single coverage (Alex's child Sam, chosen in the menu's patients), the list is
     * skipped: that coverage's card opens at once and the list closes.
     */
    @Test
    public void aSingleCoverageOpensItsCardDirectly() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "Sam Rivera");
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Sam Rivera") != null, 10000);
        AppDriver.clickDrawerItem(main, "INSURANCE");
        Activity insurance = AppDriver.next(main, 5000);
        Activity details = AppDriver.next(insurance, 15000);
        assertEquals(CoverageDetailsActivity.class, details.getClass());
        assertTrue(insurance.isFinishing());
        assertTrue(idCard(details).contains("Member ID: XEB123456790"));
    }
}
