/*
 * Stands in for the indoor-maps SDK's icon table (com.valrorio.meridian.util.Icons): the icon of
 * each placemark kind. The stand-in has one placeholder picture for every kind.
 */
package com.valrorio.meridian.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;

public final class Icons {

    private Icons() {
    }

    public enum Type {
        AED, ATM, CAFE, CLINIC, CUSTOMER_SERVICE, ELEVATOR, EMERGENCY_DEPT, EXIT, FIRST_AID,
        INFORMATION, LAB, PARKING, PHARMACY, RESTAURANT, RESTROOM, RESTROOM_ADA, RESTROOM_MEN,
        RESTROOM_WOMEN, RESTROOM_FAMILY, SECURITY, STAIRS, VENDING_MACHINES, WATER_FOUNTAIN, ASSET,
        GENERIC;

        /** The kind named by a placemark or facility type, GENERIC for an unknown one. */
        public static Type fromString(String value) {
            if (value != null) {
                for (Type type : values()) {
                    if (type.name().equalsIgnoreCase(value)) {
                        return type;
                    }
                }
            }
            return GENERIC;
        }

        public int getIconResource() {
            return this == ASSET ? R.drawable.mr_ic_tag2 : R.drawable.mr_ic_placemark;
        }

        public Drawable getIconDrawable(Context context) {
            return getIconDrawable(context, 0);
        }

        /**
         * @param paddingDp padding around the icon, in dp
         */
        public Drawable getIconDrawable(Context context, int paddingDp) {
            return ContextCompat.getDrawable(context, getIconResource());
        }
    }
}
