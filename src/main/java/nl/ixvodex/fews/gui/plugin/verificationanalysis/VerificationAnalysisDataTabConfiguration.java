/*
 * Holds the settings of one data tab of the verification analysis display. These are its name and
 * filter selections, a time series set and a connected set with a matching attribute id, the
 * column definitions for each set, count and max columns, a date format and a TimeSeriesSets
 * value. The constructor stores every argument as given, and each getter returns that same
 * reference. Arrays are never copied, so a change made to an array through one caller is seen by
 * every other holder.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.FloodLocationValuePropertyCountColumn;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.FloodLocationValuePropertyMaxColumn;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab.VerificationAnalysisDisplayDataColumn;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.FastDateFormat;

public class VerificationAnalysisDataTabConfiguration
{
    private final String name;
    private final VerificationAnalysisDisplay.FilterSelection[] filterSelections;
    private final TimeSeriesSet timeSeriesSet;
    private final TimeSeriesSet connectedTimeSeriesSet;
    private final String matchingAttributeId;
    private final VerificationAnalysisDisplayDataColumn[] valuePropertyColumns;
    private final FloodLocationValuePropertyCountColumn[] countColumns;
    private final FloodLocationValuePropertyMaxColumn[] maxColumns;
    private final VerificationAnalysisDisplayDataColumn[] connectedValuePropertyColumns;
    private final FastDateFormat dateFormat;
    private final TimeSeriesSets tsdTimeSeriesSets;

    /**
     * No argument is checked, so any of them may be null, and the matching getter then returns
     * null.
     */
    public VerificationAnalysisDataTabConfiguration(String name,
                                                    VerificationAnalysisDisplay.FilterSelection[] filterSelections,
                                                    TimeSeriesSet timeSeriesSet,
                                                    TimeSeriesSet connectedTimeSeriesSet,
                                                    String matchingAttributeId, VerificationAnalysisDisplayDataColumn[] valuePropertyColumns,
                                                    FloodLocationValuePropertyCountColumn[] countColumns,
                                                    FloodLocationValuePropertyMaxColumn[] maxColumns,
                                                    VerificationAnalysisDisplayDataColumn[] connectedValuePropertyColumns,
                                                    FastDateFormat dateFormat, TimeSeriesSets tsdTimeSeriesSets)
    {
        this.name = name;
        this.filterSelections = filterSelections;
        this.timeSeriesSet = timeSeriesSet;
        this.connectedTimeSeriesSet = connectedTimeSeriesSet;
        this.matchingAttributeId = matchingAttributeId;
        this.valuePropertyColumns = valuePropertyColumns;
        this.countColumns = countColumns;
        this.maxColumns = maxColumns;
        this.connectedValuePropertyColumns = connectedValuePropertyColumns;
        this.dateFormat = dateFormat;
        this.tsdTimeSeriesSets = tsdTimeSeriesSets;
    }

    public String getName()
    {
        return name;
    }

    public TimeSeriesSet getTimeSeriesSet()
    {
        return timeSeriesSet;
    }

    public VerificationAnalysisDisplayDataColumn[] getValuePropertyColumns()
    {
        return valuePropertyColumns;
    }

    public VerificationAnalysisDisplayDataColumn[] getConnectedValuePropertyColumns()
    {
        return connectedValuePropertyColumns;
    }

    /**
     * Returns the filterSelections array, although the getter is named after attribute
     * definitions.
     */
    public VerificationAnalysisDisplay.FilterSelection[] getFilterAttributeDef()
    {
        return filterSelections;
    }

    public FloodLocationValuePropertyCountColumn[] getCountColumns()
    {
        return countColumns;
    }

    public FloodLocationValuePropertyMaxColumn[] getMaxColumns()
    {
        return maxColumns;
    }

    public FastDateFormat getDateFormat()
    {
        return dateFormat;
    }

    public TimeSeriesSet getConnectedTimeSeriesSet()
    {
        return connectedTimeSeriesSet;
    }

    public String getMatchingAttributeId()
    {
        return matchingAttributeId;
    }

    public TimeSeriesSets getTsdTimeSeriesSets()
    {
        return tsdTimeSeriesSets;
    }
}
