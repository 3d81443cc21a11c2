/*
 * Holds the values attached to one level threshold: the threshold's id, a description, a
 * LevelThresholdValueComplexTypeChoice object, a label, an ordered list of warning-area strings,
 * and log event type ids for the up and down directions. Single values go through plain setters
 * and getters. The warning areas go through add, set, remove, clear and enumerate methods that all
 * share one ArrayList. marshal and unmarshalLevelThresholdValueComplexType move the whole state to
 * and from XML with Castor, and validate and isValid check it.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class LevelThresholdValueComplexType implements Serializable {
	private java.lang.String _levelThresholdId;
	private java.lang.String _description;
	private LevelThresholdValueComplexTypeChoice _levelThresholdValueComplexTypeChoice;
	private java.lang.String _label;
	/**
	 * Raw list of warning-area strings; it can hold duplicates, and since the add and set methods
	 * do no checks, null entries too.
	 */
	private ArrayList _warningAreaList = new ArrayList();
	private java.lang.String _upActionLogEventTypeId;
	private java.lang.String _downActionLogEventTypeId;

	public void addWarningArea(final java.lang.String vWarningArea) throws java.lang.IndexOutOfBoundsException {
		_warningAreaList.add(vWarningArea);
	}

	public void addWarningArea(final int index,
			final java.lang.String vWarningArea) throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later entries right; the list itself throws IndexOutOfBoundsException
		// for index below 0 or above the size, and index equal to size appends.
		_warningAreaList.add(index, vWarningArea);
	}

	public void clearWarningArea() {
		_warningAreaList.clear();
	}

	public Enumeration enumerateWarningArea() {
		// Reads the live list rather than a copy, so changing the list while the enumeration is in
		// use makes the list's iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_warningAreaList.iterator());
	}

	public java.lang.String getDescription() {
		return _description;
	}

	public java.lang.String getDownActionLogEventTypeId() {
		return _downActionLogEventTypeId;
	}

	public java.lang.String getLabel() {
		return _label;
	}

	public java.lang.String getLevelThresholdId() {
		return _levelThresholdId;
	}

	public nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice getLevelThresholdValueComplexTypeChoice() {
		return _levelThresholdValueComplexTypeChoice;
	}

	public java.lang.String getUpActionLogEventTypeId() {
		return _upActionLogEventTypeId;
	}

	public java.lang.String getWarningArea(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _warningAreaList.size()) {
			// Indexes below 0 or above the size are rejected here; index equal to size passes and
			// is then rejected by the list's get, so either way the caller gets
			// IndexOutOfBoundsException.
			throw new IndexOutOfBoundsException();
		}

		return (String) _warningAreaList.get(index);
	}

	public String[] getWarningArea() {
		int size = _warningAreaList.size();
		// The new array holds the same String references; strings cannot be changed, so the caller
		// gets a snapshot the list cannot alter.
		String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _warningAreaList.get(index);
		}
		return mArray;
	}

	public int getWarningAreaCount() {
		return _warningAreaList.size();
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

	public boolean removeWarningArea(final java.lang.String vWarningArea) {
		// String.equals makes the match exact and case-sensitive, and only the first match is
		// removed: from ["A", "B", "A"], removeWarningArea("A") leaves ["B", "A"] and returns
		// true.
		boolean removed = _warningAreaList.remove(vWarningArea);
		return removed;
	}

	public void setDescription(final java.lang.String description) {
		_description = description;
	}

	public void setDownActionLogEventTypeId(final java.lang.String downActionLogEventTypeId) {
		_downActionLogEventTypeId = downActionLogEventTypeId;
	}

	public void setLabel(final java.lang.String label) {
		_label = label;
	}

	public void setLevelThresholdId(final java.lang.String levelThresholdId) {
		_levelThresholdId = levelThresholdId;
	}

	public void setLevelThresholdValueComplexTypeChoice(final nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice levelThresholdValueComplexTypeChoice) {
		_levelThresholdValueComplexTypeChoice = levelThresholdValueComplexTypeChoice;
	}

	public void setUpActionLogEventTypeId(final java.lang.String upActionLogEventTypeId) {
		_upActionLogEventTypeId = upActionLogEventTypeId;
	}

	public void setWarningArea(final int index,
			final java.lang.String vWarningArea) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _warningAreaList.size()) {
			// set replaces an existing entry, so index equal to size passes this check but fails
			// in the list's set.
			throw new IndexOutOfBoundsException();
		}
		_warningAreaList.set(index, vWarningArea);
	}

	public void setWarningArea(final java.lang.String[] warningAreaArray) {
		// -- copy array
		_warningAreaList.clear();

		// The clear above runs first, so a null array leaves the list empty and throws
		// NullPointerException here.
		for (int i = 0; i < warningAreaArray.length; i++) {
			_warningAreaList.add(warningAreaArray[i]);
		}
	}

	public static nl.ixvodex.fews.castor.LevelThresholdValueComplexType unmarshalLevelThresholdValueComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LevelThresholdValueComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LevelThresholdValueComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
