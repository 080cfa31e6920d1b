/*
 * Shows the details of one prescription that arrives as a serialized OrionPrescription in the
 * launching intent. onCreateInitialize reads that prescription and the duplicate-name flag from
 * the extras, and setupBasicLayout then calls showPrescription to fill the name, info link,
 * renewal status, pharmacy section, start-date banner, prescriber and instructions. The renewal
 * state and the bottom button depend on two lists kept in Session, pending renewals and renewable
 * medications, and a tap on that button reaches handleRefill. Removing the medication launches a
 * separate activity; a successful result updates the shared renewable list, sends a local
 * broadcast and closes this screen.
 */
package epic.mychart.medications;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.general.WPLog;
import epic.mychart.medications.renewals.MedicationsRenewalActivity;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Date;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.echeckin.RemoveMedicationActivity;
import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescriptionSettings;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewal;

/**
 * An activity that represents more details about a medication, including information about the
 * pharmacy associated with the medication.
 */
@SuppressWarnings("ConstantConditions")
public class MedicationBodyActivity extends TitledMyChartActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener
{
    public static final String MEDICATION = "Medication";
    /**
     * Extra key for the serializable OrionPrescription; when the extra is absent, thisPrescription
     * stays null and setupBasicLayout leaves every detail view unfilled.
     */
    public static final String ORION_PRESCRIPTION = "ORION_PRESCRIPTION";
    /**
     * Boolean extra key that is read with a default of false, so the duplicate-name warning
     * appears only when a caller sets it.
     */
    public static final String PRESCRIPTION_NAME_DUPLICATE = "PRESCRIPTION_NAME_DUPLICATE";

    private ViewGroup mMedicineInfoLayout;
    /**
     * Assigned only when a prescriber description exists; otherwise the whole prescription info
     * layout is hidden instead.
     */
    private TextView prescribedByAndDateText;

    private Medication thisMed;
    /**
     * Set only from the intent extra in onCreateInitialize; showPrescription, the renewal status,
     * the click handlers and handleRefill all read it.
     */
    private OrionPrescription thisPrescription;

    /**
     * Display warning that the medication name is a duplicate (if that flag is sent in)
     */
    private boolean showDuplicateNameWarning;

    @Override
    protected void setupBasicLayout()
    {
        // The title and home button are set in every case, but the details are filled only when
        // the prescription extra was read before this runs.
        setTitle(getResources().getString(R.string.medication_details_title));
        shc_enableHome();

        if (this.thisPrescription != null)
        {
            showPrescription();
        }
    }

    /**
     * Combines the global refill switch with the MEDSREFILL feature flag;
     * setPrescriptionRenewalStatus evaluates the same expression itself rather than reading this
     * field.
     */
    private boolean allowRxRefill;

    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);

        if (getIntent().hasExtra(ORION_PRESCRIPTION))
        {
            thisPrescription = (OrionPrescription) getIntent().getExtras().getSerializable(ORION_PRESCRIPTION);
        }

        //Display warning that name is duplicate
        showDuplicateNameWarning = getIntent().getExtras().getBoolean(PRESCRIPTION_NAME_DUPLICATE, false);

        // Both conditions must hold, so turning off either the global refill switch or the feature
        // flag disables refills.
        allowRxRefill = WPUtil.allowRxRefill() && WPUtil.isFeatureEnabled("MEDSREFILL");

        // Writes one audit entry for a medication Get action each time this screen is initialized.
        WPUtil.audit(new WPLog(WPLog.WPLogType.Medication, WPLog.CommandActionType.Get, "medication details"));
    }


    /**
     * Fills every section of the layout from thisPrescription. The pharmacy section stays visible
     * only if hasPharmacy becomes true through the wait-for-authorization state, a non-empty
     * pharmacy name, a phone number or an address. A start date in the future hides the pharmacy
     * layout afterwards, whatever hasPharmacy says.
     */
    private void showPrescription()
    {
        TextView productName = findViewById(R.id.MedicationBody_ProductName);
        MedicationUtil.setDisplayMedicineName(this, this.thisPrescription, productName);

        TextView commonName = findViewById(R.id.MedicationBody_CommonName);

        if (!TextUtils.isEmpty(this.thisPrescription.getCommonBrandName()))
        {
            String commonBrandName = this.thisPrescription.getCommonBrandName();
            // For a brand name of "Foo" the label reads "Commonly known as Foo"; with an empty or
            // null brand name the label is hidden.
            commonName.setText(String.format("Commonly known as %s", commonBrandName));
            commonName.setVisibility(View.VISIBLE);
        }
        else
        {
            commonName.setVisibility(View.GONE);
        }

        // Update icon tint
        ImageView tintIcon = findViewById(R.id.infoImage);
        // The info row icon is tinted with the app teal color at runtime, so the drawable resource
        // itself can stay untinted.
        SHCMiscUtilities.colorifyImage(
                ContextCompat.getColor(this, R.color.shcTeal),
                tintIcon.getDrawable());

        mMedicineInfoLayout = findViewById(R.id.infoLayout);

        // Check if this prescription has a medicine info url
        if (!TextUtils.isEmpty(this.thisPrescription.getMedicineInfoURL()))
        {
            // The row becomes clickable only when a URL exists; without one it is hidden, so
            // onAboutMedicineTapped never parses an empty link.
            mMedicineInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAboutMedicineTapped();
                }
            });
        }
        else
        {
            mMedicineInfoLayout.setVisibility(View.GONE);
        }

        // Besides the status text, this call also configures the bottom request-renewal button.
        setPrescriptionRenewalStatus((TextView) findViewById(R.id.MedicationBody_RenewalStatus));

        // Becomes true when any pharmacy detail is shown; if it is still false after the checks
        // below, the header, the layout and the separator are all hidden.
        boolean hasPharmacy = false;

        if(showDuplicateNameWarning)
        {
            setDuplicateNameWarning();
        }

        OrionPrescriptionSettings prefrencesSettings = this.thisPrescription.getPrescriptionSettings();

        if(prefrencesSettings != null)
        {
            // While insurance authorization is pending, the pharmacy name view shows the wait
            // message and the phone and location buttons are hidden. The owning-pharmacy code
            // below never makes those buttons visible again. A non-empty pharmacy name still
            // replaces the wait text, but the caution icon stays.
            if(prefrencesSettings.isWaitingForInsuranceAuthorization())
            {
                setupPharmacyHeader();
                setWaitForAuthMessage();

                findViewById(R.id.MedicationBody_LocationButton).setVisibility(View.GONE);
                findViewById(R.id.MedicationBody_PhoneButton).setVisibility(View.GONE);

                hasPharmacy = true;
            }

            // For patient-reported prescriptions, the Rx information text is replaced with the
            // self-added message.
            if(prefrencesSettings.isPatientReported())
            {
                TextView rxInformation = findViewById(R.id.MedicationBody_RxInformation);
                rxInformation.setText(getResources().getString(R.string.rx_self_added_information));
            }

        }

        // All of the phone, address and name handling happens only when the refill details name an
        // owning pharmacy.
        if (this.thisPrescription.getRefillDetails().getOwningPharmacy() != null)
        {
            OrionPharmacy pharmacy = this.thisPrescription.getRefillDetails().getOwningPharmacy();

            if(!TextUtils.isEmpty(pharmacy.getName()))
            {
                // Pharmacy Name
                TextView pharmacyName = findViewById(R.id.MedicationBody_PharmacyName);
                pharmacyName.setText(pharmacy.getName());

                setupPharmacyHeader();
                hasPharmacy = true;
            }

            // One regular typeface is loaded here and shared by the phone button and the address
            // button.
            Typeface family = SHCCustomFont.fromString("sanspro_regular", this);

            // Pharmacy Phone
            Button phoneNumber = findViewById(R.id.MedicationBody_PhoneButton);
            final String pharmacyPhone = pharmacy.getPhoneNumber();
            // A phone number that is null or only whitespace counts as missing, and the button is
            // hidden.
            if (!WPString.isNullOrWhiteSpace(pharmacyPhone))
            {
                phoneNumber.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call, 0, 0, 0);

                // Index 0 of getCompoundDrawables is the left drawable that was set on the line
                // above, so the call icon is the one that gets tinted.
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(this, R.color.shcTeal),
                        phoneNumber.getCompoundDrawables()[0]);

                phoneNumber.setText(pharmacyPhone);
                phoneNumber.setTypeface(family);
                phoneNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Captures the final local pharmacyPhone, so the number called is the one
                        // shown on the button when the screen was built.
                        WPUtil.makeCall(MedicationBodyActivity.this, pharmacyPhone);
                    }
                });
                hasPharmacy = true;
            }
            else
            {
                phoneNumber.setVisibility(View.GONE);
            }

            // Pharmacy Address
            Button pharmacyLocate = findViewById(R.id.MedicationBody_LocationButton);
            final String pharmacyAddress = pharmacy.getPharmacyAddress();
            if (!WPString.isNullOrWhiteSpace(pharmacyAddress))
            {
                // The button shows the address after WPString.fixNewLines, while the click handler
                // passes the unmodified address to the directions lookup.
                pharmacyLocate.setText(WPString.fixNewLines(pharmacyAddress));
                pharmacyLocate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map, 0, 0, 0);
                SHCMiscUtilities.colorifyImage(ContextCompat.getColor(this, R.color.shcTeal),
                        pharmacyLocate.getCompoundDrawables()[0]);
                pharmacyLocate.setTypeface(family);
                pharmacyLocate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WPUtil.getDirectionsToAddress(MedicationBodyActivity.this, pharmacyAddress, "for pharmacy", v);
                    }
                });
                hasPharmacy = true;
            }
            else
            {
                pharmacyLocate.setVisibility(View.GONE);
            }
        }

        // With no pharmacy details at all, the header, the layout and the separator are hidden
        // together so no empty section or stray divider remains.
        if (!hasPharmacy)
        {
            TextView pharmacyHeader = findViewById(R.id.MedicationBody_PharmacyHeader);
            pharmacyHeader.setVisibility(View.GONE);
            findViewById(R.id.MedicationBody_PharmacyLayout).setVisibility(View.GONE);

            View separator = findViewById(R.id.MedicationBody_Separator);
            separator.setVisibility(View.GONE);
        }

        Date startDate = thisPrescription.getStartDate();
        // The start date is compared with the current time when the screen is built. A later start
        // date hides the pharmacy layout and shows a banner with the date in the long format.
        if(startDate.after(new Date()))
        {
            TextView bannerView = findViewById(R.id.bannerTextView);
            findViewById(R.id.MedicationBody_PharmacyLayout).setVisibility(View.GONE);
            bannerView.setText(getString(R.string.medicationbody_futureStartDateWarning,
                    WPDate.DateToString(this, startDate, WPDate.DateFormatType.LONG)));
            bannerView.setVisibility(View.VISIBLE);
        }

        // Show Who prescribed and when
        String prescribedBy = "";
        // With an approver "A" and a written quantity "30", the text is "A" followed by a line
        // reading "Quantity: 30". A quantity without an approver is never shown, because it is
        // only appended inside this branch.
        if (!TextUtils.isEmpty(this.thisPrescription.getApprovedByDescription()))
        {
            prescribedBy = this.thisPrescription.getApprovedByDescription();

            if (!TextUtils.isEmpty(this.thisPrescription.getRefillDetails().getWrittenDispenseQuantity()))
            {
                prescribedBy = prescribedBy + "\nQuantity: ";
                prescribedBy = prescribedBy + this.thisPrescription.getRefillDetails().getWrittenDispenseQuantity();
            }
        }
        if (!TextUtils.isEmpty(prescribedBy))
        {
            prescribedByAndDateText = findViewById(R.id.MedicationBody_PrescribedByAndDate);
            prescribedByAndDateText.setText(prescribedBy);
        }
        else
        {
            // With no prescriber text, the whole prescription info block is hidden rather than
            // left empty.
            findViewById(R.id.prescription_info_layout).setVisibility(View.GONE);
        }

        // The instructions header and body are passed together with the sig, and
        // WPUtil.showIfPresent sets their content from that value.
        WPUtil.showIfPresent((TextView) findViewById(R.id.MedicationBody_InstructionsHeader),
                (TextView) findViewById(R.id.MedicationBody_Instructions), thisPrescription.getSig());

        Button removeMedButton = findViewById(R.id.med_remove_button);
        removeMedButton.setTypeface(SHCCustomFont.fromString("sanspro_semibold", this));
        removeMedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remove screen receives the name and id, and the standalone flag marks that
                // it was opened from this detail view; the result comes back through
                // removeMedicationLauncher.
                Intent intent = new Intent(MedicationBodyActivity.this, RemoveMedicationActivity.class);
                intent.putExtra("MedicationName", thisPrescription.getName());
                intent.putExtra("MedicationId", thisPrescription.getId());
                intent.putExtra("IsStandaloneMedicationMode", true);
                removeMedicationLauncher.launch(intent);
            }
        });
    }

    /**
     * Registered as a field initializer, so registration happens during construction; the activity
     * result API requires this before the activity is started.
     */
    private ActivityResultLauncher<Intent> removeMedicationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK) {
                //Update the CurrentRenewableMedications session object upon removing a medication.
                Intent data = result.getData();
                // Acts only on RESULT_OK together with an ActionSuccess extra of true; a cancelled
                // or failed removal leaves the screen open and the session unchanged.
                if(data!=null && data.getBooleanExtra("ActionSuccess",false)) {
                    String removedMedicationId = data.getStringExtra("RemovedMedicationId");
                    if (!TextUtils.isEmpty(removedMedicationId)) {
                        ArrayList<OrionPrescription> currentRenewableMedications = (ArrayList<OrionPrescription>) Session.get("CurrentRenewableMedications");
                        // Ids are compared without regard to case. The loop breaks right after
                        // remove, so the for-each iterator never advances over the changed list,
                        // which would throw ConcurrentModificationException.
                        for (OrionPrescription orionPrescription : currentRenewableMedications) {
                            if (orionPrescription.getId().equalsIgnoreCase(removedMedicationId)) {
                                currentRenewableMedications.remove(orionPrescription);
                                // The changed list is stored again under the same session key, so
                                // later readers such as handleRefill see it without the removed
                                // prescription.
                                Session.remove("CurrentRenewableMedications");
                                Session.add("CurrentRenewableMedications",currentRenewableMedications);
                                break;
                            }
                        }
                    }
                    // Other screens can listen for this local broadcast action to refresh their
                    // medication lists after a removal. It is sent even when no id came back.
                    LocalBroadcastManager.getInstance(MedicationBodyActivity.this)
                            .sendBroadcast(
                                    new Intent("epic.mychart.medications.onfile_med_removed")
                            );
                    // The prescription no longer exists, so the detail screen closes itself.
                    finish();
                }
            }
        }
    });

    /**
     * Chooses one of three states: pending renewal, renewal available or renewal unavailable. Only
     * "Renewal available" enables the bottom button. Admitted patients, or a disabled refill flag
     * or feature, always get "Renewal unavailable", whatever the prescription's refillable flag
     * says.
     */
    private void setPrescriptionRenewalStatus(TextView textView)
    {
        boolean enabled = false;
        String buttonText = getString(R.string.request_renewal);

        boolean isRefillable = thisPrescription.getRefillDetails().isRefillable();
        boolean renewPrescriptionFlag = WPUtil.allowRxRefill() && WPUtil.isFeatureEnabled("MEDSREFILL");
        PatientAccess patient = WPUtil.getCurrentPatient();

        ArrayList<OrionMedicationRenewal> medRenewalsList = (ArrayList<OrionMedicationRenewal>)
                Session.get("CurrentPendingRenewalMedications");
        boolean isPendingRenewal = false;
        String pendingReqDate = "";

        // The pending-renewal session list is consulted only when renewals are allowed and the
        // current patient is not admitted.
        if(renewPrescriptionFlag && !patient.isAdmitted())
        {
            // Check if this prescription is in the list of medications that have pending renewals.
            if(medRenewalsList!=null && !medRenewalsList.isEmpty())
            {
                String medicationName = this.thisPrescription.getName();
                for(OrionMedicationRenewal medRenewal : medRenewalsList)
                {
                    // The first renewal whose medication name exactly equals the prescription
                    // name, compared case-sensitively, wins; its request date string is shown as
                    // given.
                    if(medRenewal.getMedicationName().equals(medicationName))
                    {
                        isPendingRenewal = true;
                        pendingReqDate = medRenewal.getRenewReqDate();
                        break;
                    }
                }
            }

            // Pending Renewal
            if (isPendingRenewal)
            {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_progress, 0, 0, 0);
                textView.setCompoundDrawablePadding(
                        getResources().getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
                // A pending renewal takes precedence over isRefillable, so a refillable
                // prescription that already has a request keeps the button disabled.
                textView.setText("Renewal requested " + pendingReqDate);
            }
            // Renewal Available
            else if (isRefillable)
            {
                enabled = true;
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_done, 0, 0, 0);
                textView.setCompoundDrawablePadding(
                        getResources().getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
                textView.setText("Renewal available");
            }
            // Renewal Unavailable
            else
            {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expired_icon, 0, 0, 0);
                textView.setCompoundDrawablePadding(
                        getResources().getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
                textView.setText("Renewal unavailable");
            }

        }
        else
        {
            // Renewal Unavailable
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expired_icon, 0, 0, 0);
            textView.setCompoundDrawablePadding(
                    getResources().getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
            textView.setText("Renewal unavailable");
        }


        //Setup the request renewals button at the bottom of the screen.
        int navButtonId = R.id.navLayout;
        // The label is always the request-renewal string; only the enabled flag changes between
        // the three states.
        setupBottomNavigationButton(navButtonId, buttonText, enabled);
    }

    /**
     * The header text ends with four spaces; the last two characters carry both an icon span and a
     * clickable span, so the info icon itself is the tap target that opens the change-pharmacy
     * dialog.
     */
    private void setupPharmacyHeader()
    {
        String infoMessage = "Pharmacy Information    ";
        SpannableString header = new SpannableString(infoMessage);

        //Image Span
        ImageSpan infoIconSpan = new ImageSpan(this, R.drawable.icn_mob_info, ImageSpan.ALIGN_CENTER);

        //Action Span
        ClickableSpan infoClickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                showInfoMessage(getResources().getString(R.string.medicationbody_changepharmacy_title),
                        getString(R.string.medicationbody_changepharmacy_message));
            }
        };
        // Both spans cover the range from length minus 2 to length, so shortening the header text
        // below two characters would make these ranges invalid.
        header.setSpan(infoIconSpan, header.length() - 2, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.setSpan(infoClickableSpan,
                header.length() - 2, header.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView pharmacyHeader = findViewById(R.id.MedicationBody_PharmacyHeader);
        pharmacyHeader.setText(header);
        // A ClickableSpan receives taps only when the TextView uses a movement method such as
        // LinkMovementMethod.
        pharmacyHeader.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the caution-icon warning, tinted gray, that another medication has the same name;
     * called only when the duplicate flag extra is true.
     */
    private void setDuplicateNameWarning()
    {
        TextView warning = findViewById(R.id.MedicationBody_Warning);
        warning.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_caution, 0, 0, 0);
        warning.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
        //noinspection ConstantConditions
        warning.getCompoundDrawables()[0].setTint(getResources().getColor(R.color.shcPrimaryGray));
        warning.setText(getString(R.string.medicationbody_duplicatename_warning));
        warning.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the pharmacy name view for the pending-authorization message instead of a separate
     * view, which is why a later pharmacy name can overwrite it.
     */
    private void setWaitForAuthMessage()
    {
        TextView warning = findViewById(R.id.MedicationBody_PharmacyName);
        warning.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_caution, 0, 0, 0);
        warning.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.shc_edit_text_hor_padding));
        //noinspection ConstantConditions
        warning.getCompoundDrawables()[0].setTint(getResources().getColor(R.color.shcPrimaryGray));
        warning.setText(getString(R.string.medicationbody_pharmacy_waiting_auth_message));
        Typeface family = SHCCustomFont.fromString("sanspro_regular", this);
        warning.setTypeface(family);
    }

    /**
     * Builds an info-type dialog that shows a title image and hands it to displayPopupMessage to
     * present.
     */
    private void showInfoMessage(String title, String message)
    {
        SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(this)
                .setTitle(title)
                .showTitleImage(true)
                .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
                .setMessage(message);

        SHCMessageDialog dialog = builder.create();
        displayPopupMessage(dialog, false);
    }

    /**
     * Opens the medicine info URL with ACTION_VIEW in whatever app handles it; reachable only when
     * the URL was non-empty in showPrescription.
     */
    private void onAboutMedicineTapped()
    {
        String aboutIUrl = thisPrescription.getMedicineInfoURL();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aboutIUrl));
        MedicationBodyActivity.this.startActivity(intent);
    }

    /**
     * The position argument is ignored; any interaction with the bottom navigation fragment starts
     * the renewal flow.
     */
    @Override
    public void onFragmentInteraction(int position)
    {
        //Take the user to renew medications activity.
        handleRefill();
    }

    /**
     * Opens the renewal screen with this prescription preselected, but only when the session's
     * renewable list is non-empty; otherwise the tap does nothing.
     */
    @SuppressWarnings("unchecked")
    private void handleRefill()
    {
        //Check if there is at-least one medication which is renewable
        ArrayList<OrionPrescription> renewableList = (ArrayList<OrionPrescription>)
                Session.get("CurrentRenewableMedications");

        if (!renewableList.isEmpty())
        {
            Intent i = new Intent(this, MedicationsRenewalActivity.class);
            i.putExtra("SelectMedication", thisPrescription);
            startActivity(i);
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.medicationbody;
    }

    /**
     * The load and display hooks do nothing and the readiness checks return false, because
     * everything on this screen comes from the intent in showPrescription.
     */
    @Override
    protected void displayData() {}

    @Override
    public void doLoad() {}

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastInstance) {
        return false;
    }

    /**
     * Nothing is kept across configuration changes or saved state; the intent extras are read
     * again on recreation.
     */
    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle instanceState) {}

    @Override
    protected void packInstanceState(Bundle outstate) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
