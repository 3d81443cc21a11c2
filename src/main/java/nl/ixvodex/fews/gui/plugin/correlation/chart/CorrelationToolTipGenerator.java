/*
 * Builds tooltip text for points of the correlation chart. For a CorrelationChartModel it joins
 * the event date, the x and y values in the configured number formats and the event's travel time
 * text into one line. The no-argument constructor uses the default-locale number format for both
 * axes, and equals compares the two formats.
 */
package nl.ixvodex.fews.gui.plugin.correlation.chart;

import java.io.Serializable;
import java.text.NumberFormat;

import nl.ixvodex.fews.system.plugin.correlation.EventItem;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

public class CorrelationToolTipGenerator implements XYToolTipGenerator, Serializable
{
    private NumberFormat xFormat;
    private NumberFormat yFormat;

    public CorrelationToolTipGenerator()
    {
        this(NumberFormat.getNumberInstance(), NumberFormat.getNumberInstance());
    }

    public CorrelationToolTipGenerator(NumberFormat xFormat, NumberFormat yFormat)
    {
        this.xFormat = xFormat;
        this.yFormat = yFormat;
    }

    public NumberFormat getXFormat()
    {
        return this.xFormat;
    }

    public NumberFormat getYFormat()
    {
        return this.yFormat;
    }

    public String generateToolTip(XYDataset data, int series, int item)
    {

        // Series 0 is the equation line of CorrelationChartModel, so its points get no tooltip.
        if (series == 0) return null;

        StringBuffer result = new StringBuffer();
        // Any other dataset type yields an empty string, not null.
        if (data instanceof CorrelationChartModel)
        {
            CorrelationChartModel correlationChartModel = (CorrelationChartModel) data;
            EventItem seriesEvent = correlationChartModel.getSeriesEvent(series, item);

            result.append("date: ");
            result.append(seriesEvent.getMyDate());
            result.append(", x: ");
            Number x = data.getX(series, item);
            result.append(xFormat.format(x));
            Number y = data.getY(series, item);
            result.append(", y: ");
            // A missing y value is written as the text " null", leading space included, and is not
            // passed to the formatter.
            if (y != null) //this can be null
                result.append(yFormat.format(y));
            else
                result.append(" null");

            result.append(", travel time: ");
            result.append(seriesEvent.getMyTravelTimeText());
        }

        return result.toString();
    }

    public boolean equals(Object o)
    {
        if (o == null) return false;

        if (o == this) return true;

        if (o instanceof CorrelationToolTipGenerator)
        {
            CorrelationToolTipGenerator generator = (CorrelationToolTipGenerator) o;
            return this.xFormat.equals(generator.getXFormat()) && this.yFormat.equals(generator.getYFormat());
        }
        return false;
    }

}
