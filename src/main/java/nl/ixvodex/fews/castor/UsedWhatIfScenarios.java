/*
 * Holds an ordered list of WhatIfScenarioKeyComplexType entries and binds it to XML through
 * Castor. The list is created empty in the constructor and never replaced, so every accessor works
 * on the same ArrayList. Callers fill it with the add and set methods, or get a filled instance
 * from unmarshalUsedWhatIfScenarios, which reads from a Reader. marshal writes the object to a
 * Writer or to a SAX ContentHandler. validate and isValid check the object against the constraints
 * Castor holds for the class.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class UsedWhatIfScenarios.
 */
public class UsedWhatIfScenarios implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _whatIfScenarioList
	 */
	private ArrayList _whatIfScenarioList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public UsedWhatIfScenarios() {
		super();
		// Starts empty, so getWhatIfScenario() returns a zero-length array and the count is 0
		// until something is added.
		_whatIfScenarioList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addWhatIfScenario
	 * 
	 * @param vWhatIfScenario
	 */
	public void addWhatIfScenario(final WhatIfScenarioKeyComplexType vWhatIfScenario)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; null and duplicate entries are stored as given, because ArrayList
		// accepts them.
		_whatIfScenarioList.add(vWhatIfScenario);
	}

	/**
	 * Method addWhatIfScenario
	 * 
	 * @param index
	 * @param vWhatIfScenario
	 */
	public void addWhatIfScenario(final int index, final WhatIfScenarioKeyComplexType vWhatIfScenario) throws java.lang.IndexOutOfBoundsException {
		// Inserts before the entry now at index and shifts later ones up; ArrayList accepts 0 to
		// size, so with 2 entries index 2 appends and index 3 throws IndexOutOfBoundsException.
		_whatIfScenarioList.add(index, vWhatIfScenario);
	}

	/**
	 * Method clearWhatIfScenario
	 */
	public void clearWhatIfScenario() {
		_whatIfScenarioList.clear();
	}

	/**
	 * Method enumerateWhatIfScenario
	 */
	public java.util.Enumeration enumerateWhatIfScenario() {
		// Wraps the live list's iterator rather than a snapshot, so adding or removing entries
		// while enumerating makes ArrayList's fail-fast iterator throw
		// ConcurrentModificationException.
		return new IteratorEnumeration(_whatIfScenarioList.iterator());
	}

	/**
	 * Method getWhatIfScenario
	 * 
	 * @param index
	 */
	public WhatIfScenarioKeyComplexType getWhatIfScenario(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _whatIfScenarioList.size()))
			throw new IndexOutOfBoundsException();

		return (WhatIfScenarioKeyComplexType) _whatIfScenarioList.get(index);
	}

	/**
	 * Method getWhatIfScenario
	 */
	public WhatIfScenarioKeyComplexType[] getWhatIfScenario() {
		int size = _whatIfScenarioList.size();
		// Builds a new array on each call, so writing into its slots leaves the list unchanged,
		// while the entries themselves are the same objects the list holds.
		WhatIfScenarioKeyComplexType[] mArray = new WhatIfScenarioKeyComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (WhatIfScenarioKeyComplexType) _whatIfScenarioList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getWhatIfScenarioCount
	 */
	public int getWhatIfScenarioCount() {
		return _whatIfScenarioList.size();
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false; other runtime exceptions raised
			// during validation still reach the caller.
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
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor's static marshal works out the element layout from the descriptor it holds for
		// this class and writes the whole list.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeWhatIfScenario
	 * 
	 * @param vWhatIfScenario
	 */
	public boolean removeWhatIfScenario(final WhatIfScenarioKeyComplexType vWhatIfScenario) {
		// Removes only the first entry equal to the argument by equals; returns false and leaves
		// the list unchanged when none matches.
		boolean removed = _whatIfScenarioList.remove(vWhatIfScenario);
		return removed;
	}

	/**
	 * Method setWhatIfScenario
	 * 
	 * @param index
	 * @param vWhatIfScenario
	 */
	public void setWhatIfScenario(final int index, final WhatIfScenarioKeyComplexType vWhatIfScenario) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > _whatIfScenarioList.size()))
			throw new IndexOutOfBoundsException();
		_whatIfScenarioList.set(index, vWhatIfScenario);
	}

	/**
	 * Method setWhatIfScenario
	 * 
	 * @param whatIfScenarioArray
	 */
	public void setWhatIfScenario(final WhatIfScenarioKeyComplexType[] whatIfScenarioArray) {
		// -- copy array
		_whatIfScenarioList.clear();

		// A null array throws NullPointerException here, after the clear above has already emptied
		// the list.
		for (int i = 0; i < whatIfScenarioArray.length; i++) {
			_whatIfScenarioList.add(whatIfScenarioArray[i]);
		}
	}

	/**
	 * Method unmarshalUsedWhatIfScenarios
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.UsedWhatIfScenarios unmarshalUsedWhatIfScenarios(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new instance built from the XML in reader; MarshalException or
		// ValidationException propagate when the input does not fit this type.
		return (nl.ixvodex.fews.castor.UsedWhatIfScenarios) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.UsedWhatIfScenarios.class, reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator per call checks this object against the constraints its class
		// descriptor declares, such as required fields and occurrence counts.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
