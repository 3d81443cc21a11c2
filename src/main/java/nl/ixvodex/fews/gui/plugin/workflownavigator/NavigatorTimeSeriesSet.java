/*
 * Wraps a configured time series set, together with the navigator type it is shown as, so it can
 * serve as a node or key in the navigator. getId and toString build a compact label from the
 * parameter, qualifiers, the first location and first module instance, the time step, aggregation
 * and ensemble. equals treats two sets as the same when all their scalar properties match and
 * their location lists, and their module instance lists, share at least one element. hashCode
 * therefore uses only the scalar properties and leaves out locations and module instances, and it
 * caches the result.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfigUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.RelativePeriod;

public class NavigatorTimeSeriesSet implements ToolTipProvider {
    private final TimeSeriesSet timeSeriesSet;
    private final NavigatorObjectType timeseriesType;
    /**
     * Zero means "not computed yet". A set whose real hash is 0 is recomputed on every call, but
     * the result stays correct.
     */
    private transient int cachedHashCode = 0;

    public NavigatorTimeSeriesSet(TimeSeriesSet timeSeriesSet) {
        // Defaults the navigator type to TIMESERIES.
        this(timeSeriesSet, NavigatorObjectType.TIMESERIES);
    }

    public NavigatorTimeSeriesSet(TimeSeriesSet timeSeriesSet, NavigatorObjectType timeseriesType) {
        if (timeSeriesSet == null) {
            throw new IllegalArgumentException("timeSeriesSet == null");
        }
        if (timeseriesType == null) {
            throw new IllegalArgumentException("timeseriesType == null");
        }
        this.timeSeriesSet = timeSeriesSet;
        this.timeseriesType = timeseriesType;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public NavigatorObjectType getTimeseriesType() {
        return timeseriesType;
    }

    public String getToolTipText() {
        return null;
    }

    public String toString() {
        return getId().toString();
    }

    /**
     * Builds the label part by part. For example, parameter H, no qualifiers, locations [A, B],
     * one module instance M, a time step printed as T, no aggregation and ensemble E with members
     * 0 to 9 gives "H;A...;M;T;E(0-9)". The location and module instance lists must each hold at
     * least one element, because get(0) is read whenever the size is not exactly 1.
     */
    public Object getId() {
        StringBuilder s = new StringBuilder(16);
        s.append(timeSeriesSet.getParameter());
        if(timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
            s.append(";"+timeSeriesSet.getQualifierSet().toString());
        }
        if (timeSeriesSet.getLocations().size() == 1) {
            s.append(";" + timeSeriesSet.getLocations().get(0));
        }
        else {//there is atleast one location
            s.append(";" + timeSeriesSet.getLocations().get(0) + "...");
        }

        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            s.append(";" + timeSeriesSet.getModuleInstanceDescriptors().get(0));
        }
        else {//there is atleast one moduleInstance
            s.append(";" + timeSeriesSet.getModuleInstanceDescriptors().get(0) + "...");
        }
        s.append(";" +  timeSeriesSet.getTimeStep());
        // Only the presence of an aggregation period is marked, as ";aggr". Its length is left out
        // of the label.
        if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER) {
            s.append(";aggr");
        }
        if(timeSeriesSet.getEnsembleId() != null) {
            s.append(";" + timeSeriesSet.getEnsembleId());
            // The member range is appended when either index is set, so a start of 3 with an unset
            // end prints "(3--1)".
            if (timeSeriesSet.getEnsembleMemberStartIndex() != -1 ||
                    timeSeriesSet.getEnsembleMemberEndIndex() != -1) {
                s.append("(" + timeSeriesSet.getEnsembleMemberStartIndex() + "-" +
                                timeSeriesSet.getEnsembleMemberEndIndex() + ")");
            }
        }
        return s.toString();
    }

    /**
     * The wrapper's own navigator type takes no part in equality. Two wrappers of matching sets
     * are equal even if one is INPUT_TIMESERIES and the other OUTPUT_TIMESERIES.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing the cheap cached hash first rejects most objects that differ. This is valid
        // because equal objects must have equal hashes.
        if (o == null || hashCode() != o.hashCode()) return false;
        if (!(o instanceof NavigatorTimeSeriesSet)) return false;

        NavigatorTimeSeriesSet navigatorSet = (NavigatorTimeSeriesSet) o;
        // A shared module instance is enough here; the lists do not have to be equal. Because of
        // this, hashCode must not include these lists.
        if(!RegionConfigUtils.hasAnyCommon(
            timeSeriesSet.getModuleInstanceDescriptors(),
            navigatorSet.timeSeriesSet.getModuleInstanceDescriptors())){
                return false;
            }
        if (!timeSeriesSet.getParameter().equals(navigatorSet.timeSeriesSet.getParameter()))
            return false;
        if (timeSeriesSet.getValueType()!= navigatorSet.timeSeriesSet.getValueType())
            return false;
        if (!timeSeriesSet.getTimeStep().equals(navigatorSet.timeSeriesSet.getTimeStep()))
            return false;
        if (!timeSeriesSet.getAggregationPeriod().equals(navigatorSet.timeSeriesSet.getAggregationPeriod()))
            return false;

        if (timeSeriesSet.getTimeSeriesType() != navigatorSet.timeSeriesSet.getTimeSeriesType()) return false;
        // Locations are matched by overlap, like module instances, and are left out of hashCode
        // for the same reason.
        if(!RegionConfigUtils.hasAnyCommon(
            timeSeriesSet.getLocations(),
            navigatorSet.timeSeriesSet.getLocations())){
            return false;
        }

        String ensembleId = timeSeriesSet.getEnsembleId();
        String otherEnsembleId = navigatorSet.timeSeriesSet.getEnsembleId();
        // A null-safe comparison: two null ids match, while null against a non-null id does not.
        if (ensembleId == null ? ensembleId != otherEnsembleId : !ensembleId.equals(otherEnsembleId)) return false;
        if(timeSeriesSet.getEnsembleMemberStartIndex() != navigatorSet.timeSeriesSet.getEnsembleMemberStartIndex()) return false;
        if(timeSeriesSet.getEnsembleMemberEndIndex() != navigatorSet.timeSeriesSet.getEnsembleMemberEndIndex()) return false;
        return true;
    }

    /**
     * Combines only the fields that equals compares exactly, using the multiplier 29. Ensemble
     * fields are added only when an ensemble id is present. This matches equals, where a null id
     * on one side means the ids differ.
     */
    public int hashCode() {
        int h = cachedHashCode;
        if(h != 0) return h;

        h = 29 * h + timeSeriesSet.getParameter().hashCode();
        h = 29 * h + timeSeriesSet.getValueType().hashCode();
        h = 29 * h + timeSeriesSet.getTimeStep().hashCode();
        h = 29 * h + timeSeriesSet.getAggregationPeriod().hashCode();
        h = 29 * h + timeSeriesSet.getTimeSeriesType().hashCode();
        if(timeSeriesSet.getEnsembleId() != null) {
            h = 29 * h + timeSeriesSet.getEnsembleId().hashCode();
            h = 29 * h + timeSeriesSet.getEnsembleMemberStartIndex();
            h = 29 * h + timeSeriesSet.getEnsembleMemberEndIndex();
        }
        cachedHashCode = h;
        return h;
    }
}
