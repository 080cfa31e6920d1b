/*
 * Holds the details fragment's two string navigation arguments, MedicationId and MedicationName,
 * in a map keyed by those names. fromBundle and fromSavedStateHandle read both values and throw
 * IllegalArgumentException when either key is absent. toBundle and toSavedStateHandle write back
 * only the keys that are present. Builder makes an instance from two values or from a copy of
 * another instance. equals and hashCode compare the two values, and equals also compares whether
 * each key is present.
 */
package org.lanvedor.myhealth.inpatient.medications;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class InpatientMedicineDetailsFragmentArgs implements NavArgs {
  /**
   * A key stored with a null value counts as present and is distinct from an absent key; every
   * creation path shown here fills both keys or throws, so both keys are always present.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the from methods, which fill the map themselves.
   */
  private InpatientMedicineDetailsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private InpatientMedicineDetailsFragmentArgs(HashMap argumentsMap) {
    // The map is copied, so later setter calls on the Builder that built this instance do not
    // change it.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static InpatientMedicineDetailsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    InpatientMedicineDetailsFragmentArgs __result = new InpatientMedicineDetailsFragmentArgs();
    // The class loader is set before any value is read so the Bundle can unparcel its contents.
    bundle.setClassLoader(InpatientMedicineDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("MedicationId")) {
      String medicationId;
      // Presence is checked with containsKey, so a key stored with a null value passes and yields
      // a null id.
      medicationId = bundle.getString("MedicationId");
      __result.arguments.put("MedicationId", medicationId);
    } else {
      throw new IllegalArgumentException("Required argument \"MedicationId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("MedicationName")) {
      String medicationName;
      medicationName = bundle.getString("MedicationName");
      __result.arguments.put("MedicationName", medicationName);
    } else {
      throw new IllegalArgumentException("Required argument \"MedicationName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static InpatientMedicineDetailsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    InpatientMedicineDetailsFragmentArgs __result = new InpatientMedicineDetailsFragmentArgs();
    if (savedStateHandle.contains("MedicationId")) {
      String medicationId;
      // The generic get is assigned to a String, so a value of any other type stored under this
      // key throws ClassCastException here.
      medicationId = savedStateHandle.get("MedicationId");
      __result.arguments.put("MedicationId", medicationId);
    } else {
      throw new IllegalArgumentException("Required argument \"MedicationId\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("MedicationName")) {
      String medicationName;
      medicationName = savedStateHandle.get("MedicationName");
      __result.arguments.put("MedicationName", medicationName);
    } else {
      throw new IllegalArgumentException("Required argument \"MedicationName\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getMedicationId() {
    // Returns null when the stored value is null.
    return (String) arguments.get("MedicationId");
  }

  @SuppressWarnings("unchecked")
  public String getMedicationName() {
    return (String) arguments.get("MedicationName");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Because every instance holds both keys, both values are always written, including null ones.
    if (arguments.containsKey("MedicationId")) {
      String medicationId = (String) arguments.get("MedicationId");
      __result.putString("MedicationId", medicationId);
    }
    if (arguments.containsKey("MedicationName")) {
      String medicationName = (String) arguments.get("MedicationName");
      __result.putString("MedicationName", medicationName);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("MedicationId")) {
      String medicationId = (String) arguments.get("MedicationId");
      __result.set("MedicationId", medicationId);
    }
    if (arguments.containsKey("MedicationName")) {
      String medicationName = (String) arguments.get("MedicationName");
      __result.set("MedicationName", medicationName);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    InpatientMedicineDetailsFragmentArgs that = (InpatientMedicineDetailsFragmentArgs) object;
    // Presence is compared before values, because an absent key and a key mapped to null both make
    // the getter return null.
    if (arguments.containsKey("MedicationId") != that.arguments.containsKey("MedicationId")) {
      return false;
    }
    if (getMedicationId() != null ? !getMedicationId().equals(that.getMedicationId()) : that.getMedicationId() != null) {
      return false;
    }
    if (arguments.containsKey("MedicationName") != that.arguments.containsKey("MedicationName")) {
      return false;
    }
    if (getMedicationName() != null ? !getMedicationName().equals(that.getMedicationName()) : that.getMedicationName() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Values are combined with a multiplier of 31, and null counts as 0; for example, with both
    // values null the result is 31 × (31 × 1 + 0) + 0 = 961. Equal instances have equal values, so
    // their hash codes match.
    result = 31 * result + (getMedicationId() != null ? getMedicationId().hashCode() : 0);
    result = 31 * result + (getMedicationName() != null ? getMedicationName().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "InpatientMedicineDetailsFragmentArgs{"
        + "MedicationId=" + getMedicationId()
        + ", MedicationName=" + getMedicationName()
        + "}";
  }

  /**
   * Builds or edits argument sets before they are handed to navigation; setters return the builder
   * so calls can be chained.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull InpatientMedicineDetailsFragmentArgs original) {
      // Copies the original's map, so the setters here leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(String MedicationId, String MedicationName) {
      this.arguments.put("MedicationId", MedicationId);
      this.arguments.put("MedicationName", MedicationName);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public InpatientMedicineDetailsFragmentArgs build() {
      // The private constructor copies the map, so the builder can keep being changed after build
      // without affecting this result.
      InpatientMedicineDetailsFragmentArgs result = new InpatientMedicineDetailsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setMedicationId(String MedicationId) {
      this.arguments.put("MedicationId", MedicationId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setMedicationName(String MedicationName) {
      this.arguments.put("MedicationName", MedicationName);
      return this;
    }

    @SuppressWarnings("unchecked")
    public String getMedicationId() {
      return (String) arguments.get("MedicationId");
    }

    @SuppressWarnings("unchecked")
    public String getMedicationName() {
      return (String) arguments.get("MedicationName");
    }
  }
}
