/*
 * Holds one page of sent messages. Page-level values come from the scalar keys "more",
 * "nextPageBeginMessageId" and "currentPageBeginMessageId". The items come from the "messageList"
 * array, with each element parsed as OrionSentMessagePageItem.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSentMessagePage extends OrionModel {

    OrionSentMessagePageItem[] messageList;
    private Boolean more;
    private String nextPageBeginMessageId;
    private String currentPageBeginMessageId;

    @Override
    protected void init() {

        this.more = (Boolean) getValue("more");
        this.nextPageBeginMessageId = (String) getValue("nextPageBeginMessageId");
        this.currentPageBeginMessageId = (String) getValue("currentPageBeginMessageId");

        this.messageList = getOrionModelArray(OrionSentMessagePageItem.class, "messageList");
    }

    public boolean hasMore() {
        // The Boolean field is unboxed here, so this throws NullPointerException if the data had
        // no "more" value.
        return more;
    }

    public String getCurrentPageBeginMessageId() {
        return currentPageBeginMessageId;
    }

    public OrionSentMessagePageItem[] getMessageList() {
        return messageList;
    }

    public String getNextPageBeginMessageId() {
        return nextPageBeginMessageId;
    }
}
