/*
 * Exercises the insurance screens under Robolectric by signing in as alex.rivera, driving the app
 * through AppDriver, and checking the shown text, the ID card page a web view is given, and the
 * coverage records OrionService keeps. setUp resets both services before each test so a photo
 * saved in one test is not seen by the next. idCard waits until the details screen's card web view
 * is visible and loaded, then hands back that page's HTML for content checks. The photo test walks
 * VISITS into e-check-in, with pressNext moving between steps, and answers the gallery request
 * itself before saving.
 */
package epic.mychart.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.OrionService;
import replacement.PortalService;

/**
 * Insurance: the menu's INSURANCE item (the menu's UpdateInsurance entry; the link
 * epichttp://insurance opens the same screen), the coverages and a coverage's ID card; and the
 * card's photos, which the app updates from the insurance step of e-check-in.
 */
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
        // Waits for both visibility and loaded data, so the returned HTML is the card actually on
        // screen.
        assertTrue(AppDriver.screenText(details), AppDriver.waitUntil(
                () -> card.getVisibility() == View.VISIBLE && shadowOf(card).getLastLoadDataWithBaseURL() != null, 15000));
        return shadowOf(card).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void menuInsuranceListsCoveragesAndOpensAnIdCard() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "INSURANCE");
        // Tapping the drawer item starts a new activity, which must be InsuranceActivity.
        Activity insurance = AppDriver.next(main, 5000);
        assertEquals(InsuranceActivity.class, insurance.getClass());
        assertTrue(AppDriver.screenText(insurance), AppDriver.waitUntil(
                () -> AppDriver.findText(insurance.getWindow().getDecorView(), "Delta Dental PPO") != null, 15000));
        // The list row already shows the coverage's member ID before any card is opened.
        assertTrue(AppDriver.screenText(insurance).contains("Member ID: XEB123456789"));

        AppDriver.clickText(insurance, "Blue Shield PPO");
        Activity details = AppDriver.next(insurance, 5000);
        String card = idCard(details);
        assertTrue(card, card.contains("Blue Shield of California") && card.contains("Member ID: XEB123456789")
                && card.contains("Group: G-77100") && card.contains("tel:800-555-0150"));
        // The card's two photos are identified by their alt attributes in the page.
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
        // No tap happens between the two next calls: the list itself starts the details for its
        // only coverage and then finishes.
        Activity details = AppDriver.next(insurance, 15000);
        assertEquals(CoverageDetailsActivity.class, details.getClass());
        assertTrue(insurance.isFinishing());
        assertTrue(idCard(details).contains("Member ID: XEB123456790"));
    }

    /** A card on file opens in the document viewer: it loads the server's link to that document. */
    @Test
    public void aCardOnFileOpensInTheDocumentViewer() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        Activity viewer = AppDriver.show(MyChartTiffViewerActivity.makeMyChartTiffViewerIntent(main, "DOC-1001-1F"));
        WebView page = viewer.findViewById(R.id.webview);
        // The wait ends on either outcome, finishing or loading, so the following assertion can
        // tell which happened.
        assertTrue(AppDriver.waitUntil(() -> viewer.isFinishing() || shadowOf(page).getLastLoadedUrl() != null, 15000));
        assertFalse(viewer.isFinishing());
        // The viewer loads a login link carrying a token for document DOC-1001-1F.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/Authentication/Login?token="));
    }

    /**
     * Updating the card's photos: VISITS, the Annual Physical, eCheck-in; on the insurance step the
     * Blue Shield PPO's "Card photos", a new front photo from the gallery, Save. The server keeps
     * the new picture as the coverage's front photo. The screen is tall so that every visit row is laid out.
     */
    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void cardPhotosUpdateFromTheCheckInsInsuranceStep() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main.getWindow().getDecorView(), "Annual Physical"), 20000));
        AppDriver.clickView(AppDriver.findText(main.getWindow().getDecorView(), "Annual Physical"));
        // The start button shows only once the visit's details are laid out.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.start_checkin_button) != null
                && main.findViewById(R.id.start_checkin_button).isShown(), 15000));
        main.findViewById(R.id.start_checkin_button).performClick();
        Activity eci = AppDriver.next(main, 15000);
        assertTrue(AppDriver.waitUntil(() -> shows(eci.getWindow().getDecorView(), "Tap Next to begin."), 15000));
        // The first Next leaves the opening step, the second leaves the address step, which lands
        // on the insurance step.
        pressNext(eci);
        assertTrue(AppDriver.waitUntil(() -> eci.findViewById(R.id.shc_EcheckinAddressLine2) != null, 15000));
        pressNext(eci);
        assertTrue(AppDriver.screenText(eci), AppDriver.waitUntil(() -> shows(eci.getWindow().getDecorView(), "Blue Shield PPO"), 15000));
        View row = AppDriver.findText(eci.getWindow().getDecorView(), "Blue Shield PPO");
        // Climbs from the coverage's name to the row view holding its Card photos button.
        while (row.findViewById(R.id.insurance_card_photos_button) == null) {
            row = (View) row.getParent();
        }
        AppDriver.clickView(row.findViewById(R.id.insurance_card_photos_button));

        // The photos screen is a fragment found by its tag; its root view scopes the later lookups
        // so they find its own buttons.
        View photos = ((FragmentActivity) eci).getSupportFragmentManager().findFragmentByTag("UPDATE_INSURANCE_CARD_PHOTOS_FRAGMENT").getView();
        View front = photos.findViewById(R.id.front_insurance_photo_view);
        assertTrue(AppDriver.waitUntil(() -> shows(front, "Front photo"), 15000));
        AppDriver.clickView(front.findViewById(R.id.edit_card_button));
        String choose = eci.getString(R.string.attach_addmenuchoosephoto);
        assertTrue(AppDriver.dialogText(), AppDriver.waitUntil(() -> shows(AppDriver.dialogRoot(), choose), 5000));
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), choose));
        // The gallery is not opened; the request intent is captured and answered with a file URI
        // pointing at a freshly written 60 by 38 PNG in the cache.
        Intent pick = shadowOf(eci).getNextStartedActivityForResult().intent;
        File picture = new File(eci.getCacheDir(), "new-front.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 38, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(eci).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Save stays disabled until a new photo is in place, hence the wait.
        assertTrue("Save is enabled by the new photo", AppDriver.waitUntil(() -> photos.findViewById(R.id.save_button).isEnabled(), 10000));
        AppDriver.clickView(photos.findViewById(R.id.save_button));

        String saved = eci.getString(R.string.insurance_update_photos_success_message);
        assertTrue(AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.dialogWith(saved) != null, 15000));
        // Scans the Orion coverages for COV-1001-1 and keeps its cardFront object.
        JsonObject cardFront = null;
        for (JsonElement coverage : OrionService.patientRecord("WPR1001", "insuranceCoverages").getAsJsonArray()) {
            if (coverage.getAsJsonObject().get("coverageID").getAsString().equals("COV-1001-1")) {
                cardFront = coverage.getAsJsonObject().getAsJsonObject("cardFront");
            }
        }
        // The stored imageData must equal the Base64 of the exact PNG bytes written above, so the
        // photo reaches the server byte for byte.
        assertTrue("the server holds the new front photo", Base64.getEncoder().encodeToString(Files.readAllBytes(picture.toPath()))
                .equals(cardFront.get("imageData").getAsString()));
    }

    private static boolean shows(View root, String text) {
        return AppDriver.findText(root, text) != null;
    }

    /** Taps the check-in's Next button once it is enabled. */
    private static void pressNext(Activity eci) {
        // Checks the label and enabled state as well as presence, so the tap lands only once this
        // step's Next is ready.
        assertTrue(AppDriver.screenText(eci), AppDriver.waitUntil(() -> eci.findViewById(R.id.left_button) != null
                && "Next".contentEquals(((android.widget.TextView) eci.findViewById(R.id.left_button)).getText())
                && eci.findViewById(R.id.left_button).isEnabled(), 15000));
        AppDriver.clickView(eci.findViewById(R.id.left_button));
    }
}
