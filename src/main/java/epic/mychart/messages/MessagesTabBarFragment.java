/*
 * Hosts the messages screen, where a segmented control switches among Inbox, Sent and Drafts list
 * fragments, showing one at a time in a shared container. The tabs present depend on feature
 * flags. onCreate registers a local broadcast receiver for draft events and a listener for
 * deleted-message results, and restores the chosen folder. onViewCreated then reuses or creates
 * the child lists and picks the tab layout and the first folder. setFragment swaps the visible
 * list and records it in _folder, which onSaveInstanceState persists. The compose button goes to a
 * landing screen, or through a show-once agreement screen whose result opens compose.
 */
package epic.mychart.messages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHSegmentedControl;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * Main Message fragment containing list fragments
 */
public class MessagesTabBarFragment extends MyChartFragment implements SHSegmentedControl.SHSegmentedControlListener {
    /**
     * Bundle key under which onSaveInstanceState stores the folder value of the shown list;
     * onCreate reads it back with a default of 1.
     */
    private static final String BUNDLE_KEY_SAVED_SELECTION = "savedSelection";
    /**
     * Each tag is both the label of its segment and the child fragment tag, so lists added by
     * setFragment are found again by findFragmentByTag after recreation.
     */
    private static final String INBOX_LIST_FRAGMENT_TAG = "Inbox";
    private static final String SENT_LIST_FRAGMENT_TAG = "Sent";
    private static final String DRAFTS_LIST_FRAGMENT_TAG = "Drafts";
    /**
     * Folder value of the tab to open, used as a 1-based position in Inbox, Sent, Drafts order: 1
     * opens Inbox, and subtracting 1 gives the segment index in the three-tab layout.
     */
    private int savedSelection = 1;
    /**
     * Folder whose list is currently shown, or null before the first setFragment call; setFragment
     * compares against it to skip redundant transactions, and onSaveInstanceState saves its value.
     */
    private MessageService.MessageFolder _folder;

    /**
     * Inbox and Sent stay null when their feature flag is off, and the drafts list has no flag;
     * the null checks below decide which tabs exist.
     */
    private MessagesListFragment _inboxListFragment;
    private MessagesListFragment _sentListFragment;
    private MessagesListFragment _draftsListFragment;
    private SHSegmentedControl segmentedControl;
    private View composeView;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * registerForActivityResult requires; the compose click handler launches the agreement screen
     * through it.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Leaving the agreement screen by the home button or Back finishes it without
                // setResult, giving RESULT_CANCELED, so compose is not opened.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only the agreement screen's plain AGREE result carries RequestCode
                    // REQUEST_CODE_MESSAGE_AGREEMENT_DONE. That result continues straight on to
                    // compose.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData().getIntExtra("RequestCode", 0) == Constants.REQUEST_CODE_MESSAGE_AGREEMENT_DONE) {
                            launchComposeActivity();
                        }
                    }
                }
            });

    /**
     * Receives notifications that a draft message was sent or created/changed, and refreshes
     * the affected lists.
     */
    private final BroadcastReceiver mMessageSentUpdateReceiver = new BroadcastReceiver() {
        // Every broadcast matching the filter from onCreate arrives here, and the refresh is
        // deferred to a one-shot lifecycle observer.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only refresh lists after the lifecycle transition is complete
            getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // addObserver replays lifecycle events up to the current state, so if the
                    // fragment is already created the replayed ON_CREATE targets CREATED and the
                    // refresh runs at once; ON_STOP also targets CREATED. Removing the observer
                    // first limits each broadcast to a single refresh.
                    if (event.getTargetState() == Lifecycle.State.CREATED) {
                        // Get rid of this observer.
                        getLifecycle().removeObserver(this);
                        if (intent.getAction().equals("org.lanvedor.myhealth.messages.draft_message_sent")) {
                            // isAdded skips lists that exist but were never attached by
                            // setFragment, such as a Sent list whose tab was never opened.
                            if (_sentListFragment != null && _sentListFragment.isAdded()) {
                                _sentListFragment.refreshList(); //refresh sent list
                            }
                            if (_draftsListFragment != null && _draftsListFragment.isAdded()) {
                                _draftsListFragment.refreshList(); //refresh drafts list
                            }
                        } else if (intent
                                .getAction()
                                .equals("org.lanvedor.myhealth.messages.draft_message_created_changed")) {
                            if (_draftsListFragment != null && _draftsListFragment.isAdded()) {
                                // Refresh 'Drafts' list
                                _draftsListFragment.refreshList();
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Register for messages sent notifications
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.lanvedor.myhealth.messages.draft_message_sent");
        filter.addAction("org.lanvedor.myhealth.messages.draft_message_created_changed");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive for the whole
        // fragment lifetime, including while its view is destroyed.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mMessageSentUpdateReceiver, filter);

        //If there have been a configuration change, get current folder information from the bundle
        if (savedInstanceState != null) {
            savedSelection = savedInstanceState
                    .getInt(BUNDLE_KEY_SAVED_SELECTION, 1);
            // Restoring _folder here makes the later setFragment call in onViewCreated a no-op for
            // the same folder; the recreated child fragments come back with their own shown or
            // hidden state.
            _folder = MessageService.MessageFolder.getEnum(savedSelection);
        }

        // A result posted under MSG_DELETED passes the deleted message id to the inbox list only;
        // the other lists are not told.
        getParentFragmentManager().setFragmentResultListener("MSG_DELETED", this, (requestKey, result) -> {
            if (_inboxListFragment != null && _inboxListFragment.isAdded()) {
                String deletedMessage = result.getString("DELETED_MESSAGE_ID");
                _inboxListFragment.deletedMessage(deletedMessage);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_msg_tabbar_fragment, container, false);

        segmentedControl = view.findViewById(R.id.messages_segmented_control);

        composeView = view.findViewById(R.id.messages_compose);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reuse existing list fragments, if available
        if (WPUtil.isFeatureEnabled("INBOX")) {
            // After recreation the child fragment manager has restored any list that was added;
            // reusing it avoids a second copy in the container.
            if (getChildFragmentManager().findFragmentByTag(INBOX_LIST_FRAGMENT_TAG) != null) {
                _inboxListFragment = (MessagesListFragment) getChildFragmentManager().findFragmentByTag(INBOX_LIST_FRAGMENT_TAG);
            } else {
                _inboxListFragment = MessagesListFragment.newInstance(MessageService.MessageFolder.INBOX);
            }
        }

        if (WPUtil.isFeatureEnabled("OUTBOX")) {
            if (getChildFragmentManager().findFragmentByTag(SENT_LIST_FRAGMENT_TAG) != null) {
                _sentListFragment = (MessagesListFragment) getChildFragmentManager().findFragmentByTag(SENT_LIST_FRAGMENT_TAG);
            } else {
                _sentListFragment = MessagesListFragment.newInstance(MessageService.MessageFolder.SENT);
            }
        }

        if (getChildFragmentManager().findFragmentByTag(DRAFTS_LIST_FRAGMENT_TAG) != null) {
            _draftsListFragment = (MessagesListFragment) getChildFragmentManager().findFragmentByTag(DRAFTS_LIST_FRAGMENT_TAG);
        } else {
            _draftsListFragment = MessagesListFragment.newInstance(MessageService.MessageFolder.DRAFTS);
        }

        //If configuration changed and there is a new folder, change the selected index
        if (_folder != null) {
            // _folder is non-null here only when it was restored in onCreate, so the restored
            // choice replaces the default of 1.
            savedSelection = _folder.getValue();
        }

        // Load saved selection or default to Inbox
        if (_inboxListFragment != null && _sentListFragment != null && _draftsListFragment != null) {
            // Example: a restored value of 3 shows Drafts and selects segment index 2.
            setFragment(MessageService.MessageFolder.getEnum(savedSelection));
            segmentedControl.initializeSegmentedControl(new ArrayList<>(Arrays.asList(INBOX_LIST_FRAGMENT_TAG, SENT_LIST_FRAGMENT_TAG, DRAFTS_LIST_FRAGMENT_TAG)), R.color.shcRed, savedSelection - 1, this);
        } else if (_inboxListFragment != null && _sentListFragment == null && _draftsListFragment != null) {
            setFragment(MessageService.MessageFolder.getEnum(savedSelection));
            // The index is read after setFragment has set _folder, so a shown Drafts list selects
            // segment 1 and any other folder selects 0.
            segmentedControl.initializeSegmentedControl(new ArrayList<>(Arrays.asList(INBOX_LIST_FRAGMENT_TAG, DRAFTS_LIST_FRAGMENT_TAG)), R.color.shcRed, _folder == MessageService.MessageFolder.DRAFTS ? 1 : 0, this);
        } else if (_inboxListFragment == null && _sentListFragment != null && _draftsListFragment != null) {
            // With no inbox, Sent is always opened first, replacing any restored choice, and
            // segment 0 is selected to match.
            savedSelection = 2;
            setFragment(MessageService.MessageFolder.getEnum(savedSelection));
            segmentedControl.initializeSegmentedControl(new ArrayList<>(Arrays.asList(SENT_LIST_FRAGMENT_TAG, DRAFTS_LIST_FRAGMENT_TAG)), R.color.shcRed, 0, this);
        } else if (_sentListFragment == null && _inboxListFragment == null) {
            // setFragment sets _folder, so it gets saved and later selections see Drafts as
            // current.
            setFragment(MessageService.MessageFolder.DRAFTS);
            // A lone Drafts tab is initialised without a selection index.
            segmentedControl.initializeSegmentedControl(new ArrayList<>(Collections.singletonList(DRAFTS_LIST_FRAGMENT_TAG)), R.color.shcRed, this);
        } else {
            // Any other mix of lists, such as a missing drafts list, closes the host activity.
            getActivity().finish();
        }

        composeView.setOnClickListener((clickedView) -> {
            // Mobile config decides whether compose goes to the landing screen, reached through
            // the parent fragment's NavController, or straight to the agreement or compose flow.
            if (SHCVersionUtil.getInstance().getMobileConfig().getShowMessageComposeLanding()) {
                NavDirections action = MessagesTabBarFragmentDirections.actionMessagesTabBarFragmentToMessageLandingFragment();
                NavHostFragment.findNavController(getParentFragment()).navigate(action);
            } else {
                // Get current preference to see if we should show the agreement or not
                String sp_key = SHCMiscUtilities.getSharedPreferenceShowOnceKey("show_messaging_agreement");
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
                // The show-once flag defaults to true, so the agreement appears until its AGREE
                // handler stores false under the same key.
                boolean showMessagingAgreement = sp.getBoolean(sp_key, true);
                if (showMessagingAgreement) {
                    Intent agreementIntent = new Intent(getActivity(), MessagingAgreementActivity.class);
                    agreementIntent.putExtra("showAgreeButton", true);
                    // The result returns to the activityResultLauncher callback, which opens
                    // compose only for the agreement's RequestCode.
                    activityResultLauncher.launch(agreementIntent);
                } else {
                    //launch the activity to compose a new message.
                    launchComposeActivity();
                }
            }
        });

    }

    /**
     * Launch the activity to compose a message.
     */
    private void launchComposeActivity() {
        Intent msgIntent = new Intent(getActivity(), ComposeActivity.class);
        startActivity(msgIntent);
    }

    /**
     * Shows the list for folder in wp_msg_list_container and hides the others, adding the target
     * on first use; lists are hidden rather than removed, so each keeps its state between tab
     * switches.
     */
    private void setFragment(MessageService.MessageFolder folder) {
        // A call with the folder already shown does nothing, so repeated taps on one tab commit no
        // transactions.
        if (_folder != folder) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // The target list is dereferenced without a null check, so callers pass only folders
            // whose list exists.
            if (folder == MessageService.MessageFolder.INBOX) {
                if (!_inboxListFragment.isAdded()) {
                    // Added with its tag only the first time; later calls just show it.
                    ft.add(R.id.wp_msg_list_container, _inboxListFragment, INBOX_LIST_FRAGMENT_TAG);
                }
                ft.show(_inboxListFragment);
                if (_sentListFragment != null && _sentListFragment.isAdded()) {
                    ft.hide(_sentListFragment);
                }
                if (_draftsListFragment != null && _draftsListFragment.isAdded()) {
                    ft.hide(_draftsListFragment);
                }
                ft.commit();

            } else if (folder == MessageService.MessageFolder.SENT) {
                if (!_sentListFragment.isAdded()) {
                    ft.add(R.id.wp_msg_list_container, _sentListFragment, SENT_LIST_FRAGMENT_TAG);
                }
                ft.show(_sentListFragment);
                if (_inboxListFragment != null && _inboxListFragment.isAdded()) {
                    ft.hide(_inboxListFragment);
                }
                if (_draftsListFragment != null && _draftsListFragment.isAdded()) {
                    ft.hide(_draftsListFragment);
                }
                ft.commit();

            } else if (folder == MessageService.MessageFolder.DRAFTS) {
                if (!_draftsListFragment.isAdded()) {
                    ft.add(R.id.wp_msg_list_container, _draftsListFragment, DRAFTS_LIST_FRAGMENT_TAG);
                }
                ft.show(_draftsListFragment);
                if (_inboxListFragment != null && _inboxListFragment.isAdded()) {
                    ft.hide(_inboxListFragment);
                }
                if (_sentListFragment != null && _sentListFragment.isAdded()) {
                    ft.hide(_sentListFragment);
                }
                ft.commit();
            }
            // Recorded after the commit so the next call and onSaveInstanceState see the new
            // folder.
            _folder = folder;
        }
    }

    @Override
    public void onSegmentSelectionChanged(int selectedIndex) {
        MessageService.MessageFolder dataTabSelected = null;

        // With both Inbox and Sent present, the three tabs map straight to folder values: index 0
        // becomes 1 (Inbox) and index 2 becomes 3 (Drafts).
        if (_sentListFragment != null && _inboxListFragment != null) {
            dataTabSelected = MessageService.MessageFolder.getEnum(selectedIndex + 1);
        } else if (selectedIndex == 1) {
            dataTabSelected = MessageService.MessageFolder.DRAFTS;
        } else if (_sentListFragment == null && _inboxListFragment != null) {
            dataTabSelected = MessageService.MessageFolder.INBOX;
        } else if (_sentListFragment != null && _inboxListFragment == null) {
            dataTabSelected = MessageService.MessageFolder.SENT;
        }

        if (dataTabSelected != null && dataTabSelected == MessageService.MessageFolder.INBOX) {
            setFragment(MessageService.MessageFolder.INBOX);
        } else if (dataTabSelected != null && dataTabSelected == MessageService.MessageFolder.SENT) {
            setFragment(MessageService.MessageFolder.SENT);
        } else if (dataTabSelected != null && dataTabSelected == MessageService.MessageFolder.DRAFTS) {
            setFragment(MessageService.MessageFolder.DRAFTS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save the current tab selection
        if (_folder != null) {
            // Nothing is written while _folder is null, so onCreate then falls back to 1.
            outState.putInt(BUNDLE_KEY_SAVED_SELECTION, _folder.getValue());
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would keep getting
        // broadcasts after the fragment is destroyed.
        super.onDestroy();

        // Unregister for messages sent notifications
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(
                mMessageSentUpdateReceiver);
    }

}
