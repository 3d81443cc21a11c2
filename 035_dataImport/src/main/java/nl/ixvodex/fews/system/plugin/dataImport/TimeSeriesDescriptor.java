/*
 * Immutable description of one series by station reference, parameter and units, plus an optional
 * data type, station name, time step and period, exposed through the time series header interface.
 * The station reference doubles as the location id and the parameter as the parameter id. The
 * remaining header properties return fixed values such as null, -1, 0, Long.MIN_VALUE or false.
 * Equality and the cached hash code cover every field except the period.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

@Deprecated
public class TimeSeriesDescriptor implements TimeSeriesHeader {

    private final String stationReference;
    private final String parameter;
    private final String units;
    private final String dataType;
    private final String stationName;
    private final TimeStep timeStep;
    private final Period period;
    /**
     * Zero marks the hash as not yet computed; since every hashed field is final, a stored value
     * never goes stale.
     */
    private transient int cachedHashCode = 0;

    /**
     * Leaves data type, station name and time step null and sets the period to Period.NEVER.
     */
    public TimeSeriesDescriptor(String stationReference, String parameter, String units) {
        this(stationReference, parameter, null, units, null, null, Period.NEVER);
    }

    public TimeSeriesDescriptor(String stationReference, String parameter, String dataType, String units) {
        this(stationReference, parameter, dataType, units, null, null, Period.NEVER);
    }

    /**
     * Station reference, parameter and units are required and rejected with
     * IllegalArgumentException when null; data type, station name, time step and period may be
     * null.
     */
    public TimeSeriesDescriptor(String stationReference, String parameter, String dataType, String units, String stationName, TimeStep timeStep, Period period) {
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

    public String getStationsName() {
        return stationName;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * Only another TimeSeriesDescriptor can be equal, and nullable fields match when both are
     * null. Period is left out, so two descriptors that differ only in period are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeSeriesDescriptor)) return false;

        TimeSeriesDescriptor timeSeriesHeader = (TimeSeriesDescriptor) o;

        if (dataType != null ? !dataType.equals(timeSeriesHeader.dataType) : timeSeriesHeader.dataType != null) return false;
        if (parameter != null ? !parameter.equals(timeSeriesHeader.parameter) : timeSeriesHeader.parameter != null) return false;
        if (stationName != null ? !stationName.equals(timeSeriesHeader.stationName) : timeSeriesHeader.stationName != null) return false;
        if (stationReference != null ? !stationReference.equals(timeSeriesHeader.stationReference) : timeSeriesHeader.stationReference != null)
            return false;
        if (timeStep != null ? !timeStep.equals(timeSeriesHeader.timeStep) : timeSeriesHeader.timeStep != null) return false;
        if (units != null ? !units.equals(timeSeriesHeader.units) : timeSeriesHeader.units != null) return false;

        return true;
    }

    /**
     * Combines the fields with multiplier 29, starting from the station reference and skipping the
     * period as equals does; null optional fields contribute 0. The three required fields are
     * dereferenced directly, relying on the constructor's null checks.
     */
    @Override
    public int hashCode() {
        if (cachedHashCode == 0) {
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
     * The station reference serves as the location id, and locationIdEquals compares against it
     * with TextUtils.equals.
     */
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

    /**
     * The parameter serves as the parameter id, matched by parameterIdEquals.
     */
    public String getParameterId() {
        return parameter;
    }

    public String getParameterName() {
        return null;
    }

    public boolean parameterIdEquals(String parameterId) {
        return TextUtils.equals(parameter, parameterId);
    }

    public String getParameterQualifier() {
        return null;
    }

    public ParameterType getParameterType() {
        return null;
    }

    public String getUnit() {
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

    public int getVersion() {
        return 0;
    }

    public boolean isStatisticsResult() {
        return false;
    }
}
