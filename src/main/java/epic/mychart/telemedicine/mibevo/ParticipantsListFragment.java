/*
 * Shows the people in a video visit as a vertical list of rows, each with an initials avatar and a
 * name, under a title that counts the rows. The first rows are built from the view model's
 * participant map, with the local user placed first. After that, each ParticipantModel delivered
 * by the shared LiveData adds a row for a joined user not yet listed, or removes the row of one
 * who has left. Rows are matched by the user id stored as the tag of each row's container view.
 * After each change the title is recomputed from the child count, and both the Close button and
 * the back gesture post CLOSE_PARTICIPANTS_LIST to the view model.
 */
package epic.mychart.telemedicine.mibevo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.telemedicine.mibevo.model.ParticipantModel;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel.ViewModelMessageType;

import java.util.Map;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class ParticipantsListFragment extends Fragment
{
    // region Private Members
    private static final String TAG = "ParticipantsListFrag";
    /**
     * Holds one row per participant; its child count is the number shown in the title.
     */
    private LinearLayout mParticipantsList;
    private TextView mActionBarTitle;
    private VideoVisitViewModel mViewModel;
    /**
     * Held in a field so onDestroy can remove this exact observer instance.
     */
    private Observer<ParticipantModel> mParticipantsChangeObserver;
    // endregion

    //region Public Methods
    public static ParticipantsListFragment newInstance(String param1)
    {
        ParticipantsListFragment fragment = new ParticipantsListFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }
    // endregion

    // region Override Methods
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Scoping to the activity returns the same view model the chat and the activity use.
        mViewModel = new ViewModelProvider(requireActivity()).get(VideoVisitViewModel.class);

        // Each change carries a single participant rather than the whole list.
        mParticipantsChangeObserver = new Observer<ParticipantModel>()
        {
            @Override
            public void onChanged(ParticipantModel participant)
            {
                updateParticipantList(participant);
            }
        };

        // NOSENSOR keeps the screen orientation from following device rotation while this list is
        // shown.
        this.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wp_video_participants_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        setStatusBarVisibility(true);
        setupActionBar(view);
        setupParticipantList(view);
        registerBackButtonClick();
        // Registered after the list is built, so a current value delivered right away finds the
        // views ready, and isParticipantOnList keeps a joined user already built from the map from
        // getting a second row.
        mViewModel.getParticipantsListFragmentLiveData().observe(requireActivity(), mParticipantsChangeObserver);
    }

    @Override
    public void onDestroy() {
        setStatusBarVisibility(false);
        // The observer was registered with the activity as owner, so it must be removed here or it
        // would outlive this fragment.
        mViewModel.getParticipantsListFragmentLiveData().removeObserver(mParticipantsChangeObserver);
        super.onDestroy();
    }
    // endregion

    // region Helper Functions
    private void setStatusBarVisibility(boolean visibility)
    {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            SHCMiscUtilities.setStatusBarVisibility(activity, visibility);
        }
    }

    private void setupActionBar(View view)
    {
        mActionBarTitle = view.findViewById(R.id.shcactionbartitle);
        TextView cancelButton = view.findViewById(R.id.shc_account_cancel);
        TextView doneButton = view.findViewById(R.id.shc_account_nextordone);

        doneButton.setVisibility(View.GONE);
        cancelButton.setText(getString(R.string.generic_close));

        cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.shcRed));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    private void setupParticipantList(View view)
    {
        mParticipantsList = view.findViewById(R.id.participants_list_view);

        Map<String, ParticipantModel> participants = mViewModel.getParticipants();
        for (String key : participants.keySet()) {
            ParticipantModel participant = participants.get(key);
            if (participant != null) {
                // The local user is inserted at index 0 so it shows first whatever the map order;
                // others are appended in iteration order, and null entries are skipped.
                if (participant.isLocalUser()) {
                    mParticipantsList.addView(createParticipantView(participant), 0);
                } else {
                    mParticipantsList.addView(createParticipantView(participant));
                }
            }
        }

        updateTitle();
    }

    private void updateParticipantList(ParticipantModel model)
    {
        // A joined user already on the list changes nothing. A user who has not joined is removed,
        // which does nothing if no row matches, and the title is refreshed either way.
        if (model.getHasJoined()) {
            if (!isParticipantOnList(model.getUserId())) {
                mParticipantsList.addView(createParticipantView(model));
                updateTitle();
            }
        } else {
            removeParticipantView(model.getUserId());
            updateTitle();
        }
    }

    private void updateTitle()
    {
        // The count comes straight from the rows; for example, three rows format the title with 3.
        String labelText = getString(R.string.video_visit_participants_count, mParticipantsList.getChildCount());
        mActionBarTitle.setText(labelText);
    }

    private void registerBackButtonClick()
    {
        // The callback is tied to the view lifecycle, so it stops intercepting back once the view
        // is destroyed.
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
    }

    private void close()
    {
        mViewModel.setActivityData(ViewModelMessageType.CLOSE_PARTICIPANTS_LIST);
    }
    // endregion

    // region Private Methods
    private ViewGroup createParticipantView(ParticipantModel participant)
    {
        // Inflated without a parent, so the layout_ attributes on the XML root are not applied;
        // addView supplies default params instead.
        ViewGroup view = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.chat_participant_view, null);

        ViewGroup containerView = view.findViewById(com.valrorio.meridian.R.id.container);

        String name;

        if (participant.isLocalUser()) {
            // Only the local user's name is wrapped in the self-label format.
            name = getString(R.string.video_visit_self_label, participant.getName());
        } else {
            name = participant.getName();
        }

        // The user id tag on the container is the key that removeParticipantView and
        // isParticipantOnList compare against.
        containerView.setTag(participant.getUserId());

        TextView initials = containerView.findViewById(R.id.avatar_icon);
        initials.setText(participant.getInitials());
        initials.setBackgroundColor(participant.getAssignedColor());

        TextView personName = containerView.findViewById(R.id.person_name);
        personName.setText(name);

        return view;
    }

    private void removeParticipantView(String participantId)
    {
        ViewGroup child;
        ViewGroup container;
        TextView initials;
        // Scans rows in order and removes at most one, returning right away because indices shift
        // after a removal; participantId must not be null.
        for (int i = 0; i < mParticipantsList.getChildCount(); i++) {
            child = (ViewGroup)mParticipantsList.getChildAt(i);
            container = child.findViewById(com.valrorio.meridian.R.id.container);
            initials = child.findViewById(R.id.avatar_icon);

            // Rows missing either the container or the avatar view are skipped rather than
            // matched.
            if (container == null || initials == null) {
                continue;
            }

            String id = (String)container.getTag();

            if (participantId.equals(id)) {
                mParticipantsList.removeViewAt(i);
                return;
            }
        }
    }

    private boolean isParticipantOnList(String participantId)
    {
        ViewGroup container;
        for (int i = 0; i < mParticipantsList.getChildCount(); i++) {
            // The variable first holds the row and is then reused for its container; unlike
            // removal, this check does not require the avatar view.
            container = (ViewGroup)mParticipantsList.getChildAt(i);
            container = container.findViewById(com.valrorio.meridian.R.id.container);

            if (container == null) {
                continue;
            }

            String id = (String)container.getTag();

            if (participantId.equals(id)) {
                return true;
            }
        }

        return false;
    }
    // endregion
}
