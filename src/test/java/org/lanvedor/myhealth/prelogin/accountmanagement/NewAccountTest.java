/*
 * Walks each new-account flow from the splash screen, through the login screen's create-account
 * option, to an account that signs in, and checks what the replacement services stored. openOption
 * reaches the flow's first activity, whose pages then advance through next, a tap on the shared
 * bottom button. waitFor and awaitDialog poll for pages and dialogs that appear after server
 * calls. createCredentials fills the last page shared by every flow and waits for the success
 * dialog. assertSignsIn then checks that the stored user name and password reach the terms screen.
 * The refusal tests reuse the same helpers with wrong data and expect the app's own error strings.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;
import epic.mychart.prelogin.TermsConditionsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.OrionService;
import replacement.PortalService;

/**
 * New accounts, from the login screen's "Create new account": by access code, by
 * credit card, by credit-history questions and by SMS sign-up. The account is made on the Orion
 * replacement; its user name (the e-mail typed on the last page) and password then sign in (a new
 * account accepts the terms first).
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void accessCodeCreatesAnAccountThatSignsIn() {
        Activity flow = openOption(R.id.access_code_option);
        assertEquals(SHCNewAccountAccessCodeActivity.class, flow.getClass());
        // The access code is typed in lower case and without dashes.
        activatePage(flow, "tbk7m2px9q4rt3w", "MRN1008", 1987, 6, 18);
        // The field reformats what was typed into upper case, in groups of five characters joined
        // by dashes.
        assertEquals("TBK7M-2PX9Q-4RT3W", ((EditText) flow.findViewById(R.id.accessCode)).getText().toString());
        next(flow);
        createCredentials(flow, "taylor.brooks@mail.example", "Taylor2024x", R.string.shc_account_activate_success);
        // The stored record is keyed by the e-mail, which becomes the user name.
        JsonObject user = OrionService.userRecord("taylor.brooks@mail.example");
        assertEquals("P1008", user.get("patientId").getAsString());
        assertEquals("What is your favorite book?", user.get("securityQuestion").getAsString());
        assertSignsIn("taylor.brooks@mail.example", "Taylor2024x");
    }

    /** A wrong code, or the right one expired, shows the app's error and stays on the code page. */
    @Test
    public void wrongOrExpiredAccessCodeShowsTheError() {
        Activity flow = openOption(R.id.access_code_option);
        String fail = flow.getString(R.string.shc_activate_access_fail);
        // Only the last character differs from the code that works in the first test, so the
        // server refuses this one.
        activatePage(flow, "TBK7M-2PX9Q-4RT3X", "MRN1008", 1987, 6, 18);
        next(flow);
        awaitDialog(flow, fail).dismiss();
        // A second code, entered with its own patient's MRN and birth date, which the server
        // refuses with the same message.
        activatePage(flow, "JFL4N-8VB2C-6KD1S", "MRN1009", 1979, 12, 2);
        next(flow);
        awaitDialog(flow, fail);
        assertTrue(flow.findViewById(R.id.accessCode).isShown());
        // No account was stored under the second patient's e-mail.
        assertNull(OrionService.userRecord("jamie.flores@mail.example"));
    }

    /**
     * The credentials page takes the account only with matching e-mails and a password of the
     * app's rules (letters and a number), typed twice; it shows what is wrong and keeps Done off.
     */
    @Test
    public void credentialsPageRefusesWeakOrDifferingEntries() {
        Activity flow = openOption(R.id.access_code_option);
        activatePage(flow, "TBK7M-2PX9Q-4RT3W", "MRN1008", 1987, 6, 18);
        next(flow);
        EditText email = waitFor(flow, R.id.personalEMail);
        EditText confirmEmail = flow.findViewById(R.id.verifyEMail);
        EditText password = flow.findViewById(R.id.createPassword);
        EditText confirmPassword = flow.findViewById(R.id.confirmPassword);
        AppDriver.pickFromList(flow.findViewById(R.id.selectSecurityQuestion), "What is your favorite book?");
        ((EditText) flow.findViewById(R.id.ansForSecurityQuestion)).setText("blue");
        email.setText("taylor.brooks@mail.example");
        // Each field gets focus before its text is set, as when a user types in it. The error is
        // then read from that field's TextInputLayout.
        confirmEmail.requestFocus();
        confirmEmail.setText("taylor.brook@mail.example");
        assertEquals(flow.getString(R.string.emailMatchError), error(flow, R.id.verifyEMail_layout));
        confirmEmail.setText("taylor.brooks@mail.example");
        password.requestFocus();
        // Letters only, so the password is refused for having no number.
        password.setText("Taylorpass");
        assertEquals(flow.getString(R.string.passwordMustHaveNumber), error(flow, R.id.createPassword_layout));
        password.setText("Taylor2024x");
        confirmPassword.requestFocus();
        confirmPassword.setText("Taylor2024y");
        assertEquals(flow.getString(R.string.passwordsDoNotMatch), error(flow, R.id.confirmPassword_layout));
        // Done stays disabled while any entry on the page is wrong.
        assertFalse(flow.findViewById(R.id.bottom_button).isEnabled());
        confirmPassword.setText("Taylor2024x");
        assertTrue(flow.findViewById(R.id.bottom_button).isEnabled());
        // The page never submitted, so no account exists on the server.
        assertNull(OrionService.userRecord("taylor.brooks@mail.example"));
    }

    /** Credit card: a card not on file is refused with the app's message, the right one goes on. */
    @Test
    public void creditCardCreatesAnAccountThatSignsIn() {
        Activity flow = openOption(R.id.credit_card_option);
        assertEquals(SHCNewAccountCreditCardActivity.class, flow.getClass());
        // The first page is the agreement, and the bottom button accepts it.
        next(flow); // "I Agree"
        demographics(flow, "Sasha", "Novak", "94301", "650-555-0130", 1991, 10, 30);
        next(flow);
        EditText card = waitFor(flow, R.id.credit_card_number);
        // A card number that the replacement has no record of.
        card.setText("4000000000000002");
        next(flow);
        String refused = flow.getString(R.string.verify_cc_identity_error);
        awaitDialog(flow, refused).dismiss();
        card.setText("4111111111111111");
        next(flow);
        createCredentials(flow, "sasha.novak@mail.example", "Sasha2024x", R.string.new_account_creation_success);
        // No chart had this person: the account comes with a new one.
        JsonObject chart = OrionService.patientEntry(OrionService.userRecord("sasha.novak@mail.example").get("patientId").getAsString());
        assertEquals("Novak", chart.get("lastName").getAsString());
        assertSignsIn("sasha.novak@mail.example", "Sasha2024x");
    }

    /** Credit history: wrong answers are refused with the app's message, the right ones go on. */
    @Test
    public void creditHistoryQuestionsCreateAnAccountThatSignsIn() {
        Activity flow = openOption(R.id.questionnaire_option);
        assertEquals(SHCNewAccountCreditHistoryActivity.class, flow.getClass());
        next(flow); // "I Agree"
        demographics(flow, "Quinn", "Harper", "94025", "650-555-0131", 1988, 2, 14);
        next(flow);
        // The page builds its answer fields after the server sends the questions; three fields are
        // expected.
        assertTrue(AppDriver.waitUntil(() -> answerFields(flow).size() == 3, 10000));
        List<AutoCompleteTextView> answers = answerFields(flow);
        // Only the second pick is replaced before the retry, so the first and third answers are
        // the right ones and stay selected.
        AppDriver.pickFromList(answers.get(0), "Harbor View Road");
        AppDriver.pickFromList(answers.get(1), "Summit Bank");
        AppDriver.pickFromList(answers.get(2), "San Mateo");
        next(flow);
        String refused = flow.getString(R.string.new_account_kba_questions_verification_error);
        awaitDialog(flow, refused).dismiss();
        AppDriver.pickFromList(answers.get(1), "Coastal Auto Finance");
        next(flow);
        createCredentials(flow, "quinn.harper@mail.example", "Quinn2024x", R.string.new_account_creation_success);
        assertSignsIn("quinn.harper@mail.example", "Quinn2024x");
    }

    /** SMS sign-up: the code texted to the chart's phone; a wrong code first shows the app's message. */
    @Test
    public void smsSignUpCreatesAnAccountThatSignsIn() {
        Activity flow = openOption(R.id.sms_option_layout);
        assertEquals(SmsSignUpActivity.class, flow.getClass());
        demographics(flow, "Avery", "Kim", "94063", "650-555-0110", 1993, 4, 27);
        next(flow);
        ((EditText) waitFor(flow, R.id.phone_number_edittext)).setText("650-555-0110");
        next(flow);
        EditText code = waitFor(flow, R.id.verification_code_edittext);
        // The replacement keeps the code it texted to each phone number.
        String sent = OrionService.lastCodeSent("650-555-0110");
        assertNotNull(sent);
        // Types a six-digit code other than the one sent: 111111 if the sent code is 000000, and
        // 000000 otherwise.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        next(flow);
        String invalid = flow.getString(R.string.sms_verification_code_page_invalid_code_error_message);
        // The error dialog is left through its re-enter button, which returns the user to the code
        // field.
        AppDriver.findText(awaitDialog(flow, invalid).getWindow().getDecorView(),
                flow.getString(R.string.sms_verification_code_page_invalid_code_dialog_reenter_code_button_title)).performClick();
        code.setText(sent);
        next(flow);
        createCredentials(flow, "avery.kim@mail.example", "Avery2024x", R.string.new_account_creation_success);
        assertEquals("P1010", OrionService.userRecord("avery.kim@mail.example").get("patientId").getAsString());
        assertSignsIn("avery.kim@mail.example", "Avery2024x");
    }

    /** From the launcher to the login screen, "Create new account", then the option's row. */
    private static Activity openOption(int option) {
        // The splash screen leads on to the login screen, which is reached here within a 20000 ms
        // limit.
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        login.findViewById(R.id.wp_LoginItem_btnCreateNewAccount).performClick();
        Activity newAccount = AppDriver.next(login, 5000);
        assertEquals(SHCNewAccountActivity.class, newAccount.getClass());
        newAccount.findViewById(option).performClick();
        Activity flow = AppDriver.next(newAccount, 5000);
        // The options screen finishes itself once an option is chosen.
        assertTrue(newAccount.isFinishing());
        return flow;
    }

    private static void activatePage(Activity flow, String code, String mrn, int year, int month, int day) {
        ((EditText) flow.findViewById(R.id.accessCode)).setText(code);
        ((EditText) flow.findViewById(R.id.mrn)).setText(mrn);
        long now = SystemClock.uptimeMillis();
        // On this page, the birth-date field opens its picker on a touch rather than a click; one
        // ACTION_DOWN at (0, 0) is enough.
        flow.findViewById(R.id.dob).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Fills in the picker that the touch opened.
        AppDriver.pickDate(year, month, day);
    }

    /** The demographics page of the card, credit-history and SMS flows. */
    private static void demographics(Activity flow, String first, String last, String zip, String mobile,
                                     int year, int month, int day) {
        ((EditText) waitFor(flow, R.id.first_name)).setText(first);
        ((EditText) flow.findViewById(R.id.last_name)).setText(last);
        ((EditText) flow.findViewById(R.id.address_line_1)).setText("12 Elm Street");
        ((EditText) flow.findViewById(R.id.zip_code)).setText(zip);
        ((EditText) flow.findViewById(R.id.city)).setText("Palo Alto");
        // The state is chosen from the field's list rather than typed.
        AppDriver.pickFromList(flow.findViewById(R.id.state), "CA");
        ((EditText) flow.findViewById(R.id.mobile_phone)).setText(mobile);
        AppDriver.pickFromList(flow.findViewById(R.id.gender), "Female");
        // Unlike the access-code page, this page's birth-date field opens its picker on a click.
        flow.findViewById(R.id.date_of_birth).performClick();
        AppDriver.pickDate(year, month, day);
    }

    /** Waits for the dialog with the text and returns it; fails with what the screen and the latest dialog show. */
    private static Dialog awaitDialog(Activity screen, String text) {
        // If the wait fails, the message joins the wanted text with the screen's text and the
        // latest dialog's text, so it shows what appeared instead.
        assertTrue(text + " not in:\n" + AppDriver.screenText(screen) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.dialogWith(text) != null, 15000));
        // Looked up again, because the lambda only answers whether the dialog exists.
        return AppDriver.dialogWith(text);
    }

    /** Waits until the flow shows the view (its page came after a server call). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T waitFor(Activity flow, int id) {
        assertTrue(AppDriver.screenText(flow) + AppDriver.dialogText(), AppDriver.waitUntil(() -> {
            View view = flow.findViewById(id);
            // isShown requires the view and all its ancestors to be visible, so a view on a page
            // not yet displayed does not count.
            return view != null && view.isShown();
        }, 10000));
        // The cast is unchecked: the type the caller declares must match the view's class, or a
        // ClassCastException follows where the result is used.
        return (T) flow.findViewById(id);
    }

    /** Taps the workflow's bottom button (Next, I Agree, Done), which must be enabled. */
    private static void next(Activity flow) {
        View button = flow.findViewById(R.id.bottom_button);
        // Checked first, so that tapping a disabled or hidden button fails at once and reports the
        // screen's text.
        assertTrue(AppDriver.screenText(flow), button.isEnabled() && button.isShown());
        button.performClick();
        // The condition never holds, so the call only spends its 100 ms limit, which gives the
        // click's work time to start before the caller goes on.
        AppDriver.waitUntil(() -> false, 100);
    }

    /**
     * Fills the credentials page (e-mail twice, password twice, a security question from the
     * list, the answer), taps Done and waits for the app's success message.
     */
    private static void createCredentials(Activity flow, String email, String password, int message) {
        ((EditText) waitFor(flow, R.id.personalEMail)).setText(email);
        ((EditText) flow.findViewById(R.id.verifyEMail)).setText(email);
        ((EditText) flow.findViewById(R.id.createPassword)).setText(password);
        ((EditText) flow.findViewById(R.id.confirmPassword)).setText(password);
        // Every flow here uses the same question and answer; the access-code test reads this
        // question back from the stored record.
        AppDriver.pickFromList(flow.findViewById(R.id.selectSecurityQuestion), "What is your favorite book?");
        ((EditText) flow.findViewById(R.id.ansForSecurityQuestion)).setText("blue");
        next(flow);
        String success = flow.getString(message);
        awaitDialog(flow, success);
    }

    /** The new user name and password sign in from the launcher: the terms come first. */
    private static void assertSignsIn(String user, String password) {
        Activity signedIn = AppDriver.signIn(user, password);
        // A new account lands on the terms screen, and the portal still records no acceptance for
        // it.
        assertEquals(TermsConditionsActivity.class, signedIn.getClass());
        assertFalse(PortalService.termsAccepted(user));
    }

    private static String error(Activity flow, int layout) {
        CharSequence error = ((TextInputLayout) flow.findViewById(layout)).getError();
        // Gives null when the layout shows no error, and the message text otherwise.
        return error == null ? null : error.toString();
    }

    /** The answer fields of the credit-history questionnaire (made by the page, one per question). */
    private static List<AutoCompleteTextView> answerFields(Activity flow) {
        List<AutoCompleteTextView> fields = new ArrayList<>();
        ViewGroup questionnaire = flow.findViewById(R.id.questionnaire_layout);
        // Until the questionnaire exists and is shown, the loop stops at once and the helper
        // returns an empty list. Of its children, only AutoCompleteTextView ones are collected.
        for (int i = 0; questionnaire != null && questionnaire.isShown() && i < questionnaire.getChildCount(); i++) {
            if (questionnaire.getChildAt(i) instanceof AutoCompleteTextView) {
                fields.add((AutoCompleteTextView) questionnaire.getChildAt(i));
            }
        }
        return fields;
    }
}
