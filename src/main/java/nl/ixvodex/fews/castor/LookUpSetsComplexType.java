/*
 * Holds an ordered list of LookUpSetComplexType entries plus a version string, and converts the
 * whole structure to and from XML with Castor's Marshaller, Unmarshaller and Validator. Callers
 * fill the list with the add and set methods and then call marshal, or build an instance from a
 * reader with unmarshalLookUpSetsComplexType. isValid wraps validate so callers can check
 * constraints without handling the exception.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class LookUpSetsComplexType implements java.io.Serializable {


	private java.lang.String _version = "1.1";

	/**
	 * Raw ArrayList; every element arrives through a LookUpSetComplexType parameter, which is what
	 * makes the casts in the getters hold.
	 */
	private java.util.ArrayList _lookupSetList;


	public LookUpSetsComplexType() {
		super();
		setVersion("1.1");
		_lookupSetList = new ArrayList();
	}

	public void addLookupSet(
			nl.ixvodex.fews.castor.LookUpSetComplexType vLookupSet)
			throws java.lang.IndexOutOfBoundsException {
		_lookupSetList.add(vLookupSet);
	}

	public void addLookupSet(
			int index,
			nl.ixvodex.fews.castor.LookUpSetComplexType vLookupSet)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList.add throws IndexOutOfBoundsException when index is negative or greater than
		// the current count; an index equal to the count appends.
		_lookupSetList.add(index, vLookupSet);
	}

	public void clearLookupSet() {
		_lookupSetList.clear();
	}

	public java.util.Enumeration enumerateLookupSet() {
		return new org.exolab.castor.util.IteratorEnumeration(_lookupSetList
				.iterator());
	}

	public nl.ixvodex.fews.castor.LookUpSetComplexType getLookupSet(
			int index) throws java.lang.IndexOutOfBoundsException {
		// An index equal to the count passes this test and reaches ArrayList.get, which throws
		// IndexOutOfBoundsException itself, so any index outside 0..count-1 ends in the same
		// exception type.
		if (index >= 0 && index <= _lookupSetList.size()) {
			return (nl.ixvodex.fews.castor.LookUpSetComplexType) _lookupSetList
					.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Returns a new array on each call, filled with the same element references, so reordering the
	 * array leaves the list unchanged.
	 */
	public nl.ixvodex.fews.castor.LookUpSetComplexType[] getLookupSet() {
		int size = _lookupSetList.size();
		nl.ixvodex.fews.castor.LookUpSetComplexType[] mArray = new nl.ixvodex.fews.castor.LookUpSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.LookUpSetComplexType) _lookupSetList
					.get(index);
		}
		return mArray;
	}

	public int getLookupSetCount() {
		return _lookupSetList.size();
	}

	public java.lang.String getVersion() {
		return _version;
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

	public boolean removeLookupSet(
			nl.ixvodex.fews.castor.LookUpSetComplexType vLookupSet) {
		// Removes the first element equal to the argument by equals and returns false if none
		// matches.
		boolean removed = _lookupSetList.remove(vLookupSet);
		return removed;
	}

	public void setLookupSet(
			int index,
			nl.ixvodex.fews.castor.LookUpSetComplexType vLookupSet)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _lookupSetList.size()) {
			_lookupSetList.set(index, vLookupSet);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setLookupSet(
			nl.ixvodex.fews.castor.LookUpSetComplexType[] vLookupSetArray) {
		// The list is cleared before the array length is read, so a null array leaves the list
		// empty and then throws NullPointerException.
		_lookupSetList.clear();
		for (int i = 0; i < vLookupSetArray.length; i++) {
			_lookupSetList.add(vLookupSetArray[i]);
		}
	}

	public void setVersion(java.lang.String version) {
		_version = version;
	}

	public static nl.ixvodex.fews.castor.LookUpSetsComplexType unmarshalLookUpSetsComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LookUpSetsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.LookUpSetsComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
