package nl.ixvodex.fews.castor.kisters;

/**
 * Class KISTERSRatingcurve.
 */
@SuppressWarnings("serial")
public class KISTERSRatingcurve implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * KISTERSRatingcurveItem
	 */
	private java.util.ArrayList _items;

	/**
	 * version
	 */
	private float _version;

	/**
	 * keeps track of state for field: _version
	 */
	private boolean _has_version;


	//----------------/
	//- Constructors -/
	//----------------/

	public KISTERSRatingcurve() {
		super();
		// Created up front so the list is never null. An empty curve reports an item count of 0.
		_items= new java.util.ArrayList();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vItem
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addKISTERSRatingcurveItem(
			final nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem vItem)
					throws java.lang.IndexOutOfBoundsException {
		// Appends with no null check. Insertion order is the order returned by
		// getKISTERSRatingcurveItem() and the enumeration.
		_items.add(vItem);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vItem
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addKISTERSRatingcurveItem(
			final int index,
			final nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem vItem)
					throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. ArrayList throws for a negative or
		// larger index.
		_items.add(index, vItem);
	}

	/**
	 * Method clearKISTERSRatingcurveItem
	 */
	public void clearKISTERSRatingcurveItem(
	) {
		_items.clear();
	}

	/**
	 * Method enumerateKISTERSRatingcurveItem
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateKISTERSRatingcurveItem(
	) {
		// Wraps the live list iterator. Changing _items while enumerating makes the next access
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_items.iterator());
	}

	/**
	 * Method getKISTERSRatingcurveItem
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem getKISTERSRatingcurveItem(
			final int index)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _items.size()) { throw new IndexOutOfBoundsException(); }

		return (nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem) _items.get(index);
	}

	/**
	 * Method getKISTERSRatingcurveItem
	 */
	public nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem[] getKISTERSRatingcurveItem(
	) {
		final nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem[] array= new nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem[0];
		// The zero-length array only gives the element type. The result is a new array, so edits
		// to it do not change _items.
		return (nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem[]) _items.toArray(array);
	}

	/**
	 * Method getKISTERSRatingcurveItemCount
	 */
	public int getKISTERSRatingcurveItemCount(
	) {
		return _items.size();
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public float getVersion(
	) {
		// Returns 0.0f if never set. Only hasVersion tells a stored 0 apart from an unset version.
		return this._version;
	}

	/**
	 * Method hasVersion
	 */
	public boolean hasVersion(
	) {
		// There is no deleteVersion, so once setVersion has run this stays true.
		return this._has_version;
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
	 * Method removeKISTERSRatingcurveItem
	 * 
	 * @param vItem
	 */
	public boolean removeKISTERSRatingcurveItem(
			final nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem vItem) {
		// Removes only the first equal element and returns false if none matches.
		// KISTERSRatingcurveItem does not override equals, so only the same instance matches.
		final boolean removed= _items.remove(vItem);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vItem
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void setKISTERSRatingcurveItem(
			final int index,
			final nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem vItem)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _items.size()) { throw new IndexOutOfBoundsException(); }
		_items.set(index, vItem);
	}

	/**
	 * 
	 * 
	 * @param vItemArray
	 */
	public void setKISTERSRatingcurveItem(
			final nl.ixvodex.fews.castor.kisters.KISTERSRatingcurveItem[] vItemArray) {
		//-- copy array
		_items.clear();

		// _items was already cleared above, so if reading the array fails the old items are lost.
		// The item objects are shared with the caller, not copied.
		for (int i= 0; i < vItemArray.length; i++) {
			_items.add(vItemArray[i]);
		}
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version the value of field 'Version'.
	 */
	public void setVersion(
			final float version) {
		this._version= version;
		// Any value, 0 included, marks the version as present.
		this._has_version= true;
	}

	/**
	 * Method unmarshalKISTERSRatingcurve
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.kisters.KISTERSRatingcurve unmarshalKISTERSRatingcurve(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new object from the reader. The cast assumes the root maps to
		// KISTERSRatingcurve.
		return (nl.ixvodex.fews.castor.kisters.KISTERSRatingcurve) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.KISTERSRatingcurve.class, reader);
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
