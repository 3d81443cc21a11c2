package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Holds two ordered lists of string ids, locationSetId and parameterId, for XML binding. Either
 * list may be empty, and duplicates are kept.
 */
public class ThresholdLogFilterComplexType implements java.io.Serializable {

	/**
	 * Raw list. The typed getters cast each entry to String, so only Strings may be stored here.
	 */
	private java.util.ArrayList _locationSetIdList;

	private java.util.ArrayList _parameterIdList;

	public ThresholdLogFilterComplexType() {
		super();
		_locationSetIdList = new ArrayList();
		_parameterIdList = new ArrayList();
	}

	/**
	 * Appends at the end. Duplicates and null are accepted here, since no check runs until
	 * validate().
	 */
	public void addLocationSetId(String vLocationSetId)
			throws java.lang.IndexOutOfBoundsException {
		_locationSetIdList.add(vLocationSetId);
	}

	/**
	 * Inserts and shifts later entries up by one. The list rejects an index below 0 or above
	 * size(), so index == size() is the same as appending.
	 */
	public void addLocationSetId(int index, String vLocationSetId)
			throws java.lang.IndexOutOfBoundsException {
		_locationSetIdList.add(index, vLocationSetId);
	}

	public void addParameterId(String vParameterId)
			throws java.lang.IndexOutOfBoundsException {
		_parameterIdList.add(vParameterId);
	}

	public void addParameterId(int index, String vParameterId)
			throws java.lang.IndexOutOfBoundsException {
		_parameterIdList.add(index, vParameterId);
	}

	/**
	 * Method clearLocationSetId
	 */
	public void clearLocationSetId() {
		_locationSetIdList.clear();
	}

	/**
	 * Method clearParameterId
	 */
	public void clearParameterId() {
		_parameterIdList.clear();
	}

	/**
	 * Method enumerateLocationSetId
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLocationSetId() {
		// Wraps a live iterator over the list. Adding or removing entries while enumerating makes
		// the next read fail.
		return new org.exolab.castor.util.IteratorEnumeration(_locationSetIdList
				.iterator());
	}

	/**
	 * Method enumerateParameterId
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateParameterId() {
		return new org.exolab.castor.util.IteratorEnumeration(_parameterIdList
				.iterator());
	}

	/**
	 * Returns the value of field 'locationSetId'.
	 * 
	 * @return String
	 * @param index
	 * @return the value of field 'locationSetId'.
	 */
	public String getLocationSetId(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _locationSetIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _locationSetIdList.get(index);

	}

	/**
	 * Method getLocationSetId
	 * 
	 * @return String[]
	 */
	public String[] getLocationSetId() {
		// Returns a new array on each call, so changes to the array do not reach the list. An
		// empty list gives a zero-length array, never null.
		int size = _locationSetIdList.size();
		String[] mArray = new String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _locationSetIdList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getLocationSetIdCount
	 * 
	 * @return int
	 */
	public int getLocationSetIdCount() {
		return _locationSetIdList.size();
	}

	/**
	 * Returns the value of field 'parameterId'.
	 * 
	 * @return String
	 * @param index
	 * @return the value of field 'parameterId'.
	 */
	public String getParameterId(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _parameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _parameterIdList.get(index);

	}

	/**
	 * Method getParameterId
	 * 
	 * @return String[]
	 */
	public String[] getParameterId() {
		int size = _parameterIdList.size();
		String[] mArray = new String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _parameterIdList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getParameterIdCount
	 * 
	 * @return int
	 */
	public int getParameterIdCount() {
		return _parameterIdList.size();
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		// Turns a ValidationException into false. Call validate() directly to get the reason.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeLocationSetId(String vLocationSetId) {
		// Removes only the first entry equal to the argument. Returns false when no entry matches.
		boolean removed = _locationSetIdList.remove(vLocationSetId);
		return removed;
	}

	public boolean removeParameterId(String vParameterId) {
		boolean removed = _parameterIdList.remove(vParameterId);
		return removed;
	}

	/**
	 * Sets the value of field 'locationSetId'.
	 * 
	 * @param index
	 * @param vLocationSetId
	 *            the value of field 'locationSetId'.
	 */
	public void setLocationSetId(int index, String vLocationSetId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _locationSetIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Replaces an existing entry. Unlike addLocationSetId(int, String), it does not shift the
		// others.
		_locationSetIdList.set(index, vLocationSetId);

	}

	/**
	 * Replaces the whole list with the array contents in order. The list is cleared first, so a
	 * null array throws with the list already empty.
	 */
	public void setLocationSetId(String[] vLocationSetIdArray) {
		// -- copy array
		_locationSetIdList.clear();

		for (int i = 0; i < vLocationSetIdArray.length; i++) {
			_locationSetIdList.add(vLocationSetIdArray[i]);
		}

	}

	/**
	 * Sets the value of field 'parameterId'.
	 * 
	 * @param index
	 * @param vParameterId
	 *            the value of field 'parameterId'.
	 */
	public void setParameterId(int index, String vParameterId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index

		if (index < 0 || index > _parameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		_parameterIdList.set(index, vParameterId);

	}

	/**
	 * Same replace-all rule as setLocationSetId(String[]): the list is cleared before the array is
	 * read.
	 */
	public void setParameterId(String[] vParameterIdArray) {
		// -- copy array
		_parameterIdList.clear();

		for (int i = 0; i < vParameterIdArray.length; i++) {
			_parameterIdList.add(vParameterIdArray[i]);
		}

	}

	/**
	 * Builds a new instance from XML read from the reader, as mapped by the matching descriptor.
	 */
	public static nl.ixvodex.fews.castor.ThresholdLogFilterComplexType unmarshalThresholdLogFilterComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ThresholdLogFilterComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ThresholdLogFilterComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call checks the field rules, such as each id being 1 to 64
		// characters long.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
