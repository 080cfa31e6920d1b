package epic.mychart.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import epic.mychart.general.CustomStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Declares string keys and provides functions for saving and loading values from storage.
 * Includes user preferences.
 */
public abstract class Storage {
    /**
     * Name of a preferences file. Storage itself opens its stores by other names.
     */
    public static final String SHARED_PREFS                     = "sharedPrefs";
    public static final String MANUALLY_LOG_OUT                 = "manually_log_out";

    public static final String PREF_SERVER                        = "Preferences_Server";
    public static final String PREF_USERNAME                      = "Preference_UserName";
    public static final String PREF_SAVEUSERNAME                  = "Preference_SaveUsername";
    /**
     * Shares its string with PREF_SAVEUSERNAME, so both constants read and write one stored entry.
     */
    public static final String USER_PREF_SAVEUSERNAME             = "Preference_SaveUsername";
    public static final String PREF_USER_INDEX                    = "Preference_LocalUserIndex";
    public static final String PREF_IS_PATIENT                    = "Preferences_IsPatient";
    public static final String PREF_TICKET                        = "Preference_Ticket";
    public static final String PREF_SERVER_LOCATIONS              = "prefSrvLocs";

    public static final String PREF_SERVER_URL                  = "prefSrv";
    public static final String PREF_USERNAME_HINT               = "PrefloginIDlabel";
    public static final String PREF_PASSWORD_HINT               = "PrefloginPWlabel";
    public static final String PREF_SERVER_BRAND_NAME           = "prefSrvNm";
    public static final String PREF_SERVER_IMAGE_HANDLE         = "prefSrvImgHndl";
    public static final String PREF_SERVER_COLOR                = "prefSrvColor";
    public static final String PREF_USER_COLOR                  = "userColor";

    public static final String PREF_SERVER_ORG_ID               = "PrefOrgId";

    public static final String PREF_LOCALESET                   = "Preference_Locale_Set";
    public static final String PREF_ALLOWED_LANGUAGES           = "Preference_Allowed_Langs";
    public static final String PREF_DEFAULT_LANGUAGE            = "Preference_Default_Lang";
    public static final String PREF_FORMATTER_LOCALE            = "Preference_Format_Locale";

    public static final String PREF_WEBSERVERS                  = "Preference_Webservers";

    public static final String PREF_PHONEBOOK_INST              = "Preference_Phonebook_Inst";
    public static final String PREF_PHONEBOOK_URL               = "Preference_Phonebook_URL";
    public static final String PREF_PHONEBOOK_XML               = "Preference_Phonebook_XML";

    public static final String PREF_REPORT_ADDRESS              = "Preference_Report_Address";
    public static final String PREF_ARRAY_OF_OPTIONS            = "Preference_Array_Of_Options";


    public static final String PREF_EULA_ACCEPTED               = "Preference_EULAAccepted_01";



    public static final String PREF_SECURE_WINDOW_CONTENT       = "preference_secure_window_content";

    public static final String PREF_USE_BIOMETRIC               = "preference_use_biometric";

    public static final String PREF_TWO_FACTOR_AUTH_ENABLED         = "preference_two_factor_auth_enabled";
    public static final String PREF_TWO_FACTOR_AUTH_GLOBAL_SWITCH   = "preference_two_factor_auth_global_switch";


    public static final String USERNAME_PREFIX = "Username_For_";

    public static final String TEMP_USER_ICON_LOCATION = "usericonlocation";
    public static final String TEMP_CROPPED_USER_ICON_LOCATION = "croppedusericonlocation";

    public static final String CONNECTION_TEST_TIMEOUT = "ConnectionTestTimeout";

    //<editor-fold desc="Location preferences">
    public static final String PREF_SERVER_LIST_LOCATION        = "Preference_CustomServer";

    public static final String PREF_SCHED_REASON                = "Preference_Scheduling_Reason";
    public static final String PREF_SCHED_PROVIDER              = "Preference_Scheduling_Provider";

    public static final String PREF_PHONE_BOOK                  = "Preference_CustomPhoneBook";
    //</editor-fold>

    //<editor-fold desc="Shared health preferences">
    public static final String SHC_PREFERENCE_SERVER             = "SHC_Preference_Server";
    public static final String SHC_PREFERRED_ORION_SERVER_URL    = "SHC_Preferred_Orion_ServerUrl";
    public static final String SHC_PREFERRED_SERVER_NAME         = "SHC_Preferred_ServerName";
    //</editor-fold>

    //<editor-fold desc="Inpatient settings">
    public static final String INPATIENT_SHOW_TESTRESULTS_DISCLAIMER    = "INPATIENT_SHOW_TESTRESULTS_DISCLAIMER";
    public static final String INPATIENT_SHOW_MEDICATIONS_DISCLAIMER    = "INPATIENT_SHOW_MEDICATIONS_DISCLAIMER";
    //</editor-fold>

    //<editor-fold desc="Key/value formatting">
    public static final String LOW_DELIMITER     = "^";
    public static final String MAJOR_DELIMITER   = "^";
    public static final String MINOR_DELIMITER   = "|";
    //</editor-fold>

    private static final String KEY_DEVICE_TIMESTAMP = "dts";
    private static final String KEY_TICKET_TIMESTAMP = "tts";
    /**
     * Returned by the timestamp getters when nothing has been stored. Compare against this value,
     * not against zero.
     */
    public static final long NO_TIMESTAMP = -1;

    public static final String ED_SHOW_ORDERED_TESTS_INTRO = "ED_SHOW_ORDERED_TESTS_INTRO";

    public static final String MYHEALTH_SHOW_ONBOARDING = "MYHEALTH_SHOW_ONBOARDING";

    public static final String PREF_SIGNATURE                     = "Preference_Signature";

    /**
     * Has slashes on both sides because it is appended straight to an absolute path, which does
     * not end in a separator.
     */
    private static final String WP_TEMP = "/WPTemp/";

    /**
     * Holds user-facing settings in the default preferences file, the one androidx preference
     * screens use.
     */
    private static SharedPreferences defaultPrefs;

    /**
     * Holds application-internal values in a separate private file, so its keys never clash with
     * keys in defaultPrefs.
     */
    private static SharedPreferences systemStorage;

    private static boolean isStorageSetup;

    /**
     * The caller must commit or apply the returned editor; otherwise nothing is written.
     */
    public static SharedPreferences.Editor getApplicationEditor() {
        return systemStorage.edit();
    }

    /**
     * Must run before any other accessor in this class, because both stores are null until then.
     * Only the first call's context is used; later calls do nothing.
     */
    public static void initStorage(Context context) {
        if (!isStorageSetup) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            systemStorage = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);

            isStorageSetup = true;
        }
    }

    public static void setDeviceTimestamp(long intime) {
        // commit() writes to disk synchronously and blocks the calling thread. Every setter in
        // this class does the same.
        SharedPreferences.Editor editor = systemStorage.edit();
        editor.putLong(KEY_DEVICE_TIMESTAMP, intime);
        editor.commit();
    }

    public static long getDeviceTimestamp() {
        // Returns NO_TIMESTAMP when no device timestamp has been saved.
        return systemStorage.getLong(KEY_DEVICE_TIMESTAMP, NO_TIMESTAMP);
    }

    public static void setTicketTimestamp(long intime) {
        SharedPreferences.Editor editor = systemStorage.edit();
        editor.putLong(KEY_TICKET_TIMESTAMP, intime);
        editor.commit();
    }

    public static long getTicketTimestamp() {
        return systemStorage.getLong(KEY_TICKET_TIMESTAMP, NO_TIMESTAMP);
    }

    public static boolean getApplicationBoolean(String inKey) {
        return getApplicationBoolean(inKey, false);
    }

    public static boolean getApplicationBoolean(String inKey, boolean defValue) {
        return systemStorage.getBoolean(inKey, defValue);
    }

    public static String getUserSettingString(String inKey) {
        // An absent key reads as an empty string here, while the application getters take the
        // default from the caller.
        return defaultPrefs.getString(inKey, "");
    }

    public static boolean getUserSettingBoolean(String inKey) {
        return getUserSettingBoolean(inKey, false);
    }

    public static boolean getUserSettingBoolean(String inKey, boolean defValue) {
        return defaultPrefs.getBoolean(inKey, defValue);
    }

    public static void setApplicationBoolean(String inKey, boolean inFlag) {
        SharedPreferences.Editor editor = systemStorage.edit();
        editor.putBoolean(inKey, inFlag);
        editor.commit();
    }

    public static void setApplicationString(String inKey, String inString) {
        SharedPreferences.Editor editor = systemStorage.edit();
        editor.putString(inKey, inString);
        editor.commit();
    }

    public static String getApplicationString(String inKey, String defValue) {
        return systemStorage.getString(inKey, defValue);
    }

    public static void setApplicationLong(String inKey, long inLong) {
        SharedPreferences.Editor editor = systemStorage.edit();
        editor.putLong(inKey, inLong);
        editor.commit();
    }

    public static long getApplicationLong(String inKey, long defValue) {
        return systemStorage.getLong(inKey, defValue);
    }

    public static void setApplicationInteger(String inKey, int inInt) {
        SharedPreferences.Editor editor = systemStorage.edit();
        editor.putInt(inKey, inInt);
        editor.commit();
    }

    public static int getApplicationInteger(String inKey, int defValue) {
        return systemStorage.getInt(inKey, defValue);
    }

    public static void removeApplicationSetting(String inKey) {
        SharedPreferences.Editor editor = systemStorage.edit();
        editor.remove(inKey);
        editor.commit();
    }

    public static boolean containsApplicationSetting(String inKey) {
        return systemStorage.contains(inKey);
    }

    public static void setUserSettingString(String inKey, String inString) {
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString(inKey, inString);
        editor.commit();
    }

    public static void setUserSettingBoolean(String inKey, boolean inBool) {
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean(inKey, inBool);
        editor.commit();
    }

    public static boolean containsUserSetting(String inKey) {
        return defaultPrefs.contains(inKey);
    }


    //<editor-fold desc="Storage prefixing">

    /**
     * Gets a prefix used for keying per-delegate caches.
     * This can be used to store (or retrieve) settings unique to a delegate.
     * @return A prefix unique to this delegate, important for safely storing data between delegates.
     */
    public static String getStoragePrefix() {
        // Every part ends with the delimiter, so a key can be appended directly. For example, org
        // "A", delegate "B" and id "C" give "A^B^C^".
        return CustomStrings.getOrgID() + LOW_DELIMITER + WPUtil.getDelegateWPRID() + LOW_DELIMITER + WPUtil.getWPRid() + LOW_DELIMITER;
    }

    //</editor-fold>

    //<editor-fold desc="Remove extra preferences">

    /**
     * Removes the stored phonebook settings.
     */
    public static void nixPhonebook() {
        // Each removal commits on its own, so an interruption can leave only some of the three
        // entries removed.
        removeApplicationSetting(PREF_PHONEBOOK_INST);

        removeApplicationSetting(PREF_PHONEBOOK_URL);

        removeApplicationSetting(PREF_PHONEBOOK_XML);
    }
    //</editor-fold>

    //<editor-fold desc="Local images">

    /**
     * A callback packaging the saved file name from when an image is stored in temporary storage.
     */
    public interface OnImageStoredListener {
        void onImageStored(String fileName);
    }

    /**
     * A callback packaging the image retrieved from when an image is stored in temporary storage.
     */
    public interface OnImageRetrievedListener {
        void onImageRetrieved(Bitmap image);
    }

    /**
     * Fetches the location where temporary files are stored.  This will create the directory
     * if it does not exist.
     * @param context A context for getting the storage directory
     * @return A File object representing the location of the temporary storage, or null if the
     *         system cannot access it.
     */
    private static File getTemporaryStorageDirectory(Context context) {
        String filesDirLocation = context.getFilesDir().getAbsolutePath();
        File tempDir = new File(filesDirLocation.concat(WP_TEMP));
        // mkdir creates only the last directory level, so the files directory must already exist.
        // Returns null when the directory is neither present nor created.
        if (tempDir.exists() || tempDir.mkdir()) {
            return tempDir;
        } else {
            return null;
        }
    }

    /**
     * Puts a bitmap into temporary storage to be read later as a background job.  The image is saved as a PNG with 100% quality.
     * @param image A bitmap to be stored in temporary storage.
     * @param prefix The prefix of the name for the temporary file
     * @param suffix The suffix of the filename for the temporary file
     * @param callback Callback handling the saved file name.
     */
    public static void putBitmapIntoTemporaryStorage(Context context, Bitmap image, String prefix, String suffix, OnImageStoredListener callback) {
        // Arguments pass through execute() in the order doInBackground reads them back. Changing
        // one side requires changing the other.
        new AsyncTask<Object, Void, Void>() {
            /**
             * Runs the image saving job.
             * @param params 0 - Context, 1 - Bitmap, 2 - Prefix, 3 - Suffix, 4 - Callback
             * @return null
             */
            @Override
            protected Void doInBackground(Object... params) {
                Context context = (Context)params[0];
                Bitmap image = (Bitmap)params[1];
                String prefix = (String)params[2];
                String suffix = (String)params[3];
                OnImageStoredListener callback = (OnImageStoredListener)params[4];

                File tempStorage = getTemporaryStorageDirectory(context);
                if (tempStorage != null) {
                    try {
                        // createTempFile needs a prefix of at least three characters and uses
                        // ".tmp" when suffix is null. A short prefix throws, the exception is
                        // swallowed below, and the callback never fires.
                        File imageFile = File.createTempFile(prefix, suffix, tempStorage);

                        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                            // The quality argument has no effect for lossless PNG.
                            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }

                        // Runs on the background thread, and only after the write succeeded. On
                        // failure the callback is never called.
                        callback.onImageStored(imageFile.getName());
                    } catch (Exception e) {
                        // Failures are ignored
                    }
                }

                return null;
            }
        }.execute(context, image, prefix, suffix, callback);
    }

    /**
     * Gets the image specified from temporary storage as a background job.
     * @param fileName The name of the file to be retrieved from storage
     * @param callback Callback handling the image from storage, null when image could not be decoded
     */
    public static void getBitmapFromTemporaryStorage(Context context, String fileName, OnImageRetrievedListener callback) {
        // Same argument-order contract as in putBitmapIntoTemporaryStorage.
        new AsyncTask<Object, Void, Void>() {
            /**
             * The job for retrieving from storage
             * @param params 0 - Context, 1 - file name, 2 - callback
             * @return null
             */
            @Override
            protected Void doInBackground(Object... params) {
                Context context = (Context)params[0];
                String fileName = (String)params[1];
                OnImageRetrievedListener callback = (OnImageRetrievedListener)params[2];

                File tempStorage = getTemporaryStorageDirectory(context);

                if (tempStorage != null) {
                    try {
                        // fileName is resolved inside the temporary directory, matching the name
                        // passed to onImageStored.
                        File imageFile = new File(tempStorage, fileName);

                        Bitmap image;
                        try (FileInputStream fis = new FileInputStream(imageFile)) {
                            // decodeStream returns null for undecodable data, and that null
                            // reaches the callback. A missing file throws instead, so the callback
                            // is skipped.
                            image = BitmapFactory.decodeStream(fis);
                        }

                        // Runs on the background thread, not the main thread.
                        callback.onImageRetrieved(image);
                    } catch (Exception e) {
                        // Failures are ignored
                    }
                }

                return null;
            }
        }.execute(context, fileName, callback);
    }

    /**
     * Deletes all files in temporary storage
     * @return True if all files were successfully removed.  False may still indicate success if, during the
     *         continuous removal of each file, all temporary files were removed.
     */
    public static boolean wipeTemporaryStorage(Context context) {
        // Runs on the calling thread, unlike the put and get methods. Only direct children are
        // deleted, and delete() fails on a non-empty subdirectory.
        File tempStorage = getTemporaryStorageDirectory(context);

        boolean success = true;
        if (tempStorage != null) {
            File[] tempFiles = tempStorage.listFiles();
            for (File file : tempFiles) {
                success = file.delete();
            }
        }

        return success;
    }
    //</editor-fold>
}
