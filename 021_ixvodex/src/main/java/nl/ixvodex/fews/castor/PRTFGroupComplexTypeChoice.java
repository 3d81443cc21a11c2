package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Internal choice value storage class.
 */
public class PRTFGroupComplexTypeChoice implements java.io.Serializable {
	 // --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** list of location ids that determine the scope of the selected module */
	private java.util.ArrayList _locationIdList;

	/**
	 * refers to the location set that is the input for the selected module
	 */
	private java.lang.String _locationSetId;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public PRTFGroupComplexTypeChoice() {
		// The location id list is created empty and is never reassigned. The location set id
		// starts as null. Nothing in this class keeps the list and the set id exclusive, so both
		// can be filled at once.
		super();
		_locationIdList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vLocationId
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addLocationId(final java.lang.String vLocationId)
			throws java.lang.IndexOutOfBoundsException {
		// Appends an id. Duplicate and null strings are accepted.
		_locationIdList.add(vLocationId);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationId
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addLocationId(final int index,
			final java.lang.String vLocationId)
			throws java.lang.IndexOutOfBoundsException {
		// The index must lie between 0 and the size inclusive. Later ids shift right by one.
		_locationIdList.add(index, vLocationId);
	}

	public void clearLocationId() {
		_locationIdList.clear();
	}

	/**
	 * Method enumerateLocationId.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateLocationId() {
		// The enumeration reads the live list. Changing the ids while it is in use can make it
		// throw ConcurrentModificationException.
		return new IteratorEnumeration(_locationIdList.iterator());
	}

	/**
	 * Returns the value of field 'locationId'. The field 'locationId' has the
	 * following description: list of location ids that determine the scope of
	 * the selected module
	 * 
	 * @param index
	 * @return the value of field 'LocationId'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public java.lang.String getLocationId(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _locationIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _locationIdList.get(index);
	}

	/**
	 * Returns the value of field 'locationId'. The field 'locationId' has the
	 * following description: list of location ids that determine the scope of
	 * the selected module
	 * 
	 * @return the value of field 'LocationId'.
	 */
	public java.lang.String[] getLocationId() {
		final int size = _locationIdList.size();
		// A new array on each call, e.g. two ids give a length-2 array. Changing it leaves the
		// list alone.
		final java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _locationIdList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLocationIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLocationIdCount() {
		return _locationIdList.size();
	}

	/**
	 * Returns the value of field 'locationSetId'. The field 'locationSetId' has
	 * the following description: refers to the location set that is the input
	 * for the selected module
	 * 
	 * @return the value of field 'LocationSetId'.
	 */
	public java.lang.String getLocationSetId() {
		return this._locationSetId;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Anything else thrown during validation
			// reaches the caller.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vLocationId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLocationId(final java.lang.String vLocationId) {
		// Matching uses String.equals, so it is exact and case-sensitive. Only the first match is
		// removed.
		final boolean removed = _locationIdList.remove(vLocationId);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationId
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setLocationId(final int index,
			final java.lang.String vLocationId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _locationIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place without changing the list size.
		_locationIdList.set(index, vLocationId);
	}

	/**
	 * 
	 * 
	 * @param locationIdArray
	 */
	public void setLocationId(final java.lang.String[] locationIdArray) {
		// -- copy array
		_locationIdList.clear();

		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves no ids. Order and null entries are kept.
		for (int i = 0; i < locationIdArray.length; i++) {
			_locationIdList.add(locationIdArray[i]);
		}
	}

	/**
	 * Sets the value of field 'locationSetId'. The field 'locationSetId' has
	 * the following description: refers to the location set that is the input
	 * for the selected module
	 * 
	 * @param locationSetId
	 *            the value of field 'locationSetId'.
	 */
	public void setLocationSetId(final java.lang.String locationSetId) {
		// Setting this does not clear the location id list, and setting the list does not clear
		// this field.
		this._locationSetId = locationSetId;
	}

	/**
	 * Method unmarshalPRTFGroupComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PRTFGroupComplexTypeChoice
	 */
	public static PRTFGroupComplexTypeChoice unmarshalPRTFGroupComplexTypeChoice(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a new choice from the XML in reader. The cast matches the target class handed to
		// Castor.
		return (PRTFGroupComplexTypeChoice) Unmarshaller.unmarshal(
				PRTFGroupComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException
	 *                if this object is an invalid instance according to the
	 *                schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
