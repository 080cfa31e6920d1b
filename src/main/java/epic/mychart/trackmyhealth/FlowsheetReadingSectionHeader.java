package epic.mychart.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPDate;

import java.util.Date;

/**
 * A reading that represents a section header
 */
class FlowsheetReadingSectionHeader extends FlowsheetReading
{
    /**
     * Only the date is added here. All inherited reading fields keep their defaults, such as an
     * empty custom list option and an UNKNOWN source.
     */
    private final Date _date;

    /**
     * Initializes this section header to the given date.
     * @param date The month that this header represents.
     */
    public FlowsheetReadingSectionHeader (final Date date)
    {
        _date = date;
    }

    /**
     * Gets the title that this header contains including whether
     * or not it is the current month.
     * @param context Used to access string resources
     * @return The str title that this header has.
     */
    public String getTitle(Context context)
    {
        // A header with no date shows an empty title.
        if (_date == null) return "";

        // Compared against the current time on every call, so a header reads "this month" only
        // while that month is current.
        Date currentDate = new Date();
        if (WPDate.isSameMonth(_date, currentDate))
            return context.getString(R.string.wp_flowsheet_row_detail_this_month);
        else
            return WPDate.DateToString(context, _date, WPDate.DateFormatType.MONTH_YEAR);
    }

}
