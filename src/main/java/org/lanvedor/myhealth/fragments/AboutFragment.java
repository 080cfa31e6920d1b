/*
 * Shows the about screen: version and build text, a button that opens the terms screen, and a
 * hidden tap gesture on the logo that opens the debug screen. The tap counter and the start time
 * of the tap window are fragment fields shared across clicks. The options menu with a done item is
 * added only when SHCPreLoginAboutActivity hosts the fragment, and there done finishes that
 * activity.
 */
package org.lanvedor.myhealth.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPSecrets;

import org.lanvedor.myhealth.activities.DebugControllerActivity;
import org.lanvedor.myhealth.activities.SHCPreLoginAboutActivity;
import org.lanvedor.myhealth.activities.SHCPreLoginTermsConditionsActivity;

public class AboutFragment extends MyChartFragment {

    private int mTapCount = 0;
    private long mStartMillis = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The done menu is added only for the pre-login about activity, so other hosts get no
        // options menu from this fragment.
        if (requireActivity() instanceof SHCPreLoginAboutActivity) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSTate) {
        return inflater.inflate(R.layout.shc_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button termsConditionsButton = (Button) view.findViewById(R.id.shctermsButton);
        termsConditionsButton.setOnClickListener(v -> {
            launchTermsConditions();
        });

        // Four taps on the logo within three seconds open the debug screen
        ImageView logo = view.findViewById(R.id.shcaboutTitle);
        logo.setOnClickListener(v ->{
            long nowMillis = System.currentTimeMillis();
            // For example, taps at 0, 1000, 2000 and 2500 ms give counts 1, 2, 3 and 4 and open
            // the debug screen. A tap more than 3000 ms after the first tap of the run starts a
            // new run at 1, because the window is measured from that first tap, not from the
            // previous one.
            if (mStartMillis == 0 ||
                    (nowMillis - mStartMillis) > 3000) {
                mStartMillis = nowMillis;
                mTapCount = 1;
            } else {
                ++mTapCount;
            }
            // The equality test means a fifth or later tap in the same window does not launch
            // again; only a fresh run that reaches 4 does.
            if (mTapCount == 4) {
                launchDebugActivity();
            }
        });

        TextView versionTextView = (TextView) view.findViewById(R.id.shcVersion);
        TextView buildTextView = (TextView) view.findViewById(R.id.shcBuild);
        versionTextView.setText("Version: "+ WPSecrets.getVersion());
        buildTextView.setText("Build: "+ WPApplication.shc_appVersionCode);
    }

    private void launchTermsConditions () {
        Intent intent = new Intent(getContext(), SHCPreLoginTermsConditionsActivity.class);
        // CLEAR_TOP closes any activities above an existing instance of the target in its task so
        // that instance is shown, and NEW_TASK is added to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void launchDebugActivity()
    {
        Intent intent = new Intent(getContext(), DebugControllerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.done) {
            requireActivity().finish();
        }
        // The super call still runs after finish, so the return value comes from the base handling
        // rather than marking the item as consumed.
        return super.onOptionsItemSelected(item);
    }

}
