package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Moduleinstanceselection
 * 
 */
public class ModuleinstanceselectionType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _moduleinstanceidList
	 */
	private java.util.ArrayList _moduleinstanceidList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModuleinstanceselectionType() {
		super();
		// Created once and never reassigned, so list operations never see null. An empty list
		// means no ids are selected.
		this._moduleinstanceidList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addModuleinstanceid
	 * 
	 * @param vModuleinstanceid
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addModuleinstanceid(final java.lang.String vModuleinstanceid)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Duplicate ids and null are kept as given.
		_moduleinstanceidList.add(vModuleinstanceid);
	}

	/**
	 * Method addModuleinstanceid
	 * 
	 * @param index
	 * @param vModuleinstanceid
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addModuleinstanceid(final int index,
			final java.lang.String vModuleinstanceid)
			throws java.lang.IndexOutOfBoundsException {
		// Accepts positions 0 to size inclusive and shifts later ids right. For a list of 2, index
		// 2 appends and index 3 throws IndexOutOfBoundsException.
		_moduleinstanceidList.add(index, vModuleinstanceid);
	}

	/**
	 * Method clearModuleinstanceid
	 */
	public void clearModuleinstanceid() {
		_moduleinstanceidList.clear();
	}

	/**
	 * Method enumerateModuleinstanceid
	 */
	public java.util.Enumeration enumerateModuleinstanceid() {
		// Wraps the live iterator. Changing the ids during enumeration throws
		// ConcurrentModificationException on the next access.
		return new org.exolab.castor.util.IteratorEnumeration(
				_moduleinstanceidList.iterator());
	}

	/**
	 * Method getModuleinstanceid
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public java.lang.String getModuleinstanceid(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _moduleinstanceidList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (java.lang.String) _moduleinstanceidList.get(index);
	}

	/**
	 * Method getModuleinstanceid
	 */
	public java.lang.String[] getModuleinstanceid() {
		// copy array
		final java.lang.String[] mArray = new java.lang.String[_moduleinstanceidList
				.size()];
		// Copies into a new array, so changing the returned array leaves the list unchanged.
		for (int index = 0; index < mArray.length; index++) {
			mArray[index] = (java.lang.String) _moduleinstanceidList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getModuleinstanceidCount
	 */
	public int getModuleinstanceidCount() {
		return _moduleinstanceidList.size();
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		// Maps only ValidationException to false.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeModuleinstanceid
	 * 
	 * @param vModuleinstanceid
	 */
	public boolean removeModuleinstanceid(final java.lang.String vModuleinstanceid) {
		// Uses String.equals, so matching is exact and case-sensitive. Only the first matching id
		// is removed.
		boolean removed = _moduleinstanceidList.remove(vModuleinstanceid);
		return removed;
	}

	/**
	 * Method setModuleinstanceid
	 * 
	 * @param index
	 * @param vModuleinstanceid
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setModuleinstanceid(final int index, final java.lang.String vModuleinstanceid)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _moduleinstanceidList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Overwrites the id at that position without changing the count.
		_moduleinstanceidList.set(index, vModuleinstanceid);
	}

	/**
	 * Method setModuleinstanceid
	 * 
	 * @param moduleinstanceidArray
	 */
	public void setModuleinstanceid(final java.lang.String[] moduleinstanceidArray) {
		// copy array
		_moduleinstanceidList.clear();
		// The list was cleared before this loop, so it ends with exactly the array's ids in order.
		// A null array throws NullPointerException after the old ids are gone.
		for (int i = 0; i < moduleinstanceidArray.length; i++) {
			_moduleinstanceidList.add(moduleinstanceidArray[i]);
		}
	}

	/**
	 * Method unmarshalModuleinstanceselectionType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ModuleinstanceselectionType unmarshalModuleinstanceselectionType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument decides the returned type, so the cast matches it.
		return (nl.ixvodex.fews.castor.ModuleinstanceselectionType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ModuleinstanceselectionType.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
