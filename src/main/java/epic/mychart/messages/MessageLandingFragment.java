/*
 * Shows the message landing screen as a list of category rows, each opening a different
 * destination when tapped, and logs the tapped category's title through OrionApi. The appointment
 * and medical question rows always appear, while the medicine and billing rows appear only when
 * their features are enabled. Tapping medical question either opens compose directly or first
 * shows the messaging agreement, depending on a show-once preference. The agreement's result
 * returns through the launcher field.
 */
package epic.mychart.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.Constants;

import java.util.HashMap;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;

public class MessageLandingFragment extends MyChartFragment implements View.OnClickListener {
    /**
     * Registered as a field so the registration happens before the fragment is created, as
     * registerForActivityResult requires. Compose opens only on RESULT_OK with RequestCode
     * REQUEST_CODE_MESSAGE_AGREEMENT_DONE in the returned data. Any other result leaves the user
     * on this screen.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK
                        && result.getData().getIntExtra("RequestCode", 0) == Constants.REQUEST_CODE_MESSAGE_AGREEMENT_DONE) {
                    launchComposeActivity();
                }
            }
    );

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned root to the
        // container.
        View root = inflater.inflate(R.layout.message_landing_fragment, container, false);

        setupCategory(root, R.id.appointment, R.drawable.category_appt,
                R.string.message_landing_appointment_title,
                R.string.message_landing_appointment_description);

        // Rows for disabled features are never set up, so they keep the layout's own visibility
        // and get no click listener.
        if (WPBaseFeatureType.MedicationsList.isFeatureEnabled()) {
            setupCategory(root, R.id.medicine, R.drawable.category_rx,
                    R.string.message_landing_medicine_title,
                    R.string.message_landing_medicine_description);
        }

        if (WPBaseFeatureType.BillingAccountsList.isFeatureEnabled()) {
            setupCategory(root, R.id.billing_question, R.drawable.category_billing,
                    R.string.message_landing_billing_question_title,
                    R.string.message_landing_billing_question_description);
        }

        setupCategory(root, R.id.medical_question, R.drawable.category_messages,
                R.string.message_landing_medical_question_title,
                R.string.message_landing_medical_question_description);

        return root;
    }

    @Override public void onClick(View v) {
        // Dispatch goes by the category container's ID, because setupCategory registers this
        // fragment on the container itself.
        if (v.getId() == R.id.appointment) {
            NavDirections directions =
                    MessageLandingFragmentDirections.actionMessageLandingFragmentToAppointmentsNavGraph();
            NavHostFragment.findNavController(this).navigate(directions);

            // Logged after navigating. The attribute is the localized title string, so the logged
            // value follows the device language.
            logSplunkCategoryTapped(getString(R.string.message_landing_appointment_title));

        } else if (v.getId() == R.id.medicine) {
            NavDirections directions =
                    MessageLandingFragmentDirections.actionMessageLandingFragmentToMedicationsStandaloneFragment();
            NavHostFragment.findNavController(this).navigate(directions);

            logSplunkCategoryTapped(getString(R.string.message_landing_medicine_title));

        } else if (v.getId() == R.id.billing_question) {
            NavDirections directions =
                    MessageLandingFragmentDirections.actionMessageLandingFragmentToBillingWebViewFragment();
            NavHostFragment.findNavController(this).navigate(directions);

            logSplunkCategoryTapped(getString(R.string.message_landing_billing_question_title));

        } else if (v.getId() == R.id.medical_question) {
            String showOnceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_messaging_agreement");
            // The preference defaults to true, so the agreement is shown first whenever the key
            // has never been stored.
            boolean shouldShowAgreementIfEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getBoolean(showOnceKey, true);

            if (shouldShowAgreementIfEnabled) {
                Intent intent = new Intent(getActivity(), MessagingAgreementActivity.class);
                // The showAgreeButton extra is set to true for this launch. The result comes back
                // through activityResultLauncher, not here.
                intent.putExtra("showAgreeButton", true);

                activityResultLauncher.launch(intent);
            } else {
                launchComposeActivity();
            }

            logSplunkCategoryTapped(getString(R.string.message_landing_medical_question_title));
        }
    }

    /**
     * Expects the container to hold icon_imageview, title_textview and subtitle_textview children.
     * If one is missing, the call on it throws NullPointerException.
     */
    private void setupCategory(View root, int id, int imageResId, int titleResId, int descriptionResId) {
        ViewGroup category = root.findViewById(id);
        ((ImageView) category.findViewById(R.id.icon_imageview))
                .setImageDrawable(AppCompatResources.getDrawable(getContext(), imageResId));
        ((TextView) category.findViewById(R.id.title_textview)).setText(titleResId);
        ((TextView) category.findViewById(R.id.subtitle_textview)).setText(descriptionResId);
        category.setOnClickListener(this);
        // Only rows passed through this method are made visible by this code.
        category.setVisibility(View.VISIBLE);
    }

    private void launchComposeActivity() {
        Intent intent = new Intent(getActivity(), ComposeActivity.class);
        startActivity(intent);
    }

    /**
     * Sends one COMPOSE_MESSAGE_LANDING event whose only attribute is the category title.
     */
    private void logSplunkCategoryTapped(final String messageLandingCategory) {
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("messageLandingCategory", messageLandingCategory);
        OrionApi.logEvent(OrionLogEventType.COMPOSE_MESSAGE_LANDING, attributes, null);
    }
}
