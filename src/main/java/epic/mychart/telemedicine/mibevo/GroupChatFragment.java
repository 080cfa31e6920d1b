/*
 * Shows the chat panel of a video visit. It reads message history from a VideoVisitViewModel that
 * is shared with the hosting activity, and it sends the user's typed messages back through that
 * same model. onCreate resolves the view model and the sender label, onViewCreated builds the
 * action bar, list and composer and then subscribes to message history and participant changes,
 * and onDestroy unsubscribes. The Send button is enabled only when there is text and the view
 * model reports at least two participants; this is rechecked on every edit and every participant
 * change. Both the Close button and the back gesture ask the view model to close the chat.
 */
package epic.mychart.telemedicine.mibevo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.telemedicine.mibevo.model.ParticipantModel;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.MessagePayload;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class GroupChatFragment extends Fragment implements TextWatcher
{
    // region Private Members
    private static final String TAG = "GroupChatFragment";
    /**
     * Bundle key under which newInstance stores the patient name and onCreate reads it back.
     */
    private static final String PATIENT_NAME = "patient_name";

    private RecyclerView mMessageHistoryView;
    private EditText mComposingMessage;
    private Button mSendButton;

    private VideoVisitViewModel mViewModel;
    private ChatMessageListAdapter chatMessageListAdapter;
    /**
     * Held in a field so onDestroy can remove this exact observer instance.
     */
    private Observer<ParticipantModel> mParticipantsChangeObserver;
    /**
     * The self-label string formatted with the patient name; every outgoing message uses it as its
     * sender.
     */
    private String mPatientName;
    // endregion

    // region Public Methods
    public static GroupChatFragment newInstance(String patientName)
    {
        // The name travels in the arguments bundle rather than a field, so it survives the
        // fragment being recreated.
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle args = new Bundle();
        args.putString(PATIENT_NAME, patientName);
        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region Override Methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was created by newInstance; without arguments, getArguments()
        // returns null and this line throws.
        mPatientName = getString(R.string.video_visit_self_label, getArguments().getString(PATIENT_NAME));
        // Scoping to the activity returns the same view model instance that the activity and its
        // other fragments get.
        mViewModel = new ViewModelProvider(requireActivity()).get(VideoVisitViewModel.class);
        // NOSENSOR keeps the screen orientation from following device rotation while the chat is
        // shown.
        this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // A participant change can cross the two-participant threshold, so both the hint and the
        // Send button are refreshed.
        mParticipantsChangeObserver = new Observer<ParticipantModel>() {
            @Override
            public void onChanged(ParticipantModel participantModel) {
                updateComposingMessageHintText();
                updateSendButton();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wp_video_chat_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        final Observer<List<MessagePayload>> chatObserver = new Observer<List<MessagePayload>>() {
            @Override
            public void onChanged(List<MessagePayload> messages) {
                mViewModel.markMessageRead();
                // A fresh ArrayList is submitted because ListAdapter skips submitList when given
                // the same list instance it already holds, so in-place changes would never show.
                chatMessageListAdapter.submitList(new ArrayList<>(messages),
                        new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the new list is committed, so the size is current;
                                // for example, with 5 messages it scrolls to position 4, the last
                                // row.
                                mMessageHistoryView.scrollToPosition(chatMessageListAdapter.getCurrentList().size()-1);
                            }
                        });
            }
        };

        // Views and the adapter are set up before the observe calls because LiveData can deliver
        // its current value at once to an active owner, and both observers use them.
        setStatusBarVisibility(true);
        setupActionBar(view);
        setupMessageHistory(view);
        setupComposingMessage(view);
        registerBackButtonClick();
        // The owner is the activity, not this fragment, so the observation does not end with the
        // fragment; onDestroy removes both observers explicitly.
        mViewModel.getMessageHistoryLiveData().observe(requireActivity(), chatObserver);
        mViewModel.getParticipantsListFragmentLiveData().observe(requireActivity(), mParticipantsChangeObserver);
    }

    @Override
    public void onDestroy()
    {
        // Reverts the status bar visibility that onViewCreated turned on.
        setStatusBarVisibility(false);

        // The chat observer is a local variable with no field, so this removes every observer this
        // LiveData holds under the activity owner, not only the one added here.
        mViewModel.getMessageHistoryLiveData().removeObservers(requireActivity());
        mViewModel.getParticipantsListFragmentLiveData().removeObserver(mParticipantsChangeObserver);

        super.onDestroy();
    }

    // This method is required by the TextWatcher Interface
    @Override
    public void afterTextChanged(Editable editable) {
        // Rechecks the button on every edit; for example, clearing the field after a send disables
        // it again.
        updateSendButton();
    }

    // This method is required by the TextWatcher Interface
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Unused, but required by the TextWatcher Interface
    }

    // This method is required by the TextWatcher Interface
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Unused, but required by the TextWatcher Interface
    }
    // endregion

    // region Private Methods
    private void setStatusBarVisibility(boolean visibility)
    {
        // getActivity() is null when the fragment is detached, and in that case the status bar is
        // left untouched.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            SHCMiscUtilities.setStatusBarVisibility(activity, visibility);
        }
    }

    /**
     * Reuses the shared action bar views: the title shows the chat label, the cancel view becomes
     * a red Close, and the done view is hidden.
     */
    private void setupActionBar(View view)
    {
        TextView actionBarTitle = view.findViewById(R.id.shcactionbartitle);
        TextView cancelButton = view.findViewById(R.id.shc_account_cancel);
        TextView doneButton = view.findViewById(R.id.shc_account_nextordone);

        actionBarTitle.setText(getString(R.string.video_visit_chat_label));
        cancelButton.setText(getString(R.string.generic_close));
        doneButton.setVisibility(View.GONE);

        cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.shcRed));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    private void setupMessageHistory(View view)
    {
        mMessageHistoryView = view.findViewById(R.id.message_history_view);

        // Create a new Adapter
        chatMessageListAdapter = new ChatMessageListAdapter(requireActivity());
        mMessageHistoryView.setAdapter(chatMessageListAdapter);
        mMessageHistoryView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    }

    private void setupComposingMessage(View view)
    {
        mComposingMessage = view.findViewById(R.id.compose_message_view);
        // Registers this fragment as the watcher, so its afterTextChanged drives updateSendButton.
        mComposingMessage.addTextChangedListener(this);
        // Sets the hint once up front, before any participant update has arrived.
        updateComposingMessageHintText();

        mSendButton = view.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    private void registerBackButtonClick()
    {
        // The callback is tied to the view lifecycle, so it stops intercepting back once the view
        // is destroyed; passing true enables it immediately.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
    }

    private void updateComposingMessageHintText()
    {
        // With fewer than two participants, for example only the local user, the hint says a
        // message cannot be sent.
        if (mViewModel.getParticipants().size() < 2) {
            mComposingMessage.setHint(R.string.video_visit_chat_compose_message_cannot_send_hint);
        } else {
            mComposingMessage.setHint(R.string.video_visit_chat_compose_message_hint);
        }
    }

    private void updateSendButton()
    {
        String currentComposeMessage = mComposingMessage.getText().toString();
        int participantCount = mViewModel.getParticipants().size();

        // For example, "Hi" with 1 participant gives a grey, disabled button, while "Hi" with 3
        // participants gives a teal, enabled one; empty text always disables it.
        if (TextUtils.isEmpty(currentComposeMessage) || participantCount < 2) {
            mSendButton.setTextColor(ContextCompat.getColor(getContext(), R.color.shcDarkGrey));
            mSendButton.setEnabled(false);
        } else {
            mSendButton.setTextColor(ContextCompat.getColor(getContext(), R.color.shcTeal));
            mSendButton.setEnabled(true);
        }
    }

    private void sendMessage()
    {
        String currentMessage = mComposingMessage.getText().toString();
        // Clearing the field fires afterTextChanged, which disables Send until new text is typed.
        mComposingMessage.setText("");

        MessagePayload messagePayload = new MessagePayload(mPatientName , currentMessage, 0L, false);
        // The payload is only handed to the view model; this fragment changes its list only when
        // the history LiveData delivers a new list.
        mViewModel.setSendMessagesLiveData(messagePayload);
    }

    /**
     * The host activity must be a MyChartActivity or the cast throws; closing is requested through
     * the view model instead of removing the fragment here.
     */
    private void close()
    {
        // Hide Keyboard
        ((MyChartActivity)this.requireActivity()).hideKeyboard();

        mViewModel.setActivityData(ViewModelMessageType.CLOSE_CHAT);
    }
    // endregion
}
