package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class TransformationCoefficientSetComplexType.
 */
public class TransformationCoefficientSetComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Id of the coefficient set.
	 */
	private java.lang.String _id;

	/**
	 * Field _coefficientSetChoiceGroup.
	 */
	private nl.ixvodex.fews.castor.CoefficientSetChoiceGroup _coefficientSetChoiceGroup;

	/**
	 * Internal list storage
	 */
	private java.util.ArrayList _periodCoefficientSetList;

	/**
	 * Internal list storage
	 */
	private java.util.ArrayList _locationCoefficientSetList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public TransformationCoefficientSetComplexType() {
		// Both lists are created here and never replaced anywhere in this class, so they are never
		// null. A fresh instance reports a count of 0 and returns empty arrays, while the id and
		// the choice group stay null until set.
		super();
		this._periodCoefficientSetList = new java.util.ArrayList();
		this._locationCoefficientSetList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addLocationCoefficientSet.
	 * 
	 * @param vLocationCoefficientSet
	 */
	public void addLocationCoefficientSet(
			final nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType vLocationCoefficientSet)
			throws IndexOutOfBoundsException {
		// Appends at the end of the list. Null entries and the same instance added twice are both
		// kept. A plain ArrayList append does not raise the declared IndexOutOfBoundsException.
		this._locationCoefficientSetList.add(vLocationCoefficientSet);
	}

	/**
	 * Method addLocationCoefficientSet.
	 * 
	 * @param index
	 * @param vLocationCoefficientSet
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void addLocationCoefficientSet(
			final int index,
			final nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType vLocationCoefficientSet)
			throws IndexOutOfBoundsException {
		// The index must lie in 0..size, and an index equal to size appends. With 3 entries,
		// inserting at 1 shifts the old entries 1 and 2 up to 2 and 3. Outside that range
		// ArrayList throws IndexOutOfBoundsException and the list is left unchanged.
		this._locationCoefficientSetList.add(index,
				vLocationCoefficientSet);
	}

	/**
	 * Method addPeriodCoefficientSet.
	 * 
	 * @param vPeriodCoefficientSet
	 */
	public void addPeriodCoefficientSet(
			final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
			throws IndexOutOfBoundsException {
		// Appends at the end; null and duplicates are kept as given.
		this._periodCoefficientSetList.add(vPeriodCoefficientSet);
	}

	/**
	 * Method addPeriodCoefficientSet.
	 * 
	 * @param index
	 * @param vPeriodCoefficientSet
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void addPeriodCoefficientSet(
			final int index,
			final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
			throws IndexOutOfBoundsException {
		// The index must lie in 0..size. Later period entries shift up by one position.
		this._periodCoefficientSetList.add(index, vPeriodCoefficientSet);
	}

	/**
	 * Method clearLocationCoefficientSet.
	 */
	public void clearLocationCoefficientSet() {
		// Only this list is emptied. The removed objects themselves are not modified.
		this._locationCoefficientSetList.clear();
	}

	/**
	 * Method clearPeriodCoefficientSet.
	 */
	public void clearPeriodCoefficientSet() {
		this._periodCoefficientSetList.clear();
	}

	/**
	 * Method enumerateLocationCoefficientSet.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLocationCoefficientSet() {
		// This wraps the live iterator of the list, not a copy. If entries are added or removed
		// before the enumeration is exhausted, the fail-fast ArrayList iterator throws
		// ConcurrentModificationException on its next step.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._locationCoefficientSetList.iterator());
	}

	/**
	 * Method enumeratePeriodCoefficientSet.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumeratePeriodCoefficientSet() {
		// This walks the live period list. Changing that list while enumerating makes the next
		// step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._periodCoefficientSetList.iterator());
	}

	/**
	 * Returns the value of field 'coefficientSetChoiceGroup'.
	 * 
	 * @return CoefficientSetChoiceGroup
	 * @return the value of field 'coefficientSetChoiceGroup'.
	 */
	public nl.ixvodex.fews.castor.CoefficientSetChoiceGroup getCoefficientSetChoiceGroup() {
		// Returns null until setCoefficientSetChoiceGroup has been called.
		return this._coefficientSetChoiceGroup;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the following
	 * description: Id of the coefficient set.
	 * 
	 * 
	 * @return String
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Method getLocationCoefficientSet.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 * @return LocationDependentCoefficientSetComplexType
	 */
	public nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType getLocationCoefficientSet(
			final int index) throws IndexOutOfBoundsException {
		if (index >= 0
				&& index <= this._locationCoefficientSetList.size()) {
			return (LocationDependentCoefficientSetComplexType) _locationCoefficientSetList
					.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Method getLocationCoefficientSet.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return LocationDependentCoefficientSetComplexType
	 */
	public nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType[] getLocationCoefficientSet() {
		int size = this._locationCoefficientSetList.size();
		// Each call builds a new array sized to the current count, so 0 entries give an empty
		// array, never null. Replacing slots in the array does not touch the list, but the element
		// objects are shared with this instance.
		LocationDependentCoefficientSetComplexType[] mArray = new LocationDependentCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			// This cast always succeeds, because every mutator of this raw list accepts only
			// LocationDependentCoefficientSetComplexType.
			mArray[index] = (LocationDependentCoefficientSetComplexType) _locationCoefficientSetList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLocationCoefficientSetCount.
	 * 
	 * @return int
	 */
	public int getLocationCoefficientSetCount() {
		return this._locationCoefficientSetList.size();
	}

	/**
	 * Method getPeriodCoefficientSet.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 * @return PeriodDependentCoefficientSetComplexType
	 */
	public nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType getPeriodCoefficientSet(
			final int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= this._periodCoefficientSetList.size()) {
			return (PeriodDependentCoefficientSetComplexType) _periodCoefficientSetList
					.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Method getPeriodCoefficientSet.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return PeriodDependentCoefficientSetComplexType
	 */
	public nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType[] getPeriodCoefficientSet() {
		int size = this._periodCoefficientSetList.size();
		// Each call builds a fresh array, which is empty when there are no period sets. Its
		// elements are the same objects held in the list.
		PeriodDependentCoefficientSetComplexType[] mArray = new PeriodDependentCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PeriodDependentCoefficientSetComplexType) _periodCoefficientSetList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPeriodCoefficientSetCount.
	 * 
	 * @return int
	 */
	public int getPeriodCoefficientSetCount() {
		return this._periodCoefficientSetList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException is turned into false and its message is lost. Call
			// validate() directly to learn why an instance fails.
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
		// Castor's static Marshaller writes this object as XML. Marshalling and validation
		// failures propagate to the caller, because nothing is caught here.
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
	 * Method removeLocationCoefficientSet.
	 * 
	 * @param vLocationCoefficientSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLocationCoefficientSet(
			final nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType vLocationCoefficientSet) {
		// ArrayList.remove(Object) drops only the first entry that is equal by equals(), so later
		// duplicates stay. When no entry matches, it returns false and the list is unchanged.
		boolean removed = _locationCoefficientSetList
				.remove(vLocationCoefficientSet);
		return removed;
	}

	/**
	 * Method removePeriodCoefficientSet.
	 * 
	 * @param vPeriodCoefficientSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removePeriodCoefficientSet(
			final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet) {
		boolean removed = _periodCoefficientSetList
				.remove(vPeriodCoefficientSet);
		return removed;
	}

	/**
	 * Sets the value of field 'coefficientSetChoiceGroup'.
	 * 
	 * @param coefficientSetChoiceGroup the value of field
	 *        'coefficientSetChoiceGroup'.
	 */
	public void setCoefficientSetChoiceGroup(
			final nl.ixvodex.fews.castor.CoefficientSetChoiceGroup coefficientSetChoiceGroup) {
		this._coefficientSetChoiceGroup = coefficientSetChoiceGroup;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: Id of the coefficient set.
	 * 
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLocationCoefficientSet
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 */
	public void setLocationCoefficientSet(
			final int index,
			final nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType vLocationCoefficientSet)
			throws IndexOutOfBoundsException {
		if (index >= 0
				&& index <= this._locationCoefficientSetList.size()) {
			// The entry is replaced in place, the list size does not change, and the previous
			// entry is dropped.
			this._locationCoefficientSetList.set(index,
					vLocationCoefficientSet);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Method setLocationCoefficientSet.
	 * 
	 * @param vLocationCoefficientSetArray
	 */
	public void setLocationCoefficientSet(
			final nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType[] vLocationCoefficientSetArray) {
		// -- copy array
		_locationCoefficientSetList.clear();

		// The old entries are discarded before copying, so an empty array empties the list. A null
		// array throws NullPointerException after the clear and leaves the list empty. Array slots
		// are copied by reference, so later changes to the array do not reach the list.
		for (int i = 0; i < vLocationCoefficientSetArray.length; i++) {
			this._locationCoefficientSetList
					.add(vLocationCoefficientSetArray[i]);
		}
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPeriodCoefficientSet
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 */
	public void setPeriodCoefficientSet(
			final int index,
			final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
			throws IndexOutOfBoundsException {
		if (index >= 0 && index <= this._periodCoefficientSetList.size()) {
			this._periodCoefficientSetList.set(index, vPeriodCoefficientSet);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Method setPeriodCoefficientSet.
	 * 
	 * @param vPeriodCoefficientSetArray
	 */
	public void setPeriodCoefficientSet(
			final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType[] vPeriodCoefficientSetArray) {
		// -- copy array
		_periodCoefficientSetList.clear();

		// Same replace-all rule as the location variant: clear first, then copy each reference in
		// array order.
		for (int i = 0; i < vPeriodCoefficientSetArray.length; i++) {
			this._periodCoefficientSetList.add(vPeriodCoefficientSetArray[i]);
		}
	}

	/**
	 * Method unmarshalTransformationCoefficientSetComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         TransformationCoefficientSetComplexType
	 */
	public static nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType unmarshalTransformationCoefficientSetComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the reader. The cast matches the class passed in, so
		// it cannot fail on a successful unmarshal.
		return (TransformationCoefficientSetComplexType) Unmarshaller.unmarshal(
				TransformationCoefficientSetComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on every call, so no validation state is shared between calls or
		// between instances.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
