/*
 * Navigation action that carries a location id and name from the locations list to the maps
 * destination. Instances come only from the static factory, which goes through a constructor that,
 * like both setters, throws IllegalArgumentException on a null argument. Arguments are held in a
 * map keyed by argument name and copied into a Bundle by getArguments when the navigation
 * controller navigates. equals and hashCode cover both arguments and the action id.
 */
package org.lanvedor.myhealth.maps;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class HospitalsAndClinicLocationsFragmentDirections {
    /**
     * Private so instances are only made through the static factory below.
     */
    private HospitalsAndClinicLocationsFragmentDirections() {
    }

    @NonNull
    public static ActionHospitalsAndClinicLocationsFragmentToMapsFragment actionHospitalsAndClinicLocationsFragmentToMapsFragment(@NonNull String locationId, @NonNull String locationName) {
        return new ActionHospitalsAndClinicLocationsFragmentToMapsFragment(locationId, locationName);
    }

    public static class ActionHospitalsAndClinicLocationsFragmentToMapsFragment implements NavDirections {
        /**
         * Keyed by argument name; getArguments copies these values into the Bundle under the same
         * keys.
         */
        private final HashMap arguments = new HashMap();

        /**
         * The id is checked and stored before the name is checked, so with both null the id error
         * is the one thrown.
         */
        private ActionHospitalsAndClinicLocationsFragmentToMapsFragment(@NonNull String locationId, @NonNull String locationName) {
            if (locationId == null) {
                throw new IllegalArgumentException("Argument \"locationId\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("locationId", locationId);
                if (locationName == null) {
                    throw new IllegalArgumentException("Argument \"locationName\" is marked as non-null but was passed a null value.");
                } else {
                    this.arguments.put("locationName", locationName);
                }
            }
        }

        @NonNull
        public ActionHospitalsAndClinicLocationsFragmentToMapsFragment setLocationId(@NonNull String locationId) {
            if (locationId == null) {
                throw new IllegalArgumentException("Argument \"locationId\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("locationId", locationId);
                return this;
            }
        }

        @NonNull
        public ActionHospitalsAndClinicLocationsFragmentToMapsFragment setLocationName(@NonNull String locationName) {
            if (locationName == null) {
                throw new IllegalArgumentException("Argument \"locationName\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("locationName", locationName);
                return this;
            }
        }

        @SuppressLint("MissingNullability")
        @NonNull
        public Bundle getArguments() {
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("locationId")) {
                String locationId = (String)this.arguments.get("locationId");
                __outBundle.putString("locationId", locationId);
            }

            if (this.arguments.containsKey("locationName")) {
                String locationName = (String)this.arguments.get("locationName");
                __outBundle.putString("locationName", locationName);
            }

            return __outBundle;
        }

        @NonNull
        public String getLocationId() {
            return (String)this.arguments.get("locationId");
        }

        @NonNull
        public String getLocationName() {
            return (String)this.arguments.get("locationName");
        }

        /**
         * Equal only for the same class with matching key presence, null-safe equal id and name
         * values, and the same action id.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                HospitalsAndClinicLocationsFragmentDirections.ActionHospitalsAndClinicLocationsFragmentToMapsFragment that = (HospitalsAndClinicLocationsFragmentDirections.ActionHospitalsAndClinicLocationsFragmentToMapsFragment)object;
                if (this.arguments.containsKey("locationId") != that.arguments.containsKey("locationId")) {
                    return false;
                } else if (this.getLocationId() != null) {
                    if (!this.getLocationId().equals(that.getLocationId())) {
                        return false;
                    }
                } else if (that.getLocationId() != null) {
                    return false;
                }

                if (this.arguments.containsKey("locationName") != that.arguments.containsKey("locationName")) {
                    return false;
                } else if (this.getLocationName() != null) {
                    if (!this.getLocationName().equals(that.getLocationName())) {
                        return false;
                    }
                } else if (that.getLocationName() != null) {
                    return false;
                }

                if (this.getActionId() != that.getActionId()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * Combines the same fields that equals compares using the 31-multiplier scheme, so equal
         * actions hash alike; a null value contributes 0.
         */
        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.getLocationId() != null ? this.getLocationId().hashCode() : 0);
            result = 31 * result + (this.getLocationName() != null ? this.getLocationName().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        public String toString() {
            return "ActionHospitalsAndClinicLocationsFragmentToMapsFragment(actionId=" + this.getActionId() + "){locationId=" + this.getLocationId() + ", locationName=" + this.getLocationName() + "}";
        }

        /**
         * Always returns the navigation graph action that leads from this fragment to the maps
         * fragment.
         */
        public int getActionId() {
            return R.id.action_hospitalsAndClinicLocationsFragment_to_mapsFragment;
        }
    }
}
