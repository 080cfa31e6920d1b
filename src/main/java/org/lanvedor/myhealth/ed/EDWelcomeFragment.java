/*
 * A full-screen dialog whose texts depend on the tag it was shown with: "edWelcomeFragment"
 * selects the emergency department title and message, and any other tag selects the hospital view
 * texts. Tapping the bottom view dismisses it. onDismiss then stores false under the show-once key
 * derived from the matching setting key, in the default shared preferences.
 */
package org.lanvedor.myhealth.ed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * Full-screen welcome shown once per admission when the dashboard enters the emergency department
 * view (tag "edWelcomeFragment") or the hospital view (any other tag). Dismissing it clears the
 * show-once preference the dashboard reads.
 */
public class EDWelcomeFragment extends DialogFragment {

    private static final String ED_TAG = "edWelcomeFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ed_welcome_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getWindow can return null, so the animation is set only when a window exists.
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.EDWelcomeScreenAnimation);
        }

        TextView titleTextView = view.findViewById(R.id.title_textview);
        TextView messageTextView = view.findViewById(R.id.message_textview);
        if (isEmergencyDepartment()) {
            titleTextView.setText(R.string.emergency_department);
            messageTextView.setText(R.string.enter_emergency_view);
        } else {
            titleTextView.setText(R.string.enter_hospital_view);
            messageTextView.setText(R.string.inpatient_welcome_msg);
        }
        view.findViewById(R.id.bottom_view).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss can run after the fragment has left its context, and in that case nothing is
        // written.
        if (getContext() == null) {
            return;
        }
        String settingKey = isEmergencyDepartment() ? Constants.PREF_KEY_SHOW_ED_WELCOME_SCREEN
                : Constants.PREF_KEY_SHOW_INPATIENT_WELCOME_SCREEN;
        // The setting key chosen by tag, passed with true, gives the key whose stored value is
        // cleared.
        String showOnceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey(settingKey, true);
        // apply writes the value in the background and does not report failure.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(showOnceKey, false).apply();
    }

    private boolean isEmergencyDepartment() {
        // A null tag counts as the hospital view.
        return ED_TAG.equals(getTag());
    }
}
