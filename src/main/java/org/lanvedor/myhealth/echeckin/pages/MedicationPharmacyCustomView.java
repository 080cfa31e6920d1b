/*
 * Renders one row of a medications list as either a prescription or a pharmacy, by showing or
 * hiding parts of a single inflated layout: name, description, padding, remove/restore button,
 * navigation arrow, checkbox and divider. A caller fills the row with setupLayoutForPrescription
 * or setupLayoutForPharmacy. These store the item, the listener and the mode in fields that the
 * click handlers read later. The remove button and the confirmation dialogs turn a tap into one
 * ActionRequestedListener callback, chosen by the prescription's status at the moment of the tap.
 * Pending renewals only affect the standalone renewal text if they are set before the prescription
 * setup runs.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.medications.MedicationUtil;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription.PrescriptionStatus;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewal;

/**
 * View to display prescription item or Pharmacy item.
 * Values are set based on whether it is check in or Pre Check in
 */
public class MedicationPharmacyCustomView extends RelativeLayout {

    /**
     * The Interface ActionRequestedListener.
     */
    public interface ActionRequestedListener {
        
        /** Method to restore the active medication for removing.*/
        void restoreActiveMedication(OrionPrescription prescription);

        /** Method to remove the active medication.*/
        void removeActiveMedication(OrionPrescription prescription);

        /** Method to remove the pending medication.*/
        void removePendingMedication(OrionPrescription prescription);

        /** Method to remove the pharmacy.*/
        void removePharmacy(OrionPharmacy pharmacy);

        /** Method to select the pharmacy.*/
        void pharmacyIsSelected(OrionPharmacy pharmacy);
    }

    /**
     * Description texts for on-file prescriptions in standalone mode, picked by whether a renewal
     * is pending, whether the drug is refillable, or neither.
     */
    public static final String RENEWAL_NOT_AVAILABLE = "Renewal unavailable";
    /**
     * Ends in a space because the request date is appended directly, giving "Renewal requested "
     * followed by the date string of the matching renewal.
     */
    public static final String RENEWAL_REQUESTED = "Renewal requested ";
    public static final String RENEWAL_AVAILABLE = "Renewal available";

    //Keeps track of state for check in process
    boolean mIsEcheckinMode;

    //Listeners/vars for acting on ui button click
    ActionRequestedListener mActionListener;
    /**
     * Set by the last setup call and read by click handlers when tapped, so a handler acts on
     * whatever item and status the row holds at that moment.
     */
    OrionPharmacy mPharmacy;
    OrionPrescription mPrescription;

    /**
     * Renewal requests already pending; read only by the standalone prescription setup, where null
     * or empty means no renewal counts as requested.
     */
    ArrayList<OrionMedicationRenewal> pendingRenewals;

    /**
     * Instantiates a new medication pharmacy custom view.
     *
     * @param context Context object.
     */
    public MedicationPharmacyCustomView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the shared item layout into this view itself, so every findViewById below finds
        // its children; all three constructors do the same.
        inflater.inflate(R.layout.echeckin_medications_item_view, this);
    }

    /**
     * Sets the pending renewals.
     *
     * @param pending pending list of Orion renewal.
     */
    public void setPendingRenewals(ArrayList<OrionMedicationRenewal> pending) {
        // Copies the list so later changes to the caller's list don't alter this row; a null
        // argument throws from the ArrayList constructor.
        this.pendingRenewals = new ArrayList<>(pending);
    }

    /**
     * Instantiates a new medication pharmacy custom view.
     *
     * @param context Application context.
     * @param attrs AttributeSet of view.
     */
    public MedicationPharmacyCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.echeckin_medications_item_view, this);
    }

    /**
     * Instantiates a new medication pharmacy custom view.
     *
     * @param context Application context.
     * @param attrs AttributeSet of view.
     * @param defStyle default style of view.
     */
    public MedicationPharmacyCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.echeckin_medications_item_view, this);
    }

    /**
     * Sets up prescription layout.
     *
     * @param prescription the pescription.
     * @param isEcheckin whether app in pre checkin mode.
     * @param listener action listener.
     */
    public void setupLayoutForPrescription(OrionPrescription prescription, boolean isEcheckin,
                                           ActionRequestedListener listener) {
        
        // Stored before branching because both layout methods and the click handlers read these
        // fields.
        mPrescription = prescription;
        mActionListener = listener;
        mIsEcheckinMode = isEcheckin;
        if(isEcheckin) {
            //pre checkin
           setupLayoutForPrescriptionEcheckin();
        } else {
           setupLayoutForPrescriptionStandalone();
        }
    }
    
    /**
     * Method set up layout for prescription in pre check in mode:
     * -Medication name
     * -Medication description
     * -Remove button with dialog
     */
    private void setupLayoutForPrescriptionEcheckin() {
        TextView name = (TextView)findViewById(R.id.medication_name);
        TextView description = (TextView)findViewById(R.id.medication_description);
        View paddingView = findViewById(R.id.padding_view);

        // On-file prescriptions use the shared medication-name formatter; pending ones (added or
        // marked for removal) show the raw name in the semibold font.
        if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.OnFile) {
            MedicationUtil.setDisplayMedicineName(getContext(), mPrescription, name);
        } else {
            name.setTypeface(SHCCustomFont.fromString("sanspro_semibold", getContext()));
            name.setText(mPrescription.getName());
        }

        // With a description, the padding view is hidden; without one, the empty description is
        // hidden and the padding view is shown in its place.
        if (!TextUtils.isEmpty(mPrescription.getDescription())) {
            description.setText(mPrescription.getDescription());
            paddingView.setVisibility(GONE);
        } else {
            description.setVisibility(GONE);
            paddingView.setVisibility(VISIBLE);
        }

        //No navigation on medication items when in pre-checkin mode
        ImageView navButton = (ImageView)findViewById(R.id.nav_arrow_btn);
        navButton.setVisibility(GONE);

        //Remove medication button
        ImageButton removeButton = (ImageButton)findViewById(R.id.remove_btn);
        removeButton.setEnabled(true);
        // In pre-check-in mode the button is always enabled, showing restore for items already
        // marked for removal and remove for everything else.
        if(mPrescription.getPrescriptionStatus() == PrescriptionStatus.RemovePending) {
            removeButton.setImageResource(R.drawable.btn_restore);
        } else {
            removeButton.setImageResource(R.drawable.btn_remove);
        }
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is read at tap time: on-file and newly added items open the remove
                // dialog, items marked for removal open the restore dialog, and any other status
                // does nothing.
                if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.OnFile ||
                    mPrescription.getPrescriptionStatus() == PrescriptionStatus.AddPending) {
                    showRemoveMedicationOnFileDialog(false);
                } else if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.RemovePending) {
                    showRemoveMedicationOnFileDialog(true);
                }
            }
        });

        // The checkbox serves pharmacy selection only, so prescriptions hide it.
        View checkbox = findViewById(R.id.selectItemButton);
        checkbox.setVisibility(GONE);

        View dividerView = findViewById(R.id.divider_view);
        dividerView.setVisibility(VISIBLE);
    }

    /**
     * Method set up layout for prescription in standalone mode:
     * -Medication name
     * -Medication description
     * -Remove button with dialog
     */
    private void setupLayoutForPrescriptionStandalone() {
        TextView name = (TextView)findViewById(R.id.medication_name);
        TextView description = (TextView)findViewById(R.id.medication_description);

        // Same name rule as in pre-check-in mode.
        if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.OnFile) {
            MedicationUtil.setDisplayMedicineName(getContext(), mPrescription, name);
        } else {
            name.setTypeface(SHCCustomFont.fromString("sanspro_semibold", getContext()));
            name.setText(mPrescription.getName());
        }

        //If Rx refill is available then set description
        if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.OnFile) {
            boolean isRefillable = mPrescription.getRefillDetails().isRefillable();
            // Renewal status is shown only when refills are allowed, the MEDSREFILL feature is on
            // and the patient is not admitted; otherwise the row shows the unavailable text and
            // icon.
            boolean rxRefillsEnabled = WPUtil.allowRxRefill() && WPUtil.isFeatureEnabled("MEDSREFILL");
            PatientAccess patientAccess = WPUtil.getCurrentPatient();

            if (rxRefillsEnabled && !patientAccess.isAdmitted()) {
                String date = "";
                boolean renewalExisting = false;

                // Matches by exact equality of medication name; the first match wins and supplies
                // the request date, so a renewal named like this prescription with date D yields
                // "Renewal requested D".
                if(pendingRenewals != null && !pendingRenewals.isEmpty()) {
                    String medicationName = mPrescription.getName();
                    for (OrionMedicationRenewal renewal : pendingRenewals) {
                        if (renewal.getMedicationName().equals(medicationName)) {
                            renewalExisting = true;
                            date = renewal.getRenewReqDate();
                            break;
                        }
                    }
                }

                // An existing request takes priority over refillability, so a refillable drug with
                // a pending request shows the progress icon and the requested text, not "Renewal
                // available".
                if (renewalExisting) {
                    description.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_progress, 0, 0, 0);
                    description.setCompoundDrawablePadding(getContext().getResources().
                        getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
                    description.setText(RENEWAL_REQUESTED + date);
                } else if (isRefillable) {
                    description.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_done, 0, 0, 0);
                    description.setCompoundDrawablePadding(getContext().getResources().
                            getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
                    description.setText(RENEWAL_AVAILABLE);
                } else {
                    description.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expired_icon, 0, 0, 0);
                    description.setCompoundDrawablePadding(getContext().getResources().
                      getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
                    description.setText(RENEWAL_NOT_AVAILABLE);
                }
            } else {
                description.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expired_icon, 0, 0, 0);
                description.setCompoundDrawablePadding(getContext().getResources().
                    getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
                description.setText(RENEWAL_NOT_AVAILABLE);
            }
        } else {
            // Pending items keep the description and padding rule used in pre-check-in mode.
            View paddingView = findViewById(R.id.padding_view);
            if (!TextUtils.isEmpty(mPrescription.getDescription())) {
                description.setText(mPrescription.getDescription());
                paddingView.setVisibility(GONE);
            } else {
                description.setVisibility(GONE);
                paddingView.setVisibility(VISIBLE);
            }
        }

        //Remove/restore button for pending items, navigation arrow for items on file
        ImageButton removeButton = (ImageButton)findViewById(R.id.remove_btn);
        ImageView navBtn = (ImageView)findViewById(R.id.nav_arrow_btn);
        // Pending items get an enabled remove or restore button and no arrow; on-file items get
        // the navigation arrow and no button. A status outside these three leaves both views as
        // inflated.
        if(mPrescription.getPrescriptionStatus() == PrescriptionStatus.RemovePending) {
            removeButton.setImageResource(R.drawable.btn_restore);
            removeButton.setEnabled(true);
            removeButton.setVisibility(VISIBLE);
            navBtn.setVisibility(GONE);
        } else if(mPrescription.getPrescriptionStatus() == PrescriptionStatus.AddPending){
            removeButton.setImageResource(R.drawable.btn_remove);
            removeButton.setEnabled(true);
            removeButton.setVisibility(VISIBLE);
            navBtn.setVisibility(GONE);
        }
        else  if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.OnFile) {
            navBtn.setImageResource(R.drawable.right_caret_android);
            navBtn.setVisibility(VISIBLE);
            navBtn.setEnabled(true);

            removeButton.setVisibility(GONE);
        }

        // Attached for every status, but here only newly added items (remove dialog) and items
        // marked for removal (restore dialog) react; on-file rows hide the button.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.AddPending) {
                    showRemoveMedicationOnFileDialog(false);
                }
                else if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.RemovePending) {
                    showRemoveMedicationOnFileDialog(true);
                }
            }
        });

        View checkbox = findViewById(R.id.selectItemButton);
        checkbox.setVisibility(GONE);

        View dividerView = findViewById(R.id.divider_view);
        dividerView.setVisibility(VISIBLE);
    }

    /**
     * Sets the up layout for pharmacy.
     *
     * @param pharmacy the pharmacy.
     * @param isEcheckin whether in pre checkin mode
     * @param currentlySelectedPharmacy whether pharmacy is selected in medication page
     * @param listener action listener.
     */
    public void setupLayoutForPharmacy(OrionPharmacy pharmacy, boolean isEcheckin,
                                       boolean currentlySelectedPharmacy, ActionRequestedListener listener) {


        // Unlike prescriptions, pharmacy rows share one layout for both modes; the mode only
        // changes when the checkbox shows and which flag it reflects.
        mPharmacy = pharmacy;
        mActionListener = listener;
        mIsEcheckinMode = isEcheckin;

        TextView name = (TextView)findViewById(R.id.medication_name);
        TextView description = (TextView)findViewById(R.id.medication_description);

        name.setText(pharmacy.getName());
        name.setTypeface(SHCCustomFont.fromString("sanspro_semibold", getContext()));
        description.setText(pharmacy.getPharmacyDescription());

        //Remove pharmacy button
        ImageButton removeButton = (ImageButton)findViewById(R.id.remove_btn);
        // The currently selected pharmacy cannot be removed from this row, so its button is
        // hidden; any other row gets a tap that opens the removal confirmation.
        if(currentlySelectedPharmacy) {
            removeButton.setVisibility(View.GONE);
        }
        else {
            removeButton.setEnabled(true);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemovePharmacyDialog();
                }
            });
        }

        //Whether pharmacy is selected
        CheckBox checkbox = (CheckBox) findViewById(R.id.selectItemButton);
        // The checkbox shows for every pharmacy in pre-check-in mode, and otherwise only on the
        // selected one. Its state comes from getIsEncounter in pre-check-in mode and from
        // isSelected otherwise.
        if((isEcheckin || currentlySelectedPharmacy)) {
            checkbox.setVisibility(VISIBLE);
            if(isEcheckin) {
                checkbox.setChecked(pharmacy.getIsEncounter());
            } else {
                checkbox.setChecked(pharmacy.isSelected());
            }

            // A tap only reports the stored pharmacy to the listener; this row's own checkbox
            // toggles as usual, and checking or unchecking other rows is left to the caller
            // through selectPharmacy and unselectPharmacy.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mActionListener != null) {
                        mActionListener.pharmacyIsSelected(mPharmacy);
                    }
                }
            });
        }
        else {
            checkbox.setVisibility(GONE);
        }

        View dividerView = findViewById(R.id.divider_view);
        dividerView.setVisibility(VISIBLE);
    }


    /**
     * Show dialog to remove pharmacy.
     */
    private void showRemovePharmacyDialog() {
        // Confirmation dialog whose Yes button passes the stored pharmacy to removePharmacy when
        // tapped, not when built.
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(getContext().
                getString(R.string.generic_remove)).setMessage(getContext().getString(R.string.
                shc_echeckin_remove_pharmacy_message)).setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        MessageDlgButtonDescriptor yesButtonDesc = new MessageDlgButtonDescriptor();
        yesButtonDesc.title = "Yes";
        yesButtonDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        yesButtonDesc.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActionListener != null) {
                    mActionListener.removePharmacy(mPharmacy);
                }
            }
        };

        MessageDlgButtonDescriptor noButtonDesc = new MessageDlgButtonDescriptor();
        noButtonDesc.title = "No";
        noButtonDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        // No has an empty listener, so tapping it adds nothing beyond what the adapter does for
        // any button.
        noButtonDesc.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };

        // The adapter receives the buttons in this order, Yes before No.
        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(yesButtonDesc);
        buttons.add(noButtonDesc);

        // Set up adapter to build button views inside of the popup dialog layout.
        PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(getContext(), dialog, buttons);
        dialog.getButtonListView().setAdapter(buttonListAdapter);

        ((MyChartActivity) getContext()).displayPopupMessage(dialog, false);
    }

    /**
     * Show dialog to remove or restore a medication.
     *
     * @param isActiveAndRemovePending if active meds are in removing phase.
     */
    private void showRemoveMedicationOnFileDialog(boolean isActiveAndRemovePending){
        String title;
        String message;
        // Restore mode uses the restore title and message and relabels the buttons Restore and
        // Cancel; remove mode uses Yes and No.
        if (!isActiveAndRemovePending) {
            title = getContext().getString(R.string.generic_remove);
            message = getContext().getString(R.string.shc_echeckin_remove_medication_message);
        }
        else {
            title = getContext().getString(R.string.generic_restore);
            message = getContext().getString(R.string.shc_echeckin_restore_medication_message);
        }

        SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(title).setMessage(message).
                setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        MessageDlgButtonDescriptor yesButtonDesc = new MessageDlgButtonDescriptor();
        yesButtonDesc.title = isActiveAndRemovePending ? "Restore" : "Yes";
        yesButtonDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        yesButtonDesc.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore mode calls restoreActiveMedication. Remove mode checks the status again
                // at tap time and calls removeActiveMedication for on-file items or
                // removePendingMedication for newly added ones, so one dialog serves both kinds of
                // removal.
                if(isActiveAndRemovePending) {
                    if(mActionListener != null) {
                        mActionListener.restoreActiveMedication(mPrescription);
                    }
                }
                else {
                    if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.OnFile) {
                        if(mActionListener != null) {
                            mActionListener.removeActiveMedication(mPrescription);
                        }
                    }
                    else if (mPrescription.getPrescriptionStatus() == PrescriptionStatus.AddPending) {
                        if(mActionListener != null) {
                            mActionListener.removePendingMedication(mPrescription);
                        }
                    }
                }
            }
        };

        MessageDlgButtonDescriptor noButtonDesc = new MessageDlgButtonDescriptor();
        noButtonDesc.title = isActiveAndRemovePending ? "Cancel" : "No";
        noButtonDesc.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        noButtonDesc.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
        buttons.add(yesButtonDesc);
        buttons.add(noButtonDesc);

        // Same adapter hookup as the pharmacy dialog.
        PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(getContext(), dialog, buttons);
        dialog.getButtonListView().setAdapter(buttonListAdapter);

        ((MyChartActivity) getContext()).displayPopupMessage(dialog, false);
    }

    /**
     * Un select pharmacy.
     */
    public void unselectPharmacy() {
        // Changes only the checkbox, not the pharmacy object, and setChecked fires no click
        // listener, so pharmacyIsSelected is not called.
        CheckBox checkbox = (CheckBox) findViewById(R.id.selectItemButton);
        checkbox.setChecked(false);
    }

    /**
     * Select pharmacy.
     */
    public void selectPharmacy() {
        // Counterpart of unselectPharmacy; it likewise triggers no listener callback.
        CheckBox checkbox = (CheckBox) findViewById(R.id.selectItemButton);
        checkbox.setChecked(true);
    }

}
