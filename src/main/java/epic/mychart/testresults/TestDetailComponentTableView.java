/*
 * Sorts a test's components into three groups and draws them into three tables inflated from one
 * layout. The constructor must run generateComponentsMap before setupTable, because setupTable
 * reads the groups from componentsMap. Components with an HTML value become HTML rows in the
 * complex table. Components whose high, low and value all parse as floats become bar views. The
 * rest go to the simple table, or to the complex table if their name, value or range text is too
 * long. Separators go only between rows, and the simple and complex tables are hidden when they
 * receive no row.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.InlineWebViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View that encapsulates the components table view in the Test Details Activity.
 */
public class TestDetailComponentTableView extends FrameLayout
{
    // Variables
    private TableLayout barComponentsTableLayout;
    private TableLayout tableLayout;
    private TableLayout complexGenericComponentLayout;
    /**
     * Filled once by generateComponentsMap with exactly three keys (bar, generic, HTML), each
     * mapped to a list that may be empty.
     */
    private final HashMap<ComponentType, ArrayList<TestComponent>> componentsMap = new HashMap<>();
    private final WPList<TestComponent> components;
    /**
     * Length limits for a simple-table row; exceeding any one sends the component to the complex
     * table. For example, a 16-character name, a 6-character value such as "123.45" or a
     * 10-character range each trigger it.
     */
    private static final int MAX_NAME_LENGTH = 15;
    private static final int MAX_VALUE_LENGTH = 5;
    private static final int MAX_RANGE_LENGTH = 9;

    public TestDetailComponentTableView(Context context, WPList<TestComponent> components)
    {
        super(context);

        this.components = components;

        // Must run before setupTable, since setupTable only reads the lists this step stores.
        generateComponentsMap();

        setupTable();
    }

    /**
     * Groups the contained {@link TestComponent} into one of ComponentType key in the HashMap.
     */
    private void generateComponentsMap()
    {
        ArrayList<TestComponent> components = this.components.getObjectList();
        ArrayList<TestComponent> barComponents = new ArrayList<>();
        ArrayList<TestComponent> genericComponents = new ArrayList<>();
        ArrayList<TestComponent> htmlComponents = new ArrayList<>();

        //Loop through all components
        for (TestComponent component : components)
        {
            // These three are dereferenced with length() only when the HTML value is empty, so
            // non-HTML components must supply non-null high, low and value strings.
            String high = component.getHigh(); //Expect float
            String low = component.getLow(); //Expect float
            String value = component.getValue(); //Expect float

            // The HTML check comes first, so a component with an HTML value is drawn as HTML even
            // when its high, low and value are numeric.
            if (!TextUtils.isEmpty(component.getHtmlValue()))
            {
                htmlComponents.add(component);
            }
            else if (low.length() > 0 && high.length() > 0 && value.length() > 0)
            {
                // All three must parse for a bar. For example, high "10", low "2.5" and value "7"
                // pass, while a value of "<5" throws and the component falls back to the generic
                // group.
                try
                {
                    Float.parseFloat(high);
                    Float.parseFloat(low);
                    Float.parseFloat(value);

                    //If we got to this point it is a numeric type value and eligible for the graph view
                    barComponents.add(component);
                }
                catch (Exception e)
                {
                    genericComponents.add(component);
                }
            }
            else
            {
                // Reached when any of high, low or value is empty, since a bar needs all three
                // numbers.
                genericComponents.add(component);
            }
        }

        // All three keys are stored even when a list is empty, so setupTable's null checks only
        // guard against a missing key.
        componentsMap.put(ComponentType.BAR_COMPONENT, barComponents);
        componentsMap.put(ComponentType.GENERIC_COMPONENT, genericComponents);
        componentsMap.put(ComponentType.HTML_COMPONENT, htmlComponents);
    }

    private void setupTable()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view puts the three tables inside this FrameLayout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.testdetailcomponenttable, this, true);

        barComponentsTableLayout = findViewById(R.id.TestDetail_BarComponentsTable);
        tableLayout = findViewById(R.id.TestDetail_ComponentTable);
        complexGenericComponentLayout = findViewById(R.id.TestDetail_ComplexComponentTable);

        ArrayList<TestComponent> barComponents = componentsMap.get(ComponentType.BAR_COMPONENT);
        ArrayList<TestComponent> genericComponents = componentsMap.get(ComponentType.GENERIC_COMPONENT);
        ArrayList<TestComponent> htmlComponents = componentsMap.get(ComponentType.HTML_COMPONENT);

        // Each flag records whether its table has a row yet. The add methods use it to skip the
        // separator before a first row, and the end of this method uses it to hide empty tables.
        boolean isRowPresentInSimpleTable = false;
        boolean isRowPresentInComplexTable = false;

        // The bar table itself is never hidden here, even when there are no bar components.
        if (barComponents != null && !barComponents.isEmpty())
        {
            int index = 0;
            for (TestComponent component : barComponents)
            {
                addBarComponentToTable(component);

                //Add a separator after this component, unless this is the last one.
                if (index < (barComponents.size() - 1) && barComponents.size() > 1)
                {
                    // Separators go only between bars. With three bar components, one is added
                    // after index 0 and one after index 1, for two in all.
                    TableRow r2 = (TableRow) inflater.inflate(R.layout.testdetailcomponentseparator, barComponentsTableLayout, false);
                    barComponentsTableLayout.addView(r2);
                }

                index++;
            }
        }

        if (genericComponents != null && !genericComponents.isEmpty())
        {
            for (TestComponent component : genericComponents)
            {
                String componentName = component.getName();
                String componentValue = component.getValue();
                String componentDisplayRange = component.getDisplayRange();
                // Name, value and range must be non-null here because their lengths are read
                // directly.
                if (componentName.length() > MAX_NAME_LENGTH
                        || componentValue.length() > MAX_VALUE_LENGTH
                        || componentDisplayRange.length() > MAX_RANGE_LENGTH)
                {
                    addComplexGenericComponentToTable(complexGenericComponentLayout, inflater, component, isRowPresentInComplexTable);
                    // The complex table's flag is shared between long generic rows and the HTML
                    // rows added later, so an HTML row that follows a generic row gets a
                    // separator.
                    isRowPresentInComplexTable = true;
                }
                else
                {
                    // Setting the flag after the first add makes every later simple row start with
                    // a separator.
                    addToTable(tableLayout, inflater, component, isRowPresentInSimpleTable);
                    isRowPresentInSimpleTable = true;
                }
            }
        }

        if (htmlComponents != null && !htmlComponents.isEmpty())
        {
            for (TestComponent component : htmlComponents)
            {
                addHtmlComponentToTable(complexGenericComponentLayout, inflater, component, isRowPresentInComplexTable);
            }
            // Marks the complex table as used so it stays visible.
            isRowPresentInComplexTable = true;
        }


        // Hiding with GONE removes the empty table from the layout instead of leaving blank space.
        if(!isRowPresentInSimpleTable)
        {
            tableLayout.setVisibility(GONE);
        }

        if(!isRowPresentInComplexTable)
        {
            complexGenericComponentLayout.setVisibility(GONE);
        }

    }

    /**
     * Adds one HTML component to the complex table, after a separator when the table already has a
     * row. The name is always shown. Value, range, units and comments, each with its header, are
     * shown only when non-empty, so every string the component returns must be non-null. The value
     * and HTML comments are rendered through InlineWebViewContainer rather than as plain text.
     */
    private void addHtmlComponentToTable(TableLayout complexGenericComponentLayout, LayoutInflater inflater, TestComponent component, boolean isRowPresentInComplexTable)
    {
        if (isRowPresentInComplexTable)
        {
            //Add separator for non-first rows
            TableRow r2 = (TableRow) inflater.inflate(R.layout.testdetailcomponentseparator, complexGenericComponentLayout, false);
            complexGenericComponentLayout.addView(r2);
        }

        // Inflating with the table as parent but without attaching gives the row the table's
        // layout params; addView then places it after any separator.
        TableRow r = (TableRow) inflater.inflate(R.layout.testdetail_html_component_row, complexGenericComponentLayout, false);
        complexGenericComponentLayout.addView(r);

        //Create variables from the component
        String name = component.getName();
        String htmlValue = component.getHtmlValue();
        String unit = component.getUnit();
        String displayRange = component.getDisplayRange();
        String commentsText = component.getComponentComments();
        String htmlCommentsText = component.getHtmlComponentComments();
        boolean isAbnormal = component.isAbnormal();

        //Populate the row
        TextView nameField = r.findViewById(R.id.ComponentListItem_Name);
        nameField.setText(name);
        nameField.setVisibility(VISIBLE);

        // Headers in this row layout start hidden; each one is made visible together with its
        // field.
        r.findViewById(R.id.ComponentListItem_NameHeader).setVisibility(View.VISIBLE);

        if (!htmlValue.isEmpty())
        {
            InlineWebViewContainer htmlField = r.findViewById(R.id.ComponentListItem_HtmlValue);
            htmlField.loadHtmlString(htmlValue);
            htmlField.setVisibility(VISIBLE);

            TextView valueHeader = r.findViewById(R.id.ComponentListItem_ValueHeader);
            if (isAbnormal)
            {
                // An abnormal result is marked only by swapping the value header's text; the
                // header keeps its default text otherwise.
                valueHeader.setText(R.string.testdetail_listvalueheaderabnormal);
            }

            valueHeader.setVisibility(View.VISIBLE);
        }

        if (!displayRange.isEmpty())
        {
            TextView rangeField = r.findViewById(R.id.ComponentListItem_Range);
            rangeField.setText(displayRange);
            rangeField.setVisibility(VISIBLE);

            r.findViewById(R.id.ComponentListItem_RangeHeader).setVisibility(View.VISIBLE);
        }

        if (!unit.isEmpty())
        {
            TextView unitsField = r.findViewById(R.id.ComponentListItem_Units);
            unitsField.setText(unit);
            unitsField.setVisibility(VISIBLE);

            r.findViewById(R.id.ComponentListItem_UnitsHeader).setVisibility(View.VISIBLE);
        }

        // HTML comments take precedence, and plain comments are shown only when there is no HTML
        // comment. Both use the same comment header.
        if (!htmlCommentsText.isEmpty())
        {
            InlineWebViewContainer commentsField = r.findViewById(R.id.ComponentListItem_HtmlComment);
            commentsField.loadHtmlString(htmlCommentsText);
            commentsField.setVisibility(VISIBLE);

            r.findViewById(R.id.ComponentListItem_CommentHeader).setVisibility(View.VISIBLE);
        }
        else if (!commentsText.isEmpty())
        {
            TextView commentsField = r.findViewById(R.id.ComponentListItem_Comment);
            commentsField.setText(commentsText);
            commentsField.setVisibility(VISIBLE);

            r.findViewById(R.id.ComponentListItem_CommentHeader).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one long generic component to the complex table in the same way as the HTML rows, but
     * shows the value and comments as plain text. Each optional field and its header appear only
     * when the string is non-empty, and the value header switches to the abnormal text when the
     * component is abnormal.
     */
    private void addComplexGenericComponentToTable(TableLayout complexGenericComponentLayout, LayoutInflater inflater, TestComponent component, boolean isRowPresentInComplexTable)
    {
        if (isRowPresentInComplexTable)
        {
            //Add separator for non-first rows
            TableRow r2 = (TableRow) inflater.inflate(R.layout.testdetailcomponentseparator, complexGenericComponentLayout, false);
            complexGenericComponentLayout.addView(r2);
        }

        TableRow r = (TableRow) inflater.inflate(R.layout.testdetail_complexcomponentrow, complexGenericComponentLayout, false);
        complexGenericComponentLayout.addView(r);

        //Create variables from the component
        String name = component.getName();
        String value = component.getValue();
        String unit = component.getUnit();
        String displayRange = component.getDisplayRange();
        String commentsText = component.getComponentComments();
        boolean isAbnormal = component.isAbnormal();

        //Populate the row
        TextView nameField = r.findViewById(R.id.ComponentListItem_Name);
        nameField.setText(name);
        nameField.setVisibility(VISIBLE);

        r.findViewById(R.id.ComponentListItem_NameHeader).setVisibility(View.VISIBLE);

        if (value.length() > 0)
        {
            TextView valueField = r.findViewById(R.id.ComponentListItem_Value);
            valueField.setText(value);
            valueField.setVisibility(VISIBLE);

            TextView valueHeader = r.findViewById(R.id.ComponentListItem_ValueHeader);
            if (isAbnormal)
            {
                valueHeader.setText(R.string.testdetail_listvalueheaderabnormal);
            }

            valueHeader.setVisibility(View.VISIBLE);
        }

        if (displayRange.length() > 0)
        {
            TextView rangeField = r.findViewById(R.id.ComponentListItem_Range);
            rangeField.setText(displayRange);
            rangeField.setVisibility(VISIBLE);

            r.findViewById(R.id.ComponentListItem_RangeHeader).setVisibility(View.VISIBLE);
        }

        if (unit.length() > 0)
        {
            TextView unitsField = r.findViewById(R.id.ComponentListItem_Units);
            unitsField.setText(unit);
            unitsField.setVisibility(VISIBLE);

            r.findViewById(R.id.ComponentListItem_UnitsHeader).setVisibility(View.VISIBLE);
        }

        if (commentsText.length() > 0)
        {
            TextView commentsField = r.findViewById(R.id.ComponentListItem_Comment);
            commentsField.setText(commentsText);
            commentsField.setVisibility(VISIBLE);

            r.findViewById(R.id.ComponentListItem_CommentHeader).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one short component to the simple table. Unlike the complex rows, name, value, units
     * and range are always set, even when empty. Abnormal values are shown with a background
     * rather than a header, and a non-empty comment adds a second row. One component can therefore
     * add up to three rows: a separator, the main row and the comment row.
     */
    private void addToTable(TableLayout tableLayout, LayoutInflater inflater, TestComponent component, boolean isRowPresentInSimpleTable)
    {
        if (isRowPresentInSimpleTable)
        {
            //Add separator for non-first rows
            TableRow r2 = (TableRow) inflater.inflate(R.layout.testdetailcomponentseparator, tableLayout, false);
            tableLayout.addView(r2);
        }

        TableRow r = (TableRow) inflater.inflate(R.layout.testdetail_componentrow, tableLayout, false);
        tableLayout.addView(r);

        String name = component.getName();
        String value = component.getValue();
        String unit = component.getUnit();
        String displayRange = component.getDisplayRange();
        String commentsText = component.getComponentComments();
        boolean isAbnormal = component.isAbnormal();

        TextView nameField = r.findViewById(R.id.ComponentTableRow_Name);

        nameField.setText(name);

        TextView valueField = r.findViewById(R.id.ComponentTableRow_Value);
        valueField.setText(value);

        if (isAbnormal)
        {
            valueField.setBackgroundResource(R.drawable.abnormal_background);
        }

        TextView unitsField = r.findViewById(R.id.ComponentTableRow_Units);
        // The units view is looked up with a null check, so this row layout may lack it without
        // causing a crash.
        if (unitsField != null)
            unitsField.setText(unit);

        TextView rangeField = r.findViewById(R.id.ComponentTableRow_Range);
        rangeField.setText(displayRange);

        if (commentsText.length() > 0)
        {
            // The comment row is added right after the main row so it sits under the component it
            // belongs to.
            TableRow commentRow = (TableRow) inflater.inflate(R.layout.testdetailcomponentcommentrow, tableLayout, false);
            tableLayout.addView(commentRow);

            TextView commentField = commentRow.findViewById(R.id.ComponentTableRow_Comment);
            commentField.setText(commentsText);
        }
    }

    private void addBarComponentToTable(TestComponent component)
    {
        // Each bar component gets its own new view, added as one child of the bar table.
        TestResultBarComponentView barViewItem = new TestResultBarComponentView(getContext());
        barViewItem.setupBarComponentView(component);

        barComponentsTableLayout.addView(barViewItem);
    }

    /**
     * Keys for componentsMap; UNKNOWN is never stored as a key by this class.
     */
    private enum ComponentType
    {
        BAR_COMPONENT,
        GENERIC_COMPONENT,
        HTML_COMPONENT,
        UNKNOWN,
    }
}
