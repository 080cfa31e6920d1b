/*
 * Lets the user cancel an appointment in one of two modes chosen at start. In request mode the
 * comment box and cancel button are ready at once, and only the selected appointment's DAT is
 * posted to cancelAppointmentRequest. In direct mode the fragment shows a loading view while
 * CancelAppointmentViewModel fetches linked appointments. It then builds the list of appointments
 * to cancel, shows a panel for each, and posts all their DATs to cancelAppointment. A tap on
 * cancel checks for a required comment, asks for confirmation, posts the XML from buildCancelXml,
 * and finalizeCancellation hands the cancelled DATs back to whichever activity hosts the fragment.
 */
package epic.mychart.appointments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.NoDefaultDropdown;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.WPLog;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXMLSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvedor.myhealth.futureappointmentviews.SHCPanelAppointmentView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.procedures.ProcedureMultiFragmentHostActivity;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

/**
 * A fragment to allow the user to cancel an appointment
 */
public class CancelAppointmentDialogFragment extends MyChartFragment {

    /**
     * Limit applied both by the EditText's LengthFilter and by the remaining-count label; for
     * example, 40 typed characters show "960 characters remaining".
     */
    private static final int MAX_COMMENT_LENGTH = 1000;

    private View mContentView;
    private View mLoadingView;

    private Button mCancelButton;
    /**
     * Set only when the direct-mode fetch succeeds; while it is null, the click handler never
     * requires a comment.
     */
    private LinkedAppointments mCancellationDetails;

    private NoDefaultDropdown mReasonsDropDown;

    private TextView mCommentsTitle;
    private EditText mCommentsView;
    private TextView mCharacterCountView;

    private List<CancelReason> mCancelReasons;

    ViewGroup appointmentsContainer;
    /**
     * Rebuilt on every buildCancelXml call, which runs before the post, so it is non-null by the
     * time finalizeCancellation sends it to the host.
     */
    private ArrayList<String> mCancelledDats;
    private boolean mDirect;

    private Appointment mAppointment;
    private CancelAppointmentViewModel mViewModel;
    /**
     * Filled by setupDirectCancellationLayout and read by buildCancelXml; it stays empty in
     * request mode.
     */
    private ArrayList<Appointment> allAppointmentsToCancel = new ArrayList<>();

    private TextView bannerView;
    private ViewGroup contentLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; all view lookups happen in onViewCreated.
        return inflater.inflate(R.layout.cancelappointment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CancelAppointmentDialogFragmentArgs args = CancelAppointmentDialogFragmentArgs.fromBundle(getArguments());
        // Direct mode needs both the APPTDIRCANCEL feature and the navigation argument, so a true
        // argument still gives request mode when the feature is off.
        mDirect = WPUtil.isFeatureEnabled("APPTDIRCANCEL") && args.getIsDirect();
        mAppointment = args.getAppointment();
        bannerView = view.findViewById(R.id.cancel_panels_TopBanner);
        appointmentsContainer = view.findViewById(R.id.cancel_appointments_container);
        mLoadingView = view.findViewById(R.id.loading_view);
        mContentView = view.findViewById(R.id.content_view);
        contentLayout = view.findViewById(R.id.CancelAppt_ParentLayout);

        // Read here so it can be appended to the comment text after the watcher and length filter
        // are installed.
        String signature = Storage.getUserSettingString("Preference_Signature");
        mCommentsView = view.findViewById(R.id.comments_view);
        mCommentsTitle = view.findViewById(R.id.comments_title);

        mCharacterCountView = view.findViewById(R.id.max_character_hint);

        // The remaining-character hint is visible only while the comment box has focus; INVISIBLE
        // keeps its space in the layout.
        mCommentsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mCharacterCountView.setVisibility(View.VISIBLE);
                } else {
                    mCharacterCountView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mCommentsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String val = String.valueOf(MAX_COMMENT_LENGTH - charSequence.length()) + " characters remaining";
                mCharacterCountView.setText(val);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Clearing the text fires onTextChanged, so the count is reset before the label is written
        // explicitly.
        mCommentsView.setText("");
        mCommentsView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_COMMENT_LENGTH)});
        mCharacterCountView.setText(Integer.toString(MAX_COMMENT_LENGTH) + " characters remaining");
        if (signature.length() > 0) {
            // Two blank lines come before the signature, leaving room to type above it; because
            // the watcher is attached, the count drops by the inserted length, for example a
            // 20-character signature gives 978 remaining.
            mCommentsView.setText("\n\n" + signature);
        }

        mCancelButton = view.findViewById(R.id.CancelAppt_CancelButton);
        // Direct mode leaves comment visibility to setupDirectCancellationLayout, which decides it
        // once the server's allowComments flag is known.
        if (!mDirect) {
            setBottomButtonEnabled(true);
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsTitle.setVisibility(View.VISIBLE);
        }

        // The \S pattern matches any non-whitespace character, so a comment of only spaces or
        // newlines counts as empty; a pre-filled signature with any visible character already
        // passes.
        mCancelButton.setOnClickListener((View v) -> {
            Pattern pattern = Pattern.compile("\\S");
            Matcher matcher = pattern.matcher(mCommentsView.getText().toString());
            // Cancellation details are only loaded for direct cancellations
            if (mCancellationDetails != null && mCancellationDetails.allowComments() && (mCommentsView.getText().toString() == null || !matcher.find())) {
                // Shows an error and stops here; no confirmation appears until a comment is
                // entered.
                SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(v.getContext())
                        .setTitle(getString(R.string.required_comments_title))
                        .setMessage(getString(R.string.required_comments_text))
                        .setDialogType(SHCMessageDialog.DialogType.ErrorDialog).create();
                ((MyChartActivity)requireActivity()).displayPopupMessage(messageDialog, false);
            } else {
                // Every cancellation goes through the yes/no confirmation before any request is
                // posted.
                tryCancellation();
            }
        });
        if (mDirect) {
            //hits a service call to get more details about the appointment(finding linked appointments)
            //then have an observer for the results
            startLoading();
            // Scoped to this fragment, so the view model outlives configuration changes;
            // getLinkedAppointments starts the fetch only the first time and otherwise returns the
            // same LiveData.
            mViewModel = new ViewModelProvider(this).get(CancelAppointmentViewModel.class);
            mViewModel.getLinkedAppointments(mAppointment.getDat())
                    .observe(getViewLifecycleOwner(), linkedAppointmentsCallinfo -> {
                        LinkedAppointments linkedAppointments = linkedAppointmentsCallinfo.first;
                        WPCallInformation callInfo = linkedAppointmentsCallinfo.second;

                        // On success the view model puts the result in the first slot with no call
                        // info; on failure it puts the call info in the second slot, and this
                        // branch reports it.
                        if (linkedAppointments != null) {
                            mCancellationDetails = linkedAppointments;
                            displayData();
                        } else {
                            doneLoading();
                            handleFailedTask(callInfo, true);
                        }
                    });
        }
    }
    /**
     * Hides the loader before building the layout, so the panels appear in the visible content
     * view.
     */
    private void displayData() {
        doneLoading();
        setupDirectCancellationLayout();
    }

    /**
     * A composite appointment cancels only its component appointments and ignores linked ones;
     * otherwise the selected appointment comes first, followed by its linked ones.
     */
    private void setupDirectCancellationLayout() {
        if(mCancellationDetails.allowComments()) {
            mCommentsView.setVisibility(View.VISIBLE);
            mCommentsTitle.setVisibility(View.VISIBLE);
        } else {
            mCommentsView.setVisibility(View.GONE);
            mCommentsTitle.setVisibility(View.GONE);
        }
        WPList<Appointment> appointments = mCancellationDetails.getLinkedAppointments();
        ArrayList<Appointment> appointmentList = new ArrayList<>();
        // The linked list may be null or hold no objects; in both cases only the selected
        // appointment is added.
        if (appointments != null && appointments.containsListObjects()) {
            appointmentList.addAll(appointments.getObjectList());
        }
        if (mAppointment.isCompositeAppointment()) {
            allAppointmentsToCancel.addAll(new ArrayList<Appointment>(mAppointment.getComponentAppointments()));
        } else {
            allAppointmentsToCancel.add(mAppointment);
            if (!appointmentList.isEmpty()) {
                allAppointmentsToCancel.addAll(appointmentList);
            }
        }

        // With several appointments (for example one selected plus two linked), the banner and one
        // panel per appointment are shown; a single entry shows just the selected appointment.
        if (allAppointmentsToCancel.size() > 1) {
            bannerView.setVisibility(View.VISIBLE);
            for (Appointment appt : allAppointmentsToCancel) {
                SHCPanelAppointmentView appt_view = new SHCPanelAppointmentView(getContext());
                appt_view.setupViewForCancellation(appt);
                appointmentsContainer.addView(appt_view);
            }
        } else {
            SHCPanelAppointmentView appt_view = new SHCPanelAppointmentView(getContext());
            appt_view.setupViewForCancellation(mAppointment);
            appointmentsContainer.addView(appt_view);
        }

        // The parent layout is revealed only after all panels have been added.
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Gets the WPXML used to cancel an appointment request.
     * @param reason The reason for cancelling the appointment
     * @param comment Any comment the user might have attached
     * @return A WPXML for cancelling an appointment request.
     */
    private String buildCancelXml(String reason, String comment) {
        // Any serialization exception is reported to the activity, and the caller still posts the
        // fallback return value.
        try {
            WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2010_Service);
            mCancelledDats = new ArrayList<>();
            // Only the direct path fills the DAT list. On the request path, Appointments holds
            // this appointment's DAT alone, and the DATS fragment results carry an empty list.
            if (mDirect && allAppointmentsToCancel.size() > 0) {
                for (Appointment appt : allAppointmentsToCancel) {
                    mCancelledDats.add(appt.getDat());
                }
            }

            serializer.startDocument();

            serializer.startTag("CancelAppointment");

            serializer.startTag("Appointments");
            // Direct mode sends one AppointmentToRequestCancel element per collected DAT, for
            // example three for an appointment with two linked ones; request mode always sends
            // just the selected DAT.
            for (String dat : mDirect ? mCancelledDats : Collections.singletonList(mAppointment.getDat())) {
                serializer.startTag("AppointmentToRequestCancel");
                serializer.writeTag("Dat", dat);
                serializer.endTag("AppointmentToRequestCancel");
            }
            serializer.endTag("Appointments");

            // Reason and Comment follow the Appointments element inside CancelAppointment.
            serializer.writeTag("Reason", reason);
            serializer.writeTag("Comment", comment);
            serializer.endTag("CancelAppointment");

            serializer.endDocument();

            return serializer.toString();
        } catch (Exception e) {
            WPCallInformation info = new WPCallInformation();
            info.setException(e);
            ((MyChartActivity)requireActivity()).handleFailedTask(info, false);
            return "";
        }
    }

    /**
     * Asks the user to confirm the cancellation
     */
    private void tryCancellation() {
        // Yes starts doCancelTask; No only dismisses the dialog.
        SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(getString(R.string.cancel_dlg_title))
                .setMessage(getString(R.string.cancelappt_yesnoalert))
                .setDialogType(SHCMessageDialog.DialogType.Confirm).create();

        MessageDlgButtonDescriptor yesDes = new MessageDlgButtonDescriptor();
        yesDes.title = getString(R.string.generic_yes);
        yesDes.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        yesDes.listener = (View view) ->  {
            doCancelTask();
        };


        MessageDlgButtonDescriptor noDes = new MessageDlgButtonDescriptor();
        noDes.title = getResources().getString(R.string.generic_no);
        noDes.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        noDes.listener = (View v) -> messageDialog.dismiss();

        ArrayList<MessageDlgButtonDescriptor> descriptors = new ArrayList<>();
        descriptors.add(yesDes);
        descriptors.add(noDes);

        // The buttons appear in list order: Yes (primary), then No (secondary).
        PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(requireContext(), messageDialog, descriptors);
        messageDialog.getButtonListView().setAdapter(buttonAdapter);
        messageDialog.showWindow(getView());
    }

    private void doCancelTask() {
        // Read at confirmation time, so it includes any signature text still in the box.
        String comment = mCommentsView.getText().toString();

        // The XML is built synchronously before the post; mDirect picks the endpoint to match the
        // DAT set that buildCancelXml wrote.
        new WPAsyncTask<String>((MyChartActivity)requireActivity(),
                getString(R.string.cancelappt_canceling),
                new WPAsyncListener<String>() {
                    @Override
                    public void onTaskCompleted(String response) {
                        finalizeCancellation(response);
                    }

                    @Override
                    public void onTaskFailed(WPCallInformation info) {
                        ((MyChartActivity)requireActivity()).handleFailedTask(info, false);
                    }
                }).post(mDirect ? "cancelAppointment" : "cancelAppointmentRequest",
                buildCancelXml("", comment),
                true);
    }

    /**
     * Finalizes cancellation, reporting success
     * @param response The response for the web service call
     */
    private void finalizeCancellation(String response) {
        // A null response counts as failure: it is audited, and the activity shows an alert and
        // then finishes.
        if (response != null) {
            if (mDirect) {
                Toast.makeText(requireContext(), R.string.cancelappt_directcancelconfirm, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), R.string.cancelappt_requestcancelconfirm, Toast.LENGTH_SHORT).show();
            }

            // Clears cached visit types for the current user relationship; the completion result
            // is ignored.
            OrionApi.clearVisitTypeCache(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    // do nothing
                }
            });

            // The host activity decides where the result goes; under any other host, only the
            // toast and cache clear happen.
            if (requireActivity() instanceof MainActivity) {
                ((MainActivity) requireActivity()).refreshBadgeNumbers();
                Bundle result = new Bundle();
                result.putStringArrayList("DATS", mCancelledDats);
                getParentFragmentManager().setFragmentResult("CANCEL_APPT", result);
                // Pops back to the appointments list but keeps it, so the list can receive the
                // CANCEL_APPT result.
                NavHostFragment.findNavController(this).popBackStack(R.id.appointmentsListFragment, false);
            } else if (requireActivity() instanceof ProcedureMultiFragmentHostActivity) {
                Bundle result = new Bundle();
                result.putBoolean("ProcedureLinkedAppointmentCancelled", true);
                result.putStringArrayList("DATS", mCancelledDats);
                // Posted on the activity's fragment manager under a different key, with a flag
                // alongside the DATs.
                requireActivity().getSupportFragmentManager().setFragmentResult("LinkedAppointmentCancelled", result);
            }
        } else {
            WPUtil.audit(new WPLog(WPLog.WPLogType.AppointmentCancel, WPLog.CommandActionType.Put, "failed to cancel appointment"));
            ((MyChartActivity) requireActivity()).displayOkAlertThenFinish(R.string.cancelappt_failure);
        }
    }

    /**
     * Sets the cancel button clickability.
     *
     * @param enabled Whether or not the button is enabled.
     */
    private void setBottomButtonEnabled(boolean enabled) {
        // Dimming to half opacity shows the disabled state, which setEnabled alone does not change
        // visually.
        mCancelButton.setEnabled(enabled);
        if (!enabled) {
            mCancelButton.setAlpha(0.5f);
        } else {
            mCancelButton.setAlpha(1f);
        }
    }

    /**
     * Shows the loading view and hides the content.
     */
    private void startLoading() {
        // Loading and content views are always toggled together, so exactly one of them is
        // visible.
        mLoadingView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

    /**
     * Displays the views for cancelling the appointment.
     */
    private void doneLoading() {
        mLoadingView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard when the view is torn down, so it does not stay open on the next
        // screen.
        super.onDestroyView();
        ((MyChartActivity)requireActivity()).hideKeyboard();
    }
}
