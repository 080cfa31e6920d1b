/*
 * Unwraps a mailbox response by parsing its nested "myHealthMailboxPage" object as
 * OrionSentMessagePage, which the getter returns.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSentMessagesPageWrapper extends OrionModel  {

    private OrionSentMessagePage myHealthMailboxPage;

    @Override
    protected void init() {
        this.myHealthMailboxPage = getOrionModel(OrionSentMessagePage.class, "myHealthMailboxPage");
    }

    public OrionSentMessagePage getMyHealthMailboxPage() {
        return myHealthMailboxPage;
    }
}
