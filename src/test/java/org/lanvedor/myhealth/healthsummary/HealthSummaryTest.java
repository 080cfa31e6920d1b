package org.lanvedor.myhealth.healthsummary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
public class HealthSummaryTest {

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void reminders() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "HEALTH REMINDERS");
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println(AppDriver.screenText(main));
    }
}
