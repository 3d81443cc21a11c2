package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ReservoirOutflowfunctionEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * De definitie van de uitstroom functies
 */
public class ReservoirOutflowComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	* Lage waarde beperking
	*/
	private float _limitLower;

	/**
	* keeps track of state for field: _limitLower
	*/
	private boolean _has_limitLower;

	/**
	* Upper waarde beperking
	*/
	private float _limitUpper;

	/**
	* keeps track of state for field: _limitUpper
	*/
	private boolean _has_limitUpper;

	/**
	 * Null until setOutflow is called; unlike the limits it has no separate presence flag.
	 */
	private ReservoirOutflowfunctionEnumStringType _outflow;

	/**
	* User defined outflow function
	*/
	private String _userDefinedFunction;

	/**
	* De definitie van de benodigde coefficienten
	* (coefficient)
	*/
	private java.util.ArrayList _coefficientList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ReservoirOutflowComplexType() {
		super();
		// The coefficient list exists from construction and is never reassigned, so its accessors
		// need no null checks.
		this._coefficientList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addCoefficient(final ReservoirCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		// Appends; a null coefficient is stored and counted.
		this._coefficientList.add(vCoefficient);
	}

	public void addCoefficient(final int index, final ReservoirCoefficientComplexType vCoefficient)
			throws java.lang.IndexOutOfBoundsException {
		// Index equal to the count appends; a negative or larger index throws.
		this._coefficientList.add(index, vCoefficient);
	}

	public void clearCoefficient() {
		this._coefficientList.clear();
	}

	/**
	 * Clears only the presence flag; the old value stays in _limitLower and getLimitLower still
	 * returns it.
	 */
	public void deleteLimitLower() {
		this._has_limitLower = false;
	}

	/**
	 * As with the lower limit, only the flag is cleared and the old value stays readable.
	 */
	public void deleteLimitUpper() {
		this._has_limitUpper = false;
	}

	/**
	* Method enumerateCoefficient.
	* 
	* @return an Enumeration over all possible elements of this
	* collection
	*/
	public java.util.Enumeration enumerateCoefficient() {
		// Live iterator; changing the coefficients while enumerating fails on the next step.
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
		// A new array per call, zero-length when empty; the coefficient objects are shared with
		// the list.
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
	* Returns the value of field 'limitLower'. The field
	* 'limitLower' has the following description: Lage waarde
	* beperking
	* 
	* @return the value of field 'LimitLower'.
	*/
	public float getLimitLower() {
		// Returns 0 when never set, or the old value after deleteLimitLower; check hasLimitLower
		// first.
		return this._limitLower;
	}

	/**
	* Returns the value of field 'limitUpper'. The field
	* 'limitUpper' has the following description: Upper waarde
	* beperking
	* 
	* @return the value of field 'LimitUpper'.
	*/
	public float getLimitUpper() {
		// Same as the lower limit: only meaningful when hasLimitUpper is true.
		return this._limitUpper;
	}

	/**
	* Returns the value of field 'outflow'.
	* 
	* @return the value of field 'Outflow'.
	*/
	public ReservoirOutflowfunctionEnumStringType getOutflow() {
		return this._outflow;
	}

	/**
	* Returns the value of field 'userDefinedFunction'. The field
	* 'userDefinedFunction' has the following description: User
	* defined outflow function
	* 
	* @return the value of field 'UserDefinedFunction'.
	*/
	public String getUserDefinedFunction() {
		// Null until set; an empty string is kept as given and is not treated as absent.
		return this._userDefinedFunction;
	}

	/**
	* Method hasLimitLower.
	* 
	* @return true if at least one LimitLower has been added
	*/
	public boolean hasLimitLower() {
		return this._has_limitLower;
	}

	/**
	* Method hasLimitUpper.
	* 
	* @return true if at least one LimitUpper has been added
	*/
	public boolean hasLimitUpper() {
		return this._has_limitUpper;
	}

	/**
	* Method isValid.
	* 
	* @return true if this object is valid according to the schema
	*/
	public boolean isValid() {
		// Failure becomes false and its reason is lost; call validate to see it.
		try {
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
		// Only the first coefficient matched by equals is removed.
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
			// The list is cleared first, so a null array leaves it empty before the
			// NullPointerException.
			this._coefficientList.add(coefficientArray[i]);
		}
	}

	/**
	* Sets the value of field 'limitLower'. The field 'limitLower'
	* has the following description: Lage waarde beperking
	* 
	* @param limitLower the value of field 'limitLower'.
	*/
	public void setLimitLower(final float limitLower) {
		this._limitLower = limitLower;
		// Setting after deleteLimitLower marks the limit present again, including for 0.
		this._has_limitLower = true;
	}

	/**
	* Sets the value of field 'limitUpper'. The field 'limitUpper'
	* has the following description: Upper waarde beperking
	* 
	* @param limitUpper the value of field 'limitUpper'.
	*/
	public void setLimitUpper(final float limitUpper) {
		this._limitUpper = limitUpper;
		// The flag makes an explicit 0 count as a set upper limit.
		this._has_limitUpper = true;
	}

	/**
	* Sets the value of field 'outflow'.
	* 
	* @param outflow the value of field 'outflow'.
	*/
	public void setOutflow(final ReservoirOutflowfunctionEnumStringType outflow) {
		this._outflow = outflow;
	}

	/**
	* Sets the value of field 'userDefinedFunction'. The field
	* 'userDefinedFunction' has the following description: User
	* defined outflow function
	* 
	* @param userDefinedFunction the value of field
	* 'userDefinedFunction'.
	*/
	public void setUserDefinedFunction(final String userDefinedFunction) {
		this._userDefinedFunction = userDefinedFunction;
	}

	/**
	* Method unmarshal.
	* 
	* @param reader
	* @return the unmarshaled
	* nl.ixvodex.fews.castor.ReservoirOutflowComplexType
	*/
	public static ReservoirOutflowComplexType unmarshalReservoirOutflowComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Reads a whole document with this type at the root; schema violations raise
		// ValidationException.
		return (ReservoirOutflowComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReservoirOutflowComplexType.class, reader);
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
