package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModelGroupsComplexType.
 */
public class ModelGroupsComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.util.ArrayList _modelGroupList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModelGroupsComplexType() {
		super();
		// The list starts empty rather than null. It is raw, so the ModelGroupComplexType casts
		// below hold only while elements come in through the typed add and set methods.
		_modelGroupList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/
	/**
	 * 
	 * 
	 * @param vModelGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModelGroup(
			nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup)
			throws java.lang.IndexOutOfBoundsException {
		// Duplicates and null are accepted. The same object added twice is stored twice, not
		// copied.
		_modelGroupList.add(vModelGroup);
	} // -- void addModelGroup(nl.ixvodex.fews.castor.ModelGroupComplexType)

	/**
	 * 
	 * 
	 * @param index
	 * @param vModelGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModelGroup(
			int index,
			nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to the current size, otherwise the list throws
		// IndexOutOfBoundsException. Later groups shift up by one.
		_modelGroupList.add(index, vModelGroup);
	} // -- void addModelGroup(int,
		// nl.ixvodex.fews.castor.ModelGroupComplexType)

	public void clearModelGroup() {
		_modelGroupList.clear();
	} // -- void clearModelGroup()

	/**
	 * Method enumerateModelGroup.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.ModelGroupComplexType elements
	 */
	public java.util.Enumeration enumerateModelGroup() {
		// This wraps the list's live iterator. Changing the list while enumerating makes the
		// iterator fail on its next step.
		return new org.exolab.castor.util.IteratorEnumeration(_modelGroupList
				.iterator());
	} // -- java.util.Enumeration enumerateModelGroup()

	/**
	 * Returns the value of field 'modelGroup'.
	 * 
	 * @param index
	 * @return the value of field 'modelGroup'.
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.ModelGroupComplexType getModelGroup(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modelGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// An index equal to the size passes the check above, and the list's get then throws
		// IndexOutOfBoundsException, so only 0 to size-1 returns a group.
		return (ModelGroupComplexType) _modelGroupList.get(index);
	} // -- nl.ixvodex.fews.castor.ModelGroupComplexType getModelGroup(int)

	/**
	 * Returns the value of field 'modelGroup'.
	 * 
	 * @return the value of field 'modelGroup'.
	 */
	public nl.ixvodex.fews.castor.ModelGroupComplexType[] getModelGroup() {
		int size = _modelGroupList.size();
		// The array is new on each call, but its elements are the same objects held in the list.
		// Changing a group through the array changes the one here.
		nl.ixvodex.fews.castor.ModelGroupComplexType[] mArray = new nl.ixvodex.fews.castor.ModelGroupComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ModelGroupComplexType) _modelGroupList.get(index);
		}

		return mArray;
	} // -- nl.ixvodex.fews.castor.ModelGroupComplexType[]
		// getModelGroup()

	/**
	 * Method getModelGroupCount.
	 * 
	 * @return the size of this collection
	 */
	public int getModelGroupCount() {
		return _modelGroupList.size();
	} // -- int getModelGroupCount()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Failure detail is dropped. Use validate to see the reason.
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeModelGroup.
	 * 
	 * @param vModelGroup
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeModelGroup(
			nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup) {
		// remove matches with equals and takes out only the first match. False means no element
		// matched.
		boolean removed = _modelGroupList.remove(vModelGroup);
		return removed;
	} // -- boolean removeModelGroup(nl.ixvodex.fews.castor.ModelGroupComplexType)

	/**
	 * 
	 * 
	 * @param index
	 * @param vModelGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setModelGroup(
			int index,
			nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modelGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// An index equal to the size reaches the list, whose set throws IndexOutOfBoundsException.
		_modelGroupList.set(index, vModelGroup);
	} // -- void setModelGroup(int,
		// nl.ixvodex.fews.castor.ModelGroupComplexType)

	/**
	 * 
	 * 
	 * @param modelGroupArray
	 */
	public void setModelGroup(
			nl.ixvodex.fews.castor.ModelGroupComplexType[] modelGroupArray) {
		// -- copy array
		_modelGroupList.clear();

		// The list is already cleared, so a null array leaves it empty and then throws
		// NullPointerException. Only references are copied, so the groups stay shared with the
		// caller.
		for (int i = 0; i < modelGroupArray.length; i++) {
			_modelGroupList.add(modelGroupArray[i]);
		}
	} // -- void setModelGroup(nl.ixvodex.fews.castor.ModelGroupComplexType[])

	/**
	 * Method unmarshalModelGroupsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ModelGroupsComplexType
	 */
	public static nl.ixvodex.fews.castor.ModelGroupsComplexType unmarshalModelGroupsComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is the type the unmarshaller is asked to build.
		return (nl.ixvodex.fews.castor.ModelGroupsComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ModelGroupsComplexType.class,
						reader);
	} // -- nl.ixvodex.fews.castor.ModelGroupsComplexType
	// unmarshalModelGroupsComplexType(java.io.Reader)

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}
