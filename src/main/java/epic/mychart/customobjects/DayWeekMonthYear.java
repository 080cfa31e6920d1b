/*
 * Maps a selectable range (day, week, month or year) to a start and an end Date, and maps each
 * constant to and from a display position. Every range ends at the end of today; only the start
 * differs, and each constant takes it from a WPDate helper. get turns a position back into a
 * constant through getPosition, so both directions follow the same right-to-left mirroring.
 */
package epic.mychart.customobjects;

import epic.mychart.utilities.WPDate;

import java.util.Date;

public enum DayWeekMonthYear
{
    DAY(0)
    {
        public Date getStartDate()
        {
            return WPDate.getBeginningOfDay(new Date());
        }
    },
    WEEK(1)
    {
        public Date getStartDate()
        {
            return WPDate.getDateOneWeekAgo();
        }
    },
    MONTH(2)
    {
        public Date getStartDate()
        {
            return WPDate.getDateOneMonthAgo();
        }
    },
    YEAR(3)
    {
        public Date getStartDate()
        {
            return WPDate.getDateOneYearAgo();
        }
    };

    private int _position;

    /**
     * @param position The position of this enum if Android was not responsible for reversing order with RTL languages.
     */
    DayWeekMonthYear(int position)
    {
        _position = position;
    }

    public int getPosition()
    {
        if (WPApplication.isRightToLeft())
        {
            // Mirrors the four positions, so 0, 1, 2, 3 become 3, 2, 1, 0 and DAY sits last when
            // isRightToLeft is true.
            return 3 - _position;
        }
        else
        {
            return _position;
        }
    }

    public static DayWeekMonthYear get(int position)
    {
        for (DayWeekMonthYear val : DayWeekMonthYear.values())
        {
            if (val.getPosition() == position)
            {
                return val;
            }
        }

        // Any position that no constant reports, such as -1 or 4, falls back to MONTH.
        return DayWeekMonthYear.MONTH;
    }

    /**
     * Returns the appropriate start date for a date range based on the interval that this represents.
     */
    abstract public Date getStartDate();

    /**
     * Returns the appropriate end date for a date range based on the interval that this represents.
     */
    public Date getEndDate()
    {
        return WPDate.getEndOfDay(new Date());
    }
}
