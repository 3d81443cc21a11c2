/*
 * Represents a lookup display configuration: a version string, one general settings object and an
 * ordered list of display descriptors, read from and written to XML with Castor. Callers set the
 * general part with setGeneral, build the descriptor list with the add and set methods, then
 * marshal; unmarshalLookupDisplayComplexType creates an instance from a reader. validate runs
 * Castor's Validator on the object and isValid reports the outcome as a boolean.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class LookupDisplayComplexType implements java.io.Serializable {


	/**
	 * Starts as "1.1" and the constructor sets the same value again; setVersion can replace it
	 * with any string, including null.
	 */
	private java.lang.String _version = "1.1";

	/**
	 * Not created by the constructor, so getGeneral returns null until setGeneral is called or
	 * unmarshalling fills it.
	 */
	private nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType _general;

	/**
	 * Created empty in the constructor so the list methods never meet a null list.
	 */
	private java.util.ArrayList _lookupDisplayDescriptorList;


	public LookupDisplayComplexType() {
		super();
		setVersion("1.1");
		_lookupDisplayDescriptorList = new ArrayList();
	}

	public void addLookupDisplayDescriptor(
			nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType vLookupDisplayDescriptor)
			throws java.lang.IndexOutOfBoundsException {
		_lookupDisplayDescriptorList.add(vLookupDisplayDescriptor);
	}

	public void addLookupDisplayDescriptor(
			int index,
			nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType vLookupDisplayDescriptor)
			throws java.lang.IndexOutOfBoundsException {
		// index must be from 0 to the current count; a larger or negative index makes
		// ArrayList.add throw IndexOutOfBoundsException.
		_lookupDisplayDescriptorList.add(index, vLookupDisplayDescriptor);
	}

	public void clearLookupDisplayDescriptor() {
		_lookupDisplayDescriptorList.clear();
	}

	public java.util.Enumeration enumerateLookupDisplayDescriptor() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_lookupDisplayDescriptorList.iterator());
	}

	public nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType getGeneral() {
		return _general;
	}

	public nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType getLookupDisplayDescriptor(
			int index) throws java.lang.IndexOutOfBoundsException {
		// An index equal to the count passes this check and then ArrayList.get throws
		// IndexOutOfBoundsException, so only 0 to count-1 returns an entry.
		if (index >= 0 && index <= _lookupDisplayDescriptorList.size()) {
			return (nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType) _lookupDisplayDescriptorList
					.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Copies the entries into a new array in list order; the element objects themselves are shared
	 * with the list.
	 */
	public nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType[] getLookupDisplayDescriptor() {
		int size = _lookupDisplayDescriptorList.size();
		nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType[] mArray = new nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType) _lookupDisplayDescriptorList
					.get(index);
		}
		return mArray;
	}

	public int getLookupDisplayDescriptorCount() {
		return _lookupDisplayDescriptorList.size();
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

	public boolean removeLookupDisplayDescriptor(
			nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType vLookupDisplayDescriptor) {
		// Uses equals to find the entry and removes only the first match; returns false when it is
		// absent.
		boolean removed = _lookupDisplayDescriptorList
				.remove(vLookupDisplayDescriptor);
		return removed;
	}

	public void setGeneral(
			nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType vGeneral) {
		_general = vGeneral;
	}

	public void setLookupDisplayDescriptor(
			int index,
			nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType vLookupDisplayDescriptor)
			throws java.lang.IndexOutOfBoundsException {
		// Replaces an existing entry only; an index equal to the count is rejected by
		// ArrayList.set with IndexOutOfBoundsException.
		if (index >= 0 && index <= _lookupDisplayDescriptorList.size()) {
			_lookupDisplayDescriptorList.set(index, vLookupDisplayDescriptor);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setLookupDisplayDescriptor(
			nl.ixvodex.fews.castor.LookupDisplayDescriptorComplexType[] vLookupDisplayDescriptorArray) {
		// Clearing comes first, so a null array leaves the list empty before the
		// NullPointerException.
		_lookupDisplayDescriptorList.clear();
		for (int i = 0; i < vLookupDisplayDescriptorArray.length; i++) {
			_lookupDisplayDescriptorList
					.add(vLookupDisplayDescriptorArray[i]);
		}
	}

	public void setVersion(java.lang.String version) {
		_version = version;
	}

	public static nl.ixvodex.fews.castor.LookupDisplayComplexType unmarshalLookupDisplayComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LookupDisplayComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.LookupDisplayComplexType.class,
						reader);
	}

	/**
	 * A new Validator is created on each call to check this object.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
