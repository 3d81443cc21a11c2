/*
 * Carries the times and values of a modifier, together with the fields that select a time series
 * set, from the constructor to callers through plain getters. Each array getter returns the very
 * array that was passed in, so a change made by either side is seen by the other.
 */
package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Holds a time value time series modifier of a PI modifiers file: the times and values for a time series set, as the PI modifiers reader gives it. Stores every value as given, with no checks.
 */
public final class PiTimeValueTimeSeriesModifier {

    /**
     * Kept next to values as given. Nothing checks that the two arrays have the same length.
     */
    private final long[] times;
    private final float[] values;
    private final String moduleInstanceId;
    private final String parameterId;
    /**
     * May be null. The count getter treats null as no qualifiers, but the indexed getters read the
     * array directly.
     */
    private final String[] qualifierId;
    private final String[] locationIds;
    private final String timeSeriesType;
    private final TimeStep timeStep;
    private final String ensembleId;
    private final RelativePeriod aggregationPeriod;

    public PiTimeValueTimeSeriesModifier(long[] times, float[] values, String moduleInstanceId, String parameterId, String[] qualifierId, String[] locationIds, String timeSeriesType, TimeStep timeStep, String ensembleId, RelativePeriod aggregationPeriod) {
        this.times = times;
        this.values = values;
        this.moduleInstanceId = moduleInstanceId;
        this.parameterId = parameterId;
        this.qualifierId = qualifierId;
        this.locationIds = locationIds;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.ensembleId = ensembleId;
        this.aggregationPeriod = aggregationPeriod;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public long[] getTimes() {
        return times;
    }

    public float[] getValues() {
        return values;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getParameterId() {
        return parameterId;
    }

    public String[] getQualifierId() {
        return qualifierId;
    }

    /**
     * Null is counted as 0 qualifiers, so callers can loop over 0 to count without a null check.
     */
    public int getQualifierCount() {
        return qualifierId == null ? 0 : qualifierId.length;
    }

    public String getQualifierId(int index) {
        return qualifierId[index];
    }

    /**
     * Returns the same element as getQualifierId(int).
     */
    public String getQualifier(int index) {
        return qualifierId[index];
    }

    public String[] getLocationIds() {
        return locationIds;
    }

    /**
     * There is no null check here, unlike getQualifierCount, so locationIds must be non-null
     * before this is called.
     */
    public int getLocationCount() {
        return locationIds.length;
    }

    public String getLocationId(int index) {
        return locationIds[index];
    }

    /**
     * Returns the same element as getLocationId(int).
     */
    public String getLocation(int index) {
        return locationIds[index];
    }

    public String getTimeSeriesType() {
        return timeSeriesType;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    public RelativePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }
}
