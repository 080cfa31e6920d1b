/*
 * Builds and runs an e-check-in page for adding a new insurance coverage. The user picks a payor
 * from a dropdown, and that payor's attribute options decide which text fields appear, which are
 * required, and whether front and back card photos can be attached. setupLayout wires the views
 * once. Every later payor change re-runs setupLabels and setupInsurancePhotoView, which clear
 * earlier input and rebuild the inherited mPageInputFields list that validation works from. Text
 * watchers, the date picker callback and the policy-holder switch copy input into string fields
 * and call validatePage, which turns the inherited result into a Complete or Incomplete page
 * state, and picked photos return through an activity result launcher that checks and processes
 * the file before routing it to a card view.
 */
package org.lanvedor.myhealth.echeckin.pages;

import static org.taltara.myhealth.orion.model.insurance.OrionApplicableInsurancePayor.OrionInsurancePayorAttributeOption.OPTIONAL;
import static org.taltara.myhealth.orion.model.insurance.OrionApplicableInsurancePayor.OrionInsurancePayorAttributeOption.REQUIRED;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.widget.SwitchCompat;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.custominterfaces.OnFilifiedListener;
import epic.mychart.customobjects.WPMediaFile;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPString;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.customviews.InsurancePhotoView;
import org.lanvedor.myhealth.questionnaireviews.DateTimeView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orion.model.insurance.OrionApplicableInsurancePayor;
import org.taltara.myhealth.orion.model.insurance.OrionApplicableInsurancePayor.OrionInsurancePayorAttributeOption;
import org.taltara.myhealth.orion.model.insurance.OrionInsurancePayors;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCard;

/**
 * Acts as its own date-set listener for the subscriber DOB picker and as the edit-photo listener
 * for both card views, so callbacks from the picker and from both photo views all land on this one
 * instance and its shared fields.
 */
public class NewInsurancePage extends WorkflowPage implements DatePickerDialog.OnDateSetListener, InsurancePhotoView.OnEditPhotoListener
{

    /***************************************
     * The text view for the dropdown.
     **********************************/
    private AutoCompleteTextView mPayorTextView;
    /***************************************
     * The label for the insurance name.
     **********************************/
    private TextView mInsuranceNameLabelTextView;
    /***************************************
     * The label for the member number.
     **********************************/
    private TextView mMemberNumberLabelTextView;
    /***************************************
     * The label for the group number.
     **********************************/
    private TextView mGroupNumberLabelTextView;
    /***************************************
     * The label for the subscriber first name.
     **********************************/
    private TextView mSubscriberFirstNameLabelTextView;
    /***************************************
     * The label for the subscriber last name.
     **********************************/
    private TextView mSubscriberLastNameLabelTextView;
    /***************************************
     * The label for the subscriber DOB.
     **********************************/
    private TextView mSubscriberDobLabelTextView;
    /***************************************
     * The label for the subscriber number.
     **********************************/
    private TextView mSubscriberNumberLabelTextView;
    /***************************************
     * The label that's used as a title for uploading the insurance card photos.
     **********************************/
    private TextView mInsuranceUploadPhotoTitleTextView;
    /***************************************
     * The label that's used as a description for uploading the insurance card photos.
     **********************************/
    private TextView mInsuranceUploadPhotoDescriptionTextView;
    /***************************************
     * The dividers that get displayed around the front/back insurance photo views.
     **********************************/
    private View mDividerView1, mDividerView2;
    /***************************************
     * The input for the insurance name.
     **********************************/
    private EditText mInsuranceNameEditText;
    /***************************************
     * The input for the member number.
     **********************************/
    private EditText mMemberNumberEditText;
    /***************************************
     * The input for the group number.
     **********************************/
    private EditText mGroupNumberEditText;
    /***************************************
     * The layout that contains the switch for the policy holder.
     **********************************/
    private ViewGroup mPolicyHolderSwitchLayout;
    /***************************************
     * The layout that contains all of the inputs for the subscriber.
     **********************************/
    private LinearLayout mPolicyHolderDetailsLayout;
    /***************************************
     * The input for the subscriber first name.
     **********************************/
    private EditText mSubscriberFirstNameEditText;
    /***************************************
     * The input for the subscriber last name.
     **********************************/
    private EditText mSubscriberLastNameEditText;
    /***************************************
     * The input for the subscriber DOB.
     **********************************/
    private EditText mSubscriberDobEditText;
    /***************************************
     * The input for the subscriber number.
     **********************************/
    private EditText mSubscriberNumberEditText;
    /***************************************
     * Switch that says if the user is the primary policy holder.
     **********************************/
    private SwitchCompat mPolicyHolderSwitch;

    /**
     * Photo views for the front and back of the insurance card. Both are given the same launcher
     * in setupLayout and report edits back through onEditPhoto.
     */
    private InsurancePhotoView mFrontInsurancePhotoView, mBackInsurancePhotoView;
    /**
     * Set by registerAttachFileResultLauncher() and handed to both photo views in setupLayout, so
     * it must be registered before setupLayout runs or the views receive null.
     */
    private ActivityResultLauncher<Intent> mAttachFileResultLauncher;

    /***************************************
     * The current insurance payor that is selected.
     **********************************/
    private OrionApplicableInsurancePayor mCurrentPayor;

    /***************************************
     * Boolean to keep track of if the user is the primary insurance subscriber or not.
     **********************************/
    private boolean mIsPolicyHolder = true;

    /**
     * Which card view the next processed photo goes to. onEditPhoto updates it and pictureSelected
     * reads it. It starts true, so a photo that arrives before any edit callback goes to the front
     * view.
     */
    private boolean mIsSelectingFrontCardPhoto = true;

    /**
     * Values mirrored from the inputs by their watchers, with the DOB set by onDateSet, and read
     * by the getters below. Each is null after a payor change until its field is edited, and holds
     * an empty string if the user types and then erases the text.
     */
    private String mInsuranceName;
    private String memberNumber;
    private String mGroupNumber;
    private String mSubscriberFirstName;
    private String mSubscriberLastName;
    private String mSubscriberDob;
    private String mSubscriberNumber;



    /**
     * Inflates the page layout and records the page id in the inherited mPageId. No views are
     * looked up here, so setupLayout must run before any method that touches a view field.
     */
    public NewInsurancePage(Context context, String pageId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_new_insurance_view, null));
        mPageId = pageId;
    }

    /**
     * Looks up every view, fills the payor dropdown and installs listeners, in that order. On a
     * fresh page mCurrentPayor is still null, so setupLabels and setupInsurancePhotoView hide the
     * payor-specific inputs. setListeners comes last, so the clears inside setupLabels during this
     * first call fire no watchers.
     */
    public void setupLayout(final OrionInsurancePayors payors)
    {
        ECheckinHeaderView headerView = findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getResources().getString(R.string.shc_echeckinAddInsurance), getContext().getResources().getString(R.string.shc_echeckinInsuranceMandatoryInfo));
        // Gives the mandatory-info line under the header title a light italic face.
        headerView.setTypefaceForMoreInstructionsView(SHCCustomFont.fromString("sanspro_lightitalic", getContext()));

        mPayorTextView = findViewById(R.id.payor_autocompletetextview);
        // Names are copied in array order, so a dropdown position is also the index into
        // payors.getPayors() that the item click handler uses to find the payor.
        String[] payorNames = new String[payors.getPayors().length];
        for (int i = 0; i < payorNames.length; i++) {
            payorNames[i] = payors.getPayors()[i].getPayorName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.shc_dropdown_layout, payorNames);
        mPayorTextView.setAdapter(adapter);
        // Tapping or focusing the field hides the keyboard, opens the list and sets TYPE_NULL.
        // This makes the field act as a picker rather than free text entry; the focus listener
        // covers reaching the field without a tap.
        mPayorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyChartActivity) getContext()).hideKeyboard();
                mPayorTextView.showDropDown();
                mPayorTextView.setInputType(InputType.TYPE_NULL);
            }
        });
        mPayorTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    ((MyChartActivity) getContext()).hideKeyboard();
                    mPayorTextView.showDropDown();
                    mPayorTextView.setInputType(InputType.TYPE_NULL);
                }
            }
        });
        mPayorTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                OrionApplicableInsurancePayor payor = payors.getPayors()[position];
                // Reselecting the current payor, judged by payor id, is ignored and keeps whatever
                // the user already entered. Only a different payor resets the form.
                if (mCurrentPayor == null || !mCurrentPayor.getPayorId().equals(payor.getPayorId())) {
                    // The assignment comes first because the switch listener, setupLabels, and the
                    // watchers fired by the clears inside setupLabels all read the new payor's
                    // options.
                    mCurrentPayor = payor;
                    // Forces the policy-holder state back on. If the switch was off, its listener
                    // runs now, sets mIsPolicyHolder to true and hides the subscriber details, so
                    // setupLabels below leaves the required subscriber fields out of validation.
                    mPolicyHolderSwitch.setChecked(true);
                    setupLabels();
                    setupInsurancePhotoView();
                    // Re-validates after the reset so the page state reflects the new payor's
                    // required fields, all of which are now empty.
                    validatePage();
                }
            }
        });

        mInsuranceNameLabelTextView = findViewById(R.id.insurance_name_label_textview);
        mMemberNumberLabelTextView = findViewById(R.id.member_number_label_textview);
        mGroupNumberLabelTextView = findViewById(R.id.group_number_label_textview);
        mSubscriberFirstNameLabelTextView = findViewById(R.id.subscriber_firstname_label_textview);
        mSubscriberLastNameLabelTextView = findViewById(R.id.subscriber_lastname_label_textview);
        mSubscriberDobLabelTextView = findViewById(R.id.subscriber_dob_label_textview);
        mSubscriberNumberLabelTextView = findViewById(R.id.subscriber_number_label_textview);

        mInsuranceNameEditText = findViewById(R.id.insurance_name_edittext);
        mMemberNumberEditText = findViewById(R.id.member_number_edittext);
        mGroupNumberEditText = findViewById(R.id.group_number_edittext);
        mPolicyHolderSwitchLayout = findViewById(R.id.policyholder_switch_layout);
        mPolicyHolderSwitch = findViewById(R.id.primaryPolicyHolderSwitch);
        mPolicyHolderDetailsLayout = findViewById(R.id.policyHolderDetailsLayout);
        mSubscriberFirstNameEditText = findViewById(R.id.shc_echeckinInsuranceSubscriberFName);
        mSubscriberLastNameEditText = findViewById(R.id.shc_echeckinInsuranceSubscriberLName);
        mSubscriberNumberEditText = findViewById(R.id.shc_echeckinInsuranceSubscriberNumber);
        mSubscriberDobEditText = findViewById(R.id.subscriber_dob_edittext);

        mInsuranceUploadPhotoTitleTextView = findViewById(R.id.insurance_upload_photo_title_textview);
        mInsuranceUploadPhotoDescriptionTextView = findViewById(R.id.insurance_upload_photo_description_textview);
        mFrontInsurancePhotoView = findViewById(R.id.front_insurance_photo_view);
        mBackInsurancePhotoView = findViewById(R.id.back_insurance_photo_view);
        // The two calls differ only in the first argument, true for the front view and false for
        // the back. The launcher passed in is whatever registerAttachFileResultLauncher() stored
        // beforehand.
        mFrontInsurancePhotoView.setupLayout(true, false, null, null, mAttachFileResultLauncher);
        mBackInsurancePhotoView.setupLayout(false, false, null, null, mAttachFileResultLauncher);
        mDividerView1 = findViewById(R.id.divider_view_1);
        mDividerView2 = findViewById(R.id.divider_view_2);

        setupLabels();
        setupInsurancePhotoView();
        setListeners();
    }

    /**
     * Registers the photo result launcher with the hosting activity's result registry and routes
     * each accepted picture to pictureSelected. The context is cast to MyChartActivity, so the
     * page must be hosted by one.
     */
    public void registerAttachFileResultLauncher()
    {
        mAttachFileResultLauncher = registerAttachFileResultLauncher((MyChartActivity) getContext(), new OnPictureSelectedListener() {
            @Override
            public void onPictureSelected(WPMediaFile mediaFile) {

                pictureSelected(mediaFile);
            }
        });
    }

    /**
     * Resets all inputs and rebuilds mPageInputFields for mCurrentPayor, with the payor dropdown
     * always the first entry. For each attribute, REQUIRED shows the field with the alternate
     * label string and adds it to validation. Subscriber fields are added only when the user is
     * not the policy holder. OPTIONAL shows the field with the plain label but never validates it,
     * UNKNOWN hides it, and any other option leaves its visibility as it was.
     */
    private void setupLabels()
    {
        mPageInputFields.clear();
        mPageInputFields.add(mPayorTextView);

        // Once listeners are installed, clearing runs the text watchers, which can store empty
        // strings. For that reason the stored values are nulled only after all the clears.
        mInsuranceNameEditText.getText().clear();
        mMemberNumberEditText.getText().clear();
        mGroupNumberEditText.getText().clear();
        mSubscriberFirstNameEditText.getText().clear();
        mSubscriberLastNameEditText.getText().clear();
        mSubscriberDobEditText.getText().clear();
        mSubscriberNumberEditText.getText().clear();

        mInsuranceName = null;
        memberNumber = null;
        mGroupNumber = null;
        mSubscriberFirstName = null;
        mSubscriberLastName = null;
        mSubscriberDob = null;
        mSubscriberNumber = null;

        // With no payor, only the dropdown is shown and validated. The subscriber fields are left
        // as they are here.
        if (mCurrentPayor == null) {
            mInsuranceNameLabelTextView.setVisibility(View.GONE);
            mInsuranceNameEditText.setVisibility(View.GONE);
            mMemberNumberLabelTextView.setVisibility(View.GONE);
            mMemberNumberEditText.setVisibility(View.GONE);
            mGroupNumberLabelTextView.setVisibility(View.GONE);
            mGroupNumberEditText.setVisibility(View.GONE);
            mPolicyHolderSwitchLayout.setVisibility(View.GONE);
            return;
        }

        // show/hide base input fields and policyholder switch
        mPolicyHolderSwitchLayout.setVisibility(View.VISIBLE);

        // A payor named OTHER, in any letter case, needs the user to type the insurance name, so
        // that field is shown and becomes required.
        if (mCurrentPayor.getPayorName().equalsIgnoreCase("OTHER")) {
            mInsuranceNameLabelTextView.setVisibility(View.VISIBLE);
            mInsuranceNameEditText.setVisibility(View.VISIBLE);
            mPageInputFields.add(mInsuranceNameEditText);
        } else {
            mInsuranceNameLabelTextView.setVisibility(View.GONE);
            mInsuranceNameEditText.setVisibility(View.GONE);
        }

        // Example: a payor with memberId REQUIRED adds the member number field to the validated
        // list under the shc_echeckinMemebrNumber2 label. With OPTIONAL the field shows under
        // shc_echeckinMemebrNumber, and an empty value still passes.
        if (mCurrentPayor.getMemberId() == REQUIRED) {
            mMemberNumberLabelTextView.setVisibility(View.VISIBLE);
            mMemberNumberEditText.setVisibility(View.VISIBLE);
            mMemberNumberLabelTextView.setText(getContext().getString(R.string.shc_echeckinMemebrNumber2));
            mPageInputFields.add(mMemberNumberEditText);
        } else if (mCurrentPayor.getMemberId() == OPTIONAL) {
            mMemberNumberLabelTextView.setVisibility(View.VISIBLE);
            mMemberNumberEditText.setVisibility(View.VISIBLE);
            mMemberNumberLabelTextView.setText(R.string.shc_echeckinMemebrNumber);
        } else if (mCurrentPayor.getMemberId() == OrionInsurancePayorAttributeOption.UNKNOWN) {
            mMemberNumberLabelTextView.setVisibility(View.GONE);
            mMemberNumberEditText.setVisibility(View.GONE);
        }

        if (mCurrentPayor.getGroupNumber() == REQUIRED) {
            mGroupNumberLabelTextView.setVisibility(View.VISIBLE);
            mGroupNumberEditText.setVisibility(View.VISIBLE);
            mGroupNumberLabelTextView.setText(getContext().getString(R.string.shc_echeckinGroupNumber2));
            mPageInputFields.add(mGroupNumberEditText);
        } else if (mCurrentPayor.getGroupNumber() == OPTIONAL) {
            mGroupNumberLabelTextView.setVisibility(View.VISIBLE);
            mGroupNumberEditText.setVisibility(View.VISIBLE);
            mGroupNumberLabelTextView.setText(R.string.shc_echeckinGroupNumber);
        } else if (mCurrentPayor.getGroupNumber() == OrionInsurancePayorAttributeOption.UNKNOWN) {
                mGroupNumberLabelTextView.setVisibility(View.GONE);
                mGroupNumberEditText.setVisibility(View.GONE);
        }
        // Subscriber attributes follow the same three-way rule, except that REQUIRED adds the
        // field to validation only when someone else holds the policy. The switch listener adds or
        // removes these fields later as it toggles.
        if (mCurrentPayor.getSubscriberId() == REQUIRED) {
            mSubscriberNumberLabelTextView.setVisibility(View.VISIBLE);
            mSubscriberNumberEditText.setVisibility(View.VISIBLE);
            mSubscriberNumberLabelTextView.setText(getContext().getString(R.string.shc_echeckinInsuranceSubscriberNumber2));

            if (!mIsPolicyHolder) {
                mPageInputFields.add(mSubscriberNumberEditText);
            }
        } else if (mCurrentPayor.getSubscriberId() == OPTIONAL) {
            mSubscriberNumberLabelTextView.setVisibility(View.VISIBLE);
            mSubscriberNumberEditText.setVisibility(View.VISIBLE);
            mSubscriberNumberLabelTextView.setText(R.string.shc_echeckinInsuranceSubscriberNumber);
        } else if (mCurrentPayor.getSubscriberId() == OrionInsurancePayorAttributeOption.UNKNOWN) {
            mSubscriberNumberLabelTextView.setVisibility(View.GONE);
            mSubscriberNumberEditText.setVisibility(View.GONE);
        }

        if (mCurrentPayor.getSubscriberFirstName() == REQUIRED) {
            mSubscriberFirstNameLabelTextView.setVisibility(View.VISIBLE);
            mSubscriberFirstNameEditText.setVisibility(View.VISIBLE);
            mSubscriberFirstNameLabelTextView.setText(getContext().getString(R.string.shc_echeckinInsuranceSubscriberFName2));

            if (!mIsPolicyHolder) {
                mPageInputFields.add(mSubscriberFirstNameEditText);
            }
        } else if (mCurrentPayor.getSubscriberFirstName() == OPTIONAL) {
            mSubscriberFirstNameLabelTextView.setVisibility(View.VISIBLE);
            mSubscriberFirstNameEditText.setVisibility(View.VISIBLE);
            mSubscriberFirstNameLabelTextView.setText(R.string.shc_echeckinInsuranceSubscriberFName);
        } else if (mCurrentPayor.getSubscriberFirstName() == OrionInsurancePayorAttributeOption.UNKNOWN) {
            mSubscriberFirstNameLabelTextView.setVisibility(View.GONE);
            mSubscriberFirstNameEditText.setVisibility(View.GONE);
        }

        if (mCurrentPayor.getSubscriberLastName() == REQUIRED) {
            mSubscriberLastNameLabelTextView.setVisibility(View.VISIBLE);
            mSubscriberLastNameEditText.setVisibility(View.VISIBLE);
            mSubscriberLastNameLabelTextView.setText(getContext().getString(R.string.shc_echeckinInsuranceSubscriberLName2));

            if (!mIsPolicyHolder) {
                mPageInputFields.add(mSubscriberLastNameEditText);
            }
        } else if (mCurrentPayor.getSubscriberLastName() == OPTIONAL) {
                mSubscriberLastNameLabelTextView.setVisibility(View.VISIBLE);
                mSubscriberLastNameEditText.setVisibility(View.VISIBLE);
            mSubscriberLastNameLabelTextView.setText(R.string.shc_echeckinInsuranceSubscriberLName);
        } else if (mCurrentPayor.getSubscriberLastName() == OrionInsurancePayorAttributeOption.UNKNOWN) {
            mSubscriberLastNameLabelTextView.setVisibility(View.GONE);
            mSubscriberLastNameEditText.setVisibility(View.GONE);
        }

        if (mCurrentPayor.getSubscriberDob() == REQUIRED) {
            mSubscriberDobLabelTextView.setVisibility(View.VISIBLE);
            mSubscriberDobEditText.setVisibility(View.VISIBLE);
            mSubscriberDobLabelTextView.setText(getContext().getString(R.string.shc_echeckinInsuranceSubscriberDob2));

            if (!mIsPolicyHolder) {
                mPageInputFields.add(mSubscriberDobEditText);
            }
        } else if (mCurrentPayor.getSubscriberDob() == OPTIONAL) {
            mSubscriberDobLabelTextView.setVisibility(View.VISIBLE);
            mSubscriberDobEditText.setVisibility(View.VISIBLE);
            mSubscriberDobLabelTextView.setText(R.string.shc_echeckinInsuranceSubscriberDob);
        } else if (mCurrentPayor.getSubscriberDob() == OrionInsurancePayorAttributeOption.UNKNOWN) {
            mSubscriberDobLabelTextView.setVisibility(View.GONE);
            mSubscriberDobEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the card upload block only when a payor is selected and that payor allows card upload.
     * Both photo views are reset on every call that has a payor, including each payor change.
     */
    private void setupInsurancePhotoView() {
        if (mCurrentPayor == null) {
            mFrontInsurancePhotoView.setVisibility(View.GONE);
            mDividerView1.setVisibility(View.GONE);
            mBackInsurancePhotoView.setVisibility(View.GONE);
            mDividerView2.setVisibility(View.GONE);
            mInsuranceUploadPhotoTitleTextView.setVisibility(View.GONE);
            mInsuranceUploadPhotoDescriptionTextView.setVisibility(View.GONE);
        } else {
            boolean isCanUploadCard = mCurrentPayor.isCanUploadCard();
            mFrontInsurancePhotoView.setVisibility(isCanUploadCard ? View.VISIBLE : View.GONE);
            mFrontInsurancePhotoView.reset();
            mDividerView1.setVisibility(isCanUploadCard ? View.VISIBLE : View.GONE);
            mBackInsurancePhotoView.setVisibility(isCanUploadCard ? View.VISIBLE : View.GONE);
            mBackInsurancePhotoView.reset();
            mDividerView2.setVisibility(isCanUploadCard ? View.VISIBLE : View.GONE);
            mInsuranceUploadPhotoTitleTextView.setVisibility(isCanUploadCard ? View.VISIBLE : View.GONE);
            mInsuranceUploadPhotoDescriptionTextView.setVisibility(isCanUploadCard ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Installs the watchers that copy each field into its string and re-validate when that field
     * is REQUIRED for the current payor. Every handler reads mCurrentPayor, so they rely on a
     * payor being selected before the user edits.
     */
    private void setListeners() {

        mInsuranceNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The name is stored on every change, but validation runs only for the OTHER payor
                // because only then is this field in mPageInputFields.
                mInsuranceName = mInsuranceNameEditText.getText().toString();
                // If the payor is "Other", validate again
                if (mCurrentPayor.getPayorName().equalsIgnoreCase("OTHER")) {
                    validatePage();
                }
            }
        });
        mMemberNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Optional member numbers are still stored. They just don't trigger validation,
                // since an optional field is not in the validated list.
                memberNumber = mMemberNumberEditText.getText().toString();
                // validate if this is a required field
                if (mCurrentPayor.getMemberId() == REQUIRED) {
                    validatePage();
                }
            }
        });
        mGroupNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mGroupNumber = mGroupNumberEditText.getText().toString();
                // validate if this is a required field
                if (mCurrentPayor.getGroupNumber() == REQUIRED) {
                    validatePage();
                }
            }
        });

        mSubscriberFirstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mSubscriberFirstName = mSubscriberFirstNameEditText.getText().toString();
                // validate if this is a required field
                if (mCurrentPayor.getSubscriberFirstName() == REQUIRED) {
                    validatePage();
                }
            }
        });

        mSubscriberLastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mSubscriberLastName = mSubscriberLastNameEditText.getText().toString();
                // validate if this is a required field
                if (mCurrentPayor.getSubscriberLastName() == REQUIRED) {
                    validatePage();
                }
            }
        });

        // The DOB field is filled only through the date picker. On touch-down it drops focus,
        // hides the keyboard, blocks typing with TYPE_NULL and shows a DatePickerFragment whose
        // result arrives in onDateSet.
        mSubscriberDobEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSubscriberDobEditText.clearFocus();
                    ((WorkflowActivity) getContext()).hideKeyboard();
                    mSubscriberDobEditText.setInputType(InputType.TYPE_NULL);

                    DateTimeView.DatePickerFragment datePickerFragment = new DateTimeView.DatePickerFragment();
                    datePickerFragment.setOnDateSetListener(NewInsurancePage.this);
                    datePickerFragment.show(((MyChartActivity) getContext()).getSupportFragmentManager(), "datePicker");
                }
                // Returning false leaves the touch unconsumed, so the view still runs its own
                // touch handling after the picker is opened.
                return false;
            }
        });

        // Same pattern as the other watchers; the subscriber number re-validates only when the
        // payor requires the subscriber id.
        mSubscriberNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                mSubscriberNumber = mSubscriberNumberEditText.getText().toString();
                // validate if this is a required field
                if (mCurrentPayor.getSubscriberId() == REQUIRED) {
                    validatePage();
                }
            }
        });

        // Keeps mIsPolicyHolder, the details layout and the validated field list in step with the
        // switch. Only REQUIRED subscriber fields are added or removed, matching what setupLabels
        // adds.
        mPolicyHolderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isPolicyHolder) {
                ((WorkflowActivity) getContext()).hideKeyboard();

                // Being the policy holder hides the subscriber details and drops the required ones
                // from validation. Their typed text and stored values are kept, though.
                if (isPolicyHolder) {
                    mIsPolicyHolder = true;
                    mPolicyHolderDetailsLayout.setVisibility(View.GONE);

                    // Remove the subscriber fields from the page input fields
                    // so that they no longer get validated.
                    if (mCurrentPayor.getSubscriberFirstName() == REQUIRED) {
                        mPageInputFields.remove(mSubscriberFirstNameEditText);
                    }
                    if (mCurrentPayor.getSubscriberLastName() == REQUIRED) {
                        mPageInputFields.remove(mSubscriberLastNameEditText);
                    }
                    if (mCurrentPayor.getSubscriberDob() == REQUIRED) {
                        mPageInputFields.remove(mSubscriberDobEditText);
                    }
                    if (mCurrentPayor.getSubscriberId() == REQUIRED) {
                        mPageInputFields.remove(mSubscriberNumberEditText);
                    }
                } else {
                    // Turning the switch off shows the details and adds each required subscriber
                    // field. The contains checks stop a field being listed twice if it is already
                    // in mPageInputFields.
                    mIsPolicyHolder = false;
                    mPolicyHolderDetailsLayout.setVisibility(View.VISIBLE);

                    // Add the subscriber fields to the page inputs fields so that they
                    // are added to validation.
                    if (mCurrentPayor.getSubscriberFirstName() == REQUIRED &&
                            !mPageInputFields.contains(mSubscriberFirstNameEditText)) {
                        mPageInputFields.add(mSubscriberFirstNameEditText);
                    }
                    if (mCurrentPayor.getSubscriberLastName() == REQUIRED &&
                            !mPageInputFields.contains(mSubscriberLastNameEditText)) {
                        mPageInputFields.add(mSubscriberLastNameEditText);
                    }
                    if (mCurrentPayor.getSubscriberDob() == REQUIRED &&
                            !mPageInputFields.contains(mSubscriberDobEditText)) {
                        mPageInputFields.add(mSubscriberDobEditText);
                    }
                    if (mCurrentPayor.getSubscriberId() == REQUIRED &&
                            !mPageInputFields.contains(mSubscriberNumberEditText)) {
                        mPageInputFields.add(mSubscriberNumberEditText);
                    }
                }

                // Validate the page if the policy holder switch changes.
                validatePage();
            }
        });

        mFrontInsurancePhotoView.setOnEditInsurancePhotoListener(this);
        mBackInsurancePhotoView.setOnEditInsurancePhotoListener(this);
    }

    /**
     * Runs the inherited validation and mirrors its outcome into the page state: a passed result
     * gives Complete, anything else Incomplete. The result is returned unchanged so callers can
     * still inspect it.
     */
    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = super.validatePage();
        if (validationResult.mPassed) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return validationResult;
    }

    // DateTimeView.DatePickerFragment callback
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, hence month + 1. The field shows month/day/year in the
        // default locale, while the stored value uses year/month/day with Locale.US so its digits
        // stay ASCII. Example: year 1990, month 2, day 7 shows 03/07/1990 and stores 1990/03/07.
        mSubscriberDobEditText.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", month + 1, dayOfMonth, year));
        mSubscriberDob = String.format(Locale.US, "%d/%02d/%02d", year, month + 1, dayOfMonth);

        // The DOB field has no text watcher, so this is the only place its stored value updates
        // and, when the DOB is required, the page re-validates.
        if (mCurrentPayor.getSubscriberDob() == REQUIRED) {
            validatePage();
        }
    }

    /**
     * Registers under a random UUID key, so each call creates its own registration. The contract
     * passes the launch intent through untouched but remembers its request code and media URI
     * extras. It then copies them and the result code into the returned intent, so the callback
     * can tell which request finished and recover the capture URI even when no result intent came
     * back.
     */
    public static ActivityResultLauncher<Intent> registerAttachFileResultLauncher(MyChartActivity activity, OnPictureSelectedListener listener) {
        return activity.getActivityResultRegistry().register(
                UUID.randomUUID().toString(),
                new ActivityResultContract<Intent, Intent>() {
                    // Hold the extras of the most recent createIntent call until parseResult
                    // copies them into the result.
                    private int mRequestCode = 0;
                    private String mMediaUriString;

                    @Override
                    public Intent createIntent(Context context, Intent input) {
                        mRequestCode = input.getIntExtra("extras_request_code", 0);
                        mMediaUriString = input.getStringExtra("extras_media_uri_string");
                        return input;
                    }

                    @Override
                    public Intent parseResult(int resultCode, Intent intent) {
                        // A missing result intent is replaced with an empty one so the copied
                        // extras still reach the callback.
                        if (intent == null) {
                            intent = new Intent();
                        }
                        intent.putExtra("extras_result_code", resultCode);
                        intent.putExtra("extras_request_code", mRequestCode);
                        intent.putExtra("extras_media_uri_string", mMediaUriString);

                        return intent;
                    }
                },
                new ActivityResultCallback<Intent>() {
                    @Override
                    public void onActivityResult(Intent result) {
                        // Anything but RESULT_OK ends here without a message, including a missing
                        // result code, which defaults to RESULT_CANCELED.
                        if (result == null || result.getIntExtra("extras_result_code", Activity.RESULT_CANCELED) != Activity.RESULT_OK) {
                            return;
                        }
                        Uri data = null;
                        // REQUEST_CODE_CAPTURE_PICTURE is a captured photo whose uri was passed along
                        // in the extras.
                        if (result.getIntExtra("extras_request_code", 0) == Constants.REQUEST_CODE_CAPTURE_PICTURE) {
                            String mediaUriString = result.getStringExtra("extras_media_uri_string");

                            if (!WPString.isNullOrEmpty(mediaUriString)) {
                                data = Uri.parse(mediaUriString);
                            }
                        } else {
                            // Any other request code reads the URI from the result intent's data.
                            data = result.getData();
                        }
                        // A null or empty URI, from either branch above, shows the file-not-found
                        // alert and stops.
                        if (data == null || data.toString().length() <= 0) {
                            activity.displayOkAlert(R.string.attach_filenotfounderror);
                            return;
                        }

                        final WPMediaFile mediaFile = new WPMediaFile(activity, data);
                        // The max image attachment size is 5MB.
                        mediaFile.setMaxImageAttachmentSize(5 * 1024);
                        // The attachment type is derived from the file extension before the
                        // extension check below.
                        mediaFile.setType(SHCMiscUtilities.getAttachmentTypeFromFileExtension(mediaFile.getExtension()));

                        // First check that this file extension is a supported one.
                        if (!SHCMiscUtilities.isSupportedFileExtension(mediaFile.getExtension())) {
                            // The message names the rejected extension and lists the supported
                            // ones joined with a comma and space and upper-cased. For example, a
                            // list of jpg and png would read JPG, PNG.
                            String errorMessageTitle = activity.getString(R.string.attach_wrongimageextension, mediaFile.getExtension(),
                                    String.join(", ", SHCMiscUtilities.SUPPORTED_FILE_EXTENSIONS).toUpperCase()
                            );
                            String title = activity.getString(R.string.dialog_title_we_are_sorry);
                            activity.displayErrorMessage(errorMessageTitle, title, false);
                            return;
                        }

                        // Finally check the file size.
                        if(SHCMiscUtilities.isIncompressibleFileOverSizeLimit(mediaFile)) {
                            // The 5 passed here fills the size limit shown in the too-large
                            // message.
                            String errorMessageTitle = activity.getString(R.string.insurance_upload_photo_file_too_large_message, 5);
                            String title = activity.getString(R.string.dialog_title_we_are_sorry);
                            activity.displayErrorMessage(errorMessageTitle, title, false);
                            return;
                        }

                        // The file is a supported type and under the size limit, so compression is allowed.
                        WPDeviceUtil.filifyMediaFile(activity, mediaFile, true, new OnFilifiedListener() {
                            @Override
                            public void onFilified(WPMediaFile file) {
                                // Do nothing.
                            }

                            @Override
                            public void onFilifiedOnUi(WPMediaFile file) {
                                // The file's been filified. It's safe to return the file via callback listeners.
                                if (listener != null) {
                                    listener.onPictureSelected(file);
                                }
                            }

                            @Override
                            public void notFilified(IOException ex) {
                                // Do nothing
                            }
                        });
                    }
                });
    }

    /**
     * Puts the processed picture on the card view the user last started editing, or the front view
     * if no edit was reported.
     */
    private void pictureSelected(WPMediaFile mediaFile) {
        if (mIsSelectingFrontCardPhoto) {
            mFrontInsurancePhotoView.setThumbnail(mediaFile);
        } else {
            mBackInsurancePhotoView.setThumbnail(mediaFile);
        }
    }

    @Override
    public void onEditPhoto(InsurancePhotoView insurancePhotoView, boolean isSelectingFrontCardPhoto) {
        mIsSelectingFrontCardPhoto = isSelectingFrontCardPhoto;
    }

    /**
     * Receives the picture once it has passed the URI, extension and size checks and been
     * processed in the result callback.
     */
    public interface OnPictureSelectedListener {
        void onPictureSelected(WPMediaFile mediaFile);
    }

    /**
     * Returns null when the front photo was not updated, which tells the caller there is no new
     * front image. Otherwise it packs the photo's extension and the base64 contents of the file at
     * its path.
     */
    public OrionECheckinInsuranceCard getCardFront() {
        if (!mFrontInsurancePhotoView.isPhotoUpdated()) {
            return null;
        }

        OrionECheckinInsuranceCard frontCard = new OrionECheckinInsuranceCard();
        frontCard.setFileExtension(mFrontInsurancePhotoView.getPhotoExtension());
        frontCard.setImageData(SHCMiscUtilities.getBase64StringForFile(mFrontInsurancePhotoView.getPhotoPath()));
        return frontCard;
    }

    /**
     * Same as getCardFront, for the back view.
     */
    public OrionECheckinInsuranceCard getCardBack() {
        if (!mBackInsurancePhotoView.isPhotoUpdated()) {
            return null;
        }

        OrionECheckinInsuranceCard backCard = new OrionECheckinInsuranceCard();
        backCard.setFileExtension(mBackInsurancePhotoView.getPhotoExtension());
        backCard.setImageData(SHCMiscUtilities.getBase64StringForFile(mBackInsurancePhotoView.getPhotoPath()));
        return backCard;
    }

    /**
     * Null until the insurance name field is edited after the last payor change.
     */
    public String getInsuranceName() {
        return mInsuranceName;
    }

    public String getGroupNumber() {
        return mGroupNumber;
    }

    /**
     * Needs a selected payor, since mCurrentPayor is null until the first dropdown pick; the same
     * holds for getPayorName.
     */
    public String getPayorId() {
        return mCurrentPayor.getPayorId();
    }

    public String getPayorName() {
        return mCurrentPayor.getPayorName();
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getSubscriberFirstName() {
        return mSubscriberFirstName;
    }

    public String getSubscriberLastName() {
        return mSubscriberLastName;
    }

    /**
     * Returned in year/month/day form, not the month/day/year form shown in the field.
     */
    public String getSubscriberDob() {
        return mSubscriberDob;
    }

    public String getSubscriberNumber() {
        return mSubscriberNumber;
    }
}
