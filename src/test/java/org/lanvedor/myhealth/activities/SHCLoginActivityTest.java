package org.lanvedor.myhealth.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import epic.mychart.springboard.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SHCLoginActivityTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
    }

    @Test
    public void signInShowsTheMainScreen() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        System.out.println(AppDriver.screenText(main));
        assertEquals(MainActivity.class, main.getClass());
    }
}
