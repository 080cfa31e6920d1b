/*
 * Carries the arguments for the future-appointment screen in one map under the keys "CSN",
 * "ShowExpiredMessage" and "ticketScheduling". Instances come from fromBundle,
 * fromSavedStateHandle or Builder.build, and toBundle or toSavedStateHandle turn them back into
 * the platform containers. CSN is required and must be non-null, while both flags fall back to
 * false when absent. Getters read the map directly, and equals and hashCode compare all three
 * values.
 */
package epic.mychart.appointments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class FutureAppointmentFragmentArgs implements NavArgs {
  /**
   * Untyped map shared by every getter. CSN is stored as a String and each flag as a Boolean,
   * which the getters and converters cast back.
   */
  private final HashMap arguments = new HashMap();

  private FutureAppointmentFragmentArgs() {
  }

  /**
   * Copies the builder's map, so later builder calls do not change an args object that was already
   * built.
   */
  private FutureAppointmentFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static FutureAppointmentFragmentArgs fromBundle(@NonNull Bundle bundle) {
    FutureAppointmentFragmentArgs __result = new FutureAppointmentFragmentArgs();
    // Lets any Parcelable values in the bundle be unpacked with this app's class loader.
    bundle.setClassLoader(FutureAppointmentFragmentArgs.class.getClassLoader());
    // CSN must be both present and non-null. Either failure throws IllegalArgumentException, so no
    // instance from this path lacks it.
    if (bundle.containsKey("CSN")) {
      String CSN;
      CSN = bundle.getString("CSN");
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("CSN", CSN);
    } else {
      throw new IllegalArgumentException("Required argument \"CSN\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("ShowExpiredMessage")) {
      boolean ShowExpiredMessage;
      ShowExpiredMessage = bundle.getBoolean("ShowExpiredMessage");
      __result.arguments.put("ShowExpiredMessage", ShowExpiredMessage);
    } else {
      // A missing flag is stored as an explicit false, so toBundle later writes the key and equals
      // treats it as present.
      __result.arguments.put("ShowExpiredMessage", false);
    }
    if (bundle.containsKey("ticketScheduling")) {
      boolean ticketScheduling;
      ticketScheduling = bundle.getBoolean("ticketScheduling");
      __result.arguments.put("ticketScheduling", ticketScheduling);
    } else {
      __result.arguments.put("ticketScheduling", false);
    }
    return __result;
  }

  @NonNull
  public static FutureAppointmentFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    FutureAppointmentFragmentArgs __result = new FutureAppointmentFragmentArgs();
    if (savedStateHandle.contains("CSN")) {
      String CSN;
      CSN = savedStateHandle.get("CSN");
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("CSN", CSN);
    } else {
      throw new IllegalArgumentException("Required argument \"CSN\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("ShowExpiredMessage")) {
      boolean ShowExpiredMessage;
      // The stored value is unboxed to boolean, so a flag saved as null would throw
      // NullPointerException here.
      ShowExpiredMessage = savedStateHandle.get("ShowExpiredMessage");
      __result.arguments.put("ShowExpiredMessage", ShowExpiredMessage);
    } else {
      __result.arguments.put("ShowExpiredMessage", false);
    }
    if (savedStateHandle.contains("ticketScheduling")) {
      boolean ticketScheduling;
      ticketScheduling = savedStateHandle.get("ticketScheduling");
      __result.arguments.put("ticketScheduling", ticketScheduling);
    } else {
      __result.arguments.put("ticketScheduling", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getCSN() {
    return (String) arguments.get("CSN");
  }

  @SuppressWarnings("unchecked")
  public boolean getShowExpiredMessage() {
    // Comparing against Boolean.TRUE yields false when the key is missing or holds null, so this
    // getter never throws.
    return Boolean.TRUE.equals(arguments.get("ShowExpiredMessage"));
  }

  @SuppressWarnings("unchecked")
  public boolean getTicketScheduling() {
    return Boolean.TRUE.equals(arguments.get("ticketScheduling"));
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // CSN is written only if present, while both flags are always written, as false when missing.
    // fromBundle on the result therefore reads back the same three values.
    if (arguments.containsKey("CSN")) {
      String CSN = (String) arguments.get("CSN");
      __result.putString("CSN", CSN);
    }
    if (arguments.containsKey("ShowExpiredMessage")) {
      // Unboxes the stored Boolean; the key check above keeps a missing flag from reaching this
      // cast.
      boolean ShowExpiredMessage = (boolean) arguments.get("ShowExpiredMessage");
      __result.putBoolean("ShowExpiredMessage", ShowExpiredMessage);
    } else {
      __result.putBoolean("ShowExpiredMessage", false);
    }
    if (arguments.containsKey("ticketScheduling")) {
      boolean ticketScheduling = (boolean) arguments.get("ticketScheduling");
      __result.putBoolean("ticketScheduling", ticketScheduling);
    } else {
      __result.putBoolean("ticketScheduling", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Mirrors toBundle key for key, so fromSavedStateHandle can read the result back.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("CSN")) {
      String CSN = (String) arguments.get("CSN");
      __result.set("CSN", CSN);
    }
    if (arguments.containsKey("ShowExpiredMessage")) {
      boolean ShowExpiredMessage = (boolean) arguments.get("ShowExpiredMessage");
      __result.set("ShowExpiredMessage", ShowExpiredMessage);
    } else {
      __result.set("ShowExpiredMessage", false);
    }
    if (arguments.containsKey("ticketScheduling")) {
      boolean ticketScheduling = (boolean) arguments.get("ticketScheduling");
      __result.set("ticketScheduling", ticketScheduling);
    } else {
      __result.set("ticketScheduling", false);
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
    FutureAppointmentFragmentArgs that = (FutureAppointmentFragmentArgs) object;
    // Each key is compared twice, first for presence and then for value. An args object missing a
    // flag therefore differs from one storing false, even though both getters return false.
    if (arguments.containsKey("CSN") != that.arguments.containsKey("CSN")) {
      return false;
    }
    if (getCSN() != null ? !getCSN().equals(that.getCSN()) : that.getCSN() != null) {
      return false;
    }
    if (arguments.containsKey("ShowExpiredMessage") != that.arguments.containsKey("ShowExpiredMessage")) {
      return false;
    }
    if (getShowExpiredMessage() != that.getShowExpiredMessage()) {
      return false;
    }
    if (arguments.containsKey("ticketScheduling") != that.arguments.containsKey("ticketScheduling")) {
      return false;
    }
    if (getTicketScheduling() != that.getTicketScheduling()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Combines the three values with factor 31. With a null CSN and both flags true: 1 becomes
    // 31*1+0 = 31, then 31*31+1 = 962, then 31*962+1 = 29823.
    result = 31 * result + (getCSN() != null ? getCSN().hashCode() : 0);
    result = 31 * result + (getShowExpiredMessage() ? 1 : 0);
    result = 31 * result + (getTicketScheduling() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FutureAppointmentFragmentArgs{"
        + "CSN=" + getCSN()
        + ", ShowExpiredMessage=" + getShowExpiredMessage()
        + ", ticketScheduling=" + getTicketScheduling()
        + "}";
  }

  /**
   * Mutable builder over its own map. build copies that map, so the builder can be reused after
   * building.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from every value the original holds, including its CSN.
     */
    public Builder(FutureAppointmentFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * CSN is required up front and must be non-null. The flags stay absent until their setters
     * run, and their getters report false until then.
     */
    public Builder(@NonNull String CSN) {
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
    }

    @NonNull
    public FutureAppointmentFragmentArgs build() {
      FutureAppointmentFragmentArgs result = new FutureAppointmentFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCSN(@NonNull String CSN) {
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
      return this;
    }

    @NonNull
    public Builder setShowExpiredMessage(boolean ShowExpiredMessage) {
      this.arguments.put("ShowExpiredMessage", ShowExpiredMessage);
      return this;
    }

    @NonNull
    public Builder setTicketScheduling(boolean ticketScheduling) {
      this.arguments.put("ticketScheduling", ticketScheduling);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getCSN() {
      return (String) arguments.get("CSN");
    }

    @SuppressWarnings("unchecked")
    public boolean getShowExpiredMessage() {
      return Boolean.TRUE.equals(arguments.get("ShowExpiredMessage"));
    }

    @SuppressWarnings("unchecked")
    public boolean getTicketScheduling() {
      return Boolean.TRUE.equals(arguments.get("ticketScheduling"));
    }
  }
}
