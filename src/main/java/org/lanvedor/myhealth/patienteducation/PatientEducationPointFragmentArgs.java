/*
 * Carries the one required integer argument, "position", for a navigation destination, kept in a
 * private map under that key. Instances come from a Bundle or SavedStateHandle through the static
 * from methods, which throw when the key is absent, or from the Builder. toBundle and
 * toSavedStateHandle write the value back under the same key. equals, hashCode and toString all
 * read it through getPosition.
 */
package org.lanvedor.myhealth.patienteducation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PatientEducationPointFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to boxed value. Every path that creates an instance either puts
   * "position" or throws, so the unboxing in getPosition always finds a value.
   */
  private final HashMap arguments = new HashMap();

  private PatientEducationPointFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private PatientEducationPointFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's entries into this instance's own new map, so builder setters called
    // later do not change an instance already built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PatientEducationPointFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PatientEducationPointFragmentArgs __result = new PatientEducationPointFragmentArgs();
    // Set before any read so that values the bundle unparcels are resolved with this app's class
    // loader.
    bundle.setClassLoader(PatientEducationPointFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("position")) {
      int position;
      position = bundle.getInt("position");
      __result.arguments.put("position", position);
    } else {
      throw new IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PatientEducationPointFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    PatientEducationPointFragmentArgs __result = new PatientEducationPointFragmentArgs();
    if (savedStateHandle.contains("position")) {
      int position;
      position = savedStateHandle.get("position");
      __result.arguments.put("position", position);
    } else {
      throw new IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public int getPosition() {
    return (int) arguments.get("position");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // The check guards against a missing key, but every instance created here holds it, so the
    // bundle always gets the int.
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

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PatientEducationPointFragmentArgs that = (PatientEducationPointFragmentArgs) object;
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
    // Starting from 1, position 4 gives 31 + 4 = 35, so two args with the same position share a
    // hash as equals requires.
    result = 31 * result + getPosition();
    return result;
  }

  @Override
  public String toString() {
    return "PatientEducationPointFragmentArgs{"
        + "position=" + getPosition()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(PatientEducationPointFragmentArgs original) {
      // Starts from a copy of an existing instance's arguments, so the position can be changed and
      // rebuilt without touching the original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(int position) {
      this.arguments.put("position", position);
    }

    @NonNull
    public PatientEducationPointFragmentArgs build() {
      PatientEducationPointFragmentArgs result = new PatientEducationPointFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPosition(int position) {
      this.arguments.put("position", position);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public int getPosition() {
      return (int) arguments.get("position");
    }
  }
}
