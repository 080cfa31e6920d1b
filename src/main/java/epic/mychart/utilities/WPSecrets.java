/*
 * Holds the app's version name and version code, and an AES key for ticket scrambling. setVersion
 * reads both version values from the package manager, and getVersion returns the cached name.
 * shc_getVersionCode reads them lazily through the application context while the stored code is
 * still 0. The key is built once, when the class loads, from the SHA-256 digest of a fixed phrase.
 */
package epic.mychart.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import epic.mychart.customobjects.WPApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.lanvedor.myhealth.SHCApplication;

/**
 * The app's version and the key used to scramble tickets (WPTicketEncryption.Method1).
 */
public final class WPSecrets
{
    /**
     * AES-128 key for ticket scrambling: the first 16 bytes of the SHA-256 of a fixed phrase.
     */
    public static final SecretKey SCRAMBLE_KEY = new SecretKeySpec(sha256First16("WPTicketEncryption.Method1"), "AES");

    /** "0" until setVersion has read the version name. */
    private static String version = "0";

    /**
     * There are no instances; every member is static.
     */
    private WPSecrets()
    {
    }

    /**
     * Reads the version name and version code of the installed app. The version code is kept in
     * WPApplication.shc_appVersionCode.
     */
    public static void setVersion(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null version name keeps the previous value, so getVersion never returns null.
            if (info.versionName != null)
            {
                version = info.versionName;
            }
            // Stored in the shared static field so that shc_getVersionCode can skip the lookup on
            // later calls.
            WPApplication.shc_appVersionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Keeps "0" and 0.
        }
    }

    /**
     * @return the version name, e.g. "1.0", or "0" if it is not known
     */
    public static String getVersion()
    {
        return version;
    }

    /**
     * @return the version code of the app, read on first use if setVersion has not run yet
     */
    public static int shc_getVersionCode()
    {
        // A code of 0 means it has not been read yet, or the lookup failed. With no application
        // context yet, 0 is returned and the read is tried again on the next call.
        if (WPApplication.shc_appVersionCode == 0 && SHCApplication.getContext() != null)
        {
            setVersion(SHCApplication.getContext());
        }
        return WPApplication.shc_appVersionCode;
    }

    private static byte[] sha256First16(String phrase)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(phrase.getBytes(StandardCharsets.UTF_8));
            // Cuts the 32-byte digest down to 16 bytes, the length of an AES-128 key.
            return Arrays.copyOf(digest, 16);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-256, so this is not expected. It is unchecked
            // so that the static field initializer can call this method.
            throw new IllegalStateException(e);
        }
    }
}
