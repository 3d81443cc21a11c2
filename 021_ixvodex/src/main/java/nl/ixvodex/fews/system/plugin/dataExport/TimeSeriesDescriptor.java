/*
 * Holds the identity of one exported time series (station reference, parameter, units and an
 * optional data type, station name, time step and period) and exposes it through TimeSeriesHeader.
 * Only the location and parameter id accessors read stored fields. The other interface methods
 * return fixed empty values, and the indexed qualifier and threshold accessors throw because their
 * counts are zero. Fields are final apart from the cached hash. equals and hashCode cover the same
 * six fields, leaving out the period, so instances can serve as hash keys.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * This class only fullfils the fields needed for the export task to function.
 */

@Deprecated
public class TimeSeriesDescriptor implements TimeSeriesHeader {
    /**
     * Required: the constructor rejects null, and getLocationId and locationIdEquals read this
     * field.
     */
    private final String stationReference;
    private final String parameter;
    private final String units;
    /**
     * Optional: null is allowed here; equals treats two nulls as equal and the hash counts null as
     * 0.
     */
    private final String dataType;
    private final String stationName;
    private final TimeStep timeStep;
    private final Period period;
    /**
     * Zero means not yet computed; transient so it is left out of serialization. A hash that
     * really works out to 0 is recomputed on each call.
     */
    private transient int cachedHashCode = 0;

    /**
     * Shorthand for series without station name or time step: both are null and the period is
     * Period.NEVER.
     */
    public TimeSeriesDescriptor(String stationReference, String parameter, String dataType, String units) {
        this(stationReference, parameter, dataType, units, null, null, Period.NEVER);
    }

    /**
     * Same as the four-argument form, but the data type is also left null.
     */
    public TimeSeriesDescriptor(String stationReference, String parameter, String units) {
        this(stationReference, parameter, null, units, null, null, Period.NEVER);
    }

    /**
     * Only stationReference, parameter and units are checked for null. hashCode calls hashCode on
     * these three without a null check, so this check keeps it from failing.
     */
    public TimeSeriesDescriptor(String stationReference, String parameter, String dataType,
                                String units, String stationName,
                                TimeStep timeStep, Period period) {
        if (stationReference == null)
            throw new IllegalArgumentException("argument 'stationReference' missing");
        if (parameter == null)
            throw new IllegalArgumentException("argument 'parameter' missing");
        if (units == null)
            throw new IllegalArgumentException("argument 'units' missing");
        this.stationReference = stationReference;
        this.parameter = parameter;
        this.dataType = dataType;
        this.units = units;
        this.stationName = stationName;
        this.timeStep = timeStep;
        this.period = period;
    }

    public String getDataType() {
        return this.dataType;
    }

    public String getParameter() {
        return this.parameter;
    }

    public String getStationReference() {
        return this.stationReference;
    }

    public String getUnits() {
        return this.units;
    }

    public String getStationsName() {
        return this.stationName;
    }

    public TimeStep getTimeStep() {
        return this.timeStep;
    }

    public RelativePeriod getAggregationPeriod() {
        return null;
    }

    public Period getPeriod() {
        return this.period;
    }

    /**
     * Compares data type, parameter, station name, station reference, time step and units, each
     * null-safely. The period is ignored, so two descriptors that differ only in period are equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeSeriesDescriptor)) {
            return false;
        }
        TimeSeriesDescriptor timeSeriesHeader = (TimeSeriesDescriptor) o;
        if (this.dataType != null ? !this.dataType.equals(timeSeriesHeader.dataType) : timeSeriesHeader.dataType != null) {
            return false;
        }
        if (this.parameter != null ? !this.parameter.equals(timeSeriesHeader.parameter) : timeSeriesHeader.parameter != null) {
            return false;
        }
        if (this.stationName != null ? !this.stationName.equals(timeSeriesHeader.stationName) : timeSeriesHeader.stationName != null) {
            return false;
        }
        if (this.stationReference != null ? !this.stationReference.equals(timeSeriesHeader.stationReference) : timeSeriesHeader.stationReference != null) {
            return false;
        }
        if (this.timeStep != null ? !this.timeStep.equals(timeSeriesHeader.timeStep) : timeSeriesHeader.timeStep != null) {
            return false;
        }
        if (this.units != null ? !this.units.equals(timeSeriesHeader.units) : timeSeriesHeader.units != null) {
            return false;
        }
        return true;
    }

    /**
     * Folds 29 * previous + field hash over the same six fields that equals uses, with 0 for null
     * optional fields, so equal descriptors hash alike; int overflow just wraps. With only the
     * required fields set it is ((((s * 29 + p) * 29 + 0) * 29 + u) * 29 + 0) * 29 + 0, where s, p
     * and u are the hashes of station reference, parameter and units.
     */
    public int hashCode() {
        if (this.cachedHashCode == 0) {
            int result;
            result = this.stationReference.hashCode();
            result = 29 * result + this.parameter.hashCode();
            result = 29 * result + (this.dataType != null ? this.dataType.hashCode() : 0);
            result = 29 * result + this.units.hashCode();
            result = 29 * result + (this.stationName != null ? this.stationName.hashCode() : 0);
            result = 29 * result + (this.timeStep != null ? this.timeStep.hashCode() : 0);
            this.cachedHashCode = result;
        }
        return this.cachedHashCode;
    }

    public String getLocationId() {
        return stationReference;
    }

    public boolean locationIdEquals(String locationId) {
        return TextUtils.equals(stationReference, locationId);
    }

    public String getLocationName() {
        return null;
    }

    public String getLocationDescription() {
        return null;
    }

    public Geometry getGeometry() {
        return null;
    }

    public String getParameterId() {
        return parameter;
    }

    public String getParameterName() {
        return null;
    }

    public boolean parameterIdEquals(String parameterId) {
        return TextUtils.equals(parameter, parameterId);
    }

    /**
     * No qualifiers are held, so the count is 0 and getQualifierId throws for every index.
     */
    public int getQualifierCount() {
        return 0;
    }

    public String getQualifierId(int index) {
        throw new UnsupportedOperationException();
    }

    public ParameterType getParameterType() {
        return null;
    }

    public String getUnit() {
        return null;
    }

    public String getRatingCurveStageUnit() {
        return null;
    }

    public String getRatingCurveDischargeUnit() {
        return null;
    }

    public String getEnsembleId() {
        return null;
    }

    public int getEnsembleMemberIndex() {
        return -1;
    }

    public long getForecastTime() {
        return Long.MIN_VALUE;
    }

    public long getCreationTime() {
        return Long.MIN_VALUE;
    }

    /**
     * Hard and soft limits are infinite, so no finite value falls outside any of them.
     */
    public float getValidationHardMin() {
        return Float.NEGATIVE_INFINITY;
    }

    public float getValidationHardMax() {
        return Float.POSITIVE_INFINITY;
    }

    public float getValidationSoftMin() {
        return Float.NEGATIVE_INFINITY;
    }

    public float getValidationSoftMax() {
        return Float.POSITIVE_INFINITY;
    }

    /**
     * No thresholds are held, so the indexed threshold accessors below throw for any index.
     */
    public int getHighLevelThresholdCount() {
        return 0;
    }

    public float getHighLevelThresholdValue(int index) {
        throw new UnsupportedOperationException();
    }

    public String getHighLevelThresholdId(int index) {
        throw new UnsupportedOperationException();
    }

    public String getHighLevelThresholdName(int index) {
        throw new UnsupportedOperationException();
    }

    public int getVersion() {
        return 0;
    }

    public TimeSeriesHeader clone() {
        return this;
    }

}
