/*
 * Holds a log panel configuration as an ordered list of ClientFilterComplexType entries bound to
 * XML by Castor. Filters are added, replaced by index or as a whole array, removed by equality and
 * read as a copy or an Enumeration. The list begins empty, so a fresh object has a filter count of
 * 0. validate and isValid check the object with a Castor Validator, while marshal and
 * unmarshalLogPanelConfigComplexType write and read it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Log Panel Configuration Complex Type
**/
public class LogPanelConfigComplexType implements java.io.Serializable {

	/**
	 * Owned by this object; duplicates and null filters are accepted, and every read casts
	 * elements back to ClientFilterComplexType.
	 */
	private java.util.ArrayList _clientFilterList;

	public LogPanelConfigComplexType() {
		super();
		this._clientFilterList = new ArrayList();
	}

	public void addClientFilter(ClientFilterComplexType vClientFilter) throws java.lang.IndexOutOfBoundsException {
		this._clientFilterList.add(vClientFilter);
	}

	public void addClientFilter(int index, ClientFilterComplexType vClientFilter) throws java.lang.IndexOutOfBoundsException {
		// ArrayList.add(int, E) shifts later filters right and throws IndexOutOfBoundsException
		// for an index below 0 or above the size; an index equal to the size appends.
		this._clientFilterList.add(index, vClientFilter);
	}

	public void clearClientFilter() {
		this._clientFilterList.clear();
	}

	public java.util.Enumeration enumerateClientFilter() {
		return new org.exolab.castor.util.IteratorEnumeration(this._clientFilterList.iterator());
	}

	public ClientFilterComplexType getClientFilter(int index) throws java.lang.IndexOutOfBoundsException {
		// A negative index is rejected here before the list is read.
		if ((index < 0) || (index > this._clientFilterList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (ClientFilterComplexType) _clientFilterList.get(index);
	}

	public ClientFilterComplexType[] getClientFilter() {
		int size = this._clientFilterList.size();
		// A new array is built each call, so the caller may change it freely without touching the
		// stored list; the filter objects themselves are shared.
		ClientFilterComplexType[] mArray = new ClientFilterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ClientFilterComplexType) this._clientFilterList.get(index);
		}
		return mArray;
	}

	public int getClientFilterCount() {
		return this._clientFilterList.size();
	}

	public boolean isValid() {
		// A ValidationException becomes false; any other exception from validation reaches the
		// caller.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeClientFilter(ClientFilterComplexType vClientFilter) {
		// Removes only the first filter that equals the argument and returns false if none does.
		return this._clientFilterList.remove(vClientFilter);
	}

	public void setClientFilter(int index, ClientFilterComplexType vClientFilter) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > this._clientFilterList.size())) {
			throw new IndexOutOfBoundsException();
		}
		this._clientFilterList.set(index, vClientFilter);
	}

	public void setClientFilter(ClientFilterComplexType[] vClientFilterArray) {
		// Replaces the list in array order; a null array throws NullPointerException once the old
		// filters are already cleared.
		this._clientFilterList.clear();
		for (int i = 0; i < vClientFilterArray.length; i++) {
			this._clientFilterList.add(vClientFilterArray[i]);
		}
	}

	public static LogPanelConfigComplexType unmarshalLogPanelConfigComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds the object from the reader's XML, and the result is cast to this class.
		return (LogPanelConfigComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogPanelConfigComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
