/*
 * Maps numeric flowsheet codes to enum constants and gives each type its optional Google Fit
 * settings. Constants with a body override the default methods at the bottom, and the rest keep
 * the defaults: no value type, no unit conversion, empty request content and image id 0.
 * getGoogleFitRestRequestContent drives both getGoogleFitRestRequestUrl and isGoogleFitRow, so an
 * empty string turns off requests for that type. googleFitToCache converts a base-unit value into
 * the unit named by its string argument, and only the types with several unit spellings override
 * it. DIASTOLIC and BODY_TEMPERATURE delegate to other constants instead of repeating their
 * values.
 */
package epic.mychart.trackmyhealth;

import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.googlefit.GoogleFitValueType;
import epic.mychart.utilities.UnitUtil;
import epic.mychart.utilities.WPString;

import java.util.Date;

/**
 * Enum for flowsheet data types.
 */
public enum FlowsheetDataType
{
    /**
     * The number passed to each constant is its code for getValue and toDataType. Codes are
     * matched by value, not by declaration order, so the constants need not be sorted, but each
     * code must be unique.
     */
    HEIGHT(32000)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, String cache)
        {
            // The incoming value is treated as meters, since the meter spellings return it
            // unchanged. The unit string is lowercased first, so "CM" takes the centimeter branch.
            switch (WPString.usLowerCase(cache))
            {
                case "m":
                case "meter":
                case "meters":
                    return value;
                case "cm":
                case "centimeter":
                case "centimeters":
                    return UnitUtil.metersToCentimeters(value);
                case "ft":
                case "foot":
                case "feet":
                    return UnitUtil.metersToFeet(value);
                case "in":
                case "inch":
                case "inches":
                // Inch spellings share the default branch, so any unrecognized or misspelled unit
                // string also yields inches rather than failing.
                default:
                    return UnitUtil.metersToInches(value);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return "derived:com.google.height:com.google.android.gms:merge_height";
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_body;
        }
    },
    /**
     * Constants without a body, like this one, get null from getGoogleFitValueType and an empty
     * request, so isGoogleFitRow is false for them.
     */
    BODY_FAT_PERCENTAGE(32004),
    BODY_TEMPERATURE(32006)
    {
        @Override
        public int getImageResourceId()
        {
            // Reuses HEIGHT's image. Body temperature has a value type but an empty request, so it
            // is not a Google Fit row.
            return HEIGHT.getImageResourceId();
        }

        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return ""; // No Google Fit support
        }
    },
    WEIGHT(32001)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, String cache)
        {
            // The value is treated as kilograms: "KG" lowercases to "kg" and is returned
            // unchanged, while "lb" and any other string fall through to the pounds conversion.
            switch (WPString.usLowerCase(cache))
            {
                case "kg":
                case "kilogram":
                case "kilograms":
                    return value;
                case "lb":
                case "lbs":
                case "pound":
                case "pounds":
                default:
                    return UnitUtil.kilogramsToPounds(value);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return "derived:com.google.weight:com.google.android.gms:merge_weight";
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_weight;
        }
    },
    LEAN_BODY_MASS(32002),
    BODY_MASS_INDEX(32003),
    HEART_RATE(32005)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return "derived:com.google.heart_rate.bpm:com.google.android.gms:merge_heart_rate_bpm";
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_pulse;
        }
    },
    SYSTOLIC(32007)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return "derived:com.google.blood_pressure:com.google.android.gms:merged";
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_bloodpressure;
        }
    },
    DIASTOLIC(32008)
    {
        @Override
        public String getGoogleFitRestRequestContent()
        {
            // Diastolic shares the systolic blood pressure query
            return SYSTOLIC.getGoogleFitRestRequestContent();
        }

        // The value type and image also come from SYSTOLIC, so changing SYSTOLIC's overrides
        // changes both blood pressure rows.
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return SYSTOLIC.getGoogleFitValueType();
        }

        @Override
        public int getImageResourceId()
        {
            return SYSTOLIC.getImageResourceId();
        }
    },
    RESPIRATORY_RATE(32009),
    FORCED_VITAL_CAPACITY(32015),
    FORCED_EXPIRATORY_VOLUME(32016),
    PEAK_EXPIRATORY_FLOW_RATE(32017),
    INHALER_USAGE(32025),
    OXYGEN_SATURATION(32010)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return ""; // No Google Fit support
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_blood_drop;
        }
    },

    PERIPHERAL_PERFUSION(32011),
    BLOOD_ALCOHOL_CONTENT(32014),
    BLOOD_GLUCOSE(32012)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, String cache)
        {
            // The value is treated as mmol/L. "MG/DL", "mgdl" and any unknown string all go
            // through the mmol/L-to-mg/dL conversion.
            switch (WPString.usLowerCase(cache))
            {
                case "mmol":
                case "mmoll":
                case "mmol/l":
                    return value;
                case "mgdl":
                case "mg/dl":
                default:
                    return UnitUtil.mmollToMgdl(value);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return "derived:com.google.blood_glucose:com.google.android.gms:merged";
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_glucose;
        }
    },
    ELECTRODERMAL_ACTIVITY(32013),
    STEP_COUNT(32018)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            // This is the only type whose value type is INTEGER_VALUE; every other overriding
            // constant uses FLOAT_POINT_VALUE, directly or through SYSTOLIC.
            return GoogleFitValueType.INTEGER_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps";
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_steps;
        }
    },
    DISTANCE_WALKING_RUNNING(32019)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public double googleFitToCache(double value, String cache)
        {
            // Meters are the base unit here. "km" and "ft" convert, and "mi", its spellings and
            // any unrecognized string convert to miles.
            switch (WPString.usLowerCase(cache))
            {
                case "m":
                case "meter":
                case "meters":
                    return value;
                case "km":
                case "kilometer":
                case "kilometers":
                    return UnitUtil.metersToKilometers(value);
                case "ft":
                case "foot":
                case "feet":
                    return UnitUtil.metersToFeet(value);
                case "mi":
                case "mile":
                case "miles":
                default:
                    return UnitUtil.metersToMiles(value);
            }
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return "derived:com.google.distance.delta:com.google.android.gms:merge_distance_delta";
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_running;
        }
    },
    DISTANCE_CYCLING(32020),
    /**
     * Like OXYGEN_SATURATION and BODY_TEMPERATURE, this type has a value type and an image but an
     * empty request, so no URL is built and isGoogleFitRow is false.
     */
    BASAL_ENERGY_BURNED(32021)
    {
        @Override
        public GoogleFitValueType getGoogleFitValueType()
        {
            return GoogleFitValueType.FLOAT_POINT_VALUE;
        }

        @Override
        public String getGoogleFitRestRequestContent()
        {
            return ""; // No Google Fit support
        }

        @Override
        public int getImageResourceId()
        {
            return R.drawable.wp_gft_metric_flame;
        }
    },
    ACTIVE_ENERGY_BURNED(32022),
    FLOORS_CLIMBED(32023),
    NUMBER_OF_TIMES_FALLEN(32024),
    DIETARY_FAT_TOTAL(32026),
    DIETARY_FAT_POLYUNSATURATED(32027),
    DIETARY_FAT_MONOUNSATURATED(32028),
    DIETARY_FAT_SATURATED(32029),
    DIETARY_CHOLESTEROL(32030),
    DIETARY_SODIUM(32031),
    DIETARY_CARBOHYDRATES(32032),
    DIETARY_FIBER(32033),
    DIETARY_SUGAR(32034),
    DIETARY_ENERGY_CONSUMED(32035),
    DIETARY_PROTEIN(32036),
    // Vitamins
    DIETARY_VITAMIN_A(32037),
    DIETARY_THIAMIN(32038),
    DIETARY_RIBOFLAVIN(32039),
    DIETARY_NIACIN(32040),
    DIETARY_PANTOTHENIC_ACID(32041),
    DIETARY_VITAMIN_B6(32042),
    DIETARY_BIOTIN(32043),
    DIETARY_FOLIC_ACID(32044),
    DIETARY_VITAMIN_B12(32045),
    DIETARY_VITAMIN_C(32046),
    DIETARY_VITAMIN_D(32047),
    DIETARY_VITAMIN_E(32048),
    DIETARY_VITAMIN_K(32049),
    // Minerals
    DIETARY_CALCIUM(32050),
    DIETARY_IRON(32051),
    DIETARY_PHOSPHORUS(32052),
    DIETARY_IODINE(32053),
    DIETARY_MAGNESIUM(32054),
    DIETARY_ZINC(32055),
    DIETARY_SELENIUM(32056),
    DIETARY_COPPER(32057),
    DIETARY_MANGANESE(32058),
    DIETARY_CHROMIUM(32059),
    DIETARY_MOLYBDENUM(32060),
    DIETARY_CHLORIDE(32061),
    DIETARY_POTASSIUM(32062),

    DIETARY_CAFFEINE(32063),

    /**
     * Fallback returned by toDataType for any code that no constant carries; its own code, -1,
     * also matches itself.
     */
    UNKNOWN(-1);

    /**
     * Code for this constant, set once by the constructor and read by getValue and toDataType.
     */
    private int _value;

    private FlowsheetDataType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    public static FlowsheetDataType toDataType(int value)
    {
        // Linear scan over all constants in declaration order. The first match wins, so a later
        // constant with a repeated code would never be returned.
        for (FlowsheetDataType dataType : FlowsheetDataType.values())
        {
            if (dataType.getValue() == value)
            {
                return dataType;
            }
        }
        // For example, toDataType(99999) reaches here and returns UNKNOWN rather than null, so
        // callers get a usable constant for any code.
        return UNKNOWN;
    }

    public FlowsheetDataSign getSign()
    {
        // No constant overrides this, so every type reports POSITIVE_ONLY.
        return FlowsheetDataSign.POSITIVE_ONLY;
    }

    public GoogleFitValueType getGoogleFitValueType()
    {
        // Null means the type has no Google Fit value type. Callers reading it should expect null
        // for most constants.
        return null;
    }

    public double googleFitToCache(double value, String cache)
    {
        // Default for types without unit choices: the value is returned unchanged and the unit
        // string is ignored.
        return value;
    }

    public String getGoogleFitRestRequestContent()
    {
        // Empty content means no Google Fit support: getGoogleFitRestRequestUrl returns "" and
        // isGoogleFitRow returns false for it.
        return "";
    }

    /**
     * Builds a Google Fitness REST URL from the request content. Without a page token it asks for
     * a dataset over a date range; with one it asks for the data point changes of that data
     * source.
     */
    public String getGoogleFitRestRequestUrl(Date startDate, Date endDate, String pageToken)
    {
        // Don't make a request if there is no content for it
        String request = getGoogleFitRestRequestContent();
        if (WPString.isNullOrWhiteSpace(request))
        {
            return "";
        }

        // Appending six zeros turns the millisecond times from getTime() into nanoseconds for the
        // dataset id, so a getTime() of 1500 becomes "1500000000". The dates are used only on this
        // path, while on the other path the token is percent-encoded with Uri.encode.
        if (WPString.isNullOrWhiteSpace(pageToken))
        {
            // Without a page token, request the dataset for the date range
            return "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + request + "/datasets/" +
                    startDate.getTime() + "000000-" + endDate.getTime() + "000000";
        }

        // With a page token, request the data point changes
        return "https://www.googleapis.com/fitness/v1/users/me/dataSources/" + request +
                "/dataPointChanges?pageToken=" + Uri.encode(pageToken);
    }

    /**
     * Zero stands for no image; only constants that override this method, or delegate to one that
     * does, return a drawable.
     */
    public int getImageResourceId()
    {
        return 0;
    }

    /**
     * Check if data type requires Google Fit row:
     * - Data Type that is READ from GoogleFit
     */
    boolean isGoogleFitRow()
    {
        // True for eight types: HEIGHT, WEIGHT, HEART_RATE, SYSTOLIC, DIASTOLIC, BLOOD_GLUCOSE,
        // STEP_COUNT and DISTANCE_WALKING_RUNNING. Whitespace-only content would also count as no
        // support.
        return !WPString.isNullOrWhiteSpace(getGoogleFitRestRequestContent());
    }
}
