/*
 * Robolectric tests that sign in as a patient with a long result history, open test results, and
 * check the list order, a result's details, the scan viewer, and the trend graphs with their
 * filters. The helpers chain screens: openResults waits for the list adapter, openResult finds a
 * row by id and waits for the details screen, and openTrends, openFilter and chooseOnly reach
 * later screens through AppDriver.next, returning choices through AppDriver.deliverResult.
 * drawnPoints gives a graph a fixed size, draws it onto a bitmap, and reads the computed points by
 * reflection. setUp resets both servers before each test, so the read flag and other changes never
 * carry over.
 */
package epic.mychart.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.lanvedor.myhealth.testresultgraphs.GraphPoint;
import org.lanvedor.myhealth.testresultgraphs.GraphView;
import org.lanvedor.myhealth.testresultgraphs.TestResultsGraphCalculator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacement.OrionService;
import replacement.PortalService;

/** Test results: the list, a result's details, and the trend graphs of its components. */
@RunWith(RobolectricTestRunner.class)
public class TestResultsTest {

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
    }

    /** Signs in as drew.okafor (the longest history) and opens TEST RESULTS from the drawer; the list once loaded. */
    private static ListView openResults(Activity main) {
        AppDriver.clickDrawerItem(main, "TEST RESULTS");
        ListView list = main.findViewById(R.id.TestResults_ResultsList);
        // The wait requires more than one row, not merely an adapter being set.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 20000));
        return list;
    }

    /** The results the list holds, top to bottom (without its footer). */
    private static List<TestResultHeader> results(ListView list) {
        // Filters the adapter's items by type, which leaves out the footer.
        return AppDriver.items(list, TestResultHeader.class);
    }

    /** Taps the first row showing the result with this id and returns the details screen once loaded. */
    private static Activity openResult(Activity main, ListView list, String id) {
        List<TestResultHeader> results = results(list);
        int position = 0;
        // A linear search by object id; an id missing from the list runs past the end and fails
        // with IndexOutOfBoundsException.
        while (!id.equals(results.get(position).getObjectId())) {
            position++;
        }
        // Clicks a freshly built row view, with the position passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Activity details = AppDriver.next(main, 5000);
        // The details screen counts as loaded once either the trends button or the component table
        // exists.
        assertTrue(AppDriver.screenText(details), AppDriver.waitUntil(() -> details.findViewById(R.id.compare_trends_button) != null
                || details.findViewById(R.id.TestDetail_ComponentTable) != null, 20000));
        return details;
    }

    /** The bar of the component with this name on the details screen. */
    private static TestResultBarComponentView bar(Activity details, String name) {
        TextView label = AppDriver.findText(details.findViewById(R.id.TestDetail_BarComponentsTable), name);
        assertNotNull(name, label);
        View view = label;
        // Climbs from the label through its parents until it reaches the enclosing bar view.
        while (!(view instanceof TestResultBarComponentView)) {
            view = (View) view.getParent();
        }
        return (TestResultBarComponentView) view;
    }

    /** Where the bar's value marker sits, as a fraction of the bar (the standard range is 0.25 to 0.75). */
    private static float markerPosition(TestResultBarComponentView bar) {
        View marker = bar.findViewById(R.id.test_result_view);
        // The marker's centre is its left margin plus half its width, using integer division. For
        // example, a margin of 380, a width of 40 and a container of 500 give (380 + 20) / 500 =
        // 0.8, which is past 0.75.
        int left = ((FrameLayout.LayoutParams) marker.getLayoutParams()).leftMargin + marker.getWidth() / 2;
        return left / (float) bar.findViewById(R.id.bar_container).getWidth();
    }

    /** The graphs on the trends screen, top to bottom. */
    private static List<TestResultGraphComponentView> graphs(Activity trends) {
        ViewGroup container = trends.findViewById(R.id.components_graphs_container);
        List<TestResultGraphComponentView> graphs = new ArrayList<>();
        // Casts every child, so the container must hold only graph views.
        for (int i = 0; i < container.getChildCount(); i++) {
            graphs.add((TestResultGraphComponentView) container.getChildAt(i));
        }
        return graphs;
    }

    /** Draws a graph as the screen does and returns its points, in the order drawn. */
    private static List<GraphPoint> drawnPoints(TestResultGraphComponentView graph) throws Exception {
        GraphView view = graph.findViewById(R.id.graphview);
        // Measuring and laying out at exactly 600 by 300 gives the graph a drawing area. Drawing
        // onto a throwaway bitmap then runs the point calculation.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 300);
        view.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        // The calculator is a private field of GraphView, so reflection reads it.
        java.lang.reflect.Field field = GraphView.class.getDeclaredField("mGraphCalculator");
        field.setAccessible(true);
        return ((TestResultsGraphCalculator) field.get(view)).getAllGraphPoints();
    }

    private static List<String> values(List<GraphPoint> points) {
        List<String> values = new ArrayList<>();
        // Keeps each point's value as the raw string.
        points.forEach(point -> values.add(point.getActualTestValue()));
        return values;
    }

    private static String componentName(TestResultGraphComponentView graph) {
        return ((TextView) graph.findViewById(R.id.test_component_name)).getText().toString();
    }

    @Test
    public void listIsNewestFirstAndAResultShowsItsComponentsRangesAndFlags() {
        Activity main = AppDriver.signIn("drew.okafor", "Drew#2024");
        ListView list = openResults(main);

        // All 17 results (two pages), newest first; the unread, out-of-range panel is marked so.
        List<TestResultHeader> results = results(list);
        assertEquals(17, results.size());
        // Each date must not be after the one above it; equal dates pass.
        for (int i = 1; i < results.size(); i++) {
            assertFalse(results.get(i).getResultDate().after(results.get(i - 1).getResultDate()));
        }
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
        assertEquals("2026-11-30", day.format(results.get(0).getResultDate()));
        assertEquals("2024-03-14", day.format(results.get(results.size() - 1).getResultDate()));
        // The row at this index is built straight from the adapter, which assumes result positions
        // line up with adapter positions.
        int panel = results.indexOf(results.stream().filter(r -> r.getObjectId().equals("TR7016")).findFirst().get());
        View row = list.getAdapter().getView(panel, null, list);
        assertEquals("Basic Metabolic Panel", ((TextView) row.findViewById(R.id.ListItem_Title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ListItem_Abnormal).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ListItem_Read).getVisibility());

        Activity details = openResult(main, list, "TR7016");
        String screen = AppDriver.screenText(details);
        for (String shown : new String[]{"Basic Metabolic Panel", "Sodium", "137", "135", "145", "Glucose", "126", "70", "99",
                "Urea Nitrogen (BUN)", "21", "mg/dL"}) {
            // The appended newline means each value must end a line of the screen text, so a value
            // followed by more text on the same line does not count.
            assertTrue(shown + " in\n" + screen, screen.contains(shown + "\n"));
        }
        // Flags: the value of an out-of-range component sits past the standard range of its bar.
        assertTrue(markerPosition(bar(details, "Glucose")) > 0.75f);
        assertTrue(markerPosition(bar(details, "Urea Nitrogen (BUN)")) > 0.75f);
        float sodium = markerPosition(bar(details, "Sodium"));
        assertTrue(sodium > 0.25f && sodium < 0.75f);

        // Opening the result marked it read on the server.
        boolean read = false;
        // Keeps the flag of the last matching record; if the id is absent, read stays false.
        for (JsonElement result : OrionService.patientRecord("WPR1007", "testResults").getAsJsonArray()) {
            if (result.getAsJsonObject().get("id").getAsString().equals("TR7016")) {
                read = result.getAsJsonObject().get("read").getAsBoolean();
            }
        }
        assertTrue(read);
    }

    @Test
    public void aScanStillConvertingWhenTheScreenIsLeftOpensNoViewer() {
        Activity main = AppDriver.signIn("drew.okafor", "Drew#2024");
        ListView list = openResults(main);
        int position = results(list).indexOf(results(list).stream().filter(r -> r.getObjectId().equals("TR7008")).findFirst().get());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent[] started = new Intent[1];
        // The test catches the start intent and builds the details activity itself, so it can
        // later destroy it.
        assertTrue(AppDriver.waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));
        ActivityController<TestResultDetailsActivity> screen = Robolectric.buildActivity(TestResultDetailsActivity.class, started[0]).setup();
        Activity details = screen.get();
        assertTrue(AppDriver.screenText(details), AppDriver.waitUntil(() -> AppDriver.findText(details.getWindow().getDecorView(), "Scanned document") != null, 20000));

        // Tap the scan, then go back and leave the screen before its file is ready.
        View row = AppDriver.findText(details.getWindow().getDecorView(), "Scanned document");
        // performClick returns true only when a click listener handled it, so the loop climbs to
        // the first clickable ancestor.
        while (!row.performClick()) {
            row = (View) row.getParent();
        }
        // The dialog shown by the tap is kept, so the test can check later that it closed.
        Dialog converting = ShadowDialog.getLatestDialog();
        details.onBackPressed();
        screen.pause().stop().destroy();
        // Once the screen is destroyed, the converting dialog must close, and no viewer may be
        // started from it.
        assertTrue(AppDriver.waitUntil(() -> !converting.isShowing(), 5000));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** Signs in as drew.okafor, opens the newest metabolic panel and compares it to past results. */
    private static Activity openTrends() {
        Activity main = AppDriver.signIn("drew.okafor", "Drew#2024");
        Activity details = openResult(main, openResults(main), "TR7016");
        // The button opens the trends screen, which AppDriver.next waits up to 5 seconds for.
        details.findViewById(R.id.compare_trends_button).performClick();
        return AppDriver.next(details, 5000);
    }

    /** Opens the trends filter from the menu. */
    private static Activity openFilter(Activity trends) {
        // The menu item with id schedule_cancel is the one that opens the filter.
        shadowOf(trends).clickMenuItem(R.id.schedule_cancel);
        return AppDriver.next(trends, 5000);
    }

    /** On the filter screen: chooses only this component (through "All components", which clears the choice). */
    private static void chooseOnly(Activity filter, String component) {
        filter.findViewById(R.id.selected_components).performClick();
        Activity components = AppDriver.next(filter, 5000);
        // "All components" clears the choice, so Done disables until exactly this component is
        // chosen.
        AppDriver.clickText(components, "All components");
        assertFalse("Done with no component chosen", components.findViewById(R.id.done_button).isEnabled());
        AppDriver.clickText(components, component);
        assertTrue(components.findViewById(R.id.done_button).isEnabled());
        components.findViewById(R.id.done_button).performClick();
        // Hands the component screen's result back to the filter screen.
        AppDriver.deliverResult(filter, components);
    }

    @Test
    public void trendsGraphAComponentOverTimeAndFilterByComponentAndDate() throws Exception {
        Activity trends = openTrends();

        // One graph per component; Glucose draws its six values oldest first, left to right, the
        // ones above the standard range in red.
        List<TestResultGraphComponentView> graphs = graphs(trends);
        // There is one graph per component of the panel.
        assertEquals(5, graphs.size());
        TestResultGraphComponentView glucose = graphs.stream().filter(g -> componentName(g).equals("Glucose")).findFirst().get();
        List<GraphPoint> points = drawnPoints(glucose);
        assertEquals(java.util.Arrays.asList("98", "104", "108", "112", "118", "126"), values(points));
        for (int i = 1; i < points.size(); i++) {
            // The x of each point's centre must be strictly greater than the one before it, so the
            // points run left to right.
            assertTrue(points.get(i).getPointCenter().x > points.get(i - 1).getPointCenter().x);
        }
        // The first value, 98, draws black; the last, 126, is above range and draws red.
        assertEquals(Color.BLACK, points.get(0).getPaint().getColor());
        assertEquals(Color.RED, points.get(5).getPaint().getColor());

        // Filter: only Glucose, during 2025.
        Activity filter = openFilter(trends);
        chooseOnly(filter, "Glucose");
        filter.findViewById(R.id.from_date_input_view).performClick();
        AppDriver.pickDate(2025, 1, 1);
        filter.findViewById(R.id.to_date_input_view).performClick();
        AppDriver.pickDate(2025, 12, 31);
        filter.findViewById(R.id.apply_button).performClick();
        // Returns the filter's choice to the trends screen, which rebuilds its graphs.
        AppDriver.deliverResult(trends, filter);

        graphs = graphs(trends);
        assertEquals(1, graphs.size());
        assertEquals("Glucose", componentName(graphs.get(0)));
        // Only two Glucose values fall inside the chosen year.
        assertEquals(java.util.Arrays.asList("108", "112"), values(drawnPoints(graphs.get(0))));
    }

    @Test
    public void aDateRangeWithoutValuesShowsNoGraph() {
        Activity trends = openTrends();
        Activity filter = openFilter(trends);
        chooseOnly(filter, "Potassium");
        // No metabolic panel between April and August 2024.
        filter.findViewById(R.id.from_date_input_view).performClick();
        AppDriver.pickDate(2024, 4, 1);
        filter.findViewById(R.id.to_date_input_view).performClick();
        AppDriver.pickDate(2024, 8, 31);
        filter.findViewById(R.id.apply_button).performClick();
        AppDriver.deliverResult(trends, filter);

        // With no graphs, the scroll view hides and the empty view shows its title.
        assertEquals(0, graphs(trends).size());
        assertEquals(View.GONE, trends.findViewById(R.id.components_scrollview).getVisibility());
        View empty = trends.findViewById(R.id.trends_EmptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNotNull(AppDriver.findText(empty, trends.getString(R.string.no_testresults_trends_title)));
    }

    @Test
    public void aToDateAfterACancelledFromPickerLeavesTheFromDate() {
        Activity filter = openFilter(openTrends());
        TextView from = filter.findViewById(R.id.from_date_input_view);
        TextView to = filter.findViewById(R.id.to_date_input_view);
        // Saved before the picker opens, so the test can check that a cancel leaves the from
        // date's text unchanged.
        String fromShown = from.getText().toString();
        from.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog && picker.isShowing());
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        to.performClick();
        AppDriver.pickDate(2025, 12, 31);
        // The to date shows the picked day in month/day/two-digit-year form.
        assertEquals("12/31/25", to.getText().toString());
        assertEquals(fromShown, from.getText().toString());
    }
}
