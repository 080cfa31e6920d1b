/*
 * Tests beacon arrival and indoor wayfinding. signInScanning grants location and nearby-device
 * access so the app starts a Bluetooth LE scan. report then feeds beacon advertisements to that
 * scan and runs BeaconDetectionService for each one, and the tests check the appointments,
 * notifications and audit events OrionService ends up with. report needs signInScanning first, or
 * no scan is active and its assertion fails. The @After step clears beacon and location state held
 * in singletons, so later tests in the same process start outside the beacons' range. The
 * campaign-receiver path and the daily refresh worker that writes the beacon department cache are
 * covered too.
 */
package org.lanvedor.myhealth.arrival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.maps.MapsTest;
import org.lanvedor.myhealth.notification.NotificationStore;
import org.lanvedor.myhealth.service.BeaconDetectionService;
import org.lanvedor.myhealth.service.RefreshBeaconDepartmentsService;
import org.lanvedor.myhealth.wayfinding.LocationManager;
import org.lanvedor.myhealth.wayfinding.WayfindingActivity;
import org.pelretro.stanford.blescan.Beacon;
import org.pelretro.stanford.blescan.BeaconManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import com.valrorio.meridian.campaigns.CampaignBroadcastReceiver;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.maps.MapView;

import replacement.MeridianService;
import replacement.OrionService;

/** Arrival: a department's beacon near an upcoming appointment marks it arrived. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ArrivalTest {

    /**
     * Department beacons use this UUID with majors 201 to 203 below; location beacons use LOCATION
     * with major 2.
     */
    static final String PROXIMITY = "edf6b369-2528-48bb-91b5-65bb4422a2c8";
    static final String LOCATION = "b208845d-5183-4668-b43a-06c975b59e77";

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        MeridianService.reset();
        // The location manager and NotificationStore are singletons that outlive a test, so they
        // are reset along with the services.
        MeridianLocationManager.reset();
        NotificationStore.clearInstance();
    }

    /**
     * The device leaves the beacons' range, as the scanner's exit path has it, so that no later
     * start of the app in this process finds it still in the hospital.
     */
    @After
    public void leaveTheBeacons() {
        // These singletons live for the whole process, so leaving them set would put the next
        // test's app inside the hospital from its start.
        BeaconManager.getBeaconManager().getActiveBeacons().clear();
        LocationManager locations = LocationManager.getInstance(RuntimeEnvironment.getApplication());
        locations.setIndoorWayfindingInProgress(false);
        locations.setIndoorDirectionRouteFound(false);
        locations.clearLocationId();
    }

    /**
     * Starts the app and, when the login screen asks for location and nearby-devices access, allows
     * it (the device grants it, Bluetooth and location are on), so that the beacon scan starts;
     * then signs in.
     */
    static Activity signInScanning(String user, String password) {
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        // The login screen asks for access in a dialog with an "Allow" button; the test waits for
        // it before changing the device.
        assertTrue(AppDriver.screenText(login), AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Allow") != null, 10000));
        MapsTest.device(true);
        // The device and the Bluetooth LE feature are set up before "Allow" is tapped, so the app
        // finds them available when it reacts to the grant and starts the scan.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppDriver.findText(AppDriver.dialogRoot(), "Allow").performClick();
        return AppDriver.submitLogin(login, user, password);
    }

    /**
     * A beacon comes in range: the Bluetooth stack hands its iBeacon advertisement to each running
     * scan whose filters it matches, and the job the app's scan queues for it runs
     * BeaconDetectionService with the beacon (the host's job scheduler runs no jobs, so this runs
     * it as the scheduler would).
     */
    static void report(String uuid, int major, int minor) throws Exception {
        // The frame is 30 bytes: 3 header bytes, then 6 more, then the 16-byte UUID, two 2-byte
        // fields and one final byte (3 + 6 + 16 + 4 + 1 = 30).
        ByteBuffer frame = ByteBuffer.allocate(30);
        UUID id = UUID.fromString(uuid);
        frame.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        frame.put((byte) 26).put((byte) 0xFF).put((byte) 0x4C).put((byte) 0x00).put((byte) 0x02).put((byte) 0x15);
        // ByteBuffer writes big-endian, so the UUID goes in most significant half first, in its
        // textual order.
        frame.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        // The short casts keep the low 16 bits, so major 203 is written as 0x00CB.
        frame.putShort((short) major).putShort((short) minor).put((byte) -59);
        // The framework's own parser builds the ScanRecord, so scan filters match it as they would
        // a received advertisement; it is reached through reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, frame.array()));
        // Each major and minor pair gets its own address; for example, major 203 and minor 1 give
        // 00:11:22:33:CB:01.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:11:22:33:%02X:%02X", major, minor));
        ScanResult result = new ScanResult(device, record, -65, System.nanoTime());
        boolean heard = false;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans()) {
            // A scan with no filters hears every result; otherwise any one matching filter is
            // enough.
            if (scan.scanFilters() == null || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                heard = true;
            }
        }
        assertTrue("no scan is running for the beacon", heard);

        // The intent carries the extras the app's scan puts on the job: the beacon, and a true
        // enter flag for coming into range.
        Intent work = new Intent(RuntimeEnvironment.getApplication(), BeaconDetectionService.class);
        work.putExtra("ibeacon_scan_beacon_detection", Beacon.newBuilder().setUUID(uuid).setMajor(major).setMinor(minor)
                .setAddress(device.getAddress()).build());
        work.putExtra("ibeacon_scan_beacon_detection_enter", true);
        BeaconDetectionService service = Robolectric.buildService(BeaconDetectionService.class, work).create().get();
        // onHandleWork is not accessible from the test, so it is called through reflection, as the
        // job would run it.
        Method onHandleWork = BeaconDetectionService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
        // Idling the main looper runs the work the service posted there before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored appointment of Alex Rivera (P1001) with this CSN. */
    static JsonObject appointment(String csn) {
        for (JsonElement stored : OrionService.patientRecord("WPR1001", "appointments").getAsJsonArray()) {
            if (csn.equals(stored.getAsJsonObject().get("csn").getAsString())) {
                return stored.getAsJsonObject();
            }
        }
        // Returns null when no stored appointment has the CSN.
        return null;
    }

    /** The title and text of each notification the app posted, one a line. */
    static String notifications() {
        // The result is "" when nothing was posted, which one test compares against.
        StringBuilder text = new StringBuilder();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            text.append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return text.toString();
    }

    /**
     * In the hospital (its location beacons in range), the address of an appointment there guides
     * the way indoors to the appointment's department instead of giving street directions.
     */
    @Test
    public void appointmentAddressInTheHospitalStartsIndoorWayfinding() throws Exception {
        Activity main = signInScanning("alex.rivera", "Orion#2024");
        // MapsTest.stand sets up the device's place on the map before the location beacons are
        // reported.
        MapsTest.stand("4872901001", "m101", 100, 280);
        // Two location beacons are reported, putting the device inside the hospital.
        report(LOCATION, 2, 1);
        report(LOCATION, 2, 2);
        AppDriver.clickDrawerItem(main, "VISITS");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), "Priya Raman, MD") != null, 20000));
        AppDriver.clickText(main, "Priya Raman, MD");
        String address = "300 Pasteur Drive\nStanford, CA 94305";
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> AppDriver.findText(main.getWindow().getDecorView(), address) != null, 15000));
        AppDriver.clickText(main, address);

        // The array lets the lambda keep the intent, which getNextStartedActivity removes from the
        // queue.
        Intent[] started = new Intent[1];
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 15000));
        assertEquals(WayfindingActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Cardiology", started[0].getStringExtra("DEPARTMENT_NAME"));
        // The started activity is not launched by itself, so the test builds WayfindingActivity
        // from the captured intent.
        ActivityController<WayfindingActivity> controller = Robolectric.buildActivity(WayfindingActivity.class, started[0]).setup();
        MapView map = controller.get().findViewById(R.id.mapview);
        assertTrue(AppDriver.waitUntil(() -> map.getRoute() != null, 15000));
        // The route's last step must end at the department's clinic.
        assertEquals("Walk to Cardiology Clinic. You have arrived.", map.getRoute().getSteps().get(map.getRoute().getSteps().size() - 1).getInstructions());
        // The activity is taken through pause, stop and destroy, so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /**
     * At the entrance of a department where an appointment is due within the arrival window, the
     * app marks it arrived on the server with the appointment's arrival ticket and says so.
     */
    @Test
    public void aDepartmentBeaconMarksTheUpcomingAppointmentArrived() throws Exception {
        signInScanning("alex.rivera", "Orion#2024");
        // Department 203 has auto arrival and a visit due within the window, CSN 30001006.
        report(PROXIMITY, 203, 1);
        assertTrue(notifications(), AppDriver.waitUntil(() -> notifications().contains("Welcome to Cardiology: Your care team has been notified."), 15000));
        assertEquals("Arrived", appointment("30001006").get("status").getAsString());
        // The audit event must name that CSN with markArrived true, so an arrival logged for some
        // other visit does not count.
        assertTrue(AppDriver.waitUntil(() -> events("eArrival").stream().anyMatch(e -> e.get("markArrived").getAsBoolean()
                && "30001006".equals(e.get("csn").getAsString())), 10000));
    }

    /**
     * The maps SDK hands the trigger of a department's beacon campaign to the app's receiver: the
     * app looks the campaign up on the server and, its department being that of a visit due within
     * the arrival window, marks the visit arrived with the visit's arrival ticket and says so.
     */
    @Test
    public void aCampaignTriggerMarksTheUpcomingAppointmentArrived() {
        AppDriver.signIn("alex.rivera", "Orion#2024");
        // The trigger is sent only after NotificationStore holds at least one entry.
        assertTrue(AppDriver.waitUntil(() -> !NotificationStore.getInstance().sortAscending().isEmpty(), 10000));
        // The broadcast names the app's CampaignReceiver explicitly and carries the campaign id
        // and name the SDK would supply.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), CampaignReceiver.class)
                .putExtra(CampaignBroadcastReceiver.EXTRA_CAMPAIGN_ID, "6001002")
                .putExtra(CampaignBroadcastReceiver.EXTRA_CAMPAIGN_NAME, "Cardiology arrival"));
        assertTrue(notifications(), AppDriver.waitUntil(() -> notifications().contains("Welcome to Cardiology: Your care team has been notified."), 15000));
        assertEquals("Arrived", appointment("30001006").get("status").getAsString());
    }

    /**
     * A beacon of a department without auto arrival, or of one where no appointment is due within
     * the arrival window, marks nothing arrived and posts nothing.
     */
    @Test
    public void beaconsWithoutAutoArrivalOrADueAppointmentDoNothing() throws Exception {
        signInScanning("alex.rivera", "Orion#2024");
        report(PROXIMITY, 202, 1);
        report(PROXIMITY, 201, 1);
        // Waiting for both beacon-info events shows each beacon was processed, so the empty checks
        // below are not just early.
        assertTrue(AppDriver.waitUntil(() -> events("Aruba beacon info").size() == 2, 10000));
        assertEquals("", notifications());
        assertTrue(events("eArrival").isEmpty());
        // The visit has no status field at all, so nothing was written to it.
        assertFalse("the Dermatology visit in two weeks", appointment("30001002").has("status"));
    }

    /**
     * The daily refresh (RefreshBeaconDepartmentsService) reads the department beacons from the
     * server into the app's cache; with the refresh turned off it reads nothing.
     */
    @Test
    public void dailyRefreshReadsTheDepartmentBeaconsFromTheServer() throws Exception {
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        File cache = new File(login.getFilesDir(), ArrivalManager.BEACON_DEPARTMENTS_FILE);
        // delete must return true, which shows the cache file already existed after startup;
        // removing it lets the test see the worker write it again.
        assertTrue(cache.delete());
        assertEquals(ListenableWorker.Result.success(), refreshWorker().doWork());
        // doWork returns success before the fetch finishes, so the test waits for the file to
        // appear.
        assertTrue(AppDriver.waitUntil(cache::exists, 10000));
        // Cache entries are keyed as UUID, major and minor joined by underscores.
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("edf6b369-2528-48bb-91b5-65bb4422a2c8_203_1"));
        assertEquals("203", ArrivalManager.getInstance().getDepartmentFromBeaconId(PROXIMITY + "_203_1").getDepartmentId());

        // commit writes synchronously, so the worker below already sees the refresh turned off.
        PreferenceManager.getDefaultSharedPreferences(login).edit().putBoolean("DailyBeaconDepartmentsUpdate", false).commit();
        assertTrue(cache.delete());
        assertEquals(ListenableWorker.Result.success(), refreshWorker().doWork());
        // The condition never holds, so this always waits the full second, giving a fetch time to
        // write the file had one started.
        AppDriver.waitUntil(() -> false, 1000); // what a fetch would take (it takes less above)
        assertFalse(cache.exists());
    }

    /** The worker as WorkManager creates it when the daily refresh is due. */
    private static RefreshBeaconDepartmentsService refreshWorker() {
        // The parameters carry a random id, empty input and no tags, with attempt count 0 and
        // generation 0. Runnable::run makes background work run on the calling thread, and the
        // remaining collaborators are null because the test calls doWork directly.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        return new RefreshBeaconDepartmentsService(RuntimeEnvironment.getApplication(), parameters);
    }

    /** The events of that kind the app logged on the Orion server. */
    private static List<JsonObject> events(String kind) {
        // Records without an auditSubType map to null and never equal kind, so they are left out.
        return OrionService.auditLog().stream().filter(e -> kind.equals(e.has("auditSubType") ? e.get("auditSubType").getAsString() : null))
                .collect(Collectors.toList());
    }
}
