/*
 * Covers the login screen's side paths against the replacement servers: forgotten user name by
 * e-mail and by text, forgotten password with its security question, a server added in the
 * settings, and the About, terms, FAQ and privacy pages. Each test starts from loginScreen,
 * reaches a flow from the drawer or the banner, and drives it with next, waitFor and awaitDialog.
 * Those helpers tap the bottom button and poll for pages and dialogs that appear after server
 * calls. Results are checked against the app's own strings and against OrionService's audit log,
 * read through last. tearDown restores the production server, because the chosen server outlives
 * the test.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;
import epic.mychart.springboard.MainActivity;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.activities.SHCPreLoginAboutActivity;
import org.lanvedor.myhealth.activities.SHCPreLoginTermsConditionsActivity;
import org.lanvedor.myhealth.activities.SHCSendReminderActivity;
import org.lanvedor.myhealth.servers.SHCServers;
import org.lanvedor.myhealth.servers.SHCSettingsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.OrionService;
import replacement.PortalService;
import replacement.StubServers;

/**
 * The login screen's extras, from its drawer or banner: forgot user name (e-mail or
 * text message), forgot password (security question, new password), the server settings, About
 * with the terms, and the FAQ and privacy links.
 */
@RunWith(RobolectricTestRunner.class)
public class PreLoginAccountTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    /** The server settings keep the chosen server in memory for the process: a later test starts on production again. */
    @After
    public void tearDown() {
        SHCServers.setPreferredServer(SHCServers.SHC_INTERCONNECT_PRODUCTION_SERVER_NAME, RuntimeEnvironment.getApplication());
    }

    /** Unknown details show the app's message; then the user name goes out by e-mail. */
    @Test
    public void forgotUserNameByEmail() {
        Activity login = loginScreen();
        AppDriver.clickDrawerItem(login, "Forgot Username");
        Activity form = AppDriver.next(login, 5000);
        assertTrue(form instanceof SHCForgotIdActivity);
        // The zip code given does not match the chart, so the look-up finds no user.
        lookUp(form, "Alex", "Rivera", 1984, 3, 12, "94041");
        String missing = form.getString(R.string.shc_forgot_id_user_missing);
        awaitDialog(form, missing).dismiss();

        ((EditText) form.findViewById(R.id.fp_zipCode)).setText("94301");
        // Same form with the zip code corrected; Done runs the look-up again.
        form.findViewById(R.id.shc_account_nextordone).performClick();
        Activity reminder = send(form, form.getString(R.string.shc_forgotid_email));
        awaitDialog(reminder, reminder.getString(R.string.shc_forgot_id_success_email));
        // Takes the latest audit record of this type, or null if there is none.
        JsonObject sent = last(OrionService.auditLog(), "userNameEmail");
        assertNotNull(OrionService.auditLog().toString(), sent);
        assertEquals("alex.rivera", sent.get("user").getAsString());
    }

    /** The user name goes out by text message to the mobile phone the screen offers. */
    @Test
    public void forgotUserNameByTextMessage() {
        Activity login = loginScreen();
        AppDriver.clickDrawerItem(login, "Forgot Username");
        Activity form = AppDriver.next(login, 5000);
        lookUp(form, "Jordan", "Lee", 1990, 7, 4, "94025");
        // The text-message row is labelled with the base string and the phone's last four digits.
        // These match the number that the audit log then shows as the recipient.
        Activity reminder = send(form, form.getString(R.string.shc_forgotid_text) + " 0102");
        awaitDialog(reminder, reminder.getString(R.string.shc_forgot_id_success_sms_mobile));
        JsonObject sent = last(OrionService.auditLog(), "userNameSms");
        assertNotNull(OrionService.auditLog().toString(), sent);
        assertEquals("650-555-0102", sent.get("to").getAsString());
    }

    /** A wrong answer is refused; the new password then signs in and the old one no longer does. */
    @Test
    public void forgotPasswordSetsANewOne() {
        Activity flow = sendForgotPasswordDetails();
        TextView question = waitFor(flow, R.id.fp_question);
        assertEquals("What was the name of your first pet?", question.getText().toString());
        EditText answer = flow.findViewById(R.id.fp_securityquestion);
        // A wrong answer, refused with the app's message.
        answer.setText("rover");
        next(flow);
        String wrong = flow.getString(R.string.shc_forgot_security_answer);
        awaitDialog(flow, wrong).dismiss();
        answer.setText("Biscuit");
        next(flow);
        ((EditText) waitFor(flow, R.id.new_password)).setText("Rivera2025x");
        ((EditText) flow.findViewById(R.id.confirm_password)).setText("Rivera2025x");
        next(flow);
        String done = flow.getString(R.string.shc_forgot_password_confirm_positive);
        awaitDialog(flow, done);

        // A fresh login screen, reached through the splash screen again.
        Activity again = loginScreen();
        ((EditText) again.findViewById(R.id.wp_LoginItem_txtUserName)).setText("alex.rivera");
        ((EditText) again.findViewById(R.id.wp_LoginItem_txtPassword)).setText("Orion#2024");
        again.findViewById(R.id.wp_LoginItem_btnLogin).performClick();
        // The old password now fails with the lock warning, formatted with 4 and "tries" as the
        // screen shows it.
        String refused = String.format(again.getString(R.string.shc_account_credential_fail_lock_warning), 4, "tries");
        awaitDialog(again, refused).dismiss();
        // The new password reaches the main screen.
        assertEquals(MainActivity.class, AppDriver.submitLogin(again, "alex.rivera", "Rivera2025x").getClass());
    }

    /** On a phone whose language writes Eastern Arabic digits the birth date still goes out in ASCII digits and matches. */
    @Test
    public void forgotPasswordOnAnArabicDigitsPhone() {
        Locale locale = Locale.getDefault();
        // With Arabic as the default locale, default-locale number formatting writes Eastern
        // Arabic digits.
        Locale.setDefault(new Locale("ar"));
        // The finally block restores the previous locale, even when an assertion fails, so later
        // tests do not inherit Arabic.
        try {
            Activity flow = sendForgotPasswordDetails();
            // Reaching the security question shows that the look-up matched the account.
            assertEquals("What was the name of your first pet?", ((TextView) waitFor(flow, R.id.fp_question)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Opens Forgot Password from the login screen and sends alex.rivera's details, which moves the flow on a page. */
    private static Activity sendForgotPasswordDetails() {
        Activity login = loginScreen();
        AppDriver.clickDrawerItem(login, "Forgot Password");
        Activity flow = AppDriver.next(login, 5000);
        assertEquals(SHCForgotPasswordActivity.class, flow.getClass());
        ((EditText) waitFor(flow, R.id.user_name)).setText("alex.rivera");
        ((EditText) flow.findViewById(R.id.zip_code)).setText("94301");
        ((EditText) flow.findViewById(R.id.email)).setText("alex.rivera@mail.example");
        // On this page, a click opens the birth-date picker.
        flow.findViewById(R.id.date_of_birth).performClick();
        AppDriver.pickDate(1984, 3, 12);
        next(flow);
        return flow;
    }

    /**
     * Four taps on the banner open the server settings; a server added there (plain HTTP on the
     * replacements' address) becomes the preferred one and the next login goes to it.
     */
    @Test
    public void addedServerIsUsedByTheNextLogin() {
        Activity login = loginScreen();
        for (int i = 0; i < 4; i++) {
            // Four taps on the banner image open the server settings.
            login.findViewById(R.id.shc_myHealthImage).performClick();
        }
        Activity settings = AppDriver.next(login, 5000);
        assertEquals(SHCSettingsActivity.class, settings.getClass());
        settings.findViewById(R.id.add).performClick();
        String address = StubServers.ADDRESS;
        ((EditText) settings.findViewById(R.id.edit_text_name)).setText("Loopback");
        ((EditText) settings.findViewById(R.id.edit_text_url)).setText(address);
        ((EditText) settings.findViewById(R.id.edit_text_path)).setText("/Interconnect-TST");
        ((EditText) settings.findViewById(R.id.edit_text_orion)).setText(address);
        ((SwitchCompat) settings.findViewById(R.id.switch_ishttps)).setChecked(false);
        settings.findViewById(R.id.done).performClick();
        assertTrue(settings.isFinishing());
        // Delivers the settings screen's result, RESULT_CANCELED with no data, to the login screen
        // as the platform would when it returns.
        shadowOf(login).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
        // The condition never holds; the call only lets 100 ms of queued work run.
        AppDriver.waitUntil(() -> false, 100);

        assertTrue(SHCServers.getPreferredSHCServer(login).getUrl().startsWith("http://" + address + "/Interconnect-TST/"));
        // Counts plain-HTTP requests before the login. A rise afterwards shows that the login went
        // to the added server.
        int plainBefore = StubServers.plainRequests();
        Activity main = AppDriver.submitLogin(login, "alex.rivera", "Orion#2024");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(StubServers.plainRequests() > plainBefore);
    }

    /** About shows the app's version and opens the terms; the drawer's FAQ and privacy links open their pages. */
    @Test
    public void aboutTermsFaqAndPrivacy() throws Exception {
        Activity login = loginScreen();
        AppDriver.clickDrawerItem(login, "About");
        Activity about = AppDriver.next(login, 5000);
        assertEquals(SHCPreLoginAboutActivity.class, about.getClass());
        // The expected version and build are read from the package manager, so the check holds for
        // any build.
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        assertEquals("Version: " + info.versionName, text(about, R.id.shcVersion));
        assertEquals("Build: " + info.versionCode, text(about, R.id.shcBuild));

        about.findViewById(R.id.shctermsButton).performClick();
        Activity terms = AppDriver.next(about, 5000);
        assertEquals(SHCPreLoginTermsConditionsActivity.class, terms.getClass());
        WebView page = terms.findViewById(R.id.TermsConditions_Text);
        // The terms arrive as data loaded with loadDataWithBaseURL; the wait lasts up to 10000 ms.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Terms and Conditions"));

        AppDriver.clickDrawerItem(login, "FAQ");
        // The FAQ item starts a VIEW intent for an outside page instead of one of the app's
        // screens.
        Intent faq = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://taltara.org/for-patients-visitors/myhealth/faqs.html", faq.getDataString());
        AppDriver.clickDrawerItem(login, "Privacy Policy");
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals("https://taltara.org/for-patients-visitors/guest-services/patient-privacy.html", privacy.getDataString());
    }

    private static Activity loginScreen() {
        // Builds and starts the splash activity; the screen it leads to, within 20000 ms, is the
        // login screen.
        return AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
    }

    /** Types name and zip code, picks the birth date (a touch on the field opens the picker) and taps Done. */
    private static void lookUp(Activity form, String first, String last, int year, int month, int day, String zip) {
        ((EditText) form.findViewById(R.id.fp_firstName)).setText(first);
        ((EditText) form.findViewById(R.id.fp_lastName)).setText(last);
        long now = SystemClock.uptimeMillis();
        // On this form, the birth-date field opens its picker on a touch, a single ACTION_DOWN at
        // (0, 0).
        form.findViewById(R.id.fp_DateOfBirth).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppDriver.pickDate(year, month, day);
        ((EditText) form.findViewById(R.id.fp_zipCode)).setText(zip);
        TextView done = form.findViewById(R.id.shc_account_nextordone);
        // Done must already be enabled once all four fields are filled.
        assertTrue(AppDriver.screenText(form), done.isEnabled());
        done.performClick();
    }

    /** After the look-up: the reminder screen, the row of the destination, Done. */
    private static Activity send(Activity form, String destination) {
        // The reminder screen follows a server look-up, so it gets a longer 10000 ms limit.
        Activity reminder = AppDriver.next(form, 10000);
        assertEquals(SHCSendReminderActivity.class, reminder.getClass());
        // The destination row is picked by its visible text.
        AppDriver.clickText(reminder, destination);
        reminder.findViewById(R.id.shc_account_nextordone).performClick();
        return reminder;
    }

    private static void next(Activity flow) {
        // Fails with the screen's text if the button is disabled, instead of tapping it.
        assertTrue(AppDriver.screenText(flow), flow.findViewById(R.id.bottom_button).isEnabled());
        flow.findViewById(R.id.bottom_button).performClick();
        // The condition never holds; the call only gives the click 100 ms to start its work.
        AppDriver.waitUntil(() -> false, 100);
    }

    /** Waits for the dialog with the text and returns it; fails with what the screen and the latest dialog show. */
    private static Dialog awaitDialog(Activity screen, String text) {
        assertTrue(text + " not in:\n" + AppDriver.screenText(screen) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.dialogWith(text) != null, 15000));
        return AppDriver.dialogWith(text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.view.View> T waitFor(Activity flow, int id) {
        assertTrue(AppDriver.screenText(flow) + AppDriver.dialogText(), AppDriver.waitUntil(() -> {
            android.view.View view = flow.findViewById(id);
            // isShown also requires every ancestor to be visible, so a view on a page not yet
            // displayed does not count.
            return view != null && view.isShown();
        }, 10000));
        return (T) flow.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        // Reads the shown text of a TextView as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject last(List<JsonObject> log, String type) {
        JsonObject found = null;
        // Walks the whole log and overwrites the match each time, so the newest record of the type
        // wins; null comes back when no record matches.
        for (JsonObject record : log) {
            if (type.equals(record.get("type").getAsString())) {
                found = record;
            }
        }
        return found;
    }
}
