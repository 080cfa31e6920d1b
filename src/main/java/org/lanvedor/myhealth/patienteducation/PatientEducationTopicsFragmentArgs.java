/*
 * Holds the single required int argument, position, for the topics fragment and converts it
 * between a Bundle, a SavedStateHandle and this object. Values live in an untyped HashMap keyed by
 * argument name. fromBundle and fromSavedStateHandle fill it and throw IllegalArgumentException
 * when position is absent, while the Builder fills it directly. The fragment calls fromBundle on
 * its arguments to learn which title to show.
 */
package org.lanvedor.myhealth.patienteducation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PatientEducationTopicsFragmentArgs implements NavArgs {
  /**
   * Maps each argument name to its boxed value; the only key used is position.
   */
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private PatientEducationTopicsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private PatientEducationTopicsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PatientEducationTopicsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PatientEducationTopicsFragmentArgs __result = new PatientEducationTopicsFragmentArgs();
    // Sets the class loader before reading, so values in the bundle are resolved with this app's
    // classes.
    bundle.setClassLoader(PatientEducationTopicsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("position")) {
      int position;
      position = bundle.getInt("position");
      __result.arguments.put("position", position);
    } else {
      // position has no default, so a bundle without it is rejected rather than silently reading
      // as zero.
      throw new IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PatientEducationTopicsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    PatientEducationTopicsFragmentArgs __result = new PatientEducationTopicsFragmentArgs();
    if (savedStateHandle.contains("position")) {
      int position;
      // The stored value is unboxed into an int, so the handle must hold an Integer under this
      // key.
      position = savedStateHandle.get("position");
      __result.arguments.put("position", position);
    } else {
      throw new IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings({"unchecked", "GetterOnBuilder"})
  public int getPosition() {
    // Unboxes the stored value, so it needs position to be present; every instance from
    // fromBundle, fromSavedStateHandle or Builder(int) has it.
    return (int) arguments.get("position");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes position only when present, so an instance without it yields an empty bundle.
    if (arguments.containsKey("position")) {
      int position = (int) arguments.get("position");
      __result.putInt("position", position);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("position")) {
      int position = (int) arguments.get("position");
      __result.set("position", position);
    }
    return __result;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PatientEducationTopicsFragmentArgs that = (PatientEducationTopicsFragmentArgs) object;
    // Two instances differ when only one of them has position; otherwise the int values decide.
    if (arguments.containsKey("position") != that.arguments.containsKey("position")) {
      return false;
    }
    if (getPosition() != that.getPosition()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For position 2 the hash is 31 * 1 + 2 = 33.
    result = 31 * result + getPosition();
    return result;
  }

  @Override
  public String toString() {
    return "PatientEducationTopicsFragmentArgs{"
        + "position=" + getPosition()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(PatientEducationTopicsFragmentArgs original) {
      // Copies the other instance's map, so later setPosition calls on this builder leave the
      // original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(int position) {
      this.arguments.put("position", position);
    }

    @NonNull
    public PatientEducationTopicsFragmentArgs build() {
      // The private constructor copies this map, so further builder changes do not reach the built
      // instance.
      PatientEducationTopicsFragmentArgs result = new PatientEducationTopicsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setPosition(int position) {
      this.arguments.put("position", position);
      return this;
    }

    @SuppressWarnings({"unchecked", "GetterOnBuilder"})
    public int getPosition() {
      return (int) arguments.get("position");
    }
  }
}
