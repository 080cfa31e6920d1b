/*
 * Drives the signed-in app under Robolectric through the appointments screens: each test signs in,
 * opens VISITS from the drawer, taps rows, buttons and dialog buttons by their shown text, and
 * then checks both the screen text and the records that OrionService and PortalService keep for
 * chart WPR1001. Before every test setUp starts the servers and resets both services, so a record
 * changed by one test, such as a cancellation or an accepted offer, does not carry into the next.
 * The private helpers at the end hold the shared steps: openVisits and openDetails wait for
 * screens, tap and tapView climb to a clickable parent, tapDialog prefers a Button, install
 * registers an app for an intent, and http fetches or posts the questionnaire page directly.
 */
package epic.mychart.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPXML;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.activities.SHCAfterVisitSummaryActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import replacement.OrionService;
import replacement.PortalService;

/**
 * The jobs of the appointments part, from the launcher: the list, a visit's details, cancelling,
 * the after-visit summary, questionnaires, wait-list offers, and the reminder, calendar and
 * directions actions. The screen is tall so that every row of the list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AppointmentsJobsTest {

    /**
     * The chart whose records the tests read from both services after acting as alex.rivera; every
     * record lookup in this class goes through it.
     */
    private static final String CHART = "WPR1001";

    @Before
    public void setUp() {
        AppDriver.startServers();
        // Resetting both services puts every record back to its starting state, so each test sees
        // the same offers, visits and cancellations whatever ran before it.
        OrionService.reset();
        PortalService.reset();
    }

    @Test
    public void listShowsUpcomingOffersAndPastVisits() {
        Activity main = openVisits();
        for (String text : new String[]{"Offers", "Upcoming", "Past", "Priya Raman, MD", "Annual Physical",
                "Show more appointments", "New Patient Visit", "Urgent Care Visit"}) {
            assertTrue(text + "\n" + AppDriver.screenText(main), shows(main, text));
        }
        // Two Accept texts mean two wait-list offers are listed at first.
        assertEquals(2, AppDriver.texts(root(main), "Accept").size());
        // Cardiology Follow Up lies beyond the first page of upcoming visits, so it must be absent
        // until Show more appointments is tapped.
        assertFalse(shows(main, "Cardiology Follow Up"));

        tap(main, "Show more appointments");
        // The extra visits arrive after the tap rather than at once, hence the wait instead of a
        // direct check.
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Cardiology Follow Up") && shows(main, "Lab Draw"), 5000));
    }

    @Test
    @Config(qualifiers = "w400dp-h2500dp")
    public void scrollingToTheEndAddsTheNextPageOfPastVisits() {
        // The screen is a little shorter than the list here, so that the list scrolls.
        Activity main = openVisits();
        RecyclerView list = main.findViewById(R.id.appointments_recyclerview);
        // Index 0 holds the start of the last removed range, taken as the loading row, and stays
        // -1 until a removal happens; index 1 counts rows inserted at exactly that position. An
        // array is used because the anonymous observer may only change elements of an effectively
        // final local.
        int[] loadingRowAndRowsInserted = {-1, 0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                loadingRowAndRowsInserted[0] = positionStart;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only inserts at the removed row's position count, so rows added elsewhere in the
                // list do not raise the count.
                if (positionStart == loadingRowAndRowsInserted[0]) {
                    loadingRowAndRowsInserted[1] += itemCount;
                }
            }
        });
        // Scrolls 1000 pixels down, past the end of the list, which makes the list ask for its
        // next page of past visits.
        list.scrollBy(0, 1000);
        // Done once a removal was seen, the Loading… row is gone and the last page's one visit
        // (Sam Oduya, NP) shows.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> loadingRowAndRowsInserted[0] >= 0
                && !shows(main, "Loading…") && shows(main, "Sam Oduya, NP"), 10000));
        assertEquals("the one visit of the last page takes the loading row's place", 1, loadingRowAndRowsInserted[1]);
    }

    @Test
    public void detailsShowTimeProviderPlaceInstructionsCopayAndActions() {
        Activity main = openVisits();
        openDetails(main, "Annual Physical");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        // The expected date is two days after the day the test runs, in long US form: EEEE gives
        // the full weekday name and MMMM the full month name, followed by the day number and year.
        String date = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(day.getTime());
        for (String text : new String[]{"Annual Physical", date, "10:30 AM", "40 minutes", "Dana Whitfield, MD",
                "Family Medicine Clinic", "Please arrive 15 minutes early. eCheck-in is open for this visit.",
                "Pay your copay of $30.00", "Cancel Appointment", "Complete Questionnaire(s)", "Add to Calendar",
                "Opt Out of Reminder Call"}) {
            assertTrue(text + "\n" + AppDriver.screenText(main), shows(main, text));
        }
    }

    @Test
    public void cancelNeedsAReasonThenLeavesListAndServer() {
        Activity main = openVisits();
        openDetails(main, "Annual Physical");
        tap(main, "Cancel Appointment");
        // The details' Cancel Appointment opens a confirm dialog with a button of the same text;
        // tapDialog taps the Button among the matching views.
        tapDialog("Cancel Appointment");
        // The comments field appears only once the cancel form is shown, so its presence and
        // visibility mark that the form is ready.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.comments_view) != null
                && main.findViewById(R.id.comments_view).isShown(), 10000));
        EditText comments = main.findViewById(R.id.comments_view);

        // Submitting with empty comments must bring up Reason Required and leave the portal visit
        // without a cancellation.
        main.findViewById(R.id.CancelAppt_CancelButton).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Reason Required") != null, 5000));
        assertNull(PortalService.visitRecord(CHART, "30001007").get("cancellation"));
        // Dismissing it clears the way for the confirmation dialog that the second submit brings
        // up.
        ShadowDialog.getLatestDialog().dismiss();

        comments.setText("Feeling better");
        main.findViewById(R.id.CancelAppt_CancelButton).performClick();
        tapDialog("Yes");
        // After cancelling, the app returns to the list; the past section with Priya Raman shows
        // again.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, "Past") && shows(main, "Priya Raman, MD"), 15000));
        // Exactly one Annual Physical text remains, so the upcoming one (CSN 30001007) is gone
        // while the past one stays.
        assertEquals("only the past Annual Physical is left\n" + AppDriver.screenText(main), 1, AppDriver.texts(root(main), "Annual Physical").size());
        // The cancel is checked in both services: the Orion appointment is flagged cancelled and
        // the portal visit keeps the typed comment.
        assertTrue(appointment("30001007").get("cancelled").getAsBoolean());
        assertEquals("Feeling better", PortalService.visitRecord(CHART, "30001007").getAsJsonObject("cancellation").get("comment").getAsString());
    }

    @Test
    public void pastVisitShowsItsAfterVisitSummary() {
        Activity main = openVisits();
        List<TextView> annual = AppDriver.texts(root(main), "Annual Physical");
        // Of the two Annual Physical rows the later one is the past visit, since the list shows
        // past visits after upcoming ones.
        tapView(annual.get(annual.size() - 1));
        Activity summary = AppDriver.next(main, 5000);
        assertEquals(SHCAfterVisitSummaryActivity.class, summary.getClass());
        WebView web = summary.findViewById(R.id.webView);
        // The summary page is given to the web view as data with a base URL, not as a URL, so the
        // shadow's last such call is polled until one exists.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains("After Visit Summary") && page.data.contains("Vitamin D deficiency"));
        // Opening the summary marks past visit 30000901 as viewed on the portal.
        assertFalse(PortalService.visitRecord(CHART, "30000901").get("notViewed").getAsBoolean());
    }

    @Test
    public void pastVisitKeepsASentCancelRequestApartFromDirectCancelling() {
        // Parses a minimal Encounter XML without any screen, to show that the two flags are read
        // into separate fields: direct cancelling can be off while a request has already been
        // sent.
        PastAppointment visit = WPXML.parseObject("<Encounter><CancelDirectAllowed>false</CancelDirectAllowed>"
                + "<CancelRequestSent>true</CancelRequestSent></Encounter>", "Encounter", PastAppointment.class);
        assertFalse(visit.isCancelDirectAllowed());
        assertTrue(visit.isCancelRequestSent());
    }

    @Test
    public void questionnaireAnswersReachTheServer() throws Exception {
        Activity main = openVisits();
        openDetails(main, "Annual Physical");
        tap(main, "Complete Questionnaire(s)");
        tapDialog("Proceed");
        Activity questionnaires = AppDriver.next(main, 5000);
        assertEquals(WebAppointmentQuestionnairesActivity.class, questionnaires.getClass());
        WebView web = questionnaires.findViewById(R.id.questionnaire_webview);
        // The questionnaire page is loaded by URL with a token in its query, and only that URL is
        // waited for.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null
                && shadowOf(web).getLastLoadedUrl().contains("/mychart/mobile/questionnaires?token="), 10000));
        String url = shadowOf(web).getLastLoadedUrl();

        // The page's form: shown for this visit, then submitted as the browser would.
        assertTrue(http(url, null).contains("Annual physical questionnaire"));
        // The body is form-encoded as a browser sends it: q3=Knee+pain decodes to Knee pain, which
        // is the answer the portal must then hold.
        String reply = http(url, "qnr=QNR-107&q1=No&q2=Yes&q3=Knee+pain");
        assertTrue(reply, reply.contains("were sent"));
        JsonObject questionnaire = PortalService.visitRecord(CHART, "30001007").getAsJsonArray("questionnaires").get(0).getAsJsonObject();
        assertTrue(questionnaire.get("filled").getAsBoolean());
        assertEquals("Knee pain", questionnaire.getAsJsonObject("answers").get("q3").getAsString());
    }

    @Test
    public void acceptingAnOfferMovesTheVisitAndDecliningKeepsIt() {
        Activity main = openVisits();
        // Taps the first offer's Accept; the Schedule dialog confirms it.
        tapView(AppDriver.texts(root(main), "Accept").get(0));
        tapDialog("Schedule");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Appointment Scheduled") != null, 10000));
        // Accepting replaces the old appointment: 30001002 now points at 30001012, which must
        // exist in the Orion record.
        assertEquals("30001012", appointment("30001002").get("replacedBy").getAsString());
        assertNotNull(appointment("30001012"));
        ShadowDialog.getLatestDialog().dismiss();

        // Down to one Accept once the accepted offer leaves the list.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(root(main), "Accept").size() == 1, 10000));
        tapView(AppDriver.texts(root(main), "Decline").get(0));
        tapDialog("Decline");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(root(main), "Accept").isEmpty(), 10000));
        // Declining is checked on the second wait-list entry's first offer, and appointment
        // 30001004 must have gained no cancelled flag.
        JsonObject declined = OrionService.patientRecord(CHART, "waitList").getAsJsonArray().get(1).getAsJsonObject()
                .getAsJsonArray("offers").get(0).getAsJsonObject();
        assertEquals("OFFER-3002 declined", 2, declined.get("status").getAsInt());
        assertFalse(appointment("30001004").has("cancelled"));
    }

    @Test
    public void reminderOptOutCalendarAndDirections() throws Exception {
        Activity main = openVisits();
        openDetails(main, "Annual Physical");
        tap(main, "Opt Out of Reminder Call");
        tapDialog("Opt Out");
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Opted Out of Reminder Call"), 10000));
        // The opt-out is stored on the portal visit as its confirmStatus.
        assertEquals(1, PortalService.visitRecord(CHART, "30001007").get("confirmStatus").getAsInt());

        IntentFilter calendar = new IntentFilter(Intent.ACTION_INSERT);
        calendar.addDataType("vnd.android.cursor.item/event");
        // Registers an activity matching ACTION_INSERT on the calendar event type, so the device
        // has somewhere to send the calendar intent.
        install(main, "calendar", calendar);
        tap(main, "Add to Calendar");
        tapDialog("Add Details");
        // Robolectric does not launch the started activity; getNextStartedActivity returns the
        // intent the app sent, here carrying the event's title and location extras.
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Annual Physical with Dana Whitfield, MD", event.getStringExtra("title"));
        assertEquals("211 Quarry Road\nPalo Alto, CA 94304", event.getStringExtra("eventLocation"));

        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addDataScheme("geo");
        install(main, "maps", geo);
        // The address text itself is tapped to ask for directions.
        tap(main, "211 Quarry Road\nPalo Alto, CA 94304");
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The address's line break becomes a comma and space in the geo query, as the expected
        // text shows; scheme and scheme-specific part are joined so the query is compared in
        // decoded form.
        assertEquals("geo:0,0?q=211 Quarry Road, Palo Alto, CA 94304", directions.getData().getScheme() + ":"
                + directions.getData().getSchemeSpecificPart());
    }

    @Test
    public void visitThatCannotBeCancelledOnlineShowsWhomToCall() {
        Activity main = openVisits();
        tap(main, "Show more appointments");
        // Cardiology Follow Up is reached only after Show more appointments.
        assertTrue(AppDriver.waitUntil(() -> shows(main, "Cardiology Follow Up"), 5000));
        openDetails(main, "Cardiology Follow Up");
        tap(main, "Cancel Appointment");
        // Instead of the cancel form, a We're sorry dialog shows, and neither service records a
        // cancellation for 30001003.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "We're sorry") != null, 5000));
        assertNull(PortalService.visitRecord(CHART, "30001003").get("cancellation"));
        assertFalse(appointment("30001003").has("cancelled"));
    }

    @Test
    public void organizationWithoutDirectCancellingTakesACancelRequest() {
        Activity main = openVisits();
        // The list is already loaded with the feature on. The access set is copied and
        // APPTDIRCANCEL removed, then stored back, so the set held in Session is replaced rather
        // than changed in place.
        Set<String> features = new HashSet<>((Set<String>) Session.get(Session.KEY_ACCESS_CLASS));
        features.remove("APPTDIRCANCEL");
        Session.add(Session.KEY_ACCESS_CLASS, features);
        openDetails(main, "Annual Physical");
        tap(main, "Cancel Appointment");
        tapDialog("Cancel Appointment");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.comments_view) != null
                && main.findViewById(R.id.comments_view).isShown(), 10000));
        // The cancel button is enabled before any comment is typed.
        assertTrue(main.findViewById(R.id.CancelAppt_CancelButton).isEnabled());

        ((EditText) main.findViewById(R.id.comments_view)).setText("Feeling better");
        main.findViewById(R.id.CancelAppt_CancelButton).performClick();
        tapDialog("Yes");
        // Without the feature the same form sends a cancel request: the portal visit gains
        // cancelRequestSent and the comment, while the Orion appointment stays uncancelled.
        assertTrue(AppDriver.waitUntil(() -> PortalService.visitRecord(CHART, "30001007").has("cancelRequestSent"), 10000));
        assertEquals("Feeling better", PortalService.visitRecord(CHART, "30001007").getAsJsonObject("cancellation").get("comment").getAsString());
        assertFalse(appointment("30001007").has("cancelled"));
    }

    @Test
    public void patientWithoutVisitsSeesThatThePastListIsEmpty() {
        // A different account, drew.okafor, whose visits list has nothing upcoming and nothing
        // past; both empty messages must show.
        Activity main = AppDriver.signIn("drew.okafor", "Drew#2024");
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, "You have no upcoming appointments.")
                && shows(main, "Past") && shows(main, "You have no past visits."), 20000));
    }

    @Test
    public void offerSentWithoutItsSentTimeStillLetsTheListShow() {
        // Sam's one fast-pass offer comes without a sentTimestamp.
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "Sam Rivera");
        // Switches from Alex to Sam in the drawer before opening VISITS; this wait's result is not
        // checked, so a slow switch is caught by the later wait.
        AppDriver.waitUntil(() -> shows(main, "Sam Rivera"), 10000);
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, "Upcoming")
                && shows(main, "Well Child Visit") && shows(main, "Past"), 20000));
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in as alex.rivera and opens VISITS from the menu. */
    private static Activity openVisits() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "VISITS");
        // All three section headers must show within the limit, so callers can rely on the list,
        // offers included, having loaded.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, "Upcoming") && shows(main, "Past")
                && shows(main, "Offers"), 20000));
        return main;
    }

    /** Taps the first list row showing the visit type and waits for its details. */
    private static void openDetails(Activity main, String visitType) {
        tap(main, visitType);
        // Done when the list's Upcoming header is gone and the details view with its Instructions
        // heading shows, so the visit type found then comes from the details, not from the list
        // row.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> !shows(main, "Upcoming")
                && main.findViewById(R.id.description_view) != null && shows(main, visitType)
                && shows(main, "Instructions"), 15000));
    }

    /** What the server replacement holds about the chart's appointment with this CSN, or null. */
    private static JsonObject appointment(String csn) {
        // Scans the Orion appointments array in order and returns the first entry whose csn
        // matches.
        for (com.google.gson.JsonElement stored : OrionService.patientRecord(CHART, "appointments").getAsJsonArray()) {
            if (csn.equals(stored.getAsJsonObject().get("csn").getAsString())) {
                return stored.getAsJsonObject();
            }
        }
        return null;
    }

    private static View root(Activity activity) {
        // The window's decor view, so text searches cover the whole window's views.
        return activity.getWindow().getDecorView();
    }

    private static boolean shows(Activity activity, String text) {
        return AppDriver.findText(root(activity), text) != null;
    }

    /** Taps the first view showing the text (or its nearest clickable parent). */
    private static void tap(Activity activity, String text) {
        TextView view = AppDriver.findText(root(activity), text);
        assertNotNull(text + " is not shown:\n" + AppDriver.screenText(activity), view);
        tapView(view);
    }

    private static void tapView(View view) {
        View target = view;
        // Climbs to the nearest clickable ancestor but stops at a RecyclerView's direct child, so
        // a tap on row text never lands on the list itself; with nothing clickable the row, or the
        // topmost View, is clicked.
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof RecyclerView)) {
            target = (View) target.getParent();
        }
        target.performClick();
        AppDriver.waitUntil(() -> true, 0);
    }

    /** Taps a button of the dialog shown last, once it shows. */
    private static void tapDialog(String text) {
        assertTrue(text + " not in dialog\n" + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), text) != null, 5000));
        // Falls back to the first matching text, but the last Button among the matches wins, so a
        // title that repeats a button's text, as Cancel Appointment can, is not tapped in place of
        // the button.
        TextView found = AppDriver.findText(AppDriver.dialogRoot(), text);
        for (TextView view : AppDriver.texts(AppDriver.dialogRoot(), text)) {
            if (view instanceof android.widget.Button) {
                found = view;
            }
        }
        tapView(found);
    }

    /** Installs an app on the device that handles intents matching the filter. */
    private static void install(Activity activity, String name, IntentFilter filter) {
        // The component is named after the given name, e.g. calendar gives
        // example.calendar/example.calendar.Main.
        ComponentName app = new ComponentName("example." + name, "example." + name + ".Main");
        // CATEGORY_DEFAULT is added because implicit intents passed to startActivity carry that
        // category, and a filter without it does not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** GET (form null) or POST of a form to the page, as the web view's browser would. */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream is called, or the stream cannot be
            // opened for the form body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream sends the request, a GET when no form was written, and throws on an error
        // status, so a failing page fails the test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
