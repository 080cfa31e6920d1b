/*
 * Describes a component's reference range as received through Gson, with display text for each
 * end, a preformatted text and numeric bounds.
 */
package epic.mychart.testresults;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestComponentResultReferenceRange implements Serializable
{
    @SerializedName("DisplayHigh")
    private String displayHigh;

    @SerializedName("DisplayLow")
    private String displayLow;

    @SerializedName("FormattedReferenceRange")
    private String formattedReferenceRange;

    @SerializedName("High")
    private float high;

    @SerializedName("Low")
    private float low;

    public boolean hasReferenceRange()
    {
        // This is true only when both display ends are non-empty, and getReferenceRangeString
        // joins them as low - high, for example 3.5 - 5.0.
        return !TextUtils.isEmpty(displayLow) && !TextUtils.isEmpty(displayHigh);
    }

    public String getReferenceRangeString()
    {
        return displayLow + " - " + displayHigh;
    }

    public String getDisplayHigh()
    {
        return displayHigh;
    }

    public String getDisplayLow()
    {
        return displayLow;
    }

    public String getFormattedReferenceRange()
    {
        return formattedReferenceRange;
    }

    public float getHigh()
    {
        return high;
    }

    public float getLow()
    {
        return low;
    }

    /**
     * The fields being tested are rewritten: a zero high becomes Float.MAX_VALUE and a zero low
     * becomes Float.MIN_VALUE, the smallest positive float, and getHigh and getLow return those
     * values afterwards. The result is true only when neither end was zero, so high 5 and low 0
     * give false.
     */
    public boolean hasHighLowRangeNumbers()
    {
        if (high == 0)
        {
            high = Float.MAX_VALUE;
        }

        if (low == 0)
        {
            low = Float.MIN_VALUE;
        }

        return high != Float.MAX_VALUE && low != Float.MIN_VALUE;
    }
}
