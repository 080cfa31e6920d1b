/*
 * Runs the appointment-type step of the scheduling workflow. The user picks a specialty, then an
 * appointment type, from two non-editable text boxes that open single-choice dialogs. Text
 * watchers on those boxes send every change through onSpecialtyChanged and
 * onAppointmentTypeChanged, then revalidate the page. The resolved specialty, appointment type and
 * scheduling index are kept in fields that the getters expose to later steps. A specialty with
 * exactly one type is resolved automatically, sometimes through a same-day offer dialog, and the
 * chosen type drives the visit message and the consent checkbox that validatePage checks.
 * setupLayout must be called after construction, since it stores the specialty list that every
 * listener reads.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.SHCUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitAppointmentType;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialties;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialty;

/**
 * Also receives the invitations prompt's click callback, which opens ticket scheduling as a
 * separate activity.
 */
public class AppointmentTypeWorkflowPage extends WorkflowPage implements AppointmentTypeInvitesPromptView.InvitationsClickedListener{
    /**
     * Blocks a second launch of the ticket-scheduling activity: it is set on launch and cleared
     * only by resetInvitationsFlag.
     */
    private boolean goingToInvitationsInProgress = false;
    private OrionVisitSpecialty mSelectedSpecialty;
    private OrionVisitSpecialties mSpecialtyList;
    private OrionVisitAppointmentType mCurrentAppointmentType;
    /**
     * Mobile schedule index of mCurrentAppointmentType; null whenever no type is resolved.
     */
    private String mCurrentSchedulingIndex;
    /**
     * Null until the specialty box first changes, which validatePage treats as no specialty
     * chosen.
     */
    private String mSelectedSpecialtyName; //text box
    private String mSelectedAppointmentName;

    private final AppointmentTypeInvitesPromptView mInvitationsPromptView;
    private final TextView mSpecialtyTitle;  //text box title
    private final TextView mTypeTitle; //text box title
    private final EditText mSpecialtyTextView;  //text box
    private final EditText mAppointmentTypeTextView; //text box
    private final RelativeLayout mAppointmentTypeLayout;
    private final RelativeLayout mConsentMessageLayout;
    private final RelativeLayout mFooterLayout;
    private final TextView mSpecialtyInfo;
    private final TextView mConsentMessage;
    private final CheckBox mConsentButton;

    /**
     * Inflates the layout and binds the views; listeners that need the specialty list are attached
     * later in setupLayout.
     */
    public AppointmentTypeWorkflowPage(Context context, String pageId) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.schedule_appttype_view, null));

        Typeface customFont = SHCCustomFont.fromString("sanspro_semibold", getContext());

        mInvitationsPromptView = findViewById(R.id.invites_prompt_view);   // The Invitations view header. Its visibility is set in setupLayout.
        mSpecialtyTitle = findViewById(R.id.title_specialty);
        mTypeTitle = findViewById(R.id.title_type);
        mSpecialtyTextView = findViewById(R.id.edit_specialty);
        mSpecialtyTextView.setTypeface(customFont);
        mAppointmentTypeTextView = findViewById(R.id.edit_appttype);
        mAppointmentTypeTextView.setTypeface(customFont);
        mAppointmentTypeLayout = findViewById(R.id.appointmentTypeLayout);
        mConsentMessageLayout = findViewById(R.id.consentMessageLayout);
        mFooterLayout = findViewById(R.id.footerLayout);
        mSpecialtyInfo = findViewById(R.id.specialty_info);
        mConsentMessage = findViewById(R.id.consentMessageText);
        mConsentButton = findViewById(R.id.consentMessageButton);
        // TYPE_NULL keeps the soft keyboard from opening, so the boxes change only through the
        // choice dialogs or through setText calls in this class.
        mSpecialtyTextView.setInputType(InputType.TYPE_NULL);
        mAppointmentTypeTextView.setInputType(InputType.TYPE_NULL);

        // Page type and id identify this page to the workflow framework.
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.AppointmentType.toString();
        mPageId = pageId;

        // Tapping the footer shows a fixed more-info message anchored to the footer.
        mFooterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SHCMessageDialog.Builder builder =
                        new SHCMessageDialog.Builder(mFooterLayout.getContext());
                builder.setTitle((getResources().getString(R.string.shc_more_info)));
                builder.setMessage(getResources().getString(R.string.shc_more_info_message));
                final SHCMessageDialog messageDialog = builder.create();
                messageDialog.showWindow(mFooterLayout);
            }
        });
    }

    /**
     * Stores the list first, then shows the invitations header only when at least one scheduling
     * ticket exists; otherwise the header is removed from the layout.
     */
    public void setupLayout(final OrionVisitSpecialties specialty)
    {
        mSpecialtyList = specialty;
        if(specialty.getSchedulingTickets().length > 0) {
            mInvitationsPromptView.setupLayout(this);
        } else {
            mInvitationsPromptView.setVisibility(View.GONE);
        }
        setupInputFields();
    }

    private void setupInputFields()
    {
        // Any change of the specialty text, from the dialog or from setText in this class, resets
        // and re-resolves the appointment state and then revalidates, so setting the text in code
        // re-enters this watcher.
        mSpecialtyTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s){
                mSelectedSpecialtyName = mSpecialtyTextView.getText().toString();
                onSpecialtyChanged(mSelectedSpecialtyName);
                validatePage();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Any change of the appointment text, including the clear done in
        // clearCurrentAppointmentDetails, re-resolves the type within the current specialty and
        // revalidates.
        mAppointmentTypeTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s){
                mSelectedAppointmentName = mAppointmentTypeTextView.getText().toString();
                onAppointmentTypeChanged(mSelectedAppointmentName);
                validatePage();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        mSpecialtyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Specialty names are offered in the order getSpecialtyNames returns them, while
                // appointment types below are sorted.
                List<String> specialties = mSpecialtyList.getSpecialtyNames();
                showSingleChoiceDialog((EditText)v, "Specialty", specialties.toArray(new String[0]));
            }
        });

        mAppointmentTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                // Appointment types are offered only once a non-empty specialty name is set;
                // before that a tap does nothing.
                if(mSelectedSpecialtyName != null && !mSelectedSpecialtyName.isEmpty())
                {
                    List<String> appointmentTypes = mSpecialtyList.getAppointmentTypesForSpecialty(mSelectedSpecialtyName);
                    // Sorts the returned list in place, so the dialog lists types alphabetically.
                    Collections.sort(appointmentTypes);

                    showSingleChoiceDialog((EditText) v, "Appointment Type", appointmentTypes.toArray(new String[0]));
                }
            }
        });

        // With exactly one specialty it is preselected; setText fires the watcher, so that
        // specialty's only appointment type may be picked automatically as well.
        if(mSpecialtyList.getVisitSpecialty().length== 1) {
            mSpecialtyTextView.setText(mSpecialtyList.getVisitSpecialty()[0].getTitle());
        }
    }

    /**
     * Tests whether the event's raw screen coordinates fall inside the view's visible rectangle in
     * global coordinates.
     */
    private boolean isTouched(View v, MotionEvent e)
    {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return r.contains((int)e.getRawX(), (int)e.getRawY());
    }

    /**
     * Called when the specialty name has changed
     * @param name Name of the specialty.
     */
    private void onSpecialtyChanged(String name)
    {
        // Order matters: resolve the specialty, clear the old type and questionnaire, then either
        // auto-pick the only type or show the appointment box for a manual choice.
        mSelectedSpecialty = mSpecialtyList.getOrionVisitSpecialty(name);
        List<String> appointmentTypes = mSpecialtyList.getAppointmentTypesForSpecialty(mSelectedSpecialtyName);
        clearCurrentAppointmentDetails();
        SchedulingDataManager.getInstance().clearQuestionnaire();
        // The choice is automatic only when the specialty has exactly one appointment type.
        if(appointmentTypes.size() == 1) {
            // If that single type allows a same-day PCP visit and gives a non-empty visit type id,
            // the user is asked first instead of the type being selected at once.
            if (mSelectedSpecialty.getOrionVisitAppointmentTypes()[0].getSamedayPCPAllowed() && mSelectedSpecialty.getOrionVisitAppointmentTypes()[0].getSamedayPCPVisitTypeId() != null && !mSelectedSpecialty.getOrionVisitAppointmentTypes()[0].getSamedayPCPVisitTypeId().equals("")) {
                displaySameDayAppointmentDialog(mSelectedSpecialty.getOrionVisitAppointmentTypes()[0].getSamedayPCPVisitTypeId());
            } else {
                mSelectedAppointmentName = appointmentTypes.get(0);
                // When the only type has the same name as the specialty, for example specialty X
                // with sole type X, the appointment box is hidden because it would repeat the
                // specialty.
                if(name.equals(mSelectedAppointmentName))
                    showAppointmentDetails(false);
                else{
                    showAppointmentDetails(true);
                    // setText fires the appointment watcher; the explicit call below also resolves
                    // the type when the box stays hidden and no text is set.
                    mAppointmentTypeTextView.setText(mSelectedAppointmentName);
                }
                onAppointmentTypeChanged(mSelectedAppointmentName);
            }
        } else{
            // Several types: show the appointment box and focus it so the user picks one.
            mAppointmentTypeLayout.setVisibility(View.VISIBLE);
            mAppointmentTypeTextView.requestFocus();
        }
    }

    /**
     * Offers the same-day visit named by sameDayVisitType, with its provider's name in bold; the
     * name stays empty if no specialty owns that visit id.
     */
    private void displaySameDayAppointmentDialog(String sameDayVisitType) {
        // create the provider string variable
        String providerName = "";
        // search through the specialities retrieved to find the one that matches

        final OrionVisitSpecialty specialty = mSpecialtyList.getSpecialtyByVisitId(sameDayVisitType);
        if(specialty != null) {
            providerName = specialty.getProviderNameForVisitId(sameDayVisitType);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(getContext().getResources().getString(R.string.sameday_message_start1));
        // The bold span runs from here to the length after the provider name is appended, so it
        // covers only that name.
        int start = sb.length();
        sb.append(providerName);
        Typeface typeface = SHCCustomFont.fromString("sanspro_bold", getContext());
        SHCMiscUtilities.CustomTypefaceSpan span = new SHCMiscUtilities.CustomTypefaceSpan(typeface);
        sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(getResources().getString(R.string.sameday_message_end));

        SHCMessageDialog.Builder builder =
                new SHCMessageDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.sameday_message_title));
        builder.setMessage(sb.toString());
        builder.applySpan(false);
        builder.showTitleImage(false);
        builder.setDialogType(SHCMessageDialog.DialogType.Confirm);
        builder.showCloseButton(false);
        final SHCMessageDialog dialog = builder.create();

        // create the yes button
        final MessageDlgButtonDescriptor yesButton = new MessageDlgButtonDescriptor();
        yesButton.title = getResources().getString(R.string.sameday_yes_btn_title);
        yesButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        yesButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set the selected specialty to be the matching one
                showAppointmentDetails(false);
                // Yes always hides the appointment box; if no specialty owns the same-day visit,
                // the selection is left unchanged.
                if(specialty == null) {
                    return;
                }
                mSelectedSpecialty = specialty;
                // setText fires the specialty watcher, so onSpecialtyChanged runs again for the
                // new specialty's title.
                mSpecialtyTextView.setText(specialty.getTitle());
                // Looks up the remembered appointment name in the new specialty; if no type has
                // that title, mCurrentAppointmentType becomes null and validation asks for a type.
                onAppointmentTypeChanged(mSelectedAppointmentName);
                validatePage();
            }
        };

        // create the no button
        final MessageDlgButtonDescriptor noButton = new MessageDlgButtonDescriptor();
        noButton.title = getResources().getString(R.string.sameday_no_btn_title);
        noButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        noButton.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No falls back to the normal single-type selection for the originally chosen
                // specialty, matching the branch in onSpecialtyChanged.
                List<String> appointmentTypes = mSpecialtyList.getAppointmentTypesForSpecialty(mSelectedSpecialtyName);
                mSelectedAppointmentName = appointmentTypes.get(0);
                if(mSelectedSpecialty.getTitle().equals(mSelectedAppointmentName))
                    showAppointmentDetails(false);
                else{
                    showAppointmentDetails(true);
                    mAppointmentTypeTextView.setText(mSelectedAppointmentName);
                }
                onAppointmentTypeChanged(mSelectedAppointmentName);
                validatePage();
            }
        };

        final ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();
        buttonList.add(yesButton);
        buttonList.add(noButton);

        // Set dialog actions
        final PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, buttonList);
        dialog.getButtonListView().setAdapter(adapter);
        dialog.showWindow(mSpecialtyInfo);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden appointment section takes no space.
     */
    private void showAppointmentDetails(boolean show){
        if(show){
            mAppointmentTypeLayout.setVisibility(View.VISIBLE);
        } else {
            mAppointmentTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a specialty is resolved. Otherwise the looked-up type is stored even when
     * null, so an unknown name clears the current type, and only a found type updates the
     * scheduling index and the info views.
     */
    private void onAppointmentTypeChanged(String name)
    {
        if(mSelectedSpecialty == null) {
            return;
        }

        mCurrentAppointmentType = mSelectedSpecialty.getAppointmentTypeFromTitle(name);

        if(mCurrentAppointmentType != null)
        {
            mCurrentSchedulingIndex = mCurrentAppointmentType.getMobileScheduleIndex();

            onAppointmentInfoChanged();
        }
    }

    /**
     * Needs a non-null mCurrentAppointmentType. Clears the questionnaire, then sets up the visit
     * message and the consent section for the current type.
     */
    private void onAppointmentInfoChanged()
    {
        SchedulingDataManager.getInstance().clearQuestionnaire();

        String message = mCurrentAppointmentType.getVisitMessage();

        // An empty visit message hides the info text completely.
        if(message.isEmpty())
        {
            mSpecialtyInfo.setVisibility(View.GONE);
        }
        else
        {
            mSpecialtyInfo.setVisibility(View.VISIBLE);
            // Link taps pass through this handler: a URL containing inside.asp, in any letter
            // case, opens the leave-scheduling dialog and counts as handled; any other URL returns
            // false.
            mSpecialtyInfo.setMovementMethod(new TextViewLinkHandler()
            {
                @Override
                public boolean onLinkClick(String url)
                {
                    String lowerUrl = url.toLowerCase();
                    if(lowerUrl.contains("inside.asp")) {
                        displayDialog();
                        return true;
                    }
                    return false;
                }
            });

            mSpecialtyInfo.setText(SHCUtil.linkifyHtml(message, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS));
        }

            //Show consent message?
            String consentMessage = mCurrentAppointmentType.getConsentMessage();
            // Consent is shown only when it is enabled and its message is non-empty; validatePage
            // applies the same two checks and also whether a response is required.
            if(mCurrentAppointmentType.getEnableConsentQuestion() && !consentMessage.isEmpty())
            {
                mConsentMessageLayout.setVisibility(View.VISIBLE);

                mConsentMessage.setMovementMethod(LinkMovementMethod.getInstance());

                mConsentMessage.setText(SHCUtil.linkifyHtml(consentMessage, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS));

                // The checkbox is cleared on every type change, so consent must be given again for
                // the new type.
                mConsentButton.setChecked(false);

                // Toggling the checkbox revalidates, so the page state follows it.
                mConsentButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        validatePage();
                    }
                });
            }
            else
            {
                mConsentMessageLayout.setVisibility(View.GONE);
            }
    }

    /**
     * The text is cleared first because its watcher may resolve a type; the fields and views are
     * reset afterwards, overwriting whatever the watcher set.
     */
    private void clearCurrentAppointmentDetails()
    {
        mAppointmentTypeTextView.setText("");
        mCurrentAppointmentType = null;
        mCurrentSchedulingIndex = null;
        mSpecialtyInfo.setVisibility(View.GONE);
        mConsentMessageLayout.setVisibility(View.GONE);
    }

    /**
     * @return Result of the validation.
     */
    @Override
    public ValidationResult validatePage()
    {
        // Checks run in order and only the first failure sets a message; when none fails, the
        // result keeps its initial state.
        ValidationResult result = new ValidationResult();

        if(mSelectedSpecialtyName == null)
        {
            result.mPassed = false;
            result.mErrorMessage = "Please select a specialty.";
        }
        else if(mCurrentAppointmentType == null)
        {
            result.mPassed = false;
            result.mErrorMessage = "Please select an appointment type.";
        }
        else if(!mCurrentAppointmentType.getSchedule())
        {
            result.mPassed = false;
            result.mErrorMessage = "Unfortunately, this appointment cannot be scheduled online. Please contact the clinic directly.";
        }
        else if(mCurrentAppointmentType.getEnableConsentQuestion() && !mCurrentAppointmentType.getConsentMessage().isEmpty() && mCurrentAppointmentType.getConsentResponseRequired() && !mConsentButton.isChecked())
        {
            result.mPassed = false;
            result.mErrorMessage = "Please agree to the consent message.";
        }

        // The page state mirrors the result, so the workflow can tell whether this step is
        // complete.
        if(result.mPassed) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return result;
    }

    /**
     * Asks whether to leave scheduling: Proceed finishes the hosting activity, and Stay has an
     * empty listener.
     */
    private void displayDialog() {

        SHCMessageDialog.Builder builder =
                new SHCMessageDialog.Builder(getContext());
        builder.setTitle((getResources()
                .getString(R.string.shc_close_scheduling_workflow_title)));
        builder.setMessage((getResources()
                .getString(R.string.shc_close_scheduling_workflow_message)));
        builder.setDialogType(SHCMessageDialog.DialogType.Confirm);
        builder.showCloseButton(false);

        final SHCMessageDialog dialog = builder.create();

        //proceed
        final MessageDlgButtonDescriptor proceedButton =
                new MessageDlgButtonDescriptor();
        proceedButton.title =
                getResources().getString(R.string.shc_proceed_button_title);
        proceedButton.buttonType =
                MessageDlgButtonDescriptor.ActionButtonType.Primary;
        proceedButton.listener =
                new View.OnClickListener() {
                    public void onClick(final View v) {
                        // The cast throws if the button's context is not a
                        // ScheduleAppointmentActivity.
                        ScheduleAppointmentActivity activity = (ScheduleAppointmentActivity)v.getContext();
                        activity.finish();
                    }
                };

        //stay
        final MessageDlgButtonDescriptor stayButton =
                new MessageDlgButtonDescriptor();
        stayButton.title =
                getResources().getString(R.string.shc_stay_button_title);
        stayButton.buttonType =
                MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        stayButton.listener =
                new View.OnClickListener() {
                    public void onClick(final View v) {

                    }
                };

        final ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();
        buttonList.add(proceedButton);
        buttonList.add(stayButton);

        // Set dialog actions
        final PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), dialog, buttonList);
        dialog.getButtonListView().setAdapter(adapter);
        dialog.showWindow(mSpecialtyInfo);
    }

    @Override
    public void onInvitationsButtonClicked() {
        if (!goingToInvitationsInProgress) {
            goingToInvitationsInProgress = true;
            Intent intent = new Intent(getContext(), TicketSchedulingActivity.class);
            ((WorkflowActivity) getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_TICKET_SCHEDULING);
        }
    }

    /**
     * Null until a type is resolved, and reset to null whenever the specialty changes.
     */
    public OrionVisitAppointmentType getCurrentAppointmentType() {return mCurrentAppointmentType;}

    public String getCurrentSchedulingIndex() {
        return mCurrentSchedulingIndex;
    }

    public OrionVisitSpecialty getSelectedSpecialty() {
        return mSelectedSpecialty;
    }

    /**
     * Until this is called after a launch, further invitation clicks are ignored.
     */
    public void resetInvitationsFlag() {
        goingToInvitationsInProgress = false;
    }
}
