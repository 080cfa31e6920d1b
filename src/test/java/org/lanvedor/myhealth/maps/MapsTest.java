package org.lanvedor.myhealth.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valrorio.meridian.maps.MapView;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.meridianmodel.MeridianPlacemark;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.MeridianService;
import replacement.OrionService;

/** Maps and wayfinding (issue 16): hospital and clinic locations, one location's map, directions. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        MeridianService.reset();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** The names of the places the map's list shows (headers left out). */
    private static List<String> places(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MeridianPlacemark) {
                names.add(((MeridianPlacemark) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * The device as the maps need it: location and nearby-devices access allowed, location
     * services on, Bluetooth as given.
     */
    static void device(boolean bluetoothOn) {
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
        System.out.println("DBG login " + AppDriver.dialogText());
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

    @Test
    public void locationsBeforeLoginOpenAMapWithFloorsSearchAndPlaces() {
        device(false);
        Activity activity = openLocation("Example Medical Center Hospital");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogRoot(), "Turn on wayfinding") != null, 15000));
        System.out.println("DBG " + AppDriver.dialogText());
        AppDriver.findText(AppDriver.dialogRoot(), "Not at this time").performClick();
        map(activity);
        System.out.println(AppDriver.screenText(activity));
        MapView map = activity.findViewById(R.id.mapview);
        System.out.println(map.getMapKey().getId() + " " + places(activity));
    }
}
