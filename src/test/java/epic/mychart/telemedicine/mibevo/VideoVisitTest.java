/*
 * Robolectric tests that drive the app from sign-in, through the visits list, into the video visit
 * activity. OrionService, PortalService and VideoService act as the back ends, and the tests check
 * their state after each action. setUp starts the servers and resets all three, gives the device a
 * front camera and microphone, and grants runtime permissions, so each test begins from the same
 * state. beginVisit and joinedVisit are the shared path: openVideoVisit signs in and opens a
 * visit's details, a click on the video layout yields the start intent, and the test builds the
 * visit activity from that intent. Helpers idle the main looper after clicks and read or write the
 * visit connector's private fields by reflection.
 */
package epic.mychart.telemedicine.mibevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import replacement.OrionService;
import replacement.PortalService;
import replacement.VideoService;

/**
 * The jobs of the video visits, from the launcher: a video visit's "Begin visit" opens the visit,
 * the provider (played by VideoService) joins, the participants list, group chat, closed captions,
 * the camera and microphone buttons and hanging up; then the rules the visit rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class VideoVisitTest {

    /**
     * Key under which the video server keeps the state of the first visit's room; roomState(ROOM)
     * yields its participants, captions and history arrays.
     */
    private static final String ROOM = "VV-64021-WHITFIELD";
    /**
     * The provider's display name, which appears both in the waiting-room text and in the server's
     * participant list.
     */
    private static final String PROVIDER = "Dana Whitfield, MD";

    /** The visit screen a test opened: destroyed after the test, so that it leaves its room. */
    private ActivityController<MibevoVisitActivity> visitController;

    /**
     * JUnit builds a new instance for each test, so visitController is null unless that test
     * called beginVisit. The lifecycle steps run in order: pause, stop, destroy.
     */
    @After
    public void tearDown() {
        if (visitController != null && !visitController.get().isDestroyed()) {
            visitController.pause().stop().destroy();
        }
    }

    /**
     * Runs before every test; a test that needs other device features calls device again after
     * this.
     */
    @Before
    public void setUp() {
        // The servers must be up before they can be reset; each reset drops data that an earlier
        // test changed.
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
        VideoService.reset();
        device(true, true);
        // Granting these up front means the app's permission checks pass without any prompt
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void joinShowsTheVideoAndTheProviderInTheParticipantsList() {
        MibevoVisitActivity visit = beginVisit();
        View waiting = visit.findViewById(R.id.waiting_room_container);
        // The waiting text is checked right after launch, before the provider has joined.
        assertTrue(AppDriver.screenText(visit), shows(visit, "Waiting for " + PROVIDER + " to join"));
        // waitUntil polls for up to 15000 ms; the waiting room hiding is the sign that the
        // provider joined. On failure, the screen text becomes the assert message.
        assertTrue(AppDriver.screenText(visit), AppDriver.waitUntil(() -> waiting.getVisibility() != View.VISIBLE, 15000));
        assertTrue(visit.findViewById(R.id.video_frame).isShown());
        // The server lists participants in joining order: the signed-in patient first, then the
        // provider.
        assertEquals(List.of("Alex Rivera", PROVIDER), strings(VideoService.roomState(ROOM).getAsJsonArray("participants")));

        // The participant count sits in the overflow menu, so the menu has to be opened first.
        click(visit, R.id.overflow_button);
        assertEquals("2", ((TextView) visit.findViewById(R.id.participants_count)).getText().toString());
        click(visit, R.id.open_participants_view_button);
        assertTrue(AppDriver.screenText(visit), shows(visit, "Participants (2)") && shows(visit, "Alex Rivera (You)") && shows(visit, PROVIDER));
    }

    @Test
    public void chatSendsOnlyWithTextAndSomeoneElseThenReceivesTheReply() {
        MibevoVisitActivity visit = beginVisit();
        click(visit, R.id.waiting_room_background);
        click(visit, R.id.overflow_button);
        click(visit, R.id.open_chat_view_button);
        EditText compose = visit.findViewById(R.id.compose_message_view);
        View send = visit.findViewById(R.id.send_button);
        // Alone in the room: a message can't be sent.
        assertEquals("No one else is in the visit yet", compose.getHint().toString());
        compose.setText("Can you hear me?");
        assertFalse(send.isEnabled());

        // The hint switches once the provider arrives; send then enables for the text typed while
        // alone.
        assertTrue(AppDriver.waitUntil(() -> "Type a message".contentEquals(compose.getHint()), 15000));
        assertTrue(send.isEnabled());
        // Empty text disables send again, even with someone else present.
        compose.setText("");
        assertFalse(send.isEnabled());
        compose.setText("My blood pressure was 128 over 82 this week.");
        click(visit, R.id.send_button);
        // A successful send clears the compose field.
        assertEquals("", compose.getText().toString());

        // The sent line and both provider lines must all show at once within 15 seconds.
        assertTrue(AppDriver.screenText(visit), AppDriver.waitUntil(() -> shows(visit, "My blood pressure was 128 over 82 this week.")
                && shows(visit, "Hello Alex Rivera, this is Dr. Whitfield. I can see and hear you.")
                && shows(visit, "Thanks, I have noted that in your chart."), 15000));
        // history keeps only chat events from the patient, so the provider's replies are left out.
        // Exactly one message was sent.
        assertEquals(List.of("My blood pressure was 128 over 82 this week."), history("chat", "Alex Rivera"));
    }

    @Test
    public void captionsOfTheProviderArriveAndShowUntilTurnedOff() {
        MibevoVisitActivity visit = joinedVisit();
        click(visit, R.id.overflow_button);
        // The caption button appears in the overflow menu only after a delay, so the test waits up
        // to 10 seconds.
        assertTrue(AppDriver.waitUntil(() -> visit.findViewById(R.id.closed_caption_layout).isShown(), 10000));
        click(visit, R.id.closed_caption_button);
        ViewGroup captions = visit.findViewById(R.id.caption_layout);
        // The expected lines come from the visit data on the record server. The test passes once
        // any one of them shows, since the timing of arrival varies.
        List<String> lines = strings(captionLines());
        assertTrue(AppDriver.screenText(visit), AppDriver.waitUntil(() -> lines.stream().anyMatch(line -> AppDriver.findText(captions, line) != null), 15000));
        // Turning captions on puts the patient's name in the room's caption list on the server.
        assertEquals(List.of("Alex Rivera"), strings(VideoService.roomState(ROOM).getAsJsonArray("captions")));
        assertTrue(shows(visit, "Captions off"));

        // The button stays disabled for a time after a toggle, so the test waits for it before
        // toggling back.
        assertTrue(AppDriver.waitUntil(() -> visit.findViewById(R.id.closed_caption_button).isEnabled(), 5000));
        click(visit, R.id.overflow_button);
        click(visit, R.id.closed_caption_button);
        // Turning captions off hides the layout at once, while the server's caption list empties
        // in the background.
        assertFalse(captions.isShown());
        assertTrue(AppDriver.waitUntil(() -> VideoService.roomState(ROOM).getAsJsonArray("captions").isEmpty(), 10000));
    }

    @Test
    public void muteCameraOffSwitchCameraAndHangUpEndTheVisit() {
        MibevoVisitActivity visit = joinedVisit();
        click(visit, R.id.microphone_button);
        // toast reads the text of the latest toast from its custom layout.
        assertEquals("Microphone off", toast());
        // Checks the privacy flag the app set on the connector, not just the button state.
        assertEquals(true, connector(visit, "microphonePrivacy"));

        click(visit, R.id.overflow_button);
        click(visit, R.id.camera_button);
        assertEquals("Camera off", toast());
        assertTrue(shows(visit, "Start video"));
        assertEquals(true, connector(visit, "cameraPrivacy"));

        // One tap of the switch button selects the camera named Back Camera.
        click(visit, R.id.camera_switch_button);
        assertEquals("Back Camera", ((com.mibevo.MibevoClient.Device.LocalCamera) connector(visit, "selectedCamera")).getName());

        // Cancel keeps the visit; Leave visit ends it.
        click(visit, R.id.video_hangup_button);
        tapDialog("Cancel");
        assertFalse(visit.isFinishing());
        // After Cancel, both participants are still in the room.
        assertEquals(2, VideoService.roomState(ROOM).getAsJsonArray("participants").size());
        click(visit, R.id.video_hangup_button);
        assertNotNull(AppDriver.findText(AppDriver.dialogRoot(), "Do you want to leave the video visit?"));
        tapDialog("Leave visit");
        assertTrue(AppDriver.waitUntil(visit::isFinishing, 10000));
        // Leaving empties the room and records exactly one "left" event for the patient.
        assertEquals(0, VideoService.roomState(ROOM).getAsJsonArray("participants").size());
        assertEquals(1, history("left", "Alex Rivera").size());
        // The status events are sent in the background: wait for them to reach the server.
        List<String> states = new ArrayList<>();
        // The result of this waitUntil is ignored; the assert after it fails with the collected
        // states as its message. The list is cleared on each poll so entries don't pile up across
        // passes.
        AppDriver.waitUntil(() -> {
            states.clear();
            for (JsonObject record : OrionService.auditLog()) {
                if ("Video Visits".equals(string(record, "auditSubType"))) {
                    states.add(string(record, "state"));
                }
            }
            // containsAll ignores order and any extra states.
            return states.containsAll(List.of("UserHangup", "UserDisconnected"));
        }, 10000);
        assertTrue(states.toString(), states.containsAll(List.of("UserHangup", "UserDisconnected")));
    }

    @Test
    public void hangUpThatTheServerEndsAsBootedClosesTheVisit() {
        MibevoVisitActivity visit = joinedVisit();
        // With no listener, leaving does not finish the activity, so the onDisconnected call below
        // is what ends it.
        connector(visit, "connectListener", null); // the server, not the leave, ends this call
        click(visit, R.id.video_hangup_button);
        tapDialog("Leave visit");
        visit.onDisconnected(com.mibevo.MibevoClient.Connector.Connector.ConnectorDisconnectReason.MIBEVO_CONNECTORDISCONNECTREASON_Booted);
        // Idling runs the work that onDisconnected posted before the activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visit.isFinishing());
        // The hang-up dialog must be gone once the server ends the call.
        assertNull(AppDriver.findText(AppDriver.dialogRoot(), visit.getString(R.string.video_visit_hang_up)));
    }

    @Test
    public void lostConnectionShowsWhyAndClosesTheVisit() {
        MibevoVisitActivity visit = joinedVisit();
        // Resetting drops the room the app joined, so its connection fails and the lost-connection
        // dialog appears.
        VideoService.reset(); // the video server forgets the room
        String lost = "The connection to your video visit was lost. Please try again.";
        assertTrue(AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), lost) != null, 15000));
        AppDriver.clickView(AppDriver.dialogRoot().findViewById(R.id.msg_dialog_close));
        // Closing that dialog finishes the visit activity, and the app audits the event as
        // UnexpectedDisconnect.
        assertTrue(visit.isFinishing());
        assertTrue(OrionService.auditLog().stream().anyMatch(record -> "UnexpectedDisconnect".equals(string(record, "state"))));
    }

    @Test
    public void visitDaysAheadGetsTheTooEarlyAlert() {
        // The second video visit in the list is days ahead, so tapping Begin visit shows the
        // too-early dialog instead of starting the visit.
        Activity main = openVideoVisit(1);
        click(main, R.id.video_layout);
        String title = main.getString(R.string.futureappointment_begin_visit_early_dialog_title);
        assertTrue(AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), title) != null, 10000));
        // No activity was started, and the server never created that visit's room.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(VideoService.roomState("VV-64022-OKAFOR"));
    }

    @Test
    public void deviceWithoutFrontCameraShowsWhyItCannotJoin() {
        // Overrides the defaults from setUp before sign-in, so the details screen sees no camera
        // at all.
        device(false, true);
        Activity main = openVideoVisit(0);
        assertTrue(AppDriver.screenText(main), shows(main, "No Camera"));
        click(main, R.id.video_layout);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "We're sorry") != null, 5000));
        assertNotNull(AppDriver.findText(AppDriver.dialogRoot(), main.getString(R.string.futureappointment_nofrontcamera)));
        // No visit activity starts, and the video room is never created.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(VideoService.roomState(ROOM));
    }

    @Test
    public void linkWithABarePinFlagStillOpensTheVisit() {
        // Sam's room has no pin, and its link says so with "&pin" and no value.
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        // Switches to the other patient from the drawer and waits until their name shows before
        // opening VISITS.
        AppDriver.clickDrawerItem(main, "Sam Rivera");
        AppDriver.waitUntil(() -> shows(main, "Sam Rivera"), 10000);
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, "Video Visit"), 20000));
        AppDriver.clickText(main, "Video Visit");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.video_layout) != null
                && main.findViewById(R.id.video_layout).isShown(), 15000));
        click(main, R.id.video_layout);
        // A one-element array lets the lambda store the intent, since a lambda may only capture
        // locals that are effectively final.
        Intent[] started = new Intent[1];
        assertTrue(AppDriver.screenText(main) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 20000));
        // Only the intent's target is checked; this test never builds the visit activity.
        assertEquals(MibevoVisitActivity.class.getName(), started[0].getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    /** Begins the visit and waits for the provider to join (the waiting room goes away). */
    private MibevoVisitActivity joinedVisit() {
        MibevoVisitActivity visit = beginVisit();
        View waiting = visit.findViewById(R.id.waiting_room_container);
        assertTrue(AppDriver.screenText(visit), AppDriver.waitUntil(() -> waiting.getVisibility() != View.VISIBLE, 15000));
        return visit;
    }

    /** The bodies ("" for none) of the room's events of this type from this participant, oldest first. */
    private static List<String> history(String type, String name) {
        List<String> found = new ArrayList<>();
        for (JsonElement event : VideoService.roomState(ROOM).getAsJsonArray("history")) {
            JsonObject e = event.getAsJsonObject();
            if (type.equals(string(e, "type")) && name.equals(string(e.getAsJsonObject("participant"), "name"))) {
                found.add(string(e, "body"));
            }
        }
        return found;
    }

    /** The provider's caption lines of the room, as the visit's data holds them. */
    private static JsonArray captionLines() {
        // Walks record, then visits, then one visit, then video, then captions; any missing object
        // along the way ends in an exception.
        return OrionService.patientRecord("WPR1001", "visits").getAsJsonObject().getAsJsonObject("30001021")
                .getAsJsonObject("video").getAsJsonArray("captions");
    }

    /** The text of the toast shown last. */
    private static String toast() {
        // Reads from the toast's own layout through R.id.message_text, not the default toast text.
        View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.message_text)).getText().toString();
    }

    /** A field of the visit's connector (the SDK stand-in): what the app set on its devices. */
    private static Object connector(MibevoVisitActivity visit, String name) {
        try {
            Object connector = accessible(MibevoVisitActivity.class, "mMibevoConnector").get(visit);
            return accessible(connector.getClass(), name).get(connector);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field of the visit's connector (the SDK stand-in). */
    private static void connector(MibevoVisitActivity visit, String name, Object value) {
        try {
            Object connector = accessible(MibevoVisitActivity.class, "mMibevoConnector").get(visit);
            accessible(connector.getClass(), name).set(connector, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The declared field of that name, made accessible. */
    private static java.lang.reflect.Field accessible(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Taps a button of the dialog shown last, once it shows. */
    private static void tapDialog(String text) {
        // Waits up to 5 seconds for the text to appear in the dialog window.
        assertTrue(text + " not in dialog\n" + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), text) != null, 5000));
        TextView found = null;
        // More than one view can hold the same text, such as a title and a button. The first match
        // is kept unless a Button is found, and the last Button found wins.
        for (TextView view : AppDriver.texts(AppDriver.dialogRoot(), text)) {
            if (found == null || view instanceof android.widget.Button) {
                found = view;
            }
        }
        AppDriver.clickView(found);
    }

    /** Signs in, opens the first video visit's details and taps Begin visit; the visit screen. */
    private MibevoVisitActivity beginVisit() {
        // Always opens the first video visit in the list.
        Activity main = openVideoVisit(0);
        click(main, R.id.video_layout);
        Intent[] started = new Intent[1];
        assertTrue(AppDriver.screenText(main) + AppDriver.dialogText(),
                AppDriver.waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 20000));
        assertEquals(MibevoVisitActivity.class.getName(), started[0].getComponent().getClassName());
        // setup runs create, start and resume. Keeping the controller lets tearDown destroy the
        // activity.
        visitController = Robolectric.buildActivity(MibevoVisitActivity.class, started[0]).setup();
        // Idling runs the join work posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return visitController.get();
    }

    /**
     * Signs in as alex.rivera, opens VISITS (and more of them when needed) and the details of the
     * index-th "Video Visit" row.
     */
    private static Activity openVideoVisit(int index) {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> shows(main, "Upcoming"), 20000));
        // With index 1 and only one row shown, size 1 is not greater than 1, so "Show more
        // appointments" is tapped once; the wait below then requires row index to exist.
        if (AppDriver.texts(root(main), "Video Visit").size() <= index) {
            AppDriver.clickText(main, "Show more appointments");
        }
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.texts(root(main), "Video Visit").size() > index, 20000));
        AppDriver.clickView(AppDriver.texts(root(main), "Video Visit").get(index));
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.video_layout) != null
                && main.findViewById(R.id.video_layout).isShown(), 15000));
        return main;
    }

    /**
     * The any-camera and front-camera features both follow frontCamera, so false leaves the device
     * with no camera at all.
     */
    private static void device(boolean frontCamera, boolean microphone) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, frontCamera);
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, frontCamera);
        packages.setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone);
    }

    /**
     * Fails with the screen text if the id isn't on screen. Idling after the click runs the
     * handlers it posted before the next assert.
     */
    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(AppDriver.screenText(activity), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(JsonObject object, String key) {
        // getAsString throws for arrays, objects and JSON null.
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        // Keeps the array's order; every element must be a primitive.
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static View root(Activity activity) {
        // The decor view covers the activity's whole window; dialogs sit in their own windows and
        // are searched through AppDriver.dialogRoot.
        return activity.getWindow().getDecorView();
    }

    private static boolean shows(Activity activity, String text) {
        return AppDriver.findText(root(activity), text) != null;
    }
}
