package epic.mychart.utilities;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Class that helps to manage things stored in the `AndroidKeyStore`, such as biometric symmetric keys.
 */
public class KeyStoreUtil {
    /**
     * Filled lazily by the getters below and reused for the life of the process; the create
     * methods reassign them only to those same cached instances.
     */
    private static KeyStore _keyStore;
    private static KeyGenerator _keyGenerator;
    private static KeyPairGenerator _keyPairGenerator;

    private static final String KEYSTORE_TYPE = "AndroidKeyStore";

    /**
     * Get (and cache) the keystore instance for the Android Keystore
     */
    public static KeyStore getKeyStore()
    {
        // The instance is returned unloaded; every caller here runs load(null) before reading
        // aliases or entries, and any new caller must do the same.
        if(_keyStore == null)
        {
            try {
                _keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            } catch (KeyStoreException e) {
                throw new RuntimeException("Failed to get instance of KeyStore", e);
            }
        }
        return _keyStore;
    }

    /**
     * Because we have the same security requirements for all of our keys, we can get and cache an instance of
     * KeyGenerator since we won't need to update its properties.
     *
     * If this changes, replace instance of the key generator with a method-call.
     */
    private static KeyGenerator getKeyGenerator()
    {
        if(_keyGenerator == null)
        {
            try {
                _keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_TYPE);
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
            }
        }
        return _keyGenerator;
    }

    private static KeyPairGenerator getKeyPairGenerator()
    {
        if(_keyPairGenerator == null)
        {
            try {
                _keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_TYPE);
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyPairGenerator", e);
            }
        }
        return _keyPairGenerator;
    }

    /** Create a new symmetric key and store it in the Android Keystore, if the key has not yet been created.
     * @param keyName the key's alias, to look it up in the keystore
     * @param isStrictBiometric Whether the key requires user authentication and is invalidated by biometric enrollment
     */
    public static void createKey(String keyName, boolean isStrictBiometric)
    {
        try {
            _keyStore = getKeyStore();
            // AndroidKeyStore takes no stream or password, so load(null) only readies the
            // instance; without it containsAlias throws KeyStoreException.
            _keyStore.load(null);
            // An existing alias is left untouched, so passing a different isStrictBiometric for it
            // has no effect until removeKey deletes it.
            if(!_keyStore.containsAlias(keyName)) {
                _keyGenerator = getKeyGenerator();
                // The key can only be used with CBC and PKCS7 padding, so any cipher that uses it
                // must request AES/CBC/PKCS7Padding.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

                // We can generate this with or without keyguard authentications (biometrics)
                if(isStrictBiometric)
                {
                    builder.setUserAuthenticationRequired(true);
                }

                // Only keys bound to user authentication are invalidated when biometrics change.
                builder.setInvalidatedByBiometricEnrollment(isStrictBiometric);
                _keyGenerator.init(builder.build());
                _keyGenerator.generateKey();
            }
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException e) {
            throw new RuntimeException("Failed to create key " + keyName, e);
        }
    }

    /**
     * Create an asymmetric keypair and store it in the Android Keystore, if the key has not yet been created.
     * @param keyName the key's alias, to look it up in the keystore
     * @param invalidateOnBioEnrollment if biometrics added or removed, the key would be invalidated by the system
     *                                 automatically, and the app won't be able to use it anymore.
     * @see createKey
     */
    public static void createKeyPair(String keyName, boolean invalidateOnBioEnrollment, Context context)
    {
        try {
            _keyStore = getKeyStore();
            _keyStore.load(null);
            if(!_keyStore.containsAlias(keyName)) {
                _keyPairGenerator = getKeyPairGenerator();

                // Android names the RSA mode ECB. With a 2048-bit key and OAEP over SHA-256, one
                // call encrypts at most 256 - 2*32 - 2 = 190 bytes and always yields 256 bytes of
                // ciphertext.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setKeySize(2048);
                builder.setInvalidatedByBiometricEnrollment(invalidateOnBioEnrollment);
                _keyPairGenerator.initialize(builder.build());
                _keyPairGenerator.generateKeyPair();
            }
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException e) {
            throw new RuntimeException("Failed to create keypair " + keyName, e);
        }
    }

    /**
     * Remove a key from the keystore so that it can't be used anymore.
     * @param alias the key's alias, to look it up in the keystore
     */
    public static void removeKey(String alias)
    {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            throw new RuntimeException("Failed to remove key " + alias, e);
        }
    }

    private static Cipher getCipherForKeyPair() throws NoSuchPaddingException, NoSuchAlgorithmException
    {
        // Must match the OAEP padding and SHA-256 digest authorized when the pair was created.
        return Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
    }

    /**
     * Encrypt `data` with the public key in the keystore associated with the alias `keyName`
     * @param keyName the key's alias, to look it up in the keystore
     * @param data data to encrypt, must work within the key's ability to encode
     * @return encrypted version of `data`. Throws a RuntimeException if encryption fails.
     */
    public static byte[] encryptWithKeyPair(String keyName, byte[] data)
    {
        try {
            Cipher cipher = getCipherForKeyPair();
            PublicKey publicKey = getPublicKey(keyName);

            // Encryption and decryption must agree on both the OAEP digest and the MGF1 digest.
            // Decryption passes no parameters, so the transformation's default MGF1 digest has to
            // equal the SHA-1 given here.
            OAEPParameterSpec oaepParams = new OAEPParameterSpec(
                    "SHA-256",
                    "MGF1",
                    MGF1ParameterSpec.SHA1,
                    PSource.PSpecified.DEFAULT);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams);
            // Callers must keep data within the 190-byte bound of a 2048-bit key with SHA-256
            // OAEP.
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            throw new RuntimeException("Unable to encrypt using " + keyName + " public key", e);
        }
    }

    /**
     * Decrypt `data` with the private key in the keystore associated with the alias `keyName`
     * @param keyName the key's alias, to look it up in the keystore
     * @param data data to decrypt via the key
     * @return decrypted version of `data`. Throws a RuntimeException if decryption fails.
     */
    public static byte[] decryptWithKeyPair(String keyName, byte[] data)
    {
        try {
            Cipher cipher = getCipherForKeyPair();

            KeyStore keyStore = getKeyStore();
            keyStore.load(null);
            // Android keystore entries take no password, hence null. The alias must hold an RSA
            // private key; a missing entry or a symmetric key fails at the cast or at init.
            Key key = keyStore.getKey(keyName, null);

            cipher.init(Cipher.DECRYPT_MODE, (PrivateKey)key);
            return cipher.doFinal(data);
        } catch (UnrecoverableEntryException | BadPaddingException | NoSuchAlgorithmException | CertificateException | KeyStoreException | InvalidKeyException | NoSuchPaddingException | IOException | IllegalBlockSizeException e) {
            throw new RuntimeException("Unable to decrypt using " + keyName + " private key", e);
        }
    }

    /**
     * Grab the public key entry assigned to `keyName` via `keyName`
     * @param keyName the key's alias, to look it up in the keystore
     * @return the keystore entry assigned to `keyName`. Throws otherwise.
     */
    public static PublicKey getPublicKey(String keyName)
    {
        try {
            KeyStore keyStore = getKeyStore();
            keyStore.load(null);
            // The pair must already exist: getCertificate returns null for an unknown alias.
            Certificate certificate_ = keyStore.getCertificate(keyName);
            KeyFactory factory = KeyFactory.getInstance(KeyProperties.KEY_ALGORITHM_RSA);
            // Rebuilding the key from its X.509 encoding gives a plain RSA public key that is not
            // bound to the AndroidKeyStore provider, so the cipher may use any installed provider.
            return factory.generatePublic(new X509EncodedKeySpec(certificate_.getPublicKey().getEncoded()));
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidKeySpecException | KeyStoreException e) {
            throw new RuntimeException("Failed to access public key for " + keyName, e);
        }
    }
}
