/*
 * Keeps three independent ordered lists of lookup coefficient sets, one of
 * SimpleTableLookupCoefficientSetComplexType, one of TwoDimensionalLookupCoefficientSetComplexType
 * and one of MultipleTableLookupCoefficientSetComplexType stored under the twoDimensionalTable
 * name, and converts the whole object to and from XML with Castor. Each list has the same family
 * of methods: append or insert, replace at an index, replace all from an array, remove by
 * equality, clear, count, enumerate and copy out to an array. Nothing in this class limits how
 * many of the three lists hold entries at once; validate hands all checks to Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class LookupCoefficientSetChoiceComplexType implements
		java.io.Serializable {


	/**
	 * Each list is created empty in the constructor, so none is null and every count method
	 * returns 0 on a fresh instance.
	 */
	private java.util.ArrayList _simpleList;

	private java.util.ArrayList _twoDimensionalLookupList;

	/**
	 * Holds MultipleTableLookupCoefficientSetComplexType values despite the TwoDimensionalTable
	 * name; its add, get and set methods all use that type.
	 */
	private java.util.ArrayList _twoDimensionalTableList;


	public LookupCoefficientSetChoiceComplexType() {
		super();
		_simpleList = new ArrayList();
		_twoDimensionalLookupList = new ArrayList();
		_twoDimensionalTableList = new ArrayList();
	}
	
	public void addSimple(
			nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vSimple)
			throws java.lang.IndexOutOfBoundsException {
		_simpleList.add(vSimple);
	}

	public void addSimple(
			int index,
			nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vSimple)
			throws java.lang.IndexOutOfBoundsException {
		// Insertion shifts later entries right; for a list of 2, index 2 appends and index 3 makes
		// ArrayList.add throw IndexOutOfBoundsException.
		_simpleList.add(index, vSimple);
	}

	public void addTwoDimensionalLookup(
			nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup)
			throws java.lang.IndexOutOfBoundsException {
		_twoDimensionalLookupList.add(vTwoDimensionalLookup);
	}

	public void addTwoDimensionalLookup(
			int index,
			nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup)
			throws java.lang.IndexOutOfBoundsException {
		_twoDimensionalLookupList.add(index, vTwoDimensionalLookup);
	}

	public void addTwoDimensionalTable(
			nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable)
			throws java.lang.IndexOutOfBoundsException {
		_twoDimensionalTableList.add(vTwoDimensionalTable);
	}

	public void addTwoDimensionalTable(
			int index,
			nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable)
			throws java.lang.IndexOutOfBoundsException {
		_twoDimensionalTableList.add(index, vTwoDimensionalTable);
	}

	public void clearSimple() {
		_simpleList.clear();
	}

	public void clearTwoDimensionalLookup() {
		_twoDimensionalLookupList.clear();
	}

	public void clearTwoDimensionalTable() {
		_twoDimensionalTableList.clear();
	}

	/**
	 * The enumeration walks the list itself through its iterator rather than a copy.
	 */
	public java.util.Enumeration enumerateSimple() {
		return new org.exolab.castor.util.IteratorEnumeration(_simpleList
				.iterator());
	}

	public java.util.Enumeration enumerateTwoDimensionalLookup() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_twoDimensionalLookupList.iterator());
	}

	public java.util.Enumeration enumerateTwoDimensionalTable() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_twoDimensionalTableList.iterator());
	}

	public nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType getSimple(
			int index) throws java.lang.IndexOutOfBoundsException {
		// Accepts an index equal to the count, but ArrayList.get then throws
		// IndexOutOfBoundsException; with 3 entries, indices 0 to 2 return entries and 3 throws
		// from the list.
		if (index >= 0 && index <= _simpleList.size()) {
			return (nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) _simpleList
					.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Builds a new array of the current entries in list order; an empty list gives a zero-length
	 * array, not null.
	 */
	public nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[] getSimple() {
		int size = _simpleList.size();
		nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) _simpleList
					.get(index);
		}
		return mArray;
	}

	public int getSimpleCount() {
		return _simpleList.size();
	}

	public nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType getTwoDimensionalLookup(
			int index) throws java.lang.IndexOutOfBoundsException {
		// Same check as getSimple: an index equal to the count is rejected by the list itself.
		if (index >= 0 && index <= _twoDimensionalLookupList.size()) {
			return (nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType) _twoDimensionalLookupList
					.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType[] getTwoDimensionalLookup() {
		int size = _twoDimensionalLookupList.size();
		nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType) _twoDimensionalLookupList
					.get(index);
		}
		return mArray;
	}

	public int getTwoDimensionalLookupCount() {
		return _twoDimensionalLookupList.size();
	}

	public nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType getTwoDimensionalTable(
			int index) throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _twoDimensionalTableList.size()) {
			return (nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType) _twoDimensionalTableList
					.get(index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Returns the MultipleTable sets in list order; changes to the returned array do not alter the
	 * list.
	 */
	public nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType[] getTwoDimensionalTable() {
		int size = _twoDimensionalTableList.size();
		nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType) _twoDimensionalTableList
					.get(index);
		}
		return mArray;
	}

	public int getTwoDimensionalTableCount() {
		return _twoDimensionalTableList.size();
	}

	/**
	 * Only a ValidationException becomes false; any other exception from validate still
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

	/**
	 * Castor's Marshaller writes this object as XML to the writer; the declared
	 * ValidationException reaches the caller unchanged.
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeSimple(
			nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vSimple) {
		// Matching uses equals, removes only the first match and returns false when the value is
		// absent.
		boolean removed = _simpleList.remove(vSimple);
		return removed;
	}

	public boolean removeTwoDimensionalLookup(
			nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup) {
		boolean removed = _twoDimensionalLookupList
				.remove(vTwoDimensionalLookup);
		return removed;
	}

	public boolean removeTwoDimensionalTable(
			nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable) {
		boolean removed = _twoDimensionalTableList.remove(vTwoDimensionalTable);
		return removed;
	}

	public void setSimple(
			int index,
			nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType vSimple)
			throws java.lang.IndexOutOfBoundsException {
		// An index equal to the count passes this test but ArrayList.set throws, so this only
		// replaces existing entries and never appends.
		if (index >= 0 && index <= _simpleList.size()) {
			_simpleList.set(index, vSimple);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setSimple(
			nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType[] vSimpleArray) {
		// The list is emptied before the array is read, so a null array leaves it empty and throws
		// NullPointerException; null elements in the array are stored as they are.
		_simpleList.clear();
		for (int i = 0; i < vSimpleArray.length; i++) {
			_simpleList.add(vSimpleArray[i]);
		}
	}

	public void setTwoDimensionalLookup(
			int index,
			nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _twoDimensionalLookupList.size()) {
			_twoDimensionalLookupList.set(index, vTwoDimensionalLookup);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setTwoDimensionalLookup(
			nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType[] vTwoDimensionalLookupArray) {
		// Replaces the whole list with the array contents in order; an empty array leaves the list
		// empty.
		_twoDimensionalLookupList.clear();
		for (int i = 0; i < vTwoDimensionalLookupArray.length; i++) {
			_twoDimensionalLookupList.add(vTwoDimensionalLookupArray[i]);
		}
	}

	public void setTwoDimensionalTable(
			int index,
			nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable)
			throws java.lang.IndexOutOfBoundsException {
		if (index >= 0 && index <= _twoDimensionalTableList.size()) {
			_twoDimensionalTableList.set(index, vTwoDimensionalTable);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setTwoDimensionalTable(
			nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType[] vTwoDimensionalTableArray) {
		// Same clear-then-copy rule as setSimple; the other two lists are left untouched.
		_twoDimensionalTableList.clear();
		for (int i = 0; i < vTwoDimensionalTableArray.length; i++) {
			_twoDimensionalTableList.add(vTwoDimensionalTableArray[i]);
		}
	}

	/**
	 * Castor's Unmarshaller builds a new instance from the reader's XML, and the result is cast to
	 * this type.
	 */
	public static nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType unmarshalLookupCoefficientSetChoiceComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType.class,
						reader);
	}

	/**
	 * A fresh Validator is created for each call; isValid relies on this method to answer without
	 * throwing.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
