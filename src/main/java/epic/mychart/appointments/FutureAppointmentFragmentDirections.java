/*
 * Supplies the navigation action from the future-appointment screen to the cancel-appointment
 * dialog. The static factory returns an action object holding a non-null Appointment and the
 * isDirect flag in a map. getArguments packs both into a Bundle for the navigation call, and
 * getActionId names the action resource. equals and hashCode cover both values and the action ID.
 */
package epic.mychart.appointments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.io.Serializable;
import java.util.HashMap;

public class FutureAppointmentFragmentDirections {
  /**
   * Private, so the class only holds its static factory and nested action type.
   */
  private FutureAppointmentFragmentDirections() {
  }

  @NonNull
  public static ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment actionFutureAppointmentFragmentToCancelAppointmentDialogFragment(
      @NonNull Appointment appointment, boolean isDirect) {
    return new ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment(appointment, isDirect);
  }

  public static class ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment implements NavDirections {
    /**
     * The constructor puts both keys, so every instance holds an appointment and an isDirect
     * value.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment(
        @NonNull Appointment appointment, boolean isDirect) {
      // A null appointment is rejected at creation, as it is again in setAppointment.
      if (appointment == null) {
        throw new IllegalArgumentException("Argument \"appointment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("appointment", appointment);
      this.arguments.put("isDirect", isDirect);
    }

    @NonNull
    public ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment setAppointment(
        @NonNull Appointment appointment) {
      if (appointment == null) {
        throw new IllegalArgumentException("Argument \"appointment\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("appointment", appointment);
      return this;
    }

    @NonNull
    public ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment setIsDirect(
        boolean isDirect) {
      this.arguments.put("isDirect", isDirect);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("appointment")) {
        Appointment appointment = (Appointment) arguments.get("appointment");
        // Storage is chosen from the Appointment class itself: Parcelable first, then
        // Serializable, otherwise UnsupportedOperationException. A null value also takes the
        // Parcelable branch, where it is stored as null.
        if (Parcelable.class.isAssignableFrom(Appointment.class) || appointment == null) {
          __result.putParcelable("appointment", (Parcelable) Parcelable.class.cast(appointment));
        } else if (Serializable.class.isAssignableFrom(Appointment.class)) {
          __result.putSerializable("appointment", (Serializable) Serializable.class.cast(appointment));
        } else {
          throw new UnsupportedOperationException(Appointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("isDirect")) {
        // Unboxes the stored Boolean; the key check above ensures one is there.
        boolean isDirect = (boolean) arguments.get("isDirect");
        __result.putBoolean("isDirect", isDirect);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_futureAppointmentFragment_to_cancelAppointmentDialogFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Appointment getAppointment() {
      return (Appointment) arguments.get("appointment");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsDirect() {
      // The cast unboxes the value the constructor always stores, so it never meets a missing key.
      return (boolean) arguments.get("isDirect");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment that = (ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment) object;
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
      // Two actions with equal arguments still differ if their action IDs differ.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getAppointment() != null ? getAppointment().hashCode() : 0);
      result = 31 * result + (getIsDirect() ? 1 : 0);
      // Adds the action ID to the hash of the appointment and flag. A null appointment contributes
      // 0, and isDirect contributes 1 or 0.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionFutureAppointmentFragmentToCancelAppointmentDialogFragment(actionId=" + getActionId() + "){"
          + "appointment=" + getAppointment()
          + ", isDirect=" + getIsDirect()
          + "}";
    }
  }
}
