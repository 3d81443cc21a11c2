package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class BasinGroupComplexType.
 * 
 */
public class BasinGroupComplexType implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Internal locationId. */
	private java.lang.String _gridLocationId;

	private java.lang.String _description;

	/**
	 * List of basins. */
	private java.util.ArrayList _basinList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public BasinGroupComplexType() {
		super();
		// The list is created here, so the basin methods never see a null list and a new group
		// starts with zero basins.
		_basinList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vBasin
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addBasin(
			final nl.ixvodex.fews.castor.BasinComplexType vBasin)
			throws java.lang.IndexOutOfBoundsException {
		// Null entries and duplicate basins are accepted, and insertion order is kept.
		_basinList.add(vBasin);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBasin
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addBasin(
			final int index,
			final nl.ixvodex.fews.castor.BasinComplexType vBasin)
			throws java.lang.IndexOutOfBoundsException {
		// Index 0 to size is accepted by ArrayList. Size appends, and anything else throws
		// IndexOutOfBoundsException with the list unchanged.
		_basinList.add(index, vBasin);
	}

	/**
	 * Method clearBasin.
	 */
	public void clearBasin() {
		_basinList.clear();
	}

	/**
	 * Method enumerateBasin.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.BasinComplexType elements
	 */
	public java.util.Enumeration enumerateBasin() {
		// This is backed by the live list. Changing the basins while enumerating can make the
		// iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_basinList.iterator());
	}

	/**
	 * Method getBasin.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.BasinComplexType at the given
	 *         index
	 */
	public nl.ixvodex.fews.castor.BasinComplexType getBasin(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _basinList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only BasinComplexType values can reach the private list.
		return (nl.ixvodex.fews.castor.BasinComplexType) _basinList.get(index);
	}

	/**
	 * Method getBasin.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.BasinComplexType[] getBasin() {
		final int size = _basinList.size();
		// Each call returns a new array that shares the basin objects but not the list. An empty
		// group yields a zero-length array.
		final nl.ixvodex.fews.castor.BasinComplexType[] mArray = new nl.ixvodex.fews.castor.BasinComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.BasinComplexType) _basinList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getBasinCount.
	 * 
	 * @return the size of this collection
	 */
	public int getBasinCount() {
		return _basinList.size();
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'gridLocationId'. The field
	 * 'gridLocationId' has the following description: Internal
	 * locationId.
	 * 
	 * @return the value of field 'GridLocationId'.
	 */
	public java.lang.String getGridLocationId() {
		return this._gridLocationId;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// A schema violation is reported as false rather than thrown; other exceptions still
			// propagate.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeBasin.
	 * 
	 * @param vBasin
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeBasin(
			final nl.ixvodex.fews.castor.BasinComplexType vBasin) {
		// Only the first basin equal under equals is removed, so duplicates need one call each.
		// Returns false if none matched.
		final boolean removed = _basinList.remove(vBasin);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBasin
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setBasin(
			final int index,
			final nl.ixvodex.fews.castor.BasinComplexType vBasin)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _basinList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The element is replaced in place, and the count is unchanged.
		_basinList.set(index, vBasin);
	}

	/**
	 * 
	 * 
	 * @param vBasinArray
	 */
	public void setBasin(
			final nl.ixvodex.fews.castor.BasinComplexType[] vBasinArray) {
		// -- copy array
		_basinList.clear();

		// The clear above has already run, so a null array loses the existing basins before the
		// NullPointerException. An empty array leaves no basins.
		for (int i = 0; i < vBasinArray.length; i++) {
			_basinList.add(vBasinArray[i]);
		}
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'gridLocationId'. The field
	 * 'gridLocationId' has the following description: Internal
	 * locationId.
	 * 
	 * @param gridLocationId
	 *            the value of field 'gridLocationId'.
	 */
	public void setGridLocationId(final java.lang.String gridLocationId) {
		this._gridLocationId = gridLocationId;
	}

	/**
	 * Method unmarshalBasinGroupComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.BasinGroupComplexType
	 */
	public static nl.ixvodex.fews.castor.BasinGroupComplexType unmarshalBasinGroupComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.BasinGroupComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.BasinGroupComplexType.class,
						reader);
	}

	/**
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A fresh Validator is created per call, so repeated validation carries no state over.
		validator.validate(this);
	}

}
