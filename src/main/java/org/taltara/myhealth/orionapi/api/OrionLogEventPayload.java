/*
 * Builds an audit log event: the event type's display string goes under "auditSubType", extra
 * attributes are merged in as flat keys, and an alternate user ticket and an environment host can
 * be attached.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.HashMap;
import java.util.Map;

class OrionLogEventPayload extends OrionRequestPayload {

    public void setAuditType(OrionLogEventType v_type)
    {
        payload_keyvalues.put("auditSubType", v_type.getValue());
    }

    public void setAttributes(HashMap<String,Object> v_attribues)
    {
        // A null map adds nothing. Attribute keys share one namespace with the fixed keys, so an
        // entry named "auditSubType" replaces the type if setAttributes runs after setAuditType,
        // and is replaced if it runs before.
        if(v_attribues != null) {
            for (Map.Entry<String, Object> entry : v_attribues.entrySet()) {
                payload_keyvalues.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setAlternateUserTicket(String v_ticket)
    {
        payload_keyvalues.put("alternateUserTicket", v_ticket);
    }

    public void setAlternateEnvironment(String v_env)
    {
        payload_keyvalues.put("alternateEnvironmentHost", v_env);
    }

}
