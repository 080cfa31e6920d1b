/*
 * Carries the two required string arguments of the maps destination, locationId and locationName,
 * in one untyped map. fromBundle and fromSavedStateHandle read both keys and throw
 * IllegalArgumentException when either is missing or null. toBundle and toSavedStateHandle write
 * back whichever keys the map holds. Builder starts from an existing instance or from both values,
 * lets each be replaced with a non-null string, and build copies its map into a new instance.
 * equals, hashCode and toString use only the two values, so two instances holding the same id and
 * name compare equal.
 */
package org.lanvedor.myhealth.maps;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class MapsFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  private MapsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private MapsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static MapsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    MapsFragmentArgs __result = new MapsFragmentArgs();
    // Sets the class loader the bundle uses to unparcel its contents, before any value is read.
    bundle.setClassLoader(MapsFragmentArgs.class.getClassLoader());
    // Each key is checked in turn, so a bundle missing both keys reports locationId first.
    if (bundle.containsKey("locationId")) {
      String locationId;
      locationId = bundle.getString("locationId");
      if (locationId == null) {
        throw new IllegalArgumentException("Argument \"locationId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("locationId", locationId);
    } else {
      throw new IllegalArgumentException("Required argument \"locationId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("locationName")) {
      String locationName;
      locationName = bundle.getString("locationName");
      if (locationName == null) {
        throw new IllegalArgumentException("Argument \"locationName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("locationName", locationName);
    } else {
      throw new IllegalArgumentException("Required argument \"locationName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static MapsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    MapsFragmentArgs __result = new MapsFragmentArgs();
    if (savedStateHandle.contains("locationId")) {
      String locationId;
      // The handle's get is generic, so a value stored under this key that is not a String fails
      // here with ClassCastException.
      locationId = savedStateHandle.get("locationId");
      if (locationId == null) {
        throw new IllegalArgumentException("Argument \"locationId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("locationId", locationId);
    } else {
      throw new IllegalArgumentException("Required argument \"locationId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("locationName")) {
      String locationName;
      locationName = savedStateHandle.get("locationName");
      if (locationName == null) {
        throw new IllegalArgumentException("Argument \"locationName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("locationName", locationName);
    } else {
      throw new IllegalArgumentException("Required argument \"locationName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getLocationId() {
    return (String) arguments.get("locationId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getLocationName() {
    return (String) arguments.get("locationName");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // A key absent from the map is left out of the bundle rather than written as null, and
    // fromBundle on that bundle would then throw.
    if (arguments.containsKey("locationId")) {
      String locationId = (String) arguments.get("locationId");
      __result.putString("locationId", locationId);
    }
    if (arguments.containsKey("locationName")) {
      String locationName = (String) arguments.get("locationName");
      __result.putString("locationName", locationName);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("locationId")) {
      String locationId = (String) arguments.get("locationId");
      __result.set("locationId", locationId);
    }
    if (arguments.containsKey("locationName")) {
      String locationName = (String) arguments.get("locationName");
      __result.set("locationName", locationName);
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
    MapsFragmentArgs that = (MapsFragmentArgs) object;
    // Key presence is compared before the values because a missing key and a key mapped to null
    // both read back as null.
    if (arguments.containsKey("locationId") != that.arguments.containsKey("locationId")) {
      return false;
    }
    if (getLocationId() != null ? !getLocationId().equals(that.getLocationId()) : that.getLocationId() != null) {
      return false;
    }
    if (arguments.containsKey("locationName") != that.arguments.containsKey("locationName")) {
      return false;
    }
    if (getLocationName() != null ? !getLocationName().equals(that.getLocationName()) : that.getLocationName() != null) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int result = 1;
    // Standard 31-based combination; with both values null the result is 31 * (31 * 1 + 0) + 0 =
    // 961.
    result = 31 * result + (getLocationId() != null ? getLocationId().hashCode() : 0);
    result = 31 * result + (getLocationName() != null ? getLocationName().hashCode() : 0);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    return "MapsFragmentArgs{"
        + "locationId=" + getLocationId()
        + ", locationName=" + getLocationName()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(MapsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String locationId, @NonNull String locationName) {
      if (locationId == null) {
        throw new IllegalArgumentException("Argument \"locationId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("locationId", locationId);
      if (locationName == null) {
        throw new IllegalArgumentException("Argument \"locationName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("locationName", locationName);
    }

    @NonNull
    public MapsFragmentArgs build() {
      // Each call makes a new instance from the current map, so one Builder can produce several
      // independent argument sets.
      MapsFragmentArgs result = new MapsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setLocationId(@NonNull String locationId) {
      if (locationId == null) {
        throw new IllegalArgumentException("Argument \"locationId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("locationId", locationId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setLocationName(@NonNull String locationName) {
      if (locationName == null) {
        throw new IllegalArgumentException("Argument \"locationName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("locationName", locationName);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getLocationId() {
      return (String) arguments.get("locationId");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getLocationName() {
      return (String) arguments.get("locationName");
    }
  }
}
