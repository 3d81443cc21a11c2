/*
 * Header for a lookup table: the inherited header describes the y axis, and a second header
 * describes the x axis, from which the x location and parameter ids are read.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;

public class LookupTableHeader extends FewsTimeSeriesHeader
{
    private final FewsTimeSeriesHeader xAxisHeader;

    public LookupTableHeader(final FewsTimeSeriesHeader header, final FewsTimeSeriesHeader xAxisHeader)
    {
        super(header);
        this.xAxisHeader = xAxisHeader;
    }

    public String getYLocationId()
    {
        return getLocationId();
    }

    public String getXLocationId()
    {
        return xAxisHeader.getLocationId();
    }

    public String getYParameterId()
    {
        return getParameterId();
    }

    public String getXParameterId()
    {
        return xAxisHeader.getParameterId();
    }

    @Override
    public String toString()
    {
        return super.toString() + " LookupTable";
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Equality adds only the type check to the inherited comparison; the x-axis header is not
        // compared.
        if(!super.equals(obj))
            return false;

        if(!(obj instanceof LookupTableHeader))
            return false;

        return true;
    }
}
