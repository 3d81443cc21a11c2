package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ClassBreaksConfigComplexType.
 */
public class ClassBreaksConfigComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.util.ArrayList _classBreaksList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ClassBreaksConfigComplexType() {
		super();
		// The list is created at once, so the count and array getters return 0 and an empty array
		// before anything is added. Entries are kept in document order in a raw list and cast on
		// read.
		this._classBreaksList = new ArrayList<>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vClassBreaks
	 */
	public void addClassBreaks(final nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType vClassBreaks)
			throws java.lang.IndexOutOfBoundsException {
		// Nulls and duplicates are accepted; no id is compared here.
		this._classBreaksList.add(vClassBreaks);
	} // -- void addClassBreaks(nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType)

	/**
	 * 
	 * 
	 * @param index
	 * @param vClassBreaks
	 */
	public void addClassBreaks(final int index,
			final nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType vClassBreaks)
			throws java.lang.IndexOutOfBoundsException {
		// The index may range from 0 to size inclusive; anything else makes ArrayList throw
		// IndexOutOfBoundsException.
		this._classBreaksList.add(index, vClassBreaks);
	} // -- void addClassBreaks(int, nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType)

	/**
	 * Method clearClassBreaks.
	 */
	public void clearClassBreaks() {
		this._classBreaksList.clear();
	} // -- void clearClassBreaks()

	/**
	 * Method enumerateClassBreaks.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateClassBreaks() {
		// The enumeration wraps a live iterator, so changing the list while enumerating fails on
		// the next step.
		return new org.exolab.castor.util.IteratorEnumeration(this._classBreaksList.iterator());
	} // -- java.util.Enumeration enumerateClassBreaks()

	/**
	 * Method getClassBreaks.
	 * 
	 * @param index
	 * @return the value of the field 'ClassBreaks'.
	 */
	public nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType getClassBreaks(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._classBreaksList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType) _classBreaksList.get(index);
	} // -- nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType getClassBreaks(int)

	/**
	 * Method getClassBreaks.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType[] getClassBreaks() {
		// The array is a new snapshot of the list. Resizing it leaves the list alone, but the
		// elements themselves are shared.
		final int size = this._classBreaksList.size();
		final nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType[] mArray = new nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType) _classBreaksList.get(index);
		}
		return mArray;
	} // -- nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType[] getClassBreaks()

	/**
	 * Method getClassBreaksCount.
	 * 
	 * @return the size of this collection
	 */
	public int getClassBreaksCount() {
		return this._classBreaksList.size();
	} // -- int getClassBreaksCount()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// The ValidationException is swallowed here, so the caller only gets false. Call validate
		// to see the reason.
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * 
	 * 
	 * @param vClassBreaks
	 */
	public boolean removeClassBreaks(final nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType vClassBreaks) {
		// Removal uses equals and drops only the first match. It returns false when nothing
		// matched.
		final boolean removed = _classBreaksList.remove(vClassBreaks);
		return removed;
	} // -- boolean removeClassBreaks(nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType)

	/**
	 * 
	 * 
	 * @param index
	 * @param vClassBreaks
	 */
	public void setClassBreaks(final int index,
			final nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType vClassBreaks)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._classBreaksList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._classBreaksList.set(index, vClassBreaks);
	} // -- void setClassBreaks(int, nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType)

	/**
	 * 
	 * 
	 * @param vClassBreaksArray
	 */
	public void setClassBreaks(final nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType[] vClassBreaksArray) {
		// -- copy array
		_classBreaksList.clear();
		// The list is cleared before the loop, so a null array leaves the list empty and then
		// throws NullPointerException.
		for (int i = 0; i < vClassBreaksArray.length; i++) {
			this._classBreaksList.add(vClassBreaksArray[i]);
		}
	} // -- void setClassBreaks(nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType[])

	/**
	 * Method unmarshalClassBreaksConfigComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ClassBreaksConfigComplexType
	 */
	public static nl.ixvodex.fews.castor.ClassBreaksConfigComplexType unmarshalClassBreaksConfigComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Unmarshaller.unmarshal returns Object, so the result is cast to this type.
		return (nl.ixvodex.fews.castor.ClassBreaksConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ClassBreaksConfigComplexType.class, reader);
	} // -- nl.ixvodex.fews.castor.ClassBreaksConfigComplexType unmarshalClassBreaksConfigComplexType(java.io.Reader)

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException
	 *                if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call and checks this object against its descriptor.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}
