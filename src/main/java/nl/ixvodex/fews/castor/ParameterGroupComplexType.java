/*
 * Describes one parameter group and converts itself to and from XML with Castor;
 * ParameterGroupsComplexType keeps instances of it in its list. The group holds an id, name,
 * description, parameter type, dimension, unit, display unit, value resolution and a datum flag.
 * It also holds an ordered list of ParameterComplexType objects and one choice object.
 * valueResolution and usesDatum each pair with a has flag that their setter raises and their
 * delete method lowers. Their getters ignore that flag, so callers check hasX first.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ParameterTypeEnum;

public class ParameterGroupComplexType implements java.io.Serializable {
    private ParameterGroupComplexTypeChoice _parameterGroupComplexTypeChoice;

		
	private String _id;

	private String _name;

	private String _description;

	private ParameterTypeEnum _parameterType;

	private DimensionComplexType _dimension;

	private String _unit;

	private String _displayUnit;

	private double _valueResolution;

	/**
	 * Raised by setValueResolution and lowered by deleteValueResolution; it tells a stored 0.0
	 * apart from no value.
	 */
	private boolean _has_valueResolution;

	/**
	 * Starts false with _has_usesDatum also false, so a new instance reads false from getUsesDatum
	 * while hasUsesDatum is false.
	 */
	private boolean _usesDatum = false;

	private boolean _has_usesDatum;

	private ArrayList _parameterList;

	// ---------------/
	// - Constructors -/
	// ---------------/
	public ParameterGroupComplexType() {
		super();
		this._parameterList = new ArrayList();
	}

	public void addParameter(
			nl.ixvodex.fews.castor.ParameterComplexType vParameter)
			throws java.lang.IndexOutOfBoundsException {
		_parameterList.add(vParameter);
	}

	/**
	 * ArrayList accepts indexes 0 to size; index equal to size appends, anything outside throws
	 * IndexOutOfBoundsException.
	 */
	public void addParameter(int index,
			nl.ixvodex.fews.castor.ParameterComplexType vParameter)
			throws java.lang.IndexOutOfBoundsException {
		_parameterList.add(index, vParameter);
	}

	public void clearParameter() {
		_parameterList.clear();
	}

	/**
	 * Only lowers the flag: after setUsesDatum(true) and this call, getUsesDatum still returns
	 * true while hasUsesDatum returns false.
	 */
	public void deleteUsesDatum() {
		this._has_usesDatum = false;
	}

	public void deleteValueResolution() {
		this._has_valueResolution = false;
	}

	/**
	 * The enumeration walks the live list, so adding or removing parameters while it is in use
	 * makes the ArrayList iterator fail on its next step.
	 */
	public java.util.Enumeration enumerateParameter() {
		return new org.exolab.castor.util.IteratorEnumeration(_parameterList
				.iterator());
	}

	public java.lang.String getDescription() {
		return this._description;
	}

	public nl.ixvodex.fews.castor.DimensionComplexType getDimension() {
		return this._dimension;
	}

	public java.lang.String getDisplayUnit() {
		return this._displayUnit;
	}

	public java.lang.String getId() {
		return this._id;
	}

	public java.lang.String getName() {
		return this._name;
	}

	/**
	 * Negative indexes are rejected here; any other index outside the list also ends in
	 * IndexOutOfBoundsException.
	 */
	public nl.ixvodex.fews.castor.ParameterComplexType getParameter(int index)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _parameterList.size()) {
			return (ParameterComplexType) _parameterList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Builds a new array sized to the current count; the array is independent, but the parameter
	 * objects are shared with the list.
	 */
	public nl.ixvodex.fews.castor.ParameterComplexType[] getParameter() {
		int size = _parameterList.size();
		ParameterComplexType[] mArray = new ParameterComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ParameterComplexType) _parameterList.get(index);
		}
		return mArray;
	}

	public int getParameterCount() {
		return _parameterList.size();
	}

	public ParameterTypeEnum getParameterType() {
		return this._parameterType;
	}

	public java.lang.String getUnit() {
		return this._unit;
	}

	public boolean getUsesDatum() {
		return this._usesDatum;
	}

	/**
	 * Returns the stored value even when hasValueResolution is false, in which case it is the
	 * default 0.0 or the last value set.
	 */
	public double getValueResolution() {
		return this._valueResolution;
	}

	public boolean hasUsesDatum() {
		return this._has_usesDatum;
	}

	public boolean hasValueResolution() {
		return this._has_valueResolution;
	}

	/**
	 * Only ValidationException becomes false; any other exception from validate still propagates.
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
	 * Removes just the first entry equal to the argument and returns false, leaving the list
	 * unchanged, when none matches.
	 */
	public boolean removeParameter(
			nl.ixvodex.fews.castor.ParameterComplexType vParameter) {
		boolean removed = _parameterList.remove(vParameter);
		return removed;
	}

	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	public void setDimension(DimensionComplexType dimension) {
		this._dimension = dimension;
	}

	public void setDisplayUnit(java.lang.String displayUnit) {
		this._displayUnit = displayUnit;
	}

	public void setId(java.lang.String id) {
		this._id = id;
	}

	public void setName(java.lang.String name) {
		this._name = name;
	}

	public void setParameter(int index,
			nl.ixvodex.fews.castor.ParameterComplexType vParameter)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _parameterList.size()) {
			_parameterList.set(index, vParameter);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Replaces the parameters with the array's in order; a null array throws NullPointerException
	 * after the list has already been cleared.
	 */
	public void setParameter(
			nl.ixvodex.fews.castor.ParameterComplexType[] parameterArray) {
		// -- copy array
		_parameterList.clear();
		for (int i = 0; i < parameterArray.length; i++) {
			_parameterList.add(parameterArray[i]);
		}
	}

	public void setParameterType(ParameterTypeEnum parameterType) {
		this._parameterType = parameterType;
	}

	public void setUnit(java.lang.String unit) {
		this._unit = unit;
	}

	public void setUsesDatum(boolean usesDatum) {
		this._usesDatum = usesDatum;
		this._has_usesDatum = true;
	}

	public void setValueResolution(double valueResolution) {
		this._valueResolution = valueResolution;
		this._has_valueResolution = true;
	}

	/**
	 * Castor reads XML from the reader and builds a new instance of this class; failures surface
	 * as MarshalException or ValidationException.
	 */
	public static nl.ixvodex.fews.castor.ParameterGroupComplexType unmarshalParameterGroupComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterGroupComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ParameterGroupComplexType.class,
						reader);
	}

	/**
	 * A fresh Castor Validator checks this object and throws ValidationException when it fails;
	 * isValid wraps this call into a boolean.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


    /**
     * No has flag backs this value; null means it was never set or was set to null.
     */
    public ParameterGroupComplexTypeChoice getParameterGroupComplexTypeChoice(){
        return _parameterGroupComplexTypeChoice;
    }

    public void setParameterGroupComplexTypeChoice(ParameterGroupComplexTypeChoice parameterGroupComplexTypeChoice){
        this._parameterGroupComplexTypeChoice = parameterGroupComplexTypeChoice;
    }

}
