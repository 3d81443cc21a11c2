/*
 * Holds a list of lead times, a time-step unit, and an optional integer multiplier and divider,
 * bound to XML by Castor. The multiplier and divider each pair a value with a has-flag. The setter
 * stores the value and raises the flag, the delete method only lowers the flag, and the getter
 * returns the value whatever the flag says. The add, set, remove, clear and enumerate methods all
 * work on one ArrayList. marshal, unmarshalLeadTimesComplexType and validate move or check the
 * whole state.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;

public class LeadTimesComplexType implements Serializable {
	private TimeStepUnitEnumStringType _unit;
	/**
	 * Starts at 1 with _has_divider false, so getDivider returns 1 on an instance that never had a
	 * divider set.
	 */
	private int _divider = 1;
	private boolean _has_divider;
	/**
	 * Like the divider, it starts at 1 with its flag false until setMultiplier is called.
	 */
	private int _multiplier = 1;
	private boolean _has_multiplier;
	private ArrayList _leadTimeList = new ArrayList();

	public void addLeadTime(
			final nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime) throws java.lang.IndexOutOfBoundsException {
		_leadTimeList.add(vLeadTime);
	}

	public void addLeadTime(
			final int index, final nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime) throws java.lang.IndexOutOfBoundsException {
		_leadTimeList.add(index, vLeadTime);
	}

	public void clearLeadTime() {
		_leadTimeList.clear();
	}

	public void deleteDivider() {
		// Only the flag is cleared: after setDivider(5) then deleteDivider(), hasDivider() is
		// false but getDivider() still returns 5, not the default 1.
		_has_divider = false;
	}

	public void deleteMultiplier() {
		_has_multiplier = false;
	}

	public Enumeration enumerateLeadTime() {
		// The enumeration runs over the live list, so changing the list while it is in use makes
		// the list's iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_leadTimeList.iterator());
	}

	public int getDivider() {
		return _divider;
	}

	public nl.ixvodex.fews.castor.LeadTimeComplexType getLeadTime(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _leadTimeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (LeadTimeComplexType) _leadTimeList.get(index);
	}

	public LeadTimeComplexType[] getLeadTime() {
		int size = _leadTimeList.size();
		// The returned array is new, but its LeadTimeComplexType objects are the ones held in the
		// list.
		LeadTimeComplexType[] mArray = new nl.ixvodex.fews.castor.LeadTimeComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (LeadTimeComplexType) _leadTimeList.get(index);
		}
		return mArray;
	}

	public int getLeadTimeCount() {
		return _leadTimeList.size();
	}

	public int getMultiplier() {
		return _multiplier;
	}

	public TimeStepUnitEnumStringType getUnit() {
		return _unit;
	}

	public boolean hasDivider() {
		return _has_divider;
	}

	public boolean hasMultiplier() {
		return _has_multiplier;
	}

	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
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

	public boolean removeLeadTime(final nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime) {
		// Only the first element equal to the argument is removed; false means nothing matched and
		// the list is unchanged.
		boolean removed = _leadTimeList.remove(vLeadTime);
		return removed;
	}

	public void setDivider(final int divider) {
		_divider = divider;
		_has_divider = true;
	}

	public void setLeadTime(
			final int index, final nl.ixvodex.fews.castor.LeadTimeComplexType vLeadTime) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _leadTimeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_leadTimeList.set(index, vLeadTime);
	}

	public void setLeadTime(
			final nl.ixvodex.fews.castor.LeadTimeComplexType[] leadTimeArray) {
		// -- copy array
		_leadTimeList.clear();

		// The list was cleared just before, so a null array leaves it empty and then throws
		// NullPointerException here.
		for (int i = 0; i < leadTimeArray.length; i++) {
			_leadTimeList.add(leadTimeArray[i]);
		}
	}

	public void setMultiplier(final int multiplier) {
		_multiplier = multiplier;
		_has_multiplier = true;
	}

	public void setUnit(final nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType unit) {
		_unit = unit;
	}

	public static nl.ixvodex.fews.castor.LeadTimesComplexType unmarshalLeadTimesComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LeadTimesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LeadTimesComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
