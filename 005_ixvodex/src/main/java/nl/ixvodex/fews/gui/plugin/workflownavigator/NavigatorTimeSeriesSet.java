/*
 * Wraps one config time series set for the workflow navigator, together with a reference time, an
 * optional loop location set and optional preferred locations and module instances. Most getters
 * pass straight through to the wrapped set, and locations are resolved at the stored time. getId
 * builds a readable key from parameter, qualifiers, locations, module instances, time step,
 * aggregation and ensemble, and toString returns it. equals holds whenever
 * WorkflowNavigatorUtils.hasAnyCommon is true for the two descriptions. hashCode uses only
 * parameter, value type, time step, aggregation period, time series type and ensemble selection,
 * and is cached after it is first computed.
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

/**
 * Wrapper of a real time series set in the config. This wrapper adds locationset
 * information to the timeseries set.
 *
 * @see TimeSeriesSet
 */
public class NavigatorTimeSeriesSet implements ToolTipProvider, TimeSeriesDescriptionProvider {
    /**
     * Never null; both constructors reject a null set.
     */
    private final TimeSeriesSet timeSeriesSet;
    /**
     * The short constructor fills this with TIMESERIES.
     */
    private final NavigatorObjectType timeseriesType;
    /**
     * Reference time used to resolve locations in getLocations and getId, and to count the visible
     * members of the configured location set in getId.
     */
    private final long time;

    /**
     * Zero means not yet computed. A hash that itself works out to zero is recomputed on every
     * call.
     */
    private int cachedHashCode = 0;
    /**
     * Created on the first addPreferred call, so locations and module instances collect in one
     * selection. Null is reported as NONE by getTimeSeriesSelection.
     */
    private NavigatorTimeSeriesSelection timeSeriesSelection = null;
    /**
     * When set, getId shows this set and its size instead of the wrapped set's locations, and
     * getTimeSeriesSetForLoopLocations can be called.
     */
    private Locations loopLocationSet = null;

    /**
     * Creates a new NavigatorTimeSeriesSet object.
     */
    public NavigatorTimeSeriesSet(TimeSeriesSet timeSeriesSet, long time) {
        this(timeSeriesSet, NavigatorObjectType.TIMESERIES, time);
    }

    /**
     * Creates a new NavigatorTimeSeriesSet object.
     */
    public NavigatorTimeSeriesSet(TimeSeriesSet timeSeriesSet, NavigatorObjectType timeseriesType, long time) {
        this.time = time;

        if (timeSeriesSet == null) {
            throw new IllegalArgumentException("timeSeriesSet == null");
        }

        if (timeseriesType == null) {
            throw new IllegalArgumentException("timeseriesType == null");
        }

        this.timeSeriesSet = timeSeriesSet;
        this.timeseriesType = timeseriesType;
    }

    /**
     * Sets the loop locations of this timeseries set.
     */
    public void setLoopLocationSet(Locations loopLocationSet) {
        // Passing null turns this back into a non-loop set, because hasLoopLocationSet only tests
        // for null.
        this.loopLocationSet = loopLocationSet;
    }

    /**
     * Gives true if this timeseriesset is a loopset.
     */
    public boolean hasLoopLocationSet() {
        return loopLocationSet != null;
    }


    /**
     * Gives a copy of the timeseriesset for the visible loop locations.
     */
    public TimeSeriesSet getTimeSeriesSetForLoopLocations() {
        if (loopLocationSet == null) {
            throw new IllegalStateException("loopLocationSet == null. Use hasLoopLocationSet() first !");
        }
        // Uses locations visible at any time, unlike getId, which counts visible locations at the
        // stored time only.
        return timeSeriesSet.createForLocations(loopLocationSet.getVisible(Period.ANY_TIME));
    }

    /**
     * The encapsulated time series set.
     */
    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public NavigatorObjectType getTimeseriesType() {
        return timeseriesType;
    }

    public NavigatorTimeSeriesSelection getTimeSeriesSelection() {
        // Callers never get null; NONE stands for no preferences.
        if (timeSeriesSelection == null) {
            return NavigatorTimeSeriesSelection.NONE;
        } else {
            return timeSeriesSelection;
        }
    }

    public void addPreferredLocation(Location location) {
        if (timeSeriesSelection == null) {
            timeSeriesSelection = new NavigatorTimeSeriesSelection();
        }
        timeSeriesSelection.addLocation(location);
    }

    public void addPreferredModuleInstanceDescriptors(ModuleInstanceDescriptors moduleInstanceSet) {
        if (timeSeriesSelection == null) {
            timeSeriesSelection = new NavigatorTimeSeriesSelection();
        }

        timeSeriesSelection.addModuleInstanceDescriptors(moduleInstanceSet);
    }

    public void clearPreferences() {
        // Drops every preference at once; the next addPreferred call starts a fresh selection.
        timeSeriesSelection = null;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return timeSeriesSet.getModuleInstanceDescriptors();
    }

    @Override
    public Locations getLocations() {
        // Locations are taken as they are at the time given to the constructor, not at the current
        // time.
        return timeSeriesSet.getLocations(time);
    }

    public Parameter getParameter() {
        return timeSeriesSet.getParameter();
    }

    public QualifierSet getQualifierSet() {
        return timeSeriesSet.getQualifierSet();
    }

    public TimeSeriesValueType getValueType() {
        return timeSeriesSet.getValueType();
    }

    public TimeSeriesType getTimeSeriesType() {
        return timeSeriesSet.getTimeSeriesType();
    }

    public EnsembleSelection getEnsembleSelection() {
        return timeSeriesSet.getEnsembleSelection();
    }

    public TimeStep getTimeStep() {
        return timeSeriesSet.getTimeStep();
    }

    public RelativePeriod getAggregationPeriod() {
        return timeSeriesSet.getAggregationPeriod();
    }

    public String getToolTip() {
        return null;
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    public Object getId() {
        // If the parts print as H, L1, M and 1h, with no qualifiers, a single location, one module
        // instance, no aggregation and no ensemble, the result is "H;L1;M;1h".
        StringBuilder sb = new StringBuilder(16);
        sb.append(timeSeriesSet.getParameter());

        if (timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
            sb.append(";" + timeSeriesSet.getQualifierSet().toString());
        }

        // The location part is chosen in this order: the loop set with its size, a single
        // location, the configured location set with its count of visible locations, "<empty>", or
        // else the first location followed by "...".
        if (loopLocationSet != null) {
            sb.append(";" + loopLocationSet + " (" + loopLocationSet.size() + ")");
        } else if (timeSeriesSet.getLocations(time).size() == 1) {
            sb.append(";" + timeSeriesSet.getLocations(time).get(0));
        } else if (timeSeriesSet.getLocationSet() != null) {
            sb.append(";" + timeSeriesSet.getLocationSet() + " (" +
                    timeSeriesSet.getLocationSet().getVisible(Period.create(time)).size() + ")");
        } else if (timeSeriesSet.getLocations(time).isEmpty()) {
            sb.append(";<empty>");
        } else {
            sb.append(";" + timeSeriesSet.getLocations(time).get(0) + "...");
        }

        // With several module instances, only the first is shown, followed by "...".
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            sb.append(";" + timeSeriesSet.getModuleInstanceDescriptors().get(0));
        } else {
            sb.append(";" + timeSeriesSet.getModuleInstanceDescriptors().get(0) + "...");
        }

        sb.append(";" + timeSeriesSet.getTimeStep());

        // NEVER means no aggregation. Any other period adds only the marker "aggr", not its
        // length.
        if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER) {
            sb.append(";aggr");
        }

        if (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.NONE) {
            sb.append(";" + timeSeriesSet.getEnsembleSelection());
        }

        return sb.toString();
    }

    /**
     * Checks if the locations of this set have any common
     * locations with these of the other set.
     */
    public boolean hasAnyCommonLocation(Object other) {
        // Objects that are not description providers, null included, never share locations.
        if (!(other instanceof TimeSeriesDescriptionProvider)) {
            return false;
        }

        return RegionConfigUtils.hasAnyCommon(getLocations(), ((TimeSeriesDescriptionProvider) other).getLocations());
    }

    /**
     * Equal when WorkflowNavigatorUtils#hasAnyCommon holds for both descriptions.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TimeSeriesDescriptionProvider)) {
            return false;
        }

        // Any TimeSeriesDescriptionProvider can compare equal, not only another
        // NavigatorTimeSeriesSet.
        return WorkflowNavigatorUtils.hasAnyCommon(this, ((TimeSeriesDescriptionProvider) obj));
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashCodeVal = cachedHashCode;
        if (hashCodeVal != 0) {
            return hashCodeVal;
        }

        int hash = hashCodeVal;

        // Each field is folded in with multiplier 29. Locations, qualifiers and module instances
        // play no part in the hash.
        hash = 29 * hash + timeSeriesSet.getParameter().hashCode();
        hash = 29 * hash + timeSeriesSet.getValueType().hashCode();
        hash = 29 * hash + timeSeriesSet.getTimeStep().hashCode();
        hash = 29 * hash + timeSeriesSet.getAggregationPeriod().hashCode();
        hash = 29 * hash + timeSeriesSet.getTimeSeriesType().hashCode();
        hash = 29 * hash + timeSeriesSet.getEnsembleSelection().hashCode();

        cachedHashCode = hash;

        return hash;
    }
}
