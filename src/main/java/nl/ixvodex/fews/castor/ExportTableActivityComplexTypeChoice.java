/*
 * Holds the location choice of a table export for Castor XML binding: an ordered list of location
 * id strings and a single location set id. The list is created empty in the constructor and is
 * never reassigned, so it is never null; the add, remove, clear and set methods change it in
 * place. The array getter returns a fresh copy, while enumerateLocationId wraps a live iterator
 * over the same list.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ExportTableActivityComplexTypeChoice implements java.io.Serializable {
	/**
	 * Raw ArrayList whose getters cast each element back to String.
	 */
	private java.util.ArrayList _locationIdList;
	private java.lang.String _locationSetId;

	public ExportTableActivityComplexTypeChoice() {
		super();
		_locationIdList = new ArrayList();
	}

	public void addLocationId(java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
		_locationIdList.add(vLocationId);
	}

	/**
	 * Inserts at index and shifts later entries one place right; index may run from 0 to the
	 * current size.
	 */
	public void addLocationId(int index, java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
		_locationIdList.add(index, vLocationId);
	}

	public void clearLocationId() {
		_locationIdList.clear();
	}

	/**
	 * Changing the list while the enumeration is in use makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateLocationId() {
		return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
	}

	/**
	 * Negative indexes are rejected here; any other index past the end still fails, with the
	 * IndexOutOfBoundsException from ArrayList.get.
	 */
	public java.lang.String getLocationId(int index) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _locationIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (java.lang.String) _locationIdList.get(index);
	}

	/**
	 * Copies the ids into a new array sized to the current count, so writing to the array does not
	 * change the list.
	 */
	public java.lang.String[] getLocationId() {
		int size = _locationIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _locationIdList.get(index);
		}
		return mArray;
	}

	public int getLocationIdCount() {
		return _locationIdList.size();
	}

	public java.lang.String getLocationSetId() {
		return this._locationSetId;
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
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first entry equal to vLocationId, by equals, and returns whether one was
	 * found; duplicates after it stay.
	 */
	public boolean removeLocationId(java.lang.String vLocationId) {
		boolean removed = _locationIdList.remove(vLocationId);
		return removed;
	}

	public void setLocationId(int index, java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
		if (index < 0 || index > _locationIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_locationIdList.set(index, vLocationId);
	}

	/**
	 * Replaces the whole list: it is cleared first, so a null array throws NullPointerException
	 * after the old ids are already gone. Null elements are copied in as they are.
	 */
	public void setLocationId(java.lang.String[] vLocationIdArray) {
		_locationIdList.clear();
		for (int i = 0; i < vLocationIdArray.length; i++) {
			_locationIdList.add(vLocationIdArray[i]);
		}
	}

	public void setLocationSetId(java.lang.String locationSetId) {
		this._locationSetId = locationSetId;
	}

	public static nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice unmarshalExportTableActivityComplexTypeChoice(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ExportTableActivityComplexTypeChoice.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
