/*
 * Stands in for the indoor-maps SDK's helpers (com.valrorio.meridian.internal.util.Misc): a message
 * dialog, e-mail and URL checks, "x minutes ago" text and asset file reading.
 */
package com.valrorio.meridian.internal.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Misc {

    private Misc() {
    }

    /** Told when the dialog's only button is tapped. */
    public abstract static class Callback {
        public void onPositiveButton(DialogInterface dialog, int which) {
        }
    }

    public static AlertDialog message(Context context, String title, String message, String button, final Callback callback) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> {
                    if (callback != null) {
                        callback.onPositiveButton(dialog, which);
                    }
                })
                .create();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isURLValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /** The URL with its scheme forced to https (an URL without scheme gets one). */
    public static String getHttpsUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return url.startsWith("https://") ? url : "https://" + url;
    }

    /** "Just now", "5 minutes ago", ... for an age in milliseconds. */
    public static String getFormattedAgeString(Resources resources, long ageMillis) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(now - Math.max(0, ageMillis), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A description naming a file of the app's assets ("file:name.html") gives that file's text;
     * any other description is returned as it is.
     */
    public static String getFromFile(Context context, String description) {
        if (description == null || !description.startsWith("file:")) {
            return description;
        }
        try (InputStream in = context.getAssets().open(description.substring("file:".length()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return description;
        }
    }
}
