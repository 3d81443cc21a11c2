/*
 * Holds one lead-time accuracy setup as a bean bound to XML by Castor: an indicator type, three
 * variable ids, an ordered list of extra criteria, class breaks and a set of lead times. Callers
 * fill it through the setters and the add and set methods, or get a filled instance from
 * unmarshalLeadTimeAccuracyComplexType, which reads XML from a Reader. marshal writes the current
 * state back out as XML. validate and isValid both run the Castor Validator over the current field
 * values. The criteria list is the only collection, and every criteria accessor works on that one
 * list.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType;

public class LeadTimeAccuracyComplexType implements Serializable {
	private LeadTimeAccuracyEnumStringType _indicatorType;
	private java.lang.String _calculatedVariableId;
	private java.lang.String _observedVariableId;
	private java.lang.String _outputVariableId;
	/**
	 * Raw list that holds only CriteriaComplexType elements, because every add and set method
	 * takes that type; the casts in the getters rely on this. It starts empty and is never
	 * replaced, so the count is 0 before anything is added.
	 */
	private java.util.ArrayList _additionalCriteriaList = new java.util.ArrayList();
	private nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType _classBreaks;
	private nl.ixvodex.fews.castor.LeadTimesComplexType _leadTimes;

	public void addAdditionalCriteria(
			final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria) throws java.lang.IndexOutOfBoundsException {
		_additionalCriteriaList.add(vAdditionalCriteria);
	}

	public void addAdditionalCriteria(
			final int index, final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria) throws java.lang.IndexOutOfBoundsException {
		// Inserts at index and shifts later elements right; the list throws
		// IndexOutOfBoundsException for an index below 0 or above the size, and index equal to
		// size appends.
		_additionalCriteriaList.add(index, vAdditionalCriteria);
	}

	public void clearAdditionalCriteria() {
		_additionalCriteriaList.clear();
	}

	public Enumeration enumerateAdditionalCriteria() {
		// Wraps an iterator over the live list, not a copy, so the list's fail-fast iterator
		// throws ConcurrentModificationException if the list changes while the enumeration is in
		// use.
		return new org.exolab.castor.util.IteratorEnumeration(_additionalCriteriaList.iterator());
	}

	public nl.ixvodex.fews.castor.CriteriaComplexType getAdditionalCriteria(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _additionalCriteriaList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (CriteriaComplexType) _additionalCriteriaList.get(index);
	}

	public CriteriaComplexType[] getAdditionalCriteria() {
		int size = _additionalCriteriaList.size();
		// A new array sized to the current count receives the same element references, so changing
		// the array's slots leaves the list alone while the element objects stay shared.
		CriteriaComplexType[] mArray = new nl.ixvodex.fews.castor.CriteriaComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (CriteriaComplexType) _additionalCriteriaList.get(index);
		}
		return mArray;
	}

	public int getAdditionalCriteriaCount() {
		return _additionalCriteriaList.size();
	}

	public java.lang.String getCalculatedVariableId() {
		return _calculatedVariableId;
	}

	public nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType getClassBreaks() {
		return _classBreaks;
	}

	public nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType getIndicatorType() {
		return _indicatorType;
	}

	public nl.ixvodex.fews.castor.LeadTimesComplexType getLeadTimes() {
		return _leadTimes;
	}

	public java.lang.String getObservedVariableId() {
		return _observedVariableId;
	}

	public java.lang.String getOutputVariableId() {
		return _outputVariableId;
	}

	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Only ValidationException becomes false; any other exception from validate reaches
			// the caller.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeAdditionalCriteria(final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria) {
		// Removes only the first element that equals the argument and returns false, with the list
		// unchanged, when none matches.
		boolean removed = _additionalCriteriaList.remove(vAdditionalCriteria);
		return removed;
	}

	public void setAdditionalCriteria(
			final int index, final nl.ixvodex.fews.castor.CriteriaComplexType vAdditionalCriteria) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _additionalCriteriaList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_additionalCriteriaList.set(index, vAdditionalCriteria);
	}

	public void setAdditionalCriteria(
			final nl.ixvodex.fews.castor.CriteriaComplexType[] additionalCriteriaArray) {
		// -- copy array
		_additionalCriteriaList.clear();

		for (int i = 0; i < additionalCriteriaArray.length; i++) {
			_additionalCriteriaList.add(additionalCriteriaArray[i]);
		}
	}

	public void setCalculatedVariableId(final java.lang.String calculatedVariableId) {
		_calculatedVariableId = calculatedVariableId;
	}

	public void setClassBreaks(final nl.ixvodex.fews.castor.ThresholdClassBreaksComplexType classBreaks) {
		_classBreaks = classBreaks;
	}

	public void setIndicatorType(final nl.ixvodex.fews.castor.types.LeadTimeAccuracyEnumStringType indicatorType) {
		_indicatorType = indicatorType;
	}

	public void setLeadTimes(final nl.ixvodex.fews.castor.LeadTimesComplexType leadTimes) {
		_leadTimes = leadTimes;
	}

	public void setObservedVariableId(final java.lang.String observedVariableId) {
		_observedVariableId = observedVariableId;
	}

	public void setOutputVariableId(final java.lang.String outputVariableId) {
		_outputVariableId = outputVariableId;
	}

	public static nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType unmarshalLeadTimeAccuracyComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is built on every call, so nothing from an earlier check carries over.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
