/*
 * Declares what a period value applier receives: an owner frame, an edit type, a table bean and a
 * selected period through setters, plus callbacks with the time, value and array of a single or
 * double click on a series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.api;

import java.awt.Frame;

import nl.ixvodex.fews.gui.plugin.slide.CustomEditType;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Interface for apply period value implementations.
 *
 *
 */
public interface PeriodValueApplier {


    void setOwner(Frame frame);

    void setCustomEditType(CustomEditType customEditType);

    void setTimeSeriesTableBean(TimeSeriesTableBean timeSeriesTableBean);

    void setSelectedPeriod(final Period selectedPeriod);

    void seriesClicked(long clickedTimeMillis, float value, final TimeSeriesArray timeSeriesArray);

    void seriesDoubleClicked(long clickedTimeMillis, float value, final TimeSeriesArray timeSeriesArray);
}
