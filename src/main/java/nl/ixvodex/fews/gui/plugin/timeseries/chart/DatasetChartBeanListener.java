package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;

/**
 * Interface for the DatasetChartBeanListener.
 */

public interface DatasetChartBeanListener {

    /**
     * Supplies the chart title, axis captions and per-series colours; either tool tip generator
     * below may be null.
     */
    String getChartTitle();

    String getXAxisCaption();

    String getLeftYAxisCaption();

    Color getSeriesColor(Comparable series);

    /**
     * Returns the optional category tool tip generator that is used both for rendering the charting and for providing the
     * tool tip to the user.
     */
    CategoryToolTipGenerator getCategoryToolTipGenerator();

    /**
     * Returns the optional xy tool tip generator that is used both for rendering the charting and for providing the tool tip
     * to the user.
     */
    XYToolTipGenerator getXYToolTipGenerator();

}
