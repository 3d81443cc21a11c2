/*
 * Describes one longitudinal profile for display: a set of indexed series, each with its own name,
 * key, colour, stroke and length, placed along branch points by chainage and bounded by minimum
 * and maximum values, with update refreshing the profile for a given time.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile;

import java.awt.Color;
import java.awt.Stroke;

import nl.ixvodex.fews.gui.plugin.timeseries.api.TableSeries;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.BranchPoint;

public interface LongitudinalProfileSeries extends TableSeries {

    boolean isProfileUnreliable();

    int getSeriesCount();

    Object getSeries(int seriesIndex);

    String getSeriesName(int seriesIndex);

    Object getSeriesKey(int seriesIndex);

    Color getSeriesColor(int seriesIndex);

    Stroke getSeriesStroke(int seriesIndex);

    int getSeriesLength(int seriesIndex);

    int getSeriesLengthAtLastUpdate(int seriesIndex);

    boolean containsOnlyZeroValues(int seriesIndex);

    float getMinValue();

    float getMaxValue();

    BranchPoint[] getBranchPoints();

    AttributeDef getBranchLabelAttributeDef();

    double getChainage(int parameterIndex);

    double getChainageAtLastUpdate(int parameterIndex);

    double getTableValueAtLastUpdate(int columnIndex, int rowIndex);

    /**
     * Receives the time in milliseconds, as passed by LongitudinalProfileSeriesSets when it
     * refreshes every series.
     */
    void update(long time);
}
