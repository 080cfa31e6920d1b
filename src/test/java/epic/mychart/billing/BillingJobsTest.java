/*
 * End-to-end tests of the billing screens. They start the billing summary by intent after sign-in,
 * open an account, pay with a saved card, a new card or a new bank account, sign up for paperless
 * billing, and add a payment method through the payment web page. Each test then checks both the
 * screens and what OrionService stored. Helpers move from screen to screen with AppDriver.next and
 * hand a finished child's result back by hand. They also play the web view's browser with plain
 * HTTP that shares the app's CookieManager cookies. The servers are reset before each test, so the
 * accounts start at 245.50 and 1180.00.
 */
package epic.mychart.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.customviews.CustomSpinner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import replacement.OrionService;
import replacement.PortalService;

/**
 * Billing and payments. The menu's BILLING item opens the billing web page
 * (BillingWebViewFragment, first test); so do a message's link epichttp://accountsummary
 * (WPBaseFeatureType.BillingAccountsList: MainActivity with that fragment) and the billing
 * notification. No link, notification or page of the app leads to the native BillingActivity (only
 * the unused older menu copy org.lanvedor.myhealth.model.SHCPostLoginMenu names it), so these tests
 * start it by intent after signing in, and go on from there the way the screens join each other.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    /**
     * Chart id for reading the signed-in patient's billing record on the server.
     */
    private static final String ALEX = "WPR1001";

    @Before
    public void setUp() {
        // Both services are reset before each test. Every payment test takes 50.00 off the same
        // account and expects 195.50, which holds only from a fresh balance.
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    /**
     * Loads a page the way the web view would: GET with the cookie manager's cookies for the
     * address, keeping the cookies the server sets and following redirects. Returns the address
     * the page finally came from and its text.
     */
    private static String[] browse(String url) throws IOException {
        // Follows at most five responses; a longer redirect chain fails the test instead of
        // looping.
        for (int hop = 0; hop < 5; hop++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so that each hop's Set-Cookie headers are stored
            // before moving on, as a browser would do.
            connection.setInstanceFollowRedirects(false);
            // Cookies come from the app's CookieManager, so pages see the session the app set up,
            // and cookies set by the server flow back to the app.
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Header names are compared ignoring case, and any other header contributes an
                // empty list. The status line's entry has a null key, which
                // "Set-Cookie".equalsIgnoreCase simply treats as no match.
                for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : Collections.<String>emptyList()) {
                    CookieManager.getInstance().setCookie(url, cookie);
                }
            }
            // Any 3xx status counts as a redirect; for example, 302 / 100 = 3 in integer division.
            if (status / 100 == 3) {
                // A relative Location such as /login is resolved against the current address
                // before the next hop.
                url = new URL(new URL(url), connection.getHeaderField("Location")).toString();
                continue;
            }
            // For status 400 and above, getInputStream would throw, so the error body is read
            // instead and returned like any other page.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                // Returns the address finally reached first and the page text second.
                return new String[]{url, new String(in.readAllBytes(), StandardCharsets.UTF_8)};
            }
        }
        throw new AssertionError("too many redirects at " + url);
    }

    /** Posts a form to a page as its submit button would; returns the page's answer. */
    private static String submitForm(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Like browse, it reads the error stream for status 400 and above, so a refused form's
        // page text reaches the assertion message. Unlike browse, it sends no cookies.
        try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The web view of the screen, once it has been given a page to load. */
    private static WebView loadingWebView(Activity activity) {
        // A one-slot array lets the polling lambda hand out the web view it found, because a
        // lambda cannot assign a local variable.
        WebView[] found = new WebView[1];
        // Waits up to 15 s for a web view to exist under the decor view and for it to have been
        // asked to load a URL.
        assertTrue(AppDriver.screenText(activity) + AppDriver.dialogText(), AppDriver.waitUntil(() -> (found[0] = webView(
                activity.getWindow().getDecorView())) != null && shadowOf(found[0]).getLastLoadedUrl() != null, 15000));
        return found[0];
    }

    /**
     * Depth-first search in child order; returns the first WebView met, or null when there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs Alex in and opens the billing summary, once its accounts show. */
    private static Activity billingSummary() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        // Started by intent through AppDriver.show. The summary is ready only when the hospital
        // services account label shows, within 15 s.
        Activity billing = AppDriver.show(new Intent(main, BillingActivity.class));
        assertTrue(AppDriver.screenText(billing) + AppDriver.dialogText(), AppDriver.waitUntil(
                () -> AppDriver.findText(billing.getWindow().getDecorView(), "University Hospital - Hospital services") != null, 15000));
        return billing;
    }

    /** Taps the account row at the position (1 = first account) and returns its details, loaded. */
    private static Activity accountDetails(Activity billing, int position) {
        ListView list = billing.findViewById(R.id.BillingAccounts_AccountsHeaderList);
        // The position is passed again as the row id. The view argument is null, so only the
        // list's item click listener reacts.
        list.performItemClick(null, position, position);
        Activity details = AppDriver.next(billing, 5000);
        // The details are ready when the payment-due view turns visible.
        assertTrue(AppDriver.screenText(details) + AppDriver.dialogText(), AppDriver.waitUntil(
                () -> details.findViewById(R.id.BillingAccountDetails_PaymentDue).getVisibility() == View.VISIBLE, 15000));
        return details;
    }

    /** Taps "Pay bill" on the details screen and returns the payment screen once it is ready. */
    private static Activity paymentScreen(Activity details) {
        details.findViewById(R.id.BillingAccountDetails_PayButton).performClick();
        Activity pay = AppDriver.next(details, 5000);
        // Ready once the make-payment button is visible, since the later steps click it.
        assertTrue(AppDriver.screenText(pay) + AppDriver.dialogText(), AppDriver.waitUntil(
                () -> pay.findViewById(R.id.BillPayment_makePaymentButton).getVisibility() == View.VISIBLE, 15000));
        return pay;
    }

    /** Hands the result the finished child set back to the activity that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // Robolectric does not pass a finished activity's result back by itself. This waits for
        // the child to finish, then feeds its result code and data to the parent through
        // receiveResult, matched by the child's starting intent.
        assertTrue(AppDriver.screenText(child) + AppDriver.dialogText(), AppDriver.waitUntil(child::isFinishing, 5000));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.waitUntil(() -> true, 0);
    }

    /** Taps the text in the showing dialog (a button, or a row of its list). */
    private static void clickInDialog(String text) {
        AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), text) != null, 5000);
        TextView view = AppDriver.findText(AppDriver.dialogRoot(), text);
        assertNotNull("no " + text + " in " + AppDriver.dialogText(), view);
        View row = view;
        // Climbs until the view is a direct child of an AdapterView or has its own click listener.
        // Rows of a dialog list respond only to item clicks, so they get performItemClick with
        // their position and id instead of a plain click.
        while (!(row.getParent() instanceof AdapterView) && !row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        AppDriver.waitUntil(() -> true, 0);
    }

    /** Chooses the payment methods' "add new" row, which offers a card or a bank account (or the payment page). */
    private static void addPaymentMethod(Activity pay) {
        CustomSpinner methods = pay.findViewById(R.id.BillPayment_cardsSpinner);
        // The last entry of the methods spinner is the add-new row. Selecting it fires the
        // selection listener, which shows the card-or-bank dialog for the first account and opens
        // the payment page for the second.
        methods.setSelection(methods.getAdapter().getCount() - 1);
        AppDriver.waitUntil(() -> true, 0);
    }

    /** Makes the payment and confirms it in the app's popup; returns the confirmation screen. */
    private static Activity makePayment(Activity pay) {
        pay.findViewById(R.id.BillPayment_makePaymentButton).performClick();
        // The confirm button's label is taken from the app's resources, so the test keeps working
        // if that text changes.
        clickInDialog(pay.getString(R.string.billing_confirmpaymentpopupbtn));
        // Allows 15 s for the payment request before the confirmation screen must appear.
        Activity confirmation = AppDriver.next(pay, 15000);
        assertEquals(PaymentConfirmationActivity.class, confirmation.getClass());
        return confirmation;
    }

    private static JsonObject account(String id) {
        // Looks the account up by id in the stored billing record. A missing id fails the test
        // with that id; it never returns null.
        for (JsonElement account : OrionService.billingRecord(ALEX).getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("id").getAsString().equals(id)) {
                return account.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + id);
    }

    /** The newest payment of the account on the server, as "amount source". */
    private static String lastPayment(String accountId) {
        JsonObject payment = null;
        // Keeps the last entry that has a date and skips entries without one. For example, amount
        // 50.00 with source "Checking ending 6780" gives "50.00 Checking ending 6780"; with no
        // dated entry, the result is "none".
        for (JsonElement element : account(accountId).getAsJsonArray("payments")) {
            if (element.getAsJsonObject().has("date")) {
                payment = element.getAsJsonObject();
            }
        }
        return payment == null ? "none" : payment.get("amount").getAsString() + " " + payment.get("source").getAsString();
    }

    private static String savedMethods() {
        // Returns the saved methods as JSON text, so that tests can look for a fragment such as
        // "lastFourDigits":"4444".
        return OrionService.billingRecord(ALEX).getAsJsonArray("savedPaymentMethods").toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Jobs
    // ---------------------------------------------------------------------------------------------

    @Test
    public void menuBillingOpensTheBillingPageWithTheAccounts() throws Exception {
        // The BILLING menu item shows the billing web page in the main screen. The loaded URL's
        // path identifies that page, and its HTML, fetched with the app's cookies, lists each
        // account with its balance.
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "BILLING");
        String url = shadowOf(loadingWebView(main)).getLastLoadedUrl();
        assertTrue(url, url.contains("/orion/public/web/billing"));
        String page = browse(url)[1];
        assertTrue(page, page.contains("Account G5001001</p><p>Balance: $245.50")
                && page.contains("Account H7001002</p><p>Balance: $1180.00"));
    }

    @Test
    public void summaryDetailsStatementAndRecentPayments() throws Exception {
        Activity billing = billingSummary();
        String summary = AppDriver.screenText(billing);
        // The native summary lists both accounts and shows the second balance with a thousands
        // separator, while the web page writes it as 1180.00.
        assertTrue(summary, summary.contains("Balance: $245.50") && summary.contains("$1,180.00"));

        Activity details = accountDetails(billing, 1);
        String shown = AppDriver.screenText(details);
        assertTrue(shown, shown.contains("Account #G5001001") && shown.contains("Total amount due: $245.50"));

        // Recent payments open in their own screen, which shows a 74.50 payment from a checking
        // account ending 6789.
        details.findViewById(R.id.BillingAccountDetails_RecentPaymentsButton).performClick();
        String payments = AppDriver.screenText(AppDriver.next(details, 5000));
        assertTrue(payments, payments.contains("$74.50") && payments.contains("Checking ending 6789"));

        // Storage is reported as mounted before the statement is tapped. The PDF is then read back
        // from the file path in the viewer intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        details.findViewById(R.id.BillingAccountDetails_StatementsButton).performClick();
        Activity statements = AppDriver.next(details, 5000);
        ListView list = statements.findViewById(R.id.RecentStatments_HeaderList);
        // Tapping the first statement must end in an ACTION_VIEW intent for a PDF, polled for up
        // to 15 s.
        list.performItemClick(null, 0, 0);
        Intent[] viewer = new Intent[1];
        assertTrue(AppDriver.screenText(statements) + AppDriver.dialogText(), AppDriver.waitUntil(
                () -> (viewer[0] = shadowOf(statements).getNextStartedActivity()) != null, 15000));
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertEquals("application/pdf", viewer[0].getType());
        // The file is read as ISO-8859-1 so that every byte becomes one character and the %PDF
        // header and the statement id can be matched as text.
        String pdf = new String(Files.readAllBytes(Paths.get(viewer[0].getData().getPath())), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Statement ST-5001001-02"));
        // The statement is marked read on the server after the download, so the flag is polled for
        // up to 10 s.
        assertTrue("the statement is marked read on the server", AppDriver.waitUntil(() -> account("G5001001")
                .getAsJsonArray("statements").get(0).getAsJsonObject().get("viewed").getAsBoolean(), 10000));
    }

    @Test
    public void payWithSavedCard() {
        // With the saved card preselected, only its security code is needed. Paying 50.00 takes
        // the balance from 245.50 to 195.50, and the payment is recorded against the saved card
        // ending 1111.
        Activity pay = paymentScreen(accountDetails(billingSummary(), 1));
        ((EditText) pay.findViewById(R.id.BillPayment_txtCvv)).setText("123");
        Activity confirmation = makePayment(pay);
        String shown = AppDriver.screenText(confirmation);
        assertTrue(shown, shown.contains("$50.00") && shown.contains("Account #G5001001"));
        assertEquals("195.50", account("G5001001").get("balance").getAsString());
        assertEquals("50.00 Visa ending 1111", lastPayment("G5001001"));
    }

    @Test
    public void payWithNewCard() {
        Activity pay = paymentScreen(accountDetails(billingSummary(), 1));
        addPaymentMethod(pay);
        // Add new offers a choice dialog. Credit Card opens the new-card screen, whose result must
        // be handed back before paying.
        clickInDialog("Credit Card");
        Activity card = AppDriver.next(pay, 5000);
        ((EditText) card.findViewById(R.id.NewCard_txtCardHolderName)).setText("Alex Rivera");
        ((EditText) card.findViewById(R.id.NewCard_txtCardNumber)).setText("5555555555554444");
        ((EditText) card.findViewById(R.id.NewCard_Cvv)).setText("321");
        ((CheckBox) card.findViewById(R.id.NewCard_SaveCardForFuture)).setChecked(true);
        // Checking save-for-future also stores the card among the saved methods, which is checked
        // afterwards by its last four digits, 4444.
        card.findViewById(R.id.NewCard_AddButton).performClick();
        returnResult(pay, card);

        Activity confirmation = makePayment(pay);
        assertTrue(AppDriver.screenText(confirmation).contains("4444"));
        assertEquals("195.50", account("G5001001").get("balance").getAsString());
        assertEquals("50.00 MasterCard ending 4444", lastPayment("G5001001"));
        assertTrue("the card is saved", savedMethods().contains("\"lastFourDigits\":\"4444\""));
    }

    @Test
    public void payWithNewBankAccount() {
        Activity pay = paymentScreen(accountDetails(billingSummary(), 1));
        addPaymentMethod(pay);
        clickInDialog("Bank Account");
        Activity bank = AppDriver.next(pay, 5000);
        ((EditText) bank.findViewById(R.id.first_name)).setText("Alex");
        ((EditText) bank.findViewById(R.id.last_name)).setText("Rivera");
        ((EditText) bank.findViewById(R.id.routing_number)).setText("011000015");
        ((EditText) bank.findViewById(R.id.account_number)).setText("123456780");
        ((EditText) bank.findViewById(R.id.confirm_account_number)).setText("123456780");
        // The account number is typed twice so that the confirmation matches. The new checking
        // account, ending 6780, becomes the payment source, and the same 50.00 is paid.
        bank.findViewById(R.id.newaccount_addButton).performClick();
        returnResult(pay, bank);

        Activity confirmation = makePayment(pay);
        assertTrue(AppDriver.screenText(confirmation).contains("6780"));
        assertEquals("195.50", account("G5001001").get("balance").getAsString());
        assertEquals("50.00 Checking ending 6780", lastPayment("G5001001"));
    }

    @Test
    public void paperlessSignup() {
        Activity billing = billingSummary();
        billing.findViewById(R.id.BillingAccounts_PaperlessSignup).performClick();
        Activity signup = AppDriver.next(billing, 5000);
        CheckBox terms = signup.findViewById(R.id.PaperlessBilling_TermsAndConditions);
        // The terms checkbox shows only once the signup screen has loaded, which is waited for up
        // to 15 s.
        assertTrue(AppDriver.screenText(signup), AppDriver.waitUntil(() -> terms.isShown(), 15000));
        terms.setChecked(true);
        EditText email = signup.findViewById(R.id.PaperlessSignup_Email);
        // An address with nothing after the @ is refused with the invalid-email error on the
        // field, and the screen stays open.
        email.setText("alex.rivera@");
        signup.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        assertEquals(signup.getString(R.string.paperlessbilling_invalidemail), String.valueOf(email.getError()));
        assertFalse(signup.isFinishing());

        email.setText("alex.r@mail.example");
        signup.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        // A valid address finishes the screen. Once its result is passed back, the summary shows
        // the success message and hides the paperless banner, and the server keeps paperlessStatus
        // "1" together with the new address.
        assertTrue(AppDriver.screenText(signup) + AppDriver.dialogText(), AppDriver.waitUntil(signup::isFinishing, 15000));
        returnResult(billing, signup);

        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains(billing.getString(R.string.billing_paperlesssignupsuccessmessage)));
        assertFalse(billing.findViewById(R.id.BillingAccounts_Paperless).isShown());
        JsonObject stored = OrionService.billingRecord(ALEX);
        assertEquals("1", stored.get("paperlessStatus").getAsString());
        assertEquals("alex.r@mail.example", stored.get("patientEmail").getAsString());
    }

    /**
     * An account paid through the payment page (H7001002): "add new" opens ExternalPaymentActivity,
     * whose web view the test plays: it follows the login link to the keep-alive page, loads the
     * payment page the app then gets, and submits the page's form with a card. The app's polling
     * sees the method added, says so, and hands the result back: the payment screen lists the card.
     */
    @Test
    public void externalPaymentPageAddsAPaymentMethod() throws Exception {
        Activity pay = paymentScreen(accountDetails(billingSummary(), 2));
        addPaymentMethod(pay);
        // For the second account, add new opens ExternalPaymentActivity instead of the choice
        // dialog.
        Activity external = AppDriver.next(pay, 5000);
        assertEquals(org.lanvedor.myhealth.billing.ExternalPaymentActivity.class, external.getClass());

        WebView web = loadingWebView(external);
        // Browsing the first URL follows its redirects with the app's cookies. keepAlive[0] is the
        // address finally reached; it is reported to the web view client as finished so that the
        // app moves on.
        String[] keepAlive = browse(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, keepAlive[0]);
        assertTrue(AppDriver.dialogText(), AppDriver.waitUntil(
                () -> shadowOf(web).getLastLoadedUrl().contains("/Payments/ExternalPaymentPage"), 15000));
        // The app then loads the payment page itself. The test waits for that, fetches the page,
        // and again reports it as finished.
        String pageUrl = shadowOf(web).getLastLoadedUrl();
        String page = browse(pageUrl)[1];
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
        // (?s) lets . match line breaks, so the pattern spans the whole page and replaceAll keeps
        // only the value of the sessionId field.
        String sessionId = page.replaceAll("(?s).*name=\"sessionId\" value=\"([^\"]+)\".*", "$1");
        // Posts to the page address without its query string. The expiry year is three years after
        // the current one, so the card never counts as expired.
        String answer = submitForm(pageUrl.substring(0, pageUrl.indexOf('?')), "sessionId=" + sessionId
                + "&methodType=card&cardNumber=6011111111111117&cardholderName=Alex+Rivera&expMonth=12&expYear="
                + (Calendar.getInstance().get(Calendar.YEAR) + 3) + "&securityCode=123");
        assertTrue(answer, answer.contains("Your payment method was added."));

        String added = external.getString(R.string.billing_new_payment_method_added);
        // The app polls the server, sees the new method and shows its message. Closing that
        // message leaves RESULT_OK set for the payment screen.
        assertTrue(AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.dialogText().contains(added), 15000));
        AppDriver.dialogRoot().findViewById(R.id.msg_dialog_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(external).getResultCode());
        returnResult(pay, external);
        CustomSpinner methods = pay.findViewById(R.id.BillPayment_cardsSpinner);
        // Spinner rows exist only once they are built, so each drop-down view is built with
        // getDropDownView and searched for the new card's last four digits, for up to 15 s.
        assertTrue("the payment methods list the new card", AppDriver.waitUntil(() -> {
            for (int i = 0; i < methods.getAdapter().getCount(); i++) {
                if (AppDriver.findText(methods.getAdapter().getDropDownView(i, null, methods), "Ending in 1117") != null) {
                    return true;
                }
            }
            return false;
        }, 15000));
        assertTrue(savedMethods().contains("\"lastFourDigits\":\"1117\""));
    }

    // ---------------------------------------------------------------------------------------------
    // Rules and error paths
    // ---------------------------------------------------------------------------------------------

    /** A card number that fails the check, and an amount above the balance, get the app's messages; nothing is paid. */
    @Test
    public void invalidCardAndAmountAboveBalanceAreRefused() {
        Activity pay = paymentScreen(accountDetails(billingSummary(), 1));
        addPaymentMethod(pay);
        clickInDialog("Credit Card");
        Activity card = AppDriver.next(pay, 5000);
        EditText number = card.findViewById(R.id.NewCard_txtCardNumber);
        number.setText("4111111111111112");
        ((EditText) card.findViewById(R.id.NewCard_txtCardHolderName)).setText("Alex Rivera");
        ((EditText) card.findViewById(R.id.NewCard_Cvv)).setText("321");
        // Focus is moved onto the number field and then away to the name field, and the number's
        // error is checked right after that move.
        number.requestFocus();
        card.findViewById(R.id.NewCard_txtCardHolderName).requestFocus();
        assertEquals(card.getString(R.string.billing_newcardinvalidcarderror), String.valueOf(number.getError()));
        // Add with the number refused leaves the screen open. The test finishes the screen itself
        // and returns its result, so that the payment screen is current again.
        card.findViewById(R.id.NewCard_AddButton).performClick();
        assertFalse(card.isFinishing());
        card.finish();
        returnResult(pay, card);

        CustomSpinner amounts = pay.findViewById(R.id.BillPayment_PaymentAmountSelection);
        // The last amount option takes a typed amount; 30000 is far above the 245.50 balance.
        amounts.setSelection(amounts.getAdapter().getCount() - 1);
        EditText other = pay.findViewById(R.id.BillPayment_txtPaymentAmount);
        other.setText("30000");
        ((EditText) pay.findViewById(R.id.BillPayment_txtCvv)).setText("123");
        pay.findViewById(R.id.BillPayment_makePaymentButton).performClick();
        AppDriver.waitUntil(() -> true, 0);
        // The amount field shows the amount error, no dialog opens, and the server balance stays
        // at 245.50.
        assertEquals(pay.getString(R.string.billing_billpaymentamounterror), String.valueOf(other.getError()));
        assertEquals("", AppDriver.dialogText());
        assertEquals("245.50", account("G5001001").get("balance").getAsString());
    }
}
