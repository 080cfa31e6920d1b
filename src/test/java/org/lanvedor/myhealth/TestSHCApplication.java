package org.lanvedor.myhealth;

import androidx.startup.InitializationProvider;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * The application as Robolectric runs it (it takes a Test-prefixed class beside the manifest's):
 * a device creates the manifest's content providers before Application.onCreate, Robolectric does
 * not, so this does it first (WorkManager's and Firebase's start-up), then runs the app's own. As
 * on a device, each test's app starts fresh: the servers are up before it, and no session, timer,
 * menu or ticket is left in static fields from an earlier test of the same JVM.
 */
public class TestSHCApplication extends SHCApplication {

    @Override
    public void onCreate() {
        AppDriver.startServers();
        Robolectric.setupContentProvider(InitializationProvider.class, "epic.mychart.android.library.androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "epic.mychart.android.library.firebaseinitprovider");
        super.onCreate();
        AppDriver.freshApp();
    }
}
