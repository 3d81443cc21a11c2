package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModelGroupComplexTypeChoice.
 */
public class ModelGroupComplexTypeChoice implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.util.ArrayList _modelIdList;

	private java.util.ArrayList _modelGroupIdList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModelGroupComplexTypeChoice() {
		super();
		// Both lists start empty rather than null, so the counts start at 0 and the array getters
		// return empty arrays. The lists are raw, so the String casts in the getters hold only
		// while elements come in through the typed add and set methods.
		_modelIdList = new ArrayList();
		_modelGroupIdList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/
	/**
	 * 
	 * 
	 * @param vModelGroupId
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModelGroupId(java.lang.String vModelGroupId)
			throws java.lang.IndexOutOfBoundsException {
		// Duplicates and null are accepted. Insertion order is kept and is the order the getters
		// and enumerations return.
		_modelGroupIdList.add(vModelGroupId);
	} // -- void addModelGroupId(java.lang.String)

	/**
	 * 
	 * 
	 * @param index
	 * @param vModelGroupId
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModelGroupId(int index, java.lang.String vModelGroupId)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to the current size. Any other value makes the list throw
		// IndexOutOfBoundsException. Ids at and after the index shift up by one.
		_modelGroupIdList.add(index, vModelGroupId);
	} // -- void addModelGroupId(int, java.lang.String)

	/**
	 * 
	 * 
	 * @param vModelId
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModelId(java.lang.String vModelId)
			throws java.lang.IndexOutOfBoundsException {
		_modelIdList.add(vModelId);
	} // -- void addModelId(java.lang.String)

	/**
	 * 
	 * 
	 * @param index
	 * @param vModelId
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addModelId(int index, java.lang.String vModelId)
			throws java.lang.IndexOutOfBoundsException {
		_modelIdList.add(index, vModelId);
	} // -- void addModelId(int, java.lang.String)

	public void clearModelGroupId() {
		_modelGroupIdList.clear();
	} // -- void clearModelGroupId()

	public void clearModelId() {
		_modelIdList.clear();
	} // -- void clearModelId()

	/**
	 * Method enumerateModelGroupId.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateModelGroupId() {
		// The enumeration wraps the list's own iterator, not a copy. Adding or removing ids while
		// it is in use makes that iterator fail on its next step.
		return new org.exolab.castor.util.IteratorEnumeration(_modelGroupIdList
				.iterator());
	} // -- java.util.Enumeration enumerateModelGroupId()

	/**
	 * Method enumerateModelId.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateModelId() {
		return new org.exolab.castor.util.IteratorEnumeration(_modelIdList
				.iterator());
	} // -- java.util.Enumeration enumerateModelId()

	/**
	 * Returns the value of field 'modelGroupId'.
	 * 
	 * @param index
	 * @return the value of field 'modelGroupId'.
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public java.lang.String getModelGroupId(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modelGroupIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// An index equal to the size gets past the check above, and the list's get then throws
		// IndexOutOfBoundsException itself, so only 0 to size-1 returns a value.
		return (String) _modelGroupIdList.get(index);
	} // -- java.lang.String getModelGroupId(int)

	/**
	 * Returns the value of field 'modelGroupId'.
	 * 
	 * @return the value of field 'modelGroupId'.
	 */
	public java.lang.String[] getModelGroupId() {
		int size = _modelGroupIdList.size();
		// A new array is built on each call, so writing into it never changes the list.
		java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _modelGroupIdList.get(index);
		}

		return mArray;
	} // -- java.lang.String[] getModelGroupId()

	/**
	 * Method getModelGroupIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getModelGroupIdCount() {
		return _modelGroupIdList.size();
	} // -- int getModelGroupIdCount()

	/**
	 * Returns the value of field 'modelId'.
	 * 
	 * @param index
	 * @return the value of field 'modelId'.
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public java.lang.String getModelId(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modelIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _modelIdList.get(index);
	} // -- java.lang.String getModelId(int)

	/**
	 * Returns the value of field 'modelId'.
	 * 
	 * @return the value of field 'modelId'.
	 */
	public java.lang.String[] getModelId() {
		int size = _modelIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _modelIdList.get(index);
		}

		return mArray;
	} // -- java.lang.String[] getModelId()

	/**
	 * Method getModelIdCount.
	 * 
	 * @return the size of this collection
	 */
	public int getModelIdCount() {
		return _modelIdList.size();
	} // -- int getModelIdCount()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// The ValidationException and its message are dropped here. Call validate directly to
			// learn which rule failed.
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
		// As the throws clause states, an instance that fails schema validation raises
		// ValidationException.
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
	 * Method removeModelGroupId.
	 * 
	 * @param vModelGroupId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeModelGroupId(java.lang.String vModelGroupId) {
		// Only the first element equal to the argument is removed and later duplicates stay. False
		// means nothing matched.
		boolean removed = _modelGroupIdList.remove(vModelGroupId);
		return removed;
	} // -- boolean removeModelGroupId(java.lang.String)

	/**
	 * Method removeModelId.
	 * 
	 * @param vModelId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeModelId(java.lang.String vModelId) {
		boolean removed = _modelIdList.remove(vModelId);
		return removed;
	} // -- boolean removeModelId(java.lang.String)

	/**
	 * 
	 * 
	 * @param index
	 * @param vModelGroupId
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setModelGroupId(int index, java.lang.String vModelGroupId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modelGroupIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// This replaces in place without shifting. As in the getter, an index equal to the size
		// reaches the list, whose set throws IndexOutOfBoundsException.
		_modelGroupIdList.set(index, vModelGroupId);
	} // -- void setModelGroupId(int, java.lang.String)

	/**
	 * 
	 * 
	 * @param modelGroupIdArray
	 */
	public void setModelGroupId(java.lang.String[] modelGroupIdArray) {
		// -- copy array
		_modelGroupIdList.clear();

		// The list is already cleared, so a null array leaves it empty and then throws
		// NullPointerException here. The elements are copied one by one, so later changes to the
		// array do not reach the list.
		for (int i = 0; i < modelGroupIdArray.length; i++) {
			_modelGroupIdList.add(modelGroupIdArray[i]);
		}
	} // -- void setModelGroupId(java.lang.String[])

	/**
	 * 
	 * 
	 * @param index
	 * @param vModelId
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setModelId(int index, java.lang.String vModelId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _modelIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_modelIdList.set(index, vModelId);
	} // -- void setModelId(int, java.lang.String)

	/**
	 * 
	 * 
	 * @param modelIdArray
	 */
	public void setModelId(java.lang.String[] modelIdArray) {
		// -- copy array
		_modelIdList.clear();

		for (int i = 0; i < modelIdArray.length; i++) {
			_modelIdList.add(modelIdArray[i]);
		}
	} // -- void setModelId(java.lang.String[])

	/**
	 * Method unmarshalModelGroupComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice unmarshalModelGroupComplexTypeChoice(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is the type the unmarshaller is asked to build.
		return (nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice.class,
						reader);
	} // -- nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice
	// unmarshalModelGroupComplexTypeChoice(java.io.Reader)

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// This throws ValidationException when the instance breaks the schema. isValid turns that
		// into false.
		validator.validate(this);
	} // -- void validate()

}
