/*
 * Keeps one biometric login in a private preferences file and the app's keystore.
 * associateAccountWithBiometric stores the user name and then, through secureAccount, the password
 * encrypted under the key pair KEY_NAME and saved as Base64 text. performBiometricAuthentication
 * first checks ableToPerformBiometricAuthentication, then shows the system prompt; on success
 * readPassword decrypts the password and hands it to the activity, which must implement
 * BiometricAuthResultListener. Any keystore failure while storing goes through clearBiometrics, so
 * the user name, the password and the key are kept or dropped together.
 */
package org.lanvedor.myhealth.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.R;
import epic.mychart.utilities.KeyStoreUtil;
import epic.mychart.utilities.Storage;

import java.nio.charset.StandardCharsets;

/**
 * Biometric login: keeps the user name linked to the biometric login and the password encrypted
 * with a keystore key pair, and unlocks the password through the system biometric prompt.
 */
public class BiometricAuthenticator {

    /**
     * Told the outcome of a biometric prompt. An empty password means the stored one could no
     * longer be read (the biometric data changed); an empty error message means the user dismissed
     * the prompt.
     */
    public interface BiometricAuthResultListener {
        void onBiometricAuthenticated(String password);

        void onBiometricAuthenticationError(String errorMessage);
    }

    /**
     * Keys of the private preferences file; ableToPerformBiometricAuthentication needs both the
     * user entry and the password entry to be present.
     */
    private static final String PREFERENCES = "biometric_shared_preference";
    private static final String ASSOCIATED_USER = "biometric_associated_user";
    private static final String ENCRYPTED_PASSWORD = "biometric_encrypted_password";
    /**
     * Alias of the keystore key pair; secureAccount, readPassword and clearBiometrics all reach
     * the same key through it, so changing it orphans any password already stored.
     */
    private static final String KEY_NAME = "shc_biometric_login_key";

    private final FragmentActivity mActivity;

    private BiometricAuthenticator(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * A new instance on every call; an instance holds only the activity, and everything that lasts
     * is in the preferences file and the keystore.
     */
    public static BiometricAuthenticator getBiometricAuthenticator(FragmentActivity activity) {
        return new BiometricAuthenticator(activity);
    }

    private SharedPreferences preferences() {
        // MODE_PRIVATE keeps the file readable by this app alone.
        return mActivity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The device has biometric hardware with at least one enrolled biometric.
     */
    public boolean isBiometricAuthPossible() {
        // Only strong biometrics count, the same authenticators the prompt allows; any other
        // status, such as no hardware or nothing enrolled, gives false.
        return BiometricManager.from(mActivity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Biometrics are possible, turned on by the user and linked to an account with a stored
     * password.
     */
    public boolean ableToPerformBiometricAuthentication() {
        SharedPreferences preferences = preferences();
        // The user setting defaults to false, so biometric login stays off until it is turned on;
        // the checks run left to right and stop at the first false.
        return isBiometricAuthPossible()
                && Storage.getUserSettingBoolean("preference_use_biometric", false)
                && preferences.contains(ASSOCIATED_USER)
                && preferences.contains(ENCRYPTED_PASSWORD);
    }

    /**
     * Shows the biometric prompt when biometric login is set up; the listener (the activity) gets
     * the stored password or the error.
     */
    public void performBiometricAuthentication() {
        // Returns without telling anyone when login isn't set up or the activity can't receive the
        // result.
        if (!ableToPerformBiometricAuthentication() || !(mActivity instanceof BiometricAuthResultListener)) {
            return;
        }
        final BiometricAuthResultListener listener = (BiometricAuthResultListener) mActivity;
        // The callbacks run on the main executor, so the listener is always called on the main
        // thread.
        BiometricPrompt prompt = new BiometricPrompt(mActivity, ContextCompat.getMainExecutor(mActivity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        listener.onBiometricAuthenticated(readPassword());
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // A cancel by the user, by the negative button or by the system is passed
                        // on as an empty message, so the listener can tell a dismissal from a real
                        // error, which keeps the system's text.
                        boolean dismissed = errorCode == BiometricPrompt.ERROR_USER_CANCELED
                                || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                                || errorCode == BiometricPrompt.ERROR_CANCELED;
                        listener.onBiometricAuthenticationError(dismissed ? "" : errString.toString());
                    }
                });
        // With biometrics as the only allowed authenticator the builder requires a negative button
        // text; here it is the platform's cancel string.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(mActivity.getString(R.string.biometric_available_title))
                .setNegativeButtonText(mActivity.getString(android.R.string.cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
        prompt.authenticate(promptInfo);
    }

    /**
     * Stores the password encrypted with the biometric key pair. False when the key can't be used
     * (the biometric data changed); the biometric login is then cleared.
     */
    public boolean secureAccount(String password) {
        try {
            // A key pair is requested before each encryption so that one exists under KEY_NAME
            // when encryptWithKeyPair runs.
            KeyStoreUtil.createKeyPair(KEY_NAME, true, mActivity);
            byte[] encrypted = KeyStoreUtil.encryptWithKeyPair(KEY_NAME, password.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP writes Base64 without line breaks, the same flag readPassword decodes with;
            // apply writes in the background.
            preferences().edit().putString(ENCRYPTED_PASSWORD, Base64.encodeToString(encrypted, Base64.NO_WRAP)).apply();
            return true;
        } catch (RuntimeException e) {
            // Clearing also removes the user name, so a failed store never leaves a linked user
            // without a password.
            clearBiometrics();
            return false;
        }
    }

    /**
     * Links the account to biometric login.
     */
    public void associateAccountWithBiometric(String username, String password) {
        // The user name is written first; when secureAccount then fails, its clearBiometrics call
        // removes the name again, and the false result is not passed on from here.
        preferences().edit().putString(ASSOCIATED_USER, username).apply();
        secureAccount(password);
    }

    /**
     * Forgets the linked account, its password and the key.
     */
    public void clearBiometrics() {
        // The preference entries are removed first, so they are gone even when removing the key
        // throws.
        preferences().edit().remove(ASSOCIATED_USER).remove(ENCRYPTED_PASSWORD).apply();
        try {
            KeyStoreUtil.removeKey(KEY_NAME);
        } catch (RuntimeException ignored) {
            // no keystore or no key: nothing to remove
        }
    }

    private String readPassword() {
        // Decoded with the same NO_WRAP flag the text was written with.
        String stored = preferences().getString(ENCRYPTED_PASSWORD, "");
        try {
            byte[] decrypted = KeyStoreUtil.decryptWithKeyPair(KEY_NAME, Base64.decode(stored, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // Any decode or decrypt failure yields an empty password, which the listener contract
            // reads as stored data that can no longer be read.
            return "";
        }
    }
}
