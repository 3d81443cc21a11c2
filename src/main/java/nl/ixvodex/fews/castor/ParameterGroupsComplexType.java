package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound holder for a parameter groups element. It carries a version, an optional
 * description, a unit conversion sequence, a special parameters sequence, a default spectrum
 * domain parameter id and an ordered list of parameter groups.
 */
public class ParameterGroupsComplexType implements java.io.Serializable {
	private String _configUnitConversionsId;
	private String _displayUnitConversionsId;
	private String _ratingCurveDischargeParameterId;
	private String _ratingCurveStageParameterId;


	/**
	 * Starts at "1.0", and the constructor sets the same value again. A new instance always
	 * reports "1.0" until setVersion or unmarshalling replaces it.
	 */
	private String _version = "1.0";

	private String _description;

	private UnitConversionSequence _unitConversionSequence;

	private String _defaultSpectrumDomainParameterId;

	private SpecialParametersSequence _specialParametersSequence;

	/**
	 * Untyped list. Every getter casts elements to ParameterGroupComplexType, so only that type
	 * may be stored. Insertion order is kept.
	 */
	private ArrayList _parameterGroupList;

	public ParameterGroupsComplexType() {
		setVersion("1.0");
		_parameterGroupList = new ArrayList();
	}

	/**
	 * Appends at the end. ArrayList accepts null, so a null group is stored as is.
	 */
	public void addParameterGroup(ParameterGroupComplexType vParameterGroup)
			throws IndexOutOfBoundsException {
		_parameterGroupList.add(vParameterGroup);
	}

	/**
	 * Inserts at index and shifts later groups right. ArrayList throws IndexOutOfBoundsException
	 * for an index below 0 or above the current size.
	 */
	public void addParameterGroup(int index,
			ParameterGroupComplexType vParameterGroup)
			throws IndexOutOfBoundsException {
		_parameterGroupList.add(index, vParameterGroup);
	}

	public void clearParameterGroup() {
		_parameterGroupList.clear();
	}

	/**
	 * Wraps the live list's iterator. Adding or removing groups while enumerating makes
	 * ArrayList's iterator throw ConcurrentModificationException.
	 */
	public Enumeration enumerateParameterGroup() {
		return new IteratorEnumeration(_parameterGroupList.iterator());
	}

	/**
	 * Returns the value of field 'defaultSpectrumDomainParameterId'.
	 * 
	 * @return the value of field 'defaultSpectrumDomainParameterId'.
	 */
	public String getDefaultSpectrumDomainParameterId() {
		return _defaultSpectrumDomainParameterId;
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'description'.
	 */
	public String getDescription() {
		return _description;
	}

	public ParameterGroupComplexType getParameterGroup(int index)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _parameterGroupList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (ParameterGroupComplexType) _parameterGroupList.get(index);
	}

	/**
	 * Builds a new array on each call. Replacing its slots leaves the list unchanged, but the
	 * group objects themselves are shared. An empty list gives a zero-length array.
	 */
	public ParameterGroupComplexType[] getParameterGroup() {
		int size = _parameterGroupList.size();
		ParameterGroupComplexType[] mArray = new ParameterGroupComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ParameterGroupComplexType) _parameterGroupList
					.get(index);
		}
		return mArray;
	}

	public int getParameterGroupCount() {
		return _parameterGroupList.size();
	}

	/**
	 * Returns the value of field 'specialParametersSequence'.
	 * 
	 * @return the value of field 'specialParametersSequence'.
	 */
	public SpecialParametersSequence getSpecialParametersSequence() {
		return _specialParametersSequence;
	}

	/**
	 * Returns the value of field 'unitConversionSequence'.
	 * 
	 * @return the value of field 'unitConversionSequence'.
	 */
	public UnitConversionSequence getUnitConversionSequence() {
		return _unitConversionSequence;
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'version'.
	 */
	public String getVersion() {
		return _version;
	}

	/**
	 * Only ValidationException is turned into false. Any other exception from the validator still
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
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first element equal to the argument. Returns false and leaves the list
	 * unchanged when nothing matches.
	 */
	public boolean removeParameterGroup(
			ParameterGroupComplexType vParameterGroup) {

		boolean removed = _parameterGroupList.remove(vParameterGroup);
		return removed;
	}

	/**
	 * Sets the value of field 'defaultSpectrumDomainParameterId'.
	 * 
	 * @param defaultSpectrumDomainParameterId
	 *            the value of field
	 *            'defaultSpectrumDomainParameterId'.
	 */
	public void setDefaultSpectrumDomainParameterId(String defaultSpectrumDomainParameterId) {
		this._defaultSpectrumDomainParameterId = defaultSpectrumDomainParameterId;
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(String description) {
		this._description = description;
	}

	public void setParameterGroup(int index,
			ParameterGroupComplexType vParameterGroup)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _parameterGroupList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_parameterGroupList.set(index, vParameterGroup);
	}

	/**
	 * Replaces the whole list by clearing it first, then copying references in array order. A null
	 * array throws NullPointerException after the list has already been cleared.
	 */
	public void setParameterGroup(ParameterGroupComplexType[] vParameterGroupArray) {
		// -- copy array
		_parameterGroupList.clear();

		for (int i = 0; i < vParameterGroupArray.length; i++) {
			_parameterGroupList.add(vParameterGroupArray[i]);
		}
	}

	/**
	 * Sets the value of field 'specialParametersSequence'.
	 * 
	 * @param specialParametersSequence
	 *            the value of field 'specialParametersSequence'.
	 */
	public void setSpecialParametersSequence(SpecialParametersSequence specialParametersSequence) {
		this._specialParametersSequence = specialParametersSequence;
	}

	/**
	 * Sets the value of field 'unitConversionSequence'.
	 * 
	 * @param unitConversionSequence
	 *            the value of field 'unitConversionSequence'.
	 */
	public void setUnitConversionSequence(UnitConversionSequence unitConversionSequence) {
		this._unitConversionSequence = unitConversionSequence;
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *            the value of field 'version'.
	 */
	public void setVersion(String version) {
		this._version = version;
	}

	/**
	 * Reads a new instance from reader. The cast holds because this class is passed as the target
	 * type.
	 */
	public static ParameterGroupsComplexType unmarshalParameterGroupsComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ParameterGroupsComplexType) Unmarshaller.unmarshal(ParameterGroupsComplexType.class,
				reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


	public java.lang.String getConfigUnitConversionsId() {
		if (this._configUnitConversionsId == null && _unitConversionSequence != null) return _unitConversionSequence.getConfigUnitConversionsId();
		return this._configUnitConversionsId;
	}


	public java.lang.String getDisplayUnitConversionsId() {
		if (this._displayUnitConversionsId == null && _unitConversionSequence != null) return _unitConversionSequence.getDisplayUnitConversionsId();
		return this._displayUnitConversionsId;
	}


	public java.lang.String getRatingCurveDischargeParameterId() {
		// castor fills the special parameters sequence, not this field
		if (this._ratingCurveDischargeParameterId == null && _specialParametersSequence != null) return _specialParametersSequence.getRatingCurveDischargeParameterId();
		return this._ratingCurveDischargeParameterId;
	}


	public java.lang.String getRatingCurveStageParameterId() {
		if (this._ratingCurveStageParameterId == null && _specialParametersSequence != null) return _specialParametersSequence.getRatingCurveStageParameterId();
		return this._ratingCurveStageParameterId;
	}

}
