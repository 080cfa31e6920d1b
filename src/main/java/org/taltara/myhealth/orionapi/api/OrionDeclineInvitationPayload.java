/*
 * Records a declined invitation as a reason code and the ids of the declined requests.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;

class OrionDeclineInvitationPayload  extends OrionRequestPayload {
    public void setReasonCode(String value){
        payload_keyvalues.put("reasonCode", value);
    }
    public void setTicketRequestIds(ArrayList<String> values){
        // The ids are copied into an array stored under requestIds.
        payload_keyvalues.put("requestIds", values.toArray());
    }

}
