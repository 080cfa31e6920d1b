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
        TextView frontText = AppDriver.findText(front, ins.getString(R.string.insurance_upload_front_photo_text));
        System.out.println("FRONT TEXT " + frontText);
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
        System.out.println("addMed finishing " + addMed.isFinishing());
        if (AppDriver.dialogRoot() != null) { p("dlg", addMed); }
    }
}
