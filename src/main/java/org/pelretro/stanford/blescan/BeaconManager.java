/*
 * Tracks beacons in two maps keyed by Beacon.identifier(). beaconsSeen is a set that callers add
 * to and remove from, while totalBeaconsSeen only ever grows. getBeaconManager creates one shared
 * instance on first use.
 */
package org.pelretro.stanford.blescan;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

//Singleton manager class to handle beacons
public class BeaconManager
{
    private static final String TAG = BeaconManager.class.getSimpleName();
    private static BeaconManager beaconManager;

    private Map<String, Beacon> beaconsSeen;
    private Beacon mostRecentBeacon = null;
    private Map<String, Beacon> totalBeaconsSeen;

    private BeaconManager()
    {
        totalBeaconsSeen = new HashMap<>();
        beaconsSeen = new HashMap<>();
    }

    public static BeaconManager getBeaconManager()
    {
        if(beaconManager == null)
            beaconManager = new BeaconManager();

        return beaconManager;
    }

    public boolean hasBeaconBeenTriggered(final Beacon beacon)
    {
        return beaconsSeen.containsKey(beacon.identifier());
    }

    public synchronized void addBeaconToTotalSeenList(final Beacon beacon)
    {
        totalBeaconsSeen.put(beacon.identifier(), beacon);
    }

    public boolean hasBeaconSeen(final Beacon beacon)
    {
        return totalBeaconsSeen.containsKey(beacon.identifier());
    }

    public synchronized void addBeaconToSeenList(final Beacon beacon)
    {
        mostRecentBeacon = beacon;
        // A key looks like "<uuid>_1_2" for major 1 and minor 2, so adding an equal beacon again
        // replaces the old entry.
        beaconsSeen.put(beacon.identifier(), beacon);
    }

    public synchronized void removeBeaconFromSeenList(final Beacon beacon)
    {
        beaconsSeen.remove(beacon.identifier());
    }

    public void printTotalBeacons()
    {
        String output = "";
        for(String key : totalBeaconsSeen.keySet())
        {
            output += totalBeaconsSeen.get(key).identifier() + "\n";
        }
        Log.d(TAG, output);
    }

    public synchronized int getActiveLocationBeaconsCount()
    {
        int count = 0;

        for (Beacon beacon : beaconsSeen.values())
        {
            // Only beacons whose UUID text matches this literal, ignoring case, are counted.
            if (beacon.getUUID().toString().equalsIgnoreCase("b208845d-5183-4668-b43a-06c975b59e77")) {
               count++;
            }
        }

        return count;
    }

    public Beacon getMostRecentBeacon()
    {
        // This is cleared only when the map is empty. While other beacons remain, it can still
        // point to a beacon that has already been removed.
        if (beaconsSeen.isEmpty())
        {
            mostRecentBeacon = null;
        }
        return mostRecentBeacon;
    }

    public Map<String, Beacon> getActiveBeacons() {
        // Returns the live map, not a copy, so changes made by callers change the manager's state.
        return beaconsSeen;
    }
}
