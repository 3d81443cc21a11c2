/*
 * Wraps a lookup-table series for a list, with toString producing its display name through
 * LookupTableDisplayUtils, optionally including the location.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class LookupTableListItem
{
    private final TimeSeriesArray array;
    private final boolean showLocation;
    private final RegionParameters parameters;

    public LookupTableListItem(final TimeSeriesArray array, final boolean showLocation, final RegionParameters parameters)
    {
        this.array = array;
        this.showLocation = showLocation;
        this.parameters = parameters;
    }

    public TimeSeriesArray getTimeSeriesArray()
    {
        return array;
    }

    /**
     * The name is rebuilt on each call from the stored array and parameters.
     */
    public String toString()
    {
        return LookupTableDisplayUtils.getLookupTableName(array, parameters, showLocation);
    }
}
