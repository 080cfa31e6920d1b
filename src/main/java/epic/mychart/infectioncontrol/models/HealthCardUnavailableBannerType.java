/*
 * Banner choices decoded by Gson from codes 0 to 5, with an int lookup and a check for the partial
 * cases.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum HealthCardUnavailableBannerType
{
    @SerializedName("0")
    NoBanner(0),

    @SerializedName("1")
    OrgUnsupportedBanner(1),

    @SerializedName("2")
    AllUnavailableBanner(2),

    @SerializedName("3")
    SomeUnavailableBanner(3),

    @SerializedName("4")
    AllUnreconciledBanner(4),

    @SerializedName("5")
    SomeUnreconciledBanner(5);

    private int _value;

    HealthCardUnavailableBannerType(int value)
    {
        _value = value;
    }

    /**
     * Scans all values; a code outside 0 to 5 returns null instead of NoBanner.
     */
    public static HealthCardUnavailableBannerType fromValue(int value)
    {
        for (HealthCardUnavailableBannerType type : HealthCardUnavailableBannerType.values())
        {
            if (type.getValue() == value)
            {
                return type;
            }
        }

        return null;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * True only for the two Some variants, codes 3 and 5; NoBanner, OrgUnsupportedBanner and both
     * All variants give false.
     */
    public boolean isPartialGeneration()
    {
        return this == SomeUnavailableBanner || this == SomeUnreconciledBanner;
    }
}
