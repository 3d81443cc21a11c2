/*
 * Holds the settings of a missing-value modifier as a Castor-bound bean: an ordered list of time
 * series filters, an optional period dates group and two optional boolean flags. Castor's
 * Marshaller and Unmarshaller read and write it through its getters and setters, and its Validator
 * checks it against the constraints Castor keeps for this class. Each boolean has a companion
 * _has_ flag that only its setter raises, so a flag never set can be told apart from one set to
 * false. The list starts empty and the add, set, remove and clear methods change it in place.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MissingValueModifierComplexType extends TimeSeriesModifierBaseComplexType implements java.io.Serializable  {


	/**
	 * Raw list of TimeSeriesFilterComplexType elements in insertion order, created with the object
	 * so the accessors never meet a null list; the same element may appear more than once.
	 */
	private java.util.ArrayList _timeSeriesList = new ArrayList();

	private PeriodModifierDatesGroup _periodModifierDatesGroup;


	private boolean _resolveInWorkflow;


	/**
	 * Stays false until setResolveInWorkflow runs, because the primitive default false cannot show
	 * on its own whether a value was ever given.
	 */
	private boolean _has_resolveInWorkflow;


	private boolean _resolveInPlots;


	/**
	 * Plays the same role for the resolve-in-plots value: false until setResolveInPlots is called.
	 */
	private boolean _has_resolveInPlots;


      //----------------/

	//- Constructors -/

      //----------------/

	public MissingValueModifierComplexType() {
		super();
	}

      //-----------/

	//- Methods -/

      //-----------/


	public void addTimeSeries(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeriesFilterComplexType) throws java.lang.IndexOutOfBoundsException {
		_timeSeriesList.add(vTimeSeriesFilterComplexType);
	}


	/**
	 * Inserts at the position and shifts later elements up; ArrayList throws
	 * IndexOutOfBoundsException for an index below zero or above the size, so an index equal to
	 * the size appends, e.g. index 2 on a list of 2 adds a third element.
	 */
	public void addTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeriesFilterComplexType) throws java.lang.IndexOutOfBoundsException {
		_timeSeriesList.add(index, vTimeSeriesFilterComplexType);
	}


	public void clearTimeSeries() {
		_timeSeriesList.clear();
	}


	public java.util.Enumeration enumerateTimeSeries() {
		// Wraps a live iterator over the list, so adding or removing elements while the
		// enumeration is in use makes the ArrayList iterator fail with
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
	}


	public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
		return this._periodModifierDatesGroup;
	}


	public boolean getResolveInPlots() {
		return this._resolveInPlots;
	}


	public boolean getResolveInWorkflow() {
		return this._resolveInWorkflow;
	}


	public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(int index) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _timeSeriesList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _timeSeriesList.get(index);
	}


	/**
	 * Copies the element references into a new array sized to the list; an empty list gives a
	 * zero-length array, and replacing slots in the array leaves the list unchanged, though the
	 * elements themselves are shared.
	 */
	public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getTimeSeries() {
		int size = _timeSeriesList.size();
		nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) _timeSeriesList.get(index);
		}
		return mArray;
	}


	public int getTimeSeriesCount() {
		return _timeSeriesList.size();
	}


	public boolean hasResolveInPlots() {
		return this._has_resolveInPlots;
	}


	public boolean hasResolveInWorkflow() {
		return this._has_resolveInWorkflow;
	}


	/**
	 * Runs validate and turns a ValidationException into false, so callers get a yes-or-no answer
	 * without the failure detail.
	 */
	public boolean isValid() {
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}


	public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}


	/**
	 * Removes only the first element equal to the argument by equals and reports whether one was
	 * found; any later duplicates stay in the list.
	 */
	public boolean removeTimeSeries(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeriesFilterComplexType) {
		boolean removed = _timeSeriesList.remove(vTimeSeriesFilterComplexType);
		return removed;
	}


	public void setPeriodModifierDatesGroup(PeriodModifierDatesGroup periodModifierDatesGroup) {
		this._periodModifierDatesGroup = periodModifierDatesGroup;
	}


	/**
	 * Stores the value and marks it present, so hasResolveInPlots returns true from now on even if
	 * the value is false.
	 */
	public void setResolveInPlots(boolean resolveInPlots) {
		this._resolveInPlots = resolveInPlots;
		this._has_resolveInPlots = true;
	}


	public void setResolveInWorkflow(boolean resolveInWorkflow) {
		this._resolveInWorkflow = resolveInWorkflow;
		this._has_resolveInWorkflow = true;
	}


	public void setTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vTimeSeriesFilterComplexType) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _timeSeriesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_timeSeriesList.set(index, vTimeSeriesFilterComplexType);
	}


	/**
	 * Replaces the whole list with the array's elements in order; a null array throws
	 * NullPointerException after the list has already been emptied.
	 */
	public void setTimeSeries(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] vTimeSeriesArray) {
		//-- copy array
		_timeSeriesList.clear();

		for (int i = 0; i < vTimeSeriesArray.length; i++) {
			_timeSeriesList.add(vTimeSeriesArray[i]);
		}
	}


	/**
	 * Builds a new instance from the XML read from the reader using Castor's binding for this
	 * class; the cast needs the document to map to this type.
	 */
	public static MissingValueModifierComplexType unmarshalMissingValueModifierComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (MissingValueModifierComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MissingValueModifierComplexType.class, reader);
	}


	/**
	 * A new Validator checks this object against the constraints Castor holds for its class and
	 * throws ValidationException when one is broken.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
