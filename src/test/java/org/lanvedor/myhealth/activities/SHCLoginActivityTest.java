package org.lanvedor.myhealth.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;
import epic.mychart.prelogin.TermsConditionsActivity;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.DeviceTimer;
import epic.mychart.utilities.Session;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.twofactorauth.TwoFactorAuthLoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.shcappframework.menu.SHCMenuItem;
import org.taltara.myhealth.shcappframework.menu.SHCNavigationMenuAdapter;

import replacement.OrionService;
import replacement.PortalService;

/**
 * The login and the Orion client's login, audit and event log, from the
 * launcher through the login screen to the main screen, against the server replacements.
 */
@RunWith(RobolectricTestRunner.class)
public class SHCLoginActivityTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        AppDriver.freshApp();
        OrionService.reset();
        PortalService.reset();
    }

    /** Sign in: the greeting with the patient's name, the drawer's sections; the Orion ticket and audit. */
    @Test
    public void signInShowsTheMainScreen() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppDriver.waitUntil(() -> shownName(main).endsWith(" Alex."), 10000));
        List<String> drawer = drawerLabels(main);
        for (String section : new String[]{"Alex Rivera", "HOME", "PATIENTS", "ACCOUNT MANAGEMENT", "HELP", "SETTINGS", "Logout"}) {
            assertTrue(section + " in " + drawer, drawer.contains(section));
        }
        // The login audit is a user call: the server takes it only with the ticket of the login.
        assertFalse(OrionApi.ticketId.isEmpty());
        JsonObject audit = record(OrionService.auditLog(), "loginAudit");
        assertNotNull(OrionService.auditLog().toString(), audit);
        assertEquals("alex.rivera", audit.get("user").getAsString());
        // The event log of the app's start (mobile configuration download) reached it too.
        assertNotNull(record(OrionService.auditLog(), "event"));
    }

    /** Wrong entries: the app's messages, and the user stays on the login screen. */
    @Test
    public void wrongEntriesShowTheAppsErrorAndStayOnLogin() {
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        attempt(login, "", "Orion#2024",
                login.getString(R.string.login_emptyfield, SHCServers.getPreferredSHCServer(login).getLoginIDLabel()));
        attempt(login, "alex.rivera", "wrong-password",
                String.format(login.getString(R.string.shc_account_credential_fail_lock_warning), 4, "tries"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** The server counts wrong passwords: the app warns of the tries left, then the account is locked. */
    @Test
    public void repeatedWrongPasswordsLockTheAccount() {
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        String warning = login.getString(R.string.shc_account_credential_fail_lock_warning);
        for (int left = 4; left >= 1; left--) {
            attempt(login, "alex.rivera", "wrong-" + left, String.format(warning, left, left == 1 ? "try" : "tries"));
        }
        String locked = login.getString(R.string.shc_account_locked_fail_reset_password);
        attempt(login, "alex.rivera", "wrong-0", locked);
        assertNotNull(AppDriver.findText(AppDriver.dialogRoot(), login.getString(R.string.shc_reset_password)));
        // Locked: the right password no longer signs in.
        attempt(login, "alex.rivera", "Orion#2024", locked);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Two-factor: a wrong code shows the app's error, the code the server sent goes on to the main screen. */
    @Test
    public void twoFactorCodeLeadsToTheMainScreen() {
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        Activity twoFactor = AppDriver.submitLogin(login, "jordan.lee", "Jordan!2024");
        assertEquals(TwoFactorAuthLoginActivity.class, twoFactor.getClass());
        AppDriver.clickText(twoFactor, "Text message");
        assertTrue(AppDriver.waitUntil(() -> twoFactor.findViewById(R.id.verification_code_edittext) != null
                && OrionService.lastCodeSent("jordan.lee") != null, 10000));
        EditText code = twoFactor.findViewById(R.id.verification_code_edittext);
        String verify = twoFactor.getString(R.string.two_factor_verify_identity_bottom_button_title);

        code.setText("000000".equals(OrionService.lastCodeSent("jordan.lee")) ? "111111" : "000000");
        AppDriver.clickText(twoFactor, verify);
        String invalid = twoFactor.getString(R.string.two_factor_verify_identity_invalid_code_error_message);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), invalid) != null, 10000));
        AppDriver.findText(AppDriver.dialogRoot(),
                twoFactor.getString(R.string.two_factor_verify_identity_invalid_code_dialog_reenter_code_button_title)).performClick();

        code.setText(OrionService.lastCodeSent("jordan.lee"));
        AppDriver.clickText(twoFactor, verify);
        assertTrue(AppDriver.waitUntil(twoFactor::isFinishing, 10000));
        // The two-factor screen's result goes back to the login screen, which goes on signing in.
        shadowOf(login).receiveResult(twoFactor.getIntent(), shadowOf(twoFactor).getResultCode(), shadowOf(twoFactor).getResultIntent());
        Activity main = afterLogin(login);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppDriver.waitUntil(() -> shownName(main).endsWith(" Jordan."), 10000));
    }

    /** Two-factor: an account locked while the code screen is open gets the locked dialog with a password reset. */
    @Test
    public void twoFactorCodeForASuspendedUserShowsTheLockedDialog() {
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        Activity twoFactor = AppDriver.submitLogin(login, "jordan.lee", "Jordan!2024");
        AppDriver.clickText(twoFactor, "Text message");
        assertTrue(AppDriver.waitUntil(() -> twoFactor.findViewById(R.id.verification_code_edittext) != null
                && OrionService.lastCodeSent("jordan.lee") != null, 10000));
        // Wrong passwords tried elsewhere meanwhile lock the account.
        boolean[] answered = new boolean[1];
        for (int i = 0; i < 5; i++) {
            answered[0] = false;
            OrionApi.login("jordan.lee", "wrong-" + i, null, result -> answered[0] = true);
            assertTrue(AppDriver.waitUntil(() -> answered[0], 10000));
        }
        ((EditText) twoFactor.findViewById(R.id.verification_code_edittext)).setText(OrionService.lastCodeSent("jordan.lee"));
        AppDriver.clickText(twoFactor, twoFactor.getString(R.string.two_factor_verify_identity_bottom_button_title));
        assertTrue(AppDriver.waitUntil(twoFactor::isFinishing, 10000));
        AppDriver.deliverResult(login, twoFactor);
        String locked = login.getString(R.string.shc_account_locked_fail_reset_password);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), locked) != null, 10000));
        assertNotNull(AppDriver.findText(AppDriver.dialogRoot(), login.getString(R.string.shc_reset_password)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A user who has not accepted the terms sees them; accepting goes on and the server keeps it. */
    @Test
    public void termsAreShownAndAcceptingGoesOn() {
        Activity terms = AppDriver.signIn("riley.chen", "Riley&2024");
        assertEquals(TermsConditionsActivity.class, terms.getClass());
        assertFalse(PortalService.termsAccepted("riley.chen"));
        terms.findViewById(R.id.TermsConditions_Accept).performClick();
        Activity main = AppDriver.next(terms, 10000);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppDriver.waitUntil(() -> shownName(main).endsWith(" Riley."), 10000));
        assertTrue(PortalService.termsAccepted("riley.chen"));
    }

    /** A proxy switches to the other patient: the main screen shows that patient; the switch is logged. */
    @Test
    public void proxySwitchChangesTheMainScreen() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        assertTrue(AppDriver.waitUntil(() -> shownName(main).endsWith(" Alex."), 10000));
        AppDriver.clickDrawerItem(main, "Sam Rivera");
        assertTrue(AppDriver.waitUntil(() -> "Sam Rivera".equals(shownName(main)), 10000));
        assertEquals("Sam Rivera", drawerLabels(main).get(0));
        // The event log reaches the server with the user's ticket.
        assertTrue(AppDriver.waitUntil(() -> {
            JsonObject event = record(OrionService.auditLog(), "event", "alex.rivera");
            return event != null && OrionLogEventType.TO_INPATIENT_PROXY.getValue().equals(event.get("auditSubType").getAsString());
        }, 10000));
    }

    /** The drawer's selected item is the row it highlights: after sign-in, the signed-in patient. */
    @Test
    public void drawerSelectionIsTheHighlightedRow() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        assertTrue(AppDriver.waitUntil(() -> shownName(main).endsWith(" Alex."), 10000));
        ListView list = main.findViewById(R.id.ProxySwitch_ProxyList);
        SHCNavigationMenuAdapter adapter = (SHCNavigationMenuAdapter) list.getAdapter();
        List<SHCMenuItem> highlighted = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ColorDrawable) adapter.getView(i, null, list).getBackground()).getColor() == Color.parseColor("#FF007C92")) {
                highlighted.add(adapter.getItem(i));
            }
        }
        assertEquals("Alex Rivera", highlighted.get(0).getLabel());
        assertTrue(String.valueOf(adapter.getSelectedItem()), highlighted.contains(adapter.getSelectedItem()));
    }

    /** Log out from the drawer: back on the login screen, which stays there; the session is gone. */
    @Test
    public void logoutReturnsToTheLoginScreen() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "Logout");
        Activity login = AppDriver.next(main, 10000);
        assertEquals(SHCLoginActivity.class, login.getClass());
        assertTrue(main.isFinishing());
        assertNotNull(AppDriver.findText(login.getWindow().getDecorView(), "Sign In"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Session.exists(Session.KEY_AUTH_TICKET));
    }

    /**
     * Typing counts as activity: after typing for longer than the device timeout with no tap,
     * leaving the app and coming back keeps the user signed in on the main screen.
     */
    @Test
    public void typingKeepsTheSessionWhenTheScreenStartsAgain() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        ShadowSystemClock.advanceBy(Duration.ofMillis(DeviceTimer.getDeviceTimeout() + 60000));
        // What the screens' text watchers do as the user types.
        DeviceTimer.setActivityTimestamp();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Closes the dialog shown, types the entries, taps Sign In and waits for the dialog with the message. */
    private static void attempt(Activity login, String user, String password, String message) {
        if (AppDriver.dialogRoot() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        ((EditText) login.findViewById(R.id.wp_LoginItem_txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.wp_LoginItem_txtPassword)).setText(password);
        login.findViewById(R.id.wp_LoginItem_btnLogin).performClick();
        boolean shown = AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), message) != null, 10000);
        assertTrue(message + " not in:\n" + AppDriver.screenText(login) + AppDriver.dialogText(), shown);
    }

    /** The screen after the login went on: the next activity, after "No" to biometric sign-in. */
    private static Activity afterLogin(Activity login) {
        Intent[] started = new Intent[1];
        AppDriver.waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                || AppDriver.findText(AppDriver.dialogRoot(), "No") != null, 30000);
        if (started[0] == null) {
            AppDriver.findText(AppDriver.dialogRoot(), "No").performClick();
            return AppDriver.next(login, 5000);
        }
        return AppDriver.show(started[0]);
    }

    private static String shownName(Activity main) {
        TextView name = main.findViewById(R.id.shcproxyname);
        return name == null ? "" : name.getText().toString();
    }

    /** The labels of the navigation drawer's rows, as its adapter shows them. */
    private static List<String> drawerLabels(Activity activity) {
        ListView list = activity.findViewById(R.id.ProxySwitch_ProxyList);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.ProxyList_Name);
            labels.add(name.getText().toString());
        }
        return labels;
    }

    /** The last audit record of the type (and user, if given). */
    private static JsonObject record(List<JsonObject> log, String type, String... user) {
        JsonObject found = null;
        for (JsonObject record : log) {
            if (type.equals(record.get("type").getAsString()) && (user.length == 0
                    || (record.has("user") && user[0].equals(record.get("user").getAsString())))) {
                found = record;
            }
        }
        return found;
    }
}
