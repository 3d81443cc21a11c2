/*
 * Wraps a region config TimeSeriesSet so it can be shown as a workflow navigator node, pairing it
 * with a navigator type and a fixed time at which its locations are resolved. Callers may attach a
 * loop location set, which changes both the label text and the set returned by
 * getTimeSeriesSetForLoopLocations. They may also add preferred locations and module instance
 * descriptors, which are collected in a NavigatorTimeSeriesSelection created on first use. getId
 * builds the readable label that toString returns. equals defers to WorkflowNavigatorUtils, and
 * hashCode uses only the parameter, value type, time step, aggregation period, time series type
 * and ensemble selection.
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

public final class NavigatorTimeSeriesSet implements ToolTipProvider, TimeSeriesDescriptionProvider {

    private final TimeSeriesSet timeSeriesSet;
    private final NavigatorObjectType timeseriesType;
    /**
     * The moment passed to timeSeriesSet.getLocations and to Period.create in getId, so location
     * results describe the set as it is at this time.
     */
    private final long time;

    /**
     * Zero means the hash has not been computed yet; hashCode fills it in on first use.
     */
    private int cachedHashCode = 0;
    /**
     * Null until a preference is added; in that state getTimeSeriesSelection returns NONE.
     */
    private NavigatorTimeSeriesSelection timeSeriesSelection = null;
    private Locations loopLocationSet = null;

    public NavigatorTimeSeriesSet(final TimeSeriesSet set, final long time) {
        // Uses TIMESERIES as the navigator type.
        this(set, NavigatorObjectType.TIMESERIES, time);
    }

    public NavigatorTimeSeriesSet(final TimeSeriesSet timeSeriesSet, final NavigatorObjectType timeseriesType, final long time) {
        this.time = time;
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");
        if (timeseriesType == null) throw new IllegalArgumentException("timeseriesType == null");
        this.timeSeriesSet = timeSeriesSet;
        this.timeseriesType = timeseriesType;
    }

    /**
     * Sets the <code>Locations</code> instance that is used to create the timeseries set
     * returned by {@link #getTimeSeriesSetForLoopLocations()}.
     *
     * @param loopLocationSet Selected subset of region config locations
     */
    public void setLoopLocationSet(final Locations loopLocationSet) {
        this.loopLocationSet = loopLocationSet;
    }

    public boolean hasLoopLocationSet() {
        return loopLocationSet != null;
    }

    public TimeSeriesSet getTimeSeriesSetForLoopLocations() {
        // Requires hasLoopLocationSet() to be true. Unlike getLocations, it takes the loop
        // locations visible at any time, not only those visible at the stored time.
        if (loopLocationSet == null) throw new IllegalStateException("loopLocationSet == null. Use hasLoopLocationSet() first !");
        return timeSeriesSet.createForLocations(loopLocationSet.getVisible(Period.ANY_TIME));
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public NavigatorObjectType getTimeseriesType() {
        return timeseriesType;
    }

    public NavigatorTimeSeriesSelection getTimeSeriesSelection() {
        // Never returns null: NONE is returned when no preference has been added, and again after
        // clearPreferences.
        return timeSeriesSelection == null ? NavigatorTimeSeriesSelection.NONE : timeSeriesSelection;
    }

    public void addPreferredLocation(final Location location) {
        // The selection is created on the first preference, so later additions collect in the same
        // object until clearPreferences drops it.
        if (timeSeriesSelection == null) timeSeriesSelection = new NavigatorTimeSeriesSelection();
        timeSeriesSelection.addLocation(location);
    }

    public void addPreferredModuleInstanceDescriptors(final ModuleInstanceDescriptors descriptors) {
        if (timeSeriesSelection == null) timeSeriesSelection = new NavigatorTimeSeriesSelection();
        timeSeriesSelection.addModuleInstanceDescriptors(descriptors);
    }

    public void clearPreferences() {
        timeSeriesSelection = null;
    }

    @Override
    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return timeSeriesSet.getModuleInstanceDescriptors();
    }

    @Override
    public Locations getLocations() {
        // Resolved at the stored time, so wrappers around the same set with different times can
        // report different locations.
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

    @Override
    public String getToolTip() {
        // Provides no tooltip text for these nodes.
        return null;
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    /**
     * Builds a semicolon-separated label in this order: the parameter; the qualifier set unless it
     * is NONE; a location part; a module instance descriptor part; the time step; then ;aggr
     * unless the aggregation period is NEVER, and the ensemble selection unless it is NONE. For
     * the location part, the first of these that applies is used: the loop set with its size, a
     * single location, the named location set with its count visible at the stored time, <empty>,
     * or the first location followed by "...". Example: parameter P, no qualifiers, loop set S
     * with 3 locations, one descriptor D and time step T give P;S (3);D;T.
     */
    public Object getId() {
        final StringBuilder builder = new StringBuilder(16);
        builder.append(timeSeriesSet.getParameter());
        // QualifierSet.NONE, RelativePeriod.NEVER and EnsembleSelection.NONE are compared by
        // reference with !=, not with equals.
        if (timeSeriesSet.getQualifierSet() != QualifierSet.NONE) builder.append(";" + timeSeriesSet.getQualifierSet().toString());
        if (loopLocationSet != null)
            builder.append(";" + loopLocationSet + " (" + loopLocationSet.size() + ")");
        else if (timeSeriesSet.getLocations(time).size() == 1)
            builder.append(";" + timeSeriesSet.getLocations(time).get(0));
        else if (timeSeriesSet.getLocationSet() != null)
            builder.append(";" + timeSeriesSet.getLocationSet() + " (" + timeSeriesSet.getLocationSet().getVisible(Period.create(time)).size() + ")");
        else if (timeSeriesSet.getLocations(time).isEmpty())
            builder.append(";<empty>");
        else
            builder.append(";" + timeSeriesSet.getLocations(time).get(0) + "...");
        // When there are several descriptors, the label shows only the first, followed by "...".
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            builder.append(";" + timeSeriesSet.getModuleInstanceDescriptors().get(0));
        } else {
            builder.append(";" + timeSeriesSet.getModuleInstanceDescriptors().get(0) + "...");
        }
        builder.append(";" + timeSeriesSet.getTimeStep());
        if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER) builder.append(";aggr");
        if (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.NONE) builder.append(";" + timeSeriesSet.getEnsembleSelection());
        return builder.toString();
    }

    public boolean hasAnyCommonLocation(final Object o) {
        if (!(o instanceof TimeSeriesDescriptionProvider)) return false;
        // Anything that is not a TimeSeriesDescriptionProvider has no common location. Otherwise
        // this side's locations at the stored time are compared with the other side's getLocations
        // result.
        return RegionConfigUtils.hasAnyCommon(getLocations(), ((TimeSeriesDescriptionProvider) o).getLocations());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof TimeSeriesDescriptionProvider)) return false;
        // WorkflowNavigatorUtils.hasAnyCommon decides equality for the two providers; the fields
        // are not compared directly here.
        return WorkflowNavigatorUtils.hasAnyCommon(this, (TimeSeriesDescriptionProvider) o);
    }

    @Override
    public int hashCode() {
        // Locations, qualifiers and module instance descriptors are left out of the hash. If the
        // computed hash is exactly zero it is not kept, so it is computed again on every call.
        int hash = cachedHashCode;
        if (hash != 0) return hash;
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
