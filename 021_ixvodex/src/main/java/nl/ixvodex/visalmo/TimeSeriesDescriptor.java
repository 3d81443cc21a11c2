/*
 * Holds the identity of a time series and serves it through the TimeSeriesHeader interface:
 * station reference, parameter and units, plus an optional data type, station name, time step and
 * period. The interface getters either alias these fields or return fixed empty answers. The
 * location id is the station reference, the parameter id is the parameter and the unit is the
 * units. The empty answers are null, zero counts, -1, Long.MIN_VALUE or unbounded validation
 * limits. All fields are final, which lets the hash be cached and clone return the same instance.
 */
package nl.ixvodex.visalmo;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

@Deprecated
public class TimeSeriesDescriptor implements TimeSeriesHeader
{
	private final String stationReference;
	private final String parameter;
	private final String units;
	private final String dataType;
	private final String stationName;
	private final TimeStep timeStep;
	private final Period period;

	private transient int cachedHashCode = 0;

	public TimeSeriesDescriptor(String stationReference, String parameter, String units)
	{
		// Shorter forms pass null for the optional fields and Period.NEVER for the period.
		this(stationReference, parameter, null, units, null, null, Period.NEVER);
	}

	public TimeSeriesDescriptor(String stationReference, String parameter, String dataType, String units)
	{
		this(stationReference, parameter, dataType, units, null, null, Period.NEVER);
	}

	/**
	 * Station reference, parameter and units are required and checked here; data type, station
	 * name, time step and period may be null.
	 */
	public TimeSeriesDescriptor(String stationReference, String parameter, String dataType, String units, String stationName, TimeStep timeStep, Period period)
	{
		if (stationReference == null) throw new IllegalArgumentException("argument 'stationReference' missing");
		if (parameter == null) throw new IllegalArgumentException("argument 'parameter' missing");
		if (units == null) throw new IllegalArgumentException("argument 'units' missing");
		this.stationReference = stationReference;
		this.parameter = parameter;
		this.dataType = dataType;
		this.units = units;
		this.stationName = stationName;
		this.timeStep = timeStep;
		this.period = period;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getParameter()
	{
		return parameter;
	}

	public String getStationReference()
	{
		return stationReference;
	}

	public String getUnits()
	{
		return units;
	}

	public String getStationsName()
	{
		return stationName;
	}

	public TimeStep getTimeStep()
	{
		return timeStep;
	}

	public RelativePeriod getAggregationPeriod()
	{
		return null;
	}

	public Period getPeriod()
	{
		return period;
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Only another TimeSeriesDescriptor can be equal, not any other TimeSeriesHeader
		// implementation.
		if (!(o instanceof TimeSeriesDescriptor)) return false;

		final TimeSeriesDescriptor timeSeriesHeader = (TimeSeriesDescriptor) o;

		// Six fields take part, each compared null-tolerantly; period is left out, so two
		// descriptors that differ only in period are equal, which matches hashCode.
		if (dataType != null ? !dataType.equals(timeSeriesHeader.dataType) : timeSeriesHeader.dataType != null)
			return false;
		if (parameter != null ? !parameter.equals(timeSeriesHeader.parameter) : timeSeriesHeader.parameter != null)
			return false;
		if (stationName != null ? !stationName.equals(timeSeriesHeader.stationName) : timeSeriesHeader.stationName != null)
			return false;
		if (stationReference != null ? !stationReference.equals(timeSeriesHeader.stationReference) : timeSeriesHeader.stationReference != null)
			return false;
		if (timeStep != null ? !timeStep.equals(timeSeriesHeader.timeStep) : timeSeriesHeader.timeStep != null)
			return false;
		if (units != null ? !units.equals(timeSeriesHeader.units) : timeSeriesHeader.units != null)
			return false;

		return true;
	}

	public int hashCode()
	{
		// Zero marks the cache as empty; if the combined hash itself comes out as 0, it is
		// recomputed on each call and still gives the same value, because the fields are final.
		if (cachedHashCode == 0)
		{
			// Station reference, parameter and units are hashed without null checks because the
			// constructor rejects null for them; each step multiplies the running value by 29
			// before adding the next field's hash, and int overflow simply wraps.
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

	public String getLocationId()
	{
		return stationReference;
	}

	public boolean locationIdEquals(String locationId)
	{
		return TextUtils.equals(stationReference, locationId);
	}

	public String getLocationName()
	{
		return null;
	}

	public String getLocationDescription()
	{
		return null;
	}

	public Geometry getGeometry()
	{
		return null;
	}

	public String getParameterId()
	{
		return parameter;
	}

	public String getParameterName()
	{
		return null;
	}

	public boolean parameterIdEquals(String parameterId)
	{
		return TextUtils.equals(parameter, parameterId);
	}

	public int getQualifierCount()
	{
		// A count of zero means no valid index exists for getQualifierId, which throws for every
		// index.
		return 0;
	}

	public String getQualifierId(int index)
	{
		throw new UnsupportedOperationException();
	}

	public ParameterType getParameterType()
	{
		return null;
	}

	public String getUnit()
	{
		return units;
	}

	public String getRatingCurveStageUnit()
	{
		return null;
	}

	public String getRatingCurveDischargeUnit()
	{
		return null;
	}

	public String getEnsembleId()
	{
		return null;
	}

	public int getEnsembleMemberIndex()
	{
		return -1;
	}

	public long getForecastTime()
	{
		return Long.MIN_VALUE;
	}

	public long getCreationTime()
	{
		return Long.MIN_VALUE;
	}

	public float getValidationHardMin()
	{
		// Infinite bounds leave every finite value inside both the hard and the soft ranges.
		return Float.NEGATIVE_INFINITY;
	}

	public float getValidationHardMax()
	{
		return Float.POSITIVE_INFINITY;
	}

	public float getValidationSoftMin()
	{
		return Float.NEGATIVE_INFINITY;
	}

	public float getValidationSoftMax()
	{
		return Float.POSITIVE_INFINITY;
	}

	public int getHighLevelThresholdCount()
	{
		// Zero thresholds, so the three indexed threshold getters below throw for any index.
		return 0;
	}

	public float getHighLevelThresholdValue(int index)
	{
		throw new UnsupportedOperationException();
	}

	public String getHighLevelThresholdId(int index)
	{
		throw new UnsupportedOperationException();
	}

	public String getHighLevelThresholdName(int index)
	{
		throw new UnsupportedOperationException();
	}

	public int getVersion()
	{
		return 0;
	}

	// Immutable, so the instance itself serves as its clone.
	public TimeSeriesHeader clone()
	{
		return this;
	}
}
