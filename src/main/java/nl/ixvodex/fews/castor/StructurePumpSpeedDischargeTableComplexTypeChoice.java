package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Choice between referencing coefficientSets, listing coefficientSets or
 * defining coefficientSetFunctions
 */
public class StructurePumpSpeedDischargeTableComplexTypeChoice implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private CoefficientReferenceGroup _coefficientReferenceGroup;

	/**
	 * Created in the constructor and never reassigned, so the coefficient-set accessors never see
	 * null.
	 */
	private java.util.ArrayList _coefficientSetList;

	/**
	 * Null unless the functions alternative is set.
	 */
	private StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType _coefficientSetFunctions;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StructurePumpSpeedDischargeTableComplexTypeChoice() {
		super();
		this._coefficientSetList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * A series of structurePumpSpeedDischargeTableCoefficientSets.
	 * 
	 * @param vCoefficientSet
	 */
	public void addCoefficientSet(
			final StructurePumpSpeedDischargeTableCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. ArrayList allows null and duplicate sets, so neither is rejected.
		this._coefficientSetList.add(vCoefficientSet);
	}

	/**
	 * A series of structurePumpSpeedDischargeTableCoefficientSets.
	 * 
	 * @param index
	 * @param vCoefficientSet
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addCoefficientSet(
			final int index,
			final StructurePumpSpeedDischargeTableCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the given position and shifts later sets. An index equal to the size
		// appends; ArrayList throws for index < 0 or index > size.
		this._coefficientSetList.add(index, vCoefficientSet);
	}

	/**
	 * Method clearCoefficientSet
	 * 
	 */
	public void clearCoefficientSet() {
		this._coefficientSetList.clear();
	}

	/**
	 * Method enumerateCoefficientSet
	 * 
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateCoefficientSet() {
		// Backed by the live list iterator, so changing the list during enumeration fails the way
		// ArrayList iterators do.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._coefficientSetList.iterator());
	}

	/**
	 * Returns the value of field 'coefficientReferenceGroup'.
	 * 
	 * @return CoefficientReferenceGroup
	 */
	public CoefficientReferenceGroup getCoefficientReferenceGroup() {
		return this._coefficientReferenceGroup;
	}

	/**
	 * A series of structurePumpSpeedDischargeTableCoefficientSets.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return StructurePumpSpeedDischargeTableCoefficientSetComplexType
	 */
	public StructurePumpSpeedDischargeTableCoefficientSetComplexType getCoefficientSet(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._coefficientSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast always holds because only the typed add and set methods write to this private
		// raw list.
		return (StructurePumpSpeedDischargeTableCoefficientSetComplexType) this._coefficientSetList
				.get(index);
	}

	/**
	 * Method getCoefficientSet
	 * 
	 * 
	 * @return StructurePumpSpeedDischargeTableCoefficientSetComplexType[]
	 */
	public StructurePumpSpeedDischargeTableCoefficientSetComplexType[] getCoefficientSet() {
		// Builds a new array each call, and an empty list yields a zero-length array. The
		// coefficient set objects themselves are shared, not copied.
		final int size = this._coefficientSetList.size();
		final StructurePumpSpeedDischargeTableCoefficientSetComplexType[] mArray = new StructurePumpSpeedDischargeTableCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (StructurePumpSpeedDischargeTableCoefficientSetComplexType) this._coefficientSetList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getCoefficientSetCount
	 * 
	 * 
	 * @return int
	 */
	public int getCoefficientSetCount() {
		return this._coefficientSetList.size();
	}

	/**
	 * Returns the value of field 'coefficientSetFunctions'.
	 * 
	 * @return
	 *         StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType
	 */
	public StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType getCoefficientSetFunctions() {
		return this._coefficientSetFunctions;
	}

	/**
	 * Method isValid
	 * 
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only a ValidationException is mapped to false; runtime exceptions escape.
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeCoefficientSet
	 * 
	 * 
	 * @param vCoefficientSet
	 * @return boolean
	 */
	public boolean removeCoefficientSet(
			final StructurePumpSpeedDischargeTableCoefficientSetComplexType vCoefficientSet) {
		// Removes only the first set equal to the argument under equals, and returns false if none
		// matches.
		final boolean removed = this._coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	/**
	 * Sets the value of field 'coefficientReferenceGroup'.
	 * 
	 * @param coefficientReferenceGroup
	 *            the value of field 'coefficientReferenceGroup'.
	 */
	public void setCoefficientReferenceGroup(
			final CoefficientReferenceGroup coefficientReferenceGroup) {
		// Setting this does not clear the coefficient set list or the functions field, so the
		// three alternatives are independent in this class.
		this._coefficientReferenceGroup = coefficientReferenceGroup;
	}

	/**
	 * A series of structurePumpSpeedDischargeTableCoefficientSets.
	 * 
	 * @param index
	 * @param vCoefficientSet
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setCoefficientSet(
			final int index,
			final StructurePumpSpeedDischargeTableCoefficientSetComplexType vCoefficientSet)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._coefficientSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._coefficientSetList.set(index, vCoefficientSet);
	}

	/**
	 * 
	 * 
	 * @param coefficientSetArray
	 */
	public void setCoefficientSet(
			final StructurePumpSpeedDischargeTableCoefficientSetComplexType[] coefficientSetArray) {
		// -- copy array
		this._coefficientSetList.clear();

		// The list is cleared first, so a null array throws NullPointerException and leaves the
		// list empty. Array elements are referenced, not copied.
		for (int i = 0; i < coefficientSetArray.length; i++) {
			this._coefficientSetList.add(coefficientSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'coefficientSetFunctions'.
	 * 
	 * @param coefficientSetFunctions
	 *            the value of field 'coefficientSetFunctions'.
	 */
	public void setCoefficientSetFunctions(
			final StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType coefficientSetFunctions) {
		// Like the other setters, this leaves the reference group and the coefficient set list
		// untouched, so nothing in this class keeps the alternatives exclusive.
		this._coefficientSetFunctions = coefficientSetFunctions;
	}

	/**
	 * Method
	 * unmarshalStructurePumpSpeedDischargeTableComplexTypeChoice
	 * 
	 * 
	 * @param reader
	 * @return
	 *         StructurePumpSpeedDischargeTableComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexTypeChoice unmarshalStructurePumpSpeedDischargeTableComplexTypeChoice(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast is safe because the unmarshaller is asked for exactly this class.
		return (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexTypeChoice) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexTypeChoice.class,
						reader);
	}

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Applies whatever descriptor rules Castor finds for this class; no checks are coded here.
		validator.validate(this);
	}

}
