/*
 * Starts the app under Robolectric as a new process would. It puts up the servers and the
 * keystore, resets the static state of Storage and of the local broadcast manager, creates the
 * manifest's start-up providers, then runs the app's own onCreate and clears the leftover session
 * state.
 */
package org.lanvedor.myhealth;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import epic.mychart.utilities.Storage;


import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import replacement.AndroidKeyStoreProvider;

/**
 * The application as Robolectric runs it (it takes a Test-prefixed class beside the manifest's):
 * a device creates the manifest's content providers before Application.onCreate, Robolectric does
 * not, so this does it first (WorkManager's and Firebase's start-up), then runs the app's own; the
 * device's Android Keystore, which Robolectric lacks, is installed before it. As
 * on a device, each test's app starts fresh: the servers are up before it, and no session, timer,
 * menu or ticket is left in static fields from an earlier test of the same JVM.
 */
public class TestSHCApplication extends SHCApplication {

    @Override
    public void onCreate() {
        // Starts the servers before any start-up code runs.
        AppDriver.startServers();
        AndroidKeyStoreProvider.install();
        // A new process would load Storage afresh (its preferences are this app's, not the last
        // test's) and have no local broadcast receivers of earlier screens.
        ReflectionHelpers.setStaticField(Storage.class, "isStorageSetup", false);
        // Dropping the singleton means receivers that earlier tests' screens registered no longer
        // get broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The authorities must match the manifest's entries for these providers.
        Robolectric.setupContentProvider(InitializationProvider.class, "epic.mychart.android.library.androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "epic.mychart.android.library.firebaseinitprovider");
        // The app's own start-up runs only after the providers it relies on exist.
        super.onCreate();
        // Runs after the app's start-up, so session, timers, menu and ticket start empty whatever
        // an earlier test left.
        AppDriver.freshApp();
    }
}
