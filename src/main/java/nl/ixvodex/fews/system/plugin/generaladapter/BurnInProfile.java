/*
 * Holds one burn-in profile for one parameter at one location, and applies it to a time series by
 * overwriting its opening values with a straight ramp. The ramp runs from a fixed initial value
 * towards the series value found one profile length after the series start. Before changing
 * anything, updateTimeSeries checks the series header against the profile's ids, then hands over
 * to updateTimeSeriesValues. Equality and the cached hash use only the parameter and location ids.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class BurnInProfile {
	/**
	 * Duration of the ramp, added to the series start time to find where the ramp ends.
	 */
	private final long length;
	private final String parameterId;
	private final String locationId;
	private final float initialValue;

	/**
	 * Zero means not yet computed; hashCode never stores zero as a real result.
	 */
	private int cachedHashCode = 0;

	public BurnInProfile(long length, String parameterId, String locationId, float initialValue) {
		if (parameterId == null) {
			throw new IllegalArgumentException("parameterId should not be null");
		}
		if (locationId == null) {
			throw new IllegalArgumentException("locationId should not be null");
		}

		this.length = length;
		this.parameterId = parameterId;
		this.locationId = locationId;
		this.initialValue = initialValue;
	}

	public String getParameterId() {
		return parameterId;
	}

	public String getLocationId() {
		return locationId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing the cached hashes first rejects most unequal objects before any class check or
		// string comparison.
		if (hashCode() != o.hashCode()) return false;
		if (BurnInProfile.class != o.getClass()) return false;
		return equals((BurnInProfile)o);
	}

	/**
	 * Length and initial value are not compared, so two profiles for the same parameter and
	 * location are equal whatever their ramps.
	 */
	public boolean equals(BurnInProfile o) {
		if (this == o) return true;
		if (o == null) return false;

		if (hashCode() != o.hashCode()) return false;
		if (!TextUtils.equals(locationId, o.locationId)) return false;
		if (!TextUtils.equals(parameterId, o.parameterId)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int h = cachedHashCode;
		if (h != 0) return h;
		h = parameterId.hashCode();
		h = 29 * h + locationId.hashCode();
		// A computed hash of 0 is replaced by 1, because 0 in the cache means that nothing has
		// been computed yet.
		if (h == 0) {
			h = 1;
		}
		cachedHashCode = h;
		return h;
	}

	/**
	 * Apply the burn in profile on the timeSeries.
	 */
	public void updateTimeSeries(TimeSeriesArray timeSeriesFloatArray) throws Exception {
		// A null or completely missing series is left as it is, without any id check.
		if (timeSeriesFloatArray == null) {
			return;
		}
		if (timeSeriesFloatArray.isCompletelyMissing()) {
			return;
		}

		TimeSeriesHeader header = timeSeriesFloatArray.getHeader();
		String parId = header.getParameterId();
		String locId = header.getLocationId();
		if (!parameterId.equals(parId)) {
			throw new GeneralAdapterException("ParameterId does not match with burn-in profile. Found: " + parId + ", expected: " + parameterId);
		}
		if (!locationId.equals(locId)) {
			throw new GeneralAdapterException("LocationId does not match with burn-in profile. Found: " + locId + ", expected: " + locationId);
		}

		long startTime = timeSeriesFloatArray.getStartTime();
		long endTime = startTime + length;
		updateTimeSeriesValues(endTime, timeSeriesFloatArray);
	}

	/**
	 * Values at indices 0 to nrOfSteps-1 become initialValue, initialValue+step, and so on; the
	 * value at nrOfSteps is kept. For example, initial 0, end value 10 and nrOfSteps 5 give step 2
	 * and values 0, 2, 4, 6, 8, followed by the kept 10.
	 */
	private void updateTimeSeriesValues(long endTime, TimeSeriesArray timeSeriesFloatArray) throws Exception {
		// find value at end time
		int nrOfSteps = timeSeriesFloatArray.firstIndexAfterTime(endTime);
		// A negative index is reported as the ramp's end time not being found. When the index is
		// 0, the loop below does not run, so the step from dividing by zero is never used.
		if (nrOfSteps < 0) {
			throw new GeneralAdapterException("Can not find end time of burn-in profile for time series: " + timeSeriesFloatArray.getHeader());
		}
		float endValue = timeSeriesFloatArray.getValue(nrOfSteps);
		// walk to the first value and update the values
		float newValue = initialValue;
		float step = (endValue - newValue) / nrOfSteps;
		for (int i = 0; i < nrOfSteps; i++) {
			timeSeriesFloatArray.setValue(i, newValue);
			newValue += step;
		}
	}

}
