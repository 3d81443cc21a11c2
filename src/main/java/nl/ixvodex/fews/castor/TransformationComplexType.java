package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Transformation description.
 */
public class TransformationComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Id of the transformation.
	 */
	private java.lang.String _id;

	/**
	 * Name of the transformation.
	 * 
	 */
	private java.lang.String _name;

	/**
	 * Internal list storage
	 */
	private java.util.ArrayList _periodDependantTransformationList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public TransformationComplexType() {
		// Only the list is created here, and it is never replaced, so it is never null. The id and
		// name stay null until set.
		super();
		this._periodDependantTransformationList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addPeriodDependantTransformation.
	 * 
	 * @param vPeriodDependantTransformation
	 */
	public void addPeriodDependantTransformation(
			final nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType vPeriodDependantTransformation)
			throws IndexOutOfBoundsException {
		// Appends at the end; null and duplicate entries are kept.
		this._periodDependantTransformationList.add(vPeriodDependantTransformation);
	}

	/**
	 * Method addPeriodDependantTransformation.
	 * 
	 * @param index
	 * @param vPeriodDependantTransformation
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void addPeriodDependantTransformation(
			final int index,
			final nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType vPeriodDependantTransformation)
			throws IndexOutOfBoundsException {
		// The index must lie in 0..size. With 2 entries, index 2 appends and index 0 shifts both
		// existing entries up by one.
		this._periodDependantTransformationList.add(index, vPeriodDependantTransformation);
	}

	/**
	 * Method clearPeriodDependantTransformation.
	 */
	public void clearPeriodDependantTransformation() {
		// Empties the list but leaves the removed transformation objects unchanged.
		this._periodDependantTransformationList.clear();
	}

	/**
	 * Method enumeratePeriodDependantTransformation.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumeratePeriodDependantTransformation() {
		// The enumeration runs over the live list. Modifying the list before it finishes makes the
		// next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._periodDependantTransformationList.iterator());
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: Id of the transformation.
	 * 
	 * 
	 * @return String
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'name'. The field 'name' has the
	 * following description: Name of the transformation.
	 * 
	 * 
	 * @return String
	 * @return the value of field 'name'.
	 */
	public java.lang.String getName() {
		// Null until setName is called; no check is made on the value.
		return this._name;
	}

	/**
	 * Method getPeriodDependantTransformation.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 * @return PeriodDependantTransformationComplexType
	 */
	public nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType getPeriodDependantTransformation(
			final int index) throws IndexOutOfBoundsException {
		if (index >= 0
				&& index <= this._periodDependantTransformationList.size()) {
			return (PeriodDependantTransformationComplexType) _periodDependantTransformationList
					.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Method getPeriodDependantTransformation.Returns the contents of
	 * the collection in an Array.
	 * 
	 * @return PeriodDependantTransformationComplexType
	 */
	public nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType[] getPeriodDependantTransformation() {
		int size = this._periodDependantTransformationList.size();
		// Each call allocates a new array sized to the current count, which is an empty array when
		// there are no entries. The elements are shared with the list.
		PeriodDependantTransformationComplexType[] mArray = new PeriodDependantTransformationComplexType[size];
		for (int index = 0; index < size; index++) {
			// The cast holds because every mutator of this raw list accepts only
			// PeriodDependantTransformationComplexType.
			mArray[index] = (PeriodDependantTransformationComplexType) _periodDependantTransformationList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPeriodDependantTransformationCount.
	 * 
	 * @return int
	 */
	public int getPeriodDependantTransformationCount() {
		// Live size, which is 0 right after construction or a clear.
		return this._periodDependantTransformationList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Turns ValidationException into false and drops the reason.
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
	 * Method removePeriodDependantTransformation.
	 * 
	 * @param vPeriodDependantTransformation
	 * @return true if the object was removed from the collection.
	 */
	public boolean removePeriodDependantTransformation(
			final nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType vPeriodDependantTransformation) {
		// Only the first entry equal by equals() is removed. The method returns false, with
		// nothing changed, if none matches.
		boolean removed = _periodDependantTransformationList
				.remove(vPeriodDependantTransformation);
		return removed;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: Id of the transformation.
	 * 
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'name'. The field 'name' has the
	 * following description: Name of the transformation.
	 * 
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(final java.lang.String name) {
		this._name = name;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPeriodDependantTransformation
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 */
	public void setPeriodDependantTransformation(
			final int index,
			final nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType vPeriodDependantTransformation)
			throws IndexOutOfBoundsException {
		if (index >= 0
				&& index <= this._periodDependantTransformationList.size()) {
			// Replaces the entry in place and keeps the list size unchanged.
			this._periodDependantTransformationList.set(index,
					vPeriodDependantTransformation);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Method setPeriodDependantTransformation.
	 * 
	 * @param vPeriodDependantTransformationArray
	 */
	public void setPeriodDependantTransformation(
			final nl.ixvodex.fews.castor.PeriodDependantTransformationComplexType[] vPeriodDependantTransformationArray) {
		// -- copy array
		_periodDependantTransformationList.clear();

		// Runs after the clear, so a null array throws NullPointerException with the list already
		// empty, and an empty array leaves it empty. The entries are copied by reference in array
		// order.
		for (int i = 0; i < vPeriodDependantTransformationArray.length; i++) {
			this._periodDependantTransformationList
					.add(vPeriodDependantTransformationArray[i]);
		}
	}

	/**
	 * Method unmarshalTransformationComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 * @return the unmarshaled TransformationComplexType
	 */
	public static nl.ixvodex.fews.castor.TransformationComplexType unmarshalTransformationComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor creates a new instance from the reader. The cast matches the class argument.
		return (TransformationComplexType) Unmarshaller
				.unmarshal(TransformationComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator per call, with no state shared between calls.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
