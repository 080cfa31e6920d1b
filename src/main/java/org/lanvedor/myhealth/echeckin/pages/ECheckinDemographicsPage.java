/*
 * Shows a patient's address, contact and demographic details, lets the user edit them, and reports
 * whether the page may be completed. Construction inflates the layout, binds every view, registers
 * one multi-select result launcher and attaches the click and text listeners. setupLayout must
 * then be called with the demographics and the choice lists, because the listeners read both
 * objects. Each edit flows through a text watcher or the multi-select result callback into a
 * backing string or list field, and then into validatePage, which sets the page state. In
 * standalone mode the page is complete only when isAnythingChanged finds a difference from the
 * loaded data; otherwise valid required fields are enough.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.general.PatientAccess;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.SHCUtil;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.echeckin.DemographicsMultiSelectActivity;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.OrionDemographicChoices;
import org.taltara.myhealth.orionapi.model.OrionPatientPhone;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;
import org.taltara.myhealth.orionapi.model.OrionProxy;

// Confirm Demographics Page
public class ECheckinDemographicsPage extends WorkflowPage {
    /**
     * Host activity, used to register the result launcher and to hide the keyboard. It comes from
     * the workflow host when there is one, otherwise from the page's own context.
     */
    private MyChartActivity mActivity;

    /**
     * The multi-select result callback routes each result by comparing the returned extra_title
     * with these three constants. A result whose title matches none of them is dropped.
     */
    private static final String EXTRA_RACE_TITLE = "Race";
    private static final String EXTRA_ETHNIC_BACKGROUND_TITLE = "Ethnic Background";
    private static final String EXTRA_SEXORIENTATION_TITLE = "Sexual Orientation";

    private EditText et_addressLine1, et_addressLine2, et_city, et_mobilePhone, et_zipCode, et_emailAddress;
    private TextView et_religion, et_ethnicBackground, et_race, et_ethnicity, et_spokenLanguage, et_writtenLanguage, et_state, mInstructionsTextView;
    private TextView mName, mMrn, mPronounsTV, mGenderIdentityTV, mSexualOrientationTV, mPronounsLabel, mGenderIdentityLabel, mSexualOrientationLabel;
    /**
     * Backing values for the editable fields. Text watchers overwrite them on every change, and
     * the getters and isAnythingChanged read them.
     */
    private String addressLine1 = "", addressLine2 = "", city = "", state = "", zipCode = "", mobilePhone = "", county = "", emailAddress = "",
            ethnicity = "", spokenLanguage = "", writtenLanguage = "", religion = "";
    private String preferredFirstName = "", pronouns = "", genderIdentity = "";
    /**
     * Addresses loaded from the demographics. The email watcher replaces entry 0 with each valid
     * address typed and leaves any further addresses in place.
     */
    private final List<String> userEMailList = new ArrayList<>();
    private TextInputLayout til_emailAddress, til_mobilePhone, til_zipCode;
    private TextWatcher mobilePhoneNumberTextWatcher, zipCodeTextWatcher;
    private OrionPatientDemographics patientDemographics;
    private OrionDemographicChoices demographicChoices;
    /**
     * Raw mobile number as loaded, compared against mobilePhone in isAnythingChanged. It stays
     * empty when no mobile phone is on file.
     */
    private String originalPhone = "";
    private TextView mGenderAtBirthTextView, mGenderAtBirthLabel, mPreferredNameLabel, mNonEditablePreferredFirstNameTV;
    private EditText mPreferredFirstNameET;
    /**
     * True when the page runs outside the check-in flow. In that case validatePage also requires
     * some field to differ from the loaded data.
     */
    private boolean isStandaloneMode = false;
    /**
     * Each multi-select field keeps an original list from the loaded demographics and a separate
     * current list that picker results replace. Because they are distinct instances, edits never
     * alter the originals.
     */
    private ArrayList<String> originalRaceChoices = new ArrayList<>();
    private ArrayList<String> currentlySelectedRaceChoices = new ArrayList<>();
    private ArrayList<String> originalEthnicBackground = new ArrayList<>();
    private ArrayList<String> currentlySelectedEthnicBackground = new ArrayList<>();
    private ArrayList<String> originalSexOrientationChoices = new ArrayList<>();
    private ArrayList<String> currentlySelectedSexOrientationChoices = new ArrayList<>();
    /**
     * One launcher serves the race, ethnic background and sexual orientation pickers; the callback
     * tells the results apart by title.
     */
    private ActivityResultLauncher<Intent> multipleChoicesActivityResultLauncher;
    private final static String TAG = "ECheckinDemographicsPage";
    private OrionPatientPhone[] mPhoneArray;
    /**
     * Maps pronoun display text to its category, built from the pronoun choice entries. Its keys
     * also supply the pronoun picker's options.
     */
    private HashMap<String, String> pronounCategoryMap = new HashMap<>();

    /**
     * Constructor without a host. It sets the page id itself, and setPageView then treats the
     * context as the host activity, so the context must be of the activity type cast to there.
     */
    public ECheckinDemographicsPage(Context context, String pageId) {
        super(context);
        mPageId = pageId;
        setPageView();
    }

    /**
     * Host-aware constructor; setPageView takes the activity from the host instead of the context.
     */
    public ECheckinDemographicsPage(Context context, String pageId, WorkflowHost host) {
        super(context, pageId, host);
        setPageView();
    }

    @Override
    public void setPageView() {
        // Without a workflow host the context is cast directly, which throws ClassCastException if
        // the page was built from another kind of context.
        if (getWorkflowHost() == null)
            mActivity = (MyChartActivity) getContext();
        else
            mActivity = requireWorkflowHost().getHostActivity();

        // Identifies this page to the workflow as the demographics check-in step.
        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInDemographics.geteCheckInStepID();
        // Inflated without attaching to the container; setContentView then places the view in the
        // page.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.echeckin_demographics_view,
                getPageContainerLayout(),
                false);
        setContentView(view);
        mInstructionsTextView = view.findViewById(R.id.instructions_textview);
        mName = view.findViewById(R.id.name);
        mMrn = view.findViewById(R.id.mrn);
        et_addressLine1 = view.findViewById(R.id.shc_EcheckinAddressLine1);
        et_addressLine2 = view.findViewById(R.id.shc_EcheckinAddressLine2);
        et_city = view.findViewById(R.id.shc_EcheckinCity);
        et_state = view.findViewById(R.id.shc_EcheckinState);
        et_zipCode = view.findViewById(R.id.shc_EcheckinZipCode);
        et_mobilePhone = view.findViewById(R.id.shc_EcheckinMobile);
        et_emailAddress = view.findViewById(R.id.shc_EcheckinEmail);
        et_race = view.findViewById(R.id.shc_EcheckinRace);
        et_ethnicity = view.findViewById(R.id.shc_EcheckinEthnicity);
        et_ethnicBackground = view.findViewById(R.id.shc_EcheckinEthnicBackground);
        et_spokenLanguage = view.findViewById(R.id.shc_EcheckinSpokenLanguage);
        et_writtenLanguage = view.findViewById(R.id.shc_EcheckinWrittenLanguage);
        et_religion = view.findViewById(R.id.shc_EcheckinReligion);
        mGenderAtBirthTextView = view.findViewById(R.id.shc_biologicalSex);
        mGenderAtBirthLabel = view.findViewById(R.id.sex_atbirth_label);
        mPreferredFirstNameET = view.findViewById(R.id.preferredName);
        mNonEditablePreferredFirstNameTV = view.findViewById(R.id.noneditable_preferredName);
        mPreferredNameLabel = view.findViewById(R.id.preferred_name_label);
        mPronounsTV = view.findViewById(R.id.pronouns);
        mPronounsLabel = view.findViewById(R.id.pronouns_label);
        mGenderIdentityTV = view.findViewById(R.id.gender_identity);
        mGenderIdentityLabel = view.findViewById(R.id.gender_identity_label);
        mSexualOrientationTV = view.findViewById(R.id.sexual_orientation);
        mSexualOrientationLabel = view.findViewById(R.id.sex_orientation_label);
        til_zipCode = view.findViewById(R.id.shc_EcheckinZipCode_layout);
        til_mobilePhone = view.findViewById(R.id.shc_EcheckinMobile_layout);
        til_emailAddress = view.findViewById(R.id.shc_EcheckinEmail_layout);

        // registerForActivityResult is the AndroidX activity-result API and must run before the
        // host activity reaches STARTED. Pages of this type therefore have to be constructed while
        // that activity is being created.
        multipleChoicesActivityResultLauncher = mActivity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A null data intent, such as when the picker closes without returning
                        // data, leaves every selection unchanged.
                        Intent data = result.getData();
                        if (data != null) {
                            String title = data.getStringExtra("extra_title");
                            ArrayList<String> selectedChoices = (ArrayList<String>) data.getSerializableExtra("selected_choices");

                            // A null selection list is ignored. Otherwise the title picks which of
                            // the three selections to replace, and a title matching no constant
                            // changes nothing.
                            if (selectedChoices != null) {
                                switch (title) {
                                    case EXTRA_RACE_TITLE:
                                        // The returned list is copied so the page owns its
                                        // selection. The display joins the choices with ", ", so
                                        // [A, B] shows as "A, B". validatePage is rerun here
                                        // because these multi-select fields have no text watcher
                                        // to do it.
                                        currentlySelectedRaceChoices = new ArrayList<>(selectedChoices);
                                        et_race.setText(String.join(", ", currentlySelectedRaceChoices));
                                        validatePage();
                                        break;
                                    case EXTRA_ETHNIC_BACKGROUND_TITLE:
                                        currentlySelectedEthnicBackground = new ArrayList<>(selectedChoices);
                                        et_ethnicBackground.setText(String.join(", ", currentlySelectedEthnicBackground));
                                        validatePage();
                                        break;
                                    case EXTRA_SEXORIENTATION_TITLE:
                                        currentlySelectedSexOrientationChoices = new ArrayList<>(selectedChoices);
                                        mSexualOrientationTV.setText(String.join(", ", currentlySelectedSexOrientationChoices));
                                        validatePage();
                                        break;
                                }
                            }
                        }
                    }
                }
        );

        // Listeners are attached before setupLayout fills the fields, so the setText calls there
        // also fire the text watchers.
        setOnClickListeners();
        setTextWatcherListeners();
    }

    /**
     * Maps the selected state through the states map; a state code yields its full name.
     *
     * @return The mapped state, or an empty string if it is not in the map.
     */
    public String getState() {
        // If state holds text that matches a map value rather than a key, the value-match branch
        // of getState(String, boolean) returns that key instead of a full name.
        return getState(state, true);
    }

    /**
     * Looks up the current pronoun text in the category map. Returns null when the text is not
     * among the loaded choices, including when the map was never built because the SOGI feature is
     * off.
     */
    public String getPronounsCategory() {
        return pronounCategoryMap.get(pronouns);
    }

    /**
     * Stores the demographics and choices that the listeners read, then fills every field.
     * Watchers are already attached, so each setText here also copies text into its backing field
     * and calls validatePage. That is why patientDemographics is assigned before any field is
     * filled.
     */
    public void setupLayout(OrionPatientDemographics patientDemographics, OrionDemographicChoices demographicChoices, boolean isStandaloneMode) {
        this.isStandaloneMode = isStandaloneMode;
        this.patientDemographics = patientDemographics;
        this.demographicChoices = demographicChoices;

        mInstructionsTextView.setText(isStandaloneMode ? getResources().getString(R.string.shc_echeckinDemographicsLine1_standalone) :
                getResources().getString(R.string.shc_echeckinDemographicsLine1_echeckin));

        String mrn;
        String name = "";

        // Outside proxy context, the name and MRN come from the signed-in account. In proxy
        // context they come from the current patient and from the proxy entry matching the current
        // id, with an empty MRN if no entry matches.
        if (!WPUtil.inProxyContext()) {
            // The legal first and last names are used only when both are non-empty. For example,
            // first name "Ann" with an empty last name falls back to the account's display name.
            if (!TextUtils.isEmpty(this.patientDemographics.getLegalName().getFirstName()) && !TextUtils.isEmpty(this.patientDemographics.getLegalName().getLastName()))
                name = this.patientDemographics.getLegalName().getFirstName() + " " + this.patientDemographics.getLegalName().getLastName();
            else
                name = SHCApplication.getCurrentAccount().getUser().getPersonDetails().getName().getDisplayName();
            mrn = SHCApplication.getCurrentAccount().getMrn();
        } else {
            if (!TextUtils.isEmpty(this.patientDemographics.getLegalName().getFirstName()) && !TextUtils.isEmpty(this.patientDemographics.getLegalName().getLastName()))
                name = this.patientDemographics.getLegalName().getFirstName() + " " + this.patientDemographics.getLegalName().getLastName();
            else {
                PatientAccess currentPatient = WPUtil.getCurrentPatient();
                if (currentPatient != null)
                    name = currentPatient.getName();
            }
            OrionProxy orionProxy = SHCApplication.getCurrentAccount().getOrionProxyByAccountId(WPUtil.getWPRid());
            mrn = (orionProxy != null) ? orionProxy.getMRN() : "";
        }

        mName.setText(name);
        mMrn.setText(mrn);

        Set<WPBaseFeatureType> featureTypes = WPBaseFeatureType.filterEnabledFeatures(WPBaseFeatureType.getFeatureSet());

        // Preferred name is hidden entirely when only legal names may be shown, or when acting as
        // a proxy.
        if (featureTypes.contains(WPBaseFeatureType.OnlyShowLegalName) || WPUtil.inProxyContext()) {
            mPreferredFirstNameET.setVisibility(View.GONE);
            mPreferredNameLabel.setVisibility(View.GONE);
        } else {
            // Filled before the watcher below is attached, so loading the value runs neither the
            // character filter nor validatePage.
            mPreferredFirstNameET.setText(this.patientDemographics.getPreferredName());
            this.preferredFirstName = this.patientDemographics.getPreferredName();
            // Only field names present in this list may be edited. Here "preferredName" decides
            // between the editable field and a read-only copy.
            List<String> canEditSOGIList = new ArrayList<>(Arrays.asList(patientDemographics.getCanEditSogiFieldList()));

            if (canEditSOGIList.contains("preferredName")) {
                mPreferredFirstNameET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String enteredString = s.toString();
                        int length = enteredString.length();

                        // Accepts only letters, whitespace and the other characters in the class;
                        // any other character makes the whole text fail.
                        String expression = "^[a-zA-Z-|'\\s]*$";
                        Pattern pattern = Pattern.compile(expression);

                        // When the text fails the pattern, the last character is removed. That
                        // delete fires this watcher again, so the check repeats on the shorter
                        // text until it matches or the field is empty. For example, typing "7"
                        // after "Ann" gives "Ann7", which fails, and the delete restores "Ann".
                        if (length > 0) {
                            if (!pattern.matcher(enteredString).matches()) {
                                s.delete(length - 1, length);
                            }
                        }
                        // Stored trimmed, so spaces typed at either end are not part of the value
                        // returned by getPreferredFirstName.
                        preferredFirstName = mPreferredFirstNameET.getText().toString().trim();
                        validatePage();
                    }
                });
            } else {
                // Not editable: the preferred name is shown as plain text, or the label is hidden
                // too when there is no preferred name.
                mPreferredFirstNameET.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(this.patientDemographics.getPreferredName())) {
                    mNonEditablePreferredFirstNameTV.setText(this.patientDemographics.getPreferredName());
                    mNonEditablePreferredFirstNameTV.setVisibility(View.VISIBLE);
                } else {
                    mNonEditablePreferredFirstNameTV.setVisibility(View.GONE);
                    mPreferredNameLabel.setVisibility(View.GONE);
                }
            }
        }

        // Pronouns, gender identity and sexual orientation appear only with this feature enabled.
        // Their backing values are loaded here so isAnythingChanged can compare them later.
        if (featureTypes.contains(WPBaseFeatureType.ViewEditSexAtBirthSexualOrientationAndGenderIdentity)) {
            mPronounsTV.setText(this.patientDemographics.getPronouns());
            //Store the original pronouns so we can compare them later for the page state
            pronouns = patientDemographics.getPronouns();
            // Built before setSOGIOnClickListeners, whose pronoun picker offers the map's keys.
            createPronounCategoryMappings();
            mGenderIdentityTV.setText(this.patientDemographics.getGender());
            genderIdentity = patientDemographics.getGender();
            String[] demographicsSexOrientationList = this.patientDemographics.getSexOrientationList();

            // An empty orientation list leaves both selections as the empty lists they were
            // initialised with.
            if (demographicsSexOrientationList.length > 0) {
                originalSexOrientationChoices = new ArrayList<>(Arrays.asList(demographicsSexOrientationList));
                currentlySelectedSexOrientationChoices = new ArrayList<>(Arrays.asList(demographicsSexOrientationList));
                mSexualOrientationTV.setText(String.join(", ", currentlySelectedSexOrientationChoices));
            }

            // Edit listeners for these fields are added only after their text is set, so loading
            // does not trigger them.
            setSOGIOnClickListeners();
        } else {
            mPronounsTV.setVisibility(View.GONE);
            mPronounsLabel.setVisibility(View.GONE);
            mGenderIdentityTV.setVisibility(View.GONE);
            mGenderIdentityLabel.setVisibility(View.GONE);
            mSexualOrientationTV.setVisibility(View.GONE);
            mSexualOrientationLabel.setVisibility(View.GONE);
        }

        if (featureTypes.contains(WPBaseFeatureType.BirthSex)) {
            // Birth sex shows the legal sex only when it is non-empty and the gender-at-birth
            // value is not "Unknown" in any letter case; otherwise both the label and the value
            // are hidden.
            if (this.patientDemographics == null || (!TextUtils.isEmpty(this.patientDemographics.getLegalSex()) && !this.patientDemographics.getGenderAtBirth().equalsIgnoreCase("Unknown"))) {
                mGenderAtBirthTextView.setText(this.patientDemographics.getLegalSex());
            } else {
                mGenderAtBirthLabel.setVisibility(View.GONE);
                mGenderAtBirthTextView.setVisibility(View.GONE);
            }
        } else {
            mGenderAtBirthLabel.setVisibility(View.GONE);
            mGenderAtBirthTextView.setVisibility(View.GONE);
        }

        city = patientDemographics.getOrionAddress().getCity();
        et_city.setText(city);
        // Stored as the map key for the loaded state, or empty when the loaded value is neither a
        // key nor a value in the states map.
        state = getState(patientDemographics.getOrionAddress().getState(), false);
        et_state.setText(state);
        zipCode = patientDemographics.getOrionAddress().getZip();
        et_zipCode.setText(zipCode);

        // Only the first two address lines are loaded into the page.
        String[] addressLines = patientDemographics.getOrionAddress().getAddressLines();

        if (addressLines != null && addressLines.length > 0) {
            et_addressLine1.setText(addressLines[0]);
            addressLine1 = addressLines[0];
            if (addressLines.length > 1) {
                et_addressLine2.setText(addressLines[1]);
                addressLine2 = addressLines[1];
            }
        }

        // The list is filled before setText, so the email watcher fired by setText replaces entry
        // 0 with the same address instead of adding it a second time. A null array leaves the
        // field and emailAddress untouched.
        String[] userEMails = patientDemographics.getOrionAddress().getEmail();
        String userEMail = "";

        if (userEMails != null) {
            userEMailList.addAll(Arrays.asList(userEMails));
            if (userEMails.length != 0)
                userEMail = userEMails[0];

            et_emailAddress.setText(userEMail);
            emailAddress = userEMail;
        }

        county = patientDemographics.getOrionAddress().getCounty();

        // Only the first phone typed "Mobile", ignoring case, is loaded; other phones stay only in
        // mPhoneArray.
        mPhoneArray = patientDemographics.getOrionAddress().getPhoneArray();
        for (OrionPatientPhone phone : mPhoneArray) {
            if ("Mobile".equalsIgnoreCase(phone.getPhoneType())) {
                String newPhoneNumber = SHCValidationUtil.formatPhoneNumber(phone.getPhoneNumber());

                // setText fires the phone watcher, which stores the formatted text in mobilePhone.
                // The assignment that follows resets it to the raw number, so it equals
                // originalPhone and the freshly loaded page does not count as changed.
                et_mobilePhone.setText(newPhoneNumber);

                //Store the first item in the Mobile phones list so we can compare to this later for the page state
                mobilePhone = phone.getPhoneNumber();
                originalPhone = phone.getPhoneNumber();
                break;
            }
        }

        // Race and ethnic background each get two separate copies of the loaded array: one kept as
        // the original, one that picker results replace.
        if (this.patientDemographics.getRaces().length > 0) {
            originalRaceChoices = new ArrayList<>(Arrays.asList(this.patientDemographics.getRaces()));
            currentlySelectedRaceChoices = new ArrayList<>(Arrays.asList(this.patientDemographics.getRaces()));
            et_race.setText(String.join(", ", originalRaceChoices));
        }

        // For each single-choice field, setText fires the field's watcher, which copies the
        // displayed text back into the backing field.
        ethnicity = patientDemographics.getEthnicity();
        et_ethnicity.setText(ethnicity);

        if (this.patientDemographics.getEthnicBackground().length > 0) {
            originalEthnicBackground = new ArrayList<>(Arrays.asList(this.patientDemographics.getEthnicBackground()));
            currentlySelectedEthnicBackground = new ArrayList<>(Arrays.asList(this.patientDemographics.getEthnicBackground()));
            et_ethnicBackground.setText(String.join(", ", originalEthnicBackground));
        }

        spokenLanguage = patientDemographics.getSpokenLanguage();
        et_spokenLanguage.setText(spokenLanguage);

        writtenLanguage = patientDemographics.getWrittenLanguage();
        et_writtenLanguage.setText(writtenLanguage);

        religion = patientDemographics.getReligion();
        et_religion.setText(religion);
    }

    /**
     * Each entry must contain "|": the text before it becomes the key and the text after it the
     * category, so "X|Y" maps X to Y. An entry without "|" throws ArrayIndexOutOfBoundsException,
     * and a repeated key keeps its last category.
     */
    private void createPronounCategoryMappings() {
        if (patientDemographics.getPronounsChoiceList() != null && patientDemographics.getPronounsChoiceList().length > 0) {
            for (String pronoun : patientDemographics.getPronounsChoiceList()) {
                String[] split = pronoun.split("\\|");
                pronounCategoryMap.put(split[0], split[1]);
            }
        }
    }

    private void setOnClickListeners() {
        // The state names are read once here and captured by the click listener.
        String[] states = getResources().getStringArray(R.array.states_names);

        // Each picker hides the keyboard and opens a dialog bound to its field. The field's text
        // watcher, not this listener, updates the backing value and revalidates.
        et_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideKeyboard();
                showSingleChoiceDialog(et_state, getResources().getString(R.string.shc_echeckinSelectState), states);
            }
        });

        et_race.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideKeyboard();
                // A picker opens only when at least one choice was loaded; with none, a tap does
                // nothing.
                if (demographicChoices.getRaceChoices().length > 0) {
                    Intent intent = new Intent(getContext(), DemographicsMultiSelectActivity.class);
                    intent.putExtra("choices_list", demographicChoices.getRaceChoices());
                    // The current selection is passed so the picker starts from it. The result
                    // comes back through the callback registered in setPageView.
                    intent.putExtra("selected_choices", currentlySelectedRaceChoices);
                    // Must equal EXTRA_RACE_TITLE for the result to be routed back to the race
                    // selection.
                    intent.putExtra("extra_title", "Race");
                    multipleChoicesActivityResultLauncher.launch(intent);
                }
            }
        });

        et_ethnicity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideKeyboard();
                if (demographicChoices.getEthnicityChoices().length > 0) {
                    showSingleChoiceDialog(et_ethnicity, "Ethnicity", demographicChoices.getEthnicityChoices());
                }
            }
        });

        et_ethnicBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideKeyboard();
                if (demographicChoices.getEthnicBackgroundChoices().length > 0) {
                    Intent intent = new Intent(getContext(), DemographicsMultiSelectActivity.class);
                    intent.putExtra("choices_list", demographicChoices.getEthnicBackgroundChoices());
                    intent.putExtra("selected_choices", currentlySelectedEthnicBackground);
                    // Must equal EXTRA_ETHNIC_BACKGROUND_TITLE for the result to reach the ethnic
                    // background selection.
                    intent.putExtra("extra_title", "Ethnic Background");
                    multipleChoicesActivityResultLauncher.launch(intent);
                }
            }
        });

        et_spokenLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideKeyboard();
                if (demographicChoices.getSpokenLanguageChoices().length > 0) {
                    showSingleChoiceDialog(et_spokenLanguage, "Spoken Language", demographicChoices.getSpokenLanguageChoices());
                }
            }
        });

        et_writtenLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.hideKeyboard();
                if (demographicChoices.getWrittenLanguageChoices().length > 0) {
                    showSingleChoiceDialog(et_writtenLanguage, "Written Language", demographicChoices.getWrittenLanguageChoices());
                }
            }
        });

        et_religion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.hideKeyboard();
                if (demographicChoices.getReligionChoices().length > 0) {
                    showSingleChoiceDialog(et_religion, "Religion", demographicChoices.getReligionChoices());
                }
            }
        });
    }

    private void setSOGIOnClickListeners() {
        // Built again from the demographics. A field missing from this list keeps its plain look,
        // gets no click listener and never updates its backing value.
        List<String> canEditSOGIList = new ArrayList<>(Arrays.asList(patientDemographics.getCanEditSogiFieldList()));
        //Gender is editable only when it is in the editable SOGI field list
        if (canEditSOGIList.contains("gender")) {
            mGenderIdentityTV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shc_brightgray_border_white_bg_no_rounding));
            mGenderIdentityTV.setOnClickListener(view -> {
                mActivity.hideKeyboard();
                if (demographicChoices.getGenderIdentityChoices().length > 0) {
                    showSingleChoiceDialog(mGenderIdentityTV, getResources().getString(R.string.shc_EcheckinGenderIdentity), demographicChoices.getGenderIdentityChoices());
                }
            });
            mGenderIdentityTV.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Revalidating after each change lets standalone mode detect an edited gender
                    // identity.
                    genderIdentity = mGenderIdentityTV.getText().toString();
                    validatePage();
                }
            });
        }
        //Pronouns are editable only when they are in the editable SOGI field list
        if (canEditSOGIList.contains("pronouns")) {
            mPronounsTV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shc_brightgray_border_white_bg_no_rounding));
            mPronounsTV.setOnClickListener(view -> {
                mActivity.hideKeyboard();
                if (patientDemographics.getPronounsChoiceList().length > 0) {
                    // The options are the pronoun map's keys, which a HashMap returns in no fixed
                    // order.
                    showSingleChoiceDialog(mPronounsTV, getResources().getString(R.string.shc_EcheckinPronouns), pronounCategoryMap.keySet().toArray(new String[0]));
                }
            });
            mPronounsTV.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    pronouns = mPronounsTV.getText().toString();
                    validatePage();
                }
            });
        }
        //Sexual orientation is editable only when it is in the editable SOGI field list
        if (canEditSOGIList.contains("sexOrientationList")) {
            mSexualOrientationTV.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shc_brightgray_border_white_bg_no_rounding));
            mSexualOrientationTV.setOnClickListener(view -> {
                mActivity.hideKeyboard();
                if (demographicChoices.getSexOrientationChoices().length > 0) {
                    Intent intent = new Intent(getContext(), DemographicsMultiSelectActivity.class);
                    intent.putExtra("choices_list", demographicChoices.getSexOrientationChoices());
                    intent.putExtra("selected_choices", currentlySelectedSexOrientationChoices);
                    // The title comes from a string resource, but the callback routes it by
                    // comparing with EXTRA_SEXORIENTATION_TITLE. That resource text and the
                    // constant must match for the selection to be stored.
                    intent.putExtra("extra_title", getResources().getString(R.string.shc_EcheckinSexualOrientation));
                    multipleChoicesActivityResultLauncher.launch(intent);
                }
            });
        }
    }

    /**
     * Every watcher copies its field's text into the backing field and then calls validatePage, so
     * the page state follows each keystroke.
     */
    private void setTextWatcherListeners() {
        et_addressLine1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addressLine1 = et_addressLine1.getText().toString();
                validatePage();
            }
        });

        et_addressLine2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addressLine2 = et_addressLine2.getText().toString();
                validatePage();
            }
        });

        et_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                city = et_city.getText().toString();
                validatePage();
            }
        });

        et_state.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The backing state is whatever text the field shows; getState() later maps it
                // through the states map.
                state = et_state.getText().toString();
                validatePage();
            }
        });

        // Kept in a field so its own body can pass a reference to itself to the formatter.
        zipCodeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field is formatted first and read back afterwards, so zipCode holds the
                // formatted text.
                SHCValidationUtil.formatZipCode(et_zipCode, zipCodeTextWatcher);

                zipCode = et_zipCode.getText().toString();
                if(SHCValidationUtil.isValidZip(zipCode)) {
                    setSuccessStyle(et_zipCode);
                    til_zipCode.setError(null);
                } else {
                    setErrorStyle(et_zipCode);
                    // Empty input shows the required-field message; any other invalid input shows
                    // the invalid-zip message.
                    String msg = zipCode.isEmpty() ? getResources().getString(R.string.requiredFieldError) :
                            getResources().getString(R.string.invalidZipCodeError);
                    til_zipCode.setError(msg);
                }

                validatePage();
            }
        };

        et_zipCode.addTextChangedListener(zipCodeTextWatcher);

        // Kept in a field for the same self-reference as the zip watcher.
        mobilePhoneNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SHCValidationUtil.formatPhoneNumber(et_mobilePhone, mobilePhoneNumberTextWatcher);

                // mobilePhone takes the formatted field text. The same phone check decides both
                // the styling here and the page state in validatePage.
                mobilePhone = et_mobilePhone.getText().toString();
                if(SHCValidationUtil.isValidUsPhone(mobilePhone)) {
                    setSuccessStyle(et_mobilePhone);
                    til_mobilePhone.setError(null);
                } else {
                    setErrorStyle(et_mobilePhone);
                    String msg = mobilePhone.isEmpty() ? getResources().getString(R.string.requiredFieldError) :
                            getResources().getString(R.string.invalidPhoneError);
                    til_mobilePhone.setError(msg);
                }

                validatePage();
            }
        };

        et_mobilePhone.addTextChangedListener(mobilePhoneNumberTextWatcher);

        et_emailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a valid address updates emailAddress and entry 0 of userEMailList; while
                // the input is invalid they keep the last valid value. validatePage rereads the
                // field text, so the page still stays incomplete.
                String mail = et_emailAddress.getText().toString();
                if(SHCValidationUtil.isValidEMail(mail)) {
                    emailAddress = mail;
                    // Replacing rather than inserting keeps the list length unchanged once it has
                    // an entry; an empty list gains its first entry here.
                    if(!userEMailList.isEmpty())
                        userEMailList.remove(0);
                    userEMailList.add(0,mail);
                    setSuccessStyle(et_emailAddress);
                    til_emailAddress.setError(null);
                } else {
                    setErrorStyle(et_emailAddress);
                    String msg = mail.isEmpty() ? getResources().getString(R.string.requiredFieldError) :
                            getResources().getString(R.string.invalidEMailError);
                    til_emailAddress.setError(msg);
                }

                validatePage();
            }
        });

        et_spokenLanguage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                spokenLanguage = et_spokenLanguage.getText().toString();
                validatePage();
            }
        });

        et_writtenLanguage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                writtenLanguage = et_writtenLanguage.getText().toString();
                validatePage();
            }
        });

        et_ethnicity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ethnicity = et_ethnicity.getText().toString();
                validatePage();
            }
        });

        et_religion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                religion = et_religion.getText().toString();
                validatePage();
            }
        });
    }

    @Override
    protected ArrayList<View> getRequiredInputFields() {
        // State is absent from this list; validatePage checks it for emptiness itself.
        ArrayList<View> requiredFields = new ArrayList<>();
        requiredFields.add(et_addressLine1);
        requiredFields.add(et_city);
        requiredFields.add(et_zipCode);
        requiredFields.add(et_mobilePhone);
        requiredFields.add(et_emailAddress);

        return requiredFields;
    }

    @Override
    public ValidationResult validatePage() {
        // On top of the base result, the page is incomplete when state is empty or the phone, zip
        // or email is invalid. Otherwise it is complete in the check-in flow. In standalone mode
        // it is complete only if isAnythingChanged reports an edit, so an untouched valid page
        // stays incomplete. The base result is returned as is.
        ValidationResult result = super.validatePage();
        if (!result.mPassed || TextUtils.isEmpty(et_state.getText()) || !SHCValidationUtil.isValidUsPhone(mobilePhone) ||
                !SHCValidationUtil.isValidZip(zipCode) || !SHCValidationUtil.isValidEMail(et_emailAddress.getText().toString()))
            setPageState(PageState.Incomplete);
        else
            if (!isStandaloneMode)
                setPageState(PageState.Complete);
            else
                setPageState(isAnythingChanged() ? PageState.Complete : PageState.Incomplete);

        return result;
    }

    /**
     * Compares each backing value with the loaded demographics and returns true at the first
     * difference. Preferred name, pronouns, gender identity and orientation count only when the
     * SOGI feature is enabled.
     */
    private boolean isAnythingChanged() {
        String fullAddressLine1 = "";
        // Missing address lines or emails compare as empty strings.
        if (patientDemographics.getOrionAddress().getAddressLines() != null && patientDemographics.getOrionAddress().getAddressLines().length > 0) {
            fullAddressLine1 = patientDemographics.getOrionAddress().getAddressLines()[0];
        }
        String eMail = "";
        if (patientDemographics.getOrionAddress().getEmail() != null && patientDemographics.getOrionAddress().getEmail().length > 0) {
            eMail = patientDemographics.getOrionAddress().getEmail()[0];
        }

        Set<WPBaseFeatureType> featureTypes = WPBaseFeatureType.filterEnabledFeatures(WPBaseFeatureType.getFeatureSet());
        boolean isAnySogiFieldsVisible = featureTypes.contains(WPBaseFeatureType.ViewEditSexAtBirthSexualOrientationAndGenderIdentity);

        return !addressLine1.equals(fullAddressLine1) ||
                (patientDemographics.getOrionAddress().getAddressLines().length > 1 && !addressLine2.equals(patientDemographics.getOrionAddress().getAddressLines()[1])) ||
                (patientDemographics.getOrionAddress().getAddressLines().length <= 1 && !TextUtils.isEmpty(addressLine2)) ||
                !city.equals(patientDemographics.getOrionAddress().getCity()) ||
                !mobilePhone.equals(originalPhone) ||
                !zipCode.equals(patientDemographics.getOrionAddress().getZip()) ||
                !emailAddress.equals(eMail) ||
                !state.equals(getState(patientDemographics.getOrionAddress().getState(), false)) ||
                !ethnicity.equals(patientDemographics.getEthnicity()) ||
                !currentlySelectedEthnicBackground.equals(originalEthnicBackground) ||
                !spokenLanguage.equals(patientDemographics.getSpokenLanguage()) ||
                !writtenLanguage.equals(patientDemographics.getWrittenLanguage()) ||
                !religion.equals(patientDemographics.getReligion()) ||
                !currentlySelectedRaceChoices.equals(originalRaceChoices) ||
                (isAnySogiFieldsVisible && (!TextUtils.equals(preferredFirstName, patientDemographics.getPreferredName()) ||
                        !currentlySelectedSexOrientationChoices.equals(originalSexOrientationChoices) ||
                        !pronouns.equals(patientDemographics.getPronouns()) ||
                        !genderIdentity.equals(patientDemographics.getGender())));
    }

    /**
     * For a map entry K to V: (K, true) returns V, (K, false) returns K, and (V, either flag)
     * returns K. Text in neither gives "", and null input matches nothing. A value match keeps
     * looping, so a later key match overrides it.
     */
    private String getState(String inputState, boolean getFullState) {
        String state = "";
        // A matching state code returns its full name or the code itself; a matching full name returns its code
        for (Map.Entry<String, String> entry : SHCUtil.statesMap.entrySet()) {
            if (entry.getKey().equals(inputState)) {
                state = getFullState ? entry.getValue().toString() : entry.getKey().toString();
                break;
            } else if (inputState != null && inputState.equals(entry.getValue())) {
                state = entry.getKey().toString();
            }
        }

        return state;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns "" instead of null when no county was loaded.
     */
    public String getCounty() {
        return county != null ? county : "";
    }

    /**
     * Returns the page's own current list, not a copy, so a caller that modifies it changes the
     * page's selection.
     */
    public List<String> getEthnicBackground() {
        return currentlySelectedEthnicBackground;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getGenderIdentity() {
        return genderIdentity;
    }

    /**
     * Holds the raw loaded number until the field is edited, then the field's formatted text.
     */
    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * The phone array from the loaded address, including non-mobile numbers; edits to the mobile
     * field are not written into it.
     */
    public OrionPatientPhone[] getPhoneArray(){
        return mPhoneArray;
    }

    public String getPreferredFirstName() {
        return preferredFirstName;
    }

    /**
     * Returns the live race selection list that picker results replace.
     */
    public List<String> getRace() {
        return currentlySelectedRaceChoices;
    }

    public String getReligion() {
        return religion;
    }

    /**
     * Returns the live orientation selection, which stays empty when the SOGI feature is off.
     */
    public List<String> getSexualOrientation() {
        return currentlySelectedSexOrientationChoices;
    }

    public String getSpokenLanguage() {
        return spokenLanguage;
    }

    /**
     * Live list whose entry 0 follows the last valid address typed.
     */
    public List<String> getUserEMailList() {
        return userEMailList;
    }

    public String getWrittenLanguage() {
        return writtenLanguage;
    }

    public String getZipCode() {
        return zipCode;
    }
}
