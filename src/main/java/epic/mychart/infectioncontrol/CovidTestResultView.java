/*
 * Renders one COVID test result as a horizontal row. The constructor inflates the row layout and
 * pads it, and setupLayout fills in the icon, the status line and the sub line from a
 * CovidTestResult, falling back to the CovidStatus for organization info. The two static helpers
 * build the status line and need only a Context, so they can be called without a view. Detected
 * and not-detected results become tappable and open TestResultDetailsActivity with the result's id
 * and "dat" values, while other statuses get no click handler here. setupLayout must run after
 * construction, because until then the row shows only the inflated layout's defaults.
 */
package epic.mychart.infectioncontrol;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;
import epic.mychart.infectioncontrol.models.CovidStatus;
import epic.mychart.infectioncontrol.models.CovidTestResult;
import epic.mychart.infectioncontrol.models.CovidTestingStatus;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.testresults.TestResultDetailsActivity;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUI;

public class CovidTestResultView extends LinearLayoutCompat {
    public CovidTestResultView(Context context) {
        this(context, null);
    }

    public CovidTestResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CovidTestResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls in setupLayout resolve against them.
        LayoutInflater.from(context).inflate(R.layout.covid_test_result_view, this);

        setOrientation(HORIZONTAL);
        // The 16 dp value is converted to pixels for the screen density, for example 32 px at a
        // density of 2.0, then truncated to int and applied to all four sides.
        final int padding = (int)WPUI.dpToPx(getContext(), 16);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * The three known statuses map to their own labels, and every other value falls to the unknown
     * label, so a non-null status never yields null.
     */
    public static String getPrimaryText(Context context, CovidTestingStatus testingStatus) {
        switch (testingStatus) {
            case Detected:
                return context.getString(R.string.wp_infection_control_covid_test_status_detected);
            case NotDetected:
                return context.getString(R.string.wp_infection_control_covid_test_status_not_detected);
            case Pending:
                return context.getString(R.string.wp_infection_control_covid_test_status_pending);
            default:
                return context.getString(R.string.wp_infection_control_covid_test_status_unknown);
        }
    }

    public static String getPrimaryTextWithDaysAgo(Context context, CovidTestingStatus testingStatus, CovidTestResult result) {
        // A null result counts as zero days ago instead of failing.
        final int daysAgo = result != null ? WPDate.getDaysSinceDate(result.getResultDate()) : 0;
        // A negative day count is clamped to 0, both for choosing the plural form and as the
        // number passed to the format.
        String[] strings = {
                getPrimaryText(context, testingStatus),
                context.getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, (daysAgo >= 0 ? daysAgo : 0), (daysAgo >= 0 ? daysAgo : 0)),
        };
        // The label and the days-ago phrase are joined with ", ", so the line reads as the status
        // followed by how long ago it resulted.
        return TextUtils.join(", ", strings);
    }

    public void setupLayout(CovidStatus covidStatus, CovidTestResult testResult) {
        // Grab the views.
        final ImageView statusImageView = findViewById(R.id.test_result_status_imageview);
        final TextView statusTextView = findViewById(R.id.test_result_status_textview);
        final TextView orderedByTextView = findViewById(R.id.ordered_by_textview);
        final ImageView caretArrow = findViewById(R.id.right_caretarrow);

        // Compute text strings.
        OrganizationInfo orgInfo = testResult.getOrgInfo();
        // If the orgInfo was not set from our cache, use the organization info from the covid status.
        if (orgInfo == null) {
            // The known statuses below read the organization name from whichever source ends up
            // here.
            orgInfo = covidStatus.getOrganizationInfo();
        }
        String providerName = testResult.getOrderingProviderName();
        // orderedDate is formatted from the result date, and it fills the subtext of every known
        // status.
        String orderedDate = WPDate.DateToString(getContext(), testResult.getResultDate(), WPDate.DateFormatType.DATE);
        String primaryText = null;
        String subText = null;
        CovidTestingStatus testingStatus = testResult.getStatus();
        switch (testingStatus) {
            // Any status other than the three handled below gets the unknown texts and no icon
            // call, so the image view keeps what the inflated layout supplies.
            default:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext);
                break;
            case NotDetected:
                // Both resulted statuses append the days-ago phrase, while pending uses the plain
                // label.
                primaryText = getPrimaryTextWithDaysAgo(getContext(), testingStatus, testResult);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext, orgInfo.getOrganizationName(), orderedDate);
                statusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_check_selected));
                break;
            case Detected:
                primaryText = getPrimaryTextWithDaysAgo(getContext(), testingStatus, testResult);
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext, orgInfo.getOrganizationName(), orderedDate);
                statusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_red));
                break;
            case Pending:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_test_status_pending);
                // Only the pending subtext includes the ordering provider name, which comes ahead
                // of the organization name and date.
                subText = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext, providerName, orgInfo.getOrganizationName(), orderedDate);
                statusImageView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_progress));
                break;
        }

        // Only resulted tests open the details screen, and for pending or unknown the caret keeps
        // its layout visibility.
        if (testingStatus == CovidTestingStatus.Detected || testingStatus == CovidTestingStatus.NotDetected) {
            caretArrow.setVisibility(VISIBLE);
            setOnClickListener(v -> {
                Intent i = new Intent(getContext(), TestResultDetailsActivity.class);
                // The listener captures testResult, so the extras come from the result passed to
                // this call.
                i.putExtra("id", testResult.getId());
                i.putExtra("dat", testResult.getOrdDAT());
                getContext().startActivity(i);
            });
        }

        // Display texts.
        statusTextView.setText(primaryText);
        // An empty subtext is not written, so the sub line keeps whatever text it already held.
        if (!TextUtils.isEmpty(subText)) {
            orderedByTextView.setText(subText);
        }
    }
}
