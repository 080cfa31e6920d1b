/*
 * Holds the one required boolean navigation argument, "hasFallRisk", in a raw HashMap. An instance
 * comes from fromBundle, from fromSavedStateHandle or from the Builder. toBundle and
 * toSavedStateHandle write the value back under the same key, so a round trip keeps it. Both
 * static readers throw IllegalArgumentException when the key is absent, because the argument has
 * no default. equals, hashCode and toString all read the value through getHasFallRisk.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MobilityGoalFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to boxed value. Every reader and writer in this class uses the
   * exact key "hasFallRisk", so renaming it in one place breaks the others.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Starts with an empty map, which the static readers then fill themselves.
   */
  private MobilityGoalFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private MobilityGoalFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static MobilityGoalFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MobilityGoalFragmentArgs __result = new MobilityGoalFragmentArgs();
    bundle.setClassLoader(MobilityGoalFragmentArgs.class.getClassLoader());
    // Checks for the key instead of relying on getBoolean's false default, so a missing argument
    // fails loudly rather than reading as "no fall risk".
    if (bundle.containsKey("hasFallRisk")) {
      boolean hasFallRisk;
      hasFallRisk = bundle.getBoolean("hasFallRisk");
      __result.arguments.put("hasFallRisk", hasFallRisk);
    } else {
      throw new IllegalArgumentException("Required argument \"hasFallRisk\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public static MobilityGoalFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    MobilityGoalFragmentArgs __result = new MobilityGoalFragmentArgs();
    if (savedStateHandle.contains("hasFallRisk")) {
      boolean hasFallRisk;
      // get returns a boxed Boolean, which is unboxed into the primitive here.
      hasFallRisk = savedStateHandle.get("hasFallRisk");
      __result.arguments.put("hasFallRisk", hasFallRisk);
    } else {
      throw new IllegalArgumentException("Required argument \"hasFallRisk\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public boolean getHasFallRisk() {
    // Unboxes the stored value. Every construction path in this class puts the key before
    // returning an instance.
    return (boolean) arguments.get("hasFallRisk");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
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
    if (arguments.containsKey("hasFallRisk")) {
      boolean hasFallRisk = (boolean) arguments.get("hasFallRisk");
      __result.set("hasFallRisk", hasFallRisk);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    MobilityGoalFragmentArgs that = (MobilityGoalFragmentArgs) object;
    // Compares whether each side has the key before comparing values, so two instances are equal
    // only if both presence and value match.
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
    // Starts at 1 and adds 1 or 0, which gives 32 for true and 31 for false.
    result = 31 * result + (getHasFallRisk() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MobilityGoalFragmentArgs{"
        + "hasFallRisk=" + getHasFallRisk()
        + "}";
  }

  /**
   * Either copies an existing args object or starts from an explicit value, so the key is always
   * present before build is called.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(MobilityGoalFragmentArgs original) {
      // Copies the entries, so later setter calls on this builder do not change the original args
      // object.
      this.arguments.putAll(original.arguments);
    }

    public Builder(boolean hasFallRisk) {
      this.arguments.put("hasFallRisk", hasFallRisk);
    }

    @NonNull
    public MobilityGoalFragmentArgs build() {
      MobilityGoalFragmentArgs result = new MobilityGoalFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setHasFallRisk(boolean hasFallRisk) {
      this.arguments.put("hasFallRisk", hasFallRisk);
      return this;
    }

    @SuppressWarnings("unchecked")
    public boolean getHasFallRisk() {
      return (boolean) arguments.get("hasFallRisk");
    }
  }
}
