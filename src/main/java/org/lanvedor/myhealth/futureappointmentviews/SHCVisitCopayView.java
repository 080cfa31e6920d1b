/*
 * Shows a copay line in a button section in one of three forms. These are an unpaid copay whose
 * taps go to the listener, a disabled paid copay with a check icon and card or bank wording, or a
 * disabled copay line for a scheduling review. The first two forms take their amount from an Orion
 * appointment or from a component appointment's Copay and keep it as text in copayAmount. Both
 * then parse that text as a double for currency formatting. updateLayout reuses the stored amount,
 * so it must follow one of those setups.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.Copay;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionCopay;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingReview;

public class SHCVisitCopayView extends SHCBaseSectionView {
    private String copayAmount = "";
    private boolean isTelemedcine = false;
    private Appointment panelAppointment = null;

    public SHCVisitCopayView(Context context) {
        super(context);
    }

    public SHCVisitCopayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SHCVisitCopayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ButtonClickedListener listener){
        mListener = listener;
    }

    public void setupLayout(OrionAppointment orionAppointment, boolean isTelemedcine, boolean isPaymentPending, boolean isPaid) {
            // Nothing changes unless billing is available and the copay has a status and an amount
            // other than the string "0"; only then is the section shown. The check is textual, so
            // "0.00" still passes.
            if (WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing) && orionAppointment != null) {
                OrionCopay orionCopay = orionAppointment.getOrionCopay();
                if (orionCopay != null && orionCopay.getPaymentStatus() != null && orionCopay.getAmount() != null && !orionCopay.getAmount().equals("0")) {
                    this.copayAmount = orionCopay.getAmount();
                    this.isTelemedcine = isTelemedcine;
                    // Neither pending nor paid gives the unpaid form. Otherwise paidOnline is
                    // !isPaid, so a pending but unpaid copay gets the credit card wording and a
                    // paid one gets the bank account wording.
                    if (!isPaymentPending && !isPaid) {
                        setupSectionForUnpaidCopay();
                    } else {
                        setupSectionForPaidCopay(!isPaid);
                    }
                    this.mLayout.setVisibility(VISIBLE);
                }
            }
        }

    public void setupLayoutForPanelAppointment(Appointment componentAppointment) {
        boolean isBillingExperienceEnabled = WPUtil.isFeatureAvailable2012(AuthenticateResponse.Available2012Features.Billing);
        panelAppointment = componentAppointment;
        if (isBillingExperienceEnabled && panelAppointment != null) {
            Copay copay = panelAppointment.getCopay();

            if (copay != null) {
                // The first branch covers copays that are neither authorized nor paid, or have
                // zero paid. signum compares an amount with zero without rounding away its
                // cents.
                if (!copay.isAuthorized() && !copay.isPaid() || copay.getAmountPaid().signum() == 0) {
                    // Within the first branch, only an unauthorized, unpaid copay with a non-zero
                    // amount shows the unpaid form; for example, amount 25.00 stores "25.00". Any
                    // other copay here leaves the button as it was, yet the section is still shown
                    // below.
                    if (!copay.isAuthorized() && !copay.isPaid() && copay.getAmount() != null && copay.getAmount().signum() != 0) {
                        copayAmount = copay.getAmount().toString();
                        setupSectionForUnpaidCopay();
                    }
                } else {
                    // Reached only when the copay is authorized or paid and its amount paid is
                    // non-zero. A copay that is not yet paid gets the credit card wording.
                    copayAmount = copay.getAmountPaid().toString();
                    setupSectionForPaidCopay(!copay.isPaid());
                }
                findViewById(R.id.separator_view).setVisibility(GONE);
                mLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void setupLayoutForSchedulingReview(OrionVisitSchedulingReview orionVisitSchedulingReview) {
        // The copay text goes into the string resource as given, without parsing. The button is
        // disabled and dimmed like the paid form.
        if(!TextUtils.isEmpty(orionVisitSchedulingReview.getCopay())) {
            String copayDisplayText = getResources().getString(R.string.scheduling_review_copay, orionVisitSchedulingReview.getCopay());
            mButton.setText(copayDisplayText);
            mButton.setTextColor(ContextCompat.getColor(getContext(),R.color.shcBlack));
            mButton.setTextSize(16.0f);
            mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_copay, 0, 0, 0);
            mButton.setEnabled(false);
            mButton.setAlpha(0.7f);
            mLayout.setVisibility(VISIBLE);
        }
    }

    public void updateLayout(boolean paidOnline) {
        // Uses the copayAmount stored by an earlier setup; with the initial empty amount,
        // Double.parseDouble throws NumberFormatException.
        setupSectionForPaidCopay(paidOnline);
    }

    private void setupSectionForPaidCopay(boolean paidOnline) {
        // copayAmount must be numeric text; for example, "25.00" parses to 25.0 before WPUtil
        // formats it as currency.
        String copayText = this.getResources().getString(R.string.billing_futureappointment_prep_copaid_details, new Object[]{WPUtil.getFormattedCurrency(Double.parseDouble(copayAmount))});
        if (paidOnline) {
            copayText = copayText + this.getContext().getResources().getString(R.string.billing_futureappointment_prep_copaid_credit_card_details);
        } else {
            copayText = copayText + this.getContext().getResources().getString(R.string.billing_futureappointment_prep_copaid_bank_account_details);
        }

        mButton.setText(copayText);
        mButton.setTextColor(ContextCompat.getColor(getContext(),R.color.shcBrightGray));
        mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
        // A disabled button fires no clicks, so a listener set earlier by the unpaid form no
        // longer runs.
        mButton.setEnabled(false);
        mButton.setAlpha(0.7f);
    }

    private void setupSectionForUnpaidCopay() {
        // An empty amount leaves the button untouched. Otherwise the button shows the formatted
        // amount and a teal copay icon, and forwards taps to the listener read at tap time.
        if(!copayAmount.isEmpty()) {
            String copayText = this.getResources().getString(R.string.billing_futureappointment_prep_copay_details
            , new Object[]{WPUtil.getFormattedCurrency(Double.parseDouble(copayAmount))});
            mButton.setText(copayText);
            mButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_copay, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mButton.getCompoundDrawables()[0]);

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener!=null)
                        mListener.onButtonClick(view);
                }
            });
        }
    }

}
