/*
 * Holds an identifier and an ordered list of rule-criteria entries, with Castor-style accessors
 * and Castor XML binding. The raw ArrayList is created once in the constructor and never replaced.
 * Each add, set, remove and clear, and the array setter, edit that same list, and the enumeration
 * and array getters read from it. Marshal, unmarshal and validate delegate to Castor's static
 * Marshaller and Unmarshaller and to a new Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CriticalConditionLookUpComplexType implements Serializable {

	private String _id;
	/**
	 * Untyped list whose entries the getters cast to RuleCriteriasComplexType; the typed add and
	 * set methods keep every entry of that type or null.
	 */
	private ArrayList _criticalConditionList;


	public CriticalConditionLookUpComplexType() {
		super();
		_criticalConditionList = new ArrayList();
	}

	/**
	 * Appends at the end, and since ArrayList accepts them, duplicates and null are stored as
	 * given.
	 */
	public void addCriticalCondition(
			final RuleCriteriasComplexType vCriticalCondition)
					throws IndexOutOfBoundsException {
		this._criticalConditionList.add(vCriticalCondition);
	}

	/**
	 * Inserts and shifts later entries one place right; ArrayList throws IndexOutOfBoundsException
	 * for an index below 0 or above the size, for example index 3 on a list of 2.
	 */
	public void addCriticalCondition(
			final int index,
			final RuleCriteriasComplexType vCriticalCondition)
					throws IndexOutOfBoundsException {
		this._criticalConditionList.add(index, vCriticalCondition);
	}

	public void clearCriticalCondition(
	) {
		this._criticalConditionList.clear();
	}

	/**
	 * The enumeration wraps a live iterator over the list, so adding or removing entries while
	 * enumerating can make the next step throw ConcurrentModificationException.
	 */
	public Enumeration enumerateCriticalCondition(
	) {
		return new org.exolab.castor.util.IteratorEnumeration(this._criticalConditionList.iterator());
	}

	public RuleCriteriasComplexType getCriticalCondition(
			final int index)
					throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._criticalConditionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (RuleCriteriasComplexType) _criticalConditionList.get(index);
	}

	/**
	 * Passing a zero-length array lets toArray allocate a new array of the right runtime type: an
	 * empty list gives an empty array, and changing the result does not touch the list.
	 */
	public RuleCriteriasComplexType[] getCriticalCondition(
	) {
		final RuleCriteriasComplexType[] array = new RuleCriteriasComplexType[0];
		return (RuleCriteriasComplexType[]) this._criticalConditionList.toArray(array);
	}

	public int getCriticalConditionCount(
	) {
		return this._criticalConditionList.size();
	}

	public String getId(
	) {
		return this._id;
	}

	public boolean isValid(
	) {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(
			final java.io.Writer out)
					throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first entry equal to the argument by equals, and returns false when none
	 * matches.
	 */
	public boolean removeCriticalCondition(
			final RuleCriteriasComplexType vCriticalCondition) {
		return _criticalConditionList.remove(vCriticalCondition);
	}

	public void setCriticalCondition(
			final int index,
			final RuleCriteriasComplexType vCriticalCondition)
					throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > this._criticalConditionList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_criticalConditionList.set(index, vCriticalCondition);
	}

	/**
	 * Replaces the contents in place with the array's entries in order; a null array throws
	 * NullPointerException after the list has already been cleared.
	 */
	public void setCriticalCondition(
			final RuleCriteriasComplexType[] criticalConditionArray) {
		//-- copy array
		_criticalConditionList.clear();

		for (int i = 0; i < criticalConditionArray.length; i++) {
			this._criticalConditionList.add(criticalConditionArray[i]);
		}
	}

	public void setId(
			final String id) {
		this._id = id;
	}

	public static CriticalConditionLookUpComplexType unmarshalCriticalConditionLookUpComplexType(
			final java.io.Reader reader)
					throws MarshalException, ValidationException {
		return (CriticalConditionLookUpComplexType) Unmarshaller.unmarshal(CriticalConditionLookUpComplexType.class, reader);
	}

	public void validate(
	)
			throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
