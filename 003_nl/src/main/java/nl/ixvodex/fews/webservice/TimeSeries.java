/*
 * Plain value holder for one equidistant series: parameter, location, step in seconds, start and
 * end times, missing value and one float per step. The full constructor checks that end minus
 * start is a whole number of seconds and that the values length matches the step count. The
 * setters change fields one at a time with no such checks.
 */
package nl.ixvodex.fews.webservice;

import java.util.Date;

import nl.ixvodex.util.Clasz;

public class TimeSeries {

	public static final Clasz<TimeSeries> clasz = Clasz.get(TimeSeries.class);

	private String parameterId = null;
	private String locationId = null;
	/**
	 * Stays 0 until it is set, either by the full constructor or by the setter.
	 */
	private int timeStepSeconds = 0;
	private Date startDateTime = null;
	private Date endDateTime = null;
	/**
	 * NaN by default, so the missing value cannot be found with ==, which is always false for NaN.
	 */
	private float missingValue = Float.NaN;
	private float[] values = null;

	public TimeSeries() {
		
	}
	
	/**
	 * Construct a new time series.
	 * No checking is done if startDateTime and endDatetime are correctly aligned with
	 * timeStepSeconds.
	 * @param startDateTime start time of time series
	 * @param endDateTime end time of time series; values must hold one value per time step from start to end, both included
	 */
	public TimeSeries(final String parameterId,
	                  final String locationId,
	                  final int timeStepSeconds,
	                  final Date startDateTime,
	                  final Date endDateTime,
	                  final float missingValue,
	                  final float[] values) {
		// Despite its name this holds the span, end minus start, in milliseconds.
		final long startTime = endDateTime.getTime() - startDateTime.getTime();
		if ((startTime % 1000) != 0)
			throw new IllegalArgumentException("length should be whole number of seconds");
		
		// For example, 00:00 to 03:00 with a 3600 s step gives 10800000 / 3600000 + 1 = 4 values.
		// A span that is not a multiple of the step is truncated: 90 minutes with 3600 s gives 2.
		final int size = (int)((startTime / (timeStepSeconds * 1000)) + 1);
		if (values.length != size)
			throw new IllegalArgumentException("values.length != stepCount");
							
		this.parameterId = parameterId;
		this.locationId = locationId;
		this.timeStepSeconds = timeStepSeconds;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
		this.missingValue = missingValue;
		// Stores the caller's array itself, so the caller's later changes show up here.
		this.values = values;			
	}	

	public String getParameterId() {
		return parameterId;
	}

	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public int getTimeStepSeconds() {
		return timeStepSeconds;
	}

	public void setTimeStepSeconds(int timeStepSeconds) {
		this.timeStepSeconds = timeStepSeconds;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public float getMissingValue() {
		return missingValue;
	}

	public void setMissingValue(float missingValue) {
		this.missingValue = missingValue;
	}

	public float[] getValues() {
		// Returns the internal array, so changes made by the caller change this series.
		return values;
	}

	public void setValues(float[] values) {
		this.values = values;
	}
}
