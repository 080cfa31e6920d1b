package org.lanvedor.myhealth.scheduling;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SchedulingExploreTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        OrionService.reset();
        PortalService.reset();
    }

    static void clickInRow(Activity a, String rowText, String button) {
        android.view.View v = AppDriver.findText(a.getWindow().getDecorView(), rowText);
        while (v != null && AppDriver.findText(v, button) == null) v = (android.view.View) v.getParent();
        AppDriver.clickView(AppDriver.findText(v, button));
    }

    static void pause(long ms) {
        AppDriver.waitUntil(() -> false, ms);
    }

    static void dump(String tag, Activity a) {
        System.out.println("#### " + tag + "\n" + AppDriver.screenText(a) + AppDriver.dialogText());
    }

    @Test
    public void explore() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Visits") != null, 10000);
        AppDriver.clickText(main, "Visits");
        AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "You are invited to schedule an appointment") != null, 15000);
        AppDriver.clickText(main, "You are invited to schedule an appointment");
        Activity t = AppDriver.next(main, 5000);
        pause(3000);
        dump("TICKETS", t);
        clickInRow(t, "Physical Therapy Evaluation", "Schedule");
        pause(3000);
        dump("TICKET PICKED", t);
        AppDriver.clickText(t, "Next");
        pause(3000);
        dump("AFTER NEXT", t);
    }
}
