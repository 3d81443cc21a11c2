package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an ordered list of LeadTimePeriodComplexType entries along with a unit, a divider and a
 * multiplier. The divider and multiplier are int primitives, so presence is tracked by their _has_
 * flags rather than by null.
 */
public class LeadTimePeriodsComplexType implements Serializable {

	/**
	 * Field _unit
	 */
	private nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType _unit;

	/**
	 * Field _divider
	 */
	private int _divider;

	/**
	 * keeps track of state for field: _divider
	 */
	private boolean _has_divider;

	/**
	 * Field _multiplier
	 */
	private int _multiplier;

	/**
	 * keeps track of state for field: _multiplier
	 */
	private boolean _has_multiplier;

	/**
	 * Field _leadTimePeriodList
	 */
	private java.util.ArrayList _leadTimePeriodList;

	public LeadTimePeriodsComplexType() {
		super();
		// Both factors default to 1 while their flags stay false. A new instance therefore reports
		// getDivider() == 1 but hasDivider() == false.
		this._divider = 1;
		this._multiplier = 1;
		// The list is created once here and never replaced, so the period methods need no null
		// check.
		this._leadTimePeriodList = new ArrayList();
	}

	/**
	 * Method addLeadTimePeriod
	 * 
	 * @param vLeadTimePeriod
	 */
	public void addLeadTimePeriod(nl.ixvodex.fews.castor.LeadTimePeriodComplexType vLeadTimePeriod)
			throws java.lang.IndexOutOfBoundsException {
		this._leadTimePeriodList.add(vLeadTimePeriod);
	}

	/**
	 * Method addLeadTimePeriod
	 * 
	 * @param index
	 * @param vLeadTimePeriod
	 */
	public void addLeadTimePeriod(int index,
			nl.ixvodex.fews.castor.LeadTimePeriodComplexType vLeadTimePeriod)
			throws java.lang.IndexOutOfBoundsException {
		this._leadTimePeriodList.add(index, vLeadTimePeriod);
	}

	/**
	 * Method clearLeadTimePeriod
	 * 
	 */
	public void clearLeadTimePeriod() {
		this._leadTimePeriodList.clear();
	}

	/**
	 * Method deleteDivider
	 * 
	 */
	public void deleteDivider() {
		// Clears only the flag. The value is not reset to the default: after setDivider(4) and
		// then deleteDivider(), getDivider() still returns 4.
		this._has_divider = false;
	}

	/**
	 * Method deleteMultiplier
	 * 
	 */
	public void deleteMultiplier() {
		// Same rule as deleteDivider. After setMultiplier(3) and then deleteMultiplier(),
		// getMultiplier() returns 3 and hasMultiplier() is false.
		this._has_multiplier = false;
	}

	/**
	 * Method enumerateLeadTimePeriod
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLeadTimePeriod() {
		// Walks the live list. Changing the periods while enumerating makes the ArrayList iterator
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._leadTimePeriodList.iterator());
	}

	/**
	 * Returns the value of field 'divider'.
	 * 
	 * @return int
	 */
	public int getDivider() {
		return this._divider;
	}

	/**
	 * Returns the value of field 'leadTimePeriod'.
	 * 
	 * @param index
	 * @return LeadTimePeriodComplexType
	 */
	public nl.ixvodex.fews.castor.LeadTimePeriodComplexType getLeadTimePeriod(int index)
			throws java.lang.IndexOutOfBoundsException {
		// -- check bounds for index
		if (index < 0 || index > this._leadTimePeriodList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Every method here that stores entries takes a LeadTimePeriodComplexType, so this cast
		// holds.
		return (nl.ixvodex.fews.castor.LeadTimePeriodComplexType) _leadTimePeriodList.get(index);
	}

	/**
	 * Returns the value of field 'leadTimePeriod'.
	 * 
	 * @return LeadTimePeriodComplexType[]
	 */
	public nl.ixvodex.fews.castor.LeadTimePeriodComplexType[] getLeadTimePeriod() {
		int size = this._leadTimePeriodList.size();
		// Each call returns a new array. Its slots are independent of the list, but the period
		// objects are shared.
		nl.ixvodex.fews.castor.LeadTimePeriodComplexType[] mArray = new nl.ixvodex.fews.castor.LeadTimePeriodComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.LeadTimePeriodComplexType) _leadTimePeriodList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLeadTimePeriodCount
	 * 
	 * @return int
	 */
	public int getLeadTimePeriodCount() {
		return this._leadTimePeriodList.size();
	}

	/**
	 * Returns the value of field 'multiplier'.
	 * 
	 * @return int
	 */
	public int getMultiplier() {
		return this._multiplier;
	}

	/**
	 * Returns the value of field 'unit'.
	 * 
	 * @return TimeStepUnitEnumStringType
	 */
	public nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType getUnit() {
		return this._unit;
	}

	/**
	 * Method hasDivider
	 * 
	 * @return boolean
	 */
	public boolean hasDivider() {
		return this._has_divider;
	}

	/**
	 * Method hasMultiplier
	 * 
	 * @return boolean
	 */
	public boolean hasMultiplier() {
		return this._has_multiplier;
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false. Other exceptions pass through.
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
	 * Method removeLeadTimePeriod
	 * 
	 * @param vLeadTimePeriod
	 * @return boolean
	 */
	public boolean removeLeadTimePeriod(
			nl.ixvodex.fews.castor.LeadTimePeriodComplexType vLeadTimePeriod) {
		// Removes only the first period equal to the argument and returns false if none matched.
		boolean removed = _leadTimePeriodList.remove(vLeadTimePeriod);
		return removed;
	}

	/**
	 * Sets the value of field 'divider'.
	 * 
	 * @param divider
	 *            the value of field 'divider'.
	 */
	public void setDivider(int divider) {
		this._divider = divider;
		// Marks the divider present for any int, including 0. No range is checked here.
		this._has_divider = true;
	}

	/**
	 * Sets the value of field 'leadTimePeriod'.
	 * 
	 * @param index
	 * @param vLeadTimePeriod
	 *            the value of field 'leadTimePeriod'.
	 */
	public void setLeadTimePeriod(int index,
			nl.ixvodex.fews.castor.LeadTimePeriodComplexType vLeadTimePeriod)
			throws java.lang.IndexOutOfBoundsException {
		// -- check bounds for index
		if (index < 0 || index > this._leadTimePeriodList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._leadTimePeriodList.set(index, vLeadTimePeriod);
	}

	/**
	 * Sets the value of field 'leadTimePeriod'.
	 * 
	 * @param leadTimePeriodArray
	 */
	public void setLeadTimePeriod(
			nl.ixvodex.fews.castor.LeadTimePeriodComplexType[] leadTimePeriodArray) {
		// -- copy array
		_leadTimePeriodList.clear();

		// The list is already empty when this loop runs, so a null array leaves no periods and
		// then throws NullPointerException.
		for (int i = 0; i < leadTimePeriodArray.length; i++) {
			this._leadTimePeriodList.add(leadTimePeriodArray[i]);
		}
	}

	/**
	 * Sets the value of field 'multiplier'.
	 * 
	 * @param multiplier
	 *            the value of field 'multiplier'.
	 */
	public void setMultiplier(int multiplier) {
		this._multiplier = multiplier;
		this._has_multiplier = true;
	}

	/**
	 * Sets the value of field 'unit'.
	 * 
	 * @param unit
	 *            the value of field 'unit'.
	 */
	public void setUnit(nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType unit) {
		this._unit = unit;
	}

	public static nl.ixvodex.fews.castor.LeadTimePeriodsComplexType unmarshalLeadTimePeriodsComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LeadTimePeriodsComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.LeadTimePeriodsComplexType.class, reader);
	}

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
