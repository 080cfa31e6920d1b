package epic.mychart.messages;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-folder message cache and paging state, kept outside the fragment lifecycle.
 */
public class MessagesListViewModel extends ViewModel {
    /**
     * After a first load or a page, more pages are fetched automatically until this many entries
     * are cached or the server reports no more.
     */
    private static final int NUM_MESSAGES_TO_LOAD = 25;
    private final List<IncrementalLoadingTracker> mNextMessagesFromCommunity = new ArrayList<>();
    private final List<Message> mCachedMessages = new ArrayList<>();
    private final MessageService.MessageFolder mMessageFolder;
    private MutableLiveData<LoadResult> mLoadResult;
    private String mNextMessage;
    private boolean mLoadMore;
    private boolean mLoadInProgress;

    private MutableLiveData<Message> mReadOrTaskCompletedMessageLiveData;

    public MessagesListViewModel(MessageService.MessageFolder messageFolder) {
        mMessageFolder = messageFolder;
    }

    /**
     * Get all the cached messages in Live Data format so the data is persisted outside a Fragment's lifecycle
     */
    public LiveData<LoadResult> getMessages() {
        // The first call starts the initial load; later calls return the same LiveData without
        // reloading.
        if (mLoadResult == null) {
            mLoadResult = new MutableLiveData<>();
            loadMessagesFromScratch();
        }
        return mLoadResult;
    }

    /**
     * Loads a complete list of messages, replacing the cached messages
     */
    public void loadMessagesFromScratch() {
        // Callers must call getMessages first: the callbacks post to mLoadResult, which is null
        // until then. The flag is set so loadMore waits for this load.
        mLoadInProgress = true;
        MessageService.loadMessages(null, null, mMessageFolder, new MessageService.OnMessagesLoadListener() {
            @Override
            public void onMessagesLoaded(WPList<Message> messages, List<IncrementalLoadingTracker> nextMessagesForIncrementalLoad, List<OrganizationInfo> organizations) {
                // The old cache is kept until new data arrives, so a failed refresh leaves it
                // unchanged.
                mCachedMessages.clear();

                postLoadProcess(messages, nextMessagesForIncrementalLoad);

                if (needLoadMore()) {
                    loadMore();
                }
            }

            @Override
            public void onMessagesNotLoaded(WPCallInformation callInfo) {
                mLoadInProgress = false;
                // Null signals failure. The flag is cleared so a later loadMore or refresh can
                // retry.
                mLoadResult.setValue(null);
            }
        });
    }

    /**
     * Loads the next page of messages
     */
    public void loadMore() {
        // Only one page request runs at a time; extra scroll-to-bottom calls are dropped.
        if (mLoadInProgress) {
            return;
        }

        mLoadInProgress = true;
        MessageService.loadMessages(mNextMessage, mNextMessagesFromCommunity, mMessageFolder, new MessageService.OnMessagesLoadListener() {
            @Override
            public void onMessagesLoaded(WPList<Message> messages, List<IncrementalLoadingTracker> nextMessagesForIncrementalLoad, List<OrganizationInfo> organizations) {
                // Remove the messages progress indicator. This is being used to show the progress indicator while
                // the next page of messages is being fetched
                if (mCachedMessages.get(mCachedMessages.size() - 1) == null) {
                    mCachedMessages.remove(mCachedMessages.size() - 1);
                }
                // The placeholder is removed before appending, so at most one null stays, always
                // last.
                postLoadProcess(messages, nextMessagesForIncrementalLoad);

                if (needLoadMore()) {
                    loadMore();
                }
            }

            @Override
            public void onMessagesNotLoaded(WPCallInformation callInfo) {
                mLoadInProgress = false;
                mLoadResult.setValue(null);
            }
        });
    }

    /**
     * Notify views when a message becomes read or its task is marked as complete.
     */
    public LiveData<Message> getReadOrTaskCompletedMessage() {
        if (mReadOrTaskCompletedMessageLiveData == null) {
            mReadOrTaskCompletedMessageLiveData = new MutableLiveData<>();
        }
        return mReadOrTaskCompletedMessageLiveData;
    }

    /**
     * Set a read message or a message when its task is marked as complete so views are notified of the change
     * @param message updated instance of a message that is already in the currently cached messages
     */
    public void setReadOrTaskCompletedMessage(Message message) {
        // getReadOrTaskCompletedMessage must have been called first, or the LiveData is still
        // null.
        mReadOrTaskCompletedMessageLiveData.setValue(message);
    }

    /**
     * Retrieve a message from the cache using its public id
     *
     * @param messageId public id of the message to get
     * @return message if found, `null` otherwise
     */
    public Message getMessageById(String messageId) {
        for (Message message : mCachedMessages) {
            if (message != null && message.getId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Removes message from the list of cached messages
     *
     * @param messageToDelete message to delete from list of cached messages
     */
    public void removeMessageFromCache(Message messageToDelete) {
        // A message that is not cached leaves the list as it is.
        if (messageToDelete == null) {
            return;
        }
        mCachedMessages.remove(messageToDelete);
        // Republishes the same list instance; observers must copy it before diffing.
        mLoadResult.setValue(new LoadResult(mCachedMessages, mNextMessage, mNextMessagesFromCommunity, mLoadMore));
    }

    private boolean needLoadMore() {
        // The trailing null counts toward the size. With mLoadMore true and 10 entries, another
        // page is fetched; at 25 or more, paging waits for the user to scroll to the bottom.
        return mLoadMore && mCachedMessages.size() < NUM_MESSAGES_TO_LOAD;
    }

    private void postLoadProcess(WPList<Message> messages, List<IncrementalLoadingTracker> nextMessagesForIncrementalLoad) {
        mCachedMessages.addAll(messages.getObjectList());

        // Drafts arrive in one page with no paging state.
        if (mMessageFolder == MessageService.MessageFolder.DRAFTS) {
            mLoadMore = false;
            mNextMessage = null;
            mNextMessagesFromCommunity.clear();
        } else if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            mNextMessagesFromCommunity.clear();
            mNextMessagesFromCommunity.addAll(nextMessagesForIncrementalLoad);
            // Boolean.valueOf(String) is true only for "true" in any case; a missing value gives
            // false.
            mLoadMore = Boolean.valueOf(messages.getExtraElements().get(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS"));
        } else {
            // Single-source paging uses a position token passed back on the next request.
            mNextMessage = messages.getExtraElements().get("PositionInfo");
            mLoadMore = Boolean.valueOf(messages.getExtraElements().get("LoadMore"));
        }

        // A trailing null row is added when more pages exist or MEDICALADVICE is enabled. The
        // fragment treats a list holding only that row as empty.
        if (mLoadMore || WPUtil.isFeatureEnabled("MEDICALADVICE")) {
            mCachedMessages.add(null);
        }

        mLoadResult.setValue(new LoadResult(mCachedMessages, mNextMessage, mNextMessagesFromCommunity, mLoadMore));
        // The flag is cleared only after the result is posted.
        mLoadInProgress = false;
    }

    /**
     * Model that represents useful data that accompanies the messages live data for the Messages List Screen.
     */
    static class LoadResult {
        private final List<Message> messages;
        private final String nextMessage;
        private final List<IncrementalLoadingTracker> nextMessagesFromCommunity;
        private final boolean loadMore;

        /**
         * The list references are stored as given, not copied, so a later change to the cache is
         * visible through an older LoadResult.
         */
        public LoadResult(List<Message> messages, String nextMessage, List<IncrementalLoadingTracker> nextMessagesFromCommunity, boolean loadMore) {
            this.messages = messages;
            this.nextMessage = nextMessage;
            this.nextMessagesFromCommunity = nextMessagesFromCommunity;
            this.loadMore = loadMore;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public String getNextMessage() {
            return nextMessage;
        }

        public List<IncrementalLoadingTracker> getNextMessagesFromCommunity() {
            return nextMessagesFromCommunity;
        }

        public boolean isLoadMore() {
            return loadMore;
        }
    }
}
