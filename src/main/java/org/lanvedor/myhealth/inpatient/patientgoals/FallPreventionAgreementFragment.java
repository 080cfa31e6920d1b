/*
 * Shows the fall prevention agreement as a full-screen dialog and, when asked to, makes the
 * patient read to the end before agreeing. onViewCreated reads two navigation arguments:
 * showAgreeButton decides whether the agree button and divider appear, and hasFallRisk is passed
 * on to the mobility goal screen when the patient agrees. The agreement text is built from an HTML
 * string, and its list bullets are replaced with a custom bullet span. When the button is shown,
 * it starts disabled and is enabled by a layout or scroll listener once the bottom of the text is
 * in view. Agreeing records a show-once preference flag and then navigates.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.utilities.SHCUtil;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class FallPreventionAgreementFragment extends DialogFragment {
    /**
     * Base name passed to SHCMiscUtilities to build the preference key that the agree action
     * clears.
     */
    private static final String SHOW_FALL_PREVENTION_AGREEMENT_ACTIVITY = "show_fall_prevention_agreement_activity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here because a DialogFragment applies it when it creates its
        // dialog, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fall_prevention_agreement_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Window window = requireDialog().getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.EDWelcomeScreenAnimation);  // Add our custom animation
        }

        // fromBundle throws IllegalArgumentException if showAgreeButton or hasFallRisk is missing,
        // so every navigation into this screen must supply both.
        final FallPreventionAgreementFragmentArgs agreementFragmentArgs =
                FallPreventionAgreementFragmentArgs.fromBundle(requireArguments());
        final boolean showFallPreventionAgreementFragment = agreementFragmentArgs.getShowAgreeButton();
        final boolean hasFallRiskOnStart = agreementFragmentArgs.getHasFallRisk();

        TextView closeTextView = view.findViewById(R.id.close_textview);
        closeTextView.setOnClickListener(view1 -> dismiss());

        View dividerView = view.findViewById(R.id.divider_view);
        Button agreeButton = view.findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(
                view1 -> {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
                    String showOnceSharedPreferenceKey = SHCMiscUtilities.getSharedPreferenceShowOnceKey(SHOW_FALL_PREVENTION_AGREEMENT_ACTIVITY, true);

                    // The flag is read with a default of true and written as false only while it
                    // is still true, so repeated taps do not write again; navigation happens on
                    // every tap whatever the flag holds.
                    boolean showFallPreventionAgreementFragment1 = sharedPreferences.getBoolean(showOnceSharedPreferenceKey, true);
                    if (showFallPreventionAgreementFragment1) {
                        sharedPreferences.edit().putBoolean(showOnceSharedPreferenceKey, false).apply();
                    }

                    navigateToMobilityGoalFragment(hasFallRiskOnStart);
                }
        );

        if (showFallPreventionAgreementFragment) {
            agreeButton.setVisibility(View.VISIBLE);
            // The button starts disabled and at half opacity; only the listeners registered below
            // can enable it.
            setBottomButtonEnabled(agreeButton, false);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            agreeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        TextView descriptionTextView = view.findViewById(R.id.description_textview);

        // The cast needs Html.fromHtml to return a SpannableStringBuilder so that spans can be
        // removed and added in place; the flag separates list items with a single line break.
        final SpannableStringBuilder ssb = (SpannableStringBuilder)
                Html.fromHtml("<p>To prevent falling accidents, we want to partner with you to keep you safe from " +
                        "causing further injury.</p><strong>As a responsible patient, I will:</strong><ul><li>Use my nurse call button " +
                        "for assistance</li><li>Notify my nurse if I experience lightheadedness/dizziness, strength changes, or difficulty " +
                        "moving around</li></ul><strong>To ensure your safety, we will:</strong><ul><li>Respond when you turn on your call light" +
                        "</li><li>Check in with you every hour</li><li>Use an alarm (as needed) that will ring if you attempt to get up</li></ul>",
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);
        // Each BulletSpan from a list item is replaced by a MyHealthBulletSpan over the same
        // range, built with 40, the shcGray color and 8. The start and end are read before
        // removeSpan because they cannot be read once the span is gone.
        BulletSpan[] bulletSpans = ssb.getSpans(0, ssb.length(), BulletSpan.class);
        for (BulletSpan bulletSpan: bulletSpans) {
            final int spanEnd = ssb.getSpanEnd(bulletSpan);
            final int spanStart = ssb.getSpanStart(bulletSpan);

            ssb.removeSpan(bulletSpan);

            final SHCUtil.MyHealthBulletSpan myHealthBulletSpan = new SHCUtil.MyHealthBulletSpan(40,
                requireContext().getColor(R.color.shcGray), 8);
            ssb.setSpan(myHealthBulletSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        descriptionTextView.setText(ssb);

        // The listeners are registered only when the agree button is shown, since otherwise there
        // is nothing to enable.
        if (showFallPreventionAgreementFragment) {
            final ScrollView scrollView = view.findViewById(R.id.scrollView);
            final ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();

            // Handles text short enough to fit without scrolling: after layout, if the bottom of
            // the scroll view's only child lies within the visible height plus the scroll offset,
            // this listener enables the button and removes itself.
            final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            View contentView = scrollView.getChildAt(0);
                            int scrollViewHeight = scrollView.getHeight();

                            int contentBottom = contentView.getBottom();
                            int scrollViewBottom = scrollViewHeight + scrollView.getScrollY();

                            if (contentBottom <= scrollViewBottom) {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                setBottomButtonEnabled(agreeButton, true);
                            }
                        }
                    };
            viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);

            // Handles longer text: the same bottom check runs on every scroll. Each listener
            // removes only itself, so one can stay registered after the other has enabled the
            // button.
            viewTreeObserver.addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            View contentView = scrollView.getChildAt(0);
                            int scrollViewHeight = scrollView.getHeight();

                            int contentBottom = contentView.getBottom();
                            int scrollViewBottom = scrollViewHeight + scrollView.getScrollY();

                            // Example: a visible height of 1000, scrollY 0 and a content bottom of
                            // 1400 give 1400 > 1000, so the button stays disabled; at scrollY 400
                            // the visible bottom is 1400 and the check passes.
                            if (contentBottom <= scrollViewBottom) {
                                scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                                setBottomButtonEnabled(agreeButton, true);
                            }
                        }
                    }
            );
        }
    }

    private void setBottomButtonEnabled(@NonNull Button button, boolean enabled) {
        button.setEnabled(enabled);
        // A disabled button is drawn at half opacity and an enabled one at full opacity, so the
        // user can see the state as well as feel it.
        button.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Passes on the hasFallRisk value received at start, which decides whether the mobility goal
     * screen shows its fall risk notice.
     */
    private void navigateToMobilityGoalFragment(boolean hasFallRisk) {
        final NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(
                FallPreventionAgreementFragmentDirections.
                        actionFallPreventionAgreementFragmentToMobilityGoalFragment(hasFallRisk)
        );
    }
}
