package org.lanvedor.myhealth.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.questionnaires.PreLoginQuestionnairesActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.echeckin.ESignDocumentActivity;
import org.lanvedor.myhealth.procedures.ProcedureFragmentHostActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.OrionService;

/**
 * Documents to sign: before login from the link of a document e-mail (checked against the birth
 * date and ZIP code), and after login from the DOCUMENTS menu; the link of a questionnaire e-mail.
 * A link is opened as the device opens it: the VIEW intent goes to the activity the manifest's
 * filters resolve it to, in an app not yet running. Robolectric runs no JavaScript, so the tests
 * answer for the document page's script through its bridge ("android").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DocumentsTest {

    private static final String CHART = "WPR1001";

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        OrionService.reset();
    }

    @Test
    public void documentLinkAsksBirthDateAndZipThenSignsBeforeLogin() throws Exception {
        Activity documents = verifyLink("https://myhealth.example/econsent?token=ECONSENT-P1001-7Q2X&env=prod",
                PreLoginDocumentsActivity.class, R.id.submit_button);
        waitShows(documents, "Telehealth Consent");
        assertNotNull(AppDriver.findText(root(documents), "Notice of Privacy Practices Acknowledgment"));

        AppDriver.clickText(documents, "Telehealth Consent");
        Activity sign = AppDriver.next(documents, 5000);
        assertEquals(PreLoginESignDocumentActivity.class, sign.getClass());
        sign(sign, "Telehealth Consent", "[{\"name\":\"CallbackPhone\",\"type\":\"3\",\"freeTextValue\":\"650-555-0199\"}]");
        AppDriver.deliverResult(documents, sign);
        waitShows(documents, "Signed");

        JsonObject signed = document("ESIG-1001-4");
        assertEquals("true", signed.get("isSigned").getAsString());
        assertEquals("650-555-0199", signed.getAsJsonArray("savedDataFields").get(0).getAsJsonObject().get("freeTextValue").getAsString());
        assertEquals("false", document("ESIG-1001-3").get("isSigned").getAsString());
    }

    @Test
    public void questionnaireLinkAsksBirthDateAndZipThenShowsTheVisitsQuestionnaire() throws Exception {
        Activity questionnaires = verifyLink("https://myhealth.example/qnr?token=QNR-P1001-8W3D&env=prod",
                PreLoginQuestionnairesActivity.class, R.id.bottom_button);
        WebView page = questionnaires.findViewById(R.id.webView);
        assertTrue(AppDriver.screenText(questionnaires), AppDriver.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 10000));
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Pre-visit health questionnaire"));
        assertFalse(html, html.contains("Skin history"));
    }

    @Test
    public void documentFromTheMenuIsSignedAndListedAsSigned() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "DOCUMENTS");
        waitShows(main, "Notice of Privacy Practices Acknowledgment");
        assertEquals(1, count(root(main), "Signed"));

        AppDriver.clickText(main, "Notice of Privacy Practices Acknowledgment");
        Activity sign = AppDriver.next(main, 5000);
        assertEquals(ESignDocumentActivity.class, sign.getClass());
        sign(sign, "Notice of Privacy Practices Acknowledgment", "[]");
        AppDriver.deliverResult(main, sign);

        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> count(root(main), "Signed") == 2, 10000));
        assertEquals("true", document("ESIG-1001-3").get("isSigned").getAsString());
        assertEquals("Alex Rivera", document("ESIG-1001-3").get("signedBy").getAsString());
    }

    /** Documents of one visit, opened as a procedure's documents task opens them: after signing, the list keeps to that visit. */
    @Test
    public void visitDocumentSignedKeepsTheVisitsList() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        Activity documents = AppDriver.show(new Intent(main, ProcedureFragmentHostActivity.class)
                .putExtra("FragmentType", ProcedureFragmentHostActivity.FragmentToHostType.DocumentsFragment)
                .putExtra("CSN", "30001007"));
        waitShows(documents, "Financial Responsibility Agreement");

        AppDriver.clickText(documents, "Financial Responsibility Agreement");
        Activity sign = AppDriver.next(documents, 5000);
        sign(sign, "Financial Responsibility Agreement", "[]");
        AppDriver.deliverResult(documents, sign);
        waitShows(documents, "Signed");
        assertNotNull(AppDriver.findText(root(documents), "Consent to Treat"));
        assertNull(AppDriver.findText(root(documents), "Notice of Privacy Practices Acknowledgment"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Opens the link as the device does: the screen the VIEW intent resolves to, created and shown. */
    private static Activity openLink(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity takes " + url, target);
        return AppDriver.show(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
    }

    /**
     * Opens the link, checks the screen it leads to, submits a wrong birth date, which shows the error,
     * then the right one; the screen.
     */
    private static Activity verifyLink(String url, Class<? extends Activity> screenClass, int submit) {
        Activity screen = AppDriver.next(openLink(url), 10000);
        assertEquals(screenClass, screen.getClass());
        enterBirthDateAndZip(screen, 13, submit);
        waitShows(screen, "The date of birth or ZIP code does not match our records. Please try again.");
        enterBirthDateAndZip(screen, 12, submit);
        return screen;
    }

    /** Picks the birth date (March of 1984, the day given: Alex Rivera's is the 12th), types the ZIP code and submits. */
    private static void enterBirthDateAndZip(Activity screen, int day, int submit) {
        screen.findViewById(R.id.dob_edittext).performClick();
        AppDriver.pickDate(1984, 3, day);
        ((EditText) screen.findViewById(R.id.zipcode_edittext)).setText("94301");
        screen.findViewById(submit).performClick();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void waitShows(Activity activity, String text) {
        assertTrue(text + "\n" + AppDriver.screenText(activity) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.findText(root(activity), text) != null, 10000));
    }

    /**
     * Scrolls the document to its end, taps Accept and Sign and Submit, answering for the page's
     * script through its bridge: the values filled in, then the signed HTML.
     */
    private static void sign(Activity sign, String title, String values) throws Exception {
        assertTrue(AppDriver.waitUntil(() -> sign.findViewById(R.id.webView) != null
                && shadowOf((WebView) sign.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null, 10000));
        WebView page = sign.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(title));
        page.scrollTo(0, 500);
        Object bridge = shadowOf(page).getJavascriptInterface("android");
        tapEnabled(sign, "Accept and Sign");
        AppDriver.callBridge(bridge, "getUpdatedValues", values);
        tapEnabled(sign, "Submit");
        AppDriver.callBridge(bridge, "updateHtmlNative", "<div id=\"main\"><h2>" + title + "</h2><p>Signed</p></div>");
        assertTrue(AppDriver.screenText(sign) + AppDriver.dialogText(), AppDriver.waitUntil(sign::isFinishing, 10000));
    }

    /** Taps the button with the text once it shows enabled (Accept and Sign: once the end is reached). */
    private static void tapEnabled(Activity activity, String text) {
        assertTrue(text + "\n" + AppDriver.screenText(activity), AppDriver.waitUntil(() -> AppDriver.findText(root(activity), text) != null
                && AppDriver.findText(root(activity), text).isEnabled(), 10000));
        AppDriver.clickText(activity, text);
    }

    private static JsonObject document(String id) {
        for (JsonElement element : OrionService.patientRecord(CHART, "esignatureDocuments").getAsJsonArray()) {
            if (id.equals(element.getAsJsonObject().get("documentId").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no document " + id);
    }

    private static int count(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int found = view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()) ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found += count(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }
}
