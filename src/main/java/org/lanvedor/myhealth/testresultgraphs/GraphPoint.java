/*
 * Holds one point of a lab-result graph: the value to plot, its radius and paint, an optional lab
 * result, and display strings for value, units and date. The center and the display strings are
 * filled only through setters after construction. Until their setters are called they stay null,
 * and the getters return each field as stored.
 */
package org.lanvedor.myhealth.testresultgraphs;

import android.graphics.Paint;
import android.graphics.PointF;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;

public class GraphPoint {
    Paint paint;

    /**
     * Null until setPointCenter is called; neither constructor sets it.
     */
    PointF pointCenter;

    float pointValueForGraph;

    float radius;
    // Points to Test Result Object.
    OrionInpatientLabResult labResult;

    /**
     * Filled only by setActualTestValue and read by getActualTestValue; it is kept apart from the
     * numeric value used for plotting.
     */
    String actualTestValueToDisplay;

    String unitsToDisplay;

    String testDateToDisplay;

    public GraphPoint(float pointValueForGraph, OrionInpatientLabResult labResult, float radius, Paint paint) {
        this.paint = paint;
        this.pointValueForGraph = pointValueForGraph;
        this.radius = radius;
        this.labResult = labResult;
    }

    /**
     * Builds a point with no lab result, so getLabResult returns null for it.
     */
    public GraphPoint(float pointValueForGraph, float radius, Paint paint) {
        this.paint = paint;
        this.pointValueForGraph = pointValueForGraph;
        this.radius = radius;
    }

    public String getActualTestValue() {
        return actualTestValueToDisplay;
    }

    public OrionInpatientLabResult getLabResult() {
        return labResult;
    }

    public Paint getPaint() {
        return paint;
    }

    public PointF getPointCenter() {
        return pointCenter;
    }

    public float getPointValue() {
        return pointValueForGraph;
    }

    public float getRadius() {
        return radius;
    }

    public String getTestDateToDisplay() {
        return testDateToDisplay;
    }

    public String getUnit() {
        return unitsToDisplay;
    }

    public void setActualTestValue(String value) {
        actualTestValueToDisplay = value;
    }

    public void setDateToDisplay(String dateTest) {
        testDateToDisplay = dateTest;
    }

    public void setPointCenter(PointF pointCenter) {
        this.pointCenter = pointCenter;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setUnits(String units) {
        unitsToDisplay = units;
    }
}
