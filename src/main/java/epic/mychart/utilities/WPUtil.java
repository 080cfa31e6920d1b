/*
 * Static helpers that read and update the shared Session: the current patient and its index,
 * whether the user is viewing a proxy record, license features and yearly feature bitmasks, and
 * the audit log that records context switches, directions and logout. Other helpers resolve an
 * intent before starting it and fall back to a store page or a toast. They also build storage keys
 * for per-patient colors and portraits, decode downsampled images and thumbnails, and format,
 * split and filter text. Moving between patients goes through changeProxyContext, because the
 * feature checks read the access set it stores.
 */
package epic.mychart.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Size;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.general.AuditLog;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.PatientAccess;
import epic.mychart.general.WPLog;
import epic.mychart.open.IWPPatientAccess;
import epic.mychart.springboard.WPCustomFeature;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Shared helpers: the session's current patient, features and proxy context, audit logging,
 * logout, launching other apps, Base64, images and formatting.
 */
public abstract class WPUtil
{
    /** Size of the square thumbnails of attachments, in dp. */
    private static final int THUMBNAIL_SIZE_DP = 96;
    /**
     * Prefix of the storage keys built by userIconString. The value under each key is a content
     * uri string that loadUserBitmap reads.
     */
    private static final String USER_ICON_KEY = "userIcon";
    /**
     * The market scheme opens the store app directly. launchIntentOrPlayStore uses the web address
     * below when nothing handles it.
     */
    private static final String PLAY_STORE_APP_URI = "market://details?id=";
    private static final String PLAY_STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    //region Session: patient, features, proxy context

    /** @return the patient currently viewed, or null when there is none */
    public static PatientAccess getCurrentPatient()
    {
        return Session.getCurrentPatient();
    }

    /** @return the WPR id of the patient currently viewed, or "" */
    public static String getWPRid()
    {
        return Session.getWprId();
    }

    /** @return the account id of the user who logged in (who may be viewing another patient), or "" */
    public static String getDelegateWPRID()
    {
        AuthenticateResponse user = Session.getUser();
        // Gives "" rather than null when no user has logged in, so callers can concatenate or
        // compare without a null check.
        return user == null ? "" : user.getAccountId();
    }

    /** @return the name of the patient at the index, or "" */
    public static String getPatientName(int index)
    {
        PatientAccess patient = Session.getPatientAtIndex(index);
        // When no patient comes back for the index, or the patient has no name, "" is returned.
        return patient == null || patient.getName() == null ? "" : patient.getName();
    }

    /**
     * True when the user views someone else's record. A user who is a patient has their own
     * access at index 0; a user who is not has only proxy accesses.
     */
    public static boolean inProxyContext()
    {
        int index = Session.getPatientIndex();
        // A missing flag is treated as a patient user.
        Boolean isPatient = (Boolean) Session.get(Session.KEY_IS_PATIENT);
        // Example: a patient user at index 0 sees their own record (false) and at index 2 sees a
        // proxy (true). A non-patient user is in proxy context at any index from 0 up, and only a
        // negative index gives false.
        if (isPatient == null || isPatient)
            return index > 0;
        return index >= 0;
    }

    /**
     * Switches the session to the patient at the index: per-patient session values are dropped,
     * and the switch (and entering or leaving a proxy record) is audited.
     */
    public static void changeProxyContext(int index, IWPPatientAccess patient)
    {
        // Read before switchContext so that the exit entry reflects the record being left.
        boolean wasProxy = inProxyContext();
        if (wasProxy)
        {
            audit(new WPLog(WPLog.WPLogType.ProxyExit, WPLog.CommandActionType.Get, "Leaving proxy context"));
        }

        // Per-patient values are dropped first, and the index, name and access set are added
        // afterwards so they survive the switch.
        Session.switchContext();
        Session.add(Session.KEY_USER_INDEX, index);
        Session.add(Session.KEY_PATIENT_NAME, patient.getName());
        // The value stored here is what isFeatureEnabled reads, so feature checks follow the new
        // patient from this point on.
        Session.add(Session.KEY_ACCESS_CLASS, patient.getEnabled());

        audit(new WPLog(WPLog.WPLogType.SwitchContext, WPLog.CommandActionType.Get, "Switched to " + patient.getAccountID(), true));
        // Checked again against the new index, so moving from one proxy record to another logs
        // both an exit and an entry.
        if (inProxyContext())
        {
            audit(new WPLog(WPLog.WPLogType.ProxyEnter, WPLog.CommandActionType.Get, "Entering proxy context"));
        }
    }

    /**
     * @param feature a license feature key, such as "MEDSREFILL" (see Features)
     * @return true when the current patient's access has the feature
     */
    @SuppressWarnings("unchecked")
    public static boolean isFeatureEnabled(String feature)
    {
        Object access = Session.get(Session.KEY_ACCESS_CLASS);
        // A null feature, or an access value that is not a Set, means the feature is disabled.
        if (feature == null || !(access instanceof Set))
            return false;

        for (String enabled : (Set<String>) access)
        {
            // The match ignores case, so "medsrefill" and "MEDSREFILL" are treated as the same
            // feature.
            if (feature.equalsIgnoreCase(enabled))
                return true;
        }
        return false;
    }

    /** @return whether the server lets this user request refills */
    public static boolean allowRxRefill()
    {
        Boolean allow = (Boolean) Session.get(Session.KEY_ALLOWRXREFILL);
        // A value that was never stored counts as not allowed.
        return allow != null && allow;
    }

    public static boolean isFeatureAvailable2011(AuthenticateResponse.Available2011Features feature)
    {
        // The years 2011, 2012, 2013 and 2015 test the stored bitmask here, while 2014 and 2017
        // ask Session directly.
        return isBitSet(Session.KEY_FEATURES_2011, feature.getValue());
    }

    public static boolean isFeatureAvailable2012(AuthenticateResponse.Available2012Features feature)
    {
        return isBitSet(Session.KEY_FEATURES_2012, feature.getValue());
    }

    public static boolean isFeatureAvailable2013(AuthenticateResponse.Available2013Features feature)
    {
        return isBitSet(Session.KEY_FEATURES_2013, feature.getValue());
    }

    public static boolean isFeatureAvailable2014(AuthenticateResponse.Available2014Features feature)
    {
        return Session.isFeatureAvailable2014(feature);
    }

    public static boolean isFeatureAvailable2015(AuthenticateResponse.Available2015Features feature)
    {
        return isBitSet(Session.KEY_FEATURES_2015, feature.getValue());
    }

    public static boolean isFeatureAvailable2017(AuthenticateResponse.Available2017Features feature)
    {
        return Session.isFeatureAvailable2017(feature);
    }

    /** Every bit of value must be set in the mask stored under key (as Session does for 2014+). */
    private static boolean isBitSet(String key, long value)
    {
        Long mask = (Long) Session.get(key);
        // Example: mask 0b1011 with value 0b0011 gives true, and value 0b0100 gives false. A mask
        // that was never stored gives false.
        return mask != null && (mask & value) == value;
    }

    //endregion

    //region Audit and logout

    /** Adds the entry to the session's audit log, which posts its entries in batches. */
    public static void audit(WPLog log)
    {
        // With no audit log in the session, the entry is dropped without any error.
        Object auditLog = Session.get(Session.KEY_AUDIT_LOG);
        if (auditLog instanceof AuditLog)
        {
            ((AuditLog) auditLog).addLog(log);
        }
    }

    /**
     * Ends the user's session with the server: the logout is audited, the audit entries still
     * waiting are posted, and the inactivity timers stop. The callers clear the Session.
     */
    public static void doLogout(Context context)
    {
        // The logout is only audited when both an audit log and a logged-in user exist.
        Object auditLog = Session.get(Session.KEY_AUDIT_LOG);
        if (auditLog instanceof AuditLog && Session.getUser() != null)
        {
            AuditLog log = (AuditLog) auditLog;
            // Added before submitting so the logout entry goes out in this same batch and does not
            // wait for a later one.
            log.addLog(new WPLog(WPLog.WPLogType.Logout, WPLog.CommandActionType.Get, "logout"));
            if (log.size() > 0)
            {
                log.submitLogs();
            }
        }

        // The timers stop even when nothing was audited, so inactivity handling ends with every
        // logout.
        DeviceTimer.stopTimer();
        DeviceTimer.clearAllTimeStamps();
    }

    //endregion

    //region Other apps

    /** @return true when some activity can handle the intent */
    public static boolean isIntentSafe(Context context, Intent intent)
    {
        if (context == null || intent == null)
            return false;
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which matches
        // what startActivity looks for with an implicit intent.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !activities.isEmpty();
    }

    /**
     * An intent for another app: its named class, or its launch activity when className is
     * empty. When the app is not installed, the intent only names the package, so
     * launchIntentOrPlayStore can send the user to the store.
     */
    public static Intent makeIntentFromPackageAndClassName(Context context, String packageName, String className)
    {
        Intent intent = null;
        // An empty class name means launching the app's main entry.
        if (WPString.isNullOrEmpty(className))
        {
            if (!WPString.isNullOrEmpty(packageName))
            {
                // Gives null when the package is not installed or has no launcher activity.
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            if (intent == null)
            {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Keeps the package name on the intent so launchIntentOrPlayStore can tell which
                // app to look up in the store.
                intent.setPackage(packageName);
            }
        }
        else
        {
            intent = new Intent(Intent.ACTION_MAIN);
            // Installation is not checked here. launchIntentOrPlayStore resolves the intent and
            // reads the package from its component.
            intent.setClassName(packageName, className);
        }
        return intent;
    }

    /**
     * Starts the intent. When nothing can handle it and it is for an app, the app's store page is
     * opened instead; otherwise the user is told no application can open it.
     *
     * @param activity    the activity starting it
     * @param intent      the intent to start
     * @param name        the name of the app or content, for the message
     * @param forResult   true to start it with startActivityForResult
     * @param requestCode the request code when forResult is true
     * @param type        what the intent opens
     */
    public static void launchIntentOrPlayStore(Activity activity, Intent intent, String name, boolean forResult,
                                               int requestCode, WPCustomFeature.WPFeatureType type)
    {
        // Resolved first so that a missing app goes to the fallback without throwing. The catch
        // covers an activity that disappears between the check and the start.
        if (intent != null && isIntentSafe(activity, intent))
        {
            try
            {
                if (forResult)
                    activity.startActivityForResult(intent, requestCode);
                else
                    activity.startActivity(intent);
                return;
            }
            catch (ActivityNotFoundException e)
            {
                // Falls through to the store or the message below.
            }
        }

        String packageName = null;
        if (intent != null)
        {
            // Intents from makeIntentFromPackageAndClassName carry the package either directly or
            // in the explicit component, depending on whether a class was given.
            packageName = intent.getPackage();
            if (packageName == null && intent.getComponent() != null)
                packageName = intent.getComponent().getPackageName();
        }

        // Only app features fall back to the store. Other types, or an intent with no package, get
        // the toast instead.
        if (type == WPCustomFeature.WPFeatureType.APP && !WPString.isNullOrEmpty(packageName))
        {
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_APP_URI + packageName));
            // Without a store app, the store's web page is tried in a browser.
            if (!isIntentSafe(activity, store))
            {
                store = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_WEB_URL + packageName));
            }
            if (isIntentSafe(activity, store))
            {
                activity.startActivity(store);
                return;
            }
        }

        // Reached when nothing handles the intent and no store page could be opened.
        Toast.makeText(activity, R.string.generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
    }

    /** Opens the dialer with the number filled in. */
    public static void makeCall(Context context, String phoneNumber)
    {
        // Uri.encode keeps characters such as '#' in the number so the uri parser does not treat
        // them as delimiters, and null becomes an empty number. ACTION_DIAL only fills in the
        // dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber == null ? "" : phoneNumber)));
        if (isIntentSafe(context, intent))
        {
            context.startActivity(intent);
        }
        else
        {
            Toast.makeText(context, R.string.wp_generic_toast_nophoneavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a map app (or the browser) with directions to the address, and audits it.
     *
     * @param activity   the activity starting it
     * @param address    the address to go to
     * @param logComment what the directions are for, for the audit log
     * @param view       the view that was pressed
     */
    public static void getDirectionsToAddress(Activity activity, String address, String logComment, View view)
    {
        // A blank or null address does nothing, not even an audit entry.
        if (WPString.isNullOrWhiteSpace(address))
            return;

        // Collapse the lines of a multi-line address.
        String oneLine = address.replaceAll("\\s*\\n\\s*", ", ").trim();
        // The line above flattens the address, so "1 Main St\n  Springfield" becomes "1 Main St,
        // Springfield". The audit runs before any app is found, so the entry is written even when
        // the toast ends up shown.
        audit(new WPLog(WPLog.WPLogType.DrivingDirections, WPLog.CommandActionType.Get, logComment));

        // A geo uri at 0,0 with a query asks a map app to search for the address. When no app
        // handles it, the web directions page below is tried.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(oneLine)));
        if (!isIntentSafe(activity, intent))
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr=" + Uri.encode(oneLine)));
        }
        if (isIntentSafe(activity, intent))
        {
            activity.startActivity(intent);
        }
        else
        {
            Toast.makeText(activity, R.string.generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
        }
    }

    /** The User-Agent sent with web service requests: app id, version, OS version and model. */
    public static String getUserAgentString()
    {
        // Example: "appId/1.0 (Android 14; model)". The version part is "0" until
        // WPSecrets.setVersion has run.
        return WPApplication.getAppId() + "/" + WPSecrets.getVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    //endregion

    //region Base64

    /** Base64 of the first length bytes, without line breaks. */
    public static String encodeToString(byte[] bytes, int length)
    {
        return encodeToString(bytes, length, 0);
    }

    /** Base64 of length bytes starting at offset, without line breaks. */
    public static String encodeToString(byte[] bytes, int length, int offset)
    {
        // android.util.Base64 takes the offset before the length, the reverse of this method's
        // parameters. NO_WRAP avoids the line break that DEFAULT adds every 76 characters.
        return Base64.encodeToString(bytes, offset, length, Base64.NO_WRAP);
    }

    /** @return the decoded bytes, or an empty array for null or empty text */
    public static byte[] decodeBase64String(String base64)
    {
        if (WPString.isNullOrEmpty(base64))
            return new byte[0];
        // DEFAULT decoding also accepts wrapped input. Malformed text makes Base64.decode throw
        // IllegalArgumentException.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    //endregion

    //region User portraits and colors

    /** Storage key of the color chosen for the patient with the rid. */
    public static String userColorString(String rid)
    {
        // Both the org id and the rid go into the key, so the same rid under different
        // organizations keeps separate colors.
        return Storage.PREF_USER_COLOR + Storage.LOW_DELIMITER + CustomStrings.getOrgID() + Storage.LOW_DELIMITER + rid;
    }

    /** Storage key of the uri of the portrait chosen for the patient with the rid. */
    public static String userIconString(String rid)
    {
        // Built the same way as userColorString, so portraits are also kept per organization and
        // patient.
        return USER_ICON_KEY + Storage.LOW_DELIMITER + CustomStrings.getOrgID() + Storage.LOW_DELIMITER + rid;
    }

    /**
     * Gives each patient in the list that has no color yet the color index of its position, so
     * the patients of an account start with different colors.
     */
    public static void setupDefaultColors(List<? extends IWPPatientAccess> patients, int numberOfColors)
    {
        // A color count that is not positive would break the modulo below, so no colors are
        // assigned.
        if (patients == null || numberOfColors <= 0)
            return;

        for (int i = 0; i < patients.size(); i++)
        {
            String key = userColorString(patients.get(i).getAccountID());
            // Colors already chosen, by the user or by an earlier run, are kept.
            if (!Storage.containsApplicationSetting(key))
            {
                // Example: five patients and three colors get 0, 1, 2, 0, 1.
                Storage.setApplicationInteger(key, i % numberOfColors);
            }
        }
    }

    /** @return the portrait chosen for the patient, or null when none is set or it cannot be read */
    public static Bitmap loadUserBitmap(Context context, String rid)
    {
        if (WPString.isNullOrEmpty(rid))
            return null;

        String uriString = Storage.getApplicationString(userIconString(rid), null);
        if (WPString.isNullOrEmpty(uriString))
            return null;

        InputStream in = null;
        try
        {
            in = context.getContentResolver().openInputStream(Uri.parse(uriString));
            // decodeStream gives null for data it cannot decode, and that null is returned as is.
            return in == null ? null : BitmapFactory.decodeStream(in);
        }
        catch (IOException | SecurityException e)
        {
            // A uri that cannot be opened, such as one the app may no longer read, gives null
            // instead of an error.
            return null;
        }
        finally
        {
            // Runs on every path, including the returns above.
            closeCloseable(in);
        }
    }

    //endregion

    //region Images

    /** Reads only the size of the image file (inJustDecodeBounds). */
    public static BitmapFactory.Options getBoundsForImage(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth, outHeight and the type are filled in. No pixels are allocated, and
        // decodeFile returns null here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * The largest power of two to sample the image by that keeps both sides at least the
     * requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request on both sides keeps 1, which means full size.
        if (height > reqHeight || width > reqWidth)
        {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: 4000x3000 with 96x96 requested halves to 2000x1500, then the factor doubles
            // through 1, 2, 4, 8 and 16. At 16, 1500/16 is 93, below 96, so 16 is returned. The
            // decoded image is about 250x187, both sides still at least 96.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * A square thumbnail of an image: from the media store when id is a media store id, else
     * from the file at path, centre-cropped.
     */
    public static Bitmap getImageThumbnail(Context context, long id, String path)
    {
        // 96 dp converted to pixels, so thumbnails keep one physical size across screens.
        int size = thumbnailSize(context);
        Bitmap image = loadImage(context, id, path, size);
        if (image == null)
            return null;
        // extractThumbnail scales the image to cover the square and then crops the centre.
        return ThumbnailUtils.extractThumbnail(image, size, size);
    }

    /** Like getImageThumbnail, but scaled to fit the thumbnail size without cropping. */
    public static Bitmap getUncroppedImageThumbnail(Context context, long id, String path)
    {
        int size = thumbnailSize(context);
        Bitmap image = loadImage(context, id, path, size);
        if (image == null)
            return null;

        // Example: a 400x200 image with a size of 192 gives scale min(1, 0.48, 0.96) = 0.48, so
        // the result is 192x96. A smaller image gets a scale of 1 and is returned unchanged.
        float scale = Math.min(1f, Math.min((float) size / image.getWidth(), (float) size / image.getHeight()));
        if (scale >= 1f)
            return image;
        // Math.max(1, …) keeps a very thin image at least one pixel wide or high, which
        // createScaledBitmap requires.
        return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                Math.max(1, Math.round(image.getHeight() * scale)), true);
    }

    /** A frame of the video at path, or null. */
    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(String path)
    {
        if (WPString.isNullOrEmpty(path))
            return null;
        // MINI_KIND asks for a reduced-size frame. Null comes back when no frame can be read.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private static int thumbnailSize(Context context)
    {
        // Example: a density of 2.0 gives 192 pixels, and 2.625 gives 252.
        return Math.round(THUMBNAIL_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    private static Bitmap loadImage(Context context, long id, String path, int size)
    {
        // A positive id is looked up in the media store's external images table. An id of 0 or
        // less goes straight to the file.
        if (id > 0)
        {
            try
            {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // Asks the media store for a thumbnail of about size by size. Any failure falls
                // through to decoding the file.
                return context.getContentResolver().loadThumbnail(uri, new Size(size, size), null);
            }
            catch (IOException | RuntimeException e)
            {
                // Falls back to the file below.
            }
        }

        if (WPString.isNullOrEmpty(path))
            return null;

        // Reads the size first so the decode below can subsample and avoid loading the full image
        // into memory.
        BitmapFactory.Options options = getBoundsForImage(path);
        options.inSampleSize = calculateInSampleSize(options, size, size);
        // Has to be reset, or decodeFile would again return only the bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    //endregion

    //region Text and views

    /**
     * Shows the text in the view, or hides the view when there is no text.
     */
    public static void showIfPresent(TextView view, CharSequence text)
    {
        if (view == null)
            return;

        // Text that is only whitespace counts as no text.
        if (text == null || text.toString().trim().length() == 0)
        {
            // GONE rather than INVISIBLE, so the empty view takes no space in the layout.
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the text in the content view, with its header, or hides both when there is no text.
     */
    public static void showIfPresent(TextView header, TextView content, CharSequence text)
    {
        // The content is handled first so the header can copy the visibility just chosen.
        showIfPresent(content, text);
        if (header != null && content != null)
        {
            header.setVisibility(content.getVisibility());
        }
    }

    /** The amount in the formatter locale's currency format, e.g. "$1,234.50"; "" for null. */
    public static String getFormattedCurrency(BigDecimal amount)
    {
        if (amount == null)
            return "";
        // The currency symbol, grouping and decimals come from WPLocale.getLocale().
        return NumberFormat.getCurrencyInstance(WPLocale.getLocale()).format(amount);
    }

    /** The amount in the formatter locale's currency format, e.g. "$1,234.50". */
    public static String getFormattedCurrency(double amount)
    {
        return NumberFormat.getCurrencyInstance(WPLocale.getLocale()).format(amount);
    }

    /**
     * Splits the text at each delimiter, dropping empty parts: "a^b^^c" gives [a, b, c].
     */
    public static List<String> parseDelimited(String text, char delimiter)
    {
        List<String> parts = new ArrayList<>();
        if (text == null)
            return parts;

        int start = 0;
        // Runs one past the end so the last part, which has no delimiter after it, still gets
        // added.
        for (int i = 0; i <= text.length(); i++)
        {
            if (i == text.length() || text.charAt(i) == delimiter)
            {
                // Skips the empty parts left by doubled, leading or trailing delimiters: "^a^"
                // gives [a], and "" gives [].
                if (i > start)
                    parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        return parts;
    }

    /** The names of the categories, in order. */
    public static List<String> getNamesFromCategoryList(List<WPCategory> categories)
    {
        // Gives an empty list for null input. A category with a null name adds a null entry.
        ArrayList<String> names = new ArrayList<>();
        if (categories != null)
        {
            for (WPCategory category : categories)
            {
                names.add(category.getName());
            }
        }
        return names;
    }

    /**
     * Removes the characters messages cannot carry: characters outside the Basic Multilingual
     * Plane (such as emoji) and control characters other than tab and line breaks.
     */
    public static String removeUnsupportedChars(String text)
    {
        if (text == null)
            return null;

        StringBuilder clean = new StringBuilder(text.length());
        // Steps by code point, so a surrogate pair is read as one character.
        for (int i = 0; i < text.length(); )
        {
            int codePoint = text.codePointAt(i);
            // Example: "Hi", an emoji, a bell (7) and a newline become "Hi\n". The emoji is
            // outside the BMP and the bell is a control character. An unpaired surrogate is in the
            // BMP but fails the isSurrogate test.
            boolean supported = Character.isBmpCodePoint(codePoint) && !Character.isSurrogate((char) codePoint)
                    && (!Character.isISOControl(codePoint) || codePoint == '\n' || codePoint == '\r' || codePoint == '\t');
            if (supported)
                clean.appendCodePoint(codePoint);
            // Adds 2 for a supplementary code point and 1 otherwise, which keeps i on a code point
            // boundary.
            i += Character.charCount(codePoint);
        }
        return clean.toString();
    }

    //endregion

    //region Misc

    /** Closes it if it is not null, ignoring any error. */
    public static void closeCloseable(Closeable closeable)
    {
        if (closeable == null)
            return;
        // Errors on close are swallowed so that cleanup in a finally block cannot replace a result
        // or exception already on its way out.
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            // Nothing more to do.
        }
    }

    /**
     * @return true when the activity is being recreated with saved state to restore
     */
    public static boolean isSavedInstance(Bundle savedInstanceState, Activity activity)
    {
        // An empty bundle counts as no saved state.
        return savedInstanceState != null && !savedInstanceState.isEmpty();
    }

    //endregion
}
