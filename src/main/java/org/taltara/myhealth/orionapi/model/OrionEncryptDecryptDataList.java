/*
 * Reads two arrays of data-and-response pairs from JSON, one of encrypted entries and one of
 * decrypted entries, with each element parsed as its own model.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Class to handle list of Encrypted or decrypted data.
 */
public class OrionEncryptDecryptDataList extends OrionModelExtended {

    /**
     * Package-private fields, so other classes in this package can read or replace the arrays
     * directly.
     */
    OrionEncryptDecryptData[] encryptedDataList;
    OrionEncryptDecryptData[] decryptedDataList;

    @Override
    protected void init() {
        encryptedDataList = getOrionModelArray(OrionEncryptDecryptData.class, "encryptedDataList");
        decryptedDataList = getOrionModelArray(OrionEncryptDecryptData.class, "decryptedDataList");
    }

    public OrionEncryptDecryptData[] getDecryptedDataList() {
        return decryptedDataList;
    }

    public OrionEncryptDecryptData[] getEncryptedDataList() {
        return encryptedDataList;
    }
}
