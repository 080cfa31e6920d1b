package epic.mychart.trackmyhealth;

import epic.mychart.graphics.BarData;
import epic.mychart.graphics.DataPoint;
import epic.mychart.graphics.DataSet;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.util.Date;
import java.util.List;

/**
 * Converts from our FlowsheetReading data structure to BarData and DataSet data sets for charts.
 */

final class FlowsheetDataSetBuilder {

    private FlowsheetDataSetBuilder() {
    }

    /**
     * Builds a {@link BarData} from a {@link FlowsheetRowWithReadings}.
     * Converts from our FlowsheetReading data structure to a BarData data set for charts.
     * This API is intended for daily accumulating FlowsheetRow with readings,
     * readings with the same day are merged into 1 data point in BarData.
     */
    static BarData buildBarData(FlowsheetRowWithReadings row) {
        return buildBarData(row, null);
    }

    /**
     * Builds a filtered {@link BarData} from a {@link FlowsheetRowWithReadings}.
     * Converts from our FlowsheetReading data structure to a BarData data set for charts.
     * This API is intended for daily accumulating FlowsheetRow with readings,
     * readings with the same day are merged into 1 data point in BarData.
     * @param startDate the earliest date to include when generating bars.
     *                  If null, include all readings.
     */
    static BarData buildBarData(FlowsheetRowWithReadings row, Date startDate) {
        // Readings are expected newest first, with index 0 as the latest and the last index as the
        // earliest. With no startDate the list must not be empty.
        final String name = row.getName();
        final String unit = row.getUnit();

        final Date now = new Date();
        final int numDays;
        if (startDate == null) {
            FlowsheetReading earliest = row.getReadings().get(row.getReadings().size() - 1);
            numDays = WPDate.daysInRange(earliest.getInstantTaken(), now);
        } else {
            numDays = WPDate.daysInRange(startDate, now);
        }

        // There is one slot per day from the earliest included day up to now.
        final double[] data = new double[numDays];
        for (FlowsheetReading reading : row.getReadings()) {
            final Date instantTaken = reading.getInstantTaken();
            // Because readings are newest first, the first reading before startDate means all
            // remaining ones are older.
            if (startDate != null && instantTaken.before(startDate)) {
                // break early when enough readings have been filtered
                break;
            }
            // The earliest day maps to slot 0, and days nearer now map to higher slots. Readings
            // from the same day add into one bar.
            data[(numDays - WPDate.daysInRange(reading.getInstantTaken(), now))] += reading.getNumericValue();
        }

        final BarData.Builder builder = new BarData.Builder(name, data);
        if (!WPString.isNullOrWhiteSpace(unit)) {
            builder.setUnit(unit);
        }

        if (row.isValidWarningMaxValue()) {
            builder.setWarningMaxY(row.getWarningMaxValue());
        }

        if (row.isValidWarningMinValue()) {
            builder.setWarningMinY(row.getWarningMinValue());
        }

        return builder.build();
    }

    /**
     * Builds {@link DataSet}s from a {@link FlowsheetRowWithReadings}.
     * Converts from our FlowsheetReading data structure to a DataSet data set for charts.
     * FlowsheetRow can return readings twice if it is a FlowsheetTwoRowsWithReadings
     */
    static DataSet[] buildDataSets(FlowsheetRowWithReadings row) {
        return buildDataSet(row, null);
    }

    /**
     * Builds a filtered {@link DataSet}s from a {@link FlowsheetRowWithReadings}.
     * Converts from our FlowsheetReading data structure to a DataSet data set for charts.
     * FlowsheetRow can return readings twice if it is a FlowsheetTwoRowsWithReadings
     *
     * @param startDate the earliest date to include when generating data sets.
     *                  If null, include all readings.
     */
    static DataSet[] buildDataSet(FlowsheetRowWithReadings row, Date startDate) {
        final String name = row.getName();
        final String unit = row.getUnit();
        final boolean isNumeric = row.isNumericValue();
        final DataSet.Builder builder = new DataSet.Builder(name);
        if (!WPString.isNullOrWhiteSpace(unit)) {
            builder.setUnit(unit);
        }

        if (isNumeric) {
            if (row.isValidWarningMaxValue()) {
                builder.setWarningMaxY(row.getWarningMaxValue());
            }

            if (row.isValidWarningMinValue()) {
                builder.setWarningMinY(row.getWarningMinValue());
            }
        }

        DataSet dataSet = builder.build();
        // Daily-accumulating rows get one summed point per day. Other rows get one point per
        // reading.
        if (row.isAccumulationPeriodDay()) {
            addAccuDataPoints(dataSet, row.getReadings(), startDate);
        } else {
            addDataPoints(dataSet, row.getReadings(), startDate);
        }

        // For BP columns, create a second dataSet for Diastolic.
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings rows = (FlowsheetTwoRowsWithReadings) row;

            final String name2 = rows.getName2();
            final String unit2 = rows.getUnit2();
            final boolean isNumeric2 = row.isNumericValue();
            DataSet.Builder builder2 = new DataSet.Builder(name2);
            if (!WPString.isNullOrWhiteSpace(unit2)) {
                builder2.setUnit(unit2);
            }

            if (isNumeric2) {
                if (rows.isValidWarningMaxValue2()) {
                    builder2.setWarningMaxY(rows.getWarningMaxValue2());
                }

                if (rows.isValidWarningMinValue2()) {
                    builder2.setWarningMinY(rows.getWarningMinValue2());
                }
            }

            DataSet dataSet2 = builder2.build();
            if (rows.isAccumulationPeriodDay2()) {
                addAccuDataPoints(dataSet2, rows.getReadings2(), startDate);
            } else {
                addDataPoints(dataSet2, rows.getReadings2(), startDate);
            }
            return new DataSet[]{dataSet, dataSet2};
        }
        return new DataSet[]{dataSet};
    }

    private static void addDataPoints(DataSet dataSet,
            List<FlowsheetReading> readings, Date startDate) {
        final int iStart = getStartIndex(readings, startDate);
        // Walking from the oldest included index down to 0 adds points oldest to newest. An index
        // of -1 adds nothing.
        for (int i = iStart; i >= 0; i--) {
            final FlowsheetReading reading = readings.get(i);
            final double time = reading.getInstantTaken().getTime();
            if (reading.isNumericValue()) {
                final double value = reading.getNumericValue();
                final boolean isAbnormal = reading.isAbnormal();
                dataSet.addDataPoint(new DataPoint(time, value, isAbnormal));
            } else {
                dataSet.addDataPoint(new DataPoint(time, reading.isAbnormal()));
            }
        }
    }

    private static void addAccuDataPoints(DataSet dataSet,
            List<FlowsheetReading> readings, Date startDate) {
        // Merge readings on the same day in 1 data point.
        final int iStart = getStartIndex(readings, startDate);
        Date lastDate = null;
        double lastValue = 0;
        boolean valueAbnormal = false;
        // Runs of same-day readings are summed and flushed when the day changes. The point takes
        // the time and abnormal flag of the day's last reading. For example, 2 at 08:00 and 3 at
        // 20:00 give one point of 5 at 20:00.
        for (int i = iStart; i >= 0; i--) {
            final FlowsheetReading reading = readings.get(i);
            final Date readingDate = reading.getInstantTaken();
            if (lastDate == null || WPDate.isSameDay(lastDate, readingDate)) {
                lastValue += reading.getNumericValue();
            } else {
                dataSet.addDataPoint(new DataPoint(lastDate.getTime(), lastValue, valueAbnormal));
                lastValue = reading.getNumericValue();
            }
            valueAbnormal = reading.isAbnormal();
            lastDate = readingDate;
        }
        // This flushes the final day, which the loop never emits itself.
        if (lastDate != null) {
            dataSet.addDataPoint(new DataPoint(lastDate.getTime(), lastValue, valueAbnormal));
        }
    }

    private static int getStartIndex(List<FlowsheetReading> readings, Date startDate) {
        // With no startDate, every reading is included. An empty list gives -1 either way.
        if (startDate == null) {
            return readings.size() - 1;
        }

        for (int i = readings.size() - 1; i >= 0; i--) {
            final FlowsheetReading reading = readings.get(i);
            // The first reading from the oldest end that is not before startDate is the oldest one
            // included.
            if (!reading.getInstantTaken().before(startDate)) {
                return i;
            }
        }
        return -1;
    }
}
