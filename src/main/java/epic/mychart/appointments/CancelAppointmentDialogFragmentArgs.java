/*
 * Carries the fragment's two navigation arguments, the appointment and the isDirect flag, in a
 * map. fromBundle and fromSavedStateHandle read and validate them, throwing
 * IllegalArgumentException when a key is missing or the appointment is null. toBundle and
 * toSavedStateHandle write them back, and the Builder creates or copies instances. Every path that
 * creates an instance stores both keys, so the getters always find a value.
 */
package epic.mychart.appointments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

public class CancelAppointmentDialogFragmentArgs implements NavArgs {
  /**
   * Raw map; the getters restore the types by casting.
   */
  private final HashMap arguments = new HashMap();

  private CancelAppointmentDialogFragmentArgs() {
  }

  private CancelAppointmentDialogFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's map, so later builder calls do not change an already built instance.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CancelAppointmentDialogFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CancelAppointmentDialogFragmentArgs __result = new CancelAppointmentDialogFragmentArgs();
    // Lets the bundle unmarshal the Appointment with this app's class loader before it is read.
    bundle.setClassLoader(CancelAppointmentDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("appointment")) {
      // A class-level check: Appointment must be Parcelable or Serializable to be read from a
      // bundle.
      if (Parcelable.class.isAssignableFrom(Appointment.class) || Serializable.class.isAssignableFrom(Appointment.class)) {
        Appointment appointment = (Appointment) bundle.get("appointment");
        // A key that is present but holds null is rejected just like a missing key.
        if (appointment == null) {
          throw new IllegalArgumentException("Argument \"appointment\" is marked as non-null but was passed a null value.");
        }
        __result.arguments.put("appointment", appointment);
      } else {
        throw new UnsupportedOperationException(Appointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      throw new IllegalArgumentException("Required argument \"appointment\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("isDirect")) {
      boolean isDirect = bundle.getBoolean("isDirect");
      __result.arguments.put("isDirect", isDirect);
    } else {
      throw new IllegalArgumentException("Required argument \"isDirect\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static CancelAppointmentDialogFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    CancelAppointmentDialogFragmentArgs __result = new CancelAppointmentDialogFragmentArgs();
    // Applies the same presence and null rules as fromBundle, reading from a SavedStateHandle.
    if (savedStateHandle.contains("appointment")) {
      Appointment appointment = savedStateHandle.get("appointment");
      if (appointment == null) {
        throw new IllegalArgumentException("Argument \"appointment\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("appointment", appointment);
    } else {
      throw new IllegalArgumentException("Required argument \"appointment\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("isDirect")) {
      // The stored Boolean is unboxed here.
      boolean isDirect = savedStateHandle.get("isDirect");
      __result.arguments.put("isDirect", isDirect);
    } else {
      throw new IllegalArgumentException("Required argument \"isDirect\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public Appointment getAppointment() {
    return (Appointment) arguments.get("appointment");
  }

  @SuppressWarnings("unchecked")
  public boolean getIsDirect() {
    // Unboxing cannot meet a missing key, because every instance holds isDirect.
    return (boolean) arguments.get("isDirect");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("appointment")) {
      Appointment appointment = (Appointment) arguments.get("appointment");
      // A null appointment also takes the Parcelable branch, so null is stored as a null
      // Parcelable.
      if (Parcelable.class.isAssignableFrom(Appointment.class) || appointment == null) {
        __result.putParcelable("appointment", (Parcelable) Parcelable.class.cast(appointment));
      } else if (Serializable.class.isAssignableFrom(Appointment.class)) {
        __result.putSerializable("appointment", (Serializable) Serializable.class.cast(appointment));
      } else {
        throw new UnsupportedOperationException(Appointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // Absent keys are simply left out of the bundle rather than rejected.
    if (arguments.containsKey("isDirect")) {
      boolean isDirect = (boolean) arguments.get("isDirect");
      __result.putBoolean("isDirect", isDirect);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Writes the same values and follows the same type rules as toBundle.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("appointment")) {
      Appointment appointment = (Appointment) arguments.get("appointment");
      if (Parcelable.class.isAssignableFrom(Appointment.class) || appointment == null) {
        __result.set("appointment", (Parcelable) Parcelable.class.cast(appointment));
      } else if (Serializable.class.isAssignableFrom(Appointment.class)) {
        __result.set("appointment", (Serializable) Serializable.class.cast(appointment));
      } else {
        throw new UnsupportedOperationException(Appointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("isDirect")) {
      boolean isDirect = (boolean) arguments.get("isDirect");
      __result.set("isDirect", isDirect);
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
    CancelAppointmentDialogFragmentArgs that = (CancelAppointmentDialogFragmentArgs) object;
    if (arguments.containsKey("appointment") != that.arguments.containsKey("appointment")) {
      return false;
    }
    if (getAppointment() != null ? !getAppointment().equals(that.getAppointment()) : that.getAppointment() != null) {
      return false;
    }
    if (arguments.containsKey("isDirect") != that.arguments.containsKey("isDirect")) {
      return false;
    }
    if (getIsDirect() != that.getIsDirect()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Uses the usual multiply-by-31 combine; for example, a null appointment with isDirect true
    // gives 31 * (31 * 1 + 0) + 1 = 962.
    result = 31 * result + (getAppointment() != null ? getAppointment().hashCode() : 0);
    result = 31 * result + (getIsDirect() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The output includes the Appointment's own toString.
    return "CancelAppointmentDialogFragmentArgs{"
        + "appointment=" + getAppointment()
        + ", isDirect=" + getIsDirect()
        + "}";
  }

  /**
   * A mutable map that build copies into a new immutable args instance.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull Appointment appointment, boolean isDirect) {
      // The @NonNull annotation is not enforced at runtime, so the null check is explicit.
      if (appointment == null) {
        throw new IllegalArgumentException("Argument \"appointment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("appointment", appointment);
      this.arguments.put("isDirect", isDirect);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull CancelAppointmentDialogFragmentArgs original) {
      // Copies the original's entries, so setters on this builder do not change the original.
      this.arguments.putAll(original.arguments);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public CancelAppointmentDialogFragmentArgs build() {
      CancelAppointmentDialogFragmentArgs result = new CancelAppointmentDialogFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setAppointment(@NonNull Appointment appointment) {
      // Applies the same null rule as the constructor, so a built instance never holds a null
      // appointment.
      if (appointment == null) {
        throw new IllegalArgumentException("Argument \"appointment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("appointment", appointment);
      return this;
    }

    @NonNull
    public Builder setIsDirect(boolean isDirect) {
      this.arguments.put("isDirect", isDirect);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Appointment getAppointment() {
      return (Appointment) arguments.get("appointment");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsDirect() {
      return (boolean) arguments.get("isDirect");
    }
  }
}
