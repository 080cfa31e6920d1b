/*
 * Copies one e-signature document field into the request key-value map, one key per field
 * attribute, so the field can be sent as a payload.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.Arrays;

import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentDataField;

class DataFieldPayload extends OrionRequestPayload {

    public void setDataField(OrionESigDocumentDataField dataField) {

        payload_keyvalues.put("name", dataField.getName());
        payload_keyvalues.put("checkboxValue", dataField.getCheckboxValue());
        payload_keyvalues.put("type", dataField.getType());
        payload_keyvalues.put("singleSelectValue", dataField.getSingleSelectValue());
        payload_keyvalues.put("default", dataField.getDefault());
        payload_keyvalues.put("listBehavior", dataField.getListBehavior());
        // The array is turned into a List, and when it is absent the key is still written with
        // null rather than left out.
        if (dataField.getMultiSelectValues() != null ){
            payload_keyvalues.put("multiSelectValues", Arrays.asList(dataField.getMultiSelectValues()));
        } else {
            payload_keyvalues.put("multiSelectValues", null);
        }
        payload_keyvalues.put("freeTextValue", dataField.getFreeTextValue());
        payload_keyvalues.put("required", dataField.getRequired());
        payload_keyvalues.put("smartDataElement", dataField.getSmartDataElement());
        payload_keyvalues.put("modified", dataField.getModified());

    }

}
