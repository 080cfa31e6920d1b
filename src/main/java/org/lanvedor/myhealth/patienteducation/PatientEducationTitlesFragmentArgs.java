/*
 * Holds the single required, non-null String argument "CSN" for the titles destination, kept in a
 * private map. The static from methods read it from a Bundle or SavedStateHandle and throw when it
 * is missing or null. The Builder enforces the same non-null rule both in its constructor and in
 * setCSN, and toBundle and toSavedStateHandle write the value back under the same key.
 * PatientEducationTitlesFragment reads this same "CSN" key straight from its arguments Bundle in
 * onCreate.
 */
package org.lanvedor.myhealth.patienteducation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PatientEducationTitlesFragmentArgs implements NavArgs {
  /**
   * Every instance created through the from methods or the String Builder holds a non-null CSN, so
   * getCSN does not return null for them.
   */
  private final HashMap arguments = new HashMap();

  private PatientEducationTitlesFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private PatientEducationTitlesFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's map into a new one, so later setCSN calls on the builder leave built
    // instances unchanged.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PatientEducationTitlesFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PatientEducationTitlesFragmentArgs __result = new PatientEducationTitlesFragmentArgs();
    // Set before reading so that anything the bundle unparcels is resolved with this app's class
    // loader.
    bundle.setClassLoader(PatientEducationTitlesFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("CSN")) {
      String CSN;
      CSN = bundle.getString("CSN");
      // A key present with a null value is rejected separately from a missing key, and each case
      // has its own error message.
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("CSN", CSN);
    } else {
      throw new IllegalArgumentException("Required argument \"CSN\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PatientEducationTitlesFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    PatientEducationTitlesFragmentArgs __result = new PatientEducationTitlesFragmentArgs();
    if (savedStateHandle.contains("CSN")) {
      String CSN;
      // The handle's untyped get is cast to String by this assignment, so a value of another type
      // stored under "CSN" fails here with a ClassCastException.
      CSN = savedStateHandle.get("CSN");
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("CSN", CSN);
    } else {
      throw new IllegalArgumentException("Required argument \"CSN\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public String getCSN() {
    return (String) arguments.get("CSN");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("CSN")) {
      String CSN = (String) arguments.get("CSN");
      __result.putString("CSN", CSN);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("CSN")) {
      String CSN = (String) arguments.get("CSN");
      __result.set("CSN", CSN);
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
    PatientEducationTitlesFragmentArgs that = (PatientEducationTitlesFragmentArgs) object;
    if (arguments.containsKey("CSN") != that.arguments.containsKey("CSN")) {
      return false;
    }
    // Null-aware comparison of the two CSN strings by content, done after the presence check
    // above.
    if (getCSN() != null ? !getCSN().equals(that.getCSN()) : that.getCSN() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With one field, the result is 31 plus the string's hash, or 31 when the CSN is absent.
    result = 31 * result + (getCSN() != null ? getCSN().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PatientEducationTitlesFragmentArgs{"
        + "CSN=" + getCSN()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(PatientEducationTitlesFragmentArgs original) {
      // Copies the arguments of an instance that was already validated, so the copy can be edited
      // and rebuilt.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String CSN) {
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
    }

    @NonNull
    public PatientEducationTitlesFragmentArgs build() {
      PatientEducationTitlesFragmentArgs result = new PatientEducationTitlesFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCSN(@NonNull String CSN) {
      // Repeats the non-null check for Java callers, where @NonNull is not enforced at runtime.
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getCSN() {
      return (String) arguments.get("CSN");
    }
  }
}
