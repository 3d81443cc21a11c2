package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType;

/**
 * Coefficient set for the AdjustQ function.
 * 
 */
public class AdjustQCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {

	// --------------------/
	// - Class/Member Variables -/
	// --------------------/

	/**
	 * Number of steps to use for blending.
	 */
	private int _blendingSteps;

	/**
	 * keeps track of state for field: _blendingSteps
	 */
	private boolean _has_blendingSteps;

	/**
	 * Error tolerance of the computations. Defaults to 0.025.
	 */
	private float _errorTolerance = 0.025f;

	/**
	 * keeps track of state for field: _errorTolerance
	 */
	private boolean _has_errorTolerance;

	/**
	 * The maximum number of iterations. Defaults to 15.
	 */
	private int _maxNumberOfIterations = 15;

	/**
	 * keeps track of state for field: _maxNumberOfIterations
	 */
	private boolean _has_maxNumberOfIterations;

	/**
	 * The type of interpolation to be used.
	 */
	private AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType _interpolationType;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AdjustQCoefficientSetComplexType() {
		// After construction, errorTolerance is 0.025 and maxNumberOfIterations is 15 from the
		// field initializers. blendingSteps is 0 and interpolationType is null. All has-flags are
		// false, so getters return these defaults while the has-methods report unset.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'blendingSteps'. The field 'blendingSteps' has
	 * the following description: Number of steps to use for blending.
	 * 
	 * @return the value of field 'BlendingSteps'.
	 */
	public int getBlendingSteps() {
		// Returns 0 until set, and hasBlendingSteps() is the only way to tell an explicit 0 from
		// the default.
		return this._blendingSteps;
	}

	/**
	 * Returns the value of field 'errorTolerance'. The field 'errorTolerance'
	 * has the following description: Error tolerance of the computations.
	 * Defaults to 0.025.
	 * 
	 * @return the value of field 'ErrorTolerance'.
	 */
	public float getErrorTolerance() {
		// Returns 0.025 until set. Do not infer from this value whether it came from
		// configuration.
		return this._errorTolerance;
	}

	/**
	 * Returns the value of field 'interpolationType'. The field
	 * 'interpolationType' has the following description: The type of
	 * interpolation to be used.
	 * 
	 * @return the value of field 'InterpolationType'.
	 */
	public nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType getInterpolationType() {
		// Null until setInterpolationType is called; there is no default.
		return this._interpolationType;
	}

	/**
	 * Returns the value of field 'maxNumberOfIterations'. The field
	 * 'maxNumberOfIterations' has the following description: The maximum number
	 * of iterations. Defaults to 15.
	 * 
	 * @return the value of field 'MaxNumberOfIterations'.
	 */
	public int getMaxNumberOfIterations() {
		return this._maxNumberOfIterations;
	}

	/**
	 * Method hasBlendingSteps
	 * 
	 * @return true if BlendingSteps has been set
	 */
	public boolean hasBlendingSteps() {
		return this._has_blendingSteps;
	}

	/**
	 * Method hasErrorTolerance
	 * 
	 * @return true if ErrorTolerance has been set
	 */
	public boolean hasErrorTolerance() {
		// The flag tracks calls, not values: setErrorTolerance(0.025f) makes this true even though
		// the value is unchanged.
		return this._has_errorTolerance;
	}

	/**
	 * Method hasMaxNumberOfIterations
	 * 
	 * @return true if MaxNumberOfIterations has been set
	 */
	public boolean hasMaxNumberOfIterations() {
		// Like hasErrorTolerance, this is true after any call to setMaxNumberOfIterations,
		// including setMaxNumberOfIterations(15).
		return this._has_maxNumberOfIterations;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid() {
		try {
			// Overrides the base class so validation runs on this subclass with its own fields.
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
	@Override
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'blendingSteps'. The field 'blendingSteps' has
	 * the following description: Number of steps to use for blending.
	 * 
	 * @param blendingSteps
	 *            the value of field 'blendingSteps'.
	 */
	public void setBlendingSteps(int blendingSteps) {
		this._blendingSteps = blendingSteps;
		// The flag is raised on every call and never cleared.
		this._has_blendingSteps = true;
	}

	/**
	 * Sets the value of field 'errorTolerance'. The field 'errorTolerance' has
	 * the following description: Error tolerance of the computations. Defaults
	 * to 0.025.
	 * 
	 * @param errorTolerance
	 *            the value of field 'errorTolerance'.
	 */
	public void setErrorTolerance(float errorTolerance) {
		this._errorTolerance = errorTolerance;
		// The default is overwritten together with the flag, so a later read cannot recover 0.025.
		this._has_errorTolerance = true;
	}

	/**
	 * Sets the value of field 'interpolationType'. The field
	 * 'interpolationType' has the following description: The type of
	 * interpolation to be used.
	 * 
	 * @param interpolationType
	 *            the value of field 'interpolationType'.
	 */
	public void setInterpolationType(
			nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType interpolationType) {
		this._interpolationType = interpolationType;
	}

	/**
	 * Sets the value of field 'maxNumberOfIterations'. The field
	 * 'maxNumberOfIterations' has the following description: The maximum number
	 * of iterations. Defaults to 15.
	 * 
	 * @param maxNumberOfIterations
	 *            the value of field 'maxNumberOfIterations'.
	 */
	public void setMaxNumberOfIterations(int maxNumberOfIterations) {
		this._maxNumberOfIterations = maxNumberOfIterations;
		// The flag is raised on every call and never cleared.
		this._has_maxNumberOfIterations = true;
	}

	/**
	 * Method unmarshalAdjustQCoefficientSetComplexType
	 * 
	 * @param reader
	 * @return the unmarshaled AdjustQCoefficientSetComplexType
	 */
	public static nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType unmarshalAdjustQCoefficientSetComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast relies on Castor returning an instance of the class passed to unmarshal.
		return (nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created per call; failures arrive only as the thrown
		// ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
