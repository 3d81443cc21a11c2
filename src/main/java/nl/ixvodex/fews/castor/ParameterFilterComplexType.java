/*
 * Holds an ordered list of module parameter id strings and one PredefinedModuleParameterGroup
 * reference, and converts itself to and from XML with Castor. The list is created once in the
 * constructor; only its contents change, and all id methods share it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ParameterFilterComplexType implements java.io.Serializable {
    /**
     * Reference field with no has flag; stays null until setPredefinedModuleParameterGroup is
     * called.
     */
    private PredefinedModuleParameterGroup _predefinedModuleParameterGroup;


	private ArrayList _moduleParameterIdList;

	public ParameterFilterComplexType() {
		_moduleParameterIdList = new ArrayList();
	}

	public void addModuleParameterId(java.lang.String vModuleParameterId)
			throws java.lang.IndexOutOfBoundsException {
		_moduleParameterIdList.add(vModuleParameterId);
	}

	/**
	 * ArrayList accepts indexes 0 to size; with two ids index 2 appends and index 3 throws
	 * IndexOutOfBoundsException.
	 */
	public void addModuleParameterId(int index, java.lang.String vModuleParameterId)
			throws java.lang.IndexOutOfBoundsException {
		_moduleParameterIdList.add(index, vModuleParameterId);
	}

	public void clearModuleParameterId() {
		_moduleParameterIdList.clear();
	}

	public java.util.Enumeration enumerateModuleParameterId() {
		return new org.exolab.castor.util.IteratorEnumeration(_moduleParameterIdList
				.iterator());
	}

	/**
	 * Negative indexes are rejected here; any other index outside the list also ends in
	 * IndexOutOfBoundsException.
	 */
	public java.lang.String getModuleParameterId(int index)
			throws java.lang.IndexOutOfBoundsException {

		if (index >= 0 && index <= _moduleParameterIdList.size()) {
			return (String) _moduleParameterIdList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Returns a new array of the current ids, so editing it leaves the list untouched.
	 */
	public java.lang.String[] getModuleParameterId() {
		int size = _moduleParameterIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _moduleParameterIdList.get(index);
		}
		return mArray;
	}

	public int getModuleParameterIdCount() {
		return _moduleParameterIdList.size();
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
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Removes just the first id equal to the argument and returns false when none matches.
	 */
	public boolean removeModuleParameterId(java.lang.String vModuleParameterId) {
		boolean removed = _moduleParameterIdList.remove(vModuleParameterId);
		return removed;
	}

	public void setModuleParameterId(int index, java.lang.String vModuleParameterId)
			throws java.lang.IndexOutOfBoundsException {

		if (index >= 0 && index <= _moduleParameterIdList.size()) {
			_moduleParameterIdList.set(index, vModuleParameterId);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Replaces the ids with the array's in order; a null array throws NullPointerException after
	 * the list has already been cleared.
	 */
	public void setModuleParameterId(java.lang.String[] moduleParameterIdArray) {
		// -- copy array
		_moduleParameterIdList.clear();

		for (int i = 0; i < moduleParameterIdArray.length; i++) {
			_moduleParameterIdList.add(moduleParameterIdArray[i]);
		}
	}

	/**
	 * Castor reads XML from the reader and builds a new instance of this class; failures surface
	 * as MarshalException or ValidationException.
	 */
	public static nl.ixvodex.fews.castor.ParameterFilterComplexType unmarshalParameterFilterComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterFilterComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ParameterFilterComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


    public PredefinedModuleParameterGroup getPredefinedModuleParameterGroup() {
        return this._predefinedModuleParameterGroup;
    }


    public void setPredefinedModuleParameterGroup(final PredefinedModuleParameterGroup predefinedModuleParameterGroup) {
        this._predefinedModuleParameterGroup = predefinedModuleParameterGroup;
    }

}
