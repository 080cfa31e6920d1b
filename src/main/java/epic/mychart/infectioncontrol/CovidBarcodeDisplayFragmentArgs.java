/*
 * Carries the single required CovidStatus argument for the barcode display screen and converts it
 * between a Bundle, a SavedStateHandle and this typed holder. fromBundle and fromSavedStateHandle
 * read the value under the key "covidStatus" and reject a missing or null value, while toBundle
 * and toSavedStateHandle write it back under that same key. The nested Builder fills its own map,
 * and build copies that map into a new instance, so the key string must match across every reader
 * and writer here.
 */
package epic.mychart.infectioncontrol;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import epic.mychart.infectioncontrol.models.CovidStatus;

import java.io.Serializable;
import java.util.HashMap;

public class CovidBarcodeDisplayFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name; the only key used is "covidStatus", and every public factory path
   * stores a non-null value under it.
   */
  private final HashMap arguments = new HashMap();

  private CovidBarcodeDisplayFragmentArgs() {
  }

  private CovidBarcodeDisplayFragmentArgs(HashMap argumentsMap) {
    // Copies the entries so the new instance does not share the Builder's map; the CovidStatus
    // object itself is shared, not copied.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static CovidBarcodeDisplayFragmentArgs fromBundle(Bundle bundle) {
    CovidBarcodeDisplayFragmentArgs __result = new CovidBarcodeDisplayFragmentArgs();
    // The class loader is set before reading so the bundle can rebuild the app's CovidStatus class
    // when it unparcels the value.
    bundle.setClassLoader(CovidBarcodeDisplayFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("covidStatus")) {
      // The stored value is accepted only if CovidStatus is Parcelable or Serializable; otherwise
      // UnsupportedOperationException is thrown even though the key is present.
      if (Parcelable.class.isAssignableFrom(CovidStatus.class) || Serializable.class.isAssignableFrom(CovidStatus.class)) {
        CovidStatus covidStatus = (CovidStatus) bundle.get("covidStatus");
        if (covidStatus == null) {
          throw new IllegalArgumentException("Argument \"covidStatus\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("covidStatus", covidStatus);
      } else {
        throw new UnsupportedOperationException(CovidStatus.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"covidStatus\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static CovidBarcodeDisplayFragmentArgs fromSavedStateHandle(
      SavedStateHandle savedStateHandle) {
    CovidBarcodeDisplayFragmentArgs __result = new CovidBarcodeDisplayFragmentArgs();
    // No class-loader or type check is done here; a missing key or a null value still throws
    // IllegalArgumentException, as in fromBundle.
    if (savedStateHandle.contains("covidStatus")) {
      CovidStatus covidStatus = savedStateHandle.get("covidStatus");
      if (covidStatus == null) {
        throw new IllegalArgumentException("Argument \"covidStatus\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("covidStatus", covidStatus);
    } else {
      throw new IllegalArgumentException("Required argument \"covidStatus\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public CovidStatus getCovidStatus() {
    // Returns null only if nothing was stored under the key; the cast relies on only CovidStatus
    // values ever being put there.
    return (CovidStatus) arguments.get("covidStatus");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // When the key is absent the result is an empty bundle rather than an error.
    if (arguments.containsKey("covidStatus")) {
      CovidStatus covidStatus = (CovidStatus) arguments.get("covidStatus");
      // The Parcelable branch is taken when CovidStatus implements Parcelable or when the value is
      // null, so a null is written with putParcelable; only a non-null, non-Parcelable
      // Serializable value reaches putSerializable.
      if (Parcelable.class.isAssignableFrom(CovidStatus.class) || covidStatus == null) {
        __result.putParcelable("covidStatus", (Parcelable) Parcelable.class.cast(covidStatus));
      } else if (Serializable.class.isAssignableFrom(CovidStatus.class)) {
        __result.putSerializable("covidStatus", (Serializable) Serializable.class.cast(covidStatus));
      } else {
        throw new UnsupportedOperationException(CovidStatus.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("covidStatus")) {
      CovidStatus covidStatus = (CovidStatus) arguments.get("covidStatus");
      // Uses the same branch choice as toBundle, so both outputs store the value the same way.
      if (Parcelable.class.isAssignableFrom(CovidStatus.class) || covidStatus == null) {
        __result.set("covidStatus", (Parcelable) Parcelable.class.cast(covidStatus));
      } else if (Serializable.class.isAssignableFrom(CovidStatus.class)) {
        __result.set("covidStatus", (Serializable) Serializable.class.cast(covidStatus));
      } else {
        throw new UnsupportedOperationException(CovidStatus.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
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
    CovidBarcodeDisplayFragmentArgs that = (CovidBarcodeDisplayFragmentArgs) object;
    // Two instances differ if only one of them holds the key, even before their values are
    // compared.
    if (arguments.containsKey("covidStatus") != that.arguments.containsKey("covidStatus")) {
      return false;
    }
    if (getCovidStatus() != null ? !getCovidStatus().equals(that.getCovidStatus()) : that.getCovidStatus() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: a status whose hashCode is 5 gives 31 * 1 + 5 = 36; with no status the result is
    // 31.
    result = 31 * result + (getCovidStatus() != null ? getCovidStatus().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CovidBarcodeDisplayFragmentArgs{"
        + "covidStatus=" + getCovidStatus()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(CovidBarcodeDisplayFragmentArgs original) {
      // Starts from a copy of another instance's map, so changes made through this Builder leave
      // the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    public Builder(CovidStatus covidStatus) {
      if (covidStatus == null) {
        throw new IllegalArgumentException("Argument \"covidStatus\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("covidStatus", covidStatus);
    }

    public CovidBarcodeDisplayFragmentArgs build() {
      // build copies the Builder's map, so later setCovidStatus calls on the same Builder do not
      // alter instances that were already built.
      CovidBarcodeDisplayFragmentArgs result = new CovidBarcodeDisplayFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public Builder setCovidStatus(CovidStatus covidStatus) {
      // Keeps the same non-null rule that fromBundle and fromSavedStateHandle enforce, so every
      // built instance has a status.
      if (covidStatus == null) {
        throw new IllegalArgumentException("Argument \"covidStatus\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("covidStatus", covidStatus);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public CovidStatus getCovidStatus() {
      return (CovidStatus) arguments.get("covidStatus");
    }
  }
}
