/*
 * Adapts one stored time series header to the TimeSeriesDescriptionProvider interface, so it can
 * be described and compared like a configured time series set. Each getter reads the wrapped
 * header on demand. The single module instance descriptor is wrapped in a one-element list, and
 * the location is turned into a Locations list.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfigUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.timeseries.TimeStep;

public class NavigatorTimeSeriesHeader implements TimeSeriesDescriptionProvider
{
    private final FewsTimeSeriesHeader header;

    public NavigatorTimeSeriesHeader( final FewsTimeSeriesHeader header )
    {
        this.header = header;
    }

    /**
     * The id is the header's own toString text; nothing is cached, so it is rebuilt on every call.
     */
    public String getId()
    {
        return header.toString();
    }

    public Location getLocation()
    {
        return header.getLocation();
    }

    /**
     * The header holds one descriptor, so the result always has exactly one element, built from a
     * fresh array on each call.
     */
    public ModuleInstanceDescriptors getModuleInstanceDescriptors()
    {
        return ModuleInstanceUtils.asList( new ModuleInstanceDescriptor[]{ header.getModuleInstanceDescriptor() } );
    }

    public Locations getLocations()
    {
        return LocationUtils.asList( (UnmodifiableList<Location>)header.getLocation() );
    }

    public Parameter getParameter()
    {
        return header.getParameter();
    }

    public QualifierSet getQualifierSet()
    {
        return header.getQualifierSet();
    }

    public TimeSeriesValueType getValueType()
    {
        return header.getTimeSeriesSet().getValueType();
    }

    public TimeSeriesType getTimeSeriesType()
    {
        return header.getTimeSeriesType();
    }

    public EnsembleSelection getEnsembleSelection()
    {
        // The header names one ensemble member, and toSelection turns it into the
        // EnsembleSelection type the interface expects.
        return header.getEnsembleMember().toSelection();
    }

    public TimeStep getTimeStep()
    {
        return header.getTimeStep();
    }

    public RelativePeriod getAggregationPeriod()
    {
        return header.getAggregationPeriod();
    }

    /**
     * Returns false for null and for any object that is not a TimeSeriesDescriptionProvider,
     * because instanceof fails on both. Otherwise both location lists go to
     * RegionConfigUtils.hasAnyCommon.
     */
    public boolean hasAnyCommonLocation( final Object other )
    {
        if( !( other instanceof TimeSeriesDescriptionProvider ) )
        {
            return false;
        }
        return RegionConfigUtils.hasAnyCommon( getLocations(), ( ( TimeSeriesDescriptionProvider )other ).getLocations() );
    }
}
