/*
 * Carries the three string arguments of the after visit summary screen in one map and converts
 * them to and from a Bundle or a SavedStateHandle. mode and encryptedCsn are required and
 * non-null, and reading from either source throws IllegalArgumentException when one is missing or
 * null. pdfFilename is optional and becomes the empty string when absent, so every instance read
 * from a source holds all three keys. The Builder sets the same keys with the same null checks and
 * hands its map to the private constructor, which copies it. equals, hashCode and toString all
 * read values through the getters.
 */
package epic.mychart.appointments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class AvsWebViewFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to String value. The getters cast values back to String.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Used only by the static readers, which fill the map key by key.
   */
  private AvsWebViewFragmentArgs() {
  }


  @SuppressWarnings("unchecked")
  private AvsWebViewFragmentArgs(HashMap argumentsMap) {
    // Copies the map so that a Builder can keep changing its own map after build without altering
    // the result.
    this.arguments.putAll(argumentsMap);
  }


  @NonNull
  @SuppressWarnings("unchecked")
  public static AvsWebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AvsWebViewFragmentArgs __result = new AvsWebViewFragmentArgs();
    // Sets the loader used when the bundle's contents are unparcelled, before any key is read.
    bundle.setClassLoader(AvsWebViewFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("mode")) {
      String mode;
      mode = bundle.getString("mode");
      // A key that is present but holds null is rejected, just like a missing key.
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("mode", mode);
    } else {
      throw new IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("encryptedCsn")) {
      String encryptedCsn;
      encryptedCsn = bundle.getString("encryptedCsn");
      if (encryptedCsn == null) {
        throw new IllegalArgumentException("Argument \"encryptedCsn\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("encryptedCsn", encryptedCsn);
    } else {
      throw new IllegalArgumentException("Required argument \"encryptedCsn\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("pdfFilename")) {
      String pdfFilename;
      pdfFilename = bundle.getString("pdfFilename");
      if (pdfFilename == null) {
        throw new IllegalArgumentException("Argument \"pdfFilename\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("pdfFilename", pdfFilename);
    } else {
      // An absent pdfFilename defaults to "" instead of failing, unlike mode and encryptedCsn.
      __result.arguments.put("pdfFilename", "");
    }
    return __result;
  }


  @NonNull
  @SuppressWarnings("unchecked")
  public static AvsWebViewFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    AvsWebViewFragmentArgs __result = new AvsWebViewFragmentArgs();
    // Applies the same rules as fromBundle: mode and encryptedCsn are required and non-null, and
    // pdfFilename defaults to "".
    if (savedStateHandle.contains("mode")) {
      String mode;
      mode = savedStateHandle.get("mode");
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("mode", mode);
    } else {
      throw new IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("encryptedCsn")) {
      String encryptedCsn;
      encryptedCsn = savedStateHandle.get("encryptedCsn");
      if (encryptedCsn == null) {
        throw new IllegalArgumentException("Argument \"encryptedCsn\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("encryptedCsn", encryptedCsn);
    } else {
      throw new IllegalArgumentException("Required argument \"encryptedCsn\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("pdfFilename")) {
      String pdfFilename;
      pdfFilename = savedStateHandle.get("pdfFilename");
      if (pdfFilename == null) {
        throw new IllegalArgumentException("Argument \"pdfFilename\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("pdfFilename", pdfFilename);
    } else {
      __result.arguments.put("pdfFilename", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getMode() {
    return (String) arguments.get("mode");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getEncryptedCsn() {
    return (String) arguments.get("encryptedCsn");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getPdfFilename() {
    return (String) arguments.get("pdfFilename");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Only keys held in the map are written. Both Builder constructors set mode and encryptedCsn,
    // and the static readers set all three keys.
    if (arguments.containsKey("mode")) {
      String mode = (String) arguments.get("mode");
      __result.putString("mode", mode);
    }
    if (arguments.containsKey("encryptedCsn")) {
      String encryptedCsn = (String) arguments.get("encryptedCsn");
      __result.putString("encryptedCsn", encryptedCsn);
    }
    if (arguments.containsKey("pdfFilename")) {
      String pdfFilename = (String) arguments.get("pdfFilename");
      __result.putString("pdfFilename", pdfFilename);
    } else {
      // pdfFilename is always written, as "" when absent, so a round trip through fromBundle keeps
      // the default.
      __result.putString("pdfFilename", "");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Mirrors toBundle for a SavedStateHandle, with the same "" default for pdfFilename.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("mode")) {
      String mode = (String) arguments.get("mode");
      __result.set("mode", mode);
    }
    if (arguments.containsKey("encryptedCsn")) {
      String encryptedCsn = (String) arguments.get("encryptedCsn");
      __result.set("encryptedCsn", encryptedCsn);
    }
    if (arguments.containsKey("pdfFilename")) {
      String pdfFilename = (String) arguments.get("pdfFilename");
      __result.set("pdfFilename", pdfFilename);
    } else {
      __result.set("pdfFilename", "");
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
    AvsWebViewFragmentArgs that = (AvsWebViewFragmentArgs) object;
    // Two instances differ when a key is present in one map and absent in the other. For example,
    // a built instance with no pdfFilename does not equal one read from a Bundle, which holds "".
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
    if (arguments.containsKey("pdfFilename") != that.arguments.containsKey("pdfFilename")) {
      return false;
    }
    // Values are compared with String.equals, so two instances that both defaulted pdfFilename to
    // "" match on it.
    return getPdfFilename() != null ? getPdfFilename().equals(that.getPdfFilename()) : that.getPdfFilename() == null;
  }

  @Override
  public int hashCode() {
    // Uses the common 31-multiplier hash over the three values, counting null as 0. For example,
    // mode "a", encryptedCsn "b" and pdfFilename "" give 31 * 1 + 97 = 128, then 31 * 128 + 98 =
    // 4066, then 31 * 4066 + 0 = 126046.
    int result = 1;
    result = 31 * result + (getMode() != null ? getMode().hashCode() : 0);
    result = 31 * result + (getEncryptedCsn() != null ? getEncryptedCsn().hashCode() : 0);
    result = 31 * result + (getPdfFilename() != null ? getPdfFilename().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AvsWebViewFragmentArgs{"
        + "mode=" + getMode()
        + ", encryptedCsn=" + getEncryptedCsn()
        + ", pdfFilename=" + getPdfFilename()
        + "}";
  }

  /**
   * Builds argument sets in code, starting either from an existing instance or from the two
   * required values.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(AvsWebViewFragmentArgs original) {
      // Copies the original's map, so edits to the builder leave the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String mode, @NonNull String encryptedCsn) {
      // The explicit check throws IllegalArgumentException for callers that pass null despite the
      // @NonNull annotation.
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
    public AvsWebViewFragmentArgs build() {
      // Each build returns a new instance with its own copy of the map, so one builder can produce
      // several independent argument sets.
      AvsWebViewFragmentArgs result = new AvsWebViewFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setMode(@NonNull String mode) {
      if (mode == null) {
        throw new IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("mode", mode);
      return this;
    }

    @NonNull
    public Builder setEncryptedCsn(@NonNull String encryptedCsn) {
      if (encryptedCsn == null) {
        throw new IllegalArgumentException("Argument \"encryptedCsn\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("encryptedCsn", encryptedCsn);
      return this;
    }

    @NonNull
    public Builder setPdfFilename(@NonNull String pdfFilename) {
      // pdfFilename may be left unset, but once set it must not be null. When it is unset,
      // getPdfFilename returns null here, while toBundle on the built instance writes "".
      if (pdfFilename == null) {
        throw new IllegalArgumentException("Argument \"pdfFilename\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("pdfFilename", pdfFilename);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getMode() {
      return (String) arguments.get("mode");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEncryptedCsn() {
      return (String) arguments.get("encryptedCsn");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPdfFilename() {
      return (String) arguments.get("pdfFilename");
    }
  }
}
