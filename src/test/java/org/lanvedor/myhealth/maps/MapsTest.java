package org.lanvedor.myhealth.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.LocationProvider;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.directions.RouteStep;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemark;
import org.lanvedor.myhealth.wayfinding.WayfindingActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import replacement.MeridianService;
import replacement.OrionService;

/** Maps and wayfinding: hospital and clinic locations, one location's map, directions. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        MeridianService.reset();
        MeridianLocationManager.reset();
    }

    /** The names of the places the map's list shows (headers left out). */
    private static List<String> places(Activity activity) {
        List<String> names = new ArrayList<>();
        for (MeridianPlacemark place : AppDriver.items((ListView) activity.findViewById(R.id.listView), MeridianPlacemark.class)) {
            names.add(place.getName());
        }
        return names;
    }

    /**
     * The device as the maps need it: location and nearby-devices access allowed, location
     * services on, Bluetooth as given.
     */
    public static void device(boolean bluetoothOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
    }

    /** Opens the locations from the login screen's menu and taps a location. */
    private static Activity openLocation(String location) {
        Activity login = AppDriver.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        AppDriver.clickDrawerItem(login, "Maps & Wayfinding");
        Activity locations = AppDriver.next(login, 5000);
        assertEquals(PreLoginHospitalsAndClinicLocationsActivity.class, locations.getClass());
        assertTrue(AppDriver.screenText(locations), AppDriver.waitUntil(
                () -> AppDriver.findText(locations.getWindow().getDecorView(), location) != null, 15000));
        AppDriver.clickText(locations, location);
        return locations;
    }

    /** Waits for the map of the location to show its places. */
    private static MapView map(Activity activity) {
        MapView[] map = new MapView[1];
        assertTrue(AppDriver.screenText(activity) + AppDriver.dialogText(), AppDriver.waitUntil(
                () -> (map[0] = activity.findViewById(R.id.mapview)) != null && !map[0].getPlacemarks().isEmpty(), 15000));
        return map[0];
    }

    /** Taps the place of the map's list with the given name, as a user taps its row. */
    private static void tapPlace(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MeridianPlacemark && name.equals(((MeridianPlacemark) item).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in " + places(activity));
    }

    /** Taps the row of a list under root that shows the given text, scrolled to or not. */
    private static void tapRow(View root, String text) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (AppDriver.findText(row, text) != null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                try {
                    tapRow(((ViewGroup) root).getChildAt(i), text);
                    return;
                } catch (AssertionError notThere) {
                    // look further
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void search(Activity activity, String text) {
        ((SearchView) activity.findViewById(R.id.department_searchview)).setQuery(text, false);
    }

    /** A text field of a record of the Orion server's audit log, or null. */
    static String str(JsonObject record, String key) {
        return record.has(key) ? record.get(key).getAsString() : null;
    }

    /** The device's position: on a map of a location, as its beacons place it (units of the map). */
    public static void stand(String locationId, String mapId, float x, float y) {
        MeridianLocationManager.updateDeviceLocation(new MeridianLocation(EditorKey.forMap(mapId, locationId), new PointF(x, y), 0.5f,
                new LocationProvider(LocationProvider.ProviderType.BEACON_PROVIDER), 2.0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Before login the login screen's menu lists the locations; a location opens its map with its
     * floors, its places by category and a search of them, and a tapped place is selected.
     */
    @Test
    public void locationsBeforeLoginOpenAMapWithFloorsSearchAndPlaces() {
        device(false);
        Activity activity = openLocation("Example Medical Center Hospital");
        assertTrue(AppDriver.screenText(activity), AppDriver.screenText(activity).contains("Riverbend Clinics"));
        assertFalse("internal locations are not offered", AppDriver.screenText(activity).contains("Redwood City"));
        // Bluetooth is off: the app asks to turn it on; declining still opens the map
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Turn on wayfinding") != null, 15000));
        AppDriver.findText(AppDriver.dialogRoot(), "Not at this time").performClick();
        MapView map = map(activity);
        assertEquals("m101", map.getMapKey().getId());
        assertTrue(places(activity).toString(), places(activity).containsAll(List.of("Information Desk", "Cardiology Clinic", "Pavilion Grill")));
        assertFalse("hidden and outdoor areas are left out", places(activity).contains("Staff Corridor") || places(activity).contains("Healing Garden"));

        // the floor list: another building's floor shows its map
        activity.findViewById(R.id.floorsButton).performClick();
        tapRow(AppDriver.dialogRoot(), "Pavilion A Level 2");
        assertTrue(AppDriver.waitUntil(() -> "m112".equals(map.getMapKey().getId()) && !map.getPlacemarks().isEmpty(), 15000));
        assertEquals("Pavilion A : Pavilion A Level 2", ShadowToast.getTextOfLatestToast());

        // the tabs and the search narrow the places
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        assertEquals(List.of("Restroom Level 1", "Restroom Level 2", "Family Restroom Level 3", "Restroom Pavilion Level 2"), places(activity));
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        search(activity, "pedia");
        assertEquals(List.of("Pediatrics Clinic", "Pediatric Lab"), places(activity));

        // tapping a place selects its marker on its floor and offers directions to it (the
        // search is cleared first: the test host filters at once, where a device filters later)
        search(activity, "");
        tapPlace(activity, "Pediatrics Clinic");
        assertTrue(AppDriver.waitUntil(() -> map.getSelectedMarker() != null, 10000));
        assertEquals("Pediatrics Clinic", map.getSelectedMarker().getName());
        View confirmation = activity.findViewById(R.id.view_wayfinding_confirmation);
        assertEquals(View.VISIBLE, confirmation.getVisibility());
        assertEquals("Pediatrics Clinic", ((TextView) confirmation.findViewById(R.id.tv_destination)).getText().toString());
        assertFalse("no position: no route", confirmation.findViewById(R.id.btn_directions).isEnabled());
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.tv_info).getVisibility());
    }

    /**
     * With the device in the hospital, a place's Directions open the wayfinding screen with the
     * route there; walking it moves along its steps until the map says the place is near.
     */
    @Test
    public void directionsToAPlaceLeadTheWayUntilArrival() {
        device(true);
        stand("4872901001", "m101", 100, 280);
        Activity activity = openLocation("Example Medical Center Hospital");
        MapView map = map(activity);
        tapPlace(activity, "Cardiology Clinic");
        View confirmation = activity.findViewById(R.id.view_wayfinding_confirmation);
        Button directions = activity.findViewById(R.id.btn_directions);
        assertTrue(AppDriver.screenText(activity), AppDriver.waitUntil(() -> confirmation.isShown() && directions.isEnabled(), 15000));
        assertEquals("m102", map.getMapKey().getId());
        directions.performClick();
        // the fragment's result launcher starts it through the application
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<WayfindingActivity> controller = Robolectric.buildActivity(WayfindingActivity.class, started).setup();
        WayfindingActivity wayfinding = controller.get();
        MapView route = wayfinding.findViewById(R.id.mapview);
        assertTrue(AppDriver.screenText(wayfinding), AppDriver.waitUntil(() -> route.getRoute() != null, 15000));
        assertEquals(List.of("Walk to Elevator A", "Take Elevator A to Main Hospital level 2", "Walk to Cardiology Clinic. You have arrived."),
                route.getRoute().getSteps().stream().map(RouteStep::getInstructions).collect(Collectors.toList()));

        // walking the route: out of the elevator on level 2 the last step begins; near the
        // clinic the map says so and the server hears the wayfinding completed
        stand("4872901001", "m101", 150, 215);
        assertEquals(0, route.getRouteStepIndex());
        stand("4872901001", "m102", 200, 150);
        assertEquals(2, route.getRouteStepIndex());
        assertNull(route.getBannerMessage());
        stand("4872901001", "m102", 84, 82);
        assertEquals("You are about to arrive at your destination", route.getBannerMessage());
        assertTrue(AppDriver.waitUntil(() -> OrionService.auditLog().stream().anyMatch(r -> "Wayfinding".equals(str(r, "auditSubType"))
                && "Completed".equals(str(r, "state"))), 10000));

        // ending the directions closes the screen with its result
        AppDriver.clickText(wayfinding, "End directions");
        assertTrue(wayfinding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wayfinding).getResultCode());
        controller.pause().stop().destroy();
    }

    /**
     * Directions to another place while the wayfinding screen is open: the start brings that
     * screen to the front with the new place, and it leads there instead.
     */
    @Test
    public void directionsToAnotherPlaceReachTheOpenWayfindingScreen() {
        device(true);
        stand("4872901001", "m101", 100, 280);
        Activity activity = openLocation("Example Medical Center Hospital");
        map(activity);
        View confirmation = activity.findViewById(R.id.view_wayfinding_confirmation);
        Button directions = activity.findViewById(R.id.btn_directions);
        tapPlace(activity, "Cardiology Clinic");
        assertTrue(AppDriver.waitUntil(() -> confirmation.isShown() && directions.isEnabled(), 15000));
        directions.performClick();
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WayfindingActivity> controller = Robolectric.buildActivity(WayfindingActivity.class, first).setup();
        MapView route = controller.get().findViewById(R.id.mapview);
        assertTrue(AppDriver.waitUntil(() -> route.getRoute() != null, 15000));

        tapPlace(activity, "Information Desk");
        TextView destination = confirmation.findViewById(R.id.tv_destination);
        assertTrue(AppDriver.waitUntil(() -> "Information Desk".contentEquals(destination.getText()) && directions.isEnabled(), 15000));
        directions.performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // its flag brings the open screen to the front, and the system hands that screen the intent
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        controller.newIntent(again);
        assertTrue(AppDriver.waitUntil(() -> route.getRoute().getSteps().stream().map(RouteStep::getInstructions)
                .anyMatch("Walk to Information Desk. You have arrived."::equals), 15000));
        controller.pause().stop().destroy();
    }

    /** After login the menu's item shows the locations in the main screen, and a location's map. */
    @Test
    public void afterLoginTheMenuShowsTheLocationsAndTheirMaps() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        device(true);
        AppDriver.clickDrawerItem(main, "Maps & Wayfinding");
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(
                () -> AppDriver.findText(main.getWindow().getDecorView(), "Riverbend Clinics") != null, 15000));
        AppDriver.clickText(main, "Riverbend Clinics");
        MapView map = map(main);
        assertEquals("4872901002/m201", map.getMapKey().toString());
        assertTrue(places(main).toString(), places(main).containsAll(List.of("Riverbend Reception", "Family Medicine Clinic")));
        assertTrue(OrionService.auditLog().toString(), AppDriver.waitUntil(() -> OrionService.auditLog().stream().anyMatch(r -> "Locations List".equals(str(r, "view"))
                && r.get("userLoggedIn").getAsBoolean() && "alex.rivera".equals(str(r, "user"))), 5000));
    }

    /**
     * What the map needs and lacks: each tap on the dialog's Update Settings opens the settings of
     * the first thing missing (Bluetooth, then location services) and leaves the map closed; a
     * search that matches nothing says so for its tab; the my-location button asks for location
     * services while they are off.
     */
    @Test
    public void missingSettingsAndEmptySearchesAreShown() {
        device(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        Activity activity = openLocation("Riverbend Clinics");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Turn on wayfinding") != null, 15000));
        assertTrue(AppDriver.dialogText(), AppDriver.dialogText().contains("Turn on Bluetooth\nTurn on location services"));
        AppDriver.findText(AppDriver.dialogRoot(), "Update Settings").performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(activity.findViewById(R.id.mapview));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppDriver.clickText(activity, "Riverbend Clinics");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Turn on wayfinding") != null, 15000));
        AppDriver.findText(AppDriver.dialogRoot(), "Update Settings").performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        AppDriver.clickText(activity, "Riverbend Clinics");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Turn on wayfinding") != null, 15000));
        AppDriver.findText(AppDriver.dialogRoot(), "Not at this time").performClick();
        map(activity);
        TextView error = activity.findViewById(R.id.error_textview);
        search(activity, "radiology");
        assertEquals("No results found", error.getText().toString());
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals("No clinics found", error.getText().toString());
        search(activity, "family");
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(List.of("Family Medicine Clinic"), places(activity));

        activity.findViewById(R.id.userLocationButton).performClick();
        assertTrue(AppDriver.dialogText(), AppDriver.findText(AppDriver.dialogRoot(), "Location services are off") != null);
    }
}
