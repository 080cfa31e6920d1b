/*
 * Stands in for the platform's Android Keystore (the "AndroidKeyStore" JCA provider), which the
 * Robolectric runtime does not have: the key store of aliases, the RSA key pair generator that
 * takes a KeyGenParameterSpec, and the RSA/OAEP cipher of its private keys (SHA-256, with MGF1
 * on SHA-1 as the Android Keystore does). Keys stay in memory for the life of the JVM; the private
 * key never leaves the store as key material (no encoding), so only this provider's cipher uses
 * it, as on a device. The app's biometric login (epic.mychart.utilities.KeyStoreUtil) runs on it
 * once the test application (TestSHCApplication) calls install() before the app's onCreate.
 */
package replacement;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";
    private static final String OAEP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    /** The key pairs by alias. */
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    /**
     * Only the key store, an RSA pair generator and one OAEP transformation are registered here,
     * while the platform's Android Keystore provider also offers EC and symmetric keys, signatures
     * and the other RSA paddings. Asking this provider for any of those fails with
     * NoSuchAlgorithmException.
     */
    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the Android Keystore");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null));
        putService(new Service(this, "KeyPairGenerator", "RSA", PairGenerator.class.getName(), null, null));
        Map<String, String> keys = new HashMap<>();
        keys.put("SupportedKeyClasses", StoredPrivateKey.class.getName());
        putService(new Service(this, "Cipher", OAEP, OaepCipher.class.getName(), null, keys));
    }

    /** Adds the provider once to the JVM's providers (after the others, as it serves only its own keys). */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** A private key of the store: usable only through this provider's cipher. */
    public static final class StoredPrivateKey implements PrivateKey {
        private static final long serialVersionUID = 1L;
        final transient PrivateKey key;

        StoredPrivateKey(PrivateKey key) {
            this.key = key;
        }

        @Override
        public String getAlgorithm() {
            return "RSA";
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    /** The self-signed certificate the store keeps with a key pair: it carries the public key. */
    static final class StoredCertificate extends Certificate {
        private static final long serialVersionUID = 1L;
        private final PublicKey publicKey;

        StoredCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        /**
         * The encoding is the bare public key, not the X.509 certificate the Android Keystore
         * returns for a generated pair, and both verify methods always throw.
         */
        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("not a signed certificate");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("not a signed certificate");
        }

        @Override
        public String toString() {
            return "AndroidKeyStore certificate of " + publicKey.getAlgorithm();
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new StoredPrivateKey(pair.getPrivate());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new StoredCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This gives the time of the call, not when the pair was made, unlike the Android
            // Keystore, which keeps each entry's creation date.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        /**
         * Importing a key or a trusted certificate always throws here, while the Android Keystore
         * accepts both. So every alias holds a generated pair, and no entry is ever a certificate
         * entry.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made with the key pair generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made with the key pair generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are made with the key pair generator");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyPair> entry : KEYS.entrySet()) {
                if (entry.getValue().getPublic().equals(cert.getPublicKey())) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android Keystore is not written to a stream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to read: the keys live in this process.
        }
    }

    public static final class PairGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("the Android Keystore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("the Android Keystore needs a KeyGenParameterSpec");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            // Only the alias and the key size are read from the spec. Purposes, digests, paddings
            // and user-authentication requirements are ignored, so no cipher use is ever refused
            // because of them, unlike on a device, where the Android Keystore enforces them.
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) {
                keySize = spec.getKeySize();
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                // The pair is made in software in this JVM by the SunRsaSign provider, not in
                // secure hardware as on a device.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(keySize);
                KeyPair pair = generator.generateKeyPair();
                KEYS.put(alias, pair);
                return new KeyPair(pair.getPublic(), new StoredPrivateKey(pair.getPrivate()));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** RSA/OAEP with SHA-256 for the store's private keys; MGF1 uses SHA-1 unless told otherwise. */
    public static final class OaepCipher extends CipherSpi {
        private Cipher cipher;

        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) {
        }

        @Override
        protected int engineGetBlockSize() {
            return 0;
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return null;
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher == null ? null : cipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            if (!(key instanceof StoredPrivateKey)) {
                throw new InvalidKeyException("not a key of the Android Keystore");
            }
            AlgorithmParameterSpec oaep = params != null ? params
                    : new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            try {
                cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
            cipher.init(opmode, ((StoredPrivateKey) key).key, oaep, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                engineInit(opmode, key, params == null ? null : params.getParameterSpec(OAEPParameterSpec.class), random);
            } catch (java.security.spec.InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return cipher.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return cipher.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return cipher.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
                javax.crypto.BadPaddingException {
            return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
