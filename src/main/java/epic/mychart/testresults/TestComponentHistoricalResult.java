/*
 * Holds the history of one test component as filled by Gson, along with a second list of the
 * entries currently chosen for display. The full history is never modified here. The display list
 * and the isDataGraphable flag are shared state that the getter, the graphability check, the date
 * filter and the reset all read or rewrite. The flag starts true, so before any check or filter
 * the first getHistoricalResultData call copies the whole history into the display list.
 */
package epic.mychart.testresults;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TestComponentHistoricalResult implements Serializable
{
    @SerializedName("HistoricalResultData")
    private List<TestComponentHistoricalData> allHistoricalResultData;

    @SerializedName("CommonName")
    private String commonName;

    @SerializedName("ComponentID")
    private String componentID;

    @SerializedName("HideGraph")
    private boolean hideGraph;

    @SerializedName("HideTable")
    private boolean hideTable;

    @SerializedName("Name")
    private String name;

    @SerializedName("OldestResultISO")
    private String oldestResultISO;

    @SerializedName("ShowAbnormalFlag")
    private boolean showAbnormalFlag;

    @SerializedName("Units")
    private String units;

    /**
     * getHistoricalResultData returns this list by reference, so any change a caller makes also
     * changes the state held here.
     */
    private List<TestComponentHistoricalData> historicalDataToDisplay = new ArrayList<>();
    private boolean isDataGraphable = true;

    /**
     * The list is refilled from the full history only when graphing is allowed and the list is
     * empty. After a filter that matched nothing, the flag is false and the empty list is returned
     * unchanged.
     */
    public List<TestComponentHistoricalData> getHistoricalResultData()
    {
        if (isDataGraphable)
        {
            if (historicalDataToDisplay.isEmpty() && allHistoricalResultData != null)
            {
                historicalDataToDisplay.addAll(allHistoricalResultData);
            }
        }

        return historicalDataToDisplay;
    }

    //Indicates that there are two or more results in the component, at least one of them non-zero, for the graph line to be displayed.
    public boolean isComponentResultGraphable()
    {
        // Besides returning the answer, this overwrites isDataGraphable and so replaces whatever a
        // previous date filter set. Values 0, 0 and 4.2 count one non-zero value and give true,
        // while a single entry or all zeros give false.
        if (allHistoricalResultData == null || allHistoricalResultData.size() < 2)
        {
            isDataGraphable = false;
        }
        else
        {
            int nonZeroValueCount = 0;
            for (TestComponentHistoricalData historicalData : allHistoricalResultData)
            {
                if (historicalData.getNumericValue() != 0)
                {
                    nonZeroValueCount++;
                }
            }
            if (nonZeroValueCount == 0)
            {
                isDataGraphable = false;
            }
            else
            {
                isDataGraphable = true;
            }
        }
        return isDataGraphable;
    }

    public void filterDataToDisplayByDates(Date fromDate, Date toDate)
    {
        ArrayList<TestComponentHistoricalData> dataToDisplay = new ArrayList<>();
        // A null history is treated as empty, which clears the display list and turns graphing
        // off.
        for (TestComponentHistoricalData testComponent : allHistoricalResultData != null ? allHistoricalResultData : new ArrayList<TestComponentHistoricalData>())
        {
            String dateISO = testComponent.getDateISO();
            // Only the leading yyyy-MM-dd text is parsed, which gives midnight of that day in the
            // default time zone. An entry whose date cannot be parsed is logged and left out.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try
            {
                Date date = simpleDateFormat.parse(dateISO);
                // Both bounds are inclusive and must be non-null for after and before to work. A
                // fromDate later than midnight excludes results dated on its own day, because
                // those results parse to midnight.
                if (date.equals(fromDate) || date.equals(toDate) || (date.after(fromDate) && date.before(toDate)))
                {
                    //Add data within filters range
                    dataToDisplay.add(testComponent);
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        if (!dataToDisplay.isEmpty())
        {
            historicalDataToDisplay.clear();
            historicalDataToDisplay.addAll(dataToDisplay);
            // Any match, even a single entry, turns graphing back on.
            isDataGraphable = true;
        }
        else
        {
            historicalDataToDisplay.clear();
            //No historical data values in the range, so no historical data shows, even if there are values outside of that range.
            isDataGraphable = false;
        }
    }

    public void resetHistoricalData()
    {
        // Graphability is recomputed from the full history, and the whole history goes back into
        // the display list only when it is graphable; otherwise the list stays empty. That check
        // also guarantees the history is non-null before addAll runs.
        historicalDataToDisplay.clear();
        if (isComponentResultGraphable())
        {
            historicalDataToDisplay.addAll(allHistoricalResultData);
        }
    }

    public List<TestComponentHistoricalData> getAllHistoricData()
    {
        return allHistoricalResultData;
    }

    public String getCommonName()
    {
        return commonName;
    }

    public String getUnits()
    {
        return units;
    }

    public boolean isHideGraph()
    {
        return hideGraph;
    }

    public boolean isHideTable()
    {
        return hideTable;
    }
}
