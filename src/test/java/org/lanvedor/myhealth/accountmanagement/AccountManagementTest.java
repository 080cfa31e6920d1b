/*
 * Drives the signed-in app through AppDriver against the replacement Orion and Portal services.
 * Each test signs in, opens an item in the drawer, works the screen and then checks the record the
 * server kept. Several tests leave the screen during a save to show the server still gets the
 * change. The private helpers wait for dialogs, open the personal information screen, fill in the
 * password form and read text views.
 */
package org.lanvedor.myhealth.accountmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.biometric.BiometricManager;

import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.activities.SHCLoginActivity;
import org.lanvedor.myhealth.updatedemographics.UpdateDemographicsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import replacement.OrionService;
import replacement.PortalService;

/**
 * Account management of a signed-in user, from the drawer's ACCOUNT MANAGEMENT section:
 * change password, change security question, personal information (address, phone); and the
 * drawer's Settings with biometric login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {

    /**
     * Runs before each test, so a password, question or address changed by an earlier test does
     * not carry into the next one.
     */
    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    /** A wrong current password shows the app's message; the new password then replaces the old one. */
    @Test
    public void changePasswordFromTheDrawer() {
        Activity main = AppDriver.signIn("casey.nguyen", "Casey$2024");
        AppDriver.clickDrawerItem(main, "Change Password");
        Activity screen = AppDriver.next(main, 5000);
        assertEquals(SHCChangePasswordActivity.class, screen.getClass());
        // The first attempt gives Casey$2025 as the current password, which is not the signed-in
        // one (Casey$2024), so the refusal is expected and the stored password must stay the same.
        fill(screen, "Casey$2025", "Casey2025x");
        // The refusal text is the security-question screen's password error resource, looked up at
        // run time rather than written out.
        String wrong = screen.getString(R.string.shc_change_security_question_password_error);
        Dialog refused = awaitDialog(screen, wrong);
        assertEquals("Casey$2024", OrionService.userRecord("casey.nguyen").get("password").getAsString());
        // Dismissing the dialog leaves the same screen, which takes the second attempt with the
        // right password.
        refused.dismiss();

        fill(screen, "Casey$2024", "Casey2025x");
        String done = screen.getString(R.string.shc_forgot_password_confirm_positive);
        awaitDialog(screen, done);
        assertEquals("Casey2025x", OrionService.userRecord("casey.nguyen").get("password").getAsString());
    }

    /** Leaving the screen while the new password is being saved: the password still changes, and nothing fails. */
    @Test
    public void changePasswordScreenLeftWhileSaving() {
        Activity main = AppDriver.signIn("casey.nguyen", "Casey$2024");
        AppDriver.clickDrawerItem(main, "Change Password");
        // The activity is built here from the intent main started, so the controller owns its
        // lifecycle and can destroy it while the save is still in progress.
        ActivityController<SHCChangePasswordActivity> controller = Robolectric.buildActivity(
                SHCChangePasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        fill(controller.get(), "Casey$2024", "Casey2025x");
        // The screen is torn down right after DONE, before the save's answer arrives.
        controller.pause().stop().destroy();
        // The server must still end up with the new password, checked for up to 15000.
        assertTrue(AppDriver.waitUntil(() -> "Casey2025x".equals(
                OrionService.userRecord("casey.nguyen").get("password").getAsString()), 15000));
        // The condition is never true, so this simply waits the full 1000 and lets any late answer
        // reach the destroyed screen before the test ends.
        AppDriver.waitUntil(() -> false, 1000);
    }

    /** The current question shows; a wrong password is refused, then the server keeps the new question. */
    @Test
    public void changeSecurityQuestionFromTheDrawer() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "Change Security Question");
        Activity screen = AppDriver.next(main, 5000);
        assertEquals(SHCChangeSecurityQuestionActivity.class, screen.getClass());
        // The current question comes from alex.rivera's record on the server.
        assertEquals("What was the name of your first pet?",
                ((TextView) screen.findViewById(R.id.cq_currentsecurityquestion)).getText().toString());
        AutoCompleteTextView question = screen.findViewById(R.id.cq_newSecurityQuestion);
        // The list of questions arrives after the screen opens, so picking waits until the field
        // has an adapter.
        assertTrue(AppDriver.waitUntil(() -> question.getAdapter() != null, 10000));
        AppDriver.pickFromList(question, "In what city were you born?");
        ((EditText) screen.findViewById(R.id.cq_newSecurityAnswer)).setText("Palo Alto");
        ((EditText) screen.findViewById(R.id.cq_currentPassword)).setText("Orion#2023");
        screen.findViewById(R.id.bottom_button).performClick();
        String wrong = screen.getString(R.string.shc_change_security_question_password_error);
        awaitDialog(screen, wrong).dismiss();

        ((EditText) screen.findViewById(R.id.cq_currentPassword)).setText("Orion#2024");
        screen.findViewById(R.id.bottom_button).performClick();
        String done = screen.getString(R.string.shc_change_security_question_success);
        awaitDialog(screen, done);
        JsonObject user = OrionService.userRecord("alex.rivera");
        assertEquals("In what city were you born?", user.get("securityQuestion").getAsString());
        // Both the question and its answer are stored.
        assertEquals("Palo Alto", user.get("securityAnswer").getAsString());
    }

    /** Leaving the screen while the new question is being saved: the server keeps it, the screen shows it next time, and nothing fails. */
    @Test
    public void changeSecurityQuestionScreenLeftWhileSaving() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "Change Security Question");
        ActivityController<SHCChangeSecurityQuestionActivity> controller = Robolectric.buildActivity(
                SHCChangeSecurityQuestionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity screen = controller.get();
        AutoCompleteTextView question = screen.findViewById(R.id.cq_newSecurityQuestion);
        assertTrue(AppDriver.waitUntil(() -> question.getAdapter() != null, 10000));
        AppDriver.pickFromList(question, "In what city were you born?");
        ((EditText) screen.findViewById(R.id.cq_newSecurityAnswer)).setText("Palo Alto");
        ((EditText) screen.findViewById(R.id.cq_currentPassword)).setText("Orion#2024");
        screen.findViewById(R.id.bottom_button).performClick();
        // The screen is destroyed right after the tap, while the save is still in progress.
        controller.pause().stop().destroy();
        assertTrue(AppDriver.waitUntil(() -> "In what city were you born?".equals(
                OrionService.userRecord("alex.rivera").get("securityQuestion").getAsString()), 15000));
        AppDriver.waitUntil(() -> false, 1000);

        // Opening the screen again must show the question that was saved while the previous screen
        // was gone.
        AppDriver.clickDrawerItem(main, "Change Security Question");
        assertEquals("In what city were you born?", text(AppDriver.next(main, 5000), R.id.cq_currentsecurityquestion));
    }

    /** Personal information: the new address and mobile phone reach the server and show when the screen opens again. */
    @Test
    public void updateDemographicsFromTheDrawer() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        Activity screen = openPersonalInformation(main);
        // Only digits are compared, so any formatting the field adds to the number does not
        // matter.
        assertEquals("6505550101", text(screen, R.id.shc_EcheckinMobile).replaceAll("\\D", ""));
        ((EditText) screen.findViewById(R.id.shc_EcheckinAddressLine1)).setText("500 Oak Avenue");
        ((EditText) screen.findViewById(R.id.shc_EcheckinCity)).setText("Menlo Park");
        ((EditText) screen.findViewById(R.id.shc_EcheckinMobile)).setText("6505550199");
        // A zip code of four digits is refused.
        ((EditText) screen.findViewById(R.id.shc_EcheckinZipCode)).setText("9402");
        // A four-digit zip code keeps the bottom button disabled; five digits enable it.
        assertFalse(screen.findViewById(R.id.bottom_button).isEnabled());
        ((EditText) screen.findViewById(R.id.shc_EcheckinZipCode)).setText("94025");
        assertTrue(AppDriver.screenText(screen), screen.findViewById(R.id.bottom_button).isEnabled());
        screen.findViewById(R.id.bottom_button).performClick();
        awaitDialog(screen, "New demographics information has been submitted for verification");

        // P1001 is the chart entry that this user's update is expected to reach.
        JsonObject chart = OrionService.patientEntry("P1001");
        JsonObject address = chart.getAsJsonObject("address");
        assertEquals("500 Oak Avenue", address.get("street").getAsString());
        assertEquals("Menlo Park", address.get("city").getAsString());
        assertEquals("94025", address.get("zipCode").getAsString());
        // The phone list is searched as JSON text for 0199, so its structure does not matter here.
        assertTrue(chart.get("phones").toString(), chart.get("phones").toString().contains("0199"));

        Activity again = openPersonalInformation(main);
        assertEquals("500 Oak Avenue", text(again, R.id.shc_EcheckinAddressLine1));
        assertEquals("Menlo Park", text(again, R.id.shc_EcheckinCity));
        // endsWith lets a prefix come before the ten digits when the field shows the number.
        assertTrue(text(again, R.id.shc_EcheckinMobile).replaceAll("\\D", "").endsWith("6505550199"));
    }

    /**
     * Settings: biometric login turned on (the device has a strong biometric, as Robolectric's
     * biometric manager is told) logs out; the next password sign-in links the account, and after
     * a logout the fingerprint icon's prompt, once passed, signs in without a password.
     */
    @Test
    public void biometricLoginTurnedOnInSettings() {
        // The application's platform BiometricManager is reached through its Robolectric shadow,
        // which is told that a strong biometric can authenticate; the switch checked below relies
        // on this.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        Activity main = AppDriver.signIn("drew.okafor", "Drew#2024");
        AppDriver.clickDrawerItem(main, "Settings");
        assertTrue(AppDriver.waitUntil(() -> main.findViewById(R.id.biometric_setting_switch) != null, 5000));
        Switch toggle = main.findViewById(R.id.biometric_setting_switch);
        assertTrue(toggle.isEnabled());
        // Biometric login starts off for this user.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        String logOut = main.getString(R.string.settings_fingerprint_dialog_button);
        // Turning the switch on shows a dialog whose button logs out, and that button is found
        // inside the dialog's own view.
        AppDriver.findText(awaitDialog(main, logOut).getWindow().getDecorView(), logOut).performClick();

        Activity login = AppDriver.next(main, 5000);
        assertEquals(SHCLoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.wp_LoginItem_txtUserName)).setText("drew.okafor");
        ((EditText) login.findViewById(R.id.wp_LoginItem_txtPassword)).setText("Drew#2024");
        login.findViewById(R.id.wp_LoginItem_btnLogin).performClick();
        // After the password sign-in, the app offers to link the account, and Yes accepts.
        Dialog offer = awaitDialog(login, login.getString(R.string.biometric_associate_login_title));
        AppDriver.findText(offer.getWindow().getDecorView(), login.getString(R.string.generic_yes)).performClick();
        Activity linked = AppDriver.next(login, 5000);
        assertEquals(MainActivity.class, linked.getClass());

        AppDriver.clickDrawerItem(linked, "Logout");
        Activity again = AppDriver.next(linked, 5000);
        // After logout the password field is empty, so the sign-in that follows can only come from
        // the prompt.
        assertEquals("", ((EditText) again.findViewById(R.id.wp_LoginItem_txtPassword)).getText().toString());
        // The password field's end icon opens the biometric prompt.
        again.findViewById(R.id.text_input_end_icon).performClick();
        assertTrue(AppDriver.waitUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null, 5000));
        // A finger the sensor does not know: the prompt stays and nothing signs in.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        // A fixed 200 wait gives the failed attempt time to act; nothing must be started.
        AppDriver.waitUntil(() -> false, 200);
        assertNull(shadowOf(again).getNextStartedActivity());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Success alone leads on to the main screen, waited for up to 15000.
        Activity signedIn = AppDriver.next(again, 15000);
        assertEquals(MainActivity.class, signedIn.getClass());
        // The greeting ending in " Drew." shows that the sign-in was for drew.okafor.
        assertTrue(AppDriver.waitUntil(() -> {
            TextView name = signedIn.findViewById(R.id.shcproxyname);
            return name != null && name.getText().toString().endsWith(" Drew.");
        }, 10000));
    }

    /** Waits for the dialog with the text and returns it; fails with what the screen and the latest dialog show. */
    private static Dialog awaitDialog(Activity screen, String text) {
        assertTrue(text + " not in:\n" + AppDriver.screenText(screen) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.dialogWith(text) != null, 15000));
        // The dialog is looked up again once the wait has passed and returned to the caller.
        return AppDriver.dialogWith(text);
    }

    private static Activity openPersonalInformation(Activity main) {
        AppDriver.clickDrawerItem(main, "Personal Information");
        Activity screen = AppDriver.next(main, 5000);
        assertEquals(UpdateDemographicsActivity.class, screen.getClass());
        // Waits until the city field is shown and filled, so the demographics have loaded before
        // the fields are read; otherwise empty values would be read.
        assertTrue(AppDriver.screenText(screen) + AppDriver.dialogText(), AppDriver.waitUntil(() -> {
            TextView city = screen.findViewById(R.id.shc_EcheckinCity);
            return city != null && city.isShown() && city.getText().length() > 0;
        }, 10000));
        return screen;
    }

    /** Types the current and the new password (twice) and taps DONE. */
    private static void fill(Activity screen, String current, String newPassword) {
        ((EditText) screen.findViewById(R.id.cp_currentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.cp_newPassword)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.cp_confirmPassword)).setText(newPassword);
        // The form must accept the entries before the tap, or the test fails with the screen text.
        assertTrue(AppDriver.screenText(screen), screen.findViewById(R.id.bottom_button).isEnabled());
        screen.findViewById(R.id.bottom_button).performClick();
    }

    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // A missing view fails here, rather than with a NullPointerException on the next line.
        assertNotNull(view);
        return view.getText().toString();
    }
}
