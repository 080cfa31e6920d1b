/*
 * Shows one message folder (inbox, sent or drafts) as a pull-to-refresh, swipeable list backed by
 * a MessagesListViewModel. The view model loads pages through MessageService and publishes a
 * LoadResult, which this fragment copies into the adapter before toggling the loader and
 * empty-state views. Reaching the bottom asks the view model for the next page. Swiping a row
 * opens a delete confirmation, and a successful delete removes the message from the view model's
 * cache, which republishes the list. A second LiveData reports messages that became read or had
 * their tasks completed, and those rows are patched in place. onCreate must run before
 * onViewCreated, because the adapter and view model it builds are used there.
 */
package epic.mychart.messages;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.GrowableRecyclerView;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Fragment for one folder, whose value is fixed by the arguments from newInstance and read back
 * once in onCreate.
 */
public class MessagesListFragment extends MyChartFragment {

    private final List<Message> _messages = new ArrayList<>();
    private final List<IncrementalLoadingTracker> _nextMessagesFromCommunity = new ArrayList<>();
    /**
     * The adapter and the scroll listener share this container; its load-more flag is copied from
     * each LoadResult and decides whether scrolling to the bottom requests another page.
     */
    private final MessageContainer _container = new MessageContainer(_messages, null, false, _nextMessagesFromCommunity);
    private MessagesListViewModel messagesListViewModel;
    private MessageListAdapter _adapter;

    private View _loader;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private GrowableRecyclerView _messagesView;
    private EmptyStateView _emptyView;
    private MessageService.MessageFolder _messageFolder;

    /**
     * The folder is stored as its int value and rebuilt in onCreate with getEnum, which falls back
     * to INBOX when the argument is missing.
     */
    public static MessagesListFragment newInstance(@NonNull MessageService.MessageFolder messageFolder) {
        MessagesListFragment messagesListFragment = new MessagesListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(".messages.MessageService#KEY_MESSAGE_FOLDER", messageFolder.getValue());
        messagesListFragment.setArguments(arguments);
        return messagesListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _messageFolder = MessageService.MessageFolder.getEnum(requireArguments().getInt(".messages.MessageService#KEY_MESSAGE_FOLDER", MessageService.MessageFolder.INBOX.getValue()));

        // The click listener looks up the tapped message's current position, so a stale row that
        // is no longer in the submitted list opens nothing.
        _adapter = new MessageListAdapter(getContext(), _container, _messageFolder, new MessageService.OnMessageSelectListener() {
            @Override
            public void onMessageSelect(Message messageDetails, View fromElement) {
                int index = _adapter.getCurrentList().indexOf(messageDetails);
                if (index >= 0) {
                    openMessage(index);
                }
            }

            @Override
            public void onMessageLongClicked(Message messageDetails, MessageViewHolder cellViewHolder) {
            }
        });

        // The view model is scoped to the tab bar's back stack entry and keyed by folder name, so
        // each folder keeps its own cached list for as long as that entry lives, even when this
        // fragment is recreated.
        NavBackStackEntry backStackEntry = NavHostFragment.findNavController(this).getBackStackEntry(R.id.messagesTabBarFragment);
        MessageListViewModelFactory messageListViewModelFactory = new MessageListViewModelFactory(_messageFolder);
        messagesListViewModel = new ViewModelProvider(backStackEntry, messageListViewModelFactory).get(_messageFolder.name(), MessagesListViewModel.class);

        // This observer is bound to the fragment rather than its view because it is registered
        // before any view exists. The incoming message is an updated copy, so the matching row is
        // found by id rather than by identity.
        messagesListViewModel.getReadOrTaskCompletedMessage().observe(this, message -> {
            Message messageInList = null;
            for (Message messageInCurrentList : _adapter.getCurrentList()) {
                // the list may contain a null placeholder for the loading indicator
                if (messageInCurrentList != null && messageInCurrentList.getId().equals(message.getId())) {
                    messageInList = messageInCurrentList;
                    break;
                }
            }

            if (messageInList != null) {
                // Only an unread-to-read change marks the row and refreshes badge counts, so
                // repeated reports for an already-read message cause no extra badge refresh.
                if (!messageInList.getRead() && message.getRead()) {
                    markMessageAsRead(messageInList);
                    ((TitledMyChartActivity) requireActivity()).refreshBadgeNumbers();
                }

                if (messageInList.getHasIncompleteTask() && !message.getHasIncompleteTask()) {
                    tasksCompleted(messageInList);
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_msg_list_fragment, container, false);

        _loader = root.findViewById(R.id.wp_messages_Loading);
        _swipeRefreshLayout = root.findViewById(R.id.wp_messages_root);
        _messagesView = root.findViewById(R.id.wp_Messages);
        _emptyView = root.findViewById(R.id.wp_Messages_Empty);

        _swipeRefreshLayout.setOnRefreshListener(this::refreshList);
        _swipeRefreshLayout.setColorSchemeColors(requireContext().getColor(R.color.shcTeal));

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMessagesView();

        // The first getMessages call creates the LiveData and starts a full load. The view model
        // keeps paging while it has fewer than 25 cached entries. For example, a first page of 10
        // plus the loading placeholder gives 11, which is below 25, so the next page is fetched
        // automatically.
        messagesListViewModel.getMessages().observe(getViewLifecycleOwner(), new Observer<MessagesListViewModel.LoadResult>() {
            @Override
            public void onChanged(MessagesListViewModel.LoadResult loadResult) {
                // A null result is how the view model reports a failed load, so an error is shown
                // and the empty-state view stays hidden.
                if (loadResult == null) {
                    ((MyChartActivity) getActivity()).displayErrorMessage(getString(R.string.shc_messages_unable_to_retrieve),
                            getString(R.string.dialog_title_we_are_sorry), false);
                    displayData(false);
                } else {
                    // The flag is updated before the list is submitted, so a scroll-to-bottom
                    // event during the diff already sees the new value.
                    _container.setLoadMore(loadResult.isLoadMore());
                    // Copying gives the adapter a list that later edits to the view model's cached
                    // list cannot change; displayData runs only after the adapter has applied it.
                    _adapter.submitList(new ArrayList<>(loadResult.getMessages()), new Runnable() {
                        @Override
                        public void run() {
                            displayData(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Every result path ends here, which hides the loader and stops the refresh spinner. When the
     * list is empty, pull-to-refresh is re-enabled so the user can retry even without a scrollable
     * list.
     */
    private void displayData(boolean shouldShowEmptyStateView) {
        _loader.setVisibility(View.GONE);
        _swipeRefreshLayout.setRefreshing(false);
        if (isDataEmpty()) {
            _swipeRefreshLayout.setEnabled(true);
            if (shouldShowEmptyStateView) {
                setUpEmptyStateView();
                _emptyView.setVisibility(View.VISIBLE);
            } else {
                _emptyView.setVisibility(View.GONE);
            }
        } else {
            _emptyView.setVisibility(View.GONE);
        }
    }

    private boolean isDataEmpty() {
        // The view model may append a null placeholder row for the loading indicator. A list of
        // exactly one null item therefore counts as empty: an item count of 1 with a null first
        // item returns true. The && is evaluated before the ||.
        return _adapter.getItemCount() == 0 || _adapter.getItemCount() == 1 && _adapter.getCurrentList().get(0) == null;
    }

    private void setupMessagesView() {
        _messagesView.setAdapter(_adapter);
        _messagesView.addOnScrollToTopBottomListener(new GrowableRecyclerView.IOnScrollToTopBottomListener() {
            @Override
            public void onScrollToBottom() {
                // Requests overlap only if the view model allows it; loadMore returns early while
                // a load is in progress, so repeated bottom events start one fetch.
                if (_container.isLoadMore()) {
                    messagesListViewModel.loadMore();
                }
            }

            @Override
            public void onTop() {
                // Pull-to-refresh is enabled only at the top, so dragging down from mid-list
                // scrolls the list instead of reloading it.
                _swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void notOnTop() {
                _swipeRefreshLayout.setEnabled(false);
            }
        });

        // No drag directions are allowed and rows may be swiped left or right; a swipe only starts
        // the delete flow and never deletes directly.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder) {
                // Loading and empty placeholder rows hold no message, so they cannot be swiped.
                if (!(viewHolder instanceof MessageViewHolder)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is -1 when the holder is no longer bound to an adapter item, and
                // such a swipe is ignored.
                int currentPosition = viewHolder.getAdapterPosition();

                if (currentPosition >= 0) {
                    onDeleteCellVisible(_adapter.getCurrentList().get(currentPosition), (MessageViewHolder) viewHolder);
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // A negative dX means the row is moving left, and that direction is passed to the
                // holder. Only the holder's root view is translated, rather than the whole item
                // view.
                if (dX != 0) {
                    ((MessageViewHolder) viewHolder).onSwiped(dX < 0);
                }
                final View foregroundView = ((MessageViewHolder) viewHolder).getRoot();

                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }
        };

        new ItemTouchHelper(simpleCallback).attachToRecyclerView(_messagesView);
    }

    /**
     * Drafts open the compose screen with the draft id, while inbox and sent navigate to the
     * details screen. A draft with an empty id opens nothing.
     */
    private void openMessage(int position) {
        if (_messageFolder == MessageService.MessageFolder.DRAFTS) {
            String messageId = _adapter.getCurrentList().get(position).getId();

            if (!TextUtils.isEmpty(messageId)) {
                Intent intent = new Intent(getActivity(), epic.mychart.messages.ComposeActivity.class);
                intent.putExtra("fromActivity", Constants.ACTIVITY_MESSAGES_DRAFTS);
                intent.putExtra("DraftPublicId", messageId);
                startActivity(intent);
            }
        } else if (_messageFolder == MessageService.MessageFolder.INBOX || _messageFolder == MessageService.MessageFolder.SENT) {
            NavController navController = NavHostFragment.findNavController(this);

            String messageID = _adapter.getCurrentList().get(position).getId();
            // A null or empty id or organization id is normalized to an empty string before being
            // placed in the navigation arguments.
            messageID = TextUtils.isEmpty(messageID) ? "" : messageID;

            String organizationID = _adapter.getCurrentList().get(position).getOrganization().getOrganizationID();
            organizationID = TextUtils.isEmpty(organizationID) ? "" : organizationID;

            MessageDetailsFragmentArgs args =
                    new MessageDetailsFragmentArgs.Builder(messageID)
                            .setFolder(_messageFolder.getValue())
                            .setOrgId(organizationID)
                            .build();

            navController.navigate(R.id.messageDetailsFragment, args.toBundle());
        }
    }

    private void onDeleteCellVisible(final Message messageDetails, final MessageViewHolder viewHolder) {
        // Unread inbox messages are checked first, then inbox messages with open tasks. In both
        // cases deletion is refused and the swiped row is restored before the error is shown.
        if (_messageFolder == MessageService.MessageFolder.INBOX && !messageDetails.getRead()) {
            hideDeleteCell(messageDetails, viewHolder);
            ((MyChartActivity) getActivity()).displayErrorMessage(getString(R.string.messagesmenu_messagenotread), "Error", false);
        } else if (_messageFolder == MessageService.MessageFolder.INBOX && messageDetails.getHasIncompleteTask()) {
            hideDeleteCell(messageDetails, viewHolder);
            ((MyChartActivity) getActivity()).displayErrorMessage(getString(R.string.messagesmenu_messagehastask), "Error", false);
        } else {
            SHCMessageDialog confirmPopUp = new SHCMessageDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.generic_confirm))
                    .setMessage(getResources().getString(R.string.wp_message_delete_text_details))
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .create();

            MessageDlgButtonDescriptor proceedButton = new MessageDlgButtonDescriptor();
            proceedButton.title = getResources().getString(R.string.generic_delete);
            proceedButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            proceedButton.listener = new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    // Drafts are deleted by id alone, while other folders pass the whole message
                    // and folder. On success, deletedMessage updates the view model cache, which
                    // republishes the list; on failure, the row is restored.
                    if (_messageFolder == MessageService.MessageFolder.DRAFTS) {
                        MessageService.deleteDraftMessage(
                                messageDetails.getId(),
                                new MessageService.OnDraftDeletedListener() {
                                    @Override
                                    public void onDraftDeleted() {
                                        deletedMessage(messageDetails.getId());
                                    }

                                    @Override
                                    public void onDraftNotDeleted() {
                                        hideDeleteCell(messageDetails, viewHolder);
                                        ((MyChartActivity) getActivity()).displayErrorMessage(getString(R.string.messagesmenu_couldnotdelete), "Error", false);
                                    }
                                });
                    } else {
                        MessageService.deleteMessage(messageDetails, _messageFolder,
                                new MessageService.OnMessageDeleteListener() {
                                    @Override
                                    public void onMessageDeleted(String deletedPublicId) {
                                        deletedMessage(messageDetails.getId());
                                    }

                                    @Override
                                    public void onMessageNotDeleted(WPCallInformation callInfo) {
                                        hideDeleteCell(messageDetails, viewHolder);
                                        ((MyChartActivity) getActivity()).displayErrorMessage(getString(R.string.messagesmenu_couldnotdelete), "Error", false);
                                    }
                                });
                    }
                }
            };

            MessageDlgButtonDescriptor cancelButton = new MessageDlgButtonDescriptor();
            cancelButton.title = getResources().getString(R.string.generic_cancel);
            cancelButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
            cancelButton.listener = new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    // Cancelling puts the row back without any service call.
                    hideDeleteCell(messageDetails, viewHolder);
                }
            };

            ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
            buttons.add(proceedButton);
            buttons.add(cancelButton);

            PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), confirmPopUp, buttons);
            confirmPopUp.getButtonListView().setAdapter(adapter);

            // Closing the dialog by any route also restores the row, so it never stays in its
            // swiped state behind a closed dialog.
            confirmPopUp.setOnDismissListener(new SHCMessageDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideDeleteCell(messageDetails, viewHolder);
                }
            });
            confirmPopUp.showWindow(getView());
        }
    }

    /**
     * The message is changed in place and no new list is submitted, so notifyItemChanged is what
     * makes the row redraw. A message that is not found is ignored.
     */
    public void tasksCompleted(Message message) {
        int position = _adapter.getCurrentList().indexOf(message);
        if (position >= 0) {
            _adapter.getCurrentList().get(position).setHasIncompleteTask(false);
            _adapter.notifyItemChanged(position);
        }
    }

    /**
     * Like tasksCompleted, this works on the instance already in the adapter's list and redraws
     * only that row.
     */
    public void markMessageAsRead(Message message) {
        int position = _adapter.getCurrentList().indexOf(message);
        if (position >= 0) {
            _adapter.getCurrentList().get(position).setRead(true);
            _adapter.notifyItemChanged(position);
        }
    }

    /**
     * The cached instance is looked up by id; if none is found, getMessageById returns null and
     * removeMessageFromCache leaves the cache unchanged. Otherwise the view model publishes a new
     * LoadResult, and the observer resubmits the list.
     */
    public void deletedMessage(String messageId) {
        Message messageToDelete = messagesListViewModel.getMessageById(messageId);

        messagesListViewModel.removeMessageFromCache(messageToDelete);
    }

    /**
     * bringMessageCellToFront resets the holder's own view. The notifications then make the
     * recycler rebind the row, so it is drawn back in place, but only while the message is still
     * in the list.
     */
    public void hideDeleteCell(Message message, MessageViewHolder viewHolder) {
        viewHolder.bringMessageCellToFront();
        int index = _adapter.getCurrentList().indexOf(message);
        if (index >= 0) {
            _adapter.notifyItemRemoved(index);
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * The loader stays visible until the observer's displayData hides it. Clearing the adapter
     * first means an empty list is shown during the reload.
     */
    public void refreshList() {
        _loader.setVisibility(View.VISIBLE);
        _messagesView.resetStatus();
        _adapter.submitList(null);
        messagesListViewModel.loadMessagesFromScratch();
    }

    /**
     * A folder not covered by the switch leaves title and subtitle null when the view is set up.
     */
    private void setUpEmptyStateView() {
        String title = null;
        String subtitle = null;
        String emoji = String.valueOf((char) 0x67);
        switch (_messageFolder) {
            case INBOX:
                title = getString(R.string.inbox_empty_state_view_title);
                subtitle = getString(R.string.inbox_empty_state_view_description);
                break;
            case SENT:
                title = getString(R.string.sent_empty_state_view_title);
                subtitle = getString(R.string.sent_empty_state_view_description);
                break;
            case DRAFTS:
                title = getString(R.string.drafts_empty_state_view_title);
                subtitle = getString(R.string.drafts_empty_state_view_description);
                break;
        }
        _emptyView.setupView(emoji, title, subtitle);
    }
}
