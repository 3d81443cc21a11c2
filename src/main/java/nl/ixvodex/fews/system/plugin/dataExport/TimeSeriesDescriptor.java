/*
 * Time series header identified by station reference, parameter and unit, with optional data type,
 * station name, time step and period, all held in final fields. The constructors reject null for
 * the three required values, so hashCode can use them without null checks. Interface methods for
 * data it does not carry return fixed neutral values (null, zero, NaN, NONE constants,
 * Long.MIN_VALUE or infinite limits) or throw UnsupportedOperationException for index lookups.
 * Callers avoid the throwing lookups by honouring the zero counts it reports. TsdTimeSeriesWriter
 * reads the parameter and station reference to group series and label columns.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.CellMethod;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.StandardName;
import nl.ixvodex.util.timeseries.StandardNameModifier;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

@Deprecated
public class TimeSeriesDescriptor implements TimeSeriesHeader {
    private final String stationReference;
    private final String parameter;
    private final String units;
    private final String dataType;
    private final String stationName;
    private final TimeStep timeStep;
    /**
     * Kept for getPeriod but left out of equals and hashCode, so descriptors differing only in
     * period count as equal.
     */
    private final Period period;

    /**
     * Zero means not yet computed; a descriptor whose hash really is zero recomputes it on each
     * call, which still gives the same value because the fields are final.
     */
    private int cachedHashCode = 0;

    public TimeSeriesDescriptor(String stationReference, String parameter, String units) {
        // Short forms leave data type, station name and time step null and use Period.NEVER.
        this(stationReference, parameter, null, units, null, null, Period.NEVER);
    }

    public TimeSeriesDescriptor(String stationReference, String parameter, String dataType, String units) {
        this(stationReference, parameter, dataType, units, null, null, Period.NEVER);
    }

    public TimeSeriesDescriptor(String stationReference, String parameter, String dataType, String units,
        String stationName, TimeStep timeStep, Period period) {
        // Only these three are checked; the other values may be null.
        if (stationReference == null) {
            throw new IllegalArgumentException("argument 'stationReference' missing");
        }

        if (parameter == null) {
            throw new IllegalArgumentException("argument 'parameter' missing");
        }

        if (units == null) {
            throw new IllegalArgumentException("argument 'units' missing");
        }

        this.stationReference = stationReference;
        this.parameter = parameter;
        this.dataType = dataType;
        this.units = units;
        this.stationName = stationName;
        this.timeStep = timeStep;
        this.period = period;
    }

    public String getDataType() {
        return dataType;
    }

    public String getParameter() {
        return parameter;
    }

    public String getStationReference() {
        return stationReference;
    }

    public String getUnits() {
        return units;
    }

    /**
     * Optional station name, null when built with a short constructor.
     */
    public String getStationsName() {
        return stationName;
    }

    @Override
    public TimeStep getTimeStep() {
        return timeStep;
    }

    @Override
    public RelativePeriod getAggregationPeriod() {
        return null;
    }

    public Period getPeriod() {
        return period;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Accepts subclasses of TimeSeriesDescriptor as well.
        if (o == null || !(o instanceof TimeSeriesDescriptor)) {
            return false;
        }

        TimeSeriesDescriptor that = (TimeSeriesDescriptor)o;

        // Each optional field is compared null-safely: two nulls match, but one null against a
        // value does not.
        if (dataType != null ? !dataType.equals(that.dataType) : that.dataType != null) {
            return false;
        }
        if (parameter != null ? !parameter.equals(that.parameter) : that.parameter != null) {
            return false;
        }
        if (stationName != null ? !stationName.equals(that.stationName) : that.stationName != null) {
            return false;
        }
        if (stationReference != null ? !stationReference.equals(that.stationReference) : that.stationReference != null) {
            return false;
        }
        if (timeStep != null ? !timeStep.equals(that.timeStep) : that.timeStep != null) {
            return false;
        }
        if (units != null ? !units.equals(that.units) : that.units != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
            // Required fields are hashed directly and optional ones count as 0 when null, with
            // each step multiplying by 29. These are the same six fields equals compares, so equal
            // descriptors get equal hashes.
            int result = stationReference.hashCode();
            result = 29 * result + parameter.hashCode();
            result = 29 * result + (dataType != null ? dataType.hashCode() : 0);
            result = 29 * result + units.hashCode();
            result = 29 * result + (stationName != null ? stationName.hashCode() : 0);
            result = 29 * result + (timeStep != null ? timeStep.hashCode() : 0);
            cachedHashCode = result;
        }

        return cachedHashCode;
    }

    /**
     * Location and parameter ids alias the station reference and parameter.
     */
    @Override
    public String getLocationId() {
        return stationReference;
    }

    @Override
    public String getModuleInstanceId() {
        return null;
    }

    @Override
    public boolean locationIdEquals(String locationId) {
        // Compares the station reference, the same value getLocationId returns, using
        // TextUtils.equals.
        return TextUtils.equals(stationReference, locationId);
    }

    @Override
    public String getLocationName() {
        return null;
    }

    @Override
    public String getLocationDescription() {
        return null;
    }

    /**
     * No geometry, so UvfTimeSeriesSerializer writes only the location id on its location line for
     * this header.
     */
    @Override
    public Geometry getGeometry() {
        return null;
    }

    @Override
    public double getHeight() {
        return Double.NaN;
    }

    public double getBedLevel() {
        return Double.NaN;
    }

    @Override
    public double getLayerSigmaCoordinate() {
        return Double.NaN;
    }

    @Override
    public String getParameterId() {
        return parameter;
    }

    @Override
    public String getParameterName() {
        return null;
    }

    public String getParameterDescription() {
        return null;
    }

    public boolean parameterIdEquals(String parameterId) {
        return TextUtils.equals(parameter, parameterId);
    }

    @Override
    public int getDomainParameterCount() {
        // A zero count tells callers there are no domain parameters; the index accessors below
        // throw for every index.
        return 0;
    }

    @Override
    public String getDomainParameterId(int index) {
        throw new UnsupportedOperationException();
    }

    public String getDomainParameterName(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getQualifierCount() {
        return 0;
    }

    @Override
    public String getQualifierId(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ParameterType getParameterType() {
        return null;
    }

    /**
     * NONE constants rather than null for standard name, modifier and cell method, so callers can
     * use them without null checks.
     */
    public StandardName getStandardName() {
        return StandardName.NONE;
    }

    public StandardName getDomainStandardName(int index) {
        throw new UnsupportedOperationException();
    }

    public StandardNameModifier getStandardNameModifier() {
        return StandardNameModifier.NONE;
    }

    public StandardNameModifier getDomainStandardModifier(int index) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public VerticalPositiveDirection getDomainVerticalPositiveDirection(int index) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public CellMethod getCellMethod() {
        return CellMethod.NONE;
    }

    @Override
    public String getUnit() {
        return units;
    }

    public String getDomainUnit(int index) {
        return null;
    }

    public String getChainageUnit() {
        return null;
    }

    @Override
    public String getRatingCurveStageUnit() {
        return null;
    }

    @Override
    public String getRatingCurveDischargeUnit() {
        return null;
    }

    @Override
    public String getEnsembleId() {
        return null;
    }

    @Override
    public String getEnsembleMemberId() {
        return null;
    }

    @Override
    public int getEnsembleMemberIndex() {
        // -1 for no ensemble member, alongside the null ensemble ids.
        return -1;
    }

    @Override
    public Properties getAttributes() {
        return Properties.NONE;
    }

    @Override
    public long getForecastTime() {
        // Every time getter in this class returns Long.MIN_VALUE, which places any such time
        // before all real ones.
        return Long.MIN_VALUE;
    }

    public long getForecastCreationTime() {
        return Long.MIN_VALUE;
    }

    public long getCreationTime() {
        return Long.MIN_VALUE;
    }

    public long getApprovedTime() {
        return Long.MIN_VALUE;
    }

    @Override
    public float getValidationHardMin(long time) {
        // Infinite hard and soft limits, so no value falls outside them.
        return Float.NEGATIVE_INFINITY;
    }

    @Override
    public float getValidationHardMax(long time) {
        return Float.POSITIVE_INFINITY;
    }

    public float getValidationSoftMin(long time) {
        return Float.NEGATIVE_INFINITY;
    }

    public float getValidationSoftMax(long time) {
        return Float.POSITIVE_INFINITY;
    }

    public int getHighLevelThresholdCount() {
        return 0;
    }

    /**
     * Not reached through the count, since getHighLevelThresholdCount reports zero.
     */
    public Threshold getHighLevelThreshold(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TimeSeriesDescriptor clone() {
        // Returns the same instance instead of a copy; sharing works because every descriptive
        // field is final.
        return this;
    }

    public String getParentLocationId() {
        return null;
    }

    @Override
    public int getEnumerationSize() {
        // Zero enumeration entries; the value and meaning lookups below throw for any index.
        return 0;
    }

    public int getEnumerationValue(int index) {
        throw new UnsupportedOperationException("Only available for DefaultTimeSeriesHeader and FewsTimeSeriesHeader");
    }

    public String getEnumerationMeaning(int index) {
        throw new UnsupportedOperationException("Only available for DefaultTimeSeriesHeader and FewsTimeSeriesHeader");
    }
}
