/*
 * Checks push handling through Robolectric. Each test signs in, sometimes sends the app to the
 * background, hands a data-only message to the app's messaging service, and then reads what the
 * shadow notification manager holds. A tap is simulated by launching the notification's saved
 * content intent. The single-top start that the opened screen then makes is delivered back through
 * onNewIntent, and only after that does the test wait for the target list. Helpers idle the main
 * looper after each step so that queued work has run before anything is asserted.
 */
package org.lanvedor.myhealth.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.SHC_FcmListenerService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import replacement.OrionService;
import replacement.PortalService;

/** Push notifications: what a push posts, where tapping it leads, the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() {
        // Each test gets the stub servers started and both replacement services reset, so data
        // changed by an earlier test is gone.
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
        // A new process has no local receivers; Robolectric keeps the static broadcast manager,
        // with the receivers of earlier tests' screens, from one test to the next.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Puts the app behind another one, as the Home button does: every resumed screen pauses and stops. */
    private static void toBackground() {
        // The copy gives a fixed snapshot, because pausing and stopping move each screen out of
        // the resumed stage while the loop is still running.
        for (Activity activity : new java.util.ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        // Runs what onPause and onStop queued, so the app counts itself as in the background
        // before the push arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the push to the app's messaging service as the platform does. */
    private static void push(String... keysAndValues) {
        // Arguments alternate key and value, so ("title", "New message") becomes one entry; an odd
        // count throws at i + 1.
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service is set up for every push, and the message carries only the bundle as its
        // data.
        Robolectric.setupService(SHC_FcmListenerService.class).onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> posted() {
        // The shadow manager lists only notifications still posted; one that has been cancelled is
        // gone, which the foreground test relies on.
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aMessagePushPostsANotificationThatOpensTheMessages() {
        AppDriver.signIn("alex.rivera", "Orion#2024");
        toBackground();

        push("screenLink", "1", "title", "New message", "body", "Dana Whitfield, MD sent you a message.");

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("New message", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Dana Whitfield, MD sent you a message.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Launching the intent the notification would fire on a tap stands in for the user tapping
        // it.
        Activity opened = AppDriver.show(shadowOf(notification.contentIntent).getSavedIntent());
        // The opened main screen asks for itself again on top (single top): the platform hands
        // that intent to the running screen.
        Intent[] again = new Intent[1];
        // The array lets the lambda hand the started intent back out; on timeout the screen's text
        // becomes the failure message.
        assertTrue(AppDriver.screenText(opened), AppDriver.waitUntil(() -> (again[0] = shadowOf(opened).getNextStartedActivity()) != null, 10000));
        assertEquals(opened.getClass().getName(), again[0].getComponent().getClassName());
        // The mask checks only the single-top bit, whatever other flags the intent also carries.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, again[0].getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(opened, again[0]);
        // The list loads only after the new intent is handled; a row from the stub data marks it
        // as shown.
        assertTrue(AppDriver.screenText(opened), AppDriver.waitUntil(
                () -> AppDriver.findText(opened.getWindow().getDecorView(), "Flu shot reminder") != null, 15000));
        assertEquals("Messages", opened.getTitle().toString());
    }

    @Test
    public void aProceduresPushPostsANotificationThatOpensTheProcedures() {
        AppDriver.signIn("alex.rivera", "Orion#2024");
        toBackground();

        push("screenLink", "12", "title", "Procedure update", "body", "Your procedure has been updated.");

        assertEquals(1, posted().size());
        // The platform hands the tapped notification's intent to the app through a parcel.
        Parcel parcel = Parcel.obtain();
        shadowOf(posted().get(0).contentIntent).getSavedIntent().writeToParcel(parcel, 0);
        // Reading must start at position 0, since writing left the position at the end.
        parcel.setDataPosition(0);
        Activity opened = AppDriver.show(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        Intent[] again = new Intent[1];
        assertTrue(AppDriver.screenText(opened), AppDriver.waitUntil(() -> (again[0] = shadowOf(opened).getNextStartedActivity()) != null, 10000));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(opened, again[0]);
        assertTrue(AppDriver.screenText(opened), AppDriver.waitUntil(
                () -> AppDriver.findText(opened.getWindow().getDecorView(), "Laparoscopic cholecystectomy") != null, 15000));
        assertEquals("Procedures", opened.getTitle().toString());
    }

    @Test
    public void inFrontAPushIsABriefBannerAndAnUnknownOnePostsNothing() {
        AppDriver.signIn("alex.rivera", "Orion#2024");

        // A push with a link the app does not handle posts no notification at all.
        push("screenLink", "8", "title", "Something else", "body", "Not a kind the app knows.");
        assertEquals(0, posted().size());

        push("screenLink", "1", "title", "New message", "body", "Dana Whitfield, MD sent you a message.");
        assertEquals(1, posted().size());
        // In the foreground the notification has no content intent, so tapping it opens nothing.
        assertNull(posted().get(0).contentIntent);
        // Moving the looper clock on by six seconds runs the delayed removal, which leaves nothing
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, posted().size());
    }

    @Test
    public void theNotificationsListShowsThePushedUpcomingAppointment() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        // The appointment time is 3 600 000 ms, one hour, after now, so the appointment lies in
        // the future.
        push("screenLink", "5", "title", "Upcoming visit", "body", "Your visit starts soon.", "csn", "CSN-2001",
                "ticket", "TKT-77", "departmentId", "DEP-10", "env", "PRD",
                "appointmentTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                        .format(new java.util.Date(System.currentTimeMillis() + 3_600_000L)));

        AppDriver.clickDrawerItem(main, "About");
        android.view.View logo = main.findViewById(epic.mychart.android.library.R.id.shcaboutTitle);
        assertNotNull(AppDriver.screenText(main), logo);
        // The test taps the title four times; the screen started after that is used as the next
        // step.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        Activity debug = AppDriver.next(main, 5000);
        debug.findViewById(epic.mychart.android.library.R.id.viewappointments).performClick();
        Activity list = AppDriver.next(debug, 5000);

        String screen = AppDriver.screenText(list);
        // Each value is matched with its trailing newline, so a longer value that merely starts
        // the same way would not pass.
        assertTrue(screen, screen.contains("Ticket: TKT-77\n"));
        assertTrue(screen, screen.contains("Dept: DEP-10\n"));
        assertTrue(screen, screen.contains("Env: PRD\n"));
    }
}
