/*
 * Builds one cached Device for the running hardware from an ID kept in application storage, and
 * keeps a per-organization access token encrypted in that same storage. The ID is a random UUID
 * made on the first call to id() and read back afterwards, so it stays the same across restarts.
 * Storage.initStorage must have run before any method here that reads or writes storage. Tokens
 * are encrypted with a key pair under a fixed alias before they are written and decrypted when
 * read, and any encryption or decryption failure gives an empty string.
 */
package epic.mychart.utilities;

import android.os.Build;

import epic.mychart.device.Device;

import java.util.UUID;

public abstract class ThisDevice {
    private static final String ID = "epic.mychart.utilities.ThisDevice#id";

    /**
     * Built lazily by getInstance and reused afterwards, so it keeps the id(), name() and model()
     * values from its first build.
     */
    private static Device thisDevice;

    public static Device getInstance() {
        if (thisDevice == null) {
            thisDevice = new Device(id(), name(), model());
        }
        return thisDevice;
    }

    public static String name() {
        return model();
    }

    public static String model() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This match is case-sensitive, so the manufacturer is not repeated only when the model
        // already begins with it: manufacturer "Acme" with model "Acme X1" gives "Acme X1", while
        // model "X1" gives the trimmed, capitalized manufacturer plus " X1".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return WPString.trimAndCapitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Synchronized so that two first calls cannot each make and save a different UUID. An empty
     * stored value counts as missing.
     */
    public static synchronized String id() {
        String id = Storage.getApplicationString(ID, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            Storage.setApplicationString(ID, id);
        }
        return id;
    }

    public static String readGoogleFitAccessToken(String organizationId) {
        String encryptedAccessToken = Storage.getApplicationString(organizationId + "ATAndExpire", "");
        // A missing key reads as "", which is returned without trying to decrypt.
        return (encryptedAccessToken.isEmpty() ? "" : decryptWithKey(encryptedAccessToken));
    }

    public static void writeGoogleFitAccessToken(String orgId, String inAccessToken) {
        // Null or whitespace tokens are not written, so any token stored earlier stays in place.
        if (!WPString.isNullOrWhiteSpace(inAccessToken)) {
            Storage.setApplicationString(orgId + "ATAndExpire", encryptWithKey(inAccessToken));
        }
    }

    public static void removeGoogleFitAccessToken(String orgId) {
        Storage.removeApplicationSetting(orgId + "ATAndExpire");
    }

    private static String encryptWithKey(String inData) {
        return encryptWithKey("MyChart_TokenKey", inData);
    }

    private static String encryptWithKey(String keyAlias, String inData) {
        String encryptedData = "";
        try {
            byte[] encryptedBytes = KeyStoreUtil.encryptWithKeyPair(keyAlias, inData.getBytes("UTF-8"));
            encryptedData = GenericUtil.encodeToString(encryptedBytes, encryptedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    private static String decryptWithKey(String inEncryptedString) {
        return decryptWithKey("MyChart_TokenKey", inEncryptedString);
    }

    private static String decryptWithKey(String keyAlias, String inEncryptedString) {
        String decryptedMessage = "";
        try {
            byte[] decodedBase64EncryptedData = GenericUtil.decodeBase64String(inEncryptedString);
            byte[] decryptedBytes = KeyStoreUtil.decryptWithKeyPair(keyAlias, decodedBase64EncryptedData);
            decryptedMessage = new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedMessage;
    }
}
