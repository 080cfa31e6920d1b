/*
 * Shows the pre-login About screen. onCreate loads its layout, sets the title, hides the cancel
 * control and makes the done control an enabled Done that finishes the activity. It then fills in
 * the version and build text and wires the listeners. The terms button opens the pre-login terms
 * screen, and a quick run of taps on the title opens the debug controller.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.utilities.WPSecrets;

public class SHCPreLoginAbout extends SHCAccountManagementBaseActivity {

    private Button shctermsButton;
    private TextView shcAboutTitle;

    /**
     * Tap-counter state for the title; a startMillis of 0 means no run of taps has begun.
     */
    private int tapCount = 0;
    private long startMillis = 0;

    private TextView version;
    private TextView build;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shc_about);

        shctermsButton = (Button) findViewById(R.id.shctermsButton);
        shcAboutTitle = (TextView) findViewById(R.id.shcaboutTitle);

        version = (TextView) findViewById(R.id.shcVersion);
        build = (TextView) findViewById(R.id.shcBuild);

        setSHCActionBarTitle(getResources().getString(R.string.menu_about));
        cancel.setVisibility(View.INVISIBLE);
        next_or_done.setText(getResources().getString(R.string.generic_done));
        next_or_done.setEnabled(true);

        displayData();
        setListeners();
    }

    private void setListeners() {
        shctermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTermsConditions();
            }
        });

        // Four taps on the title within three seconds of the first one open the debug screen.
        shcAboutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long timeStamp = System.currentTimeMillis();

                // The window is measured from the first tap of a run, not the last: taps at 0,
                // 1000, 2000 and 2500 ms reach four, but a tap at 3500 ms starts over at one.
                if ((startMillis == 0) || ((timeStamp - startMillis) > 3000L)) {
                    startMillis = timeStamp;
                    tapCount = 1;
                } else {
                    tapCount++;
                }

                // Only the fourth tap launches; a fifth tap inside the same window raises the
                // count to five and launches nothing.
                if (tapCount == 4) launchDebugActivity();
            }
        });
    }

    @Override
    protected void displayData() {
        String text = "Version: " + WPSecrets.getVersion();
        version.setText(text);

        text = "Build: " + WPApplication.shc_appVersionCode;
        build.setText(text);
    }

    private void launchTermsConditions() {
        Intent intent = new Intent(this, SHCTermsAndConditionsPreLogin.class);
        // Both screens opened from here use CLEAR_TOP and NEW_TASK, and this activity is not
        // finished, so it stays below them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void launchDebugActivity() {
        Intent intent = new Intent(this, DebugControllerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDoneClicked(Context context) {
        finish();
    }
}
