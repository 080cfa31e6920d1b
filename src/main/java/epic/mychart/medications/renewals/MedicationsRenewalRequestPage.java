/*
 * Builds the final page of a medication renewal workflow: it lists the prescriptions being
 * renewed, shows which pharmacy will fill them, and collects optional comments. setupLayout must
 * run first; it copies the prescriptions and their ids into the page, binds the views, and then
 * draws the medication rows and the pharmacy block from those lists. The pharmacy is preset from
 * the prescriptions themselves when they all share one owning pharmacy. The user can open a
 * pharmacy picker, and updatePickupPharmacy replaces the selection with a given pharmacy.
 * validatePage marks the page complete only while a pharmacy is selected, and getters let the
 * workflow read the chosen medications, pharmacy and comments.
 */
package epic.mychart.medications.renewals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.medications.MedicationUtil;
import epic.mychart.medications.SHCSelectPickupPharmacyActivity;
import epic.mychart.messages.ToastingLengthFilter;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

public class MedicationsRenewalRequestPage extends WorkflowPage {
    private TableLayout medsNameTableLayout;
    private TextView pharmacyNameView;
    private TextView pharmacyPhoneView;
    private TextView pharmacyAddressView;
    private TextView changePharmacyView;
    private EditText refillComments;

    /**
     * Character limit handed to the comments field's length filter and also formatted into that
     * filter's message.
     */
    private static final int REFILL_COMMENTS_LENGTH_MAX = 500;
    /**
     * Null whenever no usable pharmacy is chosen; validatePage treats null as an incomplete page.
     */
    private OrionPharmacy selectedPickupPharmacy;
    /**
     * Prescriptions to renew, and below them their ids in the same order; setupLayout rebuilds
     * both together, and the display code walks the ids and looks each prescription back up by id.
     */
    private ArrayList<OrionPrescription> mMedicationsForRenewList = new ArrayList();
    private ArrayList<String> mMedicationIDsForRenew = new ArrayList();

    /**
     * Used both for the page layout and for each medication row.
     */
    LayoutInflater inflator;

    /**
     * Inflates the submit-request layout and sets the bottom button caption; the fields that hold
     * child views stay null until setupLayout runs.
     */
    public MedicationsRenewalRequestPage(Context context, String pageId) {
        super(context);
        this.mPageId = pageId;

        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflator.inflate(R.layout.submit_renewal_page, null);
        this.mPageId = pageId;
        this.mPageType = MedicationsRenewalPagesFlow.RenewalStep.SubmitRequest.getStep();
        this.setContentView(contentView);
        this.mBottomButtonTitle = getContext().getString(R.string.submit_renewal_request);
    }

    /**
     * Must be called before any other method that touches the views. Both lists are emptied first,
     * so a second call replaces the previous set instead of appending to it. The lists are filled
     * before updateMedsDisplay and updatePharmacyDisplay because both read the id list, and
     * validatePage runs last so the page state reflects the pharmacy just chosen.
     */
    public void setupLayout(ArrayList<OrionPrescription> medicationsForRenew) {
        if (!mMedicationsForRenewList.isEmpty()) {
            mMedicationsForRenewList.clear();
        }
        if (!mMedicationIDsForRenew.isEmpty()) {
            mMedicationIDsForRenew.clear();
        }

        mMedicationsForRenewList.addAll(medicationsForRenew);
        for (OrionPrescription prescription : mMedicationsForRenewList) {
            mMedicationIDsForRenew.add(prescription.getId());
        }

        medsNameTableLayout = findViewById(R.id.prescriptions_table);
        pharmacyNameView = findViewById(R.id.pharmacy_name);
        pharmacyPhoneView = findViewById(R.id.pharmacy_phone);
        pharmacyAddressView = findViewById(R.id.pharmacy_address);
        changePharmacyView = findViewById(R.id.changePharmacyButton);
        refillComments = findViewById(R.id.comments_input);

        // The message is formatted with the limit itself, so it names 500.
        refillComments.setFilters(new InputFilter[]{new ToastingLengthFilter(getContext(), REFILL_COMMENTS_LENGTH_MAX, getContext().getString(R.string.medicationrefill_refillCommentsMaxlength, String.valueOf(REFILL_COMMENTS_LENGTH_MAX)))});

        updateMedsDisplay();
        updatePharmacyDisplay();

        changePharmacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPickupPharmacy(v);
            }
        });
        validatePage();
    }

    /**
     * Rebuilds the table from scratch, one row per id, with a 2-pixel-high divider only between
     * rows: for three medications the counter allows dividers after the first and second rows but
     * not after the third.
     */
    private void updateMedsDisplay() {
        medsNameTableLayout.removeAllViews();
        int counter = 0;
        for (String medicationId : mMedicationIDsForRenew) {
            OrionPrescription prescription = getPrescription(medicationId);
            TableRow row = (TableRow) inflator.inflate(R.layout.mednamewithprice, medsNameTableLayout, false);
            TextView textView = row.findViewById(R.id.medname);

            MedicationUtil.setDisplayMedicineName(getContext(), prescription, textView);

            medsNameTableLayout.addView(row);
            if (counter < mMedicationIDsForRenew.size() - 1) {
                View divider = new View(getContext());
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 2));
                divider.setBackgroundColor(getContext().getColor(R.color.barGray));
                medsNameTableLayout.addView(divider);
                counter++;
            }

        }
    }

    /**
     * A single prescription uses its own owning pharmacy directly; otherwise getCommonPharmacy
     * decides, which also returns null for an empty list. A pharmacy lacking a name or id is
     * discarded and the field reset to null, so it shows the italic hint exactly like no pharmacy,
     * and validatePage then marks the page incomplete.
     */
    private void updatePharmacyDisplay() {
        if (mMedicationIDsForRenew.size() == 1) {
            OrionPrescription medication = getPrescription(mMedicationIDsForRenew.get(0));
            selectedPickupPharmacy = medication.getRefillDetails().getOwningPharmacy();
        } else {
            selectedPickupPharmacy = getCommonPharmacy();
        }

        Typeface hintTypeface = SHCCustomFont.fromString("sanspro_italic", getContext());
        Typeface normalTypeface = SHCCustomFont.fromString("sanspro_semibold", getContext());

        if (selectedPickupPharmacy != null) {
            if (!TextUtils.isEmpty(selectedPickupPharmacy.getName())  && !TextUtils.isEmpty(selectedPickupPharmacy.getId())) {
                // Marks this pharmacy as the current pick; updatePickupPharmacy clears the flag
                // when another pharmacy replaces it.
                selectedPickupPharmacy.setSelected(true);
                pharmacyNameView.setText(selectedPickupPharmacy.getName());
                pharmacyNameView.setTypeface(normalTypeface);
                if (!TextUtils.isEmpty(selectedPickupPharmacy.getPhoneNumber())) {
                    pharmacyPhoneView.setText(selectedPickupPharmacy.getPhoneNumber());
                    pharmacyPhoneView.setVisibility(View.VISIBLE);
                } else {
                    pharmacyPhoneView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(selectedPickupPharmacy.getPharmacyAddress())) {
                    pharmacyAddressView.setText(selectedPickupPharmacy.getPharmacyAddress());
                    pharmacyAddressView.setVisibility(View.VISIBLE);
                } else {
                    pharmacyAddressView.setVisibility(View.GONE);
                }
            } else {
                selectedPickupPharmacy = null;
                pharmacyNameView.setTypeface(hintTypeface);
                pharmacyNameView.setText(getContext().getString(R.string.medicationrefill_select_pharmacy_hint));
                pharmacyPhoneView.setVisibility(View.GONE);
                pharmacyAddressView.setVisibility(View.GONE);
            }
        } else {
            pharmacyNameView.setTypeface(hintTypeface);
            pharmacyNameView.setText(getContext().getString(R.string.medicationrefill_select_pharmacy_hint));
            pharmacyPhoneView.setVisibility(View.GONE);
            pharmacyAddressView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a pharmacy only when every prescription has an owning pharmacy and all of them share
     * one id, and then it is the first one met. Example: ids A, A give the first A object; A, B
     * give null; any prescription without an owning pharmacy gives null at once; an empty list
     * gives null because no id is collected.
     */
    private OrionPharmacy getCommonPharmacy() {
        ArrayList<String> pharmacyIds = new ArrayList<>();
        OrionPharmacy commonPharmacy = null;
        for (String medicationId : mMedicationIDsForRenew) {
            OrionPrescription medication = getPrescription(medicationId);
            OrionPharmacy owningPharmacy = medication.getRefillDetails().getOwningPharmacy();
            if (owningPharmacy == null)
                return null;
            if (commonPharmacy == null)
                commonPharmacy = owningPharmacy;
            if (!pharmacyIds.contains(owningPharmacy.getId())) {
                pharmacyIds.add(owningPharmacy.getId());
            }
        }

        return pharmacyIds.size() == 1 ? commonPharmacy : null;
    }

    /**
     * Compares ids ignoring case and returns the first match, or null when no prescription has
     * that id.
     */
    private OrionPrescription getPrescription(String medId) {
        for (OrionPrescription prescription : mMedicationsForRenewList) {
            if (prescription.getId().equalsIgnoreCase(medId)) {
                return prescription;
            }
        }

        return null;
    }

    /**
     * Opens the pickup-pharmacy picker through the launcher held by the hosting activity, so this
     * page's context must be a MedicationsRenewalActivity or the cast fails. The current
     * selection, if any, is passed along as the SelectedPickupPharmacy extra.
     */
    private void selectPickupPharmacy(View v) {
        Intent intent = new Intent(getContext(), SHCSelectPickupPharmacyActivity.class);
        intent.putExtra("WORKFLOW_TITLE", "Choose Pharmacy");
        if (selectedPickupPharmacy != null) {
            intent.putExtra("SelectedPickupPharmacy", selectedPickupPharmacy);
        }
        ((MedicationsRenewalActivity) getContext()).getChoosePickupPharmacyLauncher().launch(intent);
    }

    /**
     * Replaces the selection with the given pharmacy, which must not be null since its flag is set
     * right away; unlike updatePharmacyDisplay, it does not check name or id. The old pharmacy's
     * flag is cleared first so only the new one stays marked, then the pharmacy block is redrawn
     * and the page state recomputed, which makes the page complete.
     */
    public void updatePickupPharmacy(OrionPharmacy pharmacy) {
        if (selectedPickupPharmacy != null) {
            selectedPickupPharmacy.setSelected(false);
        }

        this.selectedPickupPharmacy = pharmacy;
        this.selectedPickupPharmacy.setSelected(true);

        pharmacyNameView.setText(selectedPickupPharmacy.getName());
        Typeface normalTypeface = SHCCustomFont.fromString("sanspro_semibold", getContext());
        pharmacyNameView.setTypeface(normalTypeface);
        if (!TextUtils.isEmpty(selectedPickupPharmacy.getPhoneNumber())) {
            pharmacyPhoneView.setText(selectedPickupPharmacy.getPhoneNumber());
            pharmacyPhoneView.setVisibility(View.VISIBLE);
        } else {
            pharmacyPhoneView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(selectedPickupPharmacy.getPharmacyAddress())) {
            pharmacyAddressView.setText(selectedPickupPharmacy.getPharmacyAddress());
            pharmacyAddressView.setVisibility(View.VISIBLE);
        } else {
            pharmacyAddressView.setVisibility(View.GONE);
        }
        validatePage();
    }

    /**
     * Returns whatever was typed, possibly empty; the page never requires comments.
     */
    public String getComments() {
        return refillComments.getText().toString();
    }

    /**
     * The returned result is always a fresh, untouched ValidationResult; completeness is signalled
     * only through the page state, which depends solely on whether a pharmacy is selected.
     */
    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();

        if (selectedPickupPharmacy == null) {
            setPageState(PageState.Incomplete);
        } else {
            setPageState(PageState.Complete);
        }
        return result;
    }

    /**
     * Returns the page's own list, not a copy, so a later setupLayout call changes what earlier
     * callers hold.
     */
    public ArrayList<OrionPrescription> getMedicationsToRenew() {
        return mMedicationsForRenewList;
    }

    public OrionPharmacy getSelectedPickupPharmacy() {
        return this.selectedPickupPharmacy;
    }
}
