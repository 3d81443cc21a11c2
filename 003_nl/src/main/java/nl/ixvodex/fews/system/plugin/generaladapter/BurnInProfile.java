/*
 * Overwrites the leading part of a time series with a straight ramp. The ramp starts at a
 * configured initial value and ends at the series' own value at the end of a fixed burn-in span. A
 * profile is keyed by parameter id and location id, and equality and the cached hash use only
 * those two, so length and initial value are ignored. updateTimeSeries checks that the series
 * header matches both ids and then passes the end time to the private ramp routine.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class BurnInProfile {
	private final long length;

	private final String parameterId;
	private final String locationId;
	private final float initialValue;

	/**
	 * Zero means the hash is not computed yet, which is why hashCode turns a real zero result into
	 * 1.
	 */
	private int cachedHashCode = 0;

	public BurnInProfile(final long length, final String parameterId, final String locationId, final float initialValue) {
		if (parameterId == null) throw new IllegalArgumentException("parameterId should not be null");
		if (locationId == null) throw new IllegalArgumentException("locationId should not be null");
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

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Comparing the cached hashes first rejects most unequal objects before the class check
		// and the string comparisons.
		if (hashCode() != obj.hashCode()) return false;
		if (BurnInProfile.class != obj.getClass()) return false;
		return equals((BurnInProfile) obj);
	}

	public boolean equals(final BurnInProfile profile) {
		if (this == profile) return true;
		if (profile == null) return false;
		if (hashCode() != profile.hashCode()) return false;
		if (!TextUtils.equals(locationId, profile.locationId)) return false;
		if (!TextUtils.equals(parameterId, profile.parameterId)) return false;
		return true;
	}

	public int hashCode() {
		final int hash = this.cachedHashCode;
		if (hash != 0) return hash;
		int result = (29 * parameterId.hashCode() + locationId.hashCode());
		if (result == 0) result = 1;
		this.cachedHashCode = result;
		return result;
	}

	public void updateTimeSeries(final TimeSeriesArray timeSeries) throws Exception {
		// A null or completely missing series is left as it is, without an error.
		if (timeSeries == null) return;
		if (timeSeries.isCompletelyMissing()) return;

		final TimeSeriesHeader header = timeSeries.getHeader();
		final String otherParameterId = header.getParameterId();
		final String otherLocationId = header.getLocationId();

		if (!this.parameterId.equals(otherParameterId))
			throw new GeneralAdapterException("ParameterId does not match with burn-in profile."
												+ " Found: " + otherParameterId
												+ ", expected: " + this.parameterId);

		if (!this.locationId.equals(otherLocationId))
			throw new GeneralAdapterException("LocationId does not match with burn-in profile."
												+ " Found: " + otherLocationId
												+ ", expected: " + this.locationId);
		
		// The burn-in window is measured from the series start time.
		final long endTime = timeSeries.getStartTime() + length;
		updateTimeSeriesValues(endTime, timeSeries);
	}

	private void updateTimeSeriesValues(final long endTime, final TimeSeriesArray timeSeries) throws Exception {
		// A negative index from firstIndexAfterTime is taken to mean there is no value at the
		// burn-in end, and the update aborts.
		final int endIndex = timeSeries.firstIndexAfterTime(endTime);
		if (endIndex < 0) throw new GeneralAdapterException("No value at end time of burn-in profile for time series: "
																+ timeSeries.getHeader()
																+ " period " + timeSeries.getPeriod()
																+ " " + endTime + " " + DateUtils.toString(endTime));
		final float endValue = timeSeries.getValue(endIndex);
		float value = initialValue;
		// Example: initialValue 2, endValue 10 and endIndex 4 give step 2, so indices 0 to 3
		// become 2, 4, 6 and 8, and index 4 keeps 10. When endIndex is 0 the loop body never runs,
		// so step is not used.
		final float step = (endValue - value) / endIndex;

		for (int i = 0; i < endIndex; i++) {
			timeSeries.setValue(i, value);
			value += step;
		}
	}
}
