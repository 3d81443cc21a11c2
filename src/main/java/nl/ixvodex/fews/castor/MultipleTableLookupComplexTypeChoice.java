/*
 * Holds an optional CoefficientReferenceGroup reference and an ordered list of
 * MultipleTableLookupCoefficientSetComplexType entries. The list has methods to append, insert,
 * read, count, replace, remove, clear and enumerate, and the reference has a plain getter and
 * setter. The list starts empty and is never reassigned, so it is never null, while the reference
 * starts null. The shown code lets both the reference and the list be filled at once, since
 * neither setter touches the other. Castor's Marshaller, Unmarshaller and Validator do all the XML
 * reading, writing and checking.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Class MultipleTableLookupComplexTypeChoice.
 */
public class MultipleTableLookupComplexTypeChoice implements Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private CoefficientReferenceGroup	_coefficientReferenceGroup;

	/**
	 * Starts empty. The typed add and set methods admit only
	 * MultipleTableLookupCoefficientSetComplexType or null, which keeps the casts in the getters
	 * valid.
	 */
	private java.util.ArrayList			_coefficientSetList	= new ArrayList();

	//----------------/
	//- Constructors -/
	//----------------/

	public MultipleTableLookupComplexTypeChoice() {
		// The list already exists from its initialiser, and the reference stays null until
		// setCoefficientReferenceGroup is called.
		super();
	}

	//-----------/
	//- Methods -/
	//-----------/

	public void addCoefficientSet(final MultipleTableLookupCoefficientSetComplexType vCoefficientSet)
			throws IndexOutOfBoundsException {
		_coefficientSetList.add(vCoefficientSet);
	}

	public void addCoefficientSet(final int index,
			final MultipleTableLookupCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException {
		// Inserting shifts later sets one place right. ArrayList accepts an index from 0 to size,
		// so on an empty list only index 0 succeeds.
		_coefficientSetList.add(index, vCoefficientSet);
	}

	public void clearCoefficientSet() {
		_coefficientSetList.clear();
	}

	/**
	 * Method enumerateCoefficientSet.
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateCoefficientSet() {
		// The enumeration wraps the live list iterator, so changing the list before the
		// enumeration finishes makes the next read throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
	}

	/**
	 * Returns the value of field 'coefficientReferenceGroup'.
	 * 
	 * @return CoefficientReferenceGroup
	 * @return the value of field 'coefficientReferenceGroup'.
	 */
	public CoefficientReferenceGroup getCoefficientReferenceGroup() {
		return _coefficientReferenceGroup;
	}

	/**
	 * Method getCoefficientSet.
	 * 
	 * @param index
	 * @return MultipleTableLookupCoefficientSetComplexType
	 */
	public MultipleTableLookupCoefficientSetComplexType getCoefficientSet(final int index)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _coefficientSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (MultipleTableLookupCoefficientSetComplexType)_coefficientSetList.get(index);
	}

	/**
	 * Method getCoefficientSet.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return MultipleTableLookupCoefficientSetComplexType[]
	 */
	public MultipleTableLookupCoefficientSetComplexType[] getCoefficientSet() {
		int size = _coefficientSetList.size();
		// The new array receives the same element references as the list, so edits to the elements
		// are shared but edits to array slots are not.
		MultipleTableLookupCoefficientSetComplexType[] mArray = new MultipleTableLookupCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (MultipleTableLookupCoefficientSetComplexType)_coefficientSetList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getCoefficientSetCount.
	 * 
	 * @return int
	 */
	public int getCoefficientSetCount() {
		return _coefficientSetList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// A ValidationException is reported as false, and every other exception from validate
			// propagates.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeCoefficientSet(final MultipleTableLookupCoefficientSetComplexType vCoefficientSet) {
		// Removes only the first entry equal to the argument, and returns false with the list
		// unchanged when none matches.
		boolean removed = _coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	/**
	 * Sets the value of field 'coefficientReferenceGroup'.
	 * 
	 * @param coefficientReferenceGroup
	 *            the value of field 'coefficientReferenceGroup'.
	 */
	public void setCoefficientReferenceGroup(final CoefficientReferenceGroup coefficientReferenceGroup) {
		// Setting the reference leaves the coefficient-set list as it is, and passing null drops
		// the reference.
		this._coefficientReferenceGroup = coefficientReferenceGroup;
	}

	public void setCoefficientSet(final int index,
			final MultipleTableLookupCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _coefficientSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_coefficientSetList.set(index, vCoefficientSet);
	}

	public void setCoefficientSet(final MultipleTableLookupCoefficientSetComplexType[] coefficientSetArray) {
		//-- copy array
		_coefficientSetList.clear();

		// The list is cleared before the array is read, so a null array leaves the list empty and
		// then throws NullPointerException.
		for (int i = 0; i < coefficientSetArray.length; i++) {
			_coefficientSetList.add(coefficientSetArray[i]);
		}
	}

	/**
	 * Method unmarshalMultipleTableLookupComplexTypeChoice.
	 * 
	 * @param reader
	 * @return MultipleTableLookupComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.MultipleTableLookupComplexTypeChoice unmarshalMultipleTableLookupComplexTypeChoice(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a newly built instance cast to this class, and the XML must describe this type
		// for the cast to succeed.
		return (nl.ixvodex.fews.castor.MultipleTableLookupComplexTypeChoice)org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.MultipleTableLookupComplexTypeChoice.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
