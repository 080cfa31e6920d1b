/*
 * Builds SplashActivity through its full lifecycle and follows it to the activity it starts next.
 * Each test sets ConfigService to choose the path: a normal configuration reaching login, a
 * minimum version above the app's reaching the update screen, or an unreachable config host that
 * still reaches login.
 */
package epic.mychart.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.SHCVersionActivity;
import org.lanvedor.myhealth.activities.SHCLoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ConfigService;

/** The app's start: the splash downloads the config, then shows login or the update screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
    }

    @After
    public void tearDown() {
        // ConfigService settings outlive a test, so they are put back after each one; otherwise a
        // later test would start with the host down or a high minimum version.
        ConfigService.setDown(false);
        ConfigService.setMinimumVersion(null);
    }

    private Activity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash downloads the config before moving on, which gets up to 20 seconds here.
        return AppDriver.next(splash, 20000);
    }

    @Test
    public void startShowsTheLoginScreen() {
        Activity login = start();
        assertEquals(SHCLoginActivity.class, login.getClass());
        assertNotNull(login.findViewById(R.id.wp_LoginItem_txtUserName));
        assertNotNull(login.findViewById(R.id.wp_LoginItem_txtPassword));
    }

    @Test
    public void minimumVersionAboveTheAppsShowsTheUpdateScreen() {
        // "999" is set as a minimum version above the app's own.
        ConfigService.setMinimumVersion("999");
        Activity next = start();
        assertEquals(SHCVersionActivity.class, next.getClass());
        assertNotNull(next.findViewById(R.id.shc_version_button));
    }

    @Test
    public void configHostDownStillReachesLogin() {
        // With the config host unreachable, the splash still continues to login rather than
        // stopping.
        ConfigService.setDown(true);
        assertEquals(SHCLoginActivity.class, start().getClass());
    }
}
