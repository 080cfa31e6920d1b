/*
 * Builds the navigation action that opens a single service request item, carrying its name,
 * description, external URL and phone. The static factory creates the action object, the setters
 * replace single values, and the navigation library reads getActionId and getArguments to perform
 * the move. Values live in a raw HashMap keyed by the same strings later written into the Bundle,
 * so the receiving screen must read those exact keys. Only name is checked for null; the other
 * three may be null.
 */
package org.lanvedor.myhealth.inpatient.patientrequests;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

import java.util.HashMap;

public class ServiceRequestsFragmentDirections {
    /**
     * Private constructor: the class serves only as a holder for the static factory and is never
     * instantiated.
     */
    private ServiceRequestsFragmentDirections() {
    }

    /**
     * Entry point for callers; a null name fails here with IllegalArgumentException before any
     * object is returned.
     */
    public static ActionServiceRequestsFragmentToServiceRequestItemFragment actionServiceRequestsFragmentToServiceRequestItemFragment(
            String name, String description, String externalUrl, String phone) {
        return new ActionServiceRequestsFragmentToServiceRequestItemFragment(name, description, externalUrl, phone);
    }

    public static class ActionServiceRequestsFragmentToServiceRequestItemFragment implements NavDirections {
        /**
         * Raw untyped map, so each getter casts back to String; the constructor stores every key,
         * even when its value is null.
         */
        private final HashMap arguments = new HashMap();

        private ActionServiceRequestsFragmentToServiceRequestItemFragment(String name, String description,
                String externalUrl, String phone) {
            // Only name is guarded, and the object is never built when the guard fails.
            if (name == null) {
                throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("name", name);
                this.arguments.put("description", description);
                this.arguments.put("externalUrl", externalUrl);
                this.arguments.put("phone", phone);
            }
        }

        /**
         * Setters return this so calls can be chained, e.g. the factory result followed by
         * setPhone and then setExternalUrl; setName applies the same null rule as the constructor.
         */
        public ActionServiceRequestsFragmentToServiceRequestItemFragment setName(String name) {
            if (name == null) {
                throw new IllegalArgumentException(
                        "Argument \"name\" is marked as non-null but was passed a null value.");
            } else {
                arguments.put("name", name);
                return this;
            }
        }

        public ActionServiceRequestsFragmentToServiceRequestItemFragment setDescription(String description) {
            arguments.put("description", description);
            return this;
        }

        public ActionServiceRequestsFragmentToServiceRequestItemFragment setExternalUrl(String externalUrl) {
            arguments.put("externalUrl", externalUrl);
            return this;
        }

        public ActionServiceRequestsFragmentToServiceRequestItemFragment setPhone(String phone) {
            arguments.put("phone", phone);
            return this;
        }

        @Override
        public Bundle getArguments() {
            // A fresh Bundle is built on each call, so setter calls made earlier show up the next
            // time it is read. Once the constructor has run, containsKey is true for all four
            // keys, so a null value is still written as a null string entry.
            Bundle _args = new Bundle();
            if (arguments.containsKey("name")) {
                String name = (String) arguments.get("name");
                _args.putString("name", name);
            }
            if (arguments.containsKey("description")) {
                String description = (String) arguments.get("description");
                _args.putString("description", description);
            }
            if (arguments.containsKey("externalUrl")) {
                String externalUrl = (String) arguments.get("externalUrl");
                _args.putString("externalUrl", externalUrl);
            }
            if (arguments.containsKey("phone")) {
                String phone = (String) arguments.get("phone");
                _args.putString("phone", phone);
            }
            return _args;
        }

        public String getName() {
            return (String) arguments.get("name");
        }

        public String getDescription() {
            return (String) arguments.get("description");
        }

        public String getExternalUrl() {
            return (String) arguments.get("externalUrl");
        }

        public String getPhone() {
            return (String) arguments.get("phone");
        }

        @Override
        public boolean equals(Object object) {
            // Two actions are equal when they have the same class, all four values match (both
            // null or equal strings) and the action ids match; key presence is compared before
            // each value.
            if (this == object) {
                return true;
            } else if (object != null && this.getClass() == object.getClass()) {
                ActionServiceRequestsFragmentToServiceRequestItemFragment
                        that = (ActionServiceRequestsFragmentToServiceRequestItemFragment) object;
                if (this.arguments.containsKey("name") != that.arguments.containsKey("name")) {
                    return false;
                } else if (this.getName() != null ? !this.getName().equals(that.getName())
                        : that.getName() != null) {
                    return false;
                } else if (this.arguments.containsKey("description") != that.arguments.containsKey(
                        "description")) {
                    return false;
                } else if (this.getDescription() != null ? !this.getDescription().equals(
                        that.getDescription()) : that.getDescription() != null) {
                    return false;
                } else if (this.arguments.containsKey("externalUrl") != that.arguments.containsKey(
                        "externalUrl")) {
                    return false;
                } else if (this.getExternalUrl() != null ? !this.getExternalUrl().equals(
                        that.getExternalUrl()) : that.getExternalUrl() != null) {
                    return false;
                } else if (this.arguments.containsKey("phone") != that.arguments.containsKey("phone")) {
                    return false;
                } else if (this.getPhone() != null ? !this.getPhone().equals(that.getPhone())
                        : that.getPhone() != null) {
                    return false;
                } else {
                    return this.getActionId() == that.getActionId();
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Folds the same fields that equals compares with a multiplier of 31, null
            // contributing 0, so equal actions hash equally; with all four values null the result
            // is 31^5 plus the action id, i.e. 28629151 plus the id.
            int result = 1;
            result = 31 * result + (this.getName() != null ? this.getName().hashCode() : 0);
            result = 31 * result + (this.getDescription() != null ? this.getDescription().hashCode() : 0);
            result = 31 * result + (this.getExternalUrl() != null ? this.getExternalUrl().hashCode() : 0);
            result = 31 * result + (this.getPhone() != null ? this.getPhone().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionServiceRequestsFragmentToServiceRequestItemFragment(actionId=" + this.getActionId() + "){name=" + this.getName() + ", description=" + this.getDescription() + ", externalUrl=" + this.getExternalUrl() + ", phone=" + this.getPhone() + "}";
        }

        @Override
        public int getActionId() {
            // Resource id of the navigation action to follow; it also takes part in equals,
            // hashCode and toString.
            return R.id.action_serviceRequestsFragment_to_serviceRequestItemFragment;
        }
    }
}
