/*
 * Holds one polygon time series: location and parameter ids, a time step, start and end dates, and
 * an ordered list of PolygonEventComplexType events. Single values are plain fields with getters
 * and setters. The event list is final, starts empty, and changes only through addEvent and
 * setEvent. There is no index getter or count; events are read only through the array from
 * getEvent.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Castor binding of the PI schema type PolygonComplexType: one polygon series for a location and
 * parameter, with its time step, start and end dates and its events.
 */
public class PolygonComplexType implements Serializable {
	private String _locationId;
	private String _parameterId;
	private TimeStepComplexType _timeStep;
	private DateTimeComplexType _startDate;
	private DateTimeComplexType _endDate;
	private final List<PolygonEventComplexType> _eventList = new ArrayList<PolygonEventComplexType>();

	public PolygonComplexType() {
		super();
	}

	public String getLocationId() {
		return this._locationId;
	}

	public void setLocationId(final String locationId) {
		this._locationId = locationId;
	}

	public String getParameterId() {
		return this._parameterId;
	}

	public void setParameterId(final String parameterId) {
		this._parameterId = parameterId;
	}

	public TimeStepComplexType getTimeStep() {
		return this._timeStep;
	}

	public void setTimeStep(final TimeStepComplexType timeStep) {
		this._timeStep = timeStep;
	}

	public DateTimeComplexType getStartDate() {
		return this._startDate;
	}

	public void setStartDate(final DateTimeComplexType startDate) {
		this._startDate = startDate;
	}

	public DateTimeComplexType getEndDate() {
		return this._endDate;
	}

	public void setEndDate(final DateTimeComplexType endDate) {
		this._endDate = endDate;
	}

	public void addEvent(final PolygonEventComplexType vEvent) {
		this._eventList.add(vEvent);
	}

	/**
	 * Returns a new array on each call, but the event objects in it are the ones in the list, so
	 * editing them changes this polygon.
	 */
	public PolygonEventComplexType[] getEvent() {
		return this._eventList.toArray(new PolygonEventComplexType[this._eventList.size()]);
	}

	/**
	 * Replaces all events by the given ones.
	 */
	public void setEvent(final PolygonEventComplexType[] vEventArray) {
		// A null array throws NullPointerException after the list has already been cleared.
		this._eventList.clear();
		for (int i = 0; i < vEventArray.length; i++)
			this._eventList.add(vEventArray[i]);
	}
}
