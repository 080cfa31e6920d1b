/*
 * Registers a circular geofence through Google Play services; the geofence fires only on entry.
 * startGeofence first checks the fine location permission. It then removes any geofence that has
 * the same request ID, and only after that removal succeeds does it add the new one. Each path of
 * the call reports its outcome to the listener once. One shared instance holds the application
 * context and the GeofencingClient. When that instance is first created, DEFAULT_RADIUS is
 * replaced with the value from the mobile config.
 */
package epic.mychart.geofence;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.SHCVersionUtil;

public class SHCGeofencingManager {
    /**
     * The action of the broadcast that is sent when the user enters a geofence. Receivers match on
     * this string.
     */
    public static final String ACTION_USER_PRESENT = "epic.mychart.geofence.UPDATE_USER_PRESENT";

    /**
     * Each geofence expires 10100 ms (about ten seconds) after it is registered. After that, Play
     * services drops it without any removal call.
     */
    public static final long EXPIRATION_DURATION = 10100L; // in milliseconds
    /**
     * The value 250 holds only until the first getInstance call, which replaces it with the
     * configured nearby distance.
     */
    public static int DEFAULT_RADIUS = 250;
    private static final String TAG = "SHCGeofencingManager";
    private static SHCGeofencingManager INSTANCE;
    private final Context mContext;
    private GeofencingClient mGeoFencingClient;

    public interface IAddGeofenceListener {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    /**
     * Keeps the application context, not the caller's context, so the shared instance does not
     * hold on to an activity.
     */
    private SHCGeofencingManager(Context context){
        mContext = context.getApplicationContext();
        if(mGeoFencingClient==null)
            mGeoFencingClient = LocationServices.getGeofencingClient(mContext);
    }

    /**
     * Synchronized, so that concurrent first calls create only one instance. The context passed in
     * later calls is ignored.
     */
    public static synchronized SHCGeofencingManager getInstance(Context context) {
        if(INSTANCE==null){
            INSTANCE = new SHCGeofencingManager(context);
            DEFAULT_RADIUS = SHCVersionUtil.getInstance().getMobileConfig().getAndroidNearbyDefaultDistance();
        }

        return INSTANCE;
    }

    private PendingIntent getGeofencePendingIntent() {
        // Set the drop off geofence broadcast intent
        Intent intent = new Intent(ACTION_USER_PRESENT);
        // setPackage limits delivery of the broadcast to this app's own receivers.
        intent.setPackage(mContext.getPackageName());
        // Every call uses the same intent and request code 0, so all geofences share one
        // PendingIntent. FLAG_UPDATE_CURRENT reuses that PendingIntent. FLAG_MUTABLE lets Play
        // services add the geofencing event extras to the intent.
        return PendingIntent.getBroadcast(
                mContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @SuppressLint("MissingPermission")
    public void startGeofence(String location, LatLng position, int radius, IAddGeofenceListener listener) {
        // Without the permission, the failure is reported at once and the client is never called.
        if (ContextCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) !=
                PERMISSION_GRANTED) { // Registering geofences requires the fine location permission
            Log.e(TAG, "Add Geofence " + location + " failed. Fine location permission not granted.");
            listener.onFailure("Fine location permission not granted.");
        }
        else{
            List<String> geofenceIdToRemove = new ArrayList<>();
            // The location string is also the request ID of the new geofence, so a geofence
            // registered earlier for the same location is replaced.
            geofenceIdToRemove.add(location);
            mGeoFencingClient.removeGeofences(geofenceIdToRemove)//remove any pre existing geofence with same id
                    .addOnSuccessListener((success) -> {
                        Log.d(TAG, "Remove Geofence " + location + " successfully.");
                        // Build the geofence object
                        Geofence géoFence = new Geofence.Builder().setCircularRegion(position.latitude, position.longitude, radius).
                                setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).
                                setExpirationDuration(EXPIRATION_DURATION).
                                setRequestId(location).build();
                        // Built only inside the removal success callback, which puts removal
                        // strictly before adding.
                        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                                .addGeofence(géoFence)
                                .build();
                        // Start geofencing with the geofence object
                        mGeoFencingClient.addGeofences(geofencingRequest, getGeofencePendingIntent())
                                .addOnSuccessListener((result) -> {
                                    Log.d(TAG, "Add Geofence " + location + " successfully." +
                                            " Latitude: " + position.latitude + ", longitude: " + position.longitude + ", radius: " + radius);
                                    listener.onSuccess();
                                })
                                .addOnFailureListener((e) -> {
                                    // The message comes from Throwable.getLocalizedMessage, which
                                    // can be null, so the listener may receive null.
                                    String errorMessage = e.getLocalizedMessage();
                                    Log.e(TAG, "Add Geofence " + location + " failed. Error: " + errorMessage);
                                    listener.onFailure(errorMessage);
                                });

                    })
                    .addOnFailureListener((e) -> {
                        // If removal fails, no add is attempted and only this failure reaches the
                        // listener.
                        String errorMessage = e.getLocalizedMessage();
                        Log.e(TAG, "Remove Geofence " + location + " failed. Error: " + errorMessage);
                        listener.onFailure(errorMessage);
                    });
        }
    }
}
