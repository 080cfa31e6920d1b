/*
 * Replaces Google Play services' geofencing during tests. Robolectric routes
 * LocationServices.getGeofencingClient to a client whose add and remove calls change two static
 * maps at once and return completed tasks. A test then calls enter with a request id, which sends
 * the PendingIntent kept for that id with the extras that location services send on an enter
 * transition. The maps are shared by all clients and outlast a test, so reset clears them.
 */
package org.lanvedor.myhealth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in, in the tests, for Google Play services' location service, which the test host lacks
 * (src/test/resources/robolectric.properties names it for all tests, with its package instrumented,
 * so that all tests share one sandbox and so one copy of the server replacements):
 * LocationServices.getGeofencingClient gives a client that adds and removes geofences at once and
 * keeps each with the PendingIntent it fires, so that a test can move the device into one (enter)
 * as location services report it.
 */
@Implements(value = LocationServices.class, isInAndroidSdk = false)
public class ShadowLocationServices {

    /** The geofences being watched, by request id, and the intent each fires. */
    public static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    /**
     * The PendingIntent each request id fires, kept beside geofences with the same keys.
     */
    private static final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    public static void reset() {
        geofences.clear();
        intents.clear();
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        // Each call returns a new client, but all clients share the static maps.
        return new Client();
    }

    private static final class Client implements GeofencingClient {

        @Override
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            for (Geofence geofence : request.getGeofences()) {
                // Adding a request id again replaces its earlier geofence and intent.
                geofences.put(geofence.getRequestId(), geofence);
                intents.put(geofence.getRequestId(), intent);
            }
            // An already completed task, so success listeners run without waiting.
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(PendingIntent intent) {
            // Every id registered with an equal PendingIntent goes, and its geofence is removed
            // with it, keeping both maps in step.
            intents.entrySet().removeIf(watched -> {
                boolean remove = watched.getValue().equals(intent);
                if (remove) {
                    geofences.remove(watched.getKey());
                }
                return remove;
            });
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(List<String> requestIds) {
            for (String id : requestIds) {
                geofences.remove(id);
                intents.remove(id);
            }
            return Tasks.forResult(null);
        }

        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            return null;
        }
    }

    /**
     * The device enters the watched geofence: location services send its intent with the
     * transition, the geofence (parcelled, as they send it) and the position that triggered it.
     */
    public static void enter(String requestId) throws PendingIntent.CanceledException {
        // The id must have been added earlier; enter looks it up without a check.
        Geofence geofence = geofences.get(requestId);
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> triggering = new ArrayList<>();
        // The geofence travels as the marshalled bytes of its parcel, in a list, the form that the
        // geofence list extra carries.
        triggering.add(parcel.marshall());
        parcel.recycle();
        // The triggering position is the geofence's own centre.
        Location position = new Location("fused");
        position.setLatitude(geofence.getLatitude());
        position.setLongitude(geofence.getLongitude());
        Intent details = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", triggering)
                .putExtra("com.google.android.location.intent.extra.triggering_location", position);
        // The details act as fill-in data for the kept PendingIntent, so its extras join the
        // intent the app registered.
        intents.get(requestId).send(RuntimeEnvironment.getApplication(), 0, details);
    }
}
