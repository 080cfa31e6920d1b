package org.lanvedor.myhealth.scheduling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;

@RunWith(RobolectricTestRunner.class)
public class SchedulingExploreTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
    }

    static void clickIn(View root, String text) {
        TextView view = AppDriver.findText(root, text);
        if (view == null) throw new AssertionError("no " + text + " in\n" + AppDriver.dialogText());
        View clicked = view;
        while (clicked != null) {
            if (clicked.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) clicked.getParent();
                int position = list.getPositionForView(clicked);
                if (list.performItemClick(clicked, position, list.getItemIdAtPosition(position))) break;
            }
            if (clicked.performClick()) break;
            clicked = clicked.getParent() instanceof View ? (View) clicked.getParent() : null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pause(long ms) {
        AppDriver.waitUntil(() -> false, ms);
    }

    static void dump(String tag, Activity a) {
        System.out.println("#### " + tag + "\n" + AppDriver.screenText(a) + AppDriver.dialogText());
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Visits") != null, 10000);
        AppDriver.clickText(main, "Visits");
        AppDriver.waitUntil(() -> main.findViewById(R.id.make_appointment_button) != null, 15000);
        main.findViewById(R.id.make_appointment_button).performClick();
        Activity sched = AppDriver.next(main, 5000);
        AppDriver.waitUntil(() -> AppDriver.findText(sched.getWindow().getDecorView(), "Select a specialty") != null, 10000);
        sched.findViewById(R.id.edit_specialty).performClick();
        pause(300);
        dump("SPECIALTY DIALOG", sched);
        clickIn(AppDriver.dialogRoot(), "Primary Care");
        pause(300);
        dump("PRIMARY", sched);
        sched.findViewById(R.id.edit_appttype).performClick();
        pause(300);
        dump("TYPE DIALOG", sched);
        clickIn(AppDriver.dialogRoot(), "Sick Visit");
        pause(300);
        dump("SICK", sched);
        AppDriver.clickText(sched, "Next");
        pause(3000);
        dump("AFTER NEXT", sched);
    }
}
