/*
 * Drives the messaging screens end to end under Robolectric: each test signs in, reaches the inbox
 * through openMessages, then clicks, swipes and types on the real views. It checks both the screen
 * text and the patient's folders as OrionService holds them, read through stored. Helpers wrap the
 * shared steps. openMessage waits for the body panel, and send returns the answering dialog's text
 * for closeDialog to dismiss. agree and pick pass a child activity's result back to the caller by
 * hand. setUp resets the services before every test, so read flags, sent messages, drafts and
 * deletions made by one test never reach the next.
 */
package epic.mychart.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.customviews.PdfViewerActivity;
import epic.mychart.customviews.PhotoViewerActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import replacement.OrionService;
import replacement.PortalService;

/**
 * Messages: the inbox, a message and its attachments, reply, a new message, deleting a
 * sent one, the messaging agreement, and the checks the compose screen and the lists make.
 * alex.rivera (WPR1001) has four inbox messages, three sent ones and a draft in the replacements.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Patient id under which OrionService keeps the signed-in user's folders; stored and the
     * sent-count checks in the compose test read records under it.
     */
    private static final String ALEX = "WPR1001";

    @Before
    public void setUp() {
        // Both services are reset after the servers start, so every test begins from the same
        // inbox, sent list and drafts.
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    /** Signs in and opens MESSAGES from the drawer; the inbox once loaded. */
    private static Activity openMessages() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "MESSAGES");
        // The oldest inbox subject stands as proof that the list loaded; the screen text is the
        // assertion message, so a timeout reports what was shown instead.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, "Flu shot reminder"), 15000));
        return main;
    }

    /** Taps the row with this subject and waits for the message's details. */
    private static void openMessage(Activity main, String subject) {
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, subject), 15000));
        AppDriver.clickText(main, subject);
        // findViewById can return null before the details are inflated, so the null check must
        // come before the visibility check.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.MessageBody_Parent) != null
                && main.findViewById(R.id.MessageBody_Parent).getVisibility() == View.VISIBLE, 15000));
    }

    /**
     * The search starts at the window's decor view, so text anywhere in the activity's hierarchy
     * counts.
     */
    private static boolean shows(Activity activity, String text) {
        return AppDriver.findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the effects of a click or back press apply
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    /** Shows the tab (Inbox, Sent) and waits until its list shows the text. */
    private static void showTab(Activity main, String tab, String shown) {
        AppDriver.clickText(main, tab);
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, shown), 15000));
    }

    /** Closes the app's message dialog with its close mark. */
    private static void closeDialog() {
        // A message dialog must be showing; dialogRoot is dereferenced without a null check.
        AppDriver.dialogRoot().findViewById(R.id.msg_dialog_close).performClick();
        idle();
    }

    /** Taps Send and returns the text of the message dialog that answers. */
    private static String send(Activity compose) {
        compose.findViewById(R.id.Compose_SendButton).performClick();
        // The wait's outcome is not asserted here; callers assert on the returned text instead.
        AppDriver.waitUntil(() -> AppDriver.dialogRoot() != null && AppDriver.dialogRoot().findViewById(R.id.msg_dialog_close) != null, 15000);
        return AppDriver.dialogText();
    }

    /**
     * The agreement screen the given one opened: its AGREE button starts disabled (the text must
     * be read to its end first, which a WebView under Robolectric never lays out), then AGREE
     * hands its result back to the screen that asked for it.
     */
    private static void agree(Activity from) {
        Activity agreement = AppDriver.next(from, 5000);
        assertEquals(MessagingAgreementActivity.class, agreement.getClass());
        Button agreeButton = agreement.findViewById(R.id.left_button);
        assertEquals("AGREE", agreeButton.getText().toString());
        // performClick invokes the click listener even on a disabled view, so the tap below still
        // reaches the agreement's handler.
        assertFalse(agreeButton.isEnabled());
        agreeButton.performClick();
        assertTrue(agreement.isFinishing());
        // Robolectric does not deliver activity results by itself; receiveResult hands the
        // agreement's result code and intent to the caller's onActivityResult, matched by the
        // intent that started the agreement.
        shadowOf(from).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        idle();
    }

    /** The list row that shows the text. */
    private static View row(Activity main, String text) {
        View row = AppDriver.findText(main.getWindow().getDecorView(), text);
        // Climbs from the text view until its parent is the list, so the returned view is the
        // RecyclerView's own child. The text must sit inside a RecyclerView, or the walk runs off
        // the top of the hierarchy.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Drags the row with the text to the left across the list, as a finger does. */
    private static void swipeLeft(Activity main, String text) {
        swipeLeft(row(main, text));
    }

    private static void swipeLeft(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        long t = SystemClock.uptimeMillis();
        // y is the row's vertical centre in the list's coordinates, because getTop is relative to
        // the parent the events are dispatched to.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart each step 8% of the width further left. For a 400 px row: down at
        // 360, moves at 328, 296 … 40, up at 40 at t+176.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        // Advancing the clock by a second lets the swipe's settle animation and any dialog it
        // opens run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the first message in the folder whose key's string value equals value, or null;
     * messages without the key are skipped rather than failing.
     */
    private static JsonObject stored(String folder, String key, String value) {
        for (JsonElement message : OrionService.patientRecord(ALEX, folder).getAsJsonArray()) {
            if (message.getAsJsonObject().has(key) && message.getAsJsonObject().get(key).getAsString().equals(value)) {
                return message.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void openingAnInboxMessageShowsItsBodyAndMarksItRead() {
        Activity main = openMessages();
        // The inbox lists the four messages, newest first.
        String inbox = AppDriver.screenText(main);
        String[] subjects = {"Care instructions after your visit", "Your lab results are available", "Your statement is ready", "Flu shot reminder"};
        // For each adjacent pair, the earlier subject must be found and must appear before the
        // later one; a missing later subject gives indexOf -1 and fails the check.
        for (int i = 1; i < subjects.length; i++) {
            assertTrue(inbox, inbox.indexOf(subjects[i - 1]) >= 0 && inbox.indexOf(subjects[i - 1]) < inbox.indexOf(subjects[i]));
        }
        // The flag is read before opening, so the true checked later can only come from opening
        // the message.
        assertFalse(stored("inboxMessages", "id", "IN-5001").get("read").getAsBoolean());

        openMessage(main, "Your lab results are available");

        String screen = AppDriver.screenText(main);
        assertTrue(screen, screen.contains("Dana Whitfield, MD\n"));
        assertTrue(screen, screen.contains("Your basic metabolic panel came back normal."));
        // Opening the message is what sets the server's read flag.
        assertTrue(stored("inboxMessages", "id", "IN-5001").get("read").getAsBoolean());
    }

    @Test
    public void attachmentsOpenInThePhotoAndPdfViewers() throws Exception {
        Activity main = openMessages();

        // A picture opens in the photo viewer, which shows it.
        openMessage(main, "Care instructions after your visit");
        // The attachment names only appear once this control is tapped.
        main.findViewById(R.id.wp_message_body_attachments).performClick();
        assertTrue(AppDriver.waitUntil(() -> shows(main, "bandage-instructions.png"), 15000));
        AppDriver.clickText(main, "bandage-instructions.png");
        Activity photo = AppDriver.next(main, 5000);
        assertEquals(PhotoViewerActivity.class, photo.getClass());
        ImageView image = photo.findViewById(R.id.wp_photo_viewer_imageview);
        // Checking the decoded bitmap's width, not just the activity class, shows the viewer
        // actually loaded the image.
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // A PDF goes to the PDF viewer as the file the server sent. (The viewer's PdfRenderer is
        // native and does not run under Robolectric, so the test stops at the intent.)
        back(main);
        openMessage(main, "Your lab results are available");
        main.findViewById(R.id.wp_message_body_attachments).performClick();
        assertTrue(AppDriver.waitUntil(() -> shows(main, "lab-summary.pdf"), 15000));
        AppDriver.clickText(main, "lab-summary.pdf");
        // getNextStartedActivity consumes the intent; the PDF viewer itself is never built.
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        // Decodes the stored base64 attachment and compares it byte for byte with the file the
        // intent points at, so the app wrote exactly what the server sent.
        String data = stored("inboxMessages", "id", "IN-5001").getAsJsonArray("attachments").get(0).getAsJsonObject().get("data").getAsString();
        assertArrayEquals(Base64.getDecoder().decode(data), Files.readAllBytes(new File(pdf.getStringExtra("key_file_path")).toPath()));
    }

    @Test
    public void replyAfterTheAgreementShowsInTheSentList() {
        Activity main = openMessages();
        openMessage(main, "Flu shot reminder");

        // In a fresh state Reply opens the agreement first, so agree must run before compose
        // appears.
        main.findViewById(R.id.shc_reply_button).performClick();
        agree(main);
        Activity compose = AppDriver.next(main, 5000);
        // This wait is not asserted; the next line's check reports a failure with the compose
        // screen's text.
        AppDriver.waitUntil(() -> shows(compose, "RE: Flu shot reminder"), 10000);
        assertTrue(AppDriver.screenText(compose), shows(compose, "Dana Whitfield, MD"));
        // Typing and sending before the draft id exists would send a new message and make the
        // reply fail.
        awaitDraft(compose);
        ((EditText) compose.findViewById(R.id.Compose_Message)).setText("Where can I get it on Saturday?");
        String answer = send(compose);
        assertTrue(answer, answer.contains("Your message has been sent."));
        closeDialog();
        // Compose finishes only after the confirmation dialog is closed; both texts go into the
        // failure message.
        assertTrue(AppDriver.screenText(compose) + AppDriver.dialogText(), compose.isFinishing());

        back(main);
        showTab(main, "Sent", "RE: Flu shot reminder");
        JsonObject sent = stored("sentMessages", "title", "RE: Flu shot reminder");
        // The parent id ties the stored reply to the inbox message that was answered.
        assertEquals("IN-5003", sent.get("parentMessageId").getAsString());
        assertEquals("PROV100", sent.get("recipientId").getAsString());
        assertEquals("Where can I get it on Saturday?", sent.get("body").getAsString());
    }

    @Test
    public void newMessageToAChosenRecipientAndSubjectShowsInTheSentList() {
        Activity main = openMessages();
        // The compose button first offers kinds of message; the medical question leads through the
        // agreement.
        main.findViewById(R.id.messages_compose).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.medical_question) != null, 5000);
        main.findViewById(R.id.medical_question).performClick();
        agree(main);
        Activity compose = AppDriver.next(main, 5000);

        pick(compose, R.id.Compose_ToParent, "Omar Haddad, MD");
        pick(compose, R.id.Compose_SubjectParent, "Appointment question");
        // Recipient and subject make the screen save a draft; Send sends that draft.
        assertTrue(AppDriver.waitUntil(() -> stored("messageDrafts", "title", "Appointment question") != null, 10000));
        awaitDraft(compose);
        ((EditText) compose.findViewById(R.id.Compose_Message)).setText("Can I move my visit to Friday?");
        assertTrue(send(compose).contains("Your message has been sent."));
        closeDialog();

        back(main);
        showTab(main, "Sent", "Appointment question");
        JsonObject sent = stored("sentMessages", "title", "Appointment question");
        assertEquals("PROV101", sent.get("recipientId").getAsString());
        assertEquals("Can I move my visit to Friday?", sent.get("body").getAsString());
        // The draft is gone after sending, so Send consumed it rather than creating a separate
        // message.
        assertNull(stored("messageDrafts", "title", "Appointment question"));
    }

    /**
     * Waits until the screen has the id of the draft it saved: Send sends that draft only from
     * then on (before, it sends a new message and leaves the draft behind, and a reply fails).
     */
    private static void awaitDraft(Activity compose) {
        // Reads the private isMessageDraft field by reflection; Boolean.TRUE.equals treats a null
        // field as false. A rename of that field breaks this wait.
        assertTrue(AppDriver.waitUntil(() -> Boolean.TRUE.equals(ReflectionHelpers.getField(compose, "isMessageDraft")), 10000));
    }

    /** Opens the picker behind the row and taps the item, as the user does. */
    private static void pick(Activity compose, int row, String item) {
        // The pickers list what the screen loaded from the server: wait for it.
        assertTrue(AppDriver.waitUntil(() -> ReflectionHelpers.getField(compose, "providers") != null, 10000));
        // The picker runs as its own activity; its result is handed back with receiveResult just
        // as in agree.
        compose.findViewById(row).performClick();
        Activity picker = AppDriver.next(compose, 5000);
        AppDriver.clickText(picker, item);
        shadowOf(compose).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The chosen item must now show on the compose screen, proving the result was applied.
        assertTrue(AppDriver.screenText(compose), shows(compose, item));
    }

    @Test
    public void deletingASentMessageTakesItOffTheListAndTheServer() {
        Activity main = openMessages();
        showTab(main, "Sent", "Knee follow-up");

        swipeLeft(main, "Knee follow-up");
        // Swiping a read sent message asks for confirmation before anything is deleted.
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Are you sure you want to delete this message?"));
        AppDriver.findText(AppDriver.dialogRoot(), "Delete").performClick();

        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> !shows(main, "Knee follow-up"), 10000));
        // The other sent message stays, so only the swiped row was removed.
        assertTrue(shows(main, "Photo of my rash"));
        // The record is also gone from the server's sent folder, not just from the list.
        assertNull(stored("sentMessages", "id", "MSG-7003"));
    }

    @Test
    public void swipingTheEmptyRowAtTheEndOfTheInboxDoesNothing() {
        Activity main = openMessages();
        // With MEDICALADVICE on, the inbox ends in a placeholder row that holds no message.
        RecyclerView list = (RecyclerView) row(main, "Flu shot reminder").getParent();
        // Scrolling to the last position makes the list lay out the placeholder row, so it exists
        // among the children.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        View placeholder = list.getChildAt(list.getChildCount() - 1);
        // Five items are the four inbox messages plus the placeholder at adapter position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(4, list.getChildAdapterPosition(placeholder));

        swipeLeft(placeholder);

        // No dialog text means the swipe asked nothing, and the unchanged count means nothing was
        // removed.
        assertEquals("", AppDriver.dialogText());
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(AppDriver.screenText(main), shows(main, "Flu shot reminder"));
    }

    @Test
    public void composeAsksForRecipientSubjectAndATextBeforeSending() {
        Activity main = openMessages();
        main.findViewById(R.id.messages_compose).performClick();
        AppDriver.waitUntil(() -> main.findViewById(R.id.medical_question) != null, 5000);
        main.findViewById(R.id.medical_question).performClick();
        agree(main);
        Activity compose = AppDriver.next(main, 5000);
        // The sent count is captured before any attempt so the final check can prove nothing was
        // sent.
        int sentBefore = OrionService.patientRecord(ALEX, "sentMessages").getAsJsonArray().size();

        // The checks come in a fixed order: recipient, then subject, then an empty body, then a
        // body of only spaces; each is satisfied before the next is tested.
        assertTrue(send(compose).contains("Please choose a recipient."));
        closeDialog();
        pick(compose, R.id.Compose_ToParent, "Primary Care Nursing");
        assertTrue(send(compose).contains("Please choose a subject."));
        closeDialog();
        pick(compose, R.id.Compose_SubjectParent, "Other medical question");
        assertTrue(send(compose).contains("Please enter a message before sending."));
        closeDialog();
        ((EditText) compose.findViewById(R.id.Compose_Message)).setText("   ");
        assertTrue(send(compose).contains("Please enter a message, not only spaces."));
        closeDialog();

        // The compose screen stays open through every refusal.
        assertFalse(compose.isFinishing());
        assertEquals(sentBefore, OrionService.patientRecord(ALEX, "sentMessages").getAsJsonArray().size());
    }

    @Test
    public void theAgreementShowsUntilAcceptedAndLeavingItOpensNoCompose() {
        Activity main = openMessages();
        openMessage(main, "Flu shot reminder");

        // Leaving the agreement without AGREE returns to the message.
        main.findViewById(R.id.shc_reply_button).performClick();
        Activity agreement = AppDriver.next(main, 5000);
        // Backing out without AGREE finishes the agreement with its result, which is handed back
        // to the message screen below.
        back(agreement);
        assertTrue(agreement.isFinishing());
        shadowOf(main).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        idle();
        // No compose was started after the agreement was left.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once agreed, Reply goes straight to compose (after the server says the message may
        // still be answered).
        main.findViewById(R.id.shc_reply_button).performClick();
        agree(main);
        assertEquals(ComposeActivity.class, AppDriver.next(main, 5000).getClass());
        // After agreeing once, Reply skips the agreement and starts compose directly; the longer
        // wait covers the server check the test comment above mentions.
        main.findViewById(R.id.shc_reply_button).performClick();
        assertEquals(ComposeActivity.class, AppDriver.next(main, 10000).getClass());
    }

    @Test
    public void anUnreadMessageCannotBeDeletedAndAnAutomatedOneCannotBeAnswered() {
        Activity main = openMessages();

        swipeLeft(main, "Care instructions after your visit");
        // This inbox message is still unread, so the swipe shows a refusal instead of a delete
        // confirmation.
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Please read this message before deleting it."));
        closeDialog();
        // The refused delete left the message on the server.
        assertNotNull(stored("inboxMessages", "id", "IN-5002"));

        openMessage(main, "Your statement is ready");
        // The reply area is hidden entirely for an automated message, not just disabled.
        assertEquals(View.GONE, main.findViewById(R.id.shc_reply_view).getVisibility());
        assertTrue(AppDriver.screenText(main), shows(main, "This is an automated message. Replies are not monitored."));
    }
}
