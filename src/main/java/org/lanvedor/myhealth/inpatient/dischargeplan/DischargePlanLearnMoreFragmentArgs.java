/*
 * Carries the one required navigation argument of the learn-more screen, a discharge plan, and
 * converts it between a Bundle, a SavedStateHandle and this object. The value sits in a raw map
 * under the key "orionDischargePlan". The two static readers and the Builder fill that map, and
 * they reject a missing key or a null value. toBundle and toSavedStateHandle write the value back
 * out, and equals and hashCode look only at that value.
 */
package org.lanvedor.myhealth.inpatient.dischargeplan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDischargePlan;

public class DischargePlanLearnMoreFragmentArgs implements NavArgs{
    /**
     * Raw untyped map, so every read of the plan has to cast it back to
     * OrionInpatientDischargePlan.
     */
    private final HashMap arguments = new HashMap();

    private DischargePlanLearnMoreFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private DischargePlanLearnMoreFragmentArgs(HashMap argumentsMap) {
        // putAll copies the builder's entries into this instance's own map, so a later
        // setOrionDischargePlan on the same Builder does not change an instance that was already
        // built.
        this.arguments.putAll(argumentsMap);
    }

    @SuppressWarnings("unused")
    @NonNull
    public static DischargePlanLearnMoreFragmentArgs fromBundle(@NonNull Bundle bundle) {
        DischargePlanLearnMoreFragmentArgs __result = new DischargePlanLearnMoreFragmentArgs();
        // The class loader must be set before bundle.get, or the stored plan cannot be
        // unmarshalled with the app's classes.
        bundle.setClassLoader(DischargePlanLearnMoreFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("orionDischargePlan")) {
            // Even when the key is present, a plan class that is neither Parcelable nor
            // Serializable ends in UnsupportedOperationException instead of being read.
            if (Parcelable.class.isAssignableFrom(OrionInpatientDischargePlan.class)
                    || Serializable.class.isAssignableFrom(OrionInpatientDischargePlan.class)) {
                OrionInpatientDischargePlan orionDischargePlan =
                        (OrionInpatientDischargePlan) bundle.get("orionDischargePlan");
                if (orionDischargePlan == null) {
                    throw new IllegalArgumentException("Argument \"orionDischargePlan\" is marked as non-null but was passed a null value.");
                }
                __result.arguments.put("orionDischargePlan", orionDischargePlan);
            } else {
                throw new UnsupportedOperationException(OrionInpatientDischargePlan.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"orionDischargePlan\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unused")
    @NonNull
    public static DischargePlanLearnMoreFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        DischargePlanLearnMoreFragmentArgs __result = new DischargePlanLearnMoreFragmentArgs();
        // Unlike fromBundle, no class loader is set and no type check is made, because the generic
        // get assigns the value directly.
        if (savedStateHandle.contains("orionDischargePlan")) {
            OrionInpatientDischargePlan orionDischargePlan;
            orionDischargePlan = savedStateHandle.get("orionDischargePlan");
            if (orionDischargePlan == null) {
                throw new IllegalArgumentException("Argument \"orionDischargePlan\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("orionDischargePlan", orionDischargePlan);
        } else {
            throw new IllegalArgumentException("Required argument \"orionDischargePlan\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unused")
    @NonNull
    public OrionInpatientDischargePlan getOrionDischargePlan() {
        // Every public construction path either stores a non-null plan or throws, so this returns
        // non-null for any instance obtained from fromBundle, fromSavedStateHandle or a Builder.
        return (OrionInpatientDischargePlan) arguments.get("orionDischargePlan");
    }

    @SuppressWarnings("unused")
    @SuppressLint("RestrictedApi")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("orionDischargePlan")) {
            OrionInpatientDischargePlan orionDischargePlan = (OrionInpatientDischargePlan) arguments.get("orionDischargePlan");
            // Parcelable is tried first. A null value also takes this branch, because
            // Class.cast(null) succeeds and returns null for any type.
            if (Parcelable.class.isAssignableFrom(OrionInpatientDischargePlan.class) || orionDischargePlan == null) {
                __result.putParcelable("orionDischargePlan", Parcelable.class.cast(orionDischargePlan));
            } else if (Serializable.class.isAssignableFrom(OrionInpatientDischargePlan.class)) {
                __result.putSerializable("orionDischargePlan", Serializable.class.cast(orionDischargePlan));
            } else {
                throw new UnsupportedOperationException(OrionInpatientDischargePlan.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return __result;
    }

    @SuppressWarnings("unused")
    @SuppressLint("RestrictedApi")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("orionDischargePlan")) {
            OrionInpatientDischargePlan orionDischargePlan = (OrionInpatientDischargePlan) arguments.get("orionDischargePlan");
            // Follows the same Parcelable-first order as toBundle, so both outputs store the plan
            // under the same key and in the same form.
            if (Parcelable.class.isAssignableFrom(OrionInpatientDischargePlan.class) || orionDischargePlan == null) {
                __result.set("orionDischargePlan", Parcelable.class.cast(orionDischargePlan));
            } else if (Serializable.class.isAssignableFrom(OrionInpatientDischargePlan.class)) {
                __result.set("orionDischargePlan", Serializable.class.cast(orionDischargePlan));
            } else {
                throw new UnsupportedOperationException(OrionInpatientDischargePlan.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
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
        DischargePlanLearnMoreFragmentArgs that = (DischargePlanLearnMoreFragmentArgs) object;
        // Key presence is compared first, so an instance with no entry never equals one that holds
        // the key, even if the other's value is null.
        if (arguments.containsKey("orionDischargePlan") != that.arguments.containsKey("orionDischargePlan")) {
            return false;
        }
        // When this plan is null the other must be null too; otherwise equality is delegated to
        // the plan's own equals.
        if (getOrionDischargePlan() != null ? !getOrionDischargePlan().equals(that.getOrionDischargePlan()) : that.getOrionDischargePlan() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With one field, the result is 31 plus the plan's hash, or just 31 when the plan is null.
        result = 31 * result + (getOrionDischargePlan() != null ? getOrionDischargePlan().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DischargePlanLearnMoreFragmentArgs{"
                + "orionDischargePlan=" + getOrionDischargePlan()
                + "}";
    }

    public static final class Builder {
        private final HashMap arguments = new HashMap();

        @SuppressWarnings("unused")
        public Builder(DischargePlanLearnMoreFragmentArgs original) {
            // Copies the original's entries, so setters on this builder leave the original args
            // unchanged.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings({"unchecked", "unused"})
        public Builder(@NonNull OrionInpatientDischargePlan orionDischargePlan) {
            // The runtime check backs up @NonNull, which Java callers can ignore and pass null
            // anyway.
            if (orionDischargePlan == null) {
                throw new IllegalArgumentException("Argument \"orionDischargePlan\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("orionDischargePlan", orionDischargePlan);
        }

        @NonNull
        public DischargePlanLearnMoreFragmentArgs build() {
            // build can be called repeatedly, and each result gets its own copy of the current
            // entries.
            DischargePlanLearnMoreFragmentArgs result = new DischargePlanLearnMoreFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setOrionDischargePlan(@NonNull OrionInpatientDischargePlan orionDischargePlan) {
            // A setter call replaces the earlier value under the same key, and the method returns
            // this so calls can be chained before build.
            if (orionDischargePlan == null) {
                throw new IllegalArgumentException("Argument \"orionDischargePlan\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("orionDischargePlan", orionDischargePlan);
            return this;
        }

        @SuppressWarnings("unused")
        @NonNull
        public OrionInpatientDischargePlan getOrionDischargePlan() {
            return (OrionInpatientDischargePlan) arguments.get("orionDischargePlan");
        }
    }
}
