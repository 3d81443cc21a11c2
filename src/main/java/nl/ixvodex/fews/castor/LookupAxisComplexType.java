/*
 * Holds two column parameter ids and an ordered list of qualifier id strings, with Castor XML
 * marshalling, unmarshalling and validation. The field descriptors in
 * LookupAxisComplexTypeDescriptor read and write these members: the two ids through their getters
 * and setters, and the qualifier ids through getQualifierId() and addQualifierId, so unmarshalling
 * appends one entry per qualifierId element. validate and isValid check an instance against those
 * descriptors, such as the 1 to 64 character limit on each id.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class LookupAxisComplexType implements java.io.Serializable {


	/**
	 * Null until set; the descriptor marks this element as required with at least one occurrence.
	 */
	private java.lang.String _inputColumnParameterId;

	private java.lang.String _outputColumnParameterId;

	/**
	 * Raw ArrayList of String, created empty in the constructor so the list methods never meet a
	 * null list.
	 */
	private java.util.ArrayList _qualifierIdList;


	public LookupAxisComplexType() {
		super();
		_qualifierIdList = new ArrayList();
	}

	public void addQualifierId(java.lang.String vQualifierId)
			throws java.lang.IndexOutOfBoundsException {
		_qualifierIdList.add(vQualifierId);
	}

	public void addQualifierId(int index,
			java.lang.String vQualifierId)
			throws java.lang.IndexOutOfBoundsException {
		_qualifierIdList.add(index, vQualifierId);
	}

	public void clearQualifierId() {
		_qualifierIdList.clear();
	}

	/**
	 * The enumeration walks the list itself through its iterator, not a copy.
	 */
	public java.util.Enumeration enumerateQualifierId() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_qualifierIdList.iterator());
	}

	public java.lang.String getInputColumnParameterId() {
		return _inputColumnParameterId;
	}

	public java.lang.String getOutputColumnParameterId() {
		return _outputColumnParameterId;
	}

	public java.lang.String getQualifierId(int index)
			throws java.lang.IndexOutOfBoundsException {
		// An index equal to the count passes this test and still ends in
		// IndexOutOfBoundsException, thrown by ArrayList.get.
		if (index >= 0 && index <= _qualifierIdList.size()) {
			return (java.lang.String) _qualifierIdList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public java.lang.String[] getQualifierId() {
		int size = _qualifierIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _qualifierIdList
					.get(index);
		}
		return mArray;
	}

	public int getQualifierIdCount() {
		return _qualifierIdList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeQualifierId(
			java.lang.String vQualifierId) {
		// String equality decides the match; only the first equal entry is removed, and false
		// means no entry matched.
		boolean removed = _qualifierIdList.remove(vQualifierId);
		return removed;
	}

	public void setInputColumnParameterId(
			java.lang.String vInputColumnParameterId) {
		_inputColumnParameterId = vInputColumnParameterId;
	}

	public void setOutputColumnParameterId(
			java.lang.String vOutputColumnParameterId) {
		_outputColumnParameterId = vOutputColumnParameterId;
	}

	public void setQualifierId(int index,
			java.lang.String vQualifierId)
			throws java.lang.IndexOutOfBoundsException {
		// An index equal to the count passes the test but ArrayList.set then throws
		// IndexOutOfBoundsException, so this never appends; addQualifierId does that.
		if (index >= 0 && index <= _qualifierIdList.size()) {
			_qualifierIdList.set(index, vQualifierId);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setQualifierId(
			java.lang.String[] vQualifierIdArray) {
		// Clearing happens first, so a null array empties the list before the
		// NullPointerException.
		_qualifierIdList.clear();
		for (int i = 0; i < vQualifierIdArray.length; i++) {
			_qualifierIdList.add(vQualifierIdArray[i]);
		}
	}

	public static nl.ixvodex.fews.castor.LookupAxisComplexType unmarshalLookupAxisComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LookupAxisComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.LookupAxisComplexType.class,
						reader);
	}

	/**
	 * A new Validator is created for each call and checks this object, including the required ids
	 * and the length limits declared in the descriptor.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
