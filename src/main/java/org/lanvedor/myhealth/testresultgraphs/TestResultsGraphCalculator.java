/*
 * Turns a lab test's readings into a list of GraphPoint objects, plus the reference range, date
 * span and vertical cutoff a chart needs. The readings come either from an outpatient historical
 * result or from an inpatient lab result group. Each constructor stores its source, then runs
 * range setup, date setup and point building in that order. Point building relies on the data
 * extremes and the unshifted range that range setup leaves in fields. For the negative-data cases
 * that range setup detects, the range, the data maximum and every point are lifted by twice the
 * data minimum's magnitude, while the original-range getters keep the unshifted bounds.
 */
package org.lanvedor.myhealth.testresultgraphs;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import epic.mychart.testresults.TestComponentHistoricalData;
import epic.mychart.testresults.TestComponentHistoricalResult;
import epic.mychart.testresults.TestComponentResultReferenceRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

public class TestResultsGraphCalculator {
	/**
	 * Every point, normal or abnormal, gets this radius; only the paint colour marks abnormality.
	 */
	float regularRadius = 5.0f;
	int abnormalColor = Color.RED;
	int normalColor = Color.BLACK;

	/**
	 * Data maximum after the same upward shift applied to the range; it feeds getTopCutoffValue.
	 */
	private float dataMaxValue;
	/**
	 * Range bounds in plotted coordinates, after any shift; outpatient points outside them get the
	 * abnormal paint.
	 */
	private float rangeMinimum;
	private float rangeMaximum;
	/**
	 * Range bounds before shifting; generateGraphPointsList tests originalRangeMaximum so it picks
	 * the same shift branch as setupReferenceRange.
	 */
	private float originalRangeMaximum;
	private float originalRangeMinimum;
	/**
	 * Raw smallest and largest reading values from getMinMaxVal.
	 */
	private float originalDataMinimum;
	private float originalDataMaximum;

	/**
	 * Formatted as MM/dd/yy hh:mm a from the earliest and latest readings after sorting; an
	 * outpatient parse failure leaves one empty.
	 */
	String startDate;
	String endDate;
	/**
	 * Set true only when an outpatient reading has numeric low/high bounds or the inpatient group
	 * reports both a range and its numbers.
	 */
	boolean isRangeRectDrawable;

	ArrayList<GraphPoint> allGraphPoints = new ArrayList<>();
	TestComponentHistoricalResult mComponentHistoricalResult;
	OrionInpatientLabResultGroup mLabResultsGroup;
	/**
	 * Every setup method branches on this, so the inpatient constructor sets it before any setup
	 * call.
	 */
	boolean isInpatientContext = false;

	public TestResultsGraphCalculator(TestComponentHistoricalResult testComponentHistoricalResult) {
		mComponentHistoricalResult = testComponentHistoricalResult;
		setupReferenceRange();
		setupStartEndDates();
		generateGraphPointsList();
	}

	public TestResultsGraphCalculator(OrionInpatientLabResultGroup labResultsGroup) {
		mLabResultsGroup = labResultsGroup;
		isInpatientContext = true;
		// isInpatientContext is already true here, which the three setup calls need in order to
		// take the inpatient branches.
		setupReferenceRange();
		setupStartEndDates();
		generateGraphPointsList();
	}

	/**
	 * Fills both range pairs, dataMaxValue and isRangeRectDrawable from the readings and their
	 * reference range.
	 */
	private void setupReferenceRange() {
		isRangeRectDrawable = false;

		// Get the min and max values of the data set, so we know if it should be drawn vertically.
		float tempMinRangeValue = Float.MIN_VALUE;
		// Both start values are overwritten in every branch below before they are read.
		float tempMaxRangeValue = Float.MAX_VALUE;

		Pair<Float, Float> min_max = getMinMaxVal();
		originalDataMinimum = min_max.first;
		originalDataMaximum = min_max.second;

		// The outpatient default range is the data's own span, kept when no reading has numeric
		// bounds, so values inside that span count as normal.
		if(!isInpatientContext) {
			tempMinRangeValue = originalDataMinimum;
			tempMaxRangeValue = originalDataMaximum;
		}

		if (!isInpatientContext) {
			// Outpatient Implementation
			// Use the first reading that has a numeric reference range; only then is the range rectangle drawable.
			for(TestComponentHistoricalData data : mComponentHistoricalResult.getAllHistoricData()) {
				TestComponentResultReferenceRange referenceRange = data.getReferenceRange();
				if (referenceRange.hasHighLowRangeNumbers()) {
					// We found a valid range!
					isRangeRectDrawable = true;
					tempMinRangeValue = referenceRange.getLow();
					tempMaxRangeValue = referenceRange.getHigh();
					break;
				}
			}
		} else {
			// Inpatient Implementation
			isRangeRectDrawable = mLabResultsGroup.hasReferenceRange() && mLabResultsGroup.hasHighLowRangeNumbers();

			// A low of Double.MIN_VALUE is treated as unset, so the group's lowest value is tried;
			// if that also equals the marker, the data minimum is used.
			double rangeLowValue = mLabResultsGroup.getRangeLow() != Double.MIN_VALUE ? mLabResultsGroup.getRangeLow() : mLabResultsGroup.getLowest();
			// If no low marker exists, fall back to the data minimum.
			tempMinRangeValue = rangeLowValue == Double.MIN_VALUE ? originalDataMinimum : (float) rangeLowValue;

			// Same fallback for the high bound with Double.MAX_VALUE as the unset marker;
			// drawability above is decided independently of these fallbacks.
			double rangeHighValue = mLabResultsGroup.getRangeHigh() != Double.MAX_VALUE ? mLabResultsGroup.getRangeHigh() : mLabResultsGroup.getHighest();
			// If no high marker exists, fall back to the data maximum.
			tempMaxRangeValue = rangeHighValue == Double.MAX_VALUE ? originalDataMaximum : (float) rangeHighValue;
		}

		float dataMaximum = originalDataMaximum;
		// Mixed-sign case. Example: data -3..5 and range -1..4 give y_0 = 3 and a shift of 6, so
		// the range becomes 5..10 and the data max 11, while the original range stays -1..4.
		if(originalDataMinimum < 0 && (originalDataMaximum > 0 || tempMaxRangeValue > 0)) {
			// There are both positive and negative values! Fix this!
			this.originalRangeMinimum = tempMinRangeValue;
			this.originalRangeMaximum = tempMaxRangeValue;
			float y_0 = Math.abs(originalDataMinimum);

			// The chained assignment simply adds the shift once.
			tempMinRangeValue = tempMinRangeValue += y_0 * 2;
			tempMaxRangeValue = tempMaxRangeValue += y_0 * 2;
			dataMaximum += y_0 * 2;
		} else if (originalDataMinimum < 0 && originalDataMaximum < 0 && tempMaxRangeValue < 0){
			// This is a strictly negative chart! Graph and Move the lines in the chart for better visibility.
			float y_0 = Math.abs(originalDataMinimum);

			// All-negative case. Example: data -10..-2 and range -8..-4 give a shift of 20, so the
			// range becomes 12..16 and the data max 18.
			originalRangeMinimum = tempMinRangeValue;
			originalRangeMaximum = tempMaxRangeValue;
			tempMinRangeValue = tempMinRangeValue += y_0 * 2;
			tempMaxRangeValue = tempMaxRangeValue += y_0 * 2;
			dataMaximum += y_0 * 2;
		} else {
			// Any other case, including non-negative data, is left unshifted, so both range pairs
			// hold the same values.
			this.originalRangeMinimum = tempMinRangeValue;
			this.originalRangeMaximum = tempMaxRangeValue;
		}
		this.rangeMinimum = tempMinRangeValue;
		this.rangeMaximum = tempMaxRangeValue;
		this.dataMaxValue = dataMaximum;
	}

	/**
	 * Returns (min, max) of the raw readings. The first element seeds both, so an empty list or
	 * array throws, and reading text that Float.valueOf can't parse throws NumberFormatException
	 * out of the constructor.
	 */
	private Pair<Float, Float> getMinMaxVal() {
		float minValue;
		float maxValue;

		if (isInpatientContext) {
			OrionInpatientLabResult[] allReadings = mLabResultsGroup.getAllReadings();
			// Thousands commas are stripped, so "1,250" parses as 1250.
			minValue = Float.valueOf(allReadings[0].getReadingValue().replace(",", ""));
			maxValue = minValue;
			for (int i = 1; i < allReadings.length; i++) {
				float currentVal = Float.valueOf(allReadings[i].getReadingValue().replace(",", ""));
				// else-if is enough here: min never exceeds max, so a value below min can't also
				// be above max.
				if (currentVal < minValue) {
					minValue = currentVal;
				} else if (currentVal > maxValue) {
					maxValue = currentVal;
				}
			}

		} else {
			// The extremes come from getAllHistoricData, while dates and points use
			// getHistoricalResultData.
			List<TestComponentHistoricalData> historicalResultData = mComponentHistoricalResult.getAllHistoricData();
			minValue = historicalResultData.get(0).getNumericValue();
			maxValue = minValue;
			for (TestComponentHistoricalData data : historicalResultData) {
				if (data.getNumericValue() < minValue) {
					minValue = data.getNumericValue();
				}
				if (data.getNumericValue() > maxValue) {
					maxValue = data.getNumericValue();
				}
			}
		}

		return new Pair<>(minValue, maxValue);
	}

	private void setupStartEndDates() {
		if(isInpatientContext){

			// Sorting a copy leaves the group's array in its own order, and
			// generateGraphPointsList walks that unsorted array.
			ArrayList<OrionInpatientLabResult> labResultArrayList = new ArrayList<>(Arrays.asList(mLabResultsGroup.getAllReadings()));
			sortByDateInpatientTests(labResultArrayList);
			OrionInpatientLabResult firstLabResult = labResultArrayList.get(0);
			OrionInpatientLabResult lastLabResult = labResultArrayList.get(labResultArrayList.size() - 1);
			// Uses the default locale and time zone.
			SimpleDateFormat displayedDateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
			// Recorded times are parsed as epoch milliseconds; non-numeric text throws
			// NumberFormatException here.
			long dateLong = Long.parseLong(firstLabResult.getTimeRecorded());

			startDate = displayedDateFormat.format(new Date(dateLong));

			dateLong = Long.parseLong(lastLabResult.getTimeRecorded());
			endDate = displayedDateFormat.format(new Date(dateLong));
		} else {
			List<TestComponentHistoricalData> historicalResultData = mComponentHistoricalResult.getHistoricalResultData();
			// Sorts the list the getter returned, in place, by its ISO text; for fixed-width
			// values in this pattern, text order matches time order.
			sortByDateOutpatientTests(historicalResultData);
			TestComponentHistoricalData firstDatum = historicalResultData.get(0);
			TestComponentHistoricalData lastDatum = historicalResultData.get(historicalResultData.size() -1);

			String isoDateHigh = firstDatum.getDateISO();
			// The pattern has no zone, so the text is read in the device's default time zone.
			SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			SimpleDateFormat displayedDateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
			try {
				Date date = parserSDF.parse(isoDateHigh);
				startDate = displayedDateFormat.format(date);
			} catch (ParseException e) {
				// A bad date yields an empty label instead of failing the constructor.
				e.printStackTrace();
				startDate = "";
			}

			isoDateHigh = lastDatum.getDateISO();

			try {
				Date date = parserSDF.parse(isoDateHigh);
				endDate = displayedDateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
				endDate = "";
			}

		}
	}

	// Sort the inpatient tests by Date recorded
	private void sortByDateInpatientTests(ArrayList<OrionInpatientLabResult> labResults)
	{
		Collections.sort(labResults, new Comparator<OrionInpatientLabResult>() {
			public int compare(OrionInpatientLabResult labResultA, OrionInpatientLabResult labResultB) {

				return labResultA.getTimeRecorded().compareTo(labResultB.getTimeRecorded());
			}
		});
	}

	// Sort the outpatient tests by Date recorded
	private void sortByDateOutpatientTests(List<TestComponentHistoricalData> historicalResultData)
	{
		Collections.sort(historicalResultData, new Comparator<TestComponentHistoricalData>() {
			public int compare(TestComponentHistoricalData dataA, TestComponentHistoricalData dataB) {
				return dataA.getDateISO().compareTo(dataB.getDateISO());
			}
		});
	}

	/**
	 * Builds one GraphPoint per inpatient reading, or per non-zero outpatient value, shifting each
	 * value by the setupReferenceRange rule so points and range share coordinates.
	 */
	private void generateGraphPointsList() {
		// Two shared paints, red for abnormal and black for normal, both stroked at width 10 with
		// anti-aliasing.
		Paint abnormalPaint = new Paint();
		abnormalPaint.setStyle(Paint.Style.STROKE);
		abnormalPaint.setAntiAlias(true);
		abnormalPaint.setStrokeWidth(10.0f);
		abnormalPaint.setColor(abnormalColor);
		Paint regularPaint = new Paint();
		regularPaint.setStyle(Paint.Style.STROKE);
		regularPaint.setAntiAlias(true);
		regularPaint.setStrokeWidth(10.0f);
		regularPaint.setColor(normalColor);
		GraphPoint graphPoint;

		if (isInpatientContext) {
			OrionInpatientLabResult[] allReadings = mLabResultsGroup.getAllReadings();
			for(int i = 0;  i < allReadings.length; i++) {
				float pointValue = Float.valueOf(allReadings[i].getReadingValue().replace(",", ""));

				// Handle negative values
				if (originalDataMinimum < 0 && (originalDataMaximum > 0 || originalRangeMaximum > 0)) {
					// There are both positive and negative values! Fix this!
					float y_0 = Math.abs(originalDataMinimum);

					// Both branches add 2 × |data minimum|, since subtracting twice a negative
					// minimum is the same; with minimum -3, -3 becomes 3 and 5 becomes 11.
					if (!(pointValue > 0)) {
						pointValue -= originalDataMinimum * 2;
					} else {
						pointValue += y_0 * 2;
					}
				} else if (originalDataMinimum < 0 && originalDataMaximum < 0 && originalRangeMaximum < 0) {
					// This is a strictly negative chart! Graph and Move the lines in the chart for better visibility.
					float y_0 = Math.abs(originalDataMinimum);
					// Example: with minimum -10, a reading of -8 becomes 12.
					pointValue += y_0 * 2;
				}

				// Inpatient abnormality comes from the reading's own flag, not from the range.
				if(!allReadings[i].isAbnormal()){
					graphPoint = new GraphPoint(pointValue, allReadings[i], regularRadius, regularPaint);
				} else {
					graphPoint = new GraphPoint(pointValue, allReadings[i], regularRadius, abnormalPaint);
				}
				graphPoint.setDateToDisplay(getPointDate(allReadings[i].getTimeRecorded()));
				// The displayed value keeps the original text, commas included, only trimmed.
				graphPoint.setActualTestValue(allReadings[i].getReadingValue().trim());
				graphPoint.setUnits(allReadings[i].getUnit());

				allGraphPoints.add(graphPoint);
			}
		} else { // Outpatient implementation
			List<TestComponentHistoricalData> historicalResultData = mComponentHistoricalResult.getHistoricalResultData();
			for(TestComponentHistoricalData data : historicalResultData) {
				float pointVal = data.getNumericValue();

				// Zero values are not graphed
				if(pointVal == 0){
					// A raw zero is skipped before shifting, which lowers the point count that
					// isAllDataGraphable checks.
					continue;
				}

				// Handle negative values
				if (originalDataMinimum < 0 && (originalDataMaximum > 0 || originalRangeMaximum > 0)) {
					// There are both positive and negative values! Fix this!
					float y_0 = Math.abs(originalDataMinimum);

					if (!(pointVal > 0)) {
						pointVal -= originalDataMinimum * 2;
					} else {
						pointVal += y_0 * 2;
					}
				} else if (originalDataMinimum < 0 && originalDataMaximum < 0 && originalRangeMaximum < 0){
					// This is a strictly negative chart! Graph and Move the lines in the chart for better visibility.
					float y_0 = Math.abs(originalDataMinimum);
					pointVal += y_0 * 2;
				}

				// If the point value falls within the given ref range, it is drawn with the normal paint
				if (pointVal > rangeMaximum || pointVal < rangeMinimum) {
					// Both sides are shifted, so the comparison is valid; a value equal to a bound
					// counts as normal.
					graphPoint = new GraphPoint(pointVal, regularRadius, abnormalPaint);
				} else {
					graphPoint = new GraphPoint(pointVal, regularRadius, regularPaint);
				}
				graphPoint.setDateToDisplay(getPointDate(data.getDateISO()));
				graphPoint.setActualTestValue(data.getValue().trim());
				// Outpatient units come from the result, so every point gets the same units.
				graphPoint.setUnits(mComponentHistoricalResult.getUnits());

				allGraphPoints.add(graphPoint);
			}
		}
	}

	/**
	 * For outpatients, any skipped zero makes the counts differ and returns false; inpatient data
	 * is always reported graphable.
	 */
	public boolean isAllDataGraphable() {
		// If there are any results that can't be graphed, not all data is graphable
		if (isInpatientContext) return true;
		return allGraphPoints.size() == mComponentHistoricalResult.getHistoricalResultData().size();
	}

	/**
	 * Formats a point's date as MM/dd/yyyy, hh:mm a; inpatient input is base-10 epoch
	 * milliseconds, outpatient input a zone-less ISO time.
	 */
	private String getPointDate(String isoDate) {
		SimpleDateFormat parserSDF = new SimpleDateFormat("MM/dd/yyyy, hh:mm a");
		if (isInpatientContext) {
			try {
				long dateLong = Long.parseLong(isoDate, 10);
				parserSDF.setTimeZone(TimeZone.getDefault());
				return parserSDF.format(new Date(dateLong));

			} catch (NumberFormatException e) {
			}
		} else {
			// Replaces the formatter made above, which only the inpatient branch uses.
			parserSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

			SimpleDateFormat displayedDateFormat = new SimpleDateFormat("MM/dd/yyyy, hh:mm a");

			try {
				Date date = parserSDF.parse(isoDate);
				return displayedDateFormat.format(date);

			} catch (ParseException e) {

			}
		}
		// Reached only after a parse failure in either branch.
		return "";
	}

	public ArrayList<GraphPoint> getAllGraphPoints() {
		// Returns the field itself, so changes by the caller affect this calculator's list.
		return allGraphPoints;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Unshifted bounds, holding the range's real values.
	 */
	public float getOriginalRangeMaximum() {
		return originalRangeMaximum;
	}

	public float getOriginalRangeMinimum() {
		return originalRangeMinimum;
	}

	/**
	 * Shifted bounds, in the same coordinates as the points.
	 */
	public float getRangeMaximum() {
		return rangeMaximum;
	}

	public float getRangeMinimum() {
		return rangeMinimum;
	}

	public String getStartDate() {
		return startDate;
	}

	public float getTopCutoffValue() {
		// Example: a shifted data max of 11 and a shifted range max of 10 give a top cutoff of 11
		// × 1.5 = 16.5.
		float max = (dataMaxValue > rangeMaximum) ? dataMaxValue : rangeMaximum;
		return max * 1.5f;
	}

	public boolean isRangeRectDrawable() {
		return isRangeRectDrawable;
	}
}
