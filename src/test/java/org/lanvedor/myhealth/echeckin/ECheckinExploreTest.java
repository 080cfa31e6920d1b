package org.lanvedor.myhealth.echeckin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ECheckinExploreTest {

    @Before
    public void setUp() {
        OrionService.reset();
        PortalService.reset();
    }

    static void p(String what, Activity a) {
        System.out.println("==== " + what + "\n" + AppDriver.screenText(a) + AppDriver.dialogText());
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static void bottom(Activity a) {
        View b = a.findViewById(R.id.left_button);
        System.out.println("BOTTOM " + ((TextView) b).getText() + " enabled=" + b.isEnabled());
        b.performClick();
        AppDriver.waitUntil(() -> false, 1500);
    }

    static void tapDialog(String text) {
        assertTrue(text + AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), text) != null, 5000));
        AppDriver.clickView(AppDriver.findText(AppDriver.dialogRoot(), text));
    }

    static void call(Object bridge, String method, Object unused, String arg) throws Exception {
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
    }

    static String http(String url, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (java.io.OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void explore() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(root(main), "Upcoming") != null, 20000));
        AppDriver.clickView(AppDriver.findText(root(main), "Annual Physical"));
        AppDriver.waitUntil(() -> main.findViewById(R.id.start_checkin_button) != null && main.findViewById(R.id.start_checkin_button).isShown(), 15000);
        main.findViewById(R.id.start_checkin_button).performClick();
        Activity eci = AppDriver.next(main, 15000);
        AppDriver.waitUntil(() -> AppDriver.findText(root(eci), "Tap Next to begin.") != null, 5000);
        bottom(eci);
        AppDriver.waitUntil(() -> eci.findViewById(R.id.shc_EcheckinAddressLine2) != null, 5000);
        ((EditText) eci.findViewById(R.id.shc_EcheckinAddressLine2)).setText("Apt 9");
        bottom(eci);
        AppDriver.waitUntil(() -> AppDriver.findText(root(eci), "+ Add insurance") != null, 5000);
        System.out.println("ADDRESS " + OrionService.patientEntry("P1001").get("address"));
        AppDriver.clickText(eci, "+ Add insurance");
        Activity ins = AppDriver.next(eci, 5000);
        AppDriver.waitUntil(() -> ins.findViewById(R.id.payor_autocompletetextview) != null && ins.findViewById(R.id.payor_autocompletetextview).isShown(), 5000);
        p("NEWINS", ins);
        AutoCompleteTextView payor = ins.findViewById(R.id.payor_autocompletetextview);
        try {
            AppDriver.pickFromList(payor, "Aetna");
        } catch (AssertionError e) {
            System.out.println("PICK FAILED " + e);
            payor.setText("Aetna", false);
            payor.getOnItemClickListener().onItemClick(null, null, 1, 1);
        }
        AppDriver.waitUntil(() -> false, 300);
        p("NEWINS2", ins);
        ((EditText) ins.findViewById(R.id.member_number_edittext)).setText("AET555111");
        ((EditText) ins.findViewById(R.id.group_number_edittext)).setText("GRP42");
        // front photo
        View front = ins.findViewById(R.id.front_insurance_photo_view);
        AppDriver.clickView(front.findViewById(R.id.card_instructions_textview));
        p("PHOTO DIALOG", ins);
        tapDialog(ins.getString(R.string.attach_addmenuchoosephoto));
        android.content.Intent pick = shadowOf(ins).getNextStartedActivityForResult().intent;
        System.out.println("PICK INTENT " + pick);
        java.io.File png = new java.io.File(ins.getCacheDir(), "front.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 25, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(ins).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(png)));
        AppDriver.waitUntil(() -> false, 1500);
        p("AFTER PHOTO", ins);
        p("NEWINS3", ins);
        bottom(ins);
        AppDriver.waitUntil(() -> ins.isFinishing(), 5000);
        System.out.println("INS finishing " + ins.isFinishing() + " coverages " + OrionService.patientRecord("WPR1001", "insuranceCoverages"));
        p("INS after", ins);
        if (ins.isFinishing()) AppDriver.deliverResult(eci, ins);
        AppDriver.waitUntil(() -> false, 1500);
        p("ECI insurance", eci);
        bottom(eci);
        AppDriver.waitUntil(() -> AppDriver.findText(root(eci), "+ Add a medicine") != null, 5000);
        p("MEDS", eci);
        AppDriver.clickText(eci, "+ Add a medicine");
        Activity addMed = AppDriver.next(eci, 5000);
        AppDriver.waitUntil(() -> addMed.findViewById(R.id.search_keyword) != null, 5000);
        ((EditText) addMed.findViewById(R.id.search_keyword)).setText("omepra");
        bottom(addMed);
        p("ADDMED results", addMed);
        AppDriver.clickText(addMed, "omeprazole 20 mg capsule");
        bottom(addMed);
        p("ADDMED details", addMed);
        bottom(addMed);
        p("ADDMED after", addMed);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppDriver.waitUntil(() -> addMed.isFinishing(), 3000);
        System.out.println("addMed finishing " + addMed.isFinishing());
        AppDriver.deliverResult(eci, addMed);
        AppDriver.waitUntil(() -> false, 1500);
        p("MEDS after add", eci);
        // remove cetirizine
        TextView cet = AppDriver.findTextStartingWith(root(eci), "cetirizine 10 mg tablet"); System.out.println("CET [" + cet.getText() + "]");
        View row = cet;
        for (View v = cet; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) System.out.println("CHAIN " + v + " parent=" + v.getParent());
        while (row.findViewById(R.id.remove_btn) == null) row = (View) row.getParent();
        row.findViewById(R.id.remove_btn).performClick();
        AppDriver.waitUntil(() -> false, 300);
        p("REMOVE DLG", eci);
        tapDialog("Yes");
        Activity rm = AppDriver.next(eci, 5000);
        AppDriver.waitUntil(() -> false, 1000);
        p("REMOVE ACT", rm);
        bottom(rm);
        p("REMOVE after", rm);
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppDriver.waitUntil(() -> rm.isFinishing(), 3000);
        System.out.println("rm finishing " + rm.isFinishing());
        AppDriver.deliverResult(eci, rm);
        AppDriver.waitUntil(() -> false, 1500);
        // pharmacy
        AppDriver.clickText(eci, "+ Add a pharmacy");
        Activity ph = AppDriver.next(eci, 5000);
        AppDriver.waitUntil(() -> false, 1000);
        p("PHARM", ph);
        ((EditText) ph.findViewById(R.id.search_keyword)).setText("University");
        ((EditText) ph.findViewById(R.id.search_zipcode_input)).setText("94301");
        bottom(ph);
        p("PHARM results", ph);
        AppDriver.clickText(ph, "University Avenue Pharmacy");
        bottom(ph);
        p("PHARM after", ph);
        if (AppDriver.dialogRoot() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppDriver.waitUntil(() -> ph.isFinishing(), 3000);
        System.out.println("ph finishing " + ph.isFinishing());
        AppDriver.deliverResult(eci, ph);
        AppDriver.waitUntil(() -> false, 1500);
        p("MEDS final", eci);
        bottom(eci);
        AppDriver.waitUntil(() -> false, 1500);
        System.out.println("APPT " + OrionService.patientRecord("WPR1001", "appointments").getAsJsonArray().get(0).getAsJsonObject().get("encounterPharmacyId"));
        System.out.println("RX " + OrionService.patientRecord("WPR1001", "prescriptions"));
        p("ALLERGIES", eci);
        AppDriver.clickView(eci.findViewById(R.id.add_allergy_container));
        Activity al = AppDriver.next(eci, 5000);
        AppDriver.waitUntil(() -> false, 1000);
        ((EditText) al.findViewById(R.id.search_edit_text)).setText("Code");
        bottom(al);
        p("ALLERGY results", al);
        AppDriver.clickText(al, "Codeine");
        bottom(al);
        p("ALLERGY reactions", al);
        AppDriver.clickText(al, "Hives");
        AppDriver.clickText(al, "Rash");
        bottom(al);
        p("ALLERGY details", al);
        bottom(al);
        p("ALLERGY after", al);
        if (AppDriver.dialogRoot() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppDriver.waitUntil(() -> al.isFinishing(), 3000);
        System.out.println("al finishing " + al.isFinishing());
        AppDriver.deliverResult(eci, al);
        AppDriver.waitUntil(() -> false, 1500);
        p("ALLERGIES after add", eci);
        TextView latex = AppDriver.findText(root(eci), "Latex");
        View lrow = latex;
        while (lrow.findViewById(R.id.remove_btn) == null) lrow = (View) lrow.getParent();
        lrow.findViewById(R.id.remove_btn).performClick();
        AppDriver.waitUntil(() -> false, 300);
        p("ALLERGY remove dlg", eci);
        tapDialog("OK");
        Activity ral = AppDriver.next(eci, 5000);
        p("REMOVE ALLERGY", ral);
        bottom(ral);
        p("REMOVE ALLERGY after", ral);
        if (AppDriver.dialogRoot() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppDriver.waitUntil(() -> ral.isFinishing(), 3000);
        System.out.println("ral finishing " + ral.isFinishing());
        AppDriver.deliverResult(eci, ral);
        AppDriver.waitUntil(() -> false, 1500);
        p("ALLERGIES final", eci);
        bottom(eci);
        AppDriver.waitUntil(() -> false, 1500);
        System.out.println("ALG " + OrionService.patientRecord("WPR1001", "allergyList"));
        p("COPAY", eci);
        EditText cvv = eci.findViewById(R.id.BillPayment_txtCvv);
        cvv.setText("12");
        p("COPAY 12", eci);
        bottom(eci);
        p("COPAY after 12", eci);
        if (AppDriver.dialogRoot() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        cvv.setText("123");
        bottom(eci);
        p("COPAY after 123", eci);
        android.webkit.WebView web = eci.findViewById(R.id.questionnaire_webview);
        AppDriver.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("QURL " + url);
        System.out.println("QPOST " + http(url, "qnr=QNR-107&q1=No&q2=Yes&q3=Knee+pain"));
        View page = web;
        while (!(page instanceof org.lanvedor.myhealth.echeckin.pages.ECheckinQuestionnairePage)) page = (View) page.getParent();
        ((org.lanvedor.myhealth.echeckin.pages.ECheckinQuestionnairePage) page).onShouldFinishQuestionnaire();
        AppDriver.waitUntil(() -> false, 1500);
        p("QNR after", eci);
        bottom(eci);
        p("DOCS", eci);
        AppDriver.clickText(eci, "Consent to Treat");
        Activity doc = AppDriver.next(eci, 5000);
        AppDriver.waitUntil(() -> false, 1500);
        p("DOC", doc);
        android.webkit.WebView dweb = doc.findViewById(R.id.webView);
        System.out.println("DOC loaded " + (shadowOf(dweb).getLastLoadDataWithBaseURL() == null ? null : shadowOf(dweb).getLastLoadDataWithBaseURL().data.length()));
        Object bridge = shadowOf(dweb).getJavascriptInterface("android");
        System.out.println("BRIDGE " + bridge);
        dweb.scrollTo(0, 500);
        AppDriver.waitUntil(() -> false, 300);
        View btn = AppDriver.findText(root(doc), "Accept and Sign");
        System.out.println("DOC btn " + ((TextView) btn).getText() + " " + btn.isEnabled() + " shown " + btn.isShown());
        btn.performClick();
        AppDriver.waitUntil(() -> false, 500);
        System.out.println("LAST URL " + shadowOf(dweb).getLastLoadedUrl());
        call(bridge, "getUpdatedValues", bridge, "[]");
        AppDriver.waitUntil(() -> false, 1000);
        p("DOC empty", doc);
        if (AppDriver.dialogRoot() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        btn.performClick();
        AppDriver.waitUntil(() -> false, 500);
        call(bridge, "getUpdatedValues", bridge, "[{\"name\":\"AgreeToTreatment\",\"type\":\"1\",\"checkboxValue\":\"1\"}]");
        AppDriver.waitUntil(() -> false, 1000);
        p("DOC signed", doc);
        System.out.println("DOC btn " + ((TextView) btn).getText() + " " + btn.isEnabled());
        btn.performClick();
        AppDriver.waitUntil(() -> false, 500);
        System.out.println("LAST URL " + shadowOf(dweb).getLastLoadedUrl());
        call(bridge, "updateHtmlNative", bridge, "<div id=\"main\">signed</div>");
        AppDriver.waitUntil(() -> doc.isFinishing(), 5000);
        p("DOC after", doc);
        System.out.println("doc finishing " + doc.isFinishing());
        AppDriver.deliverResult(eci, doc);
        AppDriver.waitUntil(() -> false, 1500);
        p("DOCS after", eci);
        AppDriver.clickText(eci, "Financial Responsibility Agreement");
        Activity doc2 = AppDriver.next(eci, 5000);
        AppDriver.waitUntil(() -> false, 1000);
        android.webkit.WebView dweb2 = doc2.findViewById(R.id.webView);
        dweb2.scrollTo(0, 500);
        AppDriver.waitUntil(() -> false, 300);
        Object bridge2 = shadowOf(dweb2).getJavascriptInterface("android");
        AppDriver.findText(root(doc2), "Accept and Sign").performClick();
        call(bridge2, "getUpdatedValues", bridge2, "[]");
        AppDriver.waitUntil(() -> false, 500);
        AppDriver.findText(root(doc2), "Submit").performClick();
        call(bridge2, "updateHtmlNative", bridge2, "<div id=\"main\">signed</div>");
        AppDriver.waitUntil(() -> doc2.isFinishing(), 5000);
        AppDriver.deliverResult(eci, doc2);
        AppDriver.waitUntil(() -> false, 1500);
        p("DOCS after 2", eci);
        bottom(eci);
        p("DONE", eci);
        if (AppDriver.dialogRoot() != null) org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        AppDriver.waitUntil(() -> eci.isFinishing(), 3000);
        System.out.println("eci finishing " + eci.isFinishing() + " code " + shadowOf(eci).getResultCode());
        AppDriver.deliverResult(main, eci);
        AppDriver.waitUntil(() -> false, 3000);
        p("MAIN after", main);
        System.out.println("APPT " + OrionService.patientRecord("WPR1001", "appointments").getAsJsonArray().get(0));
    }
}
