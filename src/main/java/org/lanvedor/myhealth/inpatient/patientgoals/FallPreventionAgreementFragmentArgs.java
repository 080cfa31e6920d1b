/*
 * Holds the two boolean navigation arguments of the fall prevention agreement screen,
 * showAgreeButton and hasFallRisk, in a raw map keyed by their names. fromBundle and
 * fromSavedStateHandle require both keys and fill the map, and the getters read values back out of
 * it. toBundle and toSavedStateHandle write back only the keys that are present. Builder puts
 * together the same map, starting from an existing instance or from two values, and copies it into
 * a new instance on build.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class FallPreventionAgreementFragmentArgs implements NavArgs {
  /**
   * Values are stored boxed under the keys "showAgreeButton" and "hasFallRisk", and the getters
   * unbox them, so a getter needs its key to be present.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used by the two static factories, which fill the map themselves after creating the instance.
   */
  private FallPreventionAgreementFragmentArgs() {
  }

  private FallPreventionAgreementFragmentArgs(HashMap argumentsMap) {
    // The map is copied, so later changes made through a Builder do not reach an instance it has
    // already built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FallPreventionAgreementFragmentArgs fromBundle(@NonNull Bundle bundle) {
    FallPreventionAgreementFragmentArgs __result = new FallPreventionAgreementFragmentArgs();
    // Setting this class's loader before reading lets the bundle unparcel values whose classes it
    // could not otherwise find; both keys here hold plain booleans.
    bundle.setClassLoader(FallPreventionAgreementFragmentArgs.class.getClassLoader());
    // showAgreeButton is checked before hasFallRisk, so when both keys are missing the exception
    // names showAgreeButton.
    if (bundle.containsKey("showAgreeButton")) {
      boolean showAgreeButton = bundle.getBoolean("showAgreeButton");
      __result.arguments.put("showAgreeButton", showAgreeButton);
    } else {
      throw new IllegalArgumentException("Required argument \"showAgreeButton\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("hasFallRisk")) {
      boolean hasFallRisk = bundle.getBoolean("hasFallRisk");
      __result.arguments.put("hasFallRisk", hasFallRisk);
    } else {
      throw new IllegalArgumentException("Required argument \"hasFallRisk\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static FallPreventionAgreementFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    FallPreventionAgreementFragmentArgs __result = new FallPreventionAgreementFragmentArgs();
    if (savedStateHandle.contains("showAgreeButton")) {
      // The stored object is cast to Boolean and unboxed, so a value of another type under this
      // key throws ClassCastException.
      boolean showAgreeButton = (Boolean) savedStateHandle.get("showAgreeButton");
      __result.arguments.put("showAgreeButton", showAgreeButton);
    } else {
      throw new IllegalArgumentException("Required argument \"showAgreeButton\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("hasFallRisk")) {
      boolean hasFallRisk = (Boolean) savedStateHandle.get("hasFallRisk");
      __result.arguments.put("hasFallRisk", hasFallRisk);
    } else {
      throw new IllegalArgumentException("Required argument \"hasFallRisk\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public boolean getShowAgreeButton() {
    return (boolean) arguments.get("showAgreeButton");
  }

  @SuppressWarnings("unchecked")
  public boolean getHasFallRisk() {
    return (boolean) arguments.get("hasFallRisk");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Only keys that are present get written, so a bundle read by fromBundle comes back out with
    // the same two entries.
    if (arguments.containsKey("showAgreeButton")) {
      boolean showAgreeButton = (boolean) arguments.get("showAgreeButton");
      __result.putBoolean("showAgreeButton", showAgreeButton);
    }
    if (arguments.containsKey("hasFallRisk")) {
      boolean hasFallRisk = (boolean) arguments.get("hasFallRisk");
      __result.putBoolean("hasFallRisk", hasFallRisk);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("showAgreeButton")) {
      boolean showAgreeButton = (boolean) arguments.get("showAgreeButton");
      __result.set("showAgreeButton", showAgreeButton);
    }
    if (arguments.containsKey("hasFallRisk")) {
      boolean hasFallRisk = (boolean) arguments.get("hasFallRisk");
      __result.set("hasFallRisk", hasFallRisk);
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
    FallPreventionAgreementFragmentArgs that = (FallPreventionAgreementFragmentArgs) object;
    // Two instances are equal only when they match both in which keys are present and in the
    // values under those keys, with showAgreeButton checked first.
    if (arguments.containsKey("showAgreeButton") != that.arguments.containsKey("showAgreeButton")) {
      return false;
    }
    if (getShowAgreeButton() != that.getShowAgreeButton()) {
      return false;
    }
    if (arguments.containsKey("hasFallRisk") != that.arguments.containsKey("hasFallRisk")) {
      return false;
    }
    if (getHasFallRisk() != that.getHasFallRisk()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: when both values are true, 31*1+1 = 32 and then 31*32+1 = 993; when both are false,
    // the steps give 31 and then 961.
    result = 31 * result + (getShowAgreeButton() ? 1 : 0);
    result = 31 * result + (getHasFallRisk() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FallPreventionAgreementFragmentArgs{"
        + "showAgreeButton=" + getShowAgreeButton()
        + ", hasFallRisk=" + getHasFallRisk()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's map, so setters called on this builder leave the original unchanged.
     */
    public Builder(FallPreventionAgreementFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(boolean showAgreeButton, boolean hasFallRisk) {
      this.arguments.put("showAgreeButton", showAgreeButton);
      this.arguments.put("hasFallRisk", hasFallRisk);
    }

    @NonNull
    public FallPreventionAgreementFragmentArgs build() {
      // build can be called more than once, and each call copies the current map into a new
      // instance.
      FallPreventionAgreementFragmentArgs result = new FallPreventionAgreementFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setShowAgreeButton(boolean showAgreeButton) {
      arguments.put("showAgreeButton", showAgreeButton);
      return this;
    }

    @NonNull
    public Builder setHasFallRisk(boolean hasFallRisk) {
      arguments.put("hasFallRisk", hasFallRisk);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean getShowAgreeButton() {
      return (boolean) arguments.get("showAgreeButton");
    }

    @SuppressWarnings("unchecked")
    public boolean getHasFallRisk() {
      return (boolean) arguments.get("hasFallRisk");
    }
  }
}
