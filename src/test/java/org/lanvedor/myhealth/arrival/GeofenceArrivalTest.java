package org.lanvedor.myhealth.arrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.google.gson.JsonObject;

import epic.mychart.geofence.SHCGeofencingManager;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.ShadowLocationServices;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import replacement.OrionService;

/**
 * Arrival: on the day of a visit, "I'm Nearby" watches a geofence around the visit's
 * department (Play services' location service stood in by ShadowLocationServices); entering it
 * signs the patient in as nearby.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class GeofenceArrivalTest {

    /** Today's Cardiology visit of Alex Rivera (e-check-in done; the department takes sign-ins). */
    private static final String CSN = "30001006";

    @Before
    public void setUp() {
        AppDriver.startServers();
        // Server and location state are cleared before every test, so a geofence or audit event
        // left by an earlier test cannot satisfy this test's waits.
        OrionService.reset();
        ShadowLocationServices.reset();
        // a new process has no geofencing manager yet (it keeps the application it was made with)
        ReflectionHelpers.setStaticField(SHCGeofencingManager.class, "INSTANCE", null);
    }

    /**
     * Signs in, allows location all the time with location services on, and opens the visit. The
     * framework's clock, which DateUtils.isToday reads, starts in 1970 on the test host; a device's
     * shows the real time, here the time the visit is due.
     */
    private static Activity openTodaysVisit() {
        // Sets the framework clock to the host's current time plus the appointment's
        // minutesFromNow, so the visit counts as today's. For example, 30 minutes gives now +
        // 1,800,000 ms. This happens before sign-in, so the screens loaded afterwards read the
        // moved clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()
                + ArrivalTest.appointment(CSN).get("minutesFromNow").getAsInt() * 60000L);
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine, coarse and background location to the application, which is the "allow all
        // the time" state the app checks before watching a geofence.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Turns the GPS provider on in the shadowed LocationManager, so the app finds location
        // services enabled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppDriver.clickDrawerItem(main, "VISITS");
        // Waits up to 20 s for the visit list to load the visit's row; on failure the message is
        // the current screen text.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Priya Raman, MD") != null, 20000));
        AppDriver.clickText(main, "Priya Raman, MD");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "I'm Nearby") != null, 15000));
        return main;
    }

    /** Taps "I'm Nearby" and waits for the geofence the app then watches around the department. */
    private static Geofence tapImNearby(Activity main) {
        AppDriver.clickText(main, "I'm Nearby");
        // Waits up to 10 s for geofence "203" to be registered. The failure message adds any
        // dialog text, so an error or prompt that blocked the request shows in the report.
        assertTrue(AppDriver.screenText(main) + AppDriver.dialogText(), AppDriver.waitUntil(() -> ShadowLocationServices.geofences.containsKey("203"), 10000));
        return ShadowLocationServices.geofences.get("203");
    }

    /** The "Sign In" events the app logged on the Orion server. */
    private static List<JsonObject> signInEvents() {
        // Keeps only the entries whose auditSubType is exactly "Sign In". Entries without that key
        // are skipped, so getAsString is never called on a missing field.
        return OrionService.auditLog().stream().filter(e -> e.has("auditSubType") && "Sign In".equals(e.get("auditSubType").getAsString()))
                .collect(Collectors.toList());
    }

    /**
     * The geofence is a circle of the configured radius around the department; entering it within
     * the time the app waits signs the patient in on the server (the visit is then "Present"), and
     * the app says the care team knows and offers self arrival next.
     */
    @Test
    public void enteringTheDepartmentsGeofenceSignsThePatientIn() throws Exception {
        Activity main = openTodaysVisit();
        Geofence geofence = tapImNearby(main);
        // The center must match the department's coordinates to within 1e-6 degrees.
        assertEquals(37.4330, geofence.getLatitude(), 1e-6);
        assertEquals(-122.1760, geofence.getLongitude(), 1e-6);
        // The radius is compared exactly, with a delta of 0.
        assertEquals(250f, geofence.getRadius(), 0f);
        // Comparing with equality requires ENTER as the only transition type, with no exit or
        // dwell bits set.
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, geofence.getTransitionTypes());

        ShadowLocationServices.enter("203");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the app looks every 2 seconds
        String told = "Your care team has been notified that you are nearby. As you get closer to the front desk, Tap \"I've Arrived\".";
        assertTrue(AppDriver.screenText(main) + AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.dialogWithText(told) != null, 10000));
        // The server's appointment now carries status "Present", showing the sign-in reached Orion
        // and not just the screen.
        assertEquals("Present", ArrivalTest.appointment(CSN).get("status").getAsString());
        assertNotNull(AppDriver.findText(main.getWindow().getDecorView(), "I've Arrived"));
        // Polls the audit log until a Sign In event carries markSignedIn true; the entry may be
        // written after the dialog appears.
        assertTrue(signInEvents().toString(), AppDriver.waitUntil(() -> signInEvents().stream().anyMatch(e -> e.has("markSignedIn")
                && e.get("markSignedIn").getAsBoolean()), 10000));
    }

    /**
     * Without entry within the 10 seconds the app waits, it says it could not confirm the patient
     * is near, logs the time-out and signs nobody in; "I'm Nearby" stays to try again.
     */
    @Test
    public void noEntryWithinTenSecondsTimesOut() {
        Activity main = openTodaysVisit();
        tapImNearby(main);
        // Advances the main looper 10.1 s, just past the 10 s wait, with no entry reported, so the
        // app's time-out fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
        String told = "We could not confirm that you are near the clinic. Please try again when you are closer.";
        assertTrue(AppDriver.screenText(main) + AppDriver.dialogText(), AppDriver.waitUntil(() -> AppDriver.dialogWithText(told) != null, 10000));
        // The appointment has no status key at all, meaning the time-out signed nobody in.
        assertFalse(ArrivalTest.appointment(CSN).has("status"));
        assertNotNull(AppDriver.findText(main.getWindow().getDecorView(), "I'm Nearby"));
        // The time-out is logged as a Sign In event with geofencingTimedOut true and the
        // errorMessage "Geofencing Timed Out"; both conditions must hold on the same entry.
        assertTrue(signInEvents().toString(), AppDriver.waitUntil(() -> signInEvents().stream().anyMatch(e -> e.has("geofencingTimedOut")
                && e.get("geofencingTimedOut").getAsBoolean() && "Geofencing Timed Out".equals(e.get("errorMessage").getAsString())), 10000));
    }
}
