/*
 * Carries the five navigation arguments of the web-view disclaimer screen (title, bottom button
 * title, close-button flag, url and a preference key name) in one map, and converts them to and
 * from a Bundle and a SavedStateHandle. The two static factories read every key and throw
 * IllegalArgumentException on the first missing one, so any instance they return holds all five
 * keys. The Builder fills all five as well, either from its five-argument constructor or by
 * copying an existing instance. The typed getters, both converters, equals, hashCode and toString
 * all read that same map.
 */
package org.lanvedor.myhealth.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Implements the Navigation library's NavArgs marker interface, so navigation argument helpers can
 * treat it as an argument holder.
 */
public class WebViewDisclaimerFragmentArgs implements NavArgs {
    /**
     * Keys are the argument names. String values may be null, since Bundle.getString returns null
     * for a key stored with a null value. showCloseButton is held as a boxed Boolean.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Used only by the two static factories, which fill the map key by key.
     */
    private WebViewDisclaimerFragmentArgs() {
    }

    /**
     * Copies the given map, so a Builder that keeps changing its own map after build() does not
     * alter the returned instance.
     */
    private WebViewDisclaimerFragmentArgs(HashMap argumentsMap) {
        arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unchecked")
    public static WebViewDisclaimerFragmentArgs fromBundle(Bundle bundle) {
        WebViewDisclaimerFragmentArgs __result = new WebViewDisclaimerFragmentArgs();
        // Sets the class loader the bundle uses to unparcel its contents, before the first
        // containsKey call, which may trigger that unparcelling.
        bundle.setClassLoader(WebViewDisclaimerFragmentArgs.class.getClassLoader());
        // Keys are checked in a fixed order and the first absent one throws. For example, a bundle
        // holding only title and url fails at bottomButtonTitle and never checks the rest.
        if (bundle.containsKey("title")) {
            String title;
            title = bundle.getString("title");
            __result.arguments.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("bottomButtonTitle")) {
            String bottomButtonTitle;
            bottomButtonTitle = bundle.getString("bottomButtonTitle");
            __result.arguments.put("bottomButtonTitle", bottomButtonTitle);
        } else {
            throw new IllegalArgumentException("Required argument \"bottomButtonTitle\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("showCloseButton")) {
            boolean showCloseButton;
            // getBoolean runs only after containsKey succeeded, so its false default for a missing
            // key is never taken as the argument's value.
            showCloseButton = bundle.getBoolean("showCloseButton");
            __result.arguments.put("showCloseButton", showCloseButton);
        } else {
            throw new IllegalArgumentException("Required argument \"showCloseButton\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("url")) {
            String url;
            url = bundle.getString("url");
            __result.arguments.put("url", url);
        } else {
            throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("showOncePrefKeyName")) {
            String showOncePrefKeyName;
            showOncePrefKeyName = bundle.getString("showOncePrefKeyName");
            __result.arguments.put("showOncePrefKeyName", showOncePrefKeyName);
        } else {
            throw new IllegalArgumentException("Required argument \"showOncePrefKeyName\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public static WebViewDisclaimerFragmentArgs fromSavedStateHandle(
            SavedStateHandle savedStateHandle) {
        // Mirrors fromBundle key for key but reads through SavedStateHandle.get, so there is no
        // class loader step.
        WebViewDisclaimerFragmentArgs __result = new WebViewDisclaimerFragmentArgs();
        if (savedStateHandle.contains("title")) {
            String title;
            title = savedStateHandle.get("title");
            __result.arguments.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("bottomButtonTitle")) {
            String bottomButtonTitle;
            bottomButtonTitle = savedStateHandle.get("bottomButtonTitle");
            __result.arguments.put("bottomButtonTitle", bottomButtonTitle);
        } else {
            throw new IllegalArgumentException("Required argument \"bottomButtonTitle\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("showCloseButton")) {
            boolean showCloseButton;
            // The value from get is unboxed into a boolean, so a key stored with a null value
            // throws NullPointerException here rather than IllegalArgumentException.
            showCloseButton = savedStateHandle.get("showCloseButton");
            __result.arguments.put("showCloseButton", showCloseButton);
        } else {
            throw new IllegalArgumentException("Required argument \"showCloseButton\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("url")) {
            String url;
            url = savedStateHandle.get("url");
            __result.arguments.put("url", url);
        } else {
            throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("showOncePrefKeyName")) {
            String showOncePrefKeyName;
            showOncePrefKeyName = savedStateHandle.get("showOncePrefKeyName");
            __result.arguments.put("showOncePrefKeyName", showOncePrefKeyName);
        } else {
            throw new IllegalArgumentException("Required argument \"showOncePrefKeyName\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public String getTitle() {
        return (String) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    public String getBottomButtonTitle() {
        return (String) arguments.get("bottomButtonTitle");
    }

    @SuppressWarnings("unchecked")
    public boolean getShowCloseButton() {
        // Every way of creating an instance stores a non-null Boolean under this key, so the
        // unboxing cast always has a value.
        return (boolean) arguments.get("showCloseButton");
    }

    @SuppressWarnings("unchecked")
    public String getUrl() {
        return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    public String getShowOncePrefKeyName() {
        return (String) arguments.get("showOncePrefKeyName");
    }

    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        // Each containsKey guard skips absent keys. Since every instance holds all five, the
        // result has all five, and null strings are written as null values.
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __result.putString("title", title);
        }
        if (arguments.containsKey("bottomButtonTitle")) {
            String bottomButtonTitle = (String) arguments.get("bottomButtonTitle");
            __result.putString("bottomButtonTitle", bottomButtonTitle);
        }
        if (arguments.containsKey("showCloseButton")) {
            boolean showCloseButton = (boolean) arguments.get("showCloseButton");
            __result.putBoolean("showCloseButton", showCloseButton);
        }
        if (arguments.containsKey("url")) {
            String url = (String) arguments.get("url");
            __result.putString("url", url);
        }
        if (arguments.containsKey("showOncePrefKeyName")) {
            String showOncePrefKeyName = (String) arguments.get("showOncePrefKeyName");
            __result.putString("showOncePrefKeyName", showOncePrefKeyName);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public SavedStateHandle toSavedStateHandle() {
        // Same steps as toBundle but writes into a fresh SavedStateHandle, so fromSavedStateHandle
        // reads it back as an equal instance.
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __result.set("title", title);
        }
        if (arguments.containsKey("bottomButtonTitle")) {
            String bottomButtonTitle = (String) arguments.get("bottomButtonTitle");
            __result.set("bottomButtonTitle", bottomButtonTitle);
        }
        if (arguments.containsKey("showCloseButton")) {
            boolean showCloseButton = (boolean) arguments.get("showCloseButton");
            __result.set("showCloseButton", showCloseButton);
        }
        if (arguments.containsKey("url")) {
            String url = (String) arguments.get("url");
            __result.set("url", url);
        }
        if (arguments.containsKey("showOncePrefKeyName")) {
            String showOncePrefKeyName = (String) arguments.get("showOncePrefKeyName");
            __result.set("showOncePrefKeyName", showOncePrefKeyName);
        }
        return __result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        WebViewDisclaimerFragmentArgs that = (WebViewDisclaimerFragmentArgs) object;
        // For each argument, key presence is compared first and then the value, with two null
        // strings counting as equal. A null title therefore matches another null title but not an
        // empty string.
        if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        if (arguments.containsKey("bottomButtonTitle") != that.arguments.containsKey("bottomButtonTitle")) {
            return false;
        }
        if (getBottomButtonTitle() != null ? !getBottomButtonTitle().equals(that.getBottomButtonTitle()) : that.getBottomButtonTitle() != null) {
            return false;
        }
        if (arguments.containsKey("showCloseButton") != that.arguments.containsKey("showCloseButton")) {
            return false;
        }
        // The getter returns a primitive, so the flags are compared directly with != and no null
        // check is needed.
        if (getShowCloseButton() != that.getShowCloseButton()) {
            return false;
        }
        if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
            return false;
        }
        if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
            return false;
        }
        if (arguments.containsKey("showOncePrefKeyName") != that.arguments.containsKey("showOncePrefKeyName")) {
            return false;
        }
        if (getShowOncePrefKeyName() != null ? !getShowOncePrefKeyName().equals(that.getShowOncePrefKeyName()) : that.getShowOncePrefKeyName() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the five values in the same order as equals, multiplying by 31 at each step, with
        // a null string counting as 0 and the flag as 1 or 0. Example: with all strings null and
        // showCloseButton true, the steps yield 31, 961, 29792, 923552 and finally 28630112.
        int result = 1;
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getBottomButtonTitle() != null ? getBottomButtonTitle().hashCode() : 0);
        result = 31 * result + (getShowCloseButton() ? 1 : 0);
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        result = 31 * result + (getShowOncePrefKeyName() != null ? getShowOncePrefKeyName().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Reads every value through the getters, so a null string appears as the text null.
        return "WebViewDisclaimerFragmentArgs{"
                + "title=" + getTitle()
                + ", bottomButtonTitle=" + getBottomButtonTitle()
                + ", showCloseButton=" + getShowCloseButton()
                + ", url=" + getUrl()
                + ", showOncePrefKeyName=" + getShowOncePrefKeyName()
                + "}";
    }

    /**
     * Mutable holder for the same five arguments. Each setter returns the builder, so calls can be
     * chained before build().
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unchecked")
        public Builder(WebViewDisclaimerFragmentArgs original) {
            // Copies the original's map, so setter calls on this builder never change the original
            // instance.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public Builder(String title, String bottomButtonTitle, boolean showCloseButton,
                String url, String showOncePrefKeyName) {
            this.arguments.put("title", title);
            this.arguments.put("bottomButtonTitle", bottomButtonTitle);
            this.arguments.put("showCloseButton", showCloseButton);
            this.arguments.put("url", url);
            this.arguments.put("showOncePrefKeyName", showOncePrefKeyName);
        }

        @NonNull
        public WebViewDisclaimerFragmentArgs build() {
            // The constructor copies this map, so one builder can build several independent
            // instances, each holding the values set at the time of its build call.
            WebViewDisclaimerFragmentArgs result = new WebViewDisclaimerFragmentArgs(arguments);
            return result;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setTitle(String title) {
            this.arguments.put("title", title);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setBottomButtonTitle(String bottomButtonTitle) {
            this.arguments.put("bottomButtonTitle", bottomButtonTitle);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setShowCloseButton(boolean showCloseButton) {
            this.arguments.put("showCloseButton", showCloseButton);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setUrl(String url) {
            this.arguments.put("url", url);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setShowOncePrefKeyName(String showOncePrefKeyName) {
            this.arguments.put("showOncePrefKeyName", showOncePrefKeyName);
            return this;
        }

        @SuppressWarnings("unchecked")
        public String getTitle() {
            // Builder getters read the builder's own map, so they reflect any setter called since
            // construction.
            return (String) arguments.get("title");
        }

        @SuppressWarnings("unchecked")
        public String getBottomButtonTitle() {
            return (String) arguments.get("bottomButtonTitle");
        }

        @SuppressWarnings("unchecked")
        public boolean getShowCloseButton() {
            return (boolean) arguments.get("showCloseButton");
        }

        @SuppressWarnings("unchecked")
        public String getUrl() {
            return (String) arguments.get("url");
        }

        @SuppressWarnings("unchecked")
        public String getShowOncePrefKeyName() {
            return (String) arguments.get("showOncePrefKeyName");
        }
    }
}
