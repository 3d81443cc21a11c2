/*
 * Pairs a time series sequence group with an optional location id.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.persistence;

import nl.ixvodex.fews.castor.TimeSeriesSequenceGroup;

public class TimeSeriesDefinition {
	private TimeSeriesSequenceGroup timeSeriesSequenceGroup;
	private String locationId;
	public TimeSeriesDefinition(final TimeSeriesSequenceGroup timeSeriesSequenceGroup,
	                            final String locationId) {
		this.timeSeriesSequenceGroup = timeSeriesSequenceGroup;
		this.locationId = locationId;
	}

	/**
	 * Leaves locationId null, so getLocationId returns null for definitions built with this
	 * constructor.
	 */
	public TimeSeriesDefinition(final TimeSeriesSequenceGroup timeSeriesSequenceGroup) {
		this.timeSeriesSequenceGroup = timeSeriesSequenceGroup;
	}

	public TimeSeriesSequenceGroup getTimeSeriesSequenceGroup() {
		return timeSeriesSequenceGroup;
	}

	public String getLocationId() {
		return locationId;
	}
}
