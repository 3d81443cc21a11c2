package nl.ixvodex.fews.castor.kisters;

/**
 * Class Parameter.
 */
@SuppressWarnings("serial")
public class Parameter implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Rc
	 */
	private java.util.ArrayList _rcList;

	/**
	 * Periods
	 */
	private java.util.ArrayList _periodsList;

	/**
	 * Name of the Parameter
	 */
	private java.lang.String _name;

	/**
	 * Long name of the Parameter
	 */
	private java.lang.String _longName;

	/**
	 * Type of the Parameter
	 */
	private int _type;

	/**
	 * keeps track of state for field: _type
	 */
	private boolean _has_type;


	//----------------/
	//- Constructors -/
	//----------------/

	public Parameter() {
		super();
		// Both lists are created up front so neither is ever null. Rc and Periods entries are kept
		// apart, and an index in one list says nothing about the other.
		_rcList= new java.util.ArrayList();
		_periodsList= new java.util.ArrayList();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vPeriods
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addPeriods(
			final nl.ixvodex.fews.castor.kisters.Periods vPeriods)
					throws java.lang.IndexOutOfBoundsException {
		// Appends with no null check. Periods keep insertion order.
		_periodsList.add(vPeriods);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPeriods
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addPeriods(
			final int index,
			final nl.ixvodex.fews.castor.kisters.Periods vPeriods)
					throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. ArrayList throws for a negative or
		// larger index.
		_periodsList.add(index, vPeriods);
	}

	/**
	 * 
	 * 
	 * @param vRc
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addRc(
			final nl.ixvodex.fews.castor.kisters.Rc vRc)
					throws java.lang.IndexOutOfBoundsException {
		// Appends with no null check. Rc entries keep insertion order.
		_rcList.add(vRc);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vRc
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addRc(
			final int index,
			final nl.ixvodex.fews.castor.kisters.Rc vRc)
					throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. ArrayList throws for a negative or
		// larger index.
		_rcList.add(index, vRc);
	}

	/**
	 * Method clearPeriods
	 */
	public void clearPeriods(
	) {
		_periodsList.clear();
	}

	/**
	 * Method clearRc
	 */
	public void clearRc(
	) {
		_rcList.clear();
	}

	/**
	 * Method deleteType
	 */
	public void deleteType(
	) {
		// Only the flag is cleared. _type keeps its old value, so getType still returns it.
		this._has_type= false;
	}

	/**
	 * Method enumeratePeriods
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumeratePeriods(
	) {
		// Wraps the live list iterator. Changing _periodsList while enumerating makes the next
		// access throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_periodsList.iterator());
	}

	/**
	 * Method enumerateRc
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateRc(
	) {
		// Wraps the live list iterator, with the same rule as enumeratePeriods.
		return new org.exolab.castor.util.IteratorEnumeration(_rcList.iterator());
	}

	/**
	 * Returns the value of field 'longName'.
	 * 
	 * @return the value of field 'LongName'.
	 */
	public java.lang.String getLongName(
	) {
		// null when never set. String fields have no presence flag.
		return this._longName;
	}

	/**
	 * Returns the value of field 'name'. The field 'name' has the
	 * following description: Name of the Parameter
	 * 
	 * @return the value of field 'Name'.
	 */
	public java.lang.String getName(
	) {
		return this._name;
	}

	/**
	 * Method getPeriods
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.kisters.Periods getPeriods(
			final int index)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _periodsList.size()) { throw new IndexOutOfBoundsException(); }

		return (nl.ixvodex.fews.castor.kisters.Periods) _periodsList.get(index);
	}

	/**
	 * Method getPeriods
	 */
	public nl.ixvodex.fews.castor.kisters.Periods[] getPeriods(
	) {
		final nl.ixvodex.fews.castor.kisters.Periods[] array= new nl.ixvodex.fews.castor.kisters.Periods[0];
		// The zero-length array only gives the element type. The result is a new array, detached
		// from the list.
		return (nl.ixvodex.fews.castor.kisters.Periods[]) _periodsList.toArray(array);
	}

	/**
	 * Method getPeriodsCount
	 */
	public int getPeriodsCount(
	) {
		return _periodsList.size();
	}

	/**
	 * Method getRc
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.kisters.Rc getRc(
			final int index)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _rcList.size()) { throw new IndexOutOfBoundsException(); }

		return (nl.ixvodex.fews.castor.kisters.Rc) _rcList.get(index);
	}

	/**
	 * Method getRc
	 */
	public nl.ixvodex.fews.castor.kisters.Rc[] getRc(
	) {
		final nl.ixvodex.fews.castor.kisters.Rc[] array= new nl.ixvodex.fews.castor.kisters.Rc[0];
		// The result is a new array. Edits to it do not change _rcList.
		return (nl.ixvodex.fews.castor.kisters.Rc[]) _rcList.toArray(array);
	}

	/**
	 * Method getRcCount
	 */
	public int getRcCount(
	) {
		return _rcList.size();
	}

	/**
	 * Returns the value of field 'type'.
	 * 
	 * @return the value of field 'Type'.
	 */
	public int getType(
	) {
		// Returns 0 if never set or after deleteType. Only hasType tells these cases apart from a
		// stored 0.
		return this._type;
	}

	/**
	 * Method hasType
	 */
	public boolean hasType(
	) {
		return this._has_type;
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
	 * Method removePeriods
	 * 
	 * @param vPeriods
	 */
	public boolean removePeriods(
			final nl.ixvodex.fews.castor.kisters.Periods vPeriods) {
		// Removes only the first element equal to the argument and returns false if none matches.
		final boolean removed= _periodsList.remove(vPeriods);
		return removed;
	}

	/**
	 * Method removeRc
	 * 
	 * @param vRc
	 */
	public boolean removeRc(
			final nl.ixvodex.fews.castor.kisters.Rc vRc) {
		// Removes only the first element equal to the argument and returns false if none matches.
		final boolean removed= _rcList.remove(vRc);
		return removed;
	}

	/**
	 * Sets the value of field 'longName'.
	 * 
	 * @param longName the value of field 'longName'.
	 */
	public void setLongName(
			final java.lang.String longName) {
		this._longName= longName;
	}

	/**
	 * Sets the value of field 'name'. The field 'name' has the
	 * following description: Name of the Parameter
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(
			final java.lang.String name) {
		this._name= name;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPeriods
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void setPeriods(
			final int index,
			final nl.ixvodex.fews.castor.kisters.Periods vPeriods)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _periodsList.size()) { throw new IndexOutOfBoundsException(); }
		_periodsList.set(index, vPeriods);
	}

	/**
	 * 
	 * 
	 * @param vPeriodsArray
	 */
	public void setPeriods(
			final nl.ixvodex.fews.castor.kisters.Periods[] vPeriodsArray) {
		//-- copy array
		_periodsList.clear();

		// The list was already cleared above, so if reading the array fails the old periods are
		// lost. Elements are shared, not copied.
		for (int i= 0; i < vPeriodsArray.length; i++) {
			_periodsList.add(vPeriodsArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vRc
	 * @throws java.lang.IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void setRc(
			final int index,
			final nl.ixvodex.fews.castor.kisters.Rc vRc)
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _rcList.size()) { throw new IndexOutOfBoundsException(); }
		_rcList.set(index, vRc);
	}

	/**
	 * 
	 * 
	 * @param vRcArray
	 */
	public void setRc(
			final nl.ixvodex.fews.castor.kisters.Rc[] vRcArray) {
		//-- copy array
		_rcList.clear();

		// The list was already cleared above, so if reading the array fails the old entries are
		// lost. Elements are shared, not copied.
		for (int i= 0; i < vRcArray.length; i++) {
			_rcList.add(vRcArray[i]);
		}
	}

	/**
	 * Sets the value of field 'type'.
	 * 
	 * @param type the value of field 'type'.
	 */
	public void setType(
			final int type) {
		this._type= type;
		// Any value, 0 included, marks the type as present.
		this._has_type= true;
	}

	/**
	 * Method unmarshalParameter
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.kisters.Parameter unmarshalParameter(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new object from the reader. The cast assumes the root maps to Parameter.
		return (nl.ixvodex.fews.castor.kisters.Parameter) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.Parameter.class, reader);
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
