/*
 * Builds an axis with one unit-wide band per time series, and its range is fixed at 0 to the
 * number of series. Each band gets major ticks without text at its edges, inset by half the bar
 * margin, plus a minor tick at its centre carrying "location - parameter". The labels are assigned
 * in reverse, so band 0 shows the last series and the top band shows the first.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * NumberAxis that generates a label per time series for horizontal color code bars
 */
public class HorizontalColorCodeNumberAxis extends NumberAxis {
    private final String[] labels;
    private final double barMargin;

    public HorizontalColorCodeNumberAxis(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, double barMargin) {
        super(null);
        this.barMargin = barMargin;
        // Labels are built once here, so later changes to the series are not reflected on the
        // axis.
        labels = new String[timeSeriesArrays.size()];
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
            labels[i] = header.getLocation().getShortName() + " - " + header.getParameter().getShortName();
        }
    }

    /**
     * For two series with barMargin 0.2, band 0 gets major ticks at 0.1 and 0.9 and a label at 0.5
     * showing labels[1]. Band 1 gets major ticks at 1.1 and 1.9 and a label at 1.5 showing
     * labels[0]. With barMargin 0, the loop adds only major ticks at 0 and 1, and the tick after
     * the loop closes the last band at 2.
     */
    public List refreshTicks(Graphics2D g2, AxisState axisState, Rectangle2D dataArea, RectangleEdge edge) {
        List ticks = new ArrayList();
        for (int i = 0; i < labels.length; i++) {
            NumberTick majorTick = new NumberTick(TickType.MAJOR, i + barMargin / 2, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0);
            ticks.add(majorTick);
            NumberTick label = new NumberTick(TickType.MINOR, i + .5, labels[labels.length - 1 - i], TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0);
            ticks.add(label);
            if (barMargin > 0) {
                majorTick = new NumberTick(TickType.MAJOR, i + 1 - barMargin / 2, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0);
                ticks.add(majorTick);
            }
        }
        if (barMargin == 0) {
            NumberTick majorTick = new NumberTick(TickType.MAJOR, labels.length, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0);
            ticks.add(majorTick);
        }
        return ticks;
    }

    /**
     * The range ignores the data and always spans the series count; with no series it is 0 to 0.
     */
    public Range getRange() {
        return new Range(0, labels.length);
    }

    @Override
    public void setLabel(String label) {
        // Never forwards to the superclass, so the axis label stays null. A non-empty label fails
        // the assertion when assertions are enabled and is otherwise silently dropped.
        if (label == null || label.isEmpty()) {
            // ignore empty label
        } else {
            assert false;
        }
    }

}
