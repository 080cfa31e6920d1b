/*
 * Unwraps the mailbox page under the myHealthMailboxPage key, the outer layer above
 * OrionSentMessagePage and its items.
 */
package org.lanvedor.myhealth.model;

public class OrionSentMessagesPageWrapper extends OrionModel {
    private OrionSentMessagePage myHealthMailboxPage;

    @Override
    protected void init() {
        myHealthMailboxPage = getOrionModel(OrionSentMessagePage.class, "myHealthMailboxPage");
    }

    public OrionSentMessagePage getMyHealthMailboxPage() { return myHealthMailboxPage; }
}
