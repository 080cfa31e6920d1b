/*
 * Bundles one page of messages with the paging state needed to ask for the next: a single
 * next-message marker, per-community trackers and a load-more flag. Both constructors set the
 * list, marker and flag. Only the four-argument one sets the community trackers, which otherwise
 * stay null until setNextMessagesFromCommunity is called.
 */
package epic.mychart.messages;

import epic.mychart.sharedmodel.IncrementalLoadingTracker;

import java.util.List;

/**
 * Holds a batch of messages together with the marker of the next message and whether more can be loaded.
 */
public class MessageContainer {
    /**
     * Stored as given, not copied, so later changes to the caller's list show through getMessages.
     */
    private List<Message> _messages;
    private String _nextMessage;
    private List<IncrementalLoadingTracker> _nextMessagesFromCommunity;
    private boolean _loadMore;

    public MessageContainer(List<Message> messages, String nextMessage, boolean loadMore) {
        _messages = messages;
        _nextMessage = nextMessage;
        _loadMore = loadMore;
    }

    public MessageContainer(List<Message> messages, String nextMessage, boolean loadMore, List<IncrementalLoadingTracker> nextMessagesFromCommunity) {
        this(messages, nextMessage, loadMore);
        _nextMessagesFromCommunity = nextMessagesFromCommunity;
    }

    public List<Message> getMessages() { return _messages; }

    public String getNextMessage() { return _nextMessage; }

    public List<IncrementalLoadingTracker> getNextMessagesFromCommunity(){
        return _nextMessagesFromCommunity;
    }

    public boolean isLoadMore(){
        return _loadMore;
    }

    public void setLoadMore(boolean loadMore){
        _loadMore = loadMore;
    }

    public void setMessages(List<Message> messages) { _messages = messages; }

    public void setNextMessage(String nextMessage) { _nextMessage = nextMessage; }

    public void setNextMessagesFromCommunity(List<IncrementalLoadingTracker> nmfc) { _nextMessagesFromCommunity = nmfc; }
}
