package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class BasinComplexType.
 * 
 */
public class BasinComplexType implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Internal locationId. */
	private java.lang.String _locationId;

	private java.lang.String _name;

	/**
	 * List of cell points. */
	private java.util.ArrayList _cellPointsList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public BasinComplexType() {
		super();
		// The list is created here, so the cell-point methods never see a null list and a new
		// instance starts with zero cell points.
		_cellPointsList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vCellPoints
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addCellPoints(
			final nl.ixvodex.fews.castor.PointPositionComplexType vCellPoints)
			throws java.lang.IndexOutOfBoundsException {
		// Null elements and duplicates are accepted, and insertion order is kept.
		_cellPointsList.add(vCellPoints);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vCellPoints
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addCellPoints(
			final int index,
			final nl.ixvodex.fews.castor.PointPositionComplexType vCellPoints)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size here. An index equal to size appends, and any
		// other index throws IndexOutOfBoundsException with the list unchanged.
		_cellPointsList.add(index, vCellPoints);
	}

	/**
	 * Method clearCellPoints.
	 */
	public void clearCellPoints() {
		_cellPointsList.clear();
	}

	/**
	 * Method enumerateCellPoints.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.PointPositionComplexType elements
	 */
	public java.util.Enumeration enumerateCellPoints() {
		// This wraps the live list's iterator. Adding or removing cell points while the
		// enumeration is in use can make it throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_cellPointsList.iterator());
	}

	/**
	 * Method getCellPoints.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.PointPositionComplexType at the given
	 *         index
	 */
	public nl.ixvodex.fews.castor.PointPositionComplexType getCellPoints(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _cellPointsList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because every insertion path into the private list takes a
		// PointPositionComplexType.
		return (nl.ixvodex.fews.castor.PointPositionComplexType) _cellPointsList
				.get(index);
	}

	/**
	 * Method getCellPoints.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.PointPositionComplexType[] getCellPoints() {
		final int size = _cellPointsList.size();
		// A new array is built on each call. Replacing its slots does not change the list, but the
		// elements are the same objects. An empty list gives a zero-length array, never null.
		final nl.ixvodex.fews.castor.PointPositionComplexType[] mArray = new nl.ixvodex.fews.castor.PointPositionComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.PointPositionComplexType) _cellPointsList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getCellPointsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getCellPointsCount() {
		return _cellPointsList.size();
	}

	/**
	 * Returns the value of field 'locationId'. The field
	 * 'locationId' has the following description: Internal locationId.
	 * 
	 * @return the value of field 'LocationId'.
	 */
	public java.lang.String getLocationId() {
		return this._locationId;
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName() {
		return this._name;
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
			// Only ValidationException becomes false; any other exception from validate propagates
			// to the caller.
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
	 * Method removeCellPoints.
	 * 
	 * @param vCellPoints
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeCellPoints(
			final nl.ixvodex.fews.castor.PointPositionComplexType vCellPoints) {
		// Only the first element equal to the argument under equals is removed; later duplicates
		// stay. Returns false when nothing matched.
		final boolean removed = _cellPointsList.remove(vCellPoints);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vCellPoints
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setCellPoints(
			final int index,
			final nl.ixvodex.fews.castor.PointPositionComplexType vCellPoints)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _cellPointsList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The element is replaced in place, so the list size does not change.
		_cellPointsList.set(index, vCellPoints);
	}

	/**
	 * 
	 * 
	 * @param vCellPointsArray
	 */
	public void setCellPoints(
			final nl.ixvodex.fews.castor.PointPositionComplexType[] vCellPointsArray) {
		// -- copy array
		_cellPointsList.clear();

		// The list was cleared before this loop. A null array throws NullPointerException with the
		// old cell points already gone, and an empty array leaves the list empty.
		for (int i = 0; i < vCellPointsArray.length; i++) {
			_cellPointsList.add(vCellPointsArray[i]);
		}
	}

	/**
	 * Sets the value of field 'locationId'. The field
	 * 'locationId' has the following description: Internal locationId.
	 * 
	 * @param locationId
	 *            the value of field 'locationId'.
	 */
	public void setLocationId(final java.lang.String locationId) {
		this._locationId = locationId;
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}

	/**
	 * Method unmarshalBasinComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.BasinComplexType
	 */
	public static nl.ixvodex.fews.castor.BasinComplexType unmarshalBasinComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.BasinComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.BasinComplexType.class,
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
		// A fresh Validator is created on every call; this object keeps no validation state
		// between calls.
		validator.validate(this);
	}

}
