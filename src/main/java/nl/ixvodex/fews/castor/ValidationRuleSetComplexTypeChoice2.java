/*
 * Holds another choice group of a validation rule set as four independent ordered lists:
 * rate-of-change rules, rate-of-change functions, time-span rules and functions time-span rules.
 * The constructor creates each list empty. Each list gets the same family of operations: append,
 * insert at index, replace at index, remove by equality, clear, count, indexed get, enumeration,
 * and whole-array get and set. No method moves data between the lists, so each one is filled and
 * read on its own, and XML reading, writing and validation are handed to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ValidationRuleSetComplexTypeChoice2 implements java.io.Serializable {

	/**
	 * All four are raw lists, never null after construction; each is read back with a cast to its
	 * own element type, so putting an element into the wrong list would fail only when it is read.
	 */
	private java.util.ArrayList _rateOfChangeList;
	private java.util.ArrayList _rateOfChangeFunctionsList;
	private java.util.ArrayList _rateOfChangeTimeSpanList;
	/**
	 * Holds RateOfChangeTimeSpanFunctionsComplexType elements, which every method of the
	 * FunctionsTimeSpan family passes through.
	 */
	private java.util.ArrayList _rateOfChangeFunctionsTimeSpanList;

	public ValidationRuleSetComplexTypeChoice2() {
		super();
		_rateOfChangeList = new ArrayList();
		_rateOfChangeFunctionsList = new ArrayList();
		_rateOfChangeTimeSpanList = new ArrayList();
		_rateOfChangeFunctionsTimeSpanList = new ArrayList();
	}

	/**
	 * Appends to the end of the rate-of-change list; null entries and duplicates are kept.
	 */
	public void addRateOfChange(RateOfChangeComplexType vRateOfChange) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeList.add(vRateOfChange);
	}

	/**
	 * Inserts and shifts later entries right; an index equal to the count appends, while a
	 * negative or larger index throws IndexOutOfBoundsException from ArrayList.
	 */
	public void addRateOfChange(int index, RateOfChangeComplexType vRateOfChange) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeList.add(index, vRateOfChange);
	}

	public void addRateOfChangeFunctions(RateOfChangeFunctionsComplexType vRateOfChangeFunctions) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeFunctionsList.add(vRateOfChangeFunctions);
	}

	public void addRateOfChangeFunctions(int index, RateOfChangeFunctionsComplexType vRateOfChangeFunctions) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeFunctionsList.add(index, vRateOfChangeFunctions);
	}

	/**
	 * The element type is RateOfChangeTimeSpanFunctionsComplexType even though the method name
	 * puts Functions before TimeSpan.
	 */
	public void addRateOfChangeFunctionsTimeSpan(RateOfChangeTimeSpanFunctionsComplexType vRateOfChangeFunctionsTimeSpan) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeFunctionsTimeSpanList.add(vRateOfChangeFunctionsTimeSpan);
	}

	public void addRateOfChangeFunctionsTimeSpan(int index, RateOfChangeTimeSpanFunctionsComplexType vRateOfChangeFunctionsTimeSpan) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeFunctionsTimeSpanList.add(index, vRateOfChangeFunctionsTimeSpan);
	}

	public void addRateOfChangeTimeSpan(RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeTimeSpanList.add(vRateOfChangeTimeSpan);
	}

	public void addRateOfChangeTimeSpan(int index, RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan) throws java.lang.IndexOutOfBoundsException {
		_rateOfChangeTimeSpanList.add(index, vRateOfChangeTimeSpan);
	}

	/**
	 * Clears only the rate-of-change list; the other three lists keep their entries.
	 */
	public void clearRateOfChange() {
		_rateOfChangeList.clear();
	}

	public void clearRateOfChangeFunctions() {
		_rateOfChangeFunctionsList.clear();
	}

	public void clearRateOfChangeFunctionsTimeSpan() {
		_rateOfChangeFunctionsTimeSpanList.clear();
	}

	public void clearRateOfChangeTimeSpan() {
		_rateOfChangeTimeSpanList.clear();
	}

	public java.util.Enumeration enumerateRateOfChange() {
		// Backed by the list's live iterator, so changing the list structurally during the
		// enumeration can throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_rateOfChangeList.iterator());
	}

	public java.util.Enumeration enumerateRateOfChangeFunctions() {
		return new org.exolab.castor.util.IteratorEnumeration(_rateOfChangeFunctionsList.iterator());
	}

	public java.util.Enumeration enumerateRateOfChangeFunctionsTimeSpan() {
		return new org.exolab.castor.util.IteratorEnumeration(_rateOfChangeFunctionsTimeSpanList.iterator());
	}

	public java.util.Enumeration enumerateRateOfChangeTimeSpan() {
		return new org.exolab.castor.util.IteratorEnumeration(_rateOfChangeTimeSpanList.iterator());
	}

	public RateOfChangeComplexType getRateOfChange(int index) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// The check above catches negative indexes; any index not below the count still ends in
		// IndexOutOfBoundsException, here or inside ArrayList.get.
		return (RateOfChangeComplexType) _rateOfChangeList.get(index);
	}

	public RateOfChangeComplexType[] getRateOfChange() {
		// Copies the current references into a fresh array sized to the list; an empty list yields
		// a zero-length array, and editing the array leaves the list unchanged.
		int size = _rateOfChangeList.size();
		RateOfChangeComplexType[] mArray = new RateOfChangeComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (RateOfChangeComplexType) _rateOfChangeList.get(index);
		}

		return mArray;
	}

	/**
	 * The count bounds indexed access: valid indexes for get and set run from 0 to count minus 1,
	 * so a count of 3 allows 0, 1 and 2.
	 */
	public int getRateOfChangeCount() {
		return _rateOfChangeList.size();
	}

	public RateOfChangeFunctionsComplexType getRateOfChangeFunctions(int index) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeFunctionsList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// Same rule as the other indexed getters: negative indexes fail in the check, and indexes
		// not below the count fail in ArrayList.get.
		return (RateOfChangeFunctionsComplexType) _rateOfChangeFunctionsList.get(index);
	}

	public RateOfChangeFunctionsComplexType[] getRateOfChangeFunctions() {
		int size = _rateOfChangeFunctionsList.size();
		RateOfChangeFunctionsComplexType[] mArray = new RateOfChangeFunctionsComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (RateOfChangeFunctionsComplexType) _rateOfChangeFunctionsList.get(index);
		}

		return mArray;
	}

	public int getRateOfChangeFunctionsCount() {
		return _rateOfChangeFunctionsList.size();
	}

	public RateOfChangeTimeSpanFunctionsComplexType getRateOfChangeFunctionsTimeSpan(int index) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeFunctionsTimeSpanList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// The cast matches the element type that the FunctionsTimeSpan adders and setters accept.
		return (RateOfChangeTimeSpanFunctionsComplexType) _rateOfChangeFunctionsTimeSpanList.get(index);
	}

	public RateOfChangeTimeSpanFunctionsComplexType[] getRateOfChangeFunctionsTimeSpan() {
		int size = _rateOfChangeFunctionsTimeSpanList.size();
		RateOfChangeTimeSpanFunctionsComplexType[] mArray = new RateOfChangeTimeSpanFunctionsComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (RateOfChangeTimeSpanFunctionsComplexType) _rateOfChangeFunctionsTimeSpanList.get(index);
		}

		return mArray;
	}

	public int getRateOfChangeFunctionsTimeSpanCount() {
		return _rateOfChangeFunctionsTimeSpanList.size();
	}

	public RateOfChangeTimeSpanComplexType getRateOfChangeTimeSpan(int index) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeTimeSpanList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// Reads from the time-span list only, never from the functions time-span list of the same
		// name family.
		return (RateOfChangeTimeSpanComplexType) _rateOfChangeTimeSpanList.get(index);
	}

	public RateOfChangeTimeSpanComplexType[] getRateOfChangeTimeSpan() {
		int size = _rateOfChangeTimeSpanList.size();
		RateOfChangeTimeSpanComplexType[] mArray = new RateOfChangeTimeSpanComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (RateOfChangeTimeSpanComplexType) _rateOfChangeTimeSpanList.get(index);
		}

		return mArray;
	}

	public int getRateOfChangeTimeSpanCount() {
		return _rateOfChangeTimeSpanList.size();
	}

	/**
	 * Maps a ValidationException from validate to false and a pass to true, dropping the failure
	 * message.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		
		// Castor's Marshaller writes the object with its four lists as XML; marshalling and
		// validation failures reach the caller through the declared exceptions.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeRateOfChange(RateOfChangeComplexType vRateOfChange) {
		// Uses equals to remove only the first matching entry and returns false when none matches,
		// leaving the list unchanged.
		boolean removed = _rateOfChangeList.remove(vRateOfChange);
		return removed;
	}

	public boolean removeRateOfChangeFunctions(RateOfChangeFunctionsComplexType vRateOfChangeFunctions) {
		boolean removed = _rateOfChangeFunctionsList.remove(vRateOfChangeFunctions);
		return removed;
	}

	public boolean removeRateOfChangeFunctionsTimeSpan(RateOfChangeTimeSpanFunctionsComplexType vRateOfChangeFunctionsTimeSpan) {
		boolean removed = _rateOfChangeFunctionsTimeSpanList.remove(vRateOfChangeFunctionsTimeSpan);
		return removed;
	}

	public boolean removeRateOfChangeTimeSpan(RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan) {
		boolean removed = _rateOfChangeTimeSpanList.remove(vRateOfChangeTimeSpan);
		return removed;
	}

	public void setRateOfChange(int index, RateOfChangeComplexType vRateOfChange) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeList.size())) {
			throw new IndexOutOfBoundsException();
		}
		// ArrayList.set replaces in place and never grows the list, so appending needs
		// addRateOfChange instead.
		_rateOfChangeList.set(index, vRateOfChange);
	}

	public void setRateOfChange(RateOfChangeComplexType[] rateOfChangeArray) {
		//-- copy array
		_rateOfChangeList.clear();

		// Clearing first makes this a full replacement; a two-element array yields a list of those
		// two references in the same order, and a null array empties the list before throwing
		// NullPointerException.
		for (int i = 0; i < rateOfChangeArray.length; i++) {
			_rateOfChangeList.add(rateOfChangeArray[i]);
		}
	}

	public void setRateOfChangeFunctions(int index, RateOfChangeFunctionsComplexType vRateOfChangeFunctions) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeFunctionsList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_rateOfChangeFunctionsList.set(index, vRateOfChangeFunctions);
	}

	public void setRateOfChangeFunctions(RateOfChangeFunctionsComplexType[] rateOfChangeFunctionsArray) {
		//-- copy array
		_rateOfChangeFunctionsList.clear();

		// Replaces only the functions list; the rate-of-change and both time-span lists are
		// untouched.
		for (int i = 0; i < rateOfChangeFunctionsArray.length; i++) {
			_rateOfChangeFunctionsList.add(rateOfChangeFunctionsArray[i]);
		}
	}

	public void setRateOfChangeFunctionsTimeSpan(int index, RateOfChangeTimeSpanFunctionsComplexType vRateOfChangeFunctionsTimeSpan) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeFunctionsTimeSpanList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_rateOfChangeFunctionsTimeSpanList.set(index, vRateOfChangeFunctionsTimeSpan);
	}

	public void setRateOfChangeFunctionsTimeSpan(RateOfChangeTimeSpanFunctionsComplexType[] rateOfChangeFunctionsTimeSpanArray) {
		//-- copy array
		_rateOfChangeFunctionsTimeSpanList.clear();

		// Copies the elements one by one, so a later change to the array does not reach the list,
		// but the element objects themselves are shared.
		for (int i = 0; i < rateOfChangeFunctionsTimeSpanArray.length; i++) {
			_rateOfChangeFunctionsTimeSpanList.add(rateOfChangeFunctionsTimeSpanArray[i]);
		}
	}

	public void setRateOfChangeTimeSpan(int index, RateOfChangeTimeSpanComplexType vRateOfChangeTimeSpan) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _rateOfChangeTimeSpanList.size())) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces an existing time-span entry in place; the list size stays the same.
		_rateOfChangeTimeSpanList.set(index, vRateOfChangeTimeSpan);
	}

	public void setRateOfChangeTimeSpan(RateOfChangeTimeSpanComplexType[] rateOfChangeTimeSpanArray) {
		//-- copy array
		_rateOfChangeTimeSpanList.clear();

		for (int i = 0; i < rateOfChangeTimeSpanArray.length; i++) {
			_rateOfChangeTimeSpanList.add(rateOfChangeTimeSpanArray[i]);
		}
	}

	public static ValidationRuleSetComplexTypeChoice2 unmarshalValidationRuleSetComplexTypeChoice2(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Reads XML from reader into a new instance; the cast holds because Castor is asked for
		// exactly this class.
		return (ValidationRuleSetComplexTypeChoice2) org.exolab.castor.xml.Unmarshaller.unmarshal(ValidationRuleSetComplexTypeChoice2.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call checks the whole object, with all four lists, so no state
		// carries over between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
