package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every reference field starts null and an absent element is simply a null field, since none of
 * them has a presence flag. Only the criteria list is created up front, so a new instance reports
 * a count of 0 instead of failing.
 */
public class LeadTimeAccuracyComplexType implements Serializable {
	private nl.ixvodex.fews.castor.LeadTimesComplexType _leadTimes;


	/**
	 * Field _indicatorType
	 */
	private nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType _indicatorType;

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
	 * Field _sampleOutputVariableId
	 */
	private java.lang.String _sampleOutputVariableId;

	/**
	 * Field _intermediateValuesVariableId
	 */
	private java.lang.String _intermediateValuesVariableId;

	/**
	 * Field _analysedCalculatedVariableId
	 */
	private java.lang.String _analysedCalculatedVariableId;

	/**
	 * Field _analysedObservedVariableId
	 */
	private java.lang.String _analysedObservedVariableId;

	/**
	 * Field _classBreaks
	 */
	private nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType _classBreaks;

	/**
	 * Field _leadTimeAccuracyComplexTypeChoice
	 */
	private nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice _leadTimeAccuracyComplexTypeChoice;

	/**
	 * Field _additionalCriteriaList
	 */
	private java.util.ArrayList _additionalCriteriaList;

	public LeadTimeAccuracyComplexType() {
		super();
		// This is the only list in the class. No method reassigns it, so the criteria methods rely
		// on it being non-null.
		this._additionalCriteriaList = new ArrayList();
	}

	/**
	 * Method addAdditionalCriteria
	 * 
	 * @param vAdditionalCriteria
	 */
	public void addAdditionalCriteria(nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, keeping nulls and duplicates as given.
		this._additionalCriteriaList.add(vAdditionalCriteria);
	}

	/**
	 * Method addAdditionalCriteria
	 * 
	 * @param vAdditionalCriteria
	 * @param index
	 */
	public void addAdditionalCriteria(int index,
			nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts 0..size here. An index equal to the count appends, and any other
		// out-of-range index throws IndexOutOfBoundsException without changing the list.
		this._additionalCriteriaList.add(index, vAdditionalCriteria);
	}

	/**
	 * Method clearAdditionalCriteria
	 * 
	 */
	public void clearAdditionalCriteria() {
		this._additionalCriteriaList.clear();
	}

	/**
	 * Method enumerateAdditionalCriteria
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateAdditionalCriteria() {
		// Backed by the live list. Modifying the criteria while enumerating makes the ArrayList
		// iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._additionalCriteriaList
				.iterator());
	}

	/**
	 * Returns the value of field 'additionalCriteria'.
	 * 
	 * @param index
	 * @return CriteriaComplexType
	 */
	public nl.ixvodex.fews.castor.CriteriaComplexType getAdditionalCriteria(int index)
			throws java.lang.IndexOutOfBoundsException {
		// -- check bounds for index
		if (index < 0 || index > this._additionalCriteriaList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Only CriteriaComplexType values are ever stored through the methods here, so this cast
		// holds.
		return (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList.get(index);
	}

	/**
	 * Returns the value of field 'additionalCriteria'.
	 * 
	 * @return CriteriaComplexType[]
	 */
	public nl.ixvodex.fews.castor.CriteriaComplexType[] getAdditionalCriteria() {
		int size = this._additionalCriteriaList.size();
		// A new array is returned each time. Its slots are independent of the list, but the
		// criteria objects are shared.
		nl.ixvodex.fews.castor.CriteriaComplexType[] mArray = new nl.ixvodex.fews.castor.CriteriaComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.CriteriaComplexType) _additionalCriteriaList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getAdditionalCriteriaCount
	 * 
	 * @return int
	 */
	public int getAdditionalCriteriaCount() {
		return this._additionalCriteriaList.size();
	}

	/**
	 * Returns the value of field 'analysedCalculatedVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getAnalysedCalculatedVariableId() {
		return this._analysedCalculatedVariableId;
	}

	/**
	 * Returns the value of field 'analysedObservedVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getAnalysedObservedVariableId() {
		return this._analysedObservedVariableId;
	}

	/**
	 * Returns the value of field 'calculatedVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getCalculatedVariableId() {
		return this._calculatedVariableId;
	}

	/**
	 * Returns the value of field 'classBreaks'.
	 * 
	 * @return ThresholdClassBreaksComplexType
	 */
	public nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType getClassBreaks() {
		return this._classBreaks;
	}

	/**
	 * Returns the value of field 'indicatorType'.
	 * 
	 * @return LeadTimeAccuracyEnumStringType
	 */
	public nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType getIndicatorType() {
		return this._indicatorType;
	}

	/**
	 * Returns the value of field 'intermediateValuesVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getIntermediateValuesVariableId() {
		return this._intermediateValuesVariableId;
	}

	/**
	 * Returns the value of field 'leadTimeAccuracyComplexTypeChoice'.
	 * 
	 * @return LeadTimeAccuracyComplexTypeChoice
	 */
	public nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice getLeadTimeAccuracyComplexTypeChoice() {
		return this._leadTimeAccuracyComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'observedVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getObservedVariableId() {
		return this._observedVariableId;
	}

	/**
	 * Returns the value of field 'outputVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getOutputVariableId() {
		return this._outputVariableId;
	}

	/**
	 * Returns the value of field 'sampleOutputVariableId'.
	 * 
	 * @return String
	 */
	public java.lang.String getSampleOutputVariableId() {
		return this._sampleOutputVariableId;
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Turns only ValidationException into false. Other runtime exceptions from validation
			// propagate.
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
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The Castor Marshaller may also throw ValidationException, so an instance that fails
		// isValid may not marshal.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAdditionalCriteria
	 * 
	 * @param vAdditionalCriteria
	 * @return boolean
	 */
	public boolean removeAdditionalCriteria(
			nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria) {
		// Uses equals to find the entry, removes only its first occurrence, and returns false when
		// nothing matched.
		boolean removed = _additionalCriteriaList.remove(vAdditionalCriteria);
		return removed;
	}

	/**
	 * Sets the value of field 'additionalCriteria'.
	 * 
	 * @param index
	 * @param vAdditionalCriteria
	 *            the value of field 'additionalCriteria'.
	 */
	public void setAdditionalCriteria(int index,
			nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria)
			throws java.lang.IndexOutOfBoundsException {
		// -- check bounds for index
		if (index < 0 || index > this._additionalCriteriaList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Overwrites the entry at this position. The size stays the same.
		this._additionalCriteriaList.set(index, vAdditionalCriteria);
	}

	/**
	 * Sets the value of field 'additionalCriteria'.
	 * 
	 * @param additionalCriteriaArray
	 */
	public void setAdditionalCriteria(
			nl.ixvodex.fews.castor.CriteriaComplexType[] additionalCriteriaArray) {
		// -- copy array
		_additionalCriteriaList.clear();

		// The list was cleared just before this loop. A null array therefore leaves no criteria
		// and then throws NullPointerException.
		for (int i = 0; i < additionalCriteriaArray.length; i++) {
			this._additionalCriteriaList.add(additionalCriteriaArray[i]);
		}
	}

	/**
	 * Sets the value of field 'analysedCalculatedVariableId'.
	 * 
	 * @param analysedCalculatedVariableId
	 *            the value of field 'analysedCalculatedVariableId'.
	 */
	public void setAnalysedCalculatedVariableId(java.lang.String analysedCalculatedVariableId) {
		this._analysedCalculatedVariableId = analysedCalculatedVariableId;
	}

	/**
	 * Sets the value of field 'analysedObservedVariableId'.
	 * 
	 * @param analysedObservedVariableId
	 *            the value of field 'analysedObservedVariableId'.
	 */
	public void setAnalysedObservedVariableId(java.lang.String analysedObservedVariableId) {
		this._analysedObservedVariableId = analysedObservedVariableId;
	}

	/**
	 * Sets the value of field 'calculatedVariableId'.
	 * 
	 * @param calculatedVariableId
	 *            the value of field 'calculatedVariableId'.
	 */
	public void setCalculatedVariableId(java.lang.String calculatedVariableId) {
		this._calculatedVariableId = calculatedVariableId;
	}

	/**
	 * Sets the value of field 'classBreaks'.
	 * 
	 * @param classBreaks
	 *            the value of field 'classBreaks'.
	 */
	public void setClassBreaks(nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType classBreaks) {
		this._classBreaks = classBreaks;
	}

	/**
	 * Sets the value of field 'indicatorType'.
	 * 
	 * @param indicatorType
	 *            the value of field 'indicatorType'.
	 */
	public void setIndicatorType(nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType indicatorType) {
		// No check is made here, so null clears the indicator type.
		this._indicatorType = indicatorType;
	}

	/**
	 * Sets the value of field 'intermediateValuesVariableId'.
	 * 
	 * @param intermediateValuesVariableId
	 *            the value of field 'intermediateValuesVariableId'.
	 */
	public void setIntermediateValuesVariableId(java.lang.String intermediateValuesVariableId) {
		this._intermediateValuesVariableId = intermediateValuesVariableId;
	}

	/**
	 * Sets the value of field 'leadTimeAccuracyComplexTypeChoice'.
	 * 
	 * @param leadTimeAccuracyComplexTypeChoice
	 *            the value of field 'leadTimeAccuracyComplexTypeChoice'.
	 */
	public void setLeadTimeAccuracyComplexTypeChoice(
			nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice leadTimeAccuracyComplexTypeChoice) {
		// Stores the reference only. Later changes to the passed object show through this one.
		this._leadTimeAccuracyComplexTypeChoice = leadTimeAccuracyComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'observedVariableId'.
	 * 
	 * @param observedVariableId
	 *            the value of field 'observedVariableId'.
	 */
	public void setObservedVariableId(java.lang.String observedVariableId) {
		this._observedVariableId = observedVariableId;
	}

	/**
	 * Sets the value of field 'outputVariableId'.
	 * 
	 * @param outputVariableId
	 *            the value of field 'outputVariableId'.
	 */
	public void setOutputVariableId(java.lang.String outputVariableId) {
		this._outputVariableId = outputVariableId;
	}

	/**
	 * Sets the value of field 'sampleOutputVariableId'.
	 * 
	 * @param sampleOutputVariableId
	 *            the value of field 'sampleOutputVariableId'.
	 */
	public void setSampleOutputVariableId(java.lang.String sampleOutputVariableId) {
		this._sampleOutputVariableId = sampleOutputVariableId;
	}

	public static nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType unmarshalLeadTimeAccuracyComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class literal fixes the type Castor builds, which is why this cast holds.
		return (nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType.class, reader);
	}

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


	public nl.ixvodex.fews.castor.LeadTimesComplexType getLeadTimes() {
		if (_leadTimes == null && _leadTimeAccuracyComplexTypeChoice != null) return _leadTimeAccuracyComplexTypeChoice.getLeadTimes();
		return _leadTimes;
	}

	/**
	 * Sets the value of field 'leadTimes'.
	 * 
	 * @param leadTimes
	 *            the value of field 'leadTimes'.
	 */
	public void setLeadTimes(nl.ixvodex.fews.castor.LeadTimesComplexType leadTimes) {
		this._leadTimes = leadTimes;
	}

}
