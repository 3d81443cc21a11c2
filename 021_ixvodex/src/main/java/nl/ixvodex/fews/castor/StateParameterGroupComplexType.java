package nl.ixvodex.fews.castor;

/**
 * Class StateParameterGroupComplexType.
 * 
 */
public class StateParameterGroupComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/** Field _id. */
	private String _id;

	/** Field _stateParameterIdList. */
	private java.util.ArrayList _stateParameterIdList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public StateParameterGroupComplexType() {
		super();
		// The list is created here so every list method can use it without a null check; a new
		// instance holds zero ids, not a null list.
		_stateParameterIdList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * 
	 * 
	 * @param vStateParameterId
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addStateParameterId(final java.lang.String vStateParameterId) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null are stored as given, since ArrayList accepts
		// both.
		_stateParameterIdList.add(vStateParameterId);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vStateParameterId
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addStateParameterId(final int index, final java.lang.String vStateParameterId) throws java.lang.IndexOutOfBoundsException {
		// Inserts before the id now at index and shifts later ids one place right. ArrayList
		// rejects an index below 0 or above the size, and an index equal to the size appends.
		_stateParameterIdList.add(index, vStateParameterId);
	}

	/**
	 * Method clearStateParameterId.
	 */
	public void clearStateParameterId() {
		_stateParameterIdList.clear();
	}

	/**
	 * Method enumerateStateParameterId.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateStateParameterId() {
		// Wraps a live iterator over the list, not a copy. Adding or removing ids while the
		// enumeration is in use makes the next element read fail with
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_stateParameterIdList.iterator());
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public String getId() {
		return this._id;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getStateParameterId(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _stateParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only the String-typed methods of this class write to the list.
		return (java.lang.String) _stateParameterIdList.get(index);
	}

	/**
	 * Method getStateParameterId.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getStateParameterId() {
		// Builds a new array on each call, so writing into the returned array leaves the list
		// unchanged. An empty list gives a zero-length array, never null.
		final int size = _stateParameterIdList.size();
		final java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _stateParameterIdList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getStateParameterIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getStateParameterIdCount() {
		return _stateParameterIdList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false and its message is lost; call validate()
			// directly to see why an instance fails.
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
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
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
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeStateParameterId.
	 * 
	 * @param vStateParameterId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeStateParameterId(final java.lang.String vStateParameterId) {
		// Removes only the first element equal to the argument by equals. With ids "a", "b", "a",
		// removing "a" leaves "b", "a".
		final boolean removed = _stateParameterIdList.remove(vStateParameterId);
		return removed;
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final String id) {
		this._id = id;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vStateParameterId
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setStateParameterId(final int index, final java.lang.String vStateParameterId) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _stateParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Replaces in place without shifting, so the list size stays the same.
		_stateParameterIdList.set(index, vStateParameterId);
	}

	/**
	 * 
	 * 
	 * @param stateParameterIdArray
	 */
	public void setStateParameterId(final java.lang.String[] stateParameterIdArray) {
		// -- copy array
		_stateParameterIdList.clear();

		// The old ids are already cleared at this point, so a null array throws
		// NullPointerException and leaves the list empty. Elements are copied one by one, so later
		// changes to the array do not reach the list.
		for (int i = 0; i < stateParameterIdArray.length; i++) {
			_stateParameterIdList.add(stateParameterIdArray[i]);
		}
	}

	/**
	 * Method unmarshalStateParameterGroupComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.StateParameterGroupComplexType
	 * 
	 */
	public static nl.ixvodex.fews.castor.StateParameterGroupComplexType unmarshalStateParameterGroupComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.StateParameterGroupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateParameterGroupComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator is made on each call, so no validation state carries over between calls.
		validator.validate(this);
	}

}
