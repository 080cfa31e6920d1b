/*
 * Reads one yes/no verification result from the "response" key. A null value would throw a
 * NullPointerException when unboxed into the primitive field.
 */
package org.taltara.myhealth.orionapi.model.new_account;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionKbaQuestionsVerification extends OrionModel {
    private boolean response;

    @Override
    protected void init() {
        this.response = (Boolean)getValue("response");
    }

    public boolean getResponse() {
        return this.response;
    }
}
