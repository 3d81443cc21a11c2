package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Function description.
 */
public class TransformationFunctionComplexTypeChoice implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _functionChoiceGroup.
	 */
	private nl.ixvodex.fews.castor.FunctionChoiceGroup _functionChoiceGroup;

	/**
	 * Field _rangeTransformationsSequenceGroup.
	 */
	private nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup _rangeTransformationsSequenceGroup;

	/**
	 * Internal list storage
	 */
	private java.util.ArrayList _periodTransformationList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public TransformationFunctionComplexTypeChoice() {
		// This class holds three alternatives side by side. Only the period list is created here,
		// and it is never replaced. Both groups stay null until set.
		super();
		this._periodTransformationList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addPeriodTransformation.
	 * 
	 * @param vPeriodTransformation
	 */
	public void addPeriodTransformation(
			final nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType vPeriodTransformation)
			throws IndexOutOfBoundsException {
		// Appends at the end; null and duplicate entries are kept.
		this._periodTransformationList.add(vPeriodTransformation);
	}

	/**
	 * Method addPeriodTransformation.
	 * 
	 * @param index
	 * @param vPeriodTransformation
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void addPeriodTransformation(
			final int index,
			final nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType vPeriodTransformation)
			throws IndexOutOfBoundsException {
		// The index must lie in 0..size, and an index equal to size appends. Otherwise ArrayList
		// throws IndexOutOfBoundsException and the list is unchanged.
		this._periodTransformationList.add(index, vPeriodTransformation);
	}

	/**
	 * Method clearPeriodTransformation.
	 */
	public void clearPeriodTransformation() {
		// Empties only the period list. The two group fields are left as they are.
		this._periodTransformationList.clear();
	}

	/**
	 * Method enumeratePeriodTransformation.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumeratePeriodTransformation() {
		// This wraps the live iterator of the list. Changing the list during enumeration makes the
		// next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._periodTransformationList.iterator());
	}

	/**
	 * Returns the value of field 'functionChoiceGroup'.
	 * 
	 * @return FunctionChoiceGroup
	 * @return the value of field 'functionChoiceGroup'.
	 */
	public nl.ixvodex.fews.castor.FunctionChoiceGroup getFunctionChoiceGroup() {
		// Null until set. Setting another alternative does not reset it.
		return this._functionChoiceGroup;
	}

	/**
	 * Method getPeriodTransformation.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 * @return PeriodDependentTransformationComplexType
	 */
	public nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType getPeriodTransformation(
			final int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= this._periodTransformationList.size()) {
			return (PeriodDependentTransformationComplexType) _periodTransformationList
					.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Method getPeriodTransformation.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return PeriodDependentTransformationComplexType
	 */
	public nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType[] getPeriodTransformation() {
		int size = this._periodTransformationList.size();
		// A new array per call, empty when there are no period transformations. Its elements are
		// the objects held in the list.
		PeriodDependentTransformationComplexType[] mArray = new PeriodDependentTransformationComplexType[size];
		for (int index = 0; index < size; index++) {
			// The cast holds because every mutator of this raw list accepts only
			// PeriodDependentTransformationComplexType.
			mArray[index] = (PeriodDependentTransformationComplexType) _periodTransformationList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPeriodTransformationCount.
	 * 
	 * @return int
	 */
	public int getPeriodTransformationCount() {
		// Live size, which is 0 after construction or a clear.
		return this._periodTransformationList.size();
	}

	/**
	 * Returns the value of field 'rangeTransformationsSequenceGroup'.
	 * 
	 * @return RangeTransformationsSequenceGroup
	 * @return the value of field 'rangeTransformationsSequenceGroup'.
	 */
	public nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup getRangeTransformationsSequenceGroup() {
		return this._rangeTransformationsSequenceGroup;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Turns ValidationException into false and drops its message.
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
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor's Marshaller writes this object to the writer. Its exceptions reach the caller
		// unchanged.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 *         marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removePeriodTransformation.
	 * 
	 * @param vPeriodTransformation
	 * @return true if the object was removed from the collection.
	 */
	public boolean removePeriodTransformation(
			final nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType vPeriodTransformation) {
		// Removes only the first entry equal by equals(), and returns false with no change if
		// absent.
		boolean removed = _periodTransformationList
				.remove(vPeriodTransformation);
		return removed;
	}

	/**
	 * Sets the value of field 'functionChoiceGroup'.
	 * 
	 * @param functionChoiceGroup the value of field
	 *        'functionChoiceGroup'.
	 */
	public void setFunctionChoiceGroup(
			final nl.ixvodex.fews.castor.FunctionChoiceGroup functionChoiceGroup) {
		// Setting one alternative does not clear the other group or the period list. Nothing in
		// this class limits the instance to a single alternative.
		this._functionChoiceGroup = functionChoiceGroup;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPeriodTransformation
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 */
	public void setPeriodTransformation(
			final int index,
			final nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType vPeriodTransformation)
			throws IndexOutOfBoundsException {
		if (index >= 0 && index <= this._periodTransformationList.size()) {
			// Replaces the entry in place and keeps the list size unchanged.
			this._periodTransformationList.set(index, vPeriodTransformation);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Method setPeriodTransformation.
	 * 
	 * @param vPeriodTransformationArray
	 */
	public void setPeriodTransformation(
			final nl.ixvodex.fews.castor.PeriodDependentTransformationComplexType[] vPeriodTransformationArray) {
		// -- copy array
		_periodTransformationList.clear();

		// Runs after the clear, so a null array throws NullPointerException with the list already
		// empty. The entries are copied by reference in array order.
		for (int i = 0; i < vPeriodTransformationArray.length; i++) {
			this._periodTransformationList.add(vPeriodTransformationArray[i]);
		}
	}

	/**
	 * Sets the value of field 'rangeTransformationsSequenceGroup'.
	 * 
	 * @param rangeTransformationsSequenceGroup the value of field
	 *        'rangeTransformationsSequenceGroup'.
	 */
	public void setRangeTransformationsSequenceGroup(
			final nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup) {
		// Null is accepted, and the function group and period list are left untouched.
		this._rangeTransformationsSequenceGroup = rangeTransformationsSequenceGroup;
	}

	/**
	 * Method unmarshalTransformationFunctionComplexTypeChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         TransformationFunctionComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice unmarshalTransformationFunctionComplexTypeChoice(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor creates a new instance from the reader. The cast matches the class argument.
		return (TransformationFunctionComplexTypeChoice) Unmarshaller.unmarshal(
				TransformationFunctionComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator per call, so no state is shared between validations.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
