package nl.ixvodex.fews.castor;

/**
 * Class StatisticalFunctionComplexType.
 * 
 */
public class StatisticalFunctionComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/** Field _function. */
	private nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType _function;

	/** Field _isBlockFunction. */
	private boolean _isBlockFunction = false;

	/**
	 * keeps track of state for field: _isBlockFunction
	 */
	private boolean _has_isBlockFunction;

	/** Field _inputVariableId. */
	private String _inputVariableId;

	/** Field _outputVariableId. */
	private String _outputVariableId;

	/** Field _value. */
	private float _value;

	/**
	 * keeps track of state for field: _value
	 */
	private boolean _has_value;

	/** Field _ignoreMissing. */
	private boolean _ignoreMissing = true;

	/**
	 * keeps track of state for field: _ignoreMissing
	 */
	private boolean _has_ignoreMissing;

	/** Field _seasonal. */
	private boolean _seasonal = true;

	/**
	 * keeps track of state for field: _seasonal
	 */
	private boolean _has_seasonal;

	// ----------------/
	// - Constructors -
	// ----------------/

	public StatisticalFunctionComplexType() {
		// Defaults: isBlockFunction false, ignoreMissing true, seasonal true, value 0.0, and every
		// has-flag false until its setter runs.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method deleteIgnoreMissing.
	 */
	public void deleteIgnoreMissing() {
		// Clears only the presence flag. The stored value stays, so getIgnoreMissing still returns
		// the last value set, or true if none was set.
		this._has_ignoreMissing = false;
	}

	/**
	 * Method deleteIsBlockFunction.
	 */
	public void deleteIsBlockFunction() {
		// Clears only the presence flag; getIsBlockFunction keeps returning the last value set, or
		// false.
		this._has_isBlockFunction = false;
	}

	/**
	 * Method deleteSeasonal.
	 */
	public void deleteSeasonal() {
		// Clears only the presence flag; getSeasonal keeps returning the last value set, or true.
		this._has_seasonal = false;
	}

	/**
	 * Method deleteValue.
	 */
	public void deleteValue() {
		// Clears only the presence flag; getValue keeps returning the last value set, or 0.0.
		this._has_value = false;
	}

	/**
	 * Returns the value of field 'function'.
	 * 
	 * @return the value of field 'Function'.
	 */
	public nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType getFunction() {
		return this._function;
	}

	/**
	 * Returns the value of field 'ignoreMissing'.
	 * 
	 * @return the value of field 'IgnoreMissing'.
	 */
	public boolean getIgnoreMissing() {
		// Returns the field whatever the flag says. Use hasIgnoreMissing to tell an explicit true
		// from the default true.
		return this._ignoreMissing;
	}

	/**
	 * Returns the value of field 'inputVariableId'.
	 * 
	 * @return the value of field 'InputVariableId'.
	 */
	public String getInputVariableId() {
		return this._inputVariableId;
	}

	/**
	 * Returns the value of field 'isBlockFunction'.
	 * 
	 * @return the value of field 'IsBlockFunction'.
	 */
	public boolean getIsBlockFunction() {
		return this._isBlockFunction;
	}

	/**
	 * Returns the value of field 'outputVariableId'.
	 * 
	 * @return the value of field 'OutputVariableId'.
	 */
	public String getOutputVariableId() {
		return this._outputVariableId;
	}

	/**
	 * Returns the value of field 'seasonal'.
	 * 
	 * @return the value of field 'Seasonal'.
	 */
	public boolean getSeasonal() {
		return this._seasonal;
	}

	/**
	 * Returns the value of field 'value'.
	 * 
	 * @return the value of field 'Value'.
	 */
	public float getValue() {
		// Returns 0.0 when never set, so only hasValue tells an explicit 0.0 apart from an absent
		// value.
		return this._value;
	}

	/**
	 * Method hasIgnoreMissing.
	 * 
	 * @return true if at least one IgnoreMissing has been added
	 */
	public boolean hasIgnoreMissing() {
		// Becomes true after any setIgnoreMissing call, even one that stores the default value
		// true.
		return this._has_ignoreMissing;
	}

	/**
	 * Method hasIsBlockFunction.
	 * 
	 * @return true if at least one IsBlockFunction has been added
	 */
	public boolean hasIsBlockFunction() {
		return this._has_isBlockFunction;
	}

	/**
	 * Method hasSeasonal.
	 * 
	 * @return true if at least one Seasonal has been added
	 */
	public boolean hasSeasonal() {
		return this._has_seasonal;
	}

	/**
	 * Method hasValue.
	 * 
	 * @return true if at least one Value has been added
	 */
	public boolean hasValue() {
		return this._has_value;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'function'.
	 * 
	 * @param function
	 *            the value of field 'function'.
	 */
	public void setFunction(final nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType function) {
		// function, inputVariableId and outputVariableId have no presence flag; here null is the
		// only sign that a value is absent.
		this._function = function;
	}

	/**
	 * Sets the value of field 'ignoreMissing'.
	 * 
	 * @param ignoreMissing
	 *            the value of field 'ignoreMissing'.
	 */
	public void setIgnoreMissing(final boolean ignoreMissing) {
		this._ignoreMissing = ignoreMissing;
		// The flag is set together with the value, so the has-method answers true after any call
		// to this setter.
		this._has_ignoreMissing = true;
	}

	/**
	 * Sets the value of field 'inputVariableId'.
	 * 
	 * @param inputVariableId
	 *            the value of field 'inputVariableId'.
	 */
	public void setInputVariableId(final String inputVariableId) {
		this._inputVariableId = inputVariableId;
	}

	/**
	 * Sets the value of field 'isBlockFunction'.
	 * 
	 * @param isBlockFunction
	 *            the value of field 'isBlockFunction'.
	 */
	public void setIsBlockFunction(final boolean isBlockFunction) {
		this._isBlockFunction = isBlockFunction;
		// Same pairing as the other flagged setters: value first, then the presence flag.
		this._has_isBlockFunction = true;
	}

	/**
	 * Sets the value of field 'outputVariableId'.
	 * 
	 * @param outputVariableId
	 *            the value of field 'outputVariableId'.
	 */
	public void setOutputVariableId(final String outputVariableId) {
		this._outputVariableId = outputVariableId;
	}

	/**
	 * Sets the value of field 'seasonal'.
	 * 
	 * @param seasonal
	 *            the value of field 'seasonal'.
	 */
	public void setSeasonal(final boolean seasonal) {
		this._seasonal = seasonal;
		this._has_seasonal = true;
	}

	/**
	 * Sets the value of field 'value'.
	 * 
	 * @param value
	 *            the value of field 'value'.
	 */
	public void setValue(final float value) {
		this._value = value;
		// After this, hasValue is true even for 0.0, which getValue alone cannot tell apart from
		// the unset default.
		this._has_value = true;
	}

	/**
	 * Method unmarshalStatisticalFunctionComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.StatisticalFunctionComplexType
	 * 
	 */
	public static nl.ixvodex.fews.castor.StatisticalFunctionComplexType unmarshalStatisticalFunctionComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.StatisticalFunctionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticalFunctionComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
