package org.lanvedor.myhealth.echeckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import replacement.OrionService;
import replacement.PortalService;

/**
 * E-check-in of alex.rivera's Annual Physical (CSN 30001007) from the visit's details: every step
 * in the app's order with the change each one sends, and the rules on the personal information
 * step and on leaving a check-in halfway. The screen is tall so that every row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ECheckinTest {

    private static final String CHART = "WPR1001";
    private static final String CSN = "30001007";

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void everyStepReachesTheServerAndTheVisitShowsCheckedIn() throws Exception {
        Activity main = openVisit();
        Activity eci = startCheckIn(main);
        // The first page lists every step, starting with personal information. The resumed
        // check-in in the second test lists them without it.
        assertShows(eci, "To eCheck-in, please confirm your personal information, insurance, medicines, allergies, copay, questionnaires and documents.");
        pressBottom(eci, "Next");

        // Personal information: a changed address line
        assertTrue(AppDriver.waitUntil(() -> eci.findViewById(R.id.shc_EcheckinAddressLine2) != null, 10000));
        ((EditText) eci.findViewById(R.id.shc_EcheckinAddressLine2)).setText("Apt 9");
        // Pressing Next on the personal information step sends the changed second address line to
        // the server.
        pressBottom(eci, "Next");

        // Insurance: a new card with the photos of both sides
        waitShows(eci, "+ Add insurance");
        AppDriver.clickText(eci, "+ Add insurance");
        Activity insurance = AppDriver.next(eci, 5000);
        // Waits until the payer field is actually shown, not just inflated, before picking from
        // its list.
        assertTrue(AppDriver.waitUntil(() -> insurance.findViewById(R.id.payor_autocompletetextview) != null
                && insurance.findViewById(R.id.payor_autocompletetextview).isShown(), 10000));
        AutoCompleteTextView company = insurance.findViewById(R.id.payor_autocompletetextview);
        AppDriver.pickFromList(company, "Aetna");
        ((EditText) insurance.findViewById(R.id.member_number_edittext)).setText("AET555111");
        ((EditText) insurance.findViewById(R.id.group_number_edittext)).setText("GRP42");
        // Both card sides get a photo, and the server record is later required to hold cardFront
        // and cardBack.
        attachPhoto(insurance, R.id.front_insurance_photo_view, "front");
        attachPhoto(insurance, R.id.back_insurance_photo_view, "back");
        pressBottom(insurance, "Submit");
        // After Submit the insurance screen finishes itself. Its result is then delivered to the
        // check-in, which lists the new payer.
        assertTrue(AppDriver.waitUntil(insurance::isFinishing, 10000));
        AppDriver.deliverResult(eci, insurance);
        waitShows(eci, "Aetna");
        pressBottom(eci, "Next");

        // Medicines: one added from a search, one asked to be removed, a new pharmacy for the visit
        waitShows(eci, "+ Add a medicine");
        AppDriver.clickText(eci, "+ Add a medicine");
        Activity addMedicine = AppDriver.next(eci, 5000);
        ((EditText) addMedicine.findViewById(R.id.search_keyword)).setText("omepra");
        pressBottom(addMedicine, "Search");
        waitShows(addMedicine, "omeprazole 20 mg capsule");
        AppDriver.clickText(addMedicine, "omeprazole 20 mg capsule");
        pressBottom(addMedicine, "Next");
        pressBottom(addMedicine, "Submit");
        // Dismissing the success dialog closes the add screen and hands its result back, so the
        // new medicine appears in the check-in's list.
        closeSuccess(eci, addMedicine, "Your request to add the medicine was sent to your care team.");
        waitShows(eci, "omeprazole 20 mg capsule");

        // Matched by prefix because the row's text continues past the medicine name. tapRemove
        // climbs from that text to the row holding a remove button.
        tapRemove(AppDriver.findTextStartingWith(root(eci), "cetirizine 10 mg tablet"));
        // Confirming with "Yes" opens a separate remove screen whose Submit sends the request.
        tapDialog("Yes");
        Activity removeMedicine = AppDriver.next(eci, 5000);
        pressBottom(removeMedicine, "Submit");
        closeSuccess(eci, removeMedicine, "Your request to remove the medicine was sent to your care team.");
        waitShows(eci, "Asked to remove");

        AppDriver.clickText(eci, "+ Add a pharmacy");
        Activity pharmacy = AppDriver.next(eci, 5000);
        // the search page is laid out once the patient's ZIP code has come from the server
        assertTrue(AppDriver.waitUntil(() -> pharmacy.findViewById(R.id.search_keyword) != null, 10000));
        ((EditText) pharmacy.findViewById(R.id.search_keyword)).setText("University");
        ((EditText) pharmacy.findViewById(R.id.search_zipcode_input)).setText("94301");
        pressBottom(pharmacy, "Search");
        waitShows(pharmacy, "University Avenue Pharmacy");
        AppDriver.clickText(pharmacy, "University Avenue Pharmacy");
        pressBottom(pharmacy, "Add");
        // Adding the pharmacy sets it as the pharmacy for this visit, checked later as
        // encounterPharmacyId.
        closeSuccess(eci, pharmacy, "The pharmacy was added to your list.");
        waitShows(eci, "University Avenue Pharmacy");
        pressBottom(eci, "Next");

        // Allergies: one added with two reactions, one asked to be removed
        waitShows(eci, "+ Add an allergy");
        AppDriver.clickText(eci, "+ Add an allergy");
        Activity addAllergy = AppDriver.next(eci, 5000);
        ((EditText) addAllergy.findViewById(R.id.search_edit_text)).setText("Code");
        pressBottom(addAllergy, "Search");
        waitShows(addAllergy, "Codeine");
        AppDriver.clickText(addAllergy, "Codeine");
        pressBottom(addAllergy, "Next");
        waitShows(addAllergy, "Hives");
        AppDriver.clickText(addAllergy, "Hives");
        // Two reactions are selected in order, and the server must later list them in that same
        // order.
        AppDriver.clickText(addAllergy, "Rash");
        pressBottom(addAllergy, "Next");
        pressBottom(addAllergy, "Submit");
        closeSuccess(eci, addAllergy, "Your request to add the allergy was sent to your care team.");
        waitShows(eci, "Codeine");

        // The allergy row matches "Latex" exactly; its confirmation button reads "OK" rather than
        // "Yes".
        tapRemove(AppDriver.findText(root(eci), "Latex"));
        tapDialog("OK");
        Activity removeAllergy = AppDriver.next(eci, 5000);
        pressBottom(removeAllergy, "Submit");
        closeSuccess(eci, removeAllergy, "Your request to remove the allergy was sent to your care team.");
        waitShows(eci, "Asked to remove");
        pressBottom(eci, "Next");

        // Copay with the saved card: a two-digit security code is not taken
        assertTrue(AppDriver.waitUntil(() -> eci.findViewById(R.id.BillPayment_txtCvv) != null, 10000));
        // The copay amount comes from the visit's data on the server.
        assertShows(eci, "$30.00");
        EditText securityCode = eci.findViewById(R.id.BillPayment_txtCvv);
        securityCode.setText("12");
        // With only two digits the bottom button stays disabled, so the step cannot be passed.
        assertFalse("Next with security code 12", bottomButton(eci).isEnabled());
        securityCode.setText("123");
        pressBottom(eci, "Next");

        // Questionnaires: the page's form posted as the browser would, then the answer's refresh to the
        // workflow's end loaded as the web view would: its client asked first, then the page load
        assertTrue(AppDriver.waitUntil(() -> eci.findViewById(R.id.questionnaire_webview) != null
                && shadowOf((WebView) eci.findViewById(R.id.questionnaire_webview)).getLastLoadedUrl() != null, 10000));
        WebView form = eci.findViewById(R.id.questionnaire_webview);
        // The questionnaire page's URL is taken from the web view. Because no JavaScript runs, the
        // form is posted to it directly, as a browser would submit it.
        String pageUrl = shadowOf(form).getLastLoadedUrl();
        String reply = post(pageUrl, "qnr=QNR-107&q1=No&q2=Yes&q3=Knee+pain");
        assertTrue(reply, reply.contains("were sent"));
        // Pulls the URL out of the reply's meta refresh tag, turns &amp; back into &, and resolves
        // it against the page URL. For example, url=x?a=1&amp;b=2 becomes x?a=1&b=2 under the
        // page's directory.
        String end = new URL(new URL(pageUrl), reply.replaceAll("(?s).*http-equiv=\"refresh\" content=\"0; url=([^\"]+)\".*", "$1")
                .replace("&amp;", "&")).toString();
        // The web view's client must return false for the end URL, meaning it lets the web view
        // load it instead of handling it itself.
        assertFalse(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, end));
        // The page-load callbacks run before loadUrl, following the order given above: the client
        // is asked first, then the page loads.
        shadowOf(form).performSuccessfulPageLoadClientCallbacks();
        form.loadUrl(end);
        waitShows(eci, "All questionnaires are complete. Tap Next to continue.");
        pressBottom(eci, "Next");

        // Documents: the consent's required box left empty once, then both documents signed
        waitShows(eci, "Consent to Treat");
        // firstEmpty is true only for the consent, whose AgreeToTreatment checkbox is required;
        // the other document has no fields.
        signDocument(eci, "Consent to Treat", "[{\"name\":\"AgreeToTreatment\",\"type\":\"1\",\"checkboxValue\":\"1\"}]", true);
        signDocument(eci, "Financial Responsibility Agreement", "[]", false);
        waitShows(eci, "All documents are signed. Tap Done to complete eCheck-in.");
        pressBottom(eci, "Done");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findTextStartingWith(AppDriver.dialogRoot(), "Thank you. eCheck-in is complete.") != null, 10000));
        // Dismissing the completion dialog is what lets the check-in finish; its result then
        // refreshes the visit details.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AppDriver.waitUntil(eci::isFinishing, 5000));
        AppDriver.deliverResult(main, eci);

        // The visit shows checked in: no check-in button, the header of a completed check-in
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> !main.findViewById(R.id.start_checkin_button).isShown()
                && completedHeader(main), 15000));

        JsonObject visit = appointment();
        // A completed check-in leaves the visit and every one of its steps at the same status
        // value, "5".
        assertEquals("5", visit.get("echeckInStatus").getAsString());
        for (JsonElement step : visit.getAsJsonArray("echeckInStepsStatus")) {
            assertEquals(step.toString(), "5", step.getAsJsonObject().get("status").getAsString());
        }
        JsonObject address = OrionService.patientEntry("P1001").getAsJsonObject("address");
        // The second address line sits at index 1 of addressLines.
        assertEquals("Apt 9", address.getAsJsonArray("addressLines").get(1).getAsString());
        JsonObject coverage = find(OrionService.patientRecord(CHART, "insuranceCoverages"), "payorName", "Aetna");
        assertEquals("AET555111", coverage.get("memberId").getAsString());
        assertTrue(coverage.has("cardFront") && coverage.has("cardBack"));
        // The added medicine and the one asked to be removed carry different update status values,
        // 1 and 3. The allergies below use the same pair.
        assertEquals("1", updateStatus(find(OrionService.patientRecord(CHART, "prescriptions"), "Name", "omeprazole 20 mg capsule"), "ClinicalUpdateInformation"));
        assertEquals("3", updateStatus(find(OrionService.patientRecord(CHART, "prescriptions"), "Name", "cetirizine 10 mg tablet"), "ClinicalUpdateInformation"));
        assertEquals("PHR-400", visit.get("encounterPharmacyId").getAsString());
        JsonObject codeine = allergy("Codeine");
        assertEquals("1", updateStatus(codeine, "UpdateInformation"));
        // Reactions are compared as exact JSON, so their order and field names must match what the
        // app sent.
        assertEquals("[{\"Value\":\"1\",\"Title\":\"Hives\"},{\"Value\":\"4\",\"Title\":\"Rash\"}]", codeine.get("ReactionList").toString());
        assertEquals("3", updateStatus(allergy("Latex"), "UpdateInformation"));
        assertEquals("PAID", visit.getAsJsonObject("copay").get("paymentStatus").getAsString());
        assertTrue(PortalService.visitRecord(CHART, CSN).getAsJsonArray("questionnaires").get(0).getAsJsonObject().get("filled").getAsBoolean());
        // Both documents signed during the check-in are marked signed on the server.
        for (String id : new String[]{"ESIG-1001-1", "ESIG-1001-2"}) {
            assertEquals(id, "true", find(OrionService.patientRecord(CHART, "esignatureDocuments"), "documentId", id).get("isSigned").getAsString());
        }
    }

    @Test
    public void personalInformationNeedsAZipCodeAndALeftCheckInGoesOnWhereItStopped() {
        Activity main = openVisit();
        Activity eci = startCheckIn(main);
        pressBottom(eci, "Next");
        assertTrue(AppDriver.waitUntil(() -> eci.findViewById(R.id.shc_EcheckinZipCode) != null, 10000));
        EditText zip = eci.findViewById(R.id.shc_EcheckinZipCode);
        TextInputLayout zipLayout = eci.findViewById(R.id.shc_EcheckinZipCode_layout);

        // Clearing the ZIP shows the required-field error and disables the bottom button.
        zip.setText("");
        assertEquals(eci.getString(R.string.requiredFieldError), String.valueOf(zipLayout.getError()));
        assertFalse(bottomButton(eci).isEnabled());
        // Three digits are not a valid ZIP, so the error changes to the invalid-ZIP message and
        // the button stays disabled.
        zip.setText("943");
        assertEquals(eci.getString(R.string.invalidZipCodeError), String.valueOf(zipLayout.getError()));
        assertFalse(bottomButton(eci).isEnabled());
        zip.setText("94305");
        // A five-digit ZIP clears the error and enables the button.
        assertTrue(zipLayout.getError() == null && bottomButton(eci).isEnabled());
        pressBottom(eci, "Next");
        waitShows(eci, "+ Add insurance");
        // The new ZIP reached the server when the step was left with Next.
        assertEquals("94305", OrionService.patientEntry("P1001").getAsJsonObject("address").get("zipCode").getAsString());

        // Leaving now keeps the finished step; the visit offers to continue with the others only
        shadowOf(eci).clickMenuItem(R.id.schedule_cancel);
        assertTrue(eci.isFinishing());
        AppDriver.deliverResult(main, eci);
        String continueTitle = main.getString(R.string.continue_checkin_title);
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.findText(root(main), continueTitle) != null, 15000));
        // The partial check-in leaves echeckInStatus at "4", not the "5" of a completed one.
        assertEquals("4", appointment().get("echeckInStatus").getAsString());
        Activity again = startCheckIn(main);
        // The resumed check-in's opening text drops the finished personal information step, and
        // its first Next leads straight to insurance.
        assertShows(again, "To eCheck-in, please confirm your insurance, medicines, allergies, copay, questionnaires and documents.");
        pressBottom(again, "Next");
        waitShows(again, "+ Add insurance");
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in as alex.rivera, opens VISITS and the Annual Physical's details. */
    private static Activity openVisit() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "VISITS");
        // Waits for the "Upcoming" section before looking for the visit's row.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.findText(root(main), "Upcoming") != null, 20000));
        AppDriver.clickView(AppDriver.findText(root(main), "Annual Physical"));
        // The check-in button must be shown, not only present, before startCheckIn clicks it.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.start_checkin_button) != null
                && main.findViewById(R.id.start_checkin_button).isShown(), 15000));
        return main;
    }

    /** Taps the visit's check-in button and returns the check-in screen on its first page. */
    private static Activity startCheckIn(Activity main) {
        main.findViewById(R.id.start_checkin_button).performClick();
        // Waits up to 15 s for the check-in screen started from the visit's details, and checks
        // its class.
        Activity eci = AppDriver.next(main, 15000);
        assertEquals(ECheckinActivity.class, eci.getClass());
        waitShows(eci, "Tap Next to begin.");
        return eci;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void assertShows(Activity activity, String text) {
        assertNotNull(text + "\n" + AppDriver.screenText(activity), AppDriver.findText(root(activity), text));
    }

    private static void waitShows(Activity activity, String text) {
        assertTrue(text + "\n" + AppDriver.screenText(activity) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.findText(root(activity), text) != null, 10000));
    }

    /**
     * Every workflow screen here uses left_button as its single bottom action button, and the
     * button's title changes from step to step.
     */
    private static TextView bottomButton(Activity activity) {
        return activity.findViewById(R.id.left_button);
    }

    /** Taps the workflow's bottom button once it shows the title and is enabled. */
    private static void pressBottom(Activity activity, String title) {
        // Requiring the expected title as well as the enabled state keeps the test from pressing
        // the previous step's button before the next step has loaded.
        assertTrue(title + "\n" + AppDriver.screenText(activity) + AppDriver.dialogText(), AppDriver.waitUntil(() -> bottomButton(activity) != null
                && title.contentEquals(bottomButton(activity).getText()) && bottomButton(activity).isEnabled(), 10000));
        AppDriver.clickView(bottomButton(activity));
    }

    /**
     * Waits up to 5 s for the text in the current dialog, then clicks that view.
     */
    private static void tapDialog(String text) {
        assertTrue(text + AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), text) != null, 5000));
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), text));
    }

    /** Taps the remove button of the list row that shows the text. */
    private static void tapRemove(TextView name) {
        View row = name;
        // Climbs parent by parent from the text until a view contains remove_btn. That first
        // ancestor is taken as the row, so its own remove button is clicked.
        while (row.findViewById(R.id.remove_btn) == null) {
            row = (View) row.getParent();
        }
        AppDriver.clickView(row.findViewById(R.id.remove_btn));
    }

    /** Closes the success message of a step's screen and hands its result to the check-in. */
    private static void closeSuccess(Activity eci, Activity child, String message) {
        // The success message appears in a dialog over the child screen. Dismissing it makes the
        // child finish, and its result is then delivered to the check-in.
        assertTrue(AppDriver.screenText(child) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), message) != null, 10000));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AppDriver.waitUntil(child::isFinishing, 5000));
        AppDriver.deliverResult(eci, child);
    }

    /** Picks a picture (front or back) from the gallery for that side of the card, as the picker returns it. */
    private static void attachPhoto(Activity insurance, int sideId, String name) throws Exception {
        View side = insurance.findViewById(sideId);
        // Tapping the side's instructions opens the attach menu, where the choose-photo entry
        // starts the gallery picker.
        AppDriver.clickView(side.findViewById(R.id.card_instructions_textview));
        tapDialog(insurance.getString(R.string.attach_addmenuchoosephoto));
        // The picker intent is taken from the activities started for a result and must be
        // ACTION_GET_CONTENT.
        Intent pick = shadowOf(insurance).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(insurance.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 40 by 25 PNG into the cache directory as the picked image.
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's Uri as the picker's RESULT_OK data, which the insurance screen then
        // loads for that side.
        shadowOf(insurance).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once the photo is attached, the side's label reads "Front photo" or "Back photo".
        String shown = "front".equals(name) ? "Front photo" : "Back photo";
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(side, shown) != null, 5000));
    }

    /**
     * Opens the document from the check-in's list, scrolls to its end, taps Accept and Sign and
     * Submit, answering for the page's script through its bridge (Robolectric runs no JavaScript):
     * the values filled in, then the signed HTML. With firstEmpty, the required field is first left
     * empty, which the screen refuses.
     */
    private static void signDocument(Activity eci, String title, String values, boolean firstEmpty) throws Exception {
        AppDriver.clickText(eci, title);
        Activity document = AppDriver.next(eci, 5000);
        assertTrue(AppDriver.waitUntil(() -> document.findViewById(R.id.webView) != null
                && shadowOf((WebView) document.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null, 10000));
        WebView page = document.findViewById(R.id.webView);
        // The document is loaded through loadDataWithBaseURL, and its data must contain the title,
        // proving the tapped document was opened.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(title));
        page.scrollTo(0, 500);
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        if (firstEmpty) {
            tapEnabled(document, "Accept and Sign");
            // An empty values array leaves the required field unanswered, so the screen shows its
            // refusal dialog instead of going on.
            AppDriver.callBridge(bridge, "getUpdatedValues", "[]");
            assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Please fill in all required fields before signing.") != null, 5000));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After the refusal the button is tapped again, and this time the real values are sent.
        tapEnabled(document, "Accept and Sign");
        AppDriver.callBridge(bridge, "getUpdatedValues", values);
        tapEnabled(document, "Submit");
        AppDriver.callBridge(bridge, "updateHtmlNative", "<div id=\"main\"><h2>" + title + "</h2><p>Signed</p></div>");
        assertTrue(AppDriver.waitUntil(document::isFinishing, 10000));
        AppDriver.deliverResult(eci, document);
        // Once signed, the document drops out of the check-in's list, which is what the wait for
        // the missing title checks.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(root(eci), title) == null, 10000));
    }

    /** Taps the button with the text once it shows enabled (Accept and Sign: once the end is reached). */
    private static void tapEnabled(Activity activity, String text) {
        assertTrue(text + "\n" + AppDriver.screenText(activity), AppDriver.waitUntil(() -> AppDriver.findText(root(activity), text) != null
                && AppDriver.findText(root(activity), text).isEnabled(), 10000));
        AppDriver.clickText(activity, text);
    }

    /**
     * Either header counts as completed: ready for the appointment, or not configured for arrival.
     */
    private static boolean completedHeader(Activity main) {
        CharSequence header = ((TextView) main.findViewById(R.id.workflow_header_textview)).getText();
        return main.getString(R.string.ready_for_apmt_text).contentEquals(header)
                || main.getString(R.string.not_configured_for_earrival_text).contentEquals(header);
    }

    /** POST of a form to the page, as the web view's browser would. */
    private static String post(String url, String form) throws Exception {
        // Sends the form URL-encoded in a POST body and returns the response body as UTF-8. An
        // error status makes getInputStream throw, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject appointment() {
        return find(OrionService.patientRecord(CHART, "appointments"), "csn", CSN);
    }

    /**
     * Returns the first element whose key's string value equals value. If none matches, it throws
     * AssertionError carrying the whole list for diagnosis.
     */
    private static JsonObject find(JsonElement list, String key, String value) {
        for (JsonElement element : list.getAsJsonArray()) {
            if (value.equals(element.getAsJsonObject().get(key).getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    private static JsonObject allergy(String name) {
        for (JsonElement element : OrionService.patientRecord(CHART, "allergyList").getAsJsonArray()) {
            // Each allergy entry keeps its fields under LocalItem, and that inner object is what
            // gets returned.
            JsonObject item = element.getAsJsonObject().getAsJsonObject("LocalItem");
            if (name.equals(item.get("Name").getAsString())) {
                return item;
            }
        }
        throw new AssertionError("no allergy " + name);
    }

    private static String updateStatus(JsonObject item, String key) {
        // Reads key.Status.Value, where key is ClinicalUpdateInformation for medicines and
        // UpdateInformation for allergies.
        return item.getAsJsonObject(key).getAsJsonObject("Status").get("Value").getAsString();
    }
}
