package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

/**
 * Holds one choice of the pump speed/head/discharge table: a coefficient reference group, a list
 * of coefficient sets and the coefficient set functions. No setter clears the other fields, so
 * more than one can be set at the same time.
 */
public class StructurePumpSpeedHeadDischargeTableComplexTypeChoice implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private CoefficientReferenceGroup _coefficientReferenceGroup;

	/**
	 * Raw list whose elements the getters cast to
	 * StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType, so an element of any other
	 * type fails with ClassCastException when read.
	 */
	private java.util.ArrayList _coefficientSetList;

	private StructurePumpSpeedHeadDischargeTableCoefficientSetFunctionsComplexType _coefficientSetFunctions;

	//----------------/
	//- Constructors -/
	//----------------/

	public StructurePumpSpeedHeadDischargeTableComplexTypeChoice() {
		super();
		// The list is created here, so the list methods never meet a null list; with no
		// coefficient sets the list is empty rather than absent.
		_coefficientSetList = new ArrayList();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * 
	 * 
	 * @param vCoefficientSet
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 */
	public void addCoefficientSet(
			StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end and keeps insertion order; duplicates and null are accepted as they
		// are.
		_coefficientSetList.add(vCoefficientSet);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vCoefficientSet
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 */
	public void addCoefficientSet(
			int index,
			StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the element now at index and shifts the later ones up; ArrayList rejects
		// an index below 0 or above the size.
		_coefficientSetList.add(index, vCoefficientSet);
	}

	public void clearCoefficientSet() {
		_coefficientSetList.clear();
	}

	/**
	 * 
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateCoefficientSet() {
		// Walks the live list, so changing the list while enumerating makes the underlying
		// iterator fail fast.
		return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
	}

	/**
	 * Returns the value of field 'coefficientReferenceGroup'.
	 * 
	 * @return CoefficientReferenceGroup
	 * @return the value of field 'coefficientReferenceGroup'.
	 */
	public CoefficientReferenceGroup getCoefficientReferenceGroup() {
		return this._coefficientReferenceGroup;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 * @return StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType
	 */
	public StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType getCoefficientSet(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _coefficientSetList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType) _coefficientSetList
				.get(index);
	}

	/**
	 * 
	 * 
	 * @return StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType
	 */
	public StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType[] getCoefficientSet() {
		int size = _coefficientSetList.size();
		// The array is new on every call, so replacing entries in it leaves the list unchanged;
		// the element objects themselves are shared, not copied.
		StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType[] mArray = new StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType) _coefficientSetList
					.get(index);
		}
		return mArray;
	}

	/**
	 * 
	 * 
	 * @return int
	 */
	public int getCoefficientSetCount() {
		return _coefficientSetList.size();
	}

	/**
	 * Returns the value of field 'coefficientSetFunctions'.
	 * 
	 * @return
	 * StructurePumpSpeedHeadDischargeTableCoefficientSetFunctionsComplexType
	 * @return the value of field 'coefficientSetFunctions'.
	 */
	public StructurePumpSpeedHeadDischargeTableCoefficientSetFunctionsComplexType getCoefficientSetFunctions() {
		return this._coefficientSetFunctions;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only a ValidationException becomes false; any other exception from validate() still
			// propagates.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(
			ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vCoefficientSet
	 * @return boolean
	 */
	public boolean removeCoefficientSet(
			StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType vCoefficientSet) {
		// Removes only the first element that equals() the argument; returns false when none
		// matches and leaves the list unchanged.
		boolean removed = _coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	/**
	 * Sets the value of field 'coefficientReferenceGroup'.
	 * 
	 * @param coefficientReferenceGroup the value of field
	 * 'coefficientReferenceGroup'.
	 */
	public void setCoefficientReferenceGroup(
			CoefficientReferenceGroup coefficientReferenceGroup) {
		this._coefficientReferenceGroup = coefficientReferenceGroup;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vCoefficientSet
	 * @throws java.lang.IndexOutOfBoundsException if the
	 * index goes outside the array)
	 */
	public void setCoefficientSet(
			int index,
			StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > _coefficientSetList.size())) {
			throw new IndexOutOfBoundsException();
		}

		_coefficientSetList.set(index, vCoefficientSet);
	}

	/**
	 * 
	 * 
	 * @param vCoefficientSetArray
	 */
	public void setCoefficientSet(
			StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType[] vCoefficientSetArray) {
		//-- copy array
		_coefficientSetList.clear();

		// Copies entries one by one, so later changes to the passed array do not reach the list. A
		// null array throws NullPointerException after the list has already been cleared.
		for (int i = 0; i < vCoefficientSetArray.length; i++) {
			_coefficientSetList.add(vCoefficientSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'coefficientSetFunctions'.
	 * 
	 * @param coefficientSetFunctions the value of field
	 * 'coefficientSetFunctions'.
	 */
	public void setCoefficientSetFunctions(
			StructurePumpSpeedHeadDischargeTableCoefficientSetFunctionsComplexType coefficientSetFunctions) {
		this._coefficientSetFunctions = coefficientSetFunctions;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * StructurePumpSpeedHeadDischargeTableComplexTypeChoice
	 */
	public static StructurePumpSpeedHeadDischargeTableComplexTypeChoice unmarshalStructurePumpSpeedHeadDischargeTableComplexTypeChoice(
			Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (StructurePumpSpeedHeadDischargeTableComplexTypeChoice) Unmarshaller
				.unmarshal(StructurePumpSpeedHeadDischargeTableComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator for each call, so no state is carried from one validation to the next.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
