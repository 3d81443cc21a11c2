package nl.ixvodex.fews.castor.kisters;

/**
 * Class BasePoints.
 */
@SuppressWarnings("serial")
public class BasePoints implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * BasePoint
	 */
	private java.util.ArrayList _basePointList;


	//----------------/
	//- Constructors -/
	//----------------/

	public BasePoints() {
		super();
		// Created up front so the list is never null. An empty collection reports a count of 0.
		_basePointList= new java.util.ArrayList();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vBasePoint
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addBasePoint(
			final nl.ixvodex.fews.castor.kisters.BasePoint vBasePoint)
					throws java.lang.IndexOutOfBoundsException {
		// Appends with no null check, so null entries are stored as given. Insertion order is the
		// order returned by getBasePoint() and the enumeration.
		_basePointList.add(vBasePoint);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBasePoint
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addBasePoint(
			final int index,
			final nl.ixvodex.fews.castor.kisters.BasePoint vBasePoint)
					throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. ArrayList throws for a negative or
		// larger index.
		_basePointList.add(index, vBasePoint);
	}

	/**
	 * Method clearBasePoint
	 */
	public void clearBasePoint(
	) {
		_basePointList.clear();
	}

	/**
	 * Method enumerateBasePoint
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateBasePoint(
	) {
		// Wraps the live list iterator. Changing the list while enumerating makes the next access
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_basePointList.iterator());
	}

	/**
	 * Method getBasePoint
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.kisters.BasePoint getBasePoint(
			final int index)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _basePointList.size()) { throw new IndexOutOfBoundsException(); }

		return (nl.ixvodex.fews.castor.kisters.BasePoint) _basePointList.get(index);
	}

	/**
	 * Method getBasePoint
	 */
	public nl.ixvodex.fews.castor.kisters.BasePoint[] getBasePoint(
	) {
		// The zero-length array only gives the element type. toArray allocates a new array, so
		// edits to the result do not reach the list.
		final nl.ixvodex.fews.castor.kisters.BasePoint[] array= new nl.ixvodex.fews.castor.kisters.BasePoint[0];
		return (nl.ixvodex.fews.castor.kisters.BasePoint[]) _basePointList.toArray(array);
	}

	/**
	 * Method getBasePointCount
	 */
	public int getBasePointCount(
	) {
		return _basePointList.size();
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 */
	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeBasePoint
	 * 
	 * @param vBasePoint
	 */
	public boolean removeBasePoint(
			final nl.ixvodex.fews.castor.kisters.BasePoint vBasePoint) {
		// Removes only the first element equal to the argument and returns false if none matches.
		// BasePoint does not override equals, so only the same instance matches.
		final boolean removed= _basePointList.remove(vBasePoint);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vBasePoint
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void setBasePoint(
			final int index,
			final nl.ixvodex.fews.castor.kisters.BasePoint vBasePoint)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _basePointList.size()) { throw new IndexOutOfBoundsException(); }
		_basePointList.set(index, vBasePoint);
	}

	/**
	 * 
	 * 
	 * @param vBasePointArray
	 */
	public void setBasePoint(
			final nl.ixvodex.fews.castor.kisters.BasePoint[] vBasePointArray) {
		//-- copy array
		_basePointList.clear();

		// The list was already cleared above, so if reading the array fails the old entries are
		// lost. The BasePoint objects themselves are shared with the caller, not copied.
		for (int i= 0; i < vBasePointArray.length; i++) {
			_basePointList.add(vBasePointArray[i]);
		}
	}

	/**
	 * Method unmarshalBasePoints
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.kisters.BasePoints unmarshalBasePoints(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new object from the reader. The cast assumes the root maps to BasePoints.
		return (nl.ixvodex.fews.castor.kisters.BasePoints) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.BasePoints.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator= new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	public boolean isValid() {
		try {
			// Only a ValidationException becomes false. Other runtime exceptions still propagate.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

}
