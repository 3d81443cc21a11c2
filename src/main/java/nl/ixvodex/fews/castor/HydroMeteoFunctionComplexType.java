package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType;
import nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType;
import nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Castor-bound definition of a hydro-meteorological function.
 */
public class HydroMeteoFunctionComplexType implements Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private HydroMeteoFunctionEnumStringType _function;

	/**
	 * Object-typed fields have no presence flag. Null means the attribute is absent, and the same
	 * holds for the enum and id fields.
	 */
	private String _userDefinedFunction;

	/**
	 * Identifier of the input variable.
	 */
	private String _inputVariableId;

	/**
	 * Identifier of the output variable.
	 */
	private String _outputVariableId;

	/**
	 * A primitive attribute cannot be null, so each one is paired with a _has_ flag. When unset,
	 * this field still reads as false. Only hasUseRatingCurve() tells an absent attribute from an
	 * explicit false.
	 */
	private boolean _useRatingCurve = false;

	/**
	 * keeps track of state for field: _useRatingCurve
	 */
	private boolean _has_useRatingCurve;

	/**
	 * Identifier of the rating curve.
	 */
	private String _ratingCurveId;

	private RatingCurveTypeEnumStringType _ratingCurveType;

	/**
	 * Option to ignore missing values.
	 */
	private boolean _ignoreMissings = false;

	/**
	 * keeps track of state for field: _ignoreMissings
	 */
	private boolean _has_ignoreMissings;

	/**
	 * When unset, this reads as 0.0f. A configured zero and a missing attribute look the same
	 * unless hasMinVolumeIncrement() is checked.
	 */
	private float _minVolumeIncrement;

	/**
	 * keeps track of state for field: _minVolumeIncrement
	 */
	private boolean _has_minVolumeIncrement;

	private RainfallEventParameterEnumStringType _rainfallEventParameter;

	private RainfallEventTimeEnumStringType _rainfallEventTime;

	private boolean _singleRainfallEvent = false;

	/**
	 * keeps track of state for field: _singleRainfallEvent
	 */
	private boolean _has_singleRainfallEvent;

	private float _availableObservedValues;

	/**
	 * keeps track of state for field: _availableObservedValues
	 */
	private boolean _has_availableObservedValues;

	private float _observedValuesGap;

	/**
	 * keeps track of state for field: _observedValuesGap
	 */
	private boolean _has_observedValuesGap;

	/**
	 * This field has no initializer, but Java defaults it to false. It behaves like the explicitly
	 * initialized booleans above.
	 */
	private boolean _consecutiveObservedValues;

	/**
	 * keeps track of state for field: _consecutiveObservedValues
	 */
	private boolean _has_consecutiveObservedValues;

	/**
	 * Identifier associated to this transformation
	 */
	private String _transformationId;

	private boolean _reverseTransformation;

	/**
	 * keeps track of state for field: _reverseTransformation
	 */
	private boolean _has_reverseTransformation;

	/**
	 * List of segments.
	 */
	private SegmentsComplexType _segments;

	/**
	 * Like segments, this is mapped as a child element rather than an attribute. It is null when
	 * the element is absent.
	 */
	private TimeSpanComplexType _window;


	//----------------/
	//- Constructors -/
	//----------------/

	public HydroMeteoFunctionComplexType() {
		super();
	}


	//-----------/
	//- Methods -/
	//-----------/

	public void deleteAvailableObservedValues() {
		// Only the presence flag is cleared. The stored value stays, so
		// getAvailableObservedValues() keeps returning the last value set. Callers must check
		// hasAvailableObservedValues() before trusting it. Every delete method below follows this
		// rule.
		this._has_availableObservedValues= false;
	}

	public void deleteConsecutiveObservedValues() {
		this._has_consecutiveObservedValues= false;
	}

	public void deleteIgnoreMissings() {
		this._has_ignoreMissings= false;
	}

	public void deleteMinVolumeIncrement() {
		this._has_minVolumeIncrement= false;
	}

	public void deleteObservedValuesGap() {
		this._has_observedValuesGap= false;
	}

	public void deleteReverseTransformation() {
		this._has_reverseTransformation= false;
	}

	public void deleteSingleRainfallEvent() {
		this._has_singleRainfallEvent= false;
	}

	public void deleteUseRatingCurve() {
		this._has_useRatingCurve= false;
	}

	/**
	 * Returns the value of field 'availableObservedValues'.
	 * 
	 * @return the value of field 'availableObservedValues'.
	 */
	public float getAvailableObservedValues()
	{
		// The getter never consults the presence flag. It returns 0.0f before any set, and the
		// last value after a delete.
		return this._availableObservedValues;
	}

	/**
	 * Returns the value of field 'consecutiveObservedValues'.
	 * 
	 * @return the value of field 'consecutiveObservedValues'.
	 */
	public boolean getConsecutiveObservedValues()
	{
		return this._consecutiveObservedValues;
	}

	/**
	 * Returns the value of field 'function'.
	 * 
	 * @return the value of field 'function'.
	 */
	public HydroMeteoFunctionEnumStringType getFunction()
	{
		return this._function;
	}

	/**
	 * Returns the value of field 'ignoreMissings'.
	 * 
	 * @return the value of field 'ignoreMissings'.
	 */
	public boolean getIgnoreMissings()
	{
		return this._ignoreMissings;
	}

	/**
	 * Returns the value of field 'inputVariableId'.
	 * 
	 * @return the value of field 'inputVariableId'.
	 */
	public String getInputVariableId()
	{
		return this._inputVariableId;
	}

	/**
	 * Returns the value of field 'minVolumeIncrement'.
	 * 
	 * @return the value of field 'minVolumeIncrement'.
	 */
	public float getMinVolumeIncrement()
	{
		return this._minVolumeIncrement;
	}

	/**
	 * Returns the value of field 'observedValuesGap'.
	 * 
	 * @return the value of field 'observedValuesGap'.
	 */
	public float getObservedValuesGap()
	{
		return this._observedValuesGap;
	}

	/**
	 * Returns the value of field 'outputVariableId'.
	 * 
	 * @return the value of field 'outputVariableId'.
	 */
	public String getOutputVariableId()
	{
		return this._outputVariableId;
	}

	/**
	 * Returns the value of field 'rainfallEventParameter'.
	 * 
	 * @return the value of field 'rainfallEventParameter'.
	 */
	public RainfallEventParameterEnumStringType getRainfallEventParameter()
	{
		return this._rainfallEventParameter;
	}

	/**
	 * Returns the value of field 'rainfallEventTime'.
	 * 
	 * @return the value of field 'rainfallEventTime'.
	 */
	public RainfallEventTimeEnumStringType getRainfallEventTime()
	{
		return this._rainfallEventTime;
	}

	/**
	 * Returns the value of field 'ratingCurveId'.
	 * 
	 * @return the value of field 'ratingCurveId'.
	 */
	public String getRatingCurveId()
	{
		return this._ratingCurveId;
	}

	/**
	 * Returns the value of field 'ratingCurveType'.
	 * 
	 * @return the value of field 'ratingCurveType'.
	 */
	public RatingCurveTypeEnumStringType getRatingCurveType()
	{
		return this._ratingCurveType;
	}

	/**
	 * Returns the value of field 'reverseTransformation'.
	 * 
	 * @return the value of field 'reverseTransformation'.
	 */
	public boolean getReverseTransformation()
	{
		return this._reverseTransformation;
	}

	/**
	 * Returns the value of field 'segments'.
	 * 
	 * @return the value of field 'segments'.
	 */
	public SegmentsComplexType getSegments()
	{
		return this._segments;
	}

	/**
	 * Returns the value of field 'singleRainfallEvent'.
	 * 
	 * @return the value of field 'singleRainfallEvent'.
	 */
	public boolean getSingleRainfallEvent()
	{
		return this._singleRainfallEvent;
	}

	/**
	 * Returns the value of field 'transformationId'.
	 * 
	 * @return the value of field 'transformationId'.
	 */
	public String getTransformationId()
	{
		return this._transformationId;
	}

	/**
	 * Returns the value of field 'useRatingCurve'.
	 * 
	 * @return the value of field 'useRatingCurve'.
	 */
	public boolean getUseRatingCurve()
	{
		// This returns false both when the attribute was never set and when it was deleted after
		// being true.
		return this._useRatingCurve;
	}

	/**
	 * Returns the value of field 'userDefinedFunction'.
	 * 
	 * @return the value of field 'userDefinedFunction'.
	 */
	public String getUserDefinedFunction()
	{
		return this._userDefinedFunction;
	}

	/**
	 * Returns the value of field 'window'.
	 * 
	 * @return the value of field 'window'.
	 */
	public TimeSpanComplexType getWindow()
	{
		return this._window;
	}

	/**
	 * Method hasAvailableObservedValues.
	 * 
	 * @return true if field 'availableObservedValues' has been set
	 */
	public boolean hasAvailableObservedValues()
	{
		return this._has_availableObservedValues;
	}

	/**
	 * Method hasConsecutiveObservedValues.
	 * 
	 * @return true if field 'consecutiveObservedValues' has been set
	 */
	public boolean hasConsecutiveObservedValues()
	{
		return this._has_consecutiveObservedValues;
	}

	/**
	 * Method hasIgnoreMissings.
	 * 
	 * @return true if field 'ignoreMissings' has been set
	 */
	public boolean hasIgnoreMissings()
	{
		return this._has_ignoreMissings;
	}

	/**
	 * Method hasMinVolumeIncrement.
	 * 
	 * @return true if field 'minVolumeIncrement' has been set
	 */
	public boolean hasMinVolumeIncrement()
	{
		return this._has_minVolumeIncrement;
	}

	/**
	 * Method hasObservedValuesGap.
	 * 
	 * @return true if field 'observedValuesGap' has been set
	 */
	public boolean hasObservedValuesGap()
	{
		return this._has_observedValuesGap;
	}

	/**
	 * Method hasReverseTransformation.
	 * 
	 * @return true if field 'reverseTransformation' has been set
	 */
	public boolean hasReverseTransformation()
	{
		return this._has_reverseTransformation;
	}

	/**
	 * Method hasSingleRainfallEvent.
	 * 
	 * @return true if field 'singleRainfallEvent' has been set
	 */
	public boolean hasSingleRainfallEvent()
	{
		return this._has_singleRainfallEvent;
	}

	/**
	 * Method hasUseRatingCurve.
	 * 
	 * @return true if field 'useRatingCurve' has been set
	 */
	public boolean hasUseRatingCurve()
	{
		return this._has_useRatingCurve;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// The ValidationException is caught and only false is returned, so the reason is lost.
		// Call validate() directly when the message is needed.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * Marshals this object to the given writer.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException when
	 * objects within the graph are not valid according to the XML
	 * schema
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid according to the schema
	 */
	public void marshal(final Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The static Marshaller finds this type's descriptor class by name. Castor validates by
		// default before writing, which is why ValidationException is declared.
		Marshaller.marshal(this, out);
	}

	/**
	 * Marshals this object to the given content handler.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshalling
	 * @throws org.exolab.castor.xml.MarshalException when
	 * objects within the graph are not valid according to the XML
	 * schema
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid according to the schema
	 */
	public void marshal(final ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'availableObservedValues'.
	 * 
	 * @param availableObservedValues the value of field
	 * 'availableObservedValues'.
	 */
	public void setAvailableObservedValues(final float availableObservedValues)
	{
		this._availableObservedValues = availableObservedValues;
		// Any value marks the field present, even false or 0.0f. After this call,
		// hasAvailableObservedValues() is true whatever value was passed.
		this._has_availableObservedValues = true;
	}

	/**
	 * Sets the value of field 'consecutiveObservedValues'.
	 * 
	 * @param consecutiveObservedValues the value of field
	 * 'consecutiveObservedValues'.
	 */
	public void setConsecutiveObservedValues(final boolean consecutiveObservedValues)
	{
		this._consecutiveObservedValues = consecutiveObservedValues;
		this._has_consecutiveObservedValues = true;
	}

	/**
	 * Sets the value of field 'function'.
	 * 
	 * @param function the value of field 'function'.
	 */
	public void setFunction(final HydroMeteoFunctionEnumStringType function)
	{
		// Null is accepted and leaves the attribute absent. There is no flag to clear for object
		// fields.
		this._function = function;
	}

	/**
	 * Sets the value of field 'ignoreMissings'. The field
	 * 'ignoreMissings' has the following description: Option to
	 * ignore missing values.
	 * 
	 * @param ignoreMissings the value of field 'ignoreMissings'.
	 */
	public void setIgnoreMissings(final boolean ignoreMissings)
	{
		this._ignoreMissings = ignoreMissings;
		this._has_ignoreMissings = true;
	}

	/**
	 * Sets the value of field 'inputVariableId'. The field
	 * 'inputVariableId' has the following description: Identifier of
	 * the input variable.
	 * 
	 * @param inputVariableId the value of field 'inputVariableId'.
	 */
	public void setInputVariableId(final String inputVariableId)
	{
		this._inputVariableId = inputVariableId;
	}

	/**
	 * Sets the value of field 'minVolumeIncrement'.
	 * 
	 * @param minVolumeIncrement the value of field
	 * 'minVolumeIncrement'.
	 */
	public void setMinVolumeIncrement(final float minVolumeIncrement)
	{
		this._minVolumeIncrement = minVolumeIncrement;
		this._has_minVolumeIncrement = true;
	}

	/**
	 * Sets the value of field 'observedValuesGap'.
	 * 
	 * @param observedValuesGap the value of field
	 * 'observedValuesGap'.
	 */
	public void setObservedValuesGap(final float observedValuesGap)
	{
		this._observedValuesGap = observedValuesGap;
		this._has_observedValuesGap = true;
	}

	/**
	 * Sets the value of field 'outputVariableId'. The field
	 * 'outputVariableId' has the following description: Identifier
	 * of the output variable.
	 * 
	 * @param outputVariableId the value of field
	 * 'outputVariableId'.
	 */
	public void setOutputVariableId(final String outputVariableId)
	{
		this._outputVariableId = outputVariableId;
	}

	/**
	 * Sets the value of field 'rainfallEventParameter'.
	 * 
	 * @param rainfallEventParameter the value of field
	 * 'rainfallEventParameter'.
	 */
	public void setRainfallEventParameter(final RainfallEventParameterEnumStringType rainfallEventParameter)
	{
		this._rainfallEventParameter = rainfallEventParameter;
	}

	/**
	 * Sets the value of field 'rainfallEventTime'.
	 * 
	 * @param rainfallEventTime the value of field
	 * 'rainfallEventTime'.
	 */
	public void setRainfallEventTime(final RainfallEventTimeEnumStringType rainfallEventTime)
	{
		this._rainfallEventTime = rainfallEventTime;
	}

	/**
	 * Sets the value of field 'ratingCurveId'. The field
	 * 'ratingCurveId' has the following description: Identifier of
	 * the rating curve.
	 * 
	 * @param ratingCurveId the value of field 'ratingCurveId'.
	 */
	public void setRatingCurveId(final String ratingCurveId)
	{
		this._ratingCurveId = ratingCurveId;
	}

	/**
	 * Sets the value of field 'ratingCurveType'.
	 * 
	 * @param ratingCurveType the value of field 'ratingCurveType'.
	 */
	public void setRatingCurveType(final RatingCurveTypeEnumStringType ratingCurveType)
	{
		this._ratingCurveType = ratingCurveType;
	}

	/**
	 * Sets the value of field 'reverseTransformation'.
	 * 
	 * @param reverseTransformation the value of field
	 * 'reverseTransformation'.
	 */
	public void setReverseTransformation(final boolean reverseTransformation)
	{
		this._reverseTransformation = reverseTransformation;
		this._has_reverseTransformation = true;
	}

	/**
	 * Sets the value of field 'segments'. The field 'segments' has
	 * the following description: List of segments.
	 * 
	 * @param segments the value of field 'segments'.
	 */
	public void setSegments(final SegmentsComplexType segments)
	{
		this._segments = segments;
	}

	/**
	 * Sets the value of field 'singleRainfallEvent'.
	 * 
	 * @param singleRainfallEvent the value of field
	 * 'singleRainfallEvent'.
	 */
	public void setSingleRainfallEvent(final boolean singleRainfallEvent)
	{
		this._singleRainfallEvent = singleRainfallEvent;
		this._has_singleRainfallEvent = true;
	}

	/**
	 * Sets the value of field 'transformationId'. The field
	 * 'transformationId' has the following description: Identifier
	 * associated to this transformation
	 * 
	 * @param transformationId the value of field
	 * 'transformationId'.
	 */
	public void setTransformationId(final String transformationId)
	{
		this._transformationId = transformationId;
	}

	/**
	 * Sets the value of field 'useRatingCurve'.
	 * 
	 * @param useRatingCurve the value of field 'useRatingCurve'.
	 */
	public void setUseRatingCurve(final boolean useRatingCurve)
	{
		this._useRatingCurve = useRatingCurve;
		this._has_useRatingCurve = true;
	}

	/**
	 * Sets the value of field 'userDefinedFunction'.
	 * 
	 * @param userDefinedFunction the value of field
	 * 'userDefinedFunction'.
	 */
	public void setUserDefinedFunction(final String userDefinedFunction)
	{
		this._userDefinedFunction = userDefinedFunction;
	}

	/**
	 * Sets the value of field 'window'.
	 * 
	 * @param window the value of field 'window'.
	 */
	public void setWindow(final TimeSpanComplexType window)
	{
		this._window = window;
	}

	/**
	 * Method unmarshalHydroMeteoFunctionComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid according to the schema
	 * @return the unmarshaled
	 * HydroMeteoFunctionComplexType
	 */
	public static HydroMeteoFunctionComplexType unmarshalHydroMeteoFunctionComplexType(final Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The target class is passed to Unmarshaller, so the returned object is of that class and
		// the cast holds.
		return (HydroMeteoFunctionComplexType) Unmarshaller.unmarshal(HydroMeteoFunctionComplexType.class, reader);
	}

	/**
	 * Validates this object against the schema.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is created on each call. It walks this object using the field validators
		// registered in HydroMeteoFunctionComplexTypeDescriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
