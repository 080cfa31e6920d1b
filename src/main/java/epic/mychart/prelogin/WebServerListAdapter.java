/*
 * Backs a list of web servers for display, optionally filtering it by a typed query. The adapter
 * shows and mutates the caller's list directly as displayed, while a filterable adapter keeps its
 * own copy in items as the source that every filter run reads from. A query of two to five digits
 * is treated as a zip code: its first two digits pick an entry of zipArray, and servers whose
 * locations match one of that entry's comma-separated names are kept. Any other query is split
 * into keywords and matched against each server's name, brand name, locations and keywords. Row
 * drawing, edit mode and drag hiding are handed to a WebserverCellHandler.
 */
package epic.mychart.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;

public class WebServerListAdapter extends ListItemAdapter<WebServer>
{
    /**
     * Indexed by the first two digits of a zip code, 0 through 99, so it has 100 entries. Each
     * entry holds lowercase, comma-separated location names that filterByZip compares against a
     * server's lowercased locations; for example 53703 selects index 53, "wisconsin".
     */
    private static final String[] zipArray = new String[]{
            // Start with 00000 (territories)
            "territories",

            // 01000
            "massachusetts",
            // 02000
            "massachusetts,rhode island",
            // 03000
            "maine,new hampshire",
            // 04000
            "maine",
            // 05000
            "massachusetts,vermont",
            // 06000
            "connecticut,new york",
            // 07000
            "new jersey",
            // 08000
            "new jersey",
            // 09000
            "military",

            // 10000
            "new york",
            // 11000
            "new york",
            // 12000
            "new york",
            // 13000
            "new york",
            // 14000
            "new york",
            // 15000
            "pennsylvania",
            // 16000
            "pennsylvania",
            // 17000
            "pennsylvania",
            // 18000
            "pennsylvania",
            // 19000
            "delaware,pennsylvania",

            // 20000
            "washington dc,maryland,virginia",
            // 21000
            "maryland",
            // 22000
            "virginia",
            // 23000
            "virginia",
            // 24000
            "virginia,west virginia",
            // 25000
            "west virginia",
            // 26000
            "west virginia",
            // 27000
            "north carolina",
            // 28000
            "north carolina",
            // 29000
            "south carolina",

            // 30000
            "georgia",
            // 31000
            "georgia",
            // 32000
            "florida",
            // 33000
            "florida",
            // 34000
            "florida",
            // 35000
            "alabama",
            // 36000
            "alabama",
            // 37000
            "tennessee",
            // 38000
            "mississippi,tennessee",
            // 39000
            "georgia,mississippi",

            // 40000
            "kentucky",
            // 41000
            "kentucky",
            // 42000
            "kentucky",
            // 43000
            "ohio",
            // 44000
            "ohio",
            // 45000
            "ohio",
            // 46000
            "indiana",
            // 47000
            "indiana",
            // 48000
            "michigan",
            // 49000
            "michigan",

            // 50000
            "iowa",
            // 51000
            "iowa",
            // 52000
            "iowa",
            // 53000
            "wisconsin",
            // 54000
            "wisconsin",
            // 55000
            "minnesota",
            // 56000
            "minnesota",
            // 57000
            "south dakota",
            // 58000
            "north dakota",
            // 59000
            "montana",

            // 60000
            "illinois",
            // 61000
            "illinois",
            // 62000
            "illinois",
            // 63000
            "missouri",
            // 64000
            "missouri",
            // 65000
            "missouri",
            // 66000
            "kansas",
            // 67000
            "kansas",
            // 68000
            "nebraska",
            // 69000
            "nebraska",

            // 70000
            "louisiana",
            // 71000
            "arkansas,louisiana",
            // 72000
            "arkansas",
            // 73000
            "oklahoma,texas",
            // 74000
            "oklahoma",
            // 75000
            "texas",
            // 76000
            "texas",
            // 77000
            "texas",
            // 78000
            "texas",
            // 79000
            "texas",

            // 80000
            "colorado",
            // 81000
            "colorado",
            // 82000
            "wyoming",
            // 83000
            "idaho,wyoming",
            // 84000
            "utah",
            // 85000
            "arizona",
            // 86000
            "arizona",
            // 87000
            "new mexico",
            // 88000
            "nevada,new mexico,texas",
            // 89000
            "nevada",

            // 90000
            "california",
            // 91000
            "california",
            // 92000
            "california",
            // 93000
            "california",
            // 94000
            "california",
            // 95000
            "california",
            // 96000
            "california,hawaii",
            // 97000
            "oregon",
            // 98000
            "washington",
            // 99000
            "alaska,washington"};


    /**
     * This is the caller's own list, not a copy. Filtering, sorting and moving rewrite it in
     * place, so the caller sees the reordered or filtered content too.
     */
    private final ArrayList<WebServer> displayed;
    private final Context context;
    private final int layout;
    private final boolean filterable;
    /**
     * The unfiltered source for every filter run. It is null when the adapter is not filterable,
     * and in that case getFilter returns null, so no filter reads it.
     */
    private final ArrayList<WebServer> items;
    /**
     * Never null, because the constructor substitutes a default handler.
     */
    private final WebserverCellHandler handler;

    public WebServerListAdapter(Context context, ArrayList<WebServer> items, boolean filterable, WebserverCellHandler handler)
    {
        this(context, items, filterable, handler, R.layout.wp_webserverlistitem);
    }

    public WebServerListAdapter(Context context, ArrayList<WebServer> items, boolean filterable, WebserverCellHandler handler, int layout)
    {
        super(context, layout, items);
        this.displayed = items;
        this.context = context;
        this.layout = layout;
        this.filterable = filterable;

        // The copy is taken before any filtering, so later clears of displayed do not empty the
        // filter's source.
        this.items = filterable
                     ? new ArrayList<>(items)
                     : null;

        this.handler = handler != null
                       ? handler
                       : new WebserverCellHandler();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View v = view;

        if (v == null)
        {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, and only when no recycled row is passed in. Recycled rows
            // keep their tag holder, so the handler can reuse it.
            v = inflater.inflate(layout, null);
        }

        // Rows come from displayed, so the position indexes the current filtered or reordered list
        // and not the backing copy.
        WebServer webServer = displayed.get(position);
        setView(position, webServer, v);
        return v;
    }

    @Override
    public int getCount()
    {
        return displayed.size();
    }

    @Override
    public Filter getFilter()
    {
        //A list that is not filterable has no filter.
        if (!filterable)
        {
            return null;
        }

        // A new Filter is built on each call, and each one reads items and writes displayed.
        // Android's Filter runs performFiltering off the main thread and publishResults on it.
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                final FilterResults results = new FilterResults();
                // A LinkedHashSet keeps the backing list's order and holds each server at most
                // once.
                final LinkedHashSet<WebServer> filteredList = new LinkedHashSet<>();

                // An empty or whitespace-only query restores every server from the backing list.
                if (WPString.isNullOrWhiteSpace(constraint.toString()))
                {
                    filteredList.addAll(items);
                }
                else
                {
                    // The query is trimmed and uppercased with a fixed locale, so matching does
                    // not depend on the device language; digits are unchanged.
                    getFilteredResults(constraint.toString().trim().toUpperCase(Locale.US), filteredList);
                }

                results.values = filteredList;
                results.count = filteredList.size();

                return results;
            }

            private void getFilteredResults(String constraint, LinkedHashSet<WebServer> filteredList)
            {
                // Stays -1 when the query is not a whole integer, which sends it down the keyword
                // path.
                int zip = -1;
                try
                {
                    zip = Integer.parseInt(constraint);
                }
                catch (NumberFormatException ignored) {}

                // Only positive numbers of two to five characters count as zip codes. "53703"
                // gives index 53. "5" is too short and "123456" too long, so both become keyword
                // searches, and "00" parses to zero and falls through as well.
                if (zip > 0 && constraint.length() > 1 && constraint.length() < 6)
                {
                    filterByZip(Integer.parseInt(constraint.substring(0, 2)), filteredList);
                }
                else
                {
                    filterByContraints(constraint, filteredList);
                }

            }

            private void filterByContraints(String constraint, LinkedHashSet<WebServer> filteredList)
            {
                // Keywords come from the uppercased query, and the comparison against the
                // collected fields is left to WPString.filter.
                String[] keywords = WPString.splitByWhiteSpace(constraint);
                ArrayList<String> elements = new ArrayList<>();

                for (WebServer webServer : items)
                {
                    // One list is reused for every server, so it must be cleared before that
                    // server's fields are collected.
                    elements.clear();

                    //"name", "myChartBrandName", "locations", "keywords"
                    elements.add(webServer.getName());
                    elements.add(webServer.getMyChartBrandName());

                    String[] locations = webServer.getLocationsArray();
                    // Servers without locations or keywords are still checked against their name
                    // and brand name.
                    if (locations != null)
                    {
                        for (String s : webServer.getLocationsArray())
                        {
                            elements.add(s);
                        }
                    }

                    String[] keywordsArray = webServer.getKeywords();
                    if (keywordsArray != null)
                    {
                        for (String s : webServer.getKeywords())
                        {
                            elements.add(s);
                        }
                    }

                    if (WPString.filter(elements, keywords))
                    {
                        filteredList.add(webServer);
                    }
                }
            }

            // Servers with no locations are skipped. Each location is lowercased and must equal
            // one table entry exactly, so a query in 02xxx keeps servers that list "Rhode Island"
            // or "Massachusetts". The inner breaks stop at the first matching location.
            private void filterByZip(int constraint, LinkedHashSet<WebServer> filteredList)
            {
                // Get the locations from the zip codes
                final String[] zipLocations = WebServerListAdapter.zipArray[constraint].split(",");

                // Filter out results
                for (WebServer webServer : items)
                {
                    if (webServer.getLocationsArray() == null) continue;
                    for (String location : webServer.getLocationsArray())
                    {
                        location = location.toLowerCase(Locale.US);
                        boolean added = false;
                        for (String zipLocation : zipLocations)
                        {
                            if (zipLocation.equals(location))
                            {
                                filteredList.add(webServer);
                                added = true;
                                break;
                            }
                        }

                        if (added)
                            break;
                    }
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // The caller's list is replaced in place before the adapter is told to redraw, so
                // getCount and getView see the new rows.
                displayed.clear();
                displayed.addAll((Collection) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void setView(int position, WebServer item, View view)
    {
        // The position is not passed on; the handler binds the row from the item alone.
        handler.setView(view, item);
    }

    public void moveItem(int from, int to)
    {
        // Moves the item by swapping neighbours one step at a time, so the rows in between each
        // shift by one. Moving from 1 to 3 swaps (1,2) then (2,3), and moving from 3 to 1 swaps
        // (3,2) then (2,1). Equal positions swap nothing but still redraw. Only displayed is
        // reordered; the filter's backing copy keeps its order.
        int addition = from < to ? 1 : -1;
        for (int i = 0; Math.abs(i) < Math.abs(to - from); i += addition)
        {
            Collections.swap(displayed, from + i, from + i + addition);
        }

        notifyDataSetChanged();
    }

    /**
     * The handler reads the flag as rows are bound, and this method does not redraw anything
     * itself.
     */
    public void setEditMode(boolean inEditMode)
    {
        //The edit mode is kept by the cell handler.
        handler.setEditMode(inEditMode);
    }

    /**
     * The position indexes displayed, so it must refer to a row that is currently shown.
     */
    public void setDraggingPosition(int position)
    {
        //The cell handler hides the item whose org ID is being dragged.
        handler.setDragging(displayed.get(position).getOrgID());
    }

    public void clearDragging()
    {
        //This is the mechanism we use that will make sure we reshow the item that is being dragged.
        handler.setDragging("");
    }

    /**
     * Only displayed changes. The next filter run rebuilds it from the backing list in that list's
     * order.
     */
    public void changeDisplayed(ArrayList<WebServer> sorted)
    {
        displayed.clear();
        displayed.addAll(sorted);
        notifyDataSetChanged();
    }

    /**
     * This changes only what later filter runs start from. The rows on screen stay as they are
     * until the filter runs again.
     */
    public void refreshBackingList(Collection<? extends WebServer> items)
    {
        this.items.clear();
        this.items.addAll(items);
    }
}
