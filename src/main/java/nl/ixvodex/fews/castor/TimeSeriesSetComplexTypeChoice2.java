/*
 * Holds a list of location ids together with a location set id and a chainage location set id, and
 * is kept by TimeSeriesSetComplexType in a single field. Its accessors follow the same list
 * pattern as TimeSeriesSetComplexTypeChoice. The marshal methods, unmarshal and validate pass the
 * object to Castor's static Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TimeSeriesSetComplexTypeChoice2 implements java.io.Serializable {

	/**
	 * Raw ArrayList of Strings; only the accessors below add to it, so each read casts back to
	 * String.
	 */
	private ArrayList _locationIdList = new ArrayList();
	private String _locationSetId;
	private String _chainageLocationSetId;

	public TimeSeriesSetComplexTypeChoice2() {
		super();
	}

	public void addLocationId(String vLocationId)
	throws IndexOutOfBoundsException {
		_locationIdList.add(vLocationId);
	}

	/**
	 * Inserting shifts later ids right; an index equal to the count appends, and a larger one
	 * throws IndexOutOfBoundsException.
	 */
	public void addLocationId(int index, String vLocationId)
	throws IndexOutOfBoundsException {
		_locationIdList.add(index, vLocationId);
	}

	public void clearLocationId() {
		_locationIdList.clear();
	}

	public Enumeration enumerateLocationId() {
		return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
	}

	public String getChainageLocationSetId() {
		return this._chainageLocationSetId;
	}

	public String getLocationId(int index)
	throws IndexOutOfBoundsException {
		if (index < 0 || index > _locationIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (String) _locationIdList.get(index);
	}

	/**
	 * Copies the ids into a new array of exactly the current count, never null.
	 */
	public String[] getLocationId() {
		int size = _locationIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _locationIdList.get(index);
		}
		return mArray;
	}

	public int getLocationIdCount() {
		return _locationIdList.size();
	}

	public String getLocationSetId() {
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
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first equal id only; for [x, y, x], removing x leaves [y, x].
	 */
	public boolean removeLocationId(String vLocationId) {
		boolean removed = _locationIdList.remove(vLocationId);
		return removed;
	}

	public void setChainageLocationSetId(String chainageLocationSetId) {
		this._chainageLocationSetId = chainageLocationSetId;
	}

	public void setLocationId(int index, String vLocationId)
	throws IndexOutOfBoundsException {
		if (index < 0 || index > _locationIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_locationIdList.set(index, vLocationId);
	}

	/**
	 * Whole replacement: the list is cleared, then refilled from the array in order, and the array
	 * itself is not kept.
	 */
	public void setLocationId(String[] vLocationIdArray) {
		_locationIdList.clear();
		for (int i = 0; i < vLocationIdArray.length; i++) {
			_locationIdList.add(vLocationIdArray[i]);
		}
	}

	public void setLocationSetId(String locationSetId) {
		this._locationSetId = locationSetId;
	}

	/**
	 * The cast matches the class passed to Castor's Unmarshaller, which builds a new instance from
	 * reader.
	 */
	public static TimeSeriesSetComplexTypeChoice2 unmarshalTimeSeriesSetComplexTypeChoice2(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (TimeSeriesSetComplexTypeChoice2) Unmarshaller.unmarshal(TimeSeriesSetComplexTypeChoice2.class, reader);
	}

	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
