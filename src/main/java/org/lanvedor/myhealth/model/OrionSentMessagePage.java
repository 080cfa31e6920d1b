/*
 * Holds one page of sent-message items, together with the paging fields more,
 * nextPageBeginMessageId and currentPageBeginMessageId, all read from JSON in init.
 */
package org.lanvedor.myhealth.model;

public class OrionSentMessagePage extends OrionModel {
    private Boolean more;
    private String nextPageBeginMessageId;
    private String currentPageBeginMessageId;

    OrionSentMessagePageItem[] messageList;

    @Override
    protected void init() {
        more = (Boolean)getValue("more");
        nextPageBeginMessageId = (String)getValue("nextPageBeginMessageId");
        currentPageBeginMessageId = (String)getValue("currentPageBeginMessageId");
        messageList = getOrionModelArray(OrionSentMessagePageItem.class, "messageList");
    }

    public String getNextPageBeginMessageId() {
        return nextPageBeginMessageId;
    }
    public String getCurrentPageBeginMessageId() { return currentPageBeginMessageId; }

    /**
     * Unboxes the stored Boolean, so the response must carry the more key for this to return a
     * value.
     */
    public boolean hasMore() {
        return more;
    }

    public OrionSentMessagePageItem[] getMessageList() { return messageList; }
}
