/*
 * Contract for a pluggable chart panel. It is initialised with a set of time series arrays and
 * given the current time through setTime or update. Setters control its title, legend, fonts and
 * date format, and it reports the colour it uses for each array. It extends Disposable.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;

import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Interface for custom forecast viewer chart implementations.
 */
public interface CustomChartBean extends Disposable {

    public void setTime(long currentTime);

    public void init(TimeSeriesArrays timeSeriesArrays);

    public void update(long currentTime);

    public void setDateFormat(final FastDateFormat dateFormat);

    void setDatumLocal(boolean datumLocal);

    public void setVerticalLegend(boolean verticalLegend);

    public void setLegendVisible(boolean legendVisible);

    public void setTitle(String title);

    public void setLegendFont(Font legendFont);

    public void setAxisTitleFont(Font axisTitleFont);

    public void setBottomTitleFont(Font bottomTitleFont);

    public void setTickLabelFont(Font tickLabelFont);

    public void setBottomTitle(String bottomTitle);

    public Color getTimeSeriesArrayColor(TimeSeriesArray array);
}
