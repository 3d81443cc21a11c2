package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Container for coefficient sets.
 */
public class TransformationCoefficientSetsComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * The schema version.
	 */
	private java.lang.String _version = "1.0";

	/**
	 * Time zone of the coefficient sets.
	 */
	private java.lang.String _timeZone;

	/**
	 * Internal list storage
	 */
	private java.util.ArrayList _coefficientSetList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public TransformationCoefficientSetsComplexType() {
		super();
		// The version is set to "1.0" both by the field initializer and here, so a new instance
		// always reports "1.0" until setVersion is called. The time zone stays null.
		setVersion("1.0");
		// Created once and never replaced, so the count is 0 and the array getter returns an empty
		// array on a fresh instance.
		this._coefficientSetList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addCoefficientSet.
	 * 
	 * @param vCoefficientSet
	 */
	public void addCoefficientSet(
			final nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType vCoefficientSet)
			throws IndexOutOfBoundsException {
		// Appends at the end; null and the same coefficient set added twice are both kept.
		this._coefficientSetList.add(vCoefficientSet);
	}

	/**
	 * Method addCoefficientSet.
	 * 
	 * @param index
	 * @param vCoefficientSet
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void addCoefficientSet(
			final int index,
			final nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType vCoefficientSet)
			throws IndexOutOfBoundsException {
		// The index must lie in 0..size, and an index equal to size appends. Otherwise ArrayList
		// throws IndexOutOfBoundsException and nothing is inserted.
		this._coefficientSetList.add(index, vCoefficientSet);
	}

	/**
	 * Method clearCoefficientSet.
	 */
	public void clearCoefficientSet() {
		this._coefficientSetList.clear();
	}

	/**
	 * Method enumerateCoefficientSet.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateCoefficientSet() {
		// This wraps the live iterator of the list. Adding or removing coefficient sets before the
		// enumeration ends makes its next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._coefficientSetList.iterator());
	}

	/**
	 * Method getCoefficientSet.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 * @return TransformationCoefficientSetComplexType
	 */
	public nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType getCoefficientSet(
			final int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= this._coefficientSetList.size()) {
			return (TransformationCoefficientSetComplexType) _coefficientSetList
					.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Method getCoefficientSet.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return TransformationCoefficientSetComplexType
	 */
	public nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType[] getCoefficientSet() {
		int size = this._coefficientSetList.size();
		// A fresh array per call, empty when there are no sets. It holds the same objects as the
		// list, so editing an element edits the one held here.
		TransformationCoefficientSetComplexType[] mArray = new TransformationCoefficientSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TransformationCoefficientSetComplexType) _coefficientSetList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getCoefficientSetCount.
	 * 
	 * @return int
	 */
	public int getCoefficientSetCount() {
		return this._coefficientSetList.size();
	}

	/**
	 * Returns the value of field 'timeZone'. The field 'timeZone'
	 * has the following description: Time zone of the coefficient
	 * sets.
	 * 
	 * @return String
	 * @return the value of field 'timeZone'.
	 */
	public java.lang.String getTimeZone() {
		// Stored as given. Nothing in this class checks its format, and it is null until set.
		return this._timeZone;
	}

	/**
	 * Returns the value of field 'version'. The field 'version' has
	 * the following description: The schema version.
	 * 
	 * @return String
	 * @return the value of field 'version'.
	 */
	public java.lang.String getVersion() {
		return this._version;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// ValidationException becomes false here. Use validate() to get the failure detail.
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
	 * Method removeCoefficientSet.
	 * 
	 * @param vCoefficientSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeCoefficientSet(
			final nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType vCoefficientSet) {
		// Removes only the first entry equal by equals(), and returns false with the list
		// unchanged when none matches.
		boolean removed = _coefficientSetList.remove(vCoefficientSet);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vCoefficientSet
	 * @throws IndexOutOfBoundsException if the index given is outside
	 *         the bounds of the collection
	 */
	public void setCoefficientSet(
			final int index,
			final nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType vCoefficientSet)
			throws IndexOutOfBoundsException {
		if (index >= 0 && index <= this._coefficientSetList.size()) {
			this._coefficientSetList.set(index, vCoefficientSet);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Method setCoefficientSet.
	 * 
	 * @param vCoefficientSetArray
	 */
	public void setCoefficientSet(
			final nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType[] vCoefficientSetArray) {
		// -- copy array
		_coefficientSetList.clear();

		// The list is cleared first, so an empty array leaves no sets and a null array throws
		// NullPointerException with the list already emptied. Entries keep the array order.
		for (int i = 0; i < vCoefficientSetArray.length; i++) {
			this._coefficientSetList.add(vCoefficientSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'timeZone'. The field 'timeZone' has
	 * the following description: Time zone of the coefficient sets.
	 * 
	 * @param timeZone the value of field 'timeZone'.
	 */
	public void setTimeZone(final java.lang.String timeZone) {
		this._timeZone = timeZone;
	}

	/**
	 * Sets the value of field 'version'. The field 'version' has
	 * the following description: The schema version.
	 * 
	 * @param version the value of field 'version'.
	 */
	public void setVersion(final java.lang.String version) {
		// Any string is accepted, including null, and it replaces the "1.0" default with no check.
		this._version = version;
	}

	/**
	 * Method unmarshalTransformationCoefficientSetsComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null
	 *         or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 * @return the unmarshaled TransformationCoefficientSetsComplexType
	 */
	public static nl.ixvodex.fews.castor.TransformationCoefficientSetsComplexType unmarshalTransformationCoefficientSetsComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Static factory: Castor creates a new instance from the reader, and failures surface as
		// MarshalException or ValidationException.
		return (TransformationCoefficientSetsComplexType) Unmarshaller.unmarshal(
				TransformationCoefficientSetsComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object
	 *         is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator per call, so nothing carries over between validations.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
