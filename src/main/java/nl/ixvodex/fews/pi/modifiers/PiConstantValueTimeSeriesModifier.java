/*
 * Holds one constant-value time series modifier: a value, its period, and the time series
 * selection given by module instance, parameter, qualifiers, locations, type, time step, ensemble
 * and aggregation period. Every value is stored as passed to the constructor, and the arrays are
 * read through count and index getters.
 */
package nl.ixvodex.fews.pi.modifiers;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;

public final class PiConstantValueTimeSeriesModifier {

    private Period period;
    private float value;
    private String moduleInstanceId;
    private String parameterId;
    private String[] qualifierId;
    private String[] locationIds;
    private String timeSeriesType;
    private TimeStep timeStep;
    private String ensembleId;
    private RelativePeriod aggregationPeriod;

    /**
     * No argument is checked, and the two arrays are stored by reference.
     */
    public PiConstantValueTimeSeriesModifier(Period period, float value, String moduleInstanceId, String parameterId, String[] qualifierId, String[] locationIds, String timeSeriesType, TimeStep timeStep, String ensembleId, RelativePeriod aggregationPeriod) {

        this.period = period;
        this.value = value;
        this.moduleInstanceId = moduleInstanceId;
        this.parameterId = parameterId;
        this.qualifierId = qualifierId;
        this.locationIds = locationIds;
        this.timeSeriesType = timeSeriesType;
        this.timeStep = timeStep;
        this.ensembleId = ensembleId;
        this.aggregationPeriod = aggregationPeriod;
    }

    public RelativePeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public String getModuleInstanceId() {
        return moduleInstanceId;
    }

    public String getParameterId() {
        return parameterId;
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

    /**
     * A null qualifier array counts as 0 qualifiers.
     */
    public int getQualifierCount() {
        return qualifierId != null ? qualifierId.length : 0;
    }

    /**
     * Valid for indexes 0 to getQualifierCount()-1; any other index throws.
     */
    public String getQualifier(int index) {
        return qualifierId[index];
    }

    /**
     * Unlike getQualifierCount, this has no null branch, so locationIds must be non-null when it
     * is called.
     */
    public int getLocationCount() {
        return locationIds.length;
    }

    public String getLocation(int index) {
        return locationIds[index];
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * The constant that applies over getPeriod().
     */
    public float getValue() {
        return value;
    }
}
