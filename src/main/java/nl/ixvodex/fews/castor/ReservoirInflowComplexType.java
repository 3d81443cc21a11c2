package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ReservoirInflowfunctionEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * De definitie van de inkomende stroming
 */
public class ReservoirInflowComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private ReservoirInflowfunctionEnumStringType _inflowFunction;

	/**
	* De definitie van de benodigde coefficienten
	* (coefficient)
	*/
	private java.util.ArrayList _coefficientList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ReservoirInflowComplexType() {
		super();
		// Created once and never reassigned, so the coefficient methods need no null checks; a new
		// instance has zero coefficients.
		this._coefficientList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addCoefficient(final ReservoirCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; a null coefficient is stored and counted like any other element.
		this._coefficientList.add(vCoefficient);
	}

	public void addCoefficient(final int index, final ReservoirCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		// Index equal to the count appends; a negative or larger index throws, and later
		// coefficients shift up by one.
		this._coefficientList.add(index, vCoefficient);
	}

	public void clearCoefficient() {
		this._coefficientList.clear();
	}

	/**
	* Method enumerateCoefficient.
	* 
	* @return an Enumeration over all possible elements of this
	* collection
	*/
	public java.util.Enumeration enumerateCoefficient() {
		// Wraps a live iterator, so changing the list during enumeration fails on the next step.
		return new org.exolab.castor.util.IteratorEnumeration(this._coefficientList.iterator());
	}

	/**
	* 
	* 
	* @param index
	* @throws java.lang.IndexOutOfBoundsException if the index
	* given is outside the bounds of the collection
	* @return the value of the reservoirCoefficientComplexType at
	* the given index
	*/
	public ReservoirCoefficientComplexType getCoefficient(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._coefficientList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ReservoirCoefficientComplexType) _coefficientList.get(index);
	}

	/**
	* 
	* 
	* @return this collection as an Array
	*/
	public ReservoirCoefficientComplexType[] getCoefficient() {
		// Returns a new array each call; an empty list gives a zero-length array, not null. The
		// elements themselves are shared.
		final int size = this._coefficientList.size();
		final ReservoirCoefficientComplexType[] mArray = new ReservoirCoefficientComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ReservoirCoefficientComplexType) this._coefficientList.get(index);
		}

		return mArray;
	}

	/**
	*
	* 
	* @return the size of this collection
	*/
	public int getCoefficientCount() {
		return this._coefficientList.size();
	}

	/**
	* Returns the value of field 'inflowFunction'.
	* 
	* @return the value of field 'InflowFunction'.
	*/
	public ReservoirInflowfunctionEnumStringType getInflowFunction() {
		// Stays null until setInflowFunction is called.
		return this._inflowFunction;
	}

	/**
	* Method isValid.
	* 
	* @return true if this object is valid according to the schema
	*/
	public boolean isValid() {
		try {
			// Validation failure becomes false here and its reason is lost; call validate to see
			// it.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	*
	* 
	* @param vCoefficient
	* @return true if the object was removed from the collection.
	*/
	public boolean removeCoefficient(final ReservoirCoefficientComplexType vCoefficient) {
		// Only the first element matched by equals is removed.
		final boolean removed = _coefficientList.remove(vCoefficient);
		return removed;
	}

	/**
	* 
	* 
	* @param index
	* @param vCoefficient
	* @throws java.lang.IndexOutOfBoundsException if the index
	* given is outside the bounds of the collection
	*/
	public void setCoefficient(final int index, final ReservoirCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._coefficientList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._coefficientList.set(index, vCoefficient);
	}

	public void setCoefficient(final ReservoirCoefficientComplexType[] coefficientArray) {
		// -- copy array
		this._coefficientList.clear();

		for (int i = 0; i < coefficientArray.length; i++) {
			// The list is cleared before this loop, so a null array leaves it empty before the
			// NullPointerException.
			this._coefficientList.add(coefficientArray[i]);
		}
	}

	/**
	* Sets the value of field 'inflowFunction'.
	* 
	* @param inflowFunction the value of field 'inflowFunction'.
	*/
	public void setInflowFunction(final ReservoirInflowfunctionEnumStringType inflowFunction) {
		this._inflowFunction = inflowFunction;
	}

	/**
	* Method unmarshal.
	* 
	* @param reader
	* @return the unmarshaled
	* nl.ixvodex.fews.castor.ReservoirInflowComplexType
	*/
	public static ReservoirInflowComplexType unmarshalReservoirInflowComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Reads a whole document with this type at the root; schema violations raise
		// ValidationException.
		return (ReservoirInflowComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReservoirInflowComplexType.class, reader);
	}

	/**
	* 
	* 
	* @throws org.exolab.castor.xml.ValidationException if this
	* object is an invalid instance according to the schema
	*/
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
