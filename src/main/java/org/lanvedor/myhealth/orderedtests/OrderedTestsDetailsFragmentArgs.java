/*
 * Carries the three navigation arguments of the ordered-test details screen (an
 * OrionOrderedLabTest, an MRN string and the appointmentSchedulable flag) in one name-to-value
 * map, and converts them to and from a Bundle or a SavedStateHandle. fromBundle and
 * fromSavedStateHandle require all three keys and reject a null test or MRN, so any instance they
 * return holds every argument. The Builder applies the same non-null rules before build copies its
 * map into a new instance. toBundle and toSavedStateHandle write back only the keys present, under
 * the same key strings the readers look up. equals, hashCode and toString all read through the
 * getters.
 */
package org.lanvedor.myhealth.orderedtests;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;

public class OrderedTestsDetailsFragmentArgs implements NavArgs {
  /**
   * Keys are the argument names; values are the test object, the MRN String and a boxed Boolean.
   * The raw map type is why several methods suppress unchecked warnings.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the static readers, which then fill the map themselves or throw.
   */
  private OrderedTestsDetailsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private OrderedTestsDetailsFragmentArgs(HashMap argumentsMap) {
    // putAll copies the entries, so later setter calls on the Builder that supplied the map do not
    // change an instance already built.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static OrderedTestsDetailsFragmentArgs fromBundle(Bundle bundle) {
    OrderedTestsDetailsFragmentArgs __result = new OrderedTestsDetailsFragmentArgs();
    // Gives the Bundle the class loader that knows the app's classes, so it can unmarshal an
    // OrionOrderedLabTest stored in it.
    bundle.setClassLoader(OrderedTestsDetailsFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("orionOrderedLabTest")) {
      // The check is on the class, not the value: if OrionOrderedLabTest were neither Parcelable
      // nor Serializable, any bundle holding this key would fail with
      // UnsupportedOperationException.
      if (Parcelable.class.isAssignableFrom(OrionOrderedLabTest.class) ||
          Serializable.class.isAssignableFrom(OrionOrderedLabTest.class)) {
        // Bundle.get returns the stored object whether it was written with putParcelable or
        // putSerializable, so one cast covers both.
        OrionOrderedLabTest orionOrderedLabTest = (OrionOrderedLabTest) bundle.get("orionOrderedLabTest");
        // A key present with a null value is rejected just as a missing key is, but with a
        // different message.
        if (orionOrderedLabTest == null) {
          throw new IllegalArgumentException("Argument \"orionOrderedLabTest\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("orionOrderedLabTest", orionOrderedLabTest);
      } else {
        throw new UnsupportedOperationException(OrionOrderedLabTest.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"orionOrderedLabTest\" is missing and does not have an android:defaultValue");
    }
    // Keys are checked in a fixed order, so a bundle missing several of them reports the test
    // first, then MRN, then the flag.
    if (bundle.containsKey("MRN")) {
      String MRN = bundle.getString("MRN");
      if (MRN == null) {
        throw new IllegalArgumentException("Argument \"MRN\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("MRN", MRN);
    } else {
      throw new IllegalArgumentException("Required argument \"MRN\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("appointmentSchedulable")) {
      // The key is known to be present here, so getBoolean's false default for an absent key never
      // applies.
      boolean appointmentSchedulable = bundle.getBoolean("appointmentSchedulable");
      __result.arguments.put("appointmentSchedulable", appointmentSchedulable);
    } else {
      throw new IllegalArgumentException("Required argument \"appointmentSchedulable\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static OrderedTestsDetailsFragmentArgs fromSavedStateHandle(
      SavedStateHandle savedStateHandle) {
    OrderedTestsDetailsFragmentArgs __result = new OrderedTestsDetailsFragmentArgs();
    // Mirrors fromBundle key by key, without the class-loader and type checks, reading each value
    // back with a cast.
    if (savedStateHandle.contains("orionOrderedLabTest")) {
      OrionOrderedLabTest orionOrderedLabTest = (OrionOrderedLabTest) savedStateHandle.get("orionOrderedLabTest");
      if (orionOrderedLabTest == null) {
        throw new IllegalArgumentException("Argument \"orionOrderedLabTest\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("orionOrderedLabTest", orionOrderedLabTest);
    } else {
      throw new IllegalArgumentException("Required argument \"orionOrderedLabTest\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("MRN")) {
      String MRN = (String) savedStateHandle.get("MRN");
      if (MRN == null) {
        throw new IllegalArgumentException("Argument \"MRN\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("MRN", MRN);
    } else {
      throw new IllegalArgumentException("Required argument \"MRN\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("appointmentSchedulable")) {
      // The cast unboxes the stored value, so this key must hold a Boolean.
      boolean appointmentSchedulable = (boolean) savedStateHandle.get("appointmentSchedulable");
      __result.arguments.put("appointmentSchedulable", appointmentSchedulable);
    } else {
      throw new IllegalArgumentException("Required argument \"appointmentSchedulable\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public OrionOrderedLabTest getOrionOrderedLabTest() {
    // Returns null only for an instance whose map lacks the key; instances from the readers or the
    // Builder always hold it.
    return (OrionOrderedLabTest) arguments.get("orionOrderedLabTest");
  }

  @NonNull
  public String getMRN() {
    return (String) arguments.get("MRN");
  }

  public boolean getAppointmentSchedulable() {
    // Unboxes the stored Boolean; every instance from the readers or the Builder holds this key.
    return (boolean) arguments.get("appointmentSchedulable");
  }

  /**
   * Writes each present argument under the key fromBundle reads, so fromBundle can read the result
   * back.
   */
  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("orionOrderedLabTest")) {
      OrionOrderedLabTest orionOrderedLabTest = (OrionOrderedLabTest) arguments.get("orionOrderedLabTest");
      // The Parcelable branch is tried first, so a class implementing both interfaces is written
      // with putParcelable.
      if (Parcelable.class.isAssignableFrom(OrionOrderedLabTest.class) || orionOrderedLabTest == null) {
        __result.putParcelable("orionOrderedLabTest", (Parcelable) Parcelable.class.cast(orionOrderedLabTest));
      } else if (Serializable.class.isAssignableFrom(OrionOrderedLabTest.class)) {
        __result.putSerializable("orionOrderedLabTest", (Serializable) Serializable.class.cast(orionOrderedLabTest));
      } else {
        throw new UnsupportedOperationException(OrionOrderedLabTest.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("MRN")) {
      String MRN = (String) arguments.get("MRN");
      __result.putString("MRN", MRN);
    }
    if (arguments.containsKey("appointmentSchedulable")) {
      boolean appointmentSchedulable = (boolean) arguments.get("appointmentSchedulable");
      __result.putBoolean("appointmentSchedulable", appointmentSchedulable);
    }
    return __result;
  }

  /**
   * Mirrors toBundle, setting each present argument into a fresh SavedStateHandle under the key
   * fromSavedStateHandle reads, with the same Parcelable-before-Serializable choice.
   */
  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("orionOrderedLabTest")) {
      OrionOrderedLabTest orionOrderedLabTest = (OrionOrderedLabTest) arguments.get("orionOrderedLabTest");
      if (Parcelable.class.isAssignableFrom(OrionOrderedLabTest.class) || orionOrderedLabTest == null) {
        __result.set("orionOrderedLabTest", (Parcelable) Parcelable.class.cast(orionOrderedLabTest));
      } else if (Serializable.class.isAssignableFrom(OrionOrderedLabTest.class)) {
        __result.set("orionOrderedLabTest", (Serializable) Serializable.class.cast(orionOrderedLabTest));
      } else {
        throw new UnsupportedOperationException(OrionOrderedLabTest.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("MRN")) {
      String MRN = (String) arguments.get("MRN");
      __result.set("MRN", MRN);
    }
    if (arguments.containsKey("appointmentSchedulable")) {
      boolean appointmentSchedulable = (boolean) arguments.get("appointmentSchedulable");
      __result.set("appointmentSchedulable", appointmentSchedulable);
    }
    return __result;
  }

  /**
   * Two instances are equal when each key is present in both or in neither and the values match:
   * null-safe equals for the test and MRN, == for the flag.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    OrderedTestsDetailsFragmentArgs that = (OrderedTestsDetailsFragmentArgs) object;
    // Presence is compared before the values because the getters return null both for a missing
    // key and for a stored null.
    if (arguments.containsKey("orionOrderedLabTest") != that.arguments.containsKey("orionOrderedLabTest")) {
      return false;
    }
    if (getOrionOrderedLabTest() != null ? !getOrionOrderedLabTest().equals(that.getOrionOrderedLabTest()) : that.getOrionOrderedLabTest() != null) {
      return false;
    }
    if (arguments.containsKey("MRN") != that.arguments.containsKey("MRN")) {
      return false;
    }
    if (getMRN() != null ? !getMRN().equals(that.getMRN()) : that.getMRN() != null) {
      return false;
    }
    if (arguments.containsKey("appointmentSchedulable") != that.arguments.containsKey("appointmentSchedulable")) {
      return false;
    }
    if (getAppointmentSchedulable() != that.getAppointmentSchedulable()) {
      return false;
    }
    return true;
  }

  /**
   * Combines the three values with the multiply-by-31 scheme in the same order equals compares
   * them, so equal instances hash equally. For example, with both object hashes 0 and the flag
   * true: 31*1+0 = 31, 31*31+0 = 961, 31*961+1 = 29792.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getOrionOrderedLabTest() != null ? getOrionOrderedLabTest().hashCode() : 0);
    result = 31 * result + (getMRN() != null ? getMRN().hashCode() : 0);
    result = 31 * result + (getAppointmentSchedulable() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "OrderedTestsDetailsFragmentArgs{"
        + "orionOrderedLabTest=" + getOrionOrderedLabTest()
        + ", MRN=" + getMRN()
        + ", appointmentSchedulable=" + getAppointmentSchedulable()
        + "}";
  }

  /**
   * Collects arguments for a new instance. The copying constructor starts from an existing
   * instance's map, and build copies the map again, so one Builder can produce several variants.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(OrderedTestsDetailsFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull OrionOrderedLabTest orionOrderedLabTest, @NonNull String MRN,
        boolean appointmentSchedulable) {
      // These null checks match the readers' rules, so build only yields instances whose test and
      // MRN are non-null.
      if (orionOrderedLabTest == null) {
        throw new IllegalArgumentException("Argument \"orionOrderedLabTest\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orionOrderedLabTest", orionOrderedLabTest);
      if (MRN == null) {
        throw new IllegalArgumentException("Argument \"MRN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("MRN", MRN);
      // The flag needs no check; autoboxing stores it as a Boolean.
      this.arguments.put("appointmentSchedulable", appointmentSchedulable);
    }

    @NonNull
    public OrderedTestsDetailsFragmentArgs build() {
      OrderedTestsDetailsFragmentArgs result = new OrderedTestsDetailsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setOrionOrderedLabTest(@NonNull OrionOrderedLabTest orionOrderedLabTest) {
      if (orionOrderedLabTest == null) {
        throw new IllegalArgumentException("Argument \"orionOrderedLabTest\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("orionOrderedLabTest", orionOrderedLabTest);
      return this;
    }

    @NonNull
    public Builder setMRN(@NonNull String MRN) {
      if (MRN == null) {
        throw new IllegalArgumentException("Argument \"MRN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("MRN", MRN);
      return this;
    }

    @NonNull
    public Builder setAppointmentSchedulable(boolean appointmentSchedulable) {
      // Replaces any earlier value, since the map holds one entry per key.
      this.arguments.put("appointmentSchedulable", appointmentSchedulable);
      return this;
    }

    @NonNull
    public OrionOrderedLabTest getOrionOrderedLabTest() {
      return (OrionOrderedLabTest) arguments.get("orionOrderedLabTest");
    }

    @NonNull
    public String getMRN() {
      return (String) arguments.get("MRN");
    }

    @SuppressWarnings("unchecked")
    public boolean getAppointmentSchedulable() {
      return (boolean) arguments.get("appointmentSchedulable");
    }
  }
}
