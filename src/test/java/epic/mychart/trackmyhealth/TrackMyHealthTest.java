/*
 * Drives the track-my-health screens under Robolectric against the servers AppDriver starts, with
 * fresh records and fresh app storage for each test. The helpers run in order: openFlowsheets
 * waits for the list, openFlowsheet taps one flowsheet and waits for its rows, and cell and text
 * read a row's views. type enters a value the way a user would, so the field's checks run when
 * focus leaves it. serverReadings reads what the server stored, so tests can check that readings
 * were saved, or that refused ones were not.
 */
package epic.mychart.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.graphics.DataSet;
import epic.mychart.graphics.LineGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvedor.myhealth.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.OrionService;
import replacement.PortalService;

/** Track my health: flowsheets, their rows, a row's readings and graph, adding readings. */
@RunWith(RobolectricTestRunner.class)
public class TrackMyHealthTest {

    /**
     * The same name finds the flowsheet in the list and its record on the server.
     */
    private static final String FLOWSHEET = "Blood Pressure and Weight";

    @Before
    public void setUp() {
        AppDriver.startServers();
        OrionService.reset();
        PortalService.reset();
        // Also clears the app's stored data, so nothing kept by an earlier test changes what this
        // one sees.
        AppDriver.freshStorage();
    }

    /** Signs in as alex.rivera and opens TRACK MY HEALTH; the flowsheet list once shown. */
    private static RecyclerView openFlowsheets(Activity main) {
        AppDriver.clickDrawerItem(main, "TRACK MY HEALTH");
        // A one-element array lets the lambda record the view it found, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the container exists, is visible and has at least one child, for up to 20
        // seconds.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> (list[0] = main.findViewById(R.id.wp_general_fragment_container)) != null
                && list[0].getVisibility() == View.VISIBLE && list[0].getChildCount() > 0, 20000));
        return list[0];
    }

    /** Taps the flowsheet in the list; the detail once its readings are shown. */
    private static ViewGroup openFlowsheet(Activity main, RecyclerView list) {
        View title = AppDriver.findText(list, FLOWSHEET);
        View cell = title;
        // Climbs from the title to the list's direct child, then clicks that cell's root view,
        // which opens the flowsheet.
        while (cell.getParent() != list) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.wp_flowsheet_root).performClick();
        // The Add Readings button becoming visible signals that the flowsheet detail has loaded.
        assertTrue(AppDriver.screenText(main), AppDriver.waitUntil(() -> main.findViewById(R.id.wp_add_readings) != null
                && main.findViewById(R.id.wp_add_readings).getVisibility() == View.VISIBLE, 20000));
        return main.findViewById(R.id.wp_flowsheet_detail_view);
    }

    /** The cell (a direct child of the container) holding the text. */
    private static View cell(ViewGroup container, String text) {
        View view = AppDriver.findText(container, text);
        assertNotNull(text, view);
        // A missing text fails the assertNotNull first; otherwise this climbs to the container's
        // direct child, so the caller gets the whole row.
        while (view.getParent() != container) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(View cell, int id) {
        return ((android.widget.TextView) cell.findViewById(id)).getText().toString();
    }

    /** Types a value as the user does: focus the field, type, and leave it for the next one. */
    private static void type(Activity add, View cell, int field, String value) {
        EditText edit = cell.findViewById(field);
        // Focusing the field, setting the text and then moving focus to the date row makes the
        // field lose focus, which runs its checks. Idling the looper then runs any posted work,
        // such as the out-of-range dialog the third test expects.
        edit.requestFocus();
        edit.setText(value);
        add.findViewById(R.id.wp_flowsheet_add_readings_date_root).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The readings of the flowsheet on the server: "rowId=value" of those taken at the instant's prefix. */
    private static List<String> serverReadings(String instantPrefix) {
        List<String> found = new ArrayList<>();
        // Gathers only readings that have instantTaken starting with the prefix; an empty prefix
        // matches every such reading, which is how the third test counts them all.
        for (JsonElement flowsheet : OrionService.patientRecord("WPR1001", "flowsheets").getAsJsonArray()) {
            if (flowsheet.getAsJsonObject().get("name").getAsString().equals(FLOWSHEET)) {
                for (JsonElement element : flowsheet.getAsJsonObject().getAsJsonArray("readings")) {
                    JsonObject reading = element.getAsJsonObject();
                    if (reading.has("instantTaken") && reading.get("instantTaken").getAsString().startsWith(instantPrefix)) {
                        // Strips trailing zeros so 181.20 becomes "181.2" and 84.0 becomes "84",
                        // matching the values as typed.
                        found.add(reading.get("rowId").getAsString() + "=" + reading.get("numericValue").getAsBigDecimal().stripTrailingZeros().toPlainString());
                    }
                }
            }
        }
        // Sorts in natural order so the result does not depend on the order the server stores
        // readings.
        found.sort(null);
        return found;
    }

    /** The date or time picker shown last. */
    private static AlertDialog picker() {
        // Casts the latest dialog to the androidx AlertDialog; no dialog fails the assertion, and
        // a dialog of another type throws ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void flowsheetsRowsAndARowsReadingsWithItsGraph() throws Exception {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        RecyclerView list = openFlowsheets(main);

        // Active flowsheets first, then the completed one under its header.
        String screen = AppDriver.screenText(main);
        // Positions of the section headers in the screen text, each followed by a newline so only
        // a whole header line matches.
        int active = screen.indexOf(main.getString(R.string.wp_flowsheet_active) + "\n");
        int completed = screen.indexOf(main.getString(R.string.wp_flowsheet_completed) + "\n");
        // Requires the active header before the first active flowsheet, and the completed header
        // between the last active flowsheet and the completed one.
        assertTrue(screen, active >= 0 && active < screen.indexOf(FLOWSHEET) && screen.indexOf("Activity and Blood Sugar") < completed
                && completed < screen.indexOf("Temperature after Surgery"));

        // The flowsheet's rows with their last readings.
        ViewGroup rows = openFlowsheet(main, list);
        View pressure = cell(rows, main.getString(R.string.wp_flowsheet_blood_pressure));
        assertEquals("126", text(pressure, R.id.wp_flowsheet_detail_last_reading));
        assertEquals("82", text(pressure, R.id.wp_flowsheet_detail_last_reading2));
        assertEquals("68", text(cell(rows, "Pulse"), R.id.wp_flowsheet_detail_last_reading));
        View weight = cell(rows, "Weight");
        assertEquals("182.9", text(weight, R.id.wp_flowsheet_detail_last_reading));
        assertEquals("lb", text(weight, R.id.wp_flowsheet_detail_unit));

        // A row's readings, newest first, and its graph of them over time.
        weight.performClick();
        Activity detail = AppDriver.next(main, 5000);
        // Waits for a reading that appears only on this screen, so the list has loaded before the
        // screen text is read.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.findText(detail.getWindow().getDecorView(), "183.6") != null, 10000));
        screen = AppDriver.screenText(detail);
        // The list runs newest first, so the later readings appear higher up.
        assertTrue(screen, screen.indexOf("182.9\n") < screen.indexOf("183.6\n") && screen.indexOf("183.6\n") < screen.indexOf("184.8\n"));
        LineGraphView graph = detail.findViewById(R.id.wp_flowsheet_line_graph);
        assertEquals(View.VISIBLE, graph.getVisibility());
        // Reads the graph's private _dataSets field and DataSet's private getDataPoints method by
        // reflection; renaming either breaks this test.
        java.lang.reflect.Field field = LineGraphView.class.getDeclaredField("_dataSets");
        field.setAccessible(true);
        java.lang.reflect.Method points = DataSet.class.getDeclaredMethod("getDataPoints");
        points.setAccessible(true);
        List<Double> values = new ArrayList<>();
        for (DataSet set : (DataSet[]) field.get(graph)) {
            for (Object point : (List<?>) points.invoke(set)) {
                values.add(((epic.mychart.graphics.DataPoint) point).getY());
            }
        }
        // The graph runs oldest first, the reverse of the list above.
        assertEquals(java.util.Arrays.asList(186.4, 185.2, 184.8, 183.6, 182.9), values);
    }

    @Test
    public void addedReadingsWithTheirDateReachTheServerAndShow() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        openFlowsheet(main, openFlowsheets(main));
        main.findViewById(R.id.wp_add_readings).performClick();
        Activity add = AppDriver.next(main, 5000);

        // Yesterday at noon, through the date and time pickers.
        Calendar yesterday = Calendar.getInstance();
        // Subtracting a day through Calendar also rolls the month and year back when the current
        // day is the first.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        add.findViewById(R.id.wp_flowsheet_add_readings_date_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog datePicker = picker();
        ((DatePicker) datePicker.findViewById(R.id.wp_datepickerdialog_datepicker)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the date opens the time picker, so after idling the latest dialog is the time
        // picker.
        AlertDialog timePicker = picker();
        TimePicker time = timePicker.findViewById(R.id.wp_timepickerdialog_timepicker);
        time.setHour(12);
        time.setMinute(0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup cells = add.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        View pressure = cell(cells, add.getString(R.string.wp_flowsheet_blood_pressure));
        type(add, pressure, R.id.wp_flowsheet_row_reading, "128");
        type(add, pressure, R.id.wp_flowsheet_row_reading2, "84");
        type(add, cell(cells, "Pulse"), R.id.wp_flowsheet_row_reading, "70");
        type(add, cell(cells, "Weight"), R.id.wp_flowsheet_row_reading, "181.2");
        add.findViewById(R.id.wp_flowsheet_save_readings).performClick();
        // Saving closes the add screen; on timeout the message shows both the screen and any
        // dialog text.
        assertTrue(AppDriver.screenText(add) + AppDriver.dialogText(), AppDriver.waitUntil(add::isFinishing, 10000));

        // The quoted T12:00 is literal text, so the prefix matches readings taken yesterday at
        // noon whatever their seconds. Locale.US keeps the digits ASCII.
        String day = new SimpleDateFormat("yyyy-MM-dd'T'12:00", Locale.US).format(yesterday.getTime());
        // Sorted row ids with values, as serverReadings returns them.
        assertEquals(java.util.Arrays.asList("1001-DBP=84", "1001-PULSE=70", "1001-SBP=128", "1001-WT=181.2"), serverReadings(day));

        // Back on the flowsheet, they are the last readings.
        AppDriver.deliverResult(main, add);
        ViewGroup rows = main.findViewById(R.id.wp_flowsheet_detail_view);
        View shown = cell(rows, main.getString(R.string.wp_flowsheet_blood_pressure));
        assertEquals("128", text(shown, R.id.wp_flowsheet_detail_last_reading));
        assertEquals("84", text(shown, R.id.wp_flowsheet_detail_last_reading2));
        assertEquals("181.2", text(cell(rows, "Weight"), R.id.wp_flowsheet_detail_last_reading));
    }

    @Test
    public void aValueOutsideTheRowsLimitsOrAnUnpairedPressureIsRefused() {
        Activity main = AppDriver.signIn("alex.rivera", "Orion#2024");
        openFlowsheet(main, openFlowsheets(main));
        // Counts every stored reading beforehand so the end of the test can show nothing was sent.
        int before = serverReadings("").size();
        main.findViewById(R.id.wp_add_readings).performClick();
        Activity add = AppDriver.next(main, 5000);
        ViewGroup cells = add.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        View pressure = cell(cells, add.getString(R.string.wp_flowsheet_blood_pressure));

        // 350 is above the systolic row's maximum (40 to 300): the app says so and keeps nothing.
        type(add, pressure, R.id.wp_flowsheet_row_reading, "350");
        // The expected message is filled with the typed value, the row name and the row's minimum
        // and maximum, in that order.
        assertNotNull(AppDriver.dialogText(), AppDriver.findText(AppDriver.dialogRoot(),
                add.getString(R.string.wp_flowsheet_valueoutofrange, "350", "Systolic", "40", "300")));
        // Dismisses the dialog; the refused value is not kept, so saving leaves the screen open.
        AppDriver.findText(AppDriver.dialogRoot(), add.getString(android.R.string.ok)).performClick();
        add.findViewById(R.id.wp_flowsheet_save_readings).performClick();
        assertFalse(add.isFinishing());

        // A systolic value without its diastolic one is not a blood pressure.
        type(add, pressure, R.id.wp_flowsheet_row_reading, "128");
        add.findViewById(R.id.wp_flowsheet_save_readings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppDriver.dialogText(), AppDriver.findText(AppDriver.dialogRoot(), add.getString(R.string.wp_flowsheet_blood_pressure_not_paired)));
        assertFalse(add.isFinishing());
        // The unchanged count shows that neither refused attempt reached the server.
        assertEquals(before, serverReadings("").size());
    }
}
