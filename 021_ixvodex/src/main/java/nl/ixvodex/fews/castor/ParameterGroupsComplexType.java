/*
 * Holds a version string, a description, four identifier strings and an ordered list of
 * ParameterGroupComplexType objects, and converts itself to and from XML with Castor. Callers fill
 * it through setters and the add or set methods. They read it back as single entries, a count, an
 * array copy or an enumeration. They can check it with validate or isValid before marshalling. The
 * list is created once in the constructor and never replaced, so every list method works on that
 * one instance.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ParameterGroupsComplexType implements java.io.Serializable {
		
	/**
	 * Version starts as "1.0" both here and in the constructor, so a new instance reports "1.0"
	 * until setVersion changes it.
	 */
	private String _version = "1.0";

	private String _description;

	private String _displayUnitConversionsId;

	private String _configUnitConversionsId;

	private String _ratingCurveStageParameterId;

	private String _ratingCurveDischargeParameterId;

	/**
	 * Raw list; elements enter only through the typed add and set methods, and the getters cast
	 * them back to ParameterGroupComplexType.
	 */
	private ArrayList _parameterGroupList;

	public ParameterGroupsComplexType() {
		super();
		setVersion("1.0");
		this._parameterGroupList = new ArrayList();
	}

	public void addParameterGroup(
			nl.ixvodex.fews.castor.ParameterGroupComplexType vParameterGroup)
			throws java.lang.IndexOutOfBoundsException {
		_parameterGroupList.add(vParameterGroup);
	}

	/**
	 * Inserts and shifts later entries right; ArrayList accepts 0 to size, so with three entries
	 * index 3 appends and index 4 throws IndexOutOfBoundsException.
	 */
	public void addParameterGroup(
			int index,
			nl.ixvodex.fews.castor.ParameterGroupComplexType vParameterGroup)
			throws java.lang.IndexOutOfBoundsException {
		_parameterGroupList.add(index, vParameterGroup);
	}

	public void clearParameterGroup() {
		_parameterGroupList.clear();
	}

	/**
	 * The enumeration walks the live list, so adding or removing groups while it is in use makes
	 * the ArrayList iterator fail on its next step.
	 */
	public java.util.Enumeration enumerateParameterGroup() {
		return new org.exolab.castor.util.IteratorEnumeration(_parameterGroupList
				.iterator());
	}

	public java.lang.String getConfigUnitConversionsId() {
		return this._configUnitConversionsId;
	}

	public java.lang.String getDescription() {
		return this._description;
	}

	public java.lang.String getDisplayUnitConversionsId() {
		return this._displayUnitConversionsId;
	}

	public nl.ixvodex.fews.castor.ParameterGroupComplexType getParameterGroup(
			int index) throws java.lang.IndexOutOfBoundsException {

		if (index >= 0 && index <= _parameterGroupList.size()) {
			return (ParameterGroupComplexType) _parameterGroupList.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Builds a new array sized to the current count, so changing the array never touches the list,
	 * but the group objects inside are shared with it.
	 */
	public nl.ixvodex.fews.castor.ParameterGroupComplexType[] getParameterGroup() {
		int size = _parameterGroupList.size();
		ParameterGroupComplexType[] mArray = new ParameterGroupComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ParameterGroupComplexType) _parameterGroupList.get(index);
		}
		return mArray;
	}

	public int getParameterGroupCount() {
		return _parameterGroupList.size();
	}

	public java.lang.String getRatingCurveDischargeParameterId() {
		return this._ratingCurveDischargeParameterId;
	}

	public java.lang.String getRatingCurveStageParameterId() {
		return this._ratingCurveStageParameterId;
	}

	public java.lang.String getVersion() {
		return this._version;
	}

	/**
	 * Only ValidationException is turned into false; any other exception from validate still
	 * propagates.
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
	public boolean removeParameterGroup(
			nl.ixvodex.fews.castor.ParameterGroupComplexType vParameterGroup) {
		boolean removed = _parameterGroupList.remove(vParameterGroup);
		return removed;
	}

	public void setConfigUnitConversionsId(java.lang.String configUnitConversionsId) {
		this._configUnitConversionsId = configUnitConversionsId;
	}

	public void setDescription(java.lang.String description) {
		this._description = description;
	}

	public void setDisplayUnitConversionsId(java.lang.String displayUnitConversionsId) {
		this._displayUnitConversionsId = displayUnitConversionsId;
	}

	public void setParameterGroup(
			int index,
			nl.ixvodex.fews.castor.ParameterGroupComplexType vParameterGroup)
			throws java.lang.IndexOutOfBoundsException {

		if (index >= 0 && index <= _parameterGroupList.size()) {
			_parameterGroupList.set(index, vParameterGroup);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Replaces the content with the array's elements in order; a null array throws
	 * NullPointerException after the list has already been cleared.
	 */
	public void setParameterGroup(
			nl.ixvodex.fews.castor.ParameterGroupComplexType[] parameterGroupArray) {
		// -- copy array
		_parameterGroupList.clear();

		for (int i = 0; i < parameterGroupArray.length; i++) {
			_parameterGroupList.add(parameterGroupArray[i]);
		}
	}

	public void setRatingCurveDischargeParameterId(
			java.lang.String ratingCurveDischargeParameterId) {
		this._ratingCurveDischargeParameterId = ratingCurveDischargeParameterId;
	}

	public void setRatingCurveStageParameterId(java.lang.String ratingCurveStageParameterId) {
		this._ratingCurveStageParameterId = ratingCurveStageParameterId;
	}

	public void setVersion(java.lang.String version) {
		this._version = version;
	}

	/**
	 * Castor reads XML from the reader and builds a new instance of this class; failures surface
	 * as MarshalException or ValidationException.
	 */
	public static nl.ixvodex.fews.castor.ParameterGroupsComplexType unmarshalParameterGroupsComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ParameterGroupsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ParameterGroupsComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
