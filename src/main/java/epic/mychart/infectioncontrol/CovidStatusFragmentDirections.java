/*
 * Builds the navigation action that opens the barcode display screen from the COVID status screen,
 * carrying one required CovidStatus. The static factory wraps the status in an action object,
 * which stores it under the key "covidStatus". When the navigation controller asks for the
 * action's arguments, that value is packed into a Bundle, and CovidBarcodeDisplayFragmentArgs
 * reads the same key on the receiving side.
 */
package epic.mychart.infectioncontrol;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;
import epic.mychart.infectioncontrol.models.CovidStatus;

import java.io.Serializable;
import java.util.HashMap;

public class CovidStatusFragmentDirections {
  private CovidStatusFragmentDirections() {
  }

  @NonNull
  public static ActionCovidStatusFragmentToCovidBarcodeDisplayFragment actionCovidStatusFragmentToCovidBarcodeDisplayFragment(
      @NonNull CovidStatus covidStatus) {
    // Throws IllegalArgumentException for a null status, which is why callers check for null
    // first.
    return new ActionCovidStatusFragmentToCovidBarcodeDisplayFragment(covidStatus);
  }

  public static class ActionCovidStatusFragmentToCovidBarcodeDisplayFragment implements NavDirections {
    /**
     * Holds the action's arguments by name; the constructor ensures a non-null status is present
     * from the start.
     */
    private final HashMap arguments = new HashMap();

    private ActionCovidStatusFragmentToCovidBarcodeDisplayFragment(@NonNull CovidStatus covidStatus) {
      if (covidStatus == null) {
        throw new IllegalArgumentException("Argument \"covidStatus\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("covidStatus", covidStatus);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionCovidStatusFragmentToCovidBarcodeDisplayFragment setCovidStatus(
        @NonNull CovidStatus covidStatus) {
      if (covidStatus == null) {
        throw new IllegalArgumentException("Argument \"covidStatus\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("covidStatus", covidStatus);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("covidStatus")) {
        CovidStatus covidStatus = (CovidStatus) arguments.get("covidStatus");
        // Uses the same branch order as the args class: Parcelable is preferred, Serializable is
        // the fallback, and any other type throws.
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
    @NonNull
    public CovidStatus getCovidStatus() {
      return (CovidStatus) arguments.get("covidStatus");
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
      ActionCovidStatusFragmentToCovidBarcodeDisplayFragment that = (ActionCovidStatusFragmentToCovidBarcodeDisplayFragment) object;
      if (arguments.containsKey("covidStatus") != that.arguments.containsKey("covidStatus")) {
        return false;
      }
      // Two actions are equal only if they carry the same status and the same action ID.
      if (getCovidStatus() != null ? !getCovidStatus().equals(that.getCovidStatus()) : that.getCovidStatus() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: a status hashCode of 5 gives 31 * 1 + 5 = 36, and the final result is then 36 *
      // 31 plus the action ID.
      result = 31 * result + (getCovidStatus() != null ? getCovidStatus().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionCovidStatusFragmentToCovidBarcodeDisplayFragment(actionId=" + getActionId() + "){"
          + "covidStatus=" + getCovidStatus()
          + "}";
    }

    @Override
    public int getActionId() {
      // The navigation graph uses this resource ID to find the destination this action leads to.
      return R.id.action_covidStatusFragment_to_covidBarcodeDisplayFragment;
    }
  }
}
