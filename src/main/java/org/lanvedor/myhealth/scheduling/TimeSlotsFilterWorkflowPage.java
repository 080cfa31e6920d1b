/*
 * Runs a filter page for appointment timeslot searches, with controls for a date range, days of
 * the week, AM/PM, chosen providers and provider gender. setupLayout must run first: it stores the
 * incoming filter in mFilter, binds every view and seeds the page's own selection fields, and the
 * other methods read those. Listeners change either page fields (dates, days, AM/PM, gender flags)
 * or mFilter itself (team search, network filter, provider names, panel mappings), and getFilter
 * later merges both into a new filter. Provider choice happens in a separate activity started for
 * a result, whose answer returns through updateFilterWithProviders. Each change ends in
 * validatePage, which sets the page state to Complete or Incomplete.
 */
package org.lanvedor.myhealth.scheduling;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

/**
 * The user's working choices live in plain fields (dates in the text fields, selectedDays,
 * isAM/isPM, male_selected/female_selected), while mFilter keeps everything else from the incoming
 * filter.
 */
public class TimeSlotsFilterWorkflowPage extends WorkflowPage{
    boolean mIsTicketScheduling = false;
    boolean isNewPatientVisit = false;
    private SwitchCompat mProviderNetworkSwitch;
    /**
     * Set by setupLayout and edited in place by the switch listeners, the provider result and the
     * gender buttons; getFilter copies its values out again.
     */
    TimeslotsFilter mFilter;
    EditText startDateTV;
    EditText endDateTV;
    TextView dateRangeTV;
    EditText mSelectedProvidersNumber;
    Switch mExtendSearchSwitch;
    Button btn_male_gender, btn_female_gender, btn_gender_both;
    Button btn_AM;
    Button btn_PM;
    Button btn_AMPM;
    /**
     * Both gender flags true means no gender restriction; exactly one true limits providers to
     * that gender.
     */
    boolean male_selected;
    boolean female_selected;
    /**
     * Set when provider selection is opened from dispatchTouchEvent and cleared by
     * updateFilterWithProviders or by dismissal of the panel component dialog, so one press opens
     * only one selection screen.
     */
    boolean providerFilteringInProgress = false;
    /**
     * The same pattern both formats dates into the two text fields and parses them back, so the
     * fields always hold month/day/four-digit year text.
     */
    DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Filled only in the provider-count branch of setupProviderFilter; choosing both genders
     * restores the selected names from this list.
     */
    ArrayList<String> originalProviderNames = new ArrayList<>();
    /**
     * Both date fields share one picker listener, so these flags record which field opened it and
     * updateInputField writes only into that one.
     */
    boolean startDateTVClicked = false;
    boolean endDateTVClicked = false;
    ArrayList<Button> dayButtons = new ArrayList<>();
    /**
     * Both true means any time of day; the AM or PM buttons leave exactly one of them true.
     */
    boolean isAM = true;
    boolean isPM = true;
    /**
     * Shared by both date pickers: seeded from the tapped field's date before the dialog opens,
     * then overwritten with the picked year, month and day.
     */
    final Calendar myCalendar= Calendar.getInstance();
    /**
     * Holds the label texts of the selected day buttons; validatePage fails the page when this
     * list is empty.
     */
    ArrayList<String> selectedDays;

    /**
     * Fallbacks returned by getStartDate and getEndDate when a field's text cannot be parsed.
     */
    Date mInitialStartDate;
    Date mInitialEndDate;
    /**
     * Lower and upper bounds applied to both date picker dialogs.
     */
    Date mFirstAllowedDate;
    Date mLastAllowedDate;
    boolean dateSelectionInProgress = false;

    /**
     * Only inflates the layout and stores the page id; no views are bound and mFilter stays null
     * until setupLayout runs.
     */
    public TimeSlotsFilterWorkflowPage(Context context, String pageId) {
        super(context);
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageView = inflator.inflate(R.layout.schedule_timeslots_filter_view, null);
        setContentView(pageView);

        mPageId = pageId;
    }

    public void setupLayout(TimeslotsFilter filter){
        mFilter = filter;
        mIsTicketScheduling = filter.isTicketScheduling;
        // Parsing and formatting use the device's default time zone, the same zone the date
        // picker's Calendar works in, so a picked day is shown as the same day.
        df.setTimeZone(TimeZone.getDefault());

        // A copy, so toggling day buttons does not change the incoming filter's list;
        // setupDayButtons and validatePage both read it, so it must exist before they run.
        selectedDays = new ArrayList<>(mFilter.filterSelectedDays);
        setupDateInputFields(filter);

        // For a panel appointment with fixed timeslot selection the day and time-of-day controls
        // are hidden; isAM and isPM keep their default true and selectedDays keeps the incoming
        // days, so validatePage passes only if that list is non-empty.
        if(mFilter.isPanelAppt && !mFilter.isPanelTimeslotsSelectionFlexible){
            findViewById(R.id.textview_days).setVisibility(View.GONE);
            findViewById(R.id.viewgroup_days).setVisibility(View.GONE);
            findViewById(R.id.textview_time_of_day).setVisibility(View.GONE);
            findViewById(R.id.layout_time_of_day).setVisibility(View.GONE);
        }
        else{
            setupDayButtons(filter);
            setupAMPMButtons(filter);
        }

        setupProviderFilter(filter);

        // Runs last because it reads both date fields and selectedDays, which the setup steps
        // above create.
        validatePage();
    }

    /**
     * Returns the parsed field text at midnight local time, or mInitialStartDate when the text
     * does not match the pattern.
     */
    public Date getStartDate() {
        try {
            return df.parse(startDateTV.getText().toString().trim());
        } catch (ParseException e) {
            return mInitialStartDate;
        }
    }

    public Date getEndDate() {
        try {
            return df.parse(endDateTV.getText().toString().trim());
        } catch (ParseException e) {
            return mInitialEndDate;
        }
    }

    /**
     * Dates come from the fields, times and days from page state, gender from the page flags, and
     * the rest from mFilter. The provider name lists and panelData are assigned by reference, so
     * later edits to mFilter's lists also show in the returned filter, while the days list is a
     * fresh copy.
     */
    public TimeslotsFilter getFilter() {
        TimeslotsFilter filter = new TimeslotsFilter();
        filter.filterStartDate = getStartDate();
        filter.filterEndDate = getEndDate();
        filter.isAllowedAM = isAM;
        filter.isAllowedPM = isPM;
        filter.filterSelectedDays = new ArrayList<>(selectedDays);
        filter.firstAllowedDate = mFirstAllowedDate;
        filter.lastAllowedDate = mLastAllowedDate;
        filter.isTicketScheduling = mIsTicketScheduling;
        filter.isNewPatientVisit = mFilter.isNewPatientVisit;
        filter.isRescheduling = mFilter.isRescheduling;
        filter.selectedProvidersNames = mFilter.selectedProvidersNames;
        filter.allProvidersNames = mFilter.allProvidersNames;
        filter.useTeams = mFilter.useTeams;
        filter.originalUseTeams = mFilter.originalUseTeams;
        filter.filterProviderNetwork = mFilter.filterProviderNetwork;
        filter.isPanelAppt = mFilter.isPanelAppt;
        filter.isPanelTimeslotsSelectionFlexible = mFilter.isPanelTimeslotsSelectionFlexible;
        filter.currentPanelComponentIndex = mFilter.currentPanelComponentIndex;
        filter.panelData = mFilter.panelData;

        filter.maleProvidersAllowed = male_selected;
        filter.femaleProvidersAllowed = female_selected;
        filter.allOriginalProviders.addAll(mFilter.allOriginalProviders);
        return filter;
    }

    /**
     * Decides which provider controls are visible and wires the extended search, network and
     * gender controls to mFilter or the page flags.
     */
    private void setupProviderFilter(TimeslotsFilter filter){
        findViewById(R.id.filter_providers_layout).setVisibility(View.VISIBLE);

        // Extended team search is offered only for non-panel appointments whose original filter
        // used teams; its switch writes straight into mFilter.useTeams.
        if(filter.isPanelAppt || !filter.originalUseTeams){
            findViewById(R.id.layout_extended_search).setVisibility(View.GONE);
        }
        else {
            mExtendSearchSwitch = findViewById(R.id.search_switch);
            mExtendSearchSwitch.setChecked(filter.useTeams);
            mExtendSearchSwitch.setOnCheckedChangeListener((buttonView, useTeams) -> mFilter.useTeams = useTeams);
        }

        mSelectedProvidersNumber = findViewById(R.id.selected_providers);
        // No input type means no soft keyboard or typing; the field acts as a button through
        // dispatchTouchEvent.
        mSelectedProvidersNumber.setInputType(InputType.TYPE_NULL);
        // A panel appointment shows a fixed label, a reschedule or a visit that is neither ticket
        // nor new-patient hides the team switch area, and otherwise the count is shown, such as "3
        // chosen provider(s)" for three names.
        if(filter.isPanelAppt)
            mSelectedProvidersNumber.setText("Chosen provider(s)");
        else if(filter.isRescheduling || !(mIsTicketScheduling || filter.isNewPatientVisit))
            findViewById(R.id.team_switch_layout).setVisibility(View.GONE);
        else {
            originalProviderNames.addAll(ProviderDepartmentHelper.getProviderNames(filter.allOriginalProviders));
            int selectedProvidersCount = filter.getSelectedProvidersNames().size();
            mSelectedProvidersNumber.setText(selectedProvidersCount + " chosen provider(s)");
        }

        //Setting up Extended Search Description
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text1 = getContext().getResources().getString(R.string.filter_extendsearch_part1)+ " ";
        builder.append(text1);
        // The span runs from the end of the first part, including its trailing space, to the end
        // of the text, so only the second part is drawn in the semibold face.
        int start = builder.length();
        Typeface lato_bold = SHCCustomFont.fromString("sanspro_semibold", getContext());
        String text2 = getResources().getString(R.string.filter_extendsearch_part2);
        builder.append(text2);
        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(lato_bold), start, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView extendedSearchDescritionTextView = findViewById(R.id.search_description_textview);
        extendedSearchDescritionTextView.setText(builder);

        //Provider Network Filter
        ViewGroup providerNetworkFilterLayout = findViewById(R.id.provider_network_filter_layout);
        OrionSecurityProfile profile = SHCApplication.getCurrentSecurityProfile();
        // The network filter appears only when the current security profile has that security
        // point and the appointment is not a panel; otherwise mProviderNetworkSwitch stays null
        // and filterProviderNetwork is passed through unchanged.
        if(profile != null && profile.hasSecurityPoints("INSNETWORKCHECK") && !filter.isPanelAppt){
            providerNetworkFilterLayout.setVisibility(View.VISIBLE);
            mProviderNetworkSwitch = findViewById(R.id.provider_network_switch);
            mProviderNetworkSwitch.setChecked(filter.filterProviderNetwork);
            mProviderNetworkSwitch.setOnCheckedChangeListener((buttonView, filterProviderNetwork) -> mFilter.filterProviderNetwork = filterProviderNetwork);
        }

        //Provider Gender Filter
        male_selected = filter.maleProvidersAllowed;
        female_selected = filter.femaleProvidersAllowed;

        boolean hasMale = false;
        boolean hasFemale = false;
        if(filter.isPanelAppt && !filter.isPanelTimeslotsSelectionFlexible){
            findViewById(R.id.gender_selection_label).setVisibility(View.GONE);
            findViewById(R.id.gender_selection_layout).setVisibility(View.GONE);
        }
        else {
            // Gender buttons appear only when the original providers include both a "Male" and a
            // "Female" gender; if every provider is "Male", for example, the controls stay hidden.
            for (OrionAppointmentProvider el : filter.allOriginalProviders) {
                if (el.getGender().equals("Male"))
                    hasMale = true;
                if (el.getGender().equals("Female"))
                    hasFemale = true;
            }
            if (hasFemale && hasMale)
                setupProviderGenderSelectionButtons(filter);
            else {
                findViewById(R.id.gender_selection_label).setVisibility(View.GONE);
                findViewById(R.id.gender_selection_layout).setVisibility(View.GONE);
            }
        }

    }

    private void setupProviderGenderSelectionButtons(final TimeslotsFilter filter){
        btn_male_gender = findViewById(R.id.button_male);
        btn_female_gender = findViewById(R.id.button_female);
        btn_gender_both = findViewById(R.id.button_gender_both);

        male_selected = filter.maleProvidersAllowed;
        female_selected = filter.femaleProvidersAllowed;

        // When only one gender is already chosen the team switch area starts hidden, matching what
        // the single-gender buttons do on click.
        if(!(male_selected && female_selected))
            hideShowProviderSelection(false);
        adjustGenderSelection();

        btn_female_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From both genders or male-only this switches to female-only; when female-only is
                // already chosen the flags stay as they are and the controls are only refreshed.
                if(male_selected && female_selected || !female_selected){
                    female_selected = true;
                    male_selected = false;
                }
                adjustGenderSelection();
                adjustSelectedProvidersByGender();
                hideShowProviderSelection(false);
                validatePage();
            }
        });

        btn_male_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the female button: both or female-only becomes male-only, and
                // male-only stays as it is.
                if(male_selected && female_selected || !male_selected) {
                    male_selected = true;
                    female_selected = false;
                }
                adjustGenderSelection();
                adjustSelectedProvidersByGender();
                hideShowProviderSelection(false);
                validatePage();
            }
        });

        btn_gender_both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to both genders only when exactly one is chosen; in any other state the
                // flags stay unchanged.
                if(male_selected && !female_selected || !male_selected && female_selected) {
                    male_selected = true;
                    female_selected = true;
                }
                adjustGenderSelection();
                adjustSelectedProvidersByGender();
                // Unlike the single-gender buttons, choosing both may show the team switch area
                // again.
                hideShowProviderSelection(true);
                validatePage();
            }
        });
    }

    /**
     * The last branch covers male-only and also the state where neither flag is set, which
     * highlights the male button.
     */
    private void adjustGenderSelection(){
        if(female_selected && male_selected){
            setButtonAppearance(btn_gender_both, true);
            setButtonAppearance(btn_male_gender, false);
            setButtonAppearance(btn_female_gender, false);
        }
        else if(female_selected) {
            setButtonAppearance(btn_gender_both, false);
            setButtonAppearance(btn_male_gender, false);
            setButtonAppearance(btn_female_gender, true);
        }
        else{
            setButtonAppearance(btn_gender_both, false);
            setButtonAppearance(btn_male_gender, true);
            setButtonAppearance(btn_female_gender, false);
        }
    }

    private void hideShowProviderSelection(boolean show){
        if(show){
            // Uses the same condition under which setupProviderFilter shows the provider count, so
            // the team switch area reappears only where it was first shown.
            if(!mFilter.isRescheduling && (mIsTicketScheduling || mFilter.isNewPatientVisit))
                findViewById(R.id.team_switch_layout).setVisibility(View.VISIBLE);
        }
        else
            findViewById(R.id.team_switch_layout).setVisibility(View.GONE);
    }

    private void setupDateInputFields(TimeslotsFilter filter){
        mInitialStartDate = filter.filterStartDate;
        mInitialEndDate = filter.filterEndDate;
        mFirstAllowedDate = filter.firstAllowedDate;
        mLastAllowedDate = filter.lastAllowedDate;

        startDateTV = findViewById(R.id.from_date_tv);
        endDateTV = findViewById(R.id.to_date_tv);
        dateRangeTV = findViewById(R.id.date_range_label);

        // Only ticket scheduling shows the allowed range as text.
        if(filter.isTicketScheduling)
            dateRangeTV.setText("From " + df.format(mFirstAllowedDate) + " to " + df.format(mLastAllowedDate));

        // Formatting requires both initial dates to be non-null, and the click handlers below also
        // need both allowed dates.
        startDateTV.setText(df.format(mInitialStartDate));
        endDateTV.setText(df.format(mInitialEndDate));

        // One listener serves both fields; the Clicked flags set by the click handlers decide
        // which field receives the picked date.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change; the time of day left from setTime is not shown
                // because df prints only the date.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateInputField();
            }

        };

        startDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(dateSelectionInProgress)
                    return;
                dateSelectionInProgress = true;
                // Set before the dialog opens so the shared listener writes the result into the
                // start field.
                startDateTVClicked = true;
                // The picker opens on the field's current date, or on the initial start date if
                // the text cannot be parsed.
                myCalendar.setTime(getStartDate());
                DatePickerDialog dialog = new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Both pickers are limited to the allowed range, so neither date can be picked
                // outside it.
                dialog.getDatePicker().setMinDate(mFirstAllowedDate.getTime());
                dialog.getDatePicker().setMaxDate(mLastAllowedDate.getTime());
                dialog.show();
                dateSelectionInProgress = false;
            }
        });

        endDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dateSelectionInProgress)
                    return;
                dateSelectionInProgress = true;
                // Same as the start field, but flags the end field and seeds the picker from
                // getEndDate.
                endDateTVClicked = true;
                myCalendar.setTime(getEndDate());
                DatePickerDialog dialog = new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMinDate(mFirstAllowedDate.getTime());
                dialog.getDatePicker().setMaxDate(mLastAllowedDate.getTime());
                dialog.show();
                dateSelectionInProgress = false;
            }
        });

    }

    /**
     * Runs after a date is picked: it writes the formatted date into the flagged field, resets
     * that flag and revalidates, so a start date later than the end date turns the page
     * Incomplete.
     */
    private void updateInputField() {

        if(startDateTVClicked) {
            startDateTV.setText(df.format(myCalendar.getTime()));
            startDateTVClicked = false;
        }
        if(endDateTVClicked) {
            endDateTV.setText(df.format(myCalendar.getTime()));
            endDateTVClicked = false;
        }
        validatePage();
    }

    private void setupAMPMButtons(TimeslotsFilter filter){
        btn_AM = findViewById(R.id.button_am);
        btn_PM = findViewById(R.id.button_pm);
        btn_AMPM = findViewById(R.id.button_both);

        // Seeded from the incoming filter; the buttons are painted before any listener is
        // attached.
        isAM = filter.isAllowedAM;
        isPM = filter.isAllowedPM;
        adjustDayTimeButtons();

        btn_AM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From both or PM-only this becomes AM-only; when AM-only is already chosen the
                // flags stay as they are.
                if(isAM && isPM || !isAM) {
                    isAM = true;
                    isPM = false;
                }
                adjustDayTimeButtons();
                validatePage();
            }
        });

        btn_PM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the AM button: both or AM-only becomes PM-only.
                if(isAM && isPM || !isPM) {
                    isAM = false;
                    isPM = true;
                }
                adjustDayTimeButtons();
                validatePage();
            }
        });

        btn_AMPM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to both only when exactly one is chosen.
                if(isAM && !isPM || !isAM && isPM) {
                    isAM = true;
                    isPM = true;
                }
                adjustDayTimeButtons();
                validatePage();
            }
        });
    }

    /**
     * The last branch covers PM-only and also the state where neither flag is set.
     */
    private void adjustDayTimeButtons(){
        if(isAM && isPM) {
            setButtonAppearance(btn_AMPM, true);
            setButtonAppearance(btn_AM, false);
            setButtonAppearance(btn_PM, false);
        }
        else if(isAM && !isPM){
            setButtonAppearance(btn_AM, true);
            setButtonAppearance(btn_PM, false);
            setButtonAppearance(btn_AMPM, false);
        }
        else{
            setButtonAppearance(btn_PM, true);
            setButtonAppearance(btn_AM, false);
            setButtonAppearance(btn_AMPM, false);
        }
    }

    /**
     * A selected button gets a dark gray background with light text, an unselected one the
     * reverse; day buttons use the same two colors.
     */
    private void setButtonAppearance(Button button, boolean selected){
        if(selected){
            button.setBackgroundColor(getContext().getResources().getColor(R.color.shcPrimaryGray));
            button.setTextColor(getContext().getResources().getColor(R.color.shcExtraLightGrayBackground));
        }
        else {
            button.setBackgroundColor(getContext().getResources().getColor(R.color.shcExtraLightGrayBackground));
            button.setTextColor(getContext().getResources().getColor(R.color.shcPrimaryGray));
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press inside the focused provider field, this opens provider selection instead of
        // editing. providerFilteringInProgress blocks a second opening until
        // updateFilterWithProviders or the dialog's dismissal clears it. The event is always
        // passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The cast requires the hosting context to be an AppCompatActivity.
            View v = ((AppCompatActivity) getContext()).getCurrentFocus();
            if (v instanceof EditText && v == mSelectedProvidersNumber) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (outRect.contains((int)ev.getRawX(), (int)ev.getRawY()) && !providerFilteringInProgress) {
                    providerFilteringInProgress = true;
                    mSelectedProvidersNumber.requestFocus();
                    // A panel appointment with fixed timeslot selection first asks which panel
                    // component to edit; in every other case the provider activity opens at once.
                    if(mFilter.isPanelAppt && !mFilter.isPanelTimeslotsSelectionFlexible)
                        showSelectProvidersDialog();
                    else
                        showSelectProvidersActivity();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Lists one row per panel component by visit type name; tapping row i sets
     * mFilter.currentPanelComponentIndex to i and opens the provider activity for that component.
     */
    private void showSelectProvidersDialog(){
        SHCMessageDialog dialog = new SHCMessageDialog.Builder(getContext()).setTitle(getContext().getString(R.string.filter_page_show_providers_dialog_title)).showTitleImage(false).setDialogType(SHCMessageDialog.DialogType.Confirm).create();
        ListView componentsListView = dialog.getListItemView();
        List<String> itemsList = new ArrayList<>();
        for(OrionPanelBundleComponentData data : mFilter.panelData)
            itemsList.add(data.getVisitTypeName());
        componentsListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, itemsList));
        componentsListView.setOnItemClickListener((adapterView, view, i, l) -> {
            dialog.dismiss();
            mFilter.currentPanelComponentIndex = i;
            showSelectProvidersActivity();
        });
        // Clearing the flag on dismissal lets a later press on the field open selection again.
        dialog.setOnDismissListener(() -> providerFilteringInProgress = false);
        dialog.showWindow(getRootView());
    }
    /**
     * The whole mFilter is sent as an extra, so TimeslotsFilter must be a type that Intent extras
     * accept, such as Serializable or Parcelable.
     */
    private void showSelectProvidersActivity(){
        Intent intent = new Intent(getContext(), TimeSlotsFilterProvidersActivity.class);
        // The chosen provider names come back through the hosting WorkflowActivity under
        // REQUEST_CODE_TIMESLOT_PROVIDER_FILTER.
        intent.putExtra("FilterData", mFilter);
        ((WorkflowActivity) getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_TIMESLOT_PROVIDER_FILTER);
    }

    public void updateFilterWithProviders(ArrayList<String> selectedNames){
        // Cleared before the null check, so a cancelled selection also lets the field open
        // selection again.
        providerFilteringInProgress = false;
        if(selectedNames == null)
            return;
        // A regular appointment replaces the selected names and shows the count. Gender controls
        // stay visible only when every provider is still chosen: with 2 of 5 names they are
        // hidden, and with 5 of 5 they are shown.
        if(!mFilter.isPanelAppt) {
            mFilter.selectedProvidersNames.clear();
            mFilter.selectedProvidersNames.addAll(selectedNames);
            int selectedProvidersCount = mFilter.getSelectedProvidersNames().size();
            mSelectedProvidersNumber.setText(selectedProvidersCount + " chosen provider(s)");
            //Adjust male\female selection if needed
            if(selectedProvidersCount < mFilter.allProvidersNames.size()) {
                findViewById(R.id.gender_selection_label).setVisibility(View.GONE);
                findViewById(R.id.gender_selection_layout).setVisibility(View.GONE);
            }
            else{
                findViewById(R.id.gender_selection_label).setVisibility(View.VISIBLE);
                findViewById(R.id.gender_selection_layout).setVisibility(View.VISIBLE);
            }
        }
        else{
            // A negative component index means none was chosen, so the first panel component is
            // used.
            OrionPanelBundleComponentData data =
                    mFilter.currentPanelComponentIndex < 0 ?
                    mFilter.panelData.get(0) :
                            mFilter.panelData.get(mFilter.currentPanelComponentIndex);
            // Names are turned into unique provider ids, then every original mapping whose
            // provider id is among them is kept. A chosen provider listed under two departments
            // yields one id and keeps both of its mappings.
            ArrayList<String> selectedProviderIds = new ArrayList<>();
            for(OrionAppointmentProvider provider : data.getProvidersForOriginalSelectedDepartments()) {
                if(selectedNames.contains(provider.getName()) && !selectedProviderIds.contains(provider.getId()))
                    selectedProviderIds.add(provider.getId());
            }
            ArrayList<ProviderDepartmentMapping> selectedMappings =  data.getSelectedMappings();
            // The list returned by getSelectedMappings is cleared and refilled in place rather
            // than replaced.
            selectedMappings.clear();
            for(ProviderDepartmentMapping mapping : data.getOriginalSelectedMappings())
                if(selectedProviderIds.contains(mapping.getProviderId()))
                    selectedMappings.add(mapping);
            mSelectedProvidersNumber.setText("Chosen provider(s)");
        }
    }

    private void adjustSelectedProvidersByGender(){
        if(!mFilter.isPanelAppt)
            adjustProvidersByGenderRegularAppointment();
        else
            adjustProvidersByGenderPanelBundleAppointment();
    }

    /**
     * With one gender chosen, the loop removes selected names of the other genders and adds every
     * missing provider of the chosen gender, so the result is all providers of that gender
     * whatever was picked before. Both genders restores originalProviderNames, and neither leaves
     * the list as it is while the count is refreshed.
     */
    private void adjustProvidersByGenderRegularAppointment(){
        if(male_selected && !female_selected) {
            for(OrionAppointmentProvider el : mFilter.allOriginalProviders){
                if(!el.getGender().equals("Male") && mFilter.selectedProvidersNames.contains(el.getName()))
                    mFilter.selectedProvidersNames.remove(el.getName());
                if(el.getGender().equals("Male") && !mFilter.selectedProvidersNames.contains(el.getName()))
                    mFilter.selectedProvidersNames.add(el.getName());
            }
        }
        else if(!male_selected && female_selected) {
            for(OrionAppointmentProvider el : mFilter.allOriginalProviders){
                if(!el.getGender().equals("Female") && mFilter.selectedProvidersNames.contains(el.getName()))
                    mFilter.selectedProvidersNames.remove(el.getName());
                if(el.getGender().equals("Female") && !mFilter.selectedProvidersNames.contains(el.getName()))
                    mFilter.selectedProvidersNames.add(el.getName());
            }
        }
        else if(male_selected && female_selected){
            mFilter.selectedProvidersNames.clear();
            mFilter.selectedProvidersNames.addAll(originalProviderNames);
        }
        // The count is refreshed in every branch, such as "4 chosen provider(s)" after narrowing
        // to four providers.
        int selectedProvidersCount = mFilter.getSelectedProvidersNames().size();
        mSelectedProvidersNumber.setText(selectedProvidersCount + " chosen provider(s)");
    }

    /**
     * Builds provider ids for the chosen gender (all providers when both are chosen, none when
     * neither is), keeps the original mappings for those ids and replaces the component's selected
     * mappings with that new list.
     */
    private void adjustProvidersByGenderPanelBundleAppointment(){
        OrionPanelBundleComponentData data =
                mFilter.currentPanelComponentIndex < 0 ?
                        mFilter.panelData.get(0) :
                        mFilter.panelData.get(mFilter.currentPanelComponentIndex);
        ArrayList<String> selectedProviderIds = new ArrayList<>();
        for(OrionAppointmentProvider provider : data.getProvidersForOriginalSelectedDepartments()) {
            if(male_selected && !female_selected){
                if(provider.getGender().equals("Male")){
                    selectedProviderIds.add(provider.getId());
                }
            }
            else if(!male_selected && female_selected){
                if(provider.getGender().equals("Female")){
                    selectedProviderIds.add(provider.getId());
                }

            }
            else if(male_selected && female_selected){
                selectedProviderIds.add(provider.getId());
            }
        }
        ArrayList<ProviderDepartmentMapping> selectedMappings = new ArrayList<>();
        for(ProviderDepartmentMapping mapping : data.getOriginalSelectedMappings())
            if(selectedProviderIds.contains(mapping.getProviderId()))
                selectedMappings.add(mapping);
        data.setSelectedMappings(selectedMappings);
    }

    /**
     * Buttons are added Monday through Sunday; a day's selection is stored as the button's label
     * text, so entries in filterSelectedDays must match those labels exactly.
     */
    private void setupDayButtons(TimeslotsFilter filter){
        dayButtons.add((Button)findViewById(R.id.button_Mo));
        dayButtons.add((Button)findViewById(R.id.button_Tu));
        dayButtons.add((Button)findViewById(R.id.button_We));
        dayButtons.add((Button)findViewById(R.id.button_Th));
        dayButtons.add((Button)findViewById(R.id.button_Fr));
        dayButtons.add((Button)findViewById(R.id.button_Sa));
        dayButtons.add((Button)findViewById(R.id.button_Su));

        Typeface typeface = SHCCustomFont.fromString("sanspro_semibold", getContext());

        for(Button dayButton : dayButtons){
            dayButton.setTypeface(typeface);
            setDayButtonAppearance(dayButton);
            dayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button button = (Button)view;
                    String day = button.getText().toString();
                    // Each tap toggles that day's label in selectedDays and repaints only that
                    // button.
                    if(selectedDays.contains(day)) {
                        selectedDays.remove(day);
                        setDayButtonAppearance(button);
                    }
                    else {
                        selectedDays.add(day);
                        setDayButtonAppearance(button);
                    }
                    validatePage();
                }
            });
        }
    }

    private void setDayButtonAppearance(Button button){
        String day = button.getText().toString();
        if(selectedDays.contains(day)){
            button.setBackgroundColor(getContext().getResources().getColor(R.color.shcPrimaryGray));
            button.setTextColor(getContext().getResources().getColor(R.color.shcExtraLightGrayBackground));
        }
        else {
            button.setBackgroundColor(getContext().getResources().getColor(R.color.shcExtraLightGrayBackground));
            button.setTextColor(getContext().getResources().getColor(R.color.shcPrimaryGray));
        }
    }

    /**
     * The page fails when the start date is later than the end date or no day is selected; equal
     * start and end dates pass. The page state then follows mPassed.
     */
    @Override
    public ValidationResult validatePage(){
        ValidationResult result = new ValidationResult();

        if(getStartDate().compareTo(getEndDate()) > 0 || selectedDays.size() == 0)
            result.mPassed = false;

        if (result.mPassed)
            setPageState(PageState.Complete);
        else
            setPageState(PageState.Incomplete);
        return result;
    }
}
