/*
 * Carries one time series transformation modifier, a delay in milliseconds, a multiplier, a
 * divider and an incrementer, together with the identifiers of the time series set it applies to.
 * Users read it through getters only. All fields are final and assigned once in the constructor,
 * so only the contents of the two shared arrays can change afterwards. For qualifiers, a null
 * array is treated as empty by the count; for locations, the count needs a non-null array.
 */
package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Holds a transformation time series modifier of a PI modifiers file: delay, multiplier, divider and incrementer for a time series set, as the PI modifiers reader gives it. Stores every value as given, with no checks.
 */
public final class PiTransformationTimeSeriesModifier {

    private final long delayMillis;
    private final float multiplier;
    private final float divider;
    private final float incrementer;
    private final String moduleInstanceId;
    private final String parameterId;
    private final String[] qualifierId;
    private final String[] locationIds;
    private final String timeSeriesType;
    private final TimeStep timeStep;
    private final String ensembleId;
    private final RelativePeriod aggregationPeriod;

    /**
     * The delay is kept as a long millisecond count. The qualifier and location arrays are stored
     * by reference, so later changes to them by the creator show through the getters.
     */
    public PiTransformationTimeSeriesModifier(long delayMillis, float multiplier, float divider, float incrementer, String moduleInstanceId, String parameterId, String[] qualifierId, String[] locationIds, String timeSeriesType, TimeStep timeStep, String ensembleId, RelativePeriod aggregationPeriod) {
        this.delayMillis = delayMillis;
        this.multiplier = multiplier;
        this.divider = divider;
        this.incrementer = incrementer;
        this.moduleInstanceId = moduleInstanceId;
        this.parameterId = parameterId;
        this.qualifierId = qualifierId;
        this.locationIds = locationIds;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.ensembleId = ensembleId;
        this.aggregationPeriod = aggregationPeriod;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getDivider() {
        return divider;
    }

    public float getIncrementer() {
        return incrementer;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getParameterId() {
        return parameterId;
    }

    /**
     * Returns the stored array itself, which may be null; getQualifierCount() gives 0 in that
     * case.
     */
    public String[] getQualifierId() {
        return qualifierId;
    }

    /**
     * Null and empty qualifier arrays both give 0, so callers can loop up to this count without a
     * null test of their own.
     */
    public int getQualifierCount() {
        return qualifierId == null ? 0 : qualifierId.length;
    }

    public String getQualifierId(int index) {
        return qualifierId[index];
    }

    /**
     * Returns the same element as getQualifierId(int). An index outside 0 to getQualifierCount() -
     * 1 throws ArrayIndexOutOfBoundsException.
     */
    public String getQualifier(int index) {
        return qualifierId[index];
    }

    public String[] getLocationIds() {
        return locationIds;
    }

    /**
     * Unlike getQualifierCount, this reads the length directly, so locationIds must be non-null
     * here or a NullPointerException follows.
     */
    public int getLocationCount() {
        return locationIds.length;
    }

    public String getLocationId(int index) {
        return locationIds[index];
    }

    /**
     * Returns the same element as getLocationId(int), valid for 0 to getLocationCount() - 1.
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
