/*
 * Launch screen that asks the server for the minimum supported app version and then routes onward.
 * It goes to the login screen when the installed build is new enough or no version came back, and
 * to the version screen otherwise. The request belongs to SplashActivityViewModel, whose LiveData
 * delivers the version to the observer here. The inherited loading hooks are left empty because
 * this screen loads nothing else.
 */
package epic.mychart.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.utilities.WPSecrets;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.SHCVersionActivity;
import org.lanvedor.myhealth.activities.SHCLoginActivity;

/**
 * Splash screen that will launch our app
 */

public class SplashActivity extends PreLoginMyChartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(getColor(R.color.White));

        setContentView(R.layout.splash);

        SplashActivityViewModel model = new ViewModelProvider(this).get(SplashActivityViewModel.class);
        // Subscribing triggers the download the first time. The ViewModel outlives configuration
        // changes, so a recreated activity reuses the same request.
        model.getAppVersion().observe(this, version -> {
            // The server's minimum version is kept in a static field on WPApplication.
            WPApplication.shc_androidMinVersionServer = version;
            Log.d(TAG, "OnPostExecute Version from server is " + version);
            SHCCustomFont.loadSymbolFont(getApplicationContext());
            
            // Launch the version screen when the server requires a newer app version
            if (TextUtils.isEmpty(version) || Integer.parseInt(version) <= WPSecrets.shc_getVersionCode()) {
                // Worked case: a server value of "42" with installed code 42 goes to login, while
                // code 41 goes to the version screen. An empty or null reply also goes to login.
                launchIntentIfReady();
            } else {
                launchVersion();
            }
        });
        // Turns off persistent HTTP connections for the standard URL connection stack in this
        // process.
        System.setProperty("http.keepAlive", "false");
    }

    private void launchIntentIfReady() {
            Intent intent = new Intent(SplashActivity.this, SHCLoginActivity.class);
            startActivity(intent);
            // Zero animation IDs disable the transition, so the login screen appears with no slide
            // or fade.
            overridePendingTransition(0, 0);
    }

    public void launchVersion() {
        Intent intent = new Intent(SplashActivity.this, SHCVersionActivity.class);
        startActivity(intent);
    }

    //////////////////////////////////////
    /// <region desc="Inherited Methods">
    //////////////////////////////////////

    @Override
    protected void doLoad() {
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void unpackInstanceState(Bundle instanceState) {
    }

    @Override
    protected void packInstanceState(Bundle instanceState) {
    }

    /**
     * Both readiness checks return false because this screen displays no loaded data.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected boolean unpackNonConfigurationInstance(final Object instanceState) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    //////////////////////////////////////
    /// <endregion>
    //////////////////////////////////////
}
