/*
 * Wraps a configured time series set together with a navigator node type and a time value;
 * getLocations and getId query the set's locations at that time. Two optional pieces of state can
 * be added. A loop location set changes the id text and enables a copy of the set limited to those
 * locations. A preference selection is created on the first add and reported as NONE while absent.
 * Equality is delegated to WorkflowNavigatorUtils.hasAnyCommon, while the hash is cached.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfigUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ToolTipProvider;
import nl.ixvodex.util.timeseries.TimeStep;

public class NavigatorTimeSeriesSet implements ToolTipProvider, TimeSeriesDescriptionProvider
{
    private final TimeSeriesSet timeSeriesSet;
    private final NavigatorObjectType timeseriesType;
    private final long time;
    /**
     * Zero means not yet computed; hashCode fills it on its first call.
     */
    private int cachedHashCode = 0;
    /**
     * Null until the first addPreferred call and again after clearPreferences;
     * getTimeSeriesSelection maps null to NONE.
     */
    private NavigatorTimeSeriesSelection timeSeriesSelection = null;
    private Locations loopLocationSet = null;

    public NavigatorTimeSeriesSet( final TimeSeriesSet timeSeriesSet, final long time )
    {
        this( timeSeriesSet, NavigatorObjectType.TIMESERIES, time );
    }

    public NavigatorTimeSeriesSet( final TimeSeriesSet timeSeriesSet, final NavigatorObjectType timeseriesType, final long time )
    {
        this.time = time;
        // The set and the type are both required; a null for either one throws
        // IllegalArgumentException.
        if( timeSeriesSet == null )
        {
            throw new IllegalArgumentException( "timeSeriesSet == null" );
        }
        if( timeseriesType == null )
        {
            throw new IllegalArgumentException( "timeseriesType == null" );
        }
        this.timeSeriesSet = timeSeriesSet;
        this.timeseriesType = timeseriesType;
    }

    public void setLoopLocationSet( final Locations loopLocationSet )
    {
        this.loopLocationSet = loopLocationSet;
    }

    public boolean hasLoopLocationSet()
    {
        return loopLocationSet != null;
    }

    /**
     * Without a loop set this throws IllegalStateException, so call hasLoopLocationSet first. The
     * copy uses the locations visible at any time, not only those at this node's time.
     */
    public TimeSeriesSet getTimeSeriesSetForLoopLocations()
    {
        if( loopLocationSet == null )
        {
            throw new IllegalStateException( "loopLocationSet == null. Use hasLoopLocationSet() first !" );
        }

        return timeSeriesSet.createForLocations( loopLocationSet.getVisible( Period.ANY_TIME ) );
    }

    public TimeSeriesSet getTimeSeriesSet()
    {
        return timeSeriesSet;
    }

    public NavigatorObjectType getTimeseriesType()
    {
        return timeseriesType;
    }

    /**
     * Never returns null; without preferences it returns the shared NONE.
     */
    public NavigatorTimeSeriesSelection getTimeSeriesSelection()
    {
        if( timeSeriesSelection == null )
        {
            return NavigatorTimeSeriesSelection.NONE;
        }
        return timeSeriesSelection;
    }

    /**
     * Creates a private selection on first use, so the shared NONE instance is never changed.
     */
    public void addPreferredLocation( final Location location )
    {
        if( timeSeriesSelection == null )
        {
            timeSeriesSelection = new NavigatorTimeSeriesSelection();
        }
        timeSeriesSelection.addLocation( location );
    }

    public void addPreferredModuleInstanceDescriptors( final ModuleInstanceDescriptors moduleInstanceDescriptors )
    {
        if( timeSeriesSelection == null )
        {
            timeSeriesSelection = new NavigatorTimeSeriesSelection();
        }
        timeSeriesSelection.addModuleInstanceDescriptors( moduleInstanceDescriptors );
    }

    public void clearPreferences()
    {
        timeSeriesSelection = null;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors()
    {
        return timeSeriesSet.getModuleInstanceDescriptors();
    }

    public Locations getLocations()
    {
        return timeSeriesSet.getLocations( time );
    }

    public Parameter getParameter()
    {
        return timeSeriesSet.getParameter();
    }

    public QualifierSet getQualifierSet()
    {
        return timeSeriesSet.getQualifierSet();
    }

    public TimeSeriesValueType getValueType()
    {
        return timeSeriesSet.getValueType();
    }

    public TimeSeriesType getTimeSeriesType()
    {
        return timeSeriesSet.getTimeSeriesType();
    }

    public EnsembleSelection getEnsembleSelection()
    {
        return timeSeriesSet.getEnsembleSelection();
    }

    public TimeStep getTimeStep()
    {
        return timeSeriesSet.getTimeStep();
    }

    public RelativePeriod getAggregationPeriod()
    {
        return timeSeriesSet.getAggregationPeriod();
    }

    @Override public String getToolTip()
    {
        return null;
    }

    @Override public String toString()
    {
        return getId().toString();
    }

    /**
     * Builds a semicolon-separated text from the parameter, any qualifiers, a location part, the
     * module instance, the time step, "aggr" when an aggregation period is set, and the ensemble
     * selection when it is not NONE. For example, parameter P, no qualifiers, one location L, one
     * module instance M, time step T and no aggregation or ensemble give "P;L;M;T".
     */
    public Object getId()
    {
        final StringBuilder builder = new StringBuilder( 16 );

        builder.append( timeSeriesSet.getParameter() );
        if( timeSeriesSet.getQualifierSet() != QualifierSet.NONE )
            builder.append( ";" + timeSeriesSet.getQualifierSet().toString() );

        // The first matching case wins: the loop set with its size, a single location, the
        // location set with its count visible at this node's time, "<empty>", or the first of
        // several locations followed by "...".
        if( loopLocationSet != null )
        {
            builder.append( ";" + loopLocationSet + " (" + loopLocationSet.size() + ")" );
        }
        else if( timeSeriesSet.getLocations( time ).size() == 1 )
        {
            builder.append( ";" + timeSeriesSet.getLocations( time ).get( 0 ) );
        }
        else if( timeSeriesSet.getLocationSet() != null )
        {
            builder.append( ";" + timeSeriesSet.getLocationSet() + " (" + timeSeriesSet.getLocationSet().getVisible( Period.create( time ) ).size() + ")" );
        }
        else if( timeSeriesSet.getLocations( time ).isEmpty() )
        {
            builder.append( ";<empty>" );
        }
        else
        {
            builder.append( ";" + timeSeriesSet.getLocations( time ).get( 0 ) + "..." );
        }

        if( timeSeriesSet.getModuleInstanceDescriptors().size() == 1 )
            builder.append( ";" + timeSeriesSet.getModuleInstanceDescriptors().get( 0 ) );
        else
            builder.append( ";" + timeSeriesSet.getModuleInstanceDescriptors().get( 0 ) + "..." );
        builder.append( ";" + timeSeriesSet.getTimeStep() );
        if( timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER )
            builder.append( ";" + "aggr" );
        if( timeSeriesSet.getEnsembleSelection() != EnsembleSelection.NONE )
            builder.append( ";" + timeSeriesSet.getEnsembleSelection() );

        return builder.toString();
    }

    public boolean hasAnyCommonLocation( final Object other )
    {
        if( !( other instanceof TimeSeriesDescriptionProvider ) )
        {
            return false;
        }
        return RegionConfigUtils.hasAnyCommon( getLocations(), ( ( TimeSeriesDescriptionProvider )other ).getLocations() );
    }

    /**
     * After the identity, null and type checks, the result comes from
     * WorkflowNavigatorUtils.hasAnyCommon. Any TimeSeriesDescriptionProvider, not only this class,
     * passes the type check.
     */
    @Override public boolean equals( final Object other )
    {
        if( this == other )
        {
            return true;
        }

        if( other == null )
        {
            return false;
        }

        if( !( other instanceof TimeSeriesDescriptionProvider ) )
        {
            return false;
        }

        return WorkflowNavigatorUtils.hasAnyCommon( this, ( TimeSeriesDescriptionProvider )other );
    }

    /**
     * Locations, module instances, qualifiers and the loop set are left out of the hash, so sets
     * that differ only in those share a hash, and equals decides between them. A computed value of
     * 0 is recomputed on every call.
     */
    @Override public int hashCode()
    {
        if( cachedHashCode != 0 )
        {
            return cachedHashCode;
        }
        // cachedHashCode is 0 on this path, so the first term is just the parameter's hash. Each
        // later property is folded in as hash * 29 + property hash, with int overflow wrapping
        // around.
        int hashCode = 29 * cachedHashCode + timeSeriesSet.getParameter().hashCode();
        hashCode = hashCode * 29 + timeSeriesSet.getValueType().hashCode();
        hashCode = hashCode * 29 + timeSeriesSet.getTimeStep().hashCode();
        hashCode = hashCode * 29 + timeSeriesSet.getAggregationPeriod().hashCode();
        hashCode = hashCode * 29 + timeSeriesSet.getTimeSeriesType().hashCode();
        hashCode = hashCode * 29 + timeSeriesSet.getEnsembleSelection().hashCode();
        cachedHashCode = hashCode;

        return hashCode;
    }
}
