/*
 * fromBundle is the only way to create an instance. It copies the three arguments from a Bundle
 * into a raw map, and each getter casts its value back to String.
 */
package org.lanvedor.myhealth.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Holds the three arguments of the AEM web view screen (title, content, url) in a map keyed by
 * argument name. The host passes its intent extras as the fragment arguments, so the keys are the
 * extra names the launching screens put.
 */
public class AemWebViewFragmentArgs implements NavArgs {
    /**
     * A raw map: only fromBundle puts values into it, and every value is a String or null.
     */
    private final HashMap arguments = new HashMap();

    private AemWebViewFragmentArgs() {
    }

    /**
     * Every argument is required; the first missing key, checked in the order title, content,
     * url, throws IllegalArgumentException. A key present with a null value is stored as null.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static AemWebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
        AemWebViewFragmentArgs __result = new AemWebViewFragmentArgs();
        // The class loader is set so the bundle can unparcel its contents with this app's classes.
        bundle.setClassLoader(AemWebViewFragmentArgs.class.getClassLoader());
        for (String key : new String[]{"title", "content", "url"}) {
            if (!bundle.containsKey(key)) {
                throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
            }
            // getString returns null for a value that is not a String, so such a value is also
            // stored as null.
            __result.arguments.put(key, bundle.getString(key));
        }
        return __result;
    }

    public String getTitle() {
        return (String) arguments.get("title");
    }

    public String getContent() {
        return (String) arguments.get("content");
    }

    public String getUrl() {
        return (String) arguments.get("url");
    }
}
