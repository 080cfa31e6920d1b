/*
 * Fills a list of slot dates, one row per date, and lets a fast scroller jump through them by
 * month. Each row shows the day of the month, the weekday and a status marker, and the row at the
 * selected position gets a dark background with white text. The SectionIndexer methods share a
 * lazily computed firstMonth, taken from the first item's date, so section 0 is always that month.
 * Position lookups treat a day count from the first item as a list position.
 */
package epic.mychart.scheduling;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPDate;

import java.util.Calendar;
import java.util.List;

public class SlotDateAdapter extends ListItemAdapter<SlotDate> implements SectionIndexer
{
    private class ViewHolder
    {
        public TextView date;
        public TextView day;
        public View root;
        public View indicator;
        public View progress;
    }

    /**
     * -1 matches no row, so nothing is highlighted until setSelected is called. setSelected only
     * stores the value, so rows change only when they are next bound.
     */
    private int selectedPosition = -1;

    public SlotDateAdapter(Context context, List<SlotDate> items)
    {
        super(context, R.layout.slotdate, items);
    }

    @Override
    protected Object getHolder(View convertView)
    {
        // Reuses the holder kept in the view's tag and looks the child views up again only when no
        // tag is present.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(holder == null)
        {
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.SlotDate_DateInMonth);
            holder.day = (TextView) convertView.findViewById(R.id.SlotDate_DayOfWeek);
            holder.root = convertView.findViewById(R.id.SlotDate_Root);
            holder.indicator = convertView.findViewById(R.id.SlotDate_Indicator);
            holder.progress = convertView.findViewById(R.id.SlotDate_Progress);
        }
        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, SlotDate item, Object holder, Context c)
    {
        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.date.setText(WPDate.DateToString(item.getDate(), "d"));
        viewHolder.day.setText(WPDate.DateToString(item.getDate(), "E"));

        setStatusIndicator(viewHolder.indicator, viewHolder.progress, item.getStatus());

        // Setting the shadow radius to zero clears any shadow left on a recycled row.
        viewHolder.date.setShadowLayer(0, 0, 0, 0);
        viewHolder.day.setShadowLayer(0, 0, 0, 0);

        int backgroundColor = R.color.shcLightWhite;

        // Both branches set the text colors, so a recycled row never keeps the colors of the row
        // it last showed.
        if (position == selectedPosition)
        {
            backgroundColor = R.color.shcDarkTeal;
            viewHolder.date.setTextColor(Color.WHITE);
            viewHolder.day.setTextColor(Color.WHITE);
        }
        else
        {
            viewHolder.date.setTextColor(Color.DKGRAY);
            viewHolder.day.setTextColor(Color.DKGRAY);
        }

        viewHolder.root.setBackgroundResource(backgroundColor);
    }

    public void setSelected(int position)
    {
        selectedPosition = position;
    }

    public void setStatusIndicator(View bottomView, View progressWheel, SlotDate.SlotStatus status)
    {
        // Loading shows only the progress wheel, Available shows only the marker, and the other
        // cases hide both. A null status makes the switch throw a NullPointerException.
        switch(status)
        {
            case Available:
                bottomView.setBackgroundResource(R.drawable.slot_unavailable);
                bottomView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                break;
            case Unavailable:
                bottomView.setBackgroundResource(R.drawable.slot_unavailable);
                bottomView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                break;
            case Loading:
                bottomView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                break;
            default:
                bottomView.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getPositionForSection(int section)
    {
        // With no items every section maps to position 0.
        if(items.isEmpty())
        {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        // A firstMonth of -1 means it has not been computed yet; initFirstMonth also moves the
        // calendar to the first item's date.
        if(firstMonth < 0)
        {
            initFirstMonth(calendar);
        }
        // Sections count months from firstMonth, so the value can pass 11. For example, firstMonth
        // 10 (November) and section 2 give month 12, which the lenient Calendar rolls over to
        // January of the following year.
        int month = section + firstMonth;
        return getPositionForMonth(month, calendar);
    }

    private int getPositionForMonth(int month, Calendar calendar)
    {
        if(items.isEmpty())
        {
            return 0;
        }

        // The year comes from the calendar, which holds the current time, or the first item's date
        // if initFirstMonth has just run. A month below firstMonth is taken to be in the following
        // year.
        if(firstMonth <= month)
        {
            calendar.set(calendar.get(Calendar.YEAR), month, 1);
        }
        else // we've passed the end of the year and moved to the next
        {
            calendar.set(calendar.get(Calendar.YEAR) + 1, month, 1);
        }

        // Whole days from the first item to the first day of the month become the position. For
        // example, a first item on 10 March and a section for April give about 22.
        long diff = calendar.getTimeInMillis() - items.get(0).getDate().getTime();
        int days = (int)(diff / (24 * 60 * 60 * 1000));
        // The first section's month can start before the first item, which gives a negative count,
        // so it is clamped to the top of the list.
        if(days < 0)
        {
            days = 0;
        }
        return days;
    }

    private void initFirstMonth(Calendar calendar)
    {
        calendar.setTime(items.get(0).getDate());
        firstMonth = calendar.get(Calendar.MONTH);
    }

    /**
     * Returns the section of the fast scroller that the given position will be in
     */
    @Override
    public int getSectionForPosition(int position)
    {
        if(items.isEmpty())
        {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        if(firstMonth < 0)
        {
            initFirstMonth(calendar);
        }
        calendar.setTime(items.get(position).getDate());
        int month = calendar.get(Calendar.MONTH);
        month -= firstMonth;
        // Wraps across the year end. For example, firstMonth 10 (November) and an item in January
        // (0) give -10 + 12 = 2.
        if(month < 0)
        {
            month += 12;
        }
        return month;
    }

    /**
     * Returns the section array for the given adapter
     */
    @Override
    public Object[] getSections()
    {
        if(items.isEmpty())
        {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        if(firstMonth < 0)
        {
            initFirstMonth(calendar);
        }
        // Get the month of the last date in the slot list
        calendar.setTime(items.get(items.size() - 1).getDate());
        int lastMonth = calendar.get(Calendar.MONTH);
        // lastMonth becomes an exclusive bound, so December gives 12.
        ++lastMonth;

        String[] months;
        // If lastMonth < firstMonth, then we've wrapped around the end of the year
        if(lastMonth< firstMonth)
        {
            // For example, November (10) to February gives lastMonth 2 and 2 - 10 + 12 = 4
            // sections: Nov, Dec, Jan, Feb.
            months = new String[lastMonth - firstMonth + 12];
        }
        else // Standard case, still in the same year
        {
            months = new String[lastMonth - firstMonth];
        }

        // Setting day 1 before changing the month stops a date such as 31 January from rolling
        // into March when the month is set to February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The loop stops once the next month equals lastMonth modulo 12, so it fills one entry per
        // month from firstMonth up to the last item's month.
        for(int month = firstMonth, i = 0; true; i++)
        {
            calendar.set(Calendar.MONTH, month);
            months[i] = WPDate.getMediumMonth(calendar);

            month++;
            month %= 12;
            // lastMonth is 12 when the last date falls in December
            if(month == lastMonth % 12)
            {
                break;
            }
        }
        return months;
    }

    /**
     * Written only by initFirstMonth, and only while it is -1, so the first item's month is kept
     * for the life of the adapter.
     */
    private int firstMonth = -1;
}
