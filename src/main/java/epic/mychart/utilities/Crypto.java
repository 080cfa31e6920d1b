/*
 * Encrypts text with AES in CBC mode and returns the result as an encoded string, using either a
 * ready SecretKey or a key derived from raw bytes. The byte-array overload runs getKeyBytes, which
 * hashes the input with SHA-1, mixes it with two fixed 64-byte pads, hashes again and keeps 16
 * bytes, and then hands that key to the SecretKey overload. Every call reads the shared iv field
 * and creates its own Cipher and MessageDigest, so no cipher or digest object is kept between
 * calls.
 */
package epic.mychart.utilities;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides AES encryption helpers.
 */
public class Crypto
{

    /**
     * PKCS7 padding rounds the ciphertext up to the next whole 16-byte block and always adds at
     * least one byte, so 5 plaintext bytes give 16 and exactly 16 give 32.
     */
    public final static String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    // All-zero initialization vector
    public final static byte[] iv = new byte[16];


    /**
     * Encrypts a given plain text with the key used, encoding it to a String.
     * 
     * @param plainText A String to be encrypted
     * @param key A SecretKey to be used to cryptographically transform the String
     * @return returns the cipherText String, an empty String for empty input, or null if an exception was thrown
     */
    public static String encrypt(String plainText, SecretKey key)
    {
        // Null and empty input return an empty string before the key is touched, so the key is
        // never checked for such input.
        if(WPString.isNullOrEmpty(plainText))
            return "";
        
        try
        {
            Cipher cipher;
            // A fresh Cipher is created on each call, because a Cipher holds state between init
            // and doFinal and is not meant to be shared across threads.
            cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            // The text is converted to UTF-8 before encrypting, so the block count follows the
            // byte length, not the character count: 10 characters including one two-byte character
            // make 11 bytes, which pad to 16.
            byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
            return WPUtil.encodeToString(cipherText, cipherText.length);

        }
        catch(InvalidKeyException e)
        {
            // The key cannot be used
            e.printStackTrace();
        }
        catch(InvalidAlgorithmParameterException e)
        {
            // This is thrown when the IV cannot be read properly
            e.printStackTrace();
        }
        catch(NoSuchPaddingException e)
        {
            // The loaded cryptographic provider does not support the specific 
            // padding specified with the cipher
            e.printStackTrace();
        }
        catch(IllegalBlockSizeException e)
        {
            // The "final" bytes array won't accept the encrypted data for some reason
            e.printStackTrace();
        }
        catch(BadPaddingException e)
        {
            // If padding the bytes themselves did not work due to some unforeseen glitch
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e)
        {
            // UTF-8 is not supported by the environment
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException e)
        {
            // If the loaded cryptographic provider is not supported on this device and cannot be
            // used to create a key
            e.printStackTrace();
        }
    
        
        // Reached only after one of the catch blocks has printed its exception; callers get null
        // here, unlike the empty string returned for empty input.
        return null;
    }
    
    /**
     * Encrypts a given plain text with an AES key derived from the given key bytes.
     * 
     * @param plainText A String to be encrypted
     * @param rgbKey The bytes the AES key is derived from
     * @return returns the cipherText String, an empty String for empty input or if the key could not be derived,
     * or null if encryption failed
     */
    public static String encrypt(String plainText, byte[] rgbKey)
    {
        // verify the values passed into this
        if(WPString.isNullOrEmpty(plainText))
            return "";

        // Starts as an empty string, so a failure while deriving the key returns empty, while a
        // failure inside the inner encrypt still comes back as null through the assignment below.
        String cryptText = "";
        try {
            SecretKey key = new SecretKeySpec(getKeyBytes(rgbKey),"AES");
            cryptText =  encrypt(plainText, key);
        }
        catch(UnsupportedEncodingException e){
            // Something happened in the transform rgbKey into a SecretKey
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException e){
            // The hashing algorithm is not available from the cryptographic provider
            e.printStackTrace();
        } 
        return cryptText;
    }

    /**
     * Derives a 16-byte AES key from the given key bytes.
     * @param rgbKey the bytes the key is derived from
     * @return the derived key bytes
     * @throws UnsupportedEncodingException declared by ComputeHash
     * @throws NoSuchAlgorithmException if the hashing algorithm is not available from the current cryptographic provider
     */
    private static byte[] getKeyBytes(byte[] rgbKey) throws UnsupportedEncodingException, NoSuchAlgorithmException{
        
        byte[] key = rgbKey;
            
        // Hashing first turns any key length, including an empty array, into 20 bytes; a null
        // array throws a NullPointerException at data.length in ComputeHash, which nothing here
        // catches.
        key = ComputeHash(key);

        // Inner and outer pads, combined with the hashed key
        byte[] B1 = new byte[64];
        byte[] B2 = new byte[64];

        // Fills both 64-byte blocks with the fixed pad bytes and XORs only the first 20 with the
        // hashed key, so bytes 20 to 63 keep the plain pad. For example, a key byte of 0xFF gives
        // 0x36 ^ 0xFF = 0xC9 in B1 and 0x5C ^ 0xFF = 0xA3 in B2.
        for (int i = 0; i < 64; i++)
        {
            B1[i] = (byte) 0x36;
            B2[i] = (byte) 0x5C;

            if (i < key.length)
            {
                B1[i] = (byte) (B1[i] ^ key[i]);
                B2[i] = (byte) (B2[i] ^ key[i]);
            }
        }

        // Hash two
        B1 = ComputeHash(B1);

        // Hash three
        B2 = ComputeHash(B2);

        // Build the hash for the full key
        byte[] full = new byte[B1.length + B2.length];
        System.arraycopy(B1, 0, full, 0, B1.length);
        System.arraycopy(full, 0, full, B1.length, B2.length);

        byte[] retVal = new byte[16];
        // Keeps the first 16 of the 40 bytes, all of which come from the hash of B1, which gives a
        // 128-bit AES key.
        System.arraycopy(full, 0, retVal, 0, Math.min(full.length, 16));

        return retVal;
    }

    /**
     * Computes the SHA-1 hash of the given bytes.
     * @throws NoSuchAlgorithmException if SHA-1 is not available
     * @throws UnsupportedEncodingException declared for callers, not thrown here
     */
    public static byte[] ComputeHash(byte[] data) throws NoSuchAlgorithmException, UnsupportedEncodingException{

        // getInstance returns a new digest on each call, so concurrent callers never share one;
        // SHA-1 always yields 20 bytes.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(data, 0, data.length);
        return digest.digest();
    }
}
