/*
 * Carries lists of strings to be encrypted or decrypted, each list stored under its own key.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.List;

class OrionEncryptDecryptPayload extends OrionRequestPayload {

    public void setStringsForEncryption(List<String> v_encryptionList) {
        // Stored as an Object[] copy made by toArray, so later edits to the list are not seen; a
        // null list throws NullPointerException.
        payload_keyvalues.put("encryptionList", v_encryptionList.toArray());
    }

    public void setStringsForDecryption(List<String> v_decryptionList) {
        payload_keyvalues.put("decryptionList", v_decryptionList.toArray());
    }

}
