package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Display Options for group of modules<br>
 * <p>
 * Extension of group of modules with re-definition of the display options
 * PRTFparameter for a specific module group. No variables can be added.
 */
public class PRTFGroupOptionsComplexType implements java.io.Serializable {
	 // --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * list of display options for the module group
	 */
	private java.util.ArrayList _groupParameterList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public PRTFGroupOptionsComplexType() {
		super();
		// The parameter list is created empty and never reassigned, so it is never null and the
		// count starts at 0.
		_groupParameterList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vGroupParameter
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addGroupParameter(
			final PRTFParameterComplexType vGroupParameter)
			throws java.lang.IndexOutOfBoundsException {
		// Appends a parameter. Duplicates and null are accepted.
		_groupParameterList.add(vGroupParameter);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vGroupParameter
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void addGroupParameter(final int index,
			final PRTFParameterComplexType vGroupParameter)
			throws java.lang.IndexOutOfBoundsException {
		// The index must lie between 0 and the size inclusive. Later parameters shift right by
		// one.
		_groupParameterList.add(index, vGroupParameter);
	}

	public void clearGroupParameter() {
		_groupParameterList.clear();
	}

	/**
	 * Method enumerateGroupParameter.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.PRTFParameterComplexType elements
	 */
	public java.util.Enumeration enumerateGroupParameter() {
		// The enumeration reads the live list. Changing the parameters while it is in use can make
		// it throw ConcurrentModificationException.
		return new IteratorEnumeration(_groupParameterList.iterator());
	}

	/**
	 * Returns the value of field 'groupParameter'. The field 'groupParameter'
	 * has the following description: list of display options for the module
	 * group
	 * 
	 * @param index
	 * @return the value of field 'GroupParameter'.
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public PRTFParameterComplexType getGroupParameter(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _groupParameterList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PRTFParameterComplexType) _groupParameterList.get(index);
	}

	/**
	 * Returns the value of field 'groupParameter'. The field 'groupParameter'
	 * has the following description: list of display options for the module
	 * group
	 * 
	 * @return the value of field 'GroupParameter'.
	 */
	public PRTFParameterComplexType[] getGroupParameter() {
		// A new array on each call that shares its elements with the list. No parameters give a
		// zero-length array.
		final int size = _groupParameterList.size();
		final PRTFParameterComplexType[] mArray = new PRTFParameterComplexType[size];
		for (int index = 0; index < size; index++) {
			// The cast holds because only PRTFParameterComplexType values or null enter this list.
			mArray[index] = (PRTFParameterComplexType) _groupParameterList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getGroupParameterCount.
	 * 
	 * @return the size of this collection
	 */
	public int getGroupParameterCount() {
		return _groupParameterList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Other exceptions propagate.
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
	 * @param vGroupParameter
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeGroupParameter(
			final PRTFParameterComplexType vGroupParameter) {
		// Removes the first parameter equal under equals. A miss returns false and changes
		// nothing.
		final boolean removed = _groupParameterList.remove(vGroupParameter);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vGroupParameter
	 * @exception IndexOutOfBoundsException
	 *                if the index given is outside the bounds of the collection
	 */
	public void setGroupParameter(final int index,
			final PRTFParameterComplexType vGroupParameter)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _groupParameterList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place without changing the list size.
		_groupParameterList.set(index, vGroupParameter);
	}

	/**
	 * 
	 * 
	 * @param groupParameterArray
	 */
	public void setGroupParameter(
			final PRTFParameterComplexType[] groupParameterArray) {
		// -- copy array
		_groupParameterList.clear();

		// The list is cleared before the array is read, so a null array throws
		// NullPointerException and leaves no parameters.
		for (int i = 0; i < groupParameterArray.length; i++) {
			_groupParameterList.add(groupParameterArray[i]);
		}
	}

	/**
	 * Method unmarshalPRTFGroupOptionsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PRTFGroupOptionsComplexType
	 */
	public static PRTFGroupOptionsComplexType unmarshalPRTFGroupOptionsComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a new options object from the XML in reader. The cast matches the target class
		// handed to Castor.
		return (PRTFGroupOptionsComplexType) Unmarshaller.unmarshal(
				PRTFGroupOptionsComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException
	 *                if this object is an invalid instance according to the
	 *                schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call, so validation keeps no state between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
