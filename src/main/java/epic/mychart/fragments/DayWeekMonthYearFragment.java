/*
 * Shows a four-tab selector for day, week, month and year, with a text line describing the chosen
 * range ending today, and reports each tab selection to a listener. newInstance stores the initial
 * choice's position in the arguments, and onCreate reads it back and records today's date.
 * onCreateView inflates the layout, styles the text, builds the tabs and selects the initial one.
 * Each selection rewrites the text and then calls onSelected on the listener, which onAttach takes
 * from the hosting context or, failing that, the parent fragment.
 */
package epic.mychart.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.DayWeekMonthYear;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.utilities.WPDate;

import java.util.Date;

/**
 * UI allowing the user to select between Day, Week, Month or Year inside the WP representation of
 * a TabLayout.
 */
public
class DayWeekMonthYearFragment extends MyChartFragment
{
    /**
     * The class-qualified key keeps this entry distinct from any other entry in the same arguments
     * Bundle.
     */
    private static final String ARG_DEFAULT_WHICH = "epic.mychart.android.library.fragments.DayWeekMonthYearFragment#ARG_DEFAULT_WHICH";

    private TextView                      _textView;
    private TabLayout                     _tabLayout;
    /**
     * Set in onAttach and cleared in onDetach; tab selections are delivered here.
     */
    private IOnSelectDayWeekMonthYearListener _listener;
    /**
     * Read from the arguments in onCreate; setupTabLayout selects its position once the tabs
     * exist.
     */
    private DayWeekMonthYear              _default;
    /**
     * Captured once in onCreate and used as the end of every range; because the instance is
     * retained, it keeps that moment across configuration changes.
     */
    private Date                          _today;

    public
    interface IOnSelectDayWeekMonthYearListener
    {
        void onSelected(final DayWeekMonthYear which);
    }

    public
    DayWeekMonthYearFragment()
    {
        // Empty Constructor
    }

    /**
     * @param whichDefault The enum value which should initialize the current look; e.g. setting the
     *                     appropriate text value, etc.
     */
    public static
    DayWeekMonthYearFragment newInstance(final DayWeekMonthYear whichDefault)
    {
        DayWeekMonthYearFragment fragment = new DayWeekMonthYearFragment();
        Bundle                   args     = new Bundle();
        // Only the position integer is stored, so onCreate converts it back with
        // DayWeekMonthYear.get.
        args.putInt(ARG_DEFAULT_WHICH, whichDefault.getPosition());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public
    void onAttach(final Context context)
    {
        super.onAttach(context);
        // The activity is checked first, so it wins over a parent fragment that also implements
        // the listener; with neither, attaching throws ClassCastException.
        if (context instanceof IOnSelectDayWeekMonthYearListener)
        {
            _listener = (IOnSelectDayWeekMonthYearListener)context;
        }
        else
        {
            Fragment parent = getParentFragment();
            if (parent instanceof  IOnSelectDayWeekMonthYearListener)
            {
                _listener = (IOnSelectDayWeekMonthYearListener)parent;
            }
            else
            {
                throw new ClassCastException(context + " must implement " + IOnSelectDayWeekMonthYearListener.class.getName());
            }
        }
    }

    @Override
    public
    void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again on configuration changes, so _default and
        // _today survive them.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null)
        {
            _default = DayWeekMonthYear.get(args.getInt(ARG_DEFAULT_WHICH));
        }
        _today = new Date();
    }

    @Override
    public
    View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                      final Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.wp_day_week_month_year, container, false);
        // The text always uses the selected color
        _textView = v.findViewById(R.id.wp_day_week_month_year_text);
        _textView.setTextColor(getSelectColor());
        // Gives the text a starting value before any tab selection; later selections overwrite it
        // through setupTextView.
        setupTextView(DayWeekMonthYear.DAY);
        // setupTabLayout must run after _textView is set, because its final select can reach
        // setupTextView through the tab listener.
        _tabLayout = v.findViewById(R.id.wp_day_week_month_year_tablayout);
        setupTabLayout();
        return v;
    }

    @Override
    public
    void onDetach()
    {
        super.onDetach();
        // Dropping the host reference here means tab selections after detaching have no listener
        // to reach.
        _listener = null;
    }

    /**
     * Positions index the tabs in the order they were added, 0 to 3; choosing a tab other than the
     * current one runs the selection listener.
     */
    @SuppressWarnings("WeakerAccess")
    public
    void select(final int position)
    {
        // The TabLayout may not be initialized yet.
        if (_tabLayout != null)
        {
            _tabLayout.getTabAt(position).select();
        }
    }

    private
    void onTabSelected(final DayWeekMonthYear which)
    {
        // Runs after the text update, so the listener sees the new range already displayed.
        _listener.onSelected(which);
    }

    /**
     * Builds the range text ending at _today. DAY shows today alone without a year. WEEK and MONTH
     * show the start to today and add the year only when the start date falls outside this year;
     * for example, a week start in an earlier year puts both dates in LONG form. YEAR always
     * includes the year.
     */
    private
    void setupTextView(final DayWeekMonthYear which)
    {
        final String text;
        switch (which)
        {
            case DAY:
                final WPDate.DateFormatType dayFormatType = WPDate.DateFormatType.LONG_WITHOUT_YEAR;
                text = WPDate.DateToString(getContext(), _today, dayFormatType);
                break;
            case WEEK:
                final Date week = WPDate.getDateOneWeekAgo();
                WPDate.DateFormatType weekDateType = WPDate.DateFormatType.LONG_WITHOUT_YEAR;
                // Only the start date is tested, and the chosen format is applied to both ends so
                // they read alike.
                if (!WPDate.isThisYear(week))
                {
                    weekDateType = WPDate.DateFormatType.LONG;
                }
                text = getString(R.string.wp_day_week_month_year_from_to,
                                 WPDate.DateToString(getContext(), week, weekDateType),
                                 WPDate.DateToString(getContext(), _today, weekDateType));
                break;
            case MONTH:
                final Date month = WPDate.getDateOneMonthAgo();
                WPDate.DateFormatType monthDateType = WPDate.DateFormatType.LONG_WITHOUT_YEAR;
                if (!WPDate.isThisYear(month))
                {
                    monthDateType = WPDate.DateFormatType.LONG;
                }
                text = getString(R.string.wp_day_week_month_year_from_to,
                                 WPDate.DateToString(getContext(), month, monthDateType),
                                 WPDate.DateToString(getContext(), _today, monthDateType));
                break;
            case YEAR:
            // The default shares the YEAR branch, so any other value is shown as a one-year range.
            default:
                final Date year = WPDate.getDateOneYearAgo();
                final WPDate.DateFormatType yearDateType = WPDate.DateFormatType.LONG;
                text = getString(R.string.wp_day_week_month_year_from_to,
                                 WPDate.DateToString(getContext(), year, yearDateType),
                                 WPDate.DateToString(getContext(), _today, yearDateType));
        }
        _textView.setText(text);
        // Made visible on every call, whatever visibility the inflated layout gave the text.
        _textView.setVisibility(View.VISIBLE);
    }

    private
    void setupTabLayout()
    {

        // Setup the TabLayout's look
        final int bgColor = ContextCompat.getColor(getContext(), R.color.White);
        _tabLayout.setBackground(new ColorDrawable(bgColor));
        _tabLayout.setSelectedTabIndicatorColor(getSelectColor());
        final int unselectedColor = getContext().getColor(R.color.Grey);
        final int selectedColor = getSelectColor();
        // Unselected tabs use grey text; the selected tab uses the same teal as the range text and
        // the indicator.
        _tabLayout.setTabTextColors(unselectedColor, selectedColor);

        // Add the tabs to the layout.  The order in which they're added will depend on
        // whether we're RTL or not.
        for (int tab : getTabTextResIds())
        {
            // Order comes from getTabTextResIds: day, week, month, year, reversed to year first
            // when the app is right-to-left.
            _tabLayout.addTab(_tabLayout.newTab().setText(tab));
        }

        // Add the listener
        _tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The enum value comes from the selected tab's index, so it depends on the order
                // the tabs were added.
                final DayWeekMonthYear which = DayWeekMonthYear.get(_tabLayout.getSelectedTabPosition());
                // Handle the text
                setupTextView(which);
                // Allow the parent to make any additional changes necessary
                DayWeekMonthYearFragment.this.onTabSelected(which);
            }

            // Unselection and reselection are ignored, so tapping the current tab changes neither
            // the text nor the listener.
            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        // Select the initial entry
        select(_default.getPosition());
    }

    /**
     * Both arrays hold the same four labels; only their order changes with layout direction.
     */
    private
    int[] getTabTextResIds()
    {
        if (WPApplication.isRightToLeft())
        {
            return new int[] { R.string.wp_day_week_month_year_tab_year,
                               R.string.wp_day_week_month_year_tab_month,
                               R.string.wp_day_week_month_year_tab_week,
                               R.string.wp_day_week_month_year_tab_day };
        }
        else
        {
            return new int[] { R.string.wp_day_week_month_year_tab_day,
                               R.string.wp_day_week_month_year_tab_week,
                               R.string.wp_day_week_month_year_tab_month,
                               R.string.wp_day_week_month_year_tab_year };
        }
    }

    private
    int getSelectColor()
    {
        // One color serves the range text, the tab indicator and the selected tab's text.
        return getContext().getColor(R.color.shcTeal);
    }
}
