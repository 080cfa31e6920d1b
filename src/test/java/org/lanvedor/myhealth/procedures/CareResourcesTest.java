package org.lanvedor.myhealth.procedures;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.OrionService;
import replacement.PortalService;

@RunWith(RobolectricTestRunner.class)
public class CareResourcesTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void explore() {
        ShadowLog.stream = System.out;
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "PROCEDURES");
        AppDriver.waitUntil(() -> false, 3000);
        System.out.println("DEBUGTH " + AppDriver.screenText(main));
    }
}
