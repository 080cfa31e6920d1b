package org.lanvedor.myhealth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;

/**
 * <p>
 * The Activity class displays a single screen of the app. This screen is a soft prompt to update
 * the app using the button listed in the layout.
 * </p>
 */
public class SHCVersionActivity extends PreLoginMyChartActivity {
    private Button shcUpdateButton;
    private static final String SHC_PLAYSTORE = "market://details?id=org.taltara.myhealth";
    private static final String SHC_PLAYSTORE_FULL = "https://play.google.com/store/apps/details?id=org.taltara.myhealth";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Making Status Bar White while showing this view.
        getWindow().setStatusBarColor(getColor(R.color.White));

        // The layout must be set before findViewById, or the button lookup returns null.
        setContentView(R.layout.shc_version);

        shcUpdateButton = (Button) findViewById(R.id.shc_version_button);

        setListeners();
    }

    /**
     * Create a listener for the activity's update button. Delegate to launch the PlayStore
     * when this button is touched.
     */
    private void setListeners() {
        shcUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlayStore(SHC_PLAYSTORE);
            }
        });
    }

    /**
     * Launch google Play Store to the app using a specific URI string.
     * <p>
     * @param appPackageName Specific location of the app on the Play Store
     */
    private void launchPlayStore(String appPackageName) {
        Uri uri = Uri.parse(appPackageName);
        // Only "market" URIs are acted on; any other scheme does nothing. A string with no scheme
        // would make getScheme() return null.
        if (uri.getScheme().equals("market")) {
            // Prepare market intent
            try {
                // If no installed app handles the market URI, startActivity throws. The store's
                // https page is then opened in a browser, and that second attempt is not guarded.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                // On failure attempt in the browser
                Uri uriFull = Uri.parse(SHC_PLAYSTORE_FULL);
                startActivity(new Intent(Intent.ACTION_VIEW, uriFull));
            }
        }
    }

    /**
     * This screen is built entirely in onCreate from a static layout, so these required overrides
     * load, save and restore nothing.
     */
    @Override
    protected void displayData() {

    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void packInstanceState(Bundle outData) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void unpackInstanceState(Bundle inData) {

    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object inData) {
        return true;
    }

}
