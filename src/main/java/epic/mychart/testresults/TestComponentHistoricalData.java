/*
 * Carries one dated result in a component's history. Gson fills it from the JSON keys named in the
 * SerializedName annotations, and TestComponentHistoricalResult reads it for graphing and date
 * filtering.
 */
package epic.mychart.testresults;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestComponentHistoricalData implements Serializable
{
    @SerializedName("AbnormalFlagCategoryValue")
    private Integer abnormalFlagCategoryValue;

    @SerializedName("Comment")
    private String comment;

    @SerializedName("DateISO")
    private String dateISO;

    /**
     * A missing NumericValue key leaves this at 0, which isComponentResultGraphable counts as a
     * zero reading.
     */
    @SerializedName("NumericValue")
    private float numericValue;

    @SerializedName("ReferenceRange")
    private TestComponentResultReferenceRange referenceRange;

    @SerializedName("Value")
    private String value;

    public String getDateISO()
    {
        return dateISO;
    }

    public float getNumericValue()
    {
        return numericValue;
    }

    public TestComponentResultReferenceRange getReferenceRange()
    {
        return referenceRange;
    }

    public String getValue()
    {
        return value;
    }
}
