/*
 * Wraps either a date axis or a number axis behind one set of methods, chosen once in the
 * constructor by Type, so chart code can configure and query an axis without knowing which kind it
 * holds. The datetime flag decides which of the two fields is in use; the other stays null.
 * Methods that apply to both kinds forward to the active axis. Date-only setters do nothing on a
 * number axis, and setNumberFormatOverride does nothing on a date axis. Both kinds start with zero
 * margins and auto range on.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.NumberFormat;

import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeListener;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartBeanAxis {
    public static enum Type {DATE, NUMBER}

    /**
     * Fixed at construction; every method branches on it to reach the single non-null axis.
     */
    final boolean datetime;
    private DateAxisPlus dateAxis = null;
    private UnzoomableNumberAxis numberAxis = null;

    public TimeSeriesChartBeanAxis(Type type, DateFormat dateFormat, NumberFormat numberFormat) {
        this(type, dateFormat, numberFormat, 0);
    }

    public TimeSeriesChartBeanAxis(Type type, DateFormat dateFormat, NumberFormat numberFormat, long timeStepSize) {
        datetime = type == Type.DATE;

        if (datetime) {
            dateAxis = new DateAxisPlus(timeStepSize);
            dateAxis.setVerticalTickLabels(false);
            dateAxis.setTickMarkPosition(DateTickMarkPosition.START);
            // Zero margins let the data reach both ends of the axis.
            dateAxis.setUpperMargin(0);
            dateAxis.setLowerMargin(0);
            dateAxis.setDateFormatOverride(dateFormat);
            dateAxis.setAutoRange(true);
        }
        else {
            numberAxis = new UnzoomableNumberAxis();
            numberAxis.setVerticalTickLabels(false);
            numberAxis.setUpperMargin(0);
            numberAxis.setLowerMargin(0);
            numberAxis.setNumberFormatOverride(numberFormat);
            // Lets the number axis fit its data, for example 50 to 60, without stretching down to
            // 0.
            numberAxis.setAutoRangeIncludesZero(false);
            numberAxis.setAutoRange(true);
        }
    }

    public Type getType() {
        return datetime ? Type.DATE : Type.NUMBER;
    }

    public ValueAxis getAxis() {
        return datetime ? (ValueAxis) dateAxis : (ValueAxis) numberAxis;
    }

    public Range getRange() {
        return datetime ? dateAxis.getRange() : numberAxis.getRange();
    }

    public Range getUnzoomedRange() {
        // A number axis has no separate unzoomed range to read here, so its current range is
        // returned, even after setUnzoomedRange.
        return datetime ? dateAxis.getUnzoomedRange() : numberAxis.getRange();
    }

    public double java2DToValue(double java2DValue, Rectangle2D area) {
        // Both conversions use RectangleEdge.TOP, so the area's horizontal span maps onto the
        // range. With range 0 to 100 over an area 200 pixels wide starting at x = 0, pixel 50
        // gives value 25, and valueToJava2D maps 25 back to 50.
        return datetime ? dateAxis.java2DToValue(java2DValue, area, RectangleEdge.TOP) : numberAxis.java2DToValue(java2DValue, area, RectangleEdge.TOP);
    }

    public double valueToJava2D(double value, Rectangle2D area) {
        return datetime ? dateAxis.valueToJava2D(value, area, RectangleEdge.TOP) : numberAxis.valueToJava2D(value, area, RectangleEdge.TOP);
    }

    public void configure() {
        if (datetime) dateAxis.configure();
        else numberAxis.configure();
    }

    public void addChangeListener(AxisChangeListener changeListener) {
        if (datetime) dateAxis.addChangeListener(changeListener);
        else numberAxis.addChangeListener(changeListener);
    }

    public void setAutoRange(boolean autoRange) {
        if (datetime) dateAxis.setAutoRange(autoRange);
        else numberAxis.setAutoRange(autoRange);
    }

    public void setRange(Range range) {
        if (datetime) dateAxis.setRange(range);
        else numberAxis.setRange(range);
    }

    public void setUnzoomedRange(Range range) {
        if (datetime) dateAxis.setUnzoomedRange(range);
        else numberAxis.setUnzoomedRange(range);
    }

    public void setDateFormatOverride(DateFormat formatter) {
        if (datetime) dateAxis.setDateFormatOverride(formatter);
    }

    public void setNumberFormatOverride(NumberFormat formatter) {
        if (!datetime) numberAxis.setNumberFormatOverride(formatter);
    }

    /**
     * Tick units, minor ticks and label centring only apply to dates and are silently ignored for
     * a number axis.
     */
    public void setTickUnit(DateTickUnit tickUnit) {
        if (datetime) dateAxis.setTickUnit(tickUnit);
    }

    public void setMinorTickUnit(DateTickUnit minorTickUnit) {
        if (datetime) dateAxis.setMinorTickUnit(minorTickUnit);
    }

    public void setCenterLabelsBetweenTicks(boolean center) {
        if (datetime) dateAxis.setCenterLabelsBetweenTicks(center);
    }

    public void setTickLabelFont(Font font) {
        if (datetime) dateAxis.setTickLabelFont(font);
        else numberAxis.setTickLabelFont(font);
    }

    public void setLabelFont(Font font) {
        if (datetime) dateAxis.setLabelFont(font);
        else numberAxis.setLabelFont(font);
    }

    public void setLabel(String label) {
        if (datetime) dateAxis.setLabel(label);
        else numberAxis.setLabel(label);
    }

    public void autoAdjustRange() {
        if (datetime) dateAxis.autoAdjustRange();
        else numberAxis.autoAdjustRange();
    }

    public void setDateTickMarkPosition(int calendarUnit, int dateTickMarkPosition) {
        if (datetime) dateAxis.setTickMarkPosition(calendarUnit, dateTickMarkPosition);
    }
}
