/*
 * Builds navigation requests from the appointments list screen to two destinations. Each request
 * is a NavDirections object that pairs a fixed action id with an argument Bundle. A static factory
 * takes the required arguments, and chained setters may then add optional ones. All values live in
 * a private map until getArguments copies them into a new Bundle, filling in defaults for optional
 * keys that were never set. equals checks which keys were set as well as their values, so two
 * requests can produce identical Bundles and still be unequal.
 */
package epic.mychart.appointments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

/**
 * Holds only static factories; the private constructor below stops it from being instantiated.
 */
public class AppointmentsListFragmentDirections {
  private AppointmentsListFragmentDirections() {
  }

  /**
   * Only CSN is required here; the two boolean arguments come out as false in the Bundle unless
   * set on the returned object.
   */
  @NonNull
  public static ActionAppointmentsListFragmentToFutureAppointmentFragment actionAppointmentsListFragmentToFutureAppointmentFragment(
          @NonNull String CSN) {
    return new ActionAppointmentsListFragmentToFutureAppointmentFragment(CSN);
  }

  @NonNull
  public static ActionAppointmentsListFragmentToAvsWebViewFragment actionAppointmentsListFragmentToAvsWebViewFragment(
      @NonNull String mode, @NonNull String encryptedCsn) {
    return new ActionAppointmentsListFragmentToAvsWebViewFragment(mode, encryptedCsn);
  }

  /**
   * Navigation request to the future appointment screen, carrying CSN plus two optional flags.
   */
  public static class ActionAppointmentsListFragmentToFutureAppointmentFragment implements NavDirections {
    /**
     * Holds only the arguments that were explicitly given. Defaults for optional arguments are
     * applied when the arguments are read, not stored here.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private, so instances are created only through the outer factory method.
     */
    private ActionAppointmentsListFragmentToFutureAppointmentFragment(@NonNull String CSN) {
      // The @NonNull annotation is not enforced at runtime, so this check throws
      // IllegalArgumentException instead of storing null.
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
    }

    /**
     * Overwrites the stored CSN and returns this, so calls can be chained after the factory.
     */
    @NonNull
    public ActionAppointmentsListFragmentToFutureAppointmentFragment setCSN(@NonNull String CSN) {
      if (CSN == null) {
        throw new IllegalArgumentException("Argument \"CSN\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("CSN", CSN);
      return this;
    }

    @NonNull
    public ActionAppointmentsListFragmentToFutureAppointmentFragment setShowExpiredMessage(
        boolean ShowExpiredMessage) {
      // The boolean is autoboxed into the raw map, and the put marks the key as explicitly given,
      // which equals takes into account.
      this.arguments.put("ShowExpiredMessage", ShowExpiredMessage);
      return this;
    }

    @NonNull
    public ActionAppointmentsListFragmentToFutureAppointmentFragment setTicketScheduling(
        boolean ticketScheduling) {
      this.arguments.put("ticketScheduling", ticketScheduling);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Each call builds a fresh Bundle, so changes made to a returned Bundle never reach this
      // object.
      Bundle __outBundle = new Bundle();
      // CSN is always present because the constructor stores it, so this branch has no default.
      if (arguments.containsKey("CSN")) {
        String CSN = (String) arguments.get("CSN");
        __outBundle.putString("CSN", CSN);
      }
      if (arguments.containsKey("ShowExpiredMessage")) {
        boolean ShowExpiredMessage = (boolean) arguments.get("ShowExpiredMessage");
        __outBundle.putBoolean("ShowExpiredMessage", ShowExpiredMessage);
      } else {
        // The default is written here at read time; the map itself never holds it.
        __outBundle.putBoolean("ShowExpiredMessage", false);
      }
      if (arguments.containsKey("ticketScheduling")) {
        boolean ticketScheduling = (boolean) arguments.get("ticketScheduling");
        __outBundle.putBoolean("ticketScheduling", ticketScheduling);
      } else {
        __outBundle.putBoolean("ticketScheduling", false);
      }
      return __outBundle;
    }

    @NonNull
    public String getCSN() {
      return (String) arguments.get("CSN");
    }

    @SuppressWarnings("unchecked")
    public boolean getShowExpiredMessage() {
      // Boolean.TRUE.equals yields false for a missing key, which matches the Bundle default and
      // avoids unboxing null.
      return Boolean.TRUE.equals(arguments.get("ShowExpiredMessage"));
    }

    @SuppressWarnings("unchecked")
    public boolean getTicketScheduling() {
      return Boolean.TRUE.equals(arguments.get("ticketScheduling"));
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAppointmentsListFragmentToFutureAppointmentFragment that = (ActionAppointmentsListFragmentToFutureAppointmentFragment) object;
      // Key presence is compared before values. For example, a request built with
      // setShowExpiredMessage(false) is unequal to one that never called it, although both Bundles
      // carry false.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The hash starts at 1 and folds in each value as 31*result+hash, so the field order
      // matters. Key presence is ignored, so requests that equals separates can still share a
      // hash, which the contract allows.
      result = 31 * result + (getCSN() != null ? getCSN().hashCode() : 0);
      result = 31 * result + (getShowExpiredMessage() ? 1 : 0);
      result = 31 * result + (getTicketScheduling() ? 1 : 0);
      // Mixing in the action id keeps requests for different actions apart even when their
      // argument values match.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionAppointmentsListFragmentToFutureAppointmentFragment(actionId=" + getActionId() + "){"
          + "CSN=" + getCSN()
          + ", ShowExpiredMessage=" + getShowExpiredMessage()
          + ", ticketScheduling=" + getTicketScheduling()
          + "}";
    }

    @Override
    public int getActionId() {
      // This is the generated resource id of the navigation-graph action that NavController
      // follows for this request.
      return R.id.action_appointmentsListFragment_to_futureAppointmentFragment;
    }
  }

  /**
   * Navigation request to the web view screen. mode and encryptedCsn are required; pdfFilename
   * defaults to an empty string in the Bundle when not set.
   */
  public static class ActionAppointmentsListFragmentToAvsWebViewFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionAppointmentsListFragmentToAvsWebViewFragment(@NonNull String mode,
        @NonNull String encryptedCsn) {
      // Arguments are checked in order, so a null mode throws before encryptedCsn is examined.
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mode", mode);
      if (encryptedCsn == null) {
        throw new IllegalArgumentException("Argument \"encryptedCsn\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("encryptedCsn", encryptedCsn);
    }

    @NonNull
    public ActionAppointmentsListFragmentToAvsWebViewFragment setMode(@NonNull String mode) {
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mode", mode);
      return this;
    }

    @NonNull
    public ActionAppointmentsListFragmentToAvsWebViewFragment setEncryptedCsn(
        @NonNull String encryptedCsn) {
      if (encryptedCsn == null) {
        throw new IllegalArgumentException("Argument \"encryptedCsn\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("encryptedCsn", encryptedCsn);
      return this;
    }

    /**
     * Rejects null like the required setters; once set, the given value replaces the empty-string
     * default in getArguments.
     */
    @NonNull
    public ActionAppointmentsListFragmentToAvsWebViewFragment setPdfFilename(
        @NonNull String pdfFilename) {
      if (pdfFilename == null) {
        throw new IllegalArgumentException("Argument \"pdfFilename\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("pdfFilename", pdfFilename);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("mode")) {
        String mode = (String) arguments.get("mode");
        __outBundle.putString("mode", mode);
      }
      if (arguments.containsKey("encryptedCsn")) {
        String encryptedCsn = (String) arguments.get("encryptedCsn");
        __outBundle.putString("encryptedCsn", encryptedCsn);
      }
      // Only pdfFilename gets a fallback, because the constructor always supplies the other two
      // keys.
      if (arguments.containsKey("pdfFilename")) {
        String pdfFilename = (String) arguments.get("pdfFilename");
        __outBundle.putString("pdfFilename", pdfFilename);
      } else {
        __outBundle.putString("pdfFilename", "");
      }
      return __outBundle;
    }

    @NonNull
    public String getMode() {
      return (String) arguments.get("mode");
    }

    @NonNull
    public String getEncryptedCsn() {
      return (String) arguments.get("encryptedCsn");
    }

    @NonNull
    public String getPdfFilename() {
      return (String) arguments.get("pdfFilename");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAppointmentsListFragmentToAvsWebViewFragment that = (ActionAppointmentsListFragmentToAvsWebViewFragment) object;
      if (arguments.containsKey("mode") != that.arguments.containsKey("mode")) {
        return false;
      }
      if (getMode() != null ? !getMode().equals(that.getMode()) : that.getMode() != null) {
        return false;
      }
      if (arguments.containsKey("encryptedCsn") != that.arguments.containsKey("encryptedCsn")) {
        return false;
      }
      if (getEncryptedCsn() != null ? !getEncryptedCsn().equals(that.getEncryptedCsn()) : that.getEncryptedCsn() != null) {
        return false;
      }
      // An explicitly set pdfFilename of "" still makes the request unequal to one that relies on
      // the default.
      if (arguments.containsKey("pdfFilename") != that.arguments.containsKey("pdfFilename")) {
        return false;
      }
      if (getPdfFilename() != null ? !getPdfFilename().equals(that.getPdfFilename()) : that.getPdfFilename() != null) {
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
      // Every field is checked for null before hashing, so the hash never throws on a missing
      // value.
      result = 31 * result + (getMode() != null ? getMode().hashCode() : 0);
      result = 31 * result + (getEncryptedCsn() != null ? getEncryptedCsn().hashCode() : 0);
      result = 31 * result + (getPdfFilename() != null ? getPdfFilename().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Reads through the getters, so a key that was never set appears as null rather than as its
      // Bundle default.
      return "ActionAppointmentsListFragmentToAvsWebViewFragment(actionId=" + getActionId() + "){"
          + "mode=" + getMode()
          + ", encryptedCsn=" + getEncryptedCsn()
          + ", pdfFilename=" + getPdfFilename()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.action_appointmentsListFragment_to_avsWebViewFragment;
    }
  }
}
