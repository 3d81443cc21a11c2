package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ModulePerformanceComplexType.
 * 
 */
public class ModulePerformanceComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _indicatorType
	 */
	private nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType _indicatorType;

	/**
	 * Field _calculatedVariableId
	 */
	private java.lang.String _calculatedVariableId;

	/**
	 * Field _observedVariableId
	 */
	private java.lang.String _observedVariableId;

	/**
	 * Field _outputVariableId
	 */
	private java.lang.String _outputVariableId;

	/**
	 * Field _additionalCriteriaList
	 */
	private java.util.ArrayList _additionalCriteriaList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ModulePerformanceComplexType() {
		super();
		// Only the list is created here. indicatorType and the three variable ids stay null until
		// set.
		this._additionalCriteriaList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addAdditionalCriteria
	 * 
	 * @param vAdditionalCriteria
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAdditionalCriteria(
			final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. null and repeated criteria are stored as given.
		_additionalCriteriaList.add(vAdditionalCriteria);
	}

	/**
	 * Method addAdditionalCriteria
	 * 
	 * @param index
	 * @param vAdditionalCriteria
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAdditionalCriteria(
			final int index,
			final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
			throws java.lang.IndexOutOfBoundsException {
		// Positions 0 to size inclusive are accepted, and later criteria shift right. For a list
		// of 1, index 1 appends and index 2 throws IndexOutOfBoundsException.
		_additionalCriteriaList.add(index, vAdditionalCriteria);
	}

	/**
	 * Method clearAdditionalCriteria
	 */
	public void clearAdditionalCriteria() {
		// Clears in place. Arrays already returned by the array getter keep their references.
		_additionalCriteriaList.clear();
	}

	/**
	 * Method enumerateAdditionalCriteria
	 */
	public java.util.Enumeration enumerateAdditionalCriteria() {
		// Uses the live list iterator. Modifying the criteria list during enumeration makes the
		// next access throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_additionalCriteriaList.iterator());
	}

	/**
	 * Method getAdditionalCriteria
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.CriteriaComplexType getAdditionalCriteria(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _additionalCriteriaList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList
				.get(index);
	}

	/**
	 * Method getAdditionalCriteria
	 */
	public nl.ixvodex.fews.castor.CriteriaComplexType[] getAdditionalCriteria() {
		// copy array
		final nl.ixvodex.fews.castor.CriteriaComplexType[] mArray = new nl.ixvodex.fews.castor.CriteriaComplexType[_additionalCriteriaList
				.size()];
		// Copies references into a new array. Writing to the array does not change the list, but
		// the criteria objects are shared.
		for (int index = 0; index < mArray.length; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAdditionalCriteriaCount
	 */
	public int getAdditionalCriteriaCount() {
		return _additionalCriteriaList.size();
	}

	/**
	 * Returns the value of field 'calculatedVariableId'.
	 * 
	 * @return the value of field 'CalculatedVariableId'.
	 */
	public java.lang.String getCalculatedVariableId() {
		return this._calculatedVariableId;
	}

	/**
	 * Returns the value of field 'indicatorType'.
	 * 
	 * @return the value of field 'IndicatorType'.
	 */
	public nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType getIndicatorType() {
		return this._indicatorType;
	}

	/**
	 * Returns the value of field 'observedVariableId'.
	 * 
	 * @return the value of field 'ObservedVariableId'.
	 */
	public java.lang.String getObservedVariableId() {
		return this._observedVariableId;
	}

	/**
	 * Returns the value of field 'outputVariableId'.
	 * 
	 * @return the value of field 'OutputVariableId'.
	 */
	public java.lang.String getOutputVariableId() {
		return this._outputVariableId;
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false. Other runtime exceptions are not caught.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor picks the XML mapping from this object's runtime class.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAdditionalCriteria
	 * 
	 * @param vAdditionalCriteria
	 */
	public boolean removeAdditionalCriteria(
			final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria) {
		// Compares with equals, removes the first match only, and returns false if none was found.
		boolean removed = _additionalCriteriaList
				.remove(vAdditionalCriteria);
		return removed;
	}

	/**
	 * Method setAdditionalCriteria
	 * 
	 * @param index
	 * @param vAdditionalCriteria
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setAdditionalCriteria(
			final int index,
			final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _additionalCriteriaList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces one criterion in place, so the count does not change.
		_additionalCriteriaList.set(index, vAdditionalCriteria);
	}

	/**
	 * Method setAdditionalCriteria
	 * 
	 * @param additionalCriteriaArray
	 */
	public void setAdditionalCriteria(
			final nl.ixvodex.fews.castor.CriteriaComplexType[] additionalCriteriaArray) {
		// copy array
		_additionalCriteriaList.clear();
		// The list is emptied before copying, so it ends with exactly the array's elements. A null
		// array throws NullPointerException after the old criteria are already removed.
		for (int i = 0; i < additionalCriteriaArray.length; i++) {
			_additionalCriteriaList.add(additionalCriteriaArray[i]);
		}
	}

	/**
	 * Sets the value of field 'calculatedVariableId'.
	 * 
	 * @param calculatedVariableId
	 *            the value of field 'calculatedVariableId'.
	 */
	public void setCalculatedVariableId(
			final java.lang.String calculatedVariableId) {
		// Stored without any check. null and empty strings are accepted here and only checked by
		// validate.
		this._calculatedVariableId = calculatedVariableId;
	}

	/**
	 * Sets the value of field 'indicatorType'.
	 * 
	 * @param indicatorType
	 *            the value of field 'indicatorType'.
	 */
	public void setIndicatorType(
			final nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType indicatorType) {
		// Stored unchecked. null leaves the indicator type unset.
		this._indicatorType = indicatorType;
	}

	/**
	 * Sets the value of field 'observedVariableId'.
	 * 
	 * @param observedVariableId
	 *            the value of field 'observedVariableId'.
	 */
	public void setObservedVariableId(
			final java.lang.String observedVariableId) {
		this._observedVariableId = observedVariableId;
	}

	/**
	 * Sets the value of field 'outputVariableId'.
	 * 
	 * @param outputVariableId
	 *            the value of field 'outputVariableId'.
	 */
	public void setOutputVariableId(final java.lang.String outputVariableId) {
		this._outputVariableId = outputVariableId;
	}

	/**
	 * Method unmarshalModulePerformanceComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ModulePerformanceComplexType unmarshalModulePerformanceComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument fixes the type of the result, so the cast matches.
		return (nl.ixvodex.fews.castor.ModulePerformanceComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ModulePerformanceComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator per call checks this object against its descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
