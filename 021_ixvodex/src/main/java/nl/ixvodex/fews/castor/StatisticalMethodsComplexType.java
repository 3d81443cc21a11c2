package nl.ixvodex.fews.castor;

/**
 * Class StatisticalMethodsComplexType.
 * 
 */
public class StatisticalMethodsComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/** Field _seasonList. */
	private java.util.ArrayList _seasonList;

	/** Field _functionList. */
	private java.util.ArrayList _functionList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public StatisticalMethodsComplexType() {
		super();
		// Both lists are created here so every list method can use them without a null check; a
		// new instance has zero seasons and zero functions.
		_seasonList = new java.util.ArrayList();
		_functionList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * 
	 * 
	 * @param vFunction
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addFunction(final nl.ixvodex.fews.castor.StatisticalFunctionComplexType vFunction) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and repeated entries are stored as given, since ArrayList
		// accepts both.
		_functionList.add(vFunction);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vFunction
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addFunction(final int index, final nl.ixvodex.fews.castor.StatisticalFunctionComplexType vFunction) throws java.lang.IndexOutOfBoundsException {
		// Inserts before the entry now at index and shifts later ones right. ArrayList rejects an
		// index below 0 or above the size, and an index equal to the size appends.
		_functionList.add(index, vFunction);
	}

	/**
	 * 
	 * 
	 * @param vSeason
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addSeason(final nl.ixvodex.fews.castor.SeasonComplexType vSeason) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and repeated entries are stored as given.
		_seasonList.add(vSeason);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSeason
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addSeason(final int index, final nl.ixvodex.fews.castor.SeasonComplexType vSeason) throws java.lang.IndexOutOfBoundsException {
		// Inserts before the season now at index; an index equal to the size appends.
		_seasonList.add(index, vSeason);
	}

	/**
	 * Method clearFunction.
	 */
	public void clearFunction() {
		_functionList.clear();
	}

	/**
	 * Method clearSeason.
	 */
	public void clearSeason() {
		_seasonList.clear();
	}

	/**
	 * Method enumerateFunction.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateFunction() {
		// Wraps a live iterator, not a copy. Changing the function list while enumerating makes
		// the next element read fail with ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_functionList.iterator());
	}

	/**
	 * Method enumerateSeason.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateSeason() {
		// Also a live iterator; changing the season list during enumeration fails the same way.
		return new org.exolab.castor.util.IteratorEnumeration(_seasonList.iterator());
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.StatisticalFunctionComplexType at the
	 *         given index
	 */
	public nl.ixvodex.fews.castor.StatisticalFunctionComplexType getFunction(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _functionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only the StatisticalFunctionComplexType-typed methods of this
		// class write to this list.
		return (nl.ixvodex.fews.castor.StatisticalFunctionComplexType) _functionList.get(index);
	}

	/**
	 * Method getFunction.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.StatisticalFunctionComplexType[] getFunction() {
		// Returns a new array on each call. The array is independent of the list, but its elements
		// are the same objects, so changing one changes the stored function. An empty list gives a
		// zero-length array.
		final int size = _functionList.size();
		final nl.ixvodex.fews.castor.StatisticalFunctionComplexType[] mArray = new nl.ixvodex.fews.castor.StatisticalFunctionComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.StatisticalFunctionComplexType) _functionList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getFunctionCount.
	 * 
	 * @return the size of this collection
	 */
	public int getFunctionCount() {
		return _functionList.size();
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the nl.ixvodex.fews.castor.SeasonComplexType at the
	 *         given index
	 */
	public nl.ixvodex.fews.castor.SeasonComplexType getSeason(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _seasonList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only the SeasonComplexType-typed methods of this class write to
		// this list.
		return (nl.ixvodex.fews.castor.SeasonComplexType) _seasonList.get(index);
	}

	/**
	 * Method getSeason.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.SeasonComplexType[] getSeason() {
		// Returns a new array holding the same season objects. An empty list gives a zero-length
		// array, never null.
		final int size = _seasonList.size();
		final nl.ixvodex.fews.castor.SeasonComplexType[] mArray = new nl.ixvodex.fews.castor.SeasonComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SeasonComplexType) _seasonList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getSeasonCount.
	 * 
	 * @return the size of this collection
	 */
	public int getSeasonCount() {
		return _seasonList.size();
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
	 * Method removeFunction.
	 * 
	 * @param vFunction
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeFunction(final nl.ixvodex.fews.castor.StatisticalFunctionComplexType vFunction) {
		// Uses equals to find the entry. StatisticalFunctionComplexType does not override equals,
		// so only the very same object is removed, not one with equal fields. Only the first match
		// goes.
		final boolean removed = _functionList.remove(vFunction);
		return removed;
	}

	/**
	 * Method removeSeason.
	 * 
	 * @param vSeason
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSeason(final nl.ixvodex.fews.castor.SeasonComplexType vSeason) {
		// Removes the first entry equal to the argument by SeasonComplexType.equals; later
		// duplicates stay.
		final boolean removed = _seasonList.remove(vSeason);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vFunction
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setFunction(final int index, final nl.ixvodex.fews.castor.StatisticalFunctionComplexType vFunction) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _functionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Replaces in place without shifting, so the list size stays the same.
		_functionList.set(index, vFunction);
	}

	/**
	 * 
	 * 
	 * @param functionArray
	 */
	public void setFunction(final nl.ixvodex.fews.castor.StatisticalFunctionComplexType[] functionArray) {
		// -- copy array
		_functionList.clear();

		// The list is already cleared, so a null array throws NullPointerException and leaves no
		// functions. References are copied, not the function objects.
		for (int i = 0; i < functionArray.length; i++) {
			_functionList.add(functionArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSeason
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setSeason(final int index, final nl.ixvodex.fews.castor.SeasonComplexType vSeason) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _seasonList.size()) {
			throw new IndexOutOfBoundsException();
		}

		_seasonList.set(index, vSeason);
	}

	/**
	 * 
	 * 
	 * @param seasonArray
	 */
	public void setSeason(final nl.ixvodex.fews.castor.SeasonComplexType[] seasonArray) {
		// -- copy array
		_seasonList.clear();

		// The list is already cleared, so a null array throws NullPointerException and leaves no
		// seasons. References are copied, not the season objects.
		for (int i = 0; i < seasonArray.length; i++) {
			_seasonList.add(seasonArray[i]);
		}
	}

	/**
	 * Method unmarshalStatisticalMethodsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.StatisticalMethodsComplexType
	 * 
	 */
	public static nl.ixvodex.fews.castor.StatisticalMethodsComplexType unmarshalStatisticalMethodsComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.StatisticalMethodsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticalMethodsComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator is made on each call, so no state carries over between validations.
		validator.validate(this);
	}

}
