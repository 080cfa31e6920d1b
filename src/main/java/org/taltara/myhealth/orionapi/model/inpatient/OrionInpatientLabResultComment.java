/*
 * Holds the narrative, impression and patient note text for a lab order, under an orderId key like
 * the one on OrionInpatientLabResult. All four strings are read in init() and exposed through
 * getters.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientLabResultComment extends OrionModelExtended {

     String narrative;
     String impression;
     String mychartNote;
     String orderId;

    @Override
    protected void init() {

        orderId     = (String)getValue("orderId", String.class);
        impression  = ((String)getValue("impression", String.class));
        mychartNote = ((String)getValue("mychartNote", String.class));
        narrative   = ((String)getValue("narrative", String.class));
    }

    public String getImpression () { return impression; }

    public String getMychartNote () { return mychartNote; }

    public String getNarrative () { return narrative; }

    public String getOrderId () { return orderId; }

}
