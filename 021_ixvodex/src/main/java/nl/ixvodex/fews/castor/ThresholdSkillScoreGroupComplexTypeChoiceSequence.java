package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ThresholdSkillScoreGroupComplexTypeChoiceSequence.
 */
@SuppressWarnings({"UnnecessaryUnboxing","UnnecessaryBoxing"})
public class ThresholdSkillScoreGroupComplexTypeChoiceSequence implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Group of time series
	 */
	private java.util.ArrayList _timeSeriesSetList;

	/**
	 * Default location criteria
	 */
	private java.util.ArrayList _locationDefaultCriteriaList;


	// ----------------/
	// - Constructors -/
	// ----------------/

	public ThresholdSkillScoreGroupComplexTypeChoiceSequence() {
		super();
		// Both lists are created here, so counts start at 0 and the array getters return empty
		// arrays, not null.
		_timeSeriesSetList = new java.util.ArrayList<Object>();
		_locationDefaultCriteriaList = new java.util.ArrayList<Object>();
	}


	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addLocationDefaultCriteria.
	 * 
	 * @param vLocationDefaultCriteria
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLocationDefaultCriteria(final nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and repeated criteria are stored unchanged.
		_locationDefaultCriteriaList.add(vLocationDefaultCriteria);
	}

	/**
	 * Method addLocationDefaultCriteria.
	 * 
	 * @param index
	 * @param vLocationDefaultCriteria
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLocationDefaultCriteria(final int index, final nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria) throws java.lang.IndexOutOfBoundsException {
		// Index 0 to size inclusive is accepted, and size appends. Later criteria shift right, and
		// any other index throws IndexOutOfBoundsException.
		_locationDefaultCriteriaList.add(index, vLocationDefaultCriteria);
	}

	/**
	 * Method addTimeSeriesSet.
	 * 
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Nothing here rejects null or duplicates.
		_timeSeriesSetList.add(vTimeSeriesSet);
	}

	/**
	 * Method addTimeSeriesSet.
	 * 
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTimeSeriesSet(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		// Same index rule as addLocationDefaultCriteria(int, ...). With 3 sets, index 3 appends
		// and index 4 throws.
		_timeSeriesSetList.add(index, vTimeSeriesSet);
	}

	public void clearLocationDefaultCriteria() {
		// Empties only the criteria list. The time series sets are left as they are.
		_locationDefaultCriteriaList.clear();
	}

	public void clearTimeSeriesSet() {
		// Empties only the time series sets. The default criteria are kept.
		_timeSeriesSetList.clear();
	}

	/**
	 * Method enumerateLocationDefaultCriteria.
	 * 
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType elements
	 */
	public java.util.Enumeration enumerateLocationDefaultCriteria() {
		// Backed by the live criteria list. Modifying it mid-walk breaks the iterator.
		return new org.exolab.castor.util.IteratorEnumeration(_locationDefaultCriteriaList.iterator());
	}

	/**
	 * Method enumerateTimeSeriesSet.
	 * 
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
	 */
	public java.util.Enumeration enumerateTimeSeriesSet() {
		// Backed by the live time series list, with the same rule against changes during the walk.
		return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator());
	}

	/**
	 * Method getLocationDefaultCriteria.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType at the
	 * given index
	 */
	public nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType getLocationDefaultCriteria(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _locationDefaultCriteriaList.size()) {
			// Valid indexes run from 0 to size-1. Every other index ends in
			// IndexOutOfBoundsException, here or from get.
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType) _locationDefaultCriteriaList.get(index);
	}

	/**
	 * Method getLocationDefaultCriteria.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType[] getLocationDefaultCriteria() {
		int size = _locationDefaultCriteriaList.size();
		// A new array on each call, holding the same criteria objects as the list. An empty list
		// gives length 0.
		nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType[] mArray = new nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType) _locationDefaultCriteriaList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getLocationDefaultCriteriaCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLocationDefaultCriteriaCount() {
		return _locationDefaultCriteriaList.size();
	}

	/**
	 * Method getTimeSeriesSet.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.TimeSeriesSetComplexType at the given index
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) {
			// Any index outside 0 to size-1 ends in IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
	}

	/**
	 * Method getTimeSeriesSet.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
		int size = _timeSeriesSetList.size();
		// The array is a snapshot. Sets added or removed later do not appear in it, but the set
		// objects themselves are shared.
		nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getTimeSeriesSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeSeriesSetCount() {
		return _timeSeriesSetList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException turns into false. Any other exception reaches the caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// ValidationException is declared, so an invalid instance can be rejected here instead of
		// written.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeLocationDefaultCriteria.
	 * 
	 * @param vLocationDefaultCriteria
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLocationDefaultCriteria(final nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria) {
		// Only the first element equal by equals is removed. Further equal entries remain.
		boolean removed = _locationDefaultCriteriaList.remove(vLocationDefaultCriteria);
		return removed;
	}

	/**
	 * Method removeTimeSeriesSet.
	 * 
	 * @param vTimeSeriesSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
		// Removes the first matching set only. The return value is false when nothing matched.
		boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationDefaultCriteria
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setLocationDefaultCriteria(final int index, final nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType vLocationDefaultCriteria) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _locationDefaultCriteriaList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces without shifting. Valid indexes run from 0 to size-1.
		_locationDefaultCriteriaList.set(index, vLocationDefaultCriteria);
	}

	/**
	 * 
	 * 
	 * @param locationDefaultCriteriaArray
	 */
	public void setLocationDefaultCriteria(final nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType[] locationDefaultCriteriaArray) {
		//-- copy array
		_locationDefaultCriteriaList.clear();

		// The list is cleared before the array's length is read. A null array leaves no criteria
		// and then throws NullPointerException.
		for (int i = 0; i < locationDefaultCriteriaArray.length; i++) {
			_locationDefaultCriteriaList.add(locationDefaultCriteriaArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setTimeSeriesSet(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces one set in place. This cannot append, even at index equal to size.
		_timeSeriesSetList.set(index, vTimeSeriesSet);
	}

	/**
	 * 
	 * 
	 * @param timeSeriesSetArray
	 */
	public void setTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] timeSeriesSetArray) {
		//-- copy array
		_timeSeriesSetList.clear();

		// A null array empties the list before throwing. Otherwise the elements are copied in
		// order, and later array changes do not reach the list.
		for (int i = 0; i < timeSeriesSetArray.length; i++) {
			_timeSeriesSetList.add(timeSeriesSetArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence
	 */
	public static nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence unmarshalThresholdSkillScoreGroupComplexTypeChoiceSequence(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is the unmarshal target.
		return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequence.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Each call uses a fresh Validator, so results do not depend on earlier calls.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
