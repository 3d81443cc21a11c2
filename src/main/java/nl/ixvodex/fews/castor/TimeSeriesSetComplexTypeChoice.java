/*
 * Holds a list of module instance ids together with a module instance set id and a filter module
 * instance set id, and is kept by TimeSeriesSetComplexType in a single field. The list has the
 * same append, insert, replace, remove and copy accessors as that class's id lists. The marshal
 * methods, unmarshal and validate pass the object to Castor's static Marshaller, Unmarshaller and
 * Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TimeSeriesSetComplexTypeChoice implements java.io.Serializable {

	/**
	 * Raw ArrayList filled only through the String accessors, so reads cast back to String;
	 * duplicate ids are kept.
	 */
	private ArrayList _moduleInstanceIdList = new ArrayList();
	private String _moduleInstanceSetId;
	private String _filterModuleInstanceSetId;

	public TimeSeriesSetComplexTypeChoice() {
		super();
	}

	public void addModuleInstanceId(String vModuleInstanceId)
	throws IndexOutOfBoundsException {
		_moduleInstanceIdList.add(vModuleInstanceId);
	}

	/**
	 * Positions 0 through size are allowed by ArrayList.add; with one id, index 1 appends after
	 * it.
	 */
	public void addModuleInstanceId(int index, String vModuleInstanceId)
	throws IndexOutOfBoundsException {
		_moduleInstanceIdList.add(index, vModuleInstanceId);
	}

	public void clearModuleInstanceId() {
		_moduleInstanceIdList.clear();
	}

	public Enumeration enumerateModuleInstanceId() {
		return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceIdList.iterator());
	}

	public String getFilterModuleInstanceSetId() {
		return this._filterModuleInstanceSetId;
	}

	public String getModuleInstanceId(int index)
	throws IndexOutOfBoundsException {
		if (index < 0 || index > _moduleInstanceIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (String) _moduleInstanceIdList.get(index);
	}

	/**
	 * Returns a new array in list order, zero-length when the list is empty, so changes to it do
	 * not reach the list.
	 */
	public String[] getModuleInstanceId() {
		int size = _moduleInstanceIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _moduleInstanceIdList.get(index);
		}
		return mArray;
	}

	public int getModuleInstanceIdCount() {
		return _moduleInstanceIdList.size();
	}

	public String getModuleInstanceSetId() {
		return this._moduleInstanceSetId;
	}

	/**
	 * Only a ValidationException is turned into false.
	 */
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
	 * Removes only the first equal id and returns false when none matches.
	 */
	public boolean removeModuleInstanceId(String vModuleInstanceId) {
		boolean removed = _moduleInstanceIdList.remove(vModuleInstanceId);
		return removed;
	}

	public void setFilterModuleInstanceSetId(String filterModuleInstanceSetId) {
		this._filterModuleInstanceSetId = filterModuleInstanceSetId;
	}

	public void setModuleInstanceId(int index, String vModuleInstanceId)
	throws IndexOutOfBoundsException {
		if (index < 0 || index > _moduleInstanceIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_moduleInstanceIdList.set(index, vModuleInstanceId);
	}

	/**
	 * Clears before copying, so the array fully replaces the list; a null array throws
	 * NullPointerException after the clear.
	 */
	public void setModuleInstanceId(String[] vModuleInstanceIdArray) {
		_moduleInstanceIdList.clear();
		for (int i = 0; i < vModuleInstanceIdArray.length; i++) {
			_moduleInstanceIdList.add(vModuleInstanceIdArray[i]);
		}
	}

	public void setModuleInstanceSetId(String moduleInstanceSetId) {
		this._moduleInstanceSetId = moduleInstanceSetId;
	}

	public static TimeSeriesSetComplexTypeChoice unmarshalTimeSeriesSetComplexTypeChoice(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (TimeSeriesSetComplexTypeChoice) Unmarshaller.unmarshal(TimeSeriesSetComplexTypeChoice.class, reader);
	}

	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
