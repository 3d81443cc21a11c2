/*
 * Holds a group id and an ordered list of state-parameter id strings, with no cap on the list's
 * length. Setters, add methods or the static unmarshal method fill it, and Castor's Marshaller and
 * Validator read it back out.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

@SuppressWarnings("unused")
public class StateParameterGroupComplexType implements Serializable {

	private String _id;

	/**
	 * Raw list of String ids; duplicates are kept, since no method checks for them.
	 */
	private java.util.ArrayList _stateParameterIdList = new java.util.ArrayList();

	public void addStateParameterId(String vStateParameterId) throws IndexOutOfBoundsException {
		_stateParameterIdList.add(vStateParameterId);
	}

	public void addStateParameterId(int index, String vStateParameterId) throws IndexOutOfBoundsException {
		_stateParameterIdList.add(index, vStateParameterId);
	}

	public void clearStateParameterId() {
		_stateParameterIdList.clear();
	}

	public java.util.Enumeration enumerateStateParameterId() {
		return new org.exolab.castor.util.IteratorEnumeration(_stateParameterIdList.iterator());
	}

	public String getId() {
		return _id;
	}

	public String getStateParameterId(int index) throws IndexOutOfBoundsException {
		// Rejects negative indexes and those above the count; with two ids, index 2 passes this
		// check and then fails in ArrayList.get with the same exception.
		if (index < 0 || index > _stateParameterIdList.size()) throw new IndexOutOfBoundsException();
		return (String) _stateParameterIdList.get(index);
	}

	public String[] getStateParameterId() {
		int size = _stateParameterIdList.size();
		// Copies into a fresh array, so later edits to the array do not reach the list.
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _stateParameterIdList.get(index);
		}
		return mArray;
	}

	public int getStateParameterIdCount() {
		return _stateParameterIdList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// A failed validation becomes false; any other exception still propagates.
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeStateParameterId(String vStateParameterId) {
		// Removes only the first id equal to the argument, and returns false when none matches.
		return _stateParameterIdList.remove(vStateParameterId);
	}

	public void setId(String id) {
		_id = id;
	}

	public void setStateParameterId(int index, String vStateParameterId) throws IndexOutOfBoundsException {
		// Same bound as the getter; an index equal to the count then fails in ArrayList.set.
		if (index < 0 || index > _stateParameterIdList.size()) throw new IndexOutOfBoundsException();
		_stateParameterIdList.set(index, vStateParameterId);
	}

	public void setStateParameterId(String[] vStateParameterIdArray) {
		//-- copy array
		_stateParameterIdList.clear();
		// The list is cleared first and then refilled with the array's ids in order; a null array
		// throws after the list is already empty.
		for (int i = 0; i < vStateParameterIdArray.length; i++) {
			_stateParameterIdList.add(vStateParameterIdArray[i]);
		}
	}

	public static StateParameterGroupComplexType unmarshalStateParameterGroupComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (StateParameterGroupComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(StateParameterGroupComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
