/*
 * Builds the navigation action that opens the web view disclaimer screen, carrying a title, a
 * bottom button title, a close button flag, a URL and a show-once preference key. The static
 * factory is the only way to get an instance; it stores all five values in a map, and each setter
 * overwrites one entry and returns the same object for chaining. getArguments copies the map into
 * a Bundle when the navigation library performs the action. equals, hashCode and toString work on
 * the same five values plus the action id.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

/**
 * Holds only a static factory; the private constructor prevents instances of this outer class.
 */
public class HealthMetricsFragmentDirections {
  private HealthMetricsFragmentDirections() {
  }

  @NonNull
  public static ActionHealthMetricsFragmentToWebViewDisclaimerFragment actionHealthMetricsFragmentToWebViewDisclaimerFragment(
      String title, String bottomButtonTitle, boolean showCloseButton, String url,
      String showOncePrefKeyName) {
    return new ActionHealthMetricsFragmentToWebViewDisclaimerFragment(title, bottomButtonTitle, showCloseButton, url, showOncePrefKeyName);
  }

  public static class ActionHealthMetricsFragmentToWebViewDisclaimerFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; values are read back with unchecked casts, so each key must
     * keep the type that its constructor or setter gave it.
     */
    private final HashMap arguments = new HashMap();

    private ActionHealthMetricsFragmentToWebViewDisclaimerFragment(String title,
        String bottomButtonTitle, boolean showCloseButton, String url,
        String showOncePrefKeyName) {
      // All five keys are stored even when a value is null, so getArguments always writes all
      // five, and null strings reach the Bundle as null.
      this.arguments.put("title", title);
      this.arguments.put("bottomButtonTitle", bottomButtonTitle);
      this.arguments.put("showCloseButton", showCloseButton);
      this.arguments.put("url", url);
      this.arguments.put("showOncePrefKeyName", showOncePrefKeyName);
    }

    @NonNull
    public ActionHealthMetricsFragmentToWebViewDisclaimerFragment setTitle(String title) {
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    public ActionHealthMetricsFragmentToWebViewDisclaimerFragment setBottomButtonTitle(
        String bottomButtonTitle) {
      this.arguments.put("bottomButtonTitle", bottomButtonTitle);
      return this;
    }

    @NonNull
    public ActionHealthMetricsFragmentToWebViewDisclaimerFragment setShowCloseButton(
        boolean showCloseButton) {
      this.arguments.put("showCloseButton", showCloseButton);
      return this;
    }

    @NonNull
    public ActionHealthMetricsFragmentToWebViewDisclaimerFragment setUrl(String url) {
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    public ActionHealthMetricsFragmentToWebViewDisclaimerFragment setShowOncePrefKeyName(
        String showOncePrefKeyName) {
      this.arguments.put("showOncePrefKeyName", showOncePrefKeyName);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getActionId() {
      // Fixed id of the navigation action to the disclaimer screen; equals and hashCode also use
      // it.
      return R.id.action_healthMetricsFragment_to_webViewDisclaimerFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Each key is copied with the Bundle method for its type, and a key missing from the map is
      // left out of the Bundle.
      Bundle __result = new Bundle();
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __result.putString("title", title);
      }
      if (arguments.containsKey("bottomButtonTitle")) {
        String bottomButtonTitle = (String) arguments.get("bottomButtonTitle");
        __result.putString("bottomButtonTitle", bottomButtonTitle);
      }
      if (arguments.containsKey("showCloseButton")) {
        // Unboxes the stored Boolean; the constructor always stores this key and the setter takes
        // a primitive, so the value is never null.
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
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    public String getBottomButtonTitle() {
      return (String) arguments.get("bottomButtonTitle");
    }

    @SuppressWarnings("unchecked")
    public boolean getShowCloseButton() {
      // Unboxes the stored flag, which is always present because the constructor stores it.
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

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHealthMetricsFragmentToWebViewDisclaimerFragment that = (ActionHealthMetricsFragmentToWebViewDisclaimerFragment) object;
      // For each argument, key presence is compared first and then the value with a null-safe
      // equals; the action id is checked last.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Combines the five values and the action id with the multiply-by-31 scheme; a null counts
      // as 0 and the flag as 1 or 0, so equal objects get equal hashes. For example, all strings
      // null, the flag false and action id n give 31 to the sixth power plus n.
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getBottomButtonTitle() != null ? getBottomButtonTitle().hashCode() : 0);
      result = 31 * result + (getShowCloseButton() ? 1 : 0);
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      result = 31 * result + (getShowOncePrefKeyName() != null ? getShowOncePrefKeyName().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists the action id and all five arguments, printing null strings as null.
      return "ActionHealthMetricsFragmentToWebViewDisclaimerFragment(actionId=" + getActionId() + "){"
          + "title=" + getTitle()
          + ", bottomButtonTitle=" + getBottomButtonTitle()
          + ", showCloseButton=" + getShowCloseButton()
          + ", url=" + getUrl()
          + ", showOncePrefKeyName=" + getShowOncePrefKeyName()
          + "}";
    }
  }
}
