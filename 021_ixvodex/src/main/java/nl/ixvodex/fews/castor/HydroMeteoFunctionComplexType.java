package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * This element specifies a hydro meteorological function. 
 */
public class HydroMeteoFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType _function;

    /**
     * Object-typed fields have no presence flag, so null means not set.
     */
    private java.lang.String _userDefinedFunction;

    /**
     * Variable that contains user defined function for calculating
     * output timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available.
     * These have the same content as the input adapter on the
     * module instance that is used by this function.
     */
    private java.lang.String _inputVariableId;

    /**
     * Variable refering to variable id that contains user defined
     * function for calculating output timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available.
     * These have the same content as the input adapter on the
     * module instance that is used by this function.
     */
    private java.lang.String _outputVariableId;

    /**
     * If true, a rating curve is used
     */
    private boolean _useRatingCurve = false;

    /**
     * keeps track of state for field: _useRatingCurve
     */
    private boolean _has_useRatingCurve;

    /**
     * Id of the ratingCurve. Refers to an existing rating curve
     * from the locationSets file, see also locationSets/ratingCurve
     */
    private java.lang.String _ratingCurveId;

    /**
     * The rating curve type.
     * Type 1: Dischargecurve with location dependent increment.
     * Is used for input variable HD (Waterlevel), output variable
     * (Discharge).
     * Type 2: Dischargecurve with shared increment. This means
     * that the minimal increment of the input or output variable
     * should be used.
     * Type 3: Cumulative Rainfallcurve for lumped rainfall. For
     * lumped rainfall it is only possible to use a timeseries.
     * Type 4: Cumulative Rainfallcurve for gridded rainfall. For
     * gridded rainfall it is not possible to use a timeseries.
     * Type 5: Dischargecurve with unity increment. This means
     * that the increment should be 1.
     */
    private nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType _ratingCurveType;

    /**
     * If true, missing values will be ignored (just removed from
     * aggregate, temporal functions and assumed to be 0.0 in
     * subtraction, addition and multiplication functions). If
     * false, any missing value in the input series will cause the
     * corresponding missing value in the output series. If
     * ignoreMissings for variable events is false than variable
     * event specifications should overlap the corresponding
     * intervals in the timeseries. In any other case (missing
     * interval) missingValue will be returned.
     */
    private boolean _ignoreMissings = false;

    /**
     * keeps track of state for field: _ignoreMissings
     */
    private boolean _has_ignoreMissings;

    /**
     * Each primitive field is paired with a _has_ flag, because a float or boolean cannot be null.
     * An unset _minVolumeIncrement reads as 0.0f.
     */
    private float _minVolumeIncrement;

    /**
     * keeps track of state for field: _minVolumeIncrement
     */
    private boolean _has_minVolumeIncrement;

    /**
     * For seasonal rainfall event, specify rainfall event
     * parameter.
     */
    private nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType _rainfallEventParameter;

    /**
     * For seasonal rainfall event, specify rainfall event time.
     */
    private nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType _rainfallEventTime;

    /**
     * Single rainfall event (days without rainfall then do not
     * count for duration etc.)
     */
    private boolean _singleRainfallEvent = false;

    /**
     * keeps track of state for field: _singleRainfallEvent
     */
    private boolean _has_singleRainfallEvent;

    /**
     * Minimal duration of observed data before forecast starts.
     */
    private float _availableObservedValues;

    /**
     * keeps track of state for field: _availableObservedValues
     */
    private boolean _has_availableObservedValues;

    /**
     * Maximum gap allowed in observed data before forecast starts.
     */
    private float _observedValuesGap;

    /**
     * keeps track of state for field: _observedValuesGap
     */
    private boolean _has_observedValuesGap;

    /**
     * Flag to indicate whether (true) or not (false) the available
     * observed values should be consecutive.
     */
    private boolean _consecutiveObservedValues;

    /**
     * keeps track of state for field: _consecutiveObservedValues
     */
    private boolean _has_consecutiveObservedValues;

    /**
     * Id of the transformation to use This id refers to a
     * transformation in the locationSetFile.
     */
    private java.lang.String _transformationId;

    /**
     * Flag to indicate whether to reverse the transformation
     */
    private boolean _reverseTransformation;

    /**
     * keeps track of state for field: _reverseTransformation
     */
    private boolean _has_reverseTransformation;

    /**
     * _segments and _window stay null until their setters are called.
     */
    private nl.ixvodex.fews.castor.SegmentsComplexType _segments;

    /**
     * Parameters for specifying time window.
     * Start is specified with last.end. If RainfallEventTime is
     * previousRainfallEvent, end is start of nearest previous
     * rainfall event. If not, end is treeZeroTime.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _window;


      //----------------/
     //- Constructors -/
    //----------------/

    public HydroMeteoFunctionComplexType() 
     {
        // After construction, object fields are null, floats are 0.0f, booleans are false and
        // every _has_ flag is false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteAvailableObservedValues()
    {
        // Only the presence flag is cleared. getAvailableObservedValues still returns the last
        // value that was set.
        this._has_availableObservedValues= false;
    }

    public void deleteConsecutiveObservedValues()
    {
        // Clears the flag only. The getter keeps returning the last value that was set.
        this._has_consecutiveObservedValues= false;
    }

    public void deleteIgnoreMissings()
    {
        // Clears the flag only. getIgnoreMissings still returns the last value that was set.
        this._has_ignoreMissings= false;
    }

    public void deleteMinVolumeIncrement()
    {
        // Clears the flag only. The stored increment is kept and still returned by the getter.
        this._has_minVolumeIncrement= false;
    }

    public void deleteObservedValuesGap()
    {
        // Clears the flag only. getObservedValuesGap still returns the last value that was set.
        this._has_observedValuesGap= false;
    }

    public void deleteReverseTransformation()
    {
        // Clears the flag only. getReverseTransformation still returns the last value that was
        // set.
        this._has_reverseTransformation= false;
    }

    public void deleteSingleRainfallEvent()
    {
        // Clears the flag only. getSingleRainfallEvent still returns the last value that was set.
        this._has_singleRainfallEvent= false;
    }

    public void deleteUseRatingCurve()
    {
        // Clears the flag only. getUseRatingCurve still returns the last value that was set.
        this._has_useRatingCurve= false;
    }

    /**
     * Returns the value of field 'availableObservedValues'.
     * 
     * @return the value of field 'AvailableObservedValues'.
     */
    public float getAvailableObservedValues()
    {
        // Does not check the presence flag, so it returns 0.0f when never set. Use
        // hasAvailableObservedValues to tell an unset value from a real 0.0f.
        return this._availableObservedValues;
    }

    /**
     * Returns the value of field 'consecutiveObservedValues'.
     * 
     * @return the value of field 'ConsecutiveObservedValues'.
     */
    public boolean getConsecutiveObservedValues()
    {
        // This field has no initializer, so it reads false when never set.
        return this._consecutiveObservedValues;
    }

    /**
     * Returns the value of field 'function'.
     * 
     * @return the value of field 'Function'.
     */
    public nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType getFunction()
    {
        return this._function;
    }

    /**
     * Returns the value of field 'ignoreMissings'.
     * 
     * @return the value of field 'IgnoreMissings'.
     */
    public boolean getIgnoreMissings()
    {
        // Returns false when never set, which matches the field initializer. Only
        // hasIgnoreMissings shows whether false was given explicitly.
        return this._ignoreMissings;
    }

    /**
     * Returns the value of field 'inputVariableId'. The field
     * 'inputVariableId' has the following description: Variable
     * that contains user defined function for calculating output
     * timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available. These
     * have the same content as the input adapter on the module
     * instance that is used by this function.
     * 
     * @return the value of field 'InputVariableId'.
     */
    public java.lang.String getInputVariableId()
    {
        return this._inputVariableId;
    }

    /**
     * Returns the value of field 'minVolumeIncrement'.
     * 
     * @return the value of field 'MinVolumeIncrement'.
     */
    public float getMinVolumeIncrement()
    {
        // Returns 0.0f when never set, and the same value as an explicit 0.0f. Check
        // hasMinVolumeIncrement to tell them apart.
        return this._minVolumeIncrement;
    }

    /**
     * Returns the value of field 'observedValuesGap'.
     * 
     * @return the value of field 'ObservedValuesGap'.
     */
    public float getObservedValuesGap()
    {
        // Returns 0.0f when never set. Check hasObservedValuesGap first.
        return this._observedValuesGap;
    }

    /**
     * Returns the value of field 'outputVariableId'. The field
     * 'outputVariableId' has the following description: Variable
     * refering to variable id that contains user defined function
     * for calculating output timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available. These
     * have the same content as the input adapter on the module
     * instance that is used by this function.
     * 
     * @return the value of field 'OutputVariableId'.
     */
    public java.lang.String getOutputVariableId()
    {
        return this._outputVariableId;
    }

    /**
     * Returns the value of field 'rainfallEventParameter'.
     * 
     * @return the value of field 'RainfallEventParameter'.
     */
    public nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType getRainfallEventParameter()
    {
        return this._rainfallEventParameter;
    }

    /**
     * Returns the value of field 'rainfallEventTime'.
     * 
     * @return the value of field 'RainfallEventTime'.
     */
    public nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType getRainfallEventTime()
    {
        return this._rainfallEventTime;
    }

    /**
     * Returns the value of field 'ratingCurveId'. The field
     * 'ratingCurveId' has the following description: Id of the
     * ratingCurve. Refers to an existing rating curve from the
     * locationSets file, see also locationSets/ratingCurve
     * 
     * @return the value of field 'RatingCurveId'.
     */
    public java.lang.String getRatingCurveId()
    {
        return this._ratingCurveId;
    }

    /**
     * Returns the value of field 'ratingCurveType'. The field
     * 'ratingCurveType' has the following description: The rating
     * curve type.
     *  Type 1: Dischargecurve with location dependent increment.
     * Is used for input variable HD (Waterlevel), output variable
     * (Discharge).
     *  Type 2: Dischargecurve with shared increment. This means
     * that the minimal increment of the input or output variable
     * should be used.
     *  Type 3: Cumulative Rainfallcurve for lumped rainfall. For
     * lumped rainfall it is only possible to use a timeseries.
     *  Type 4: Cumulative Rainfallcurve for gridded rainfall. For
     * gridded rainfall it is not possible to use a timeseries.
     *  Type 5: Dischargecurve with unity increment. This means
     * that the increment should be 1.
     * 
     * @return the value of field 'RatingCurveType'.
     */
    public nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType getRatingCurveType()
    {
        return this._ratingCurveType;
    }

    /**
     * Returns the value of field 'reverseTransformation'. The
     * field 'reverseTransformation' has the following description:
     * Flag to indicate whether to reverse the transformation
     * 
     * @return the value of field 'ReverseTransformation'.
     */
    public boolean getReverseTransformation()
    {
        // Returns false when never set. Check hasReverseTransformation first.
        return this._reverseTransformation;
    }

    /**
     * Returns the value of field 'segments'.
     * 
     * @return the value of field 'Segments'.
     */
    public nl.ixvodex.fews.castor.SegmentsComplexType getSegments()
    {
        return this._segments;
    }

    /**
     * Returns the value of field 'singleRainfallEvent'.
     * 
     * @return the value of field 'SingleRainfallEvent'.
     */
    public boolean getSingleRainfallEvent()
    {
        // Returns false when never set, the same as an explicit false.
        return this._singleRainfallEvent;
    }

    /**
     * Returns the value of field 'transformationId'. The field
     * 'transformationId' has the following description: Id of the
     * transformation to use This id refers to a transformation in
     * the locationSetFile.
     * 
     * @return the value of field 'TransformationId'.
     */
    public java.lang.String getTransformationId()
    {
        return this._transformationId;
    }

    /**
     * Returns the value of field 'useRatingCurve'.
     * 
     * @return the value of field 'UseRatingCurve'.
     */
    public boolean getUseRatingCurve()
    {
        // Returns false when never set, the same as an explicit false. Check hasUseRatingCurve
        // first.
        return this._useRatingCurve;
    }

    /**
     * Returns the value of field 'userDefinedFunction'. The field
     * 'userDefinedFunction' has the following description:
     * Variable that contains user defined function for calculating
     * output timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available. These
     * have the same content as the input adapter on the module
     * instance that is used by this function.
     * 
     * @return the value of field 'UserDefinedFunction'.
     */
    public java.lang.String getUserDefinedFunction()
    {
        return this._userDefinedFunction;
    }

    /**
     * Returns the value of field 'window'. The field 'window' has
     * the following description: Parameters for specifying time
     * window.
     * Start is specified with last.end. If RainfallEventTime is
     * previousRainfallEvent, end is start of nearest previous
     * rainfall event. If not, end is treeZeroTime.
     * 
     * @return the value of field 'Window'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getWindow()
    {
        return this._window;
    }

    /**
     * Method hasAvailableObservedValues.
     * 
     * @return true if at least one AvailableObservedValues has
     * been added
     */
    public boolean hasAvailableObservedValues()
    {
        // True after any call to the setter, even one that sets 0.0f, and false again after
        // deleteAvailableObservedValues.
        return this._has_availableObservedValues;
    }

    /**
     * Method hasConsecutiveObservedValues.
     * 
     * @return true if at least one ConsecutiveObservedValues has
     * been added
     */
    public boolean hasConsecutiveObservedValues()
    {
        // True after any call to the setter, including setConsecutiveObservedValues(false).
        return this._has_consecutiveObservedValues;
    }

    /**
     * Method hasIgnoreMissings.
     * 
     * @return true if at least one IgnoreMissings has been added
     */
    public boolean hasIgnoreMissings()
    {
        // True after setIgnoreMissings(false) as well, even though the getter returns the same
        // false as when unset.
        return this._has_ignoreMissings;
    }

    /**
     * Method hasMinVolumeIncrement.
     * 
     * @return true if at least one MinVolumeIncrement has been
     * added
     */
    public boolean hasMinVolumeIncrement()
    {
        // True after any call to setMinVolumeIncrement, including one with 0.0f.
        return this._has_minVolumeIncrement;
    }

    /**
     * Method hasObservedValuesGap.
     * 
     * @return true if at least one ObservedValuesGap has been
     * added
     */
    public boolean hasObservedValuesGap()
    {
        // True after any call to setObservedValuesGap, including one with 0.0f.
        return this._has_observedValuesGap;
    }

    /**
     * Method hasReverseTransformation.
     * 
     * @return true if at least one ReverseTransformation has been
     * added
     */
    public boolean hasReverseTransformation()
    {
        // True after any call to setReverseTransformation, including one with false.
        return this._has_reverseTransformation;
    }

    /**
     * Method hasSingleRainfallEvent.
     * 
     * @return true if at least one SingleRainfallEvent has been
     * added
     */
    public boolean hasSingleRainfallEvent()
    {
        // True after any call to setSingleRainfallEvent, including one with false.
        return this._has_singleRainfallEvent;
    }

    /**
     * Method hasUseRatingCurve.
     * 
     * @return true if at least one UseRatingCurve has been added
     */
    public boolean hasUseRatingCurve()
    {
        // True after setUseRatingCurve(false) as well. For example, a fresh object returns false
        // here, but returns true once that call is made.
        return this._has_useRatingCurve;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false. Other exceptions reach the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Writes this object as XML through Castor's static marshaller. Errors surface as
        // MarshalException or ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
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
    public void setAvailableObservedValues(float availableObservedValues)
    {
        // The value is stored before the flag is raised. Any value, 0.0f included, marks the field
        // as present.
        this._availableObservedValues = availableObservedValues;
        this._has_availableObservedValues = true;
    }

    /**
     * Sets the value of field 'consecutiveObservedValues'.
     * 
     * @param consecutiveObservedValues the value of field
     * 'consecutiveObservedValues'.
     */
    public void setConsecutiveObservedValues(boolean consecutiveObservedValues)
    {
        // Any value, false included, marks the field as present.
        this._consecutiveObservedValues = consecutiveObservedValues;
        this._has_consecutiveObservedValues = true;
    }

    /**
     * Sets the value of field 'function'.
     * 
     * @param function the value of field 'function'.
     */
    public void setFunction(nl.ixvodex.fews.castor.types.HydroMeteoFunctionEnumStringType function)
    {
        // null leaves the function unset, since this field has no presence flag.
        this._function = function;
    }

    /**
     * Sets the value of field 'ignoreMissings'.
     * 
     * @param ignoreMissings the value of field 'ignoreMissings'.
     */
    public void setIgnoreMissings(boolean ignoreMissings)
    {
        // Setting false still marks the field as present.
        this._ignoreMissings = ignoreMissings;
        this._has_ignoreMissings = true;
    }

    /**
     * Sets the value of field 'inputVariableId'. The field
     * 'inputVariableId' has the following description: Variable
     * that contains user defined function for calculating output
     * timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available. These
     * have the same content as the input adapter on the module
     * instance that is used by this function.
     * 
     * @param inputVariableId the value of field 'inputVariableId'.
     */
    public void setInputVariableId(java.lang.String inputVariableId)
    {
        this._inputVariableId = inputVariableId;
    }

    /**
     * Sets the value of field 'minVolumeIncrement'.
     * 
     * @param minVolumeIncrement the value of field
     * 'minVolumeIncrement'.
     */
    public void setMinVolumeIncrement(float minVolumeIncrement)
    {
        // A value of 0.0f still marks the field as present.
        this._minVolumeIncrement = minVolumeIncrement;
        this._has_minVolumeIncrement = true;
    }

    /**
     * Sets the value of field 'observedValuesGap'.
     * 
     * @param observedValuesGap the value of field
     * 'observedValuesGap'.
     */
    public void setObservedValuesGap(float observedValuesGap)
    {
        // A value of 0.0f still marks the field as present.
        this._observedValuesGap = observedValuesGap;
        this._has_observedValuesGap = true;
    }

    /**
     * Sets the value of field 'outputVariableId'. The field
     * 'outputVariableId' has the following description: Variable
     * refering to variable id that contains user defined function
     * for calculating output timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available. These
     * have the same content as the input adapter on the module
     * instance that is used by this function.
     * 
     * @param outputVariableId the value of field 'outputVariableId
     * '.
     */
    public void setOutputVariableId(java.lang.String outputVariableId)
    {
        this._outputVariableId = outputVariableId;
    }

    /**
     * Sets the value of field 'rainfallEventParameter'.
     * 
     * @param rainfallEventParameter the value of field
     * 'rainfallEventParameter'.
     */
    public void setRainfallEventParameter(nl.ixvodex.fews.castor.types.RainfallEventParameterEnumStringType rainfallEventParameter)
    {
        this._rainfallEventParameter = rainfallEventParameter;
    }

    /**
     * Sets the value of field 'rainfallEventTime'.
     * 
     * @param rainfallEventTime the value of field
     * 'rainfallEventTime'.
     */
    public void setRainfallEventTime(nl.ixvodex.fews.castor.types.RainfallEventTimeEnumStringType rainfallEventTime)
    {
        this._rainfallEventTime = rainfallEventTime;
    }

    /**
     * Sets the value of field 'ratingCurveId'. The field
     * 'ratingCurveId' has the following description: Id of the
     * ratingCurve. Refers to an existing rating curve from the
     * locationSets file, see also locationSets/ratingCurve
     * 
     * @param ratingCurveId the value of field 'ratingCurveId'.
     */
    public void setRatingCurveId(java.lang.String ratingCurveId)
    {
        this._ratingCurveId = ratingCurveId;
    }

    /**
     * Sets the value of field 'ratingCurveType'. The field
     * 'ratingCurveType' has the following description: The rating
     * curve type.
     *  Type 1: Dischargecurve with location dependent increment.
     * Is used for input variable HD (Waterlevel), output variable
     * (Discharge).
     *  Type 2: Dischargecurve with shared increment. This means
     * that the minimal increment of the input or output variable
     * should be used.
     *  Type 3: Cumulative Rainfallcurve for lumped rainfall. For
     * lumped rainfall it is only possible to use a timeseries.
     *  Type 4: Cumulative Rainfallcurve for gridded rainfall. For
     * gridded rainfall it is not possible to use a timeseries.
     *  Type 5: Dischargecurve with unity increment. This means
     * that the increment should be 1.
     * 
     * @param ratingCurveType the value of field 'ratingCurveType'.
     */
    public void setRatingCurveType(nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType ratingCurveType)
    {
        this._ratingCurveType = ratingCurveType;
    }

    /**
     * Sets the value of field 'reverseTransformation'. The field
     * 'reverseTransformation' has the following description: Flag
     * to indicate whether to reverse the transformation
     * 
     * @param reverseTransformation the value of field
     * 'reverseTransformation'.
     */
    public void setReverseTransformation(boolean reverseTransformation)
    {
        // Setting false still marks the field as present.
        this._reverseTransformation = reverseTransformation;
        this._has_reverseTransformation = true;
    }

    /**
     * Sets the value of field 'segments'.
     * 
     * @param segments the value of field 'segments'.
     */
    public void setSegments(nl.ixvodex.fews.castor.SegmentsComplexType segments)
    {
        this._segments = segments;
    }

    /**
     * Sets the value of field 'singleRainfallEvent'.
     * 
     * @param singleRainfallEvent the value of field
     * 'singleRainfallEvent'.
     */
    public void setSingleRainfallEvent(boolean singleRainfallEvent)
    {
        // Setting false still marks the field as present.
        this._singleRainfallEvent = singleRainfallEvent;
        this._has_singleRainfallEvent = true;
    }

    /**
     * Sets the value of field 'transformationId'. The field
     * 'transformationId' has the following description: Id of the
     * transformation to use This id refers to a transformation in
     * the locationSetFile.
     * 
     * @param transformationId the value of field 'transformationId
     * '.
     */
    public void setTransformationId(java.lang.String transformationId)
    {
        this._transformationId = transformationId;
    }

    /**
     * Sets the value of field 'useRatingCurve'.
     * 
     * @param useRatingCurve the value of field 'useRatingCurve'.
     */
    public void setUseRatingCurve(boolean useRatingCurve)
    {
        // Setting false still marks the field as present.
        this._useRatingCurve = useRatingCurve;
        this._has_useRatingCurve = true;
    }

    /**
     * Sets the value of field 'userDefinedFunction'. The field
     * 'userDefinedFunction' has the following description:
     * Variable that contains user defined function for calculating
     * output timeseries.
     * Should have the observed behaviour of the function. In
     * Javascript.
     * The inputVariable should be used as input and the
     * 'outputVariable' should be used as output for the javascript
     * code. Furthermore the out variables 'moduleInstanceId',
     * 'timeZero', 'startTime', 'endTime', 'startDate', 'endDate',
     * 'timeStep', 'logOperation and 'logFile' are available. These
     * have the same content as the input adapter on the module
     * instance that is used by this function.
     * 
     * @param userDefinedFunction the value of field
     * 'userDefinedFunction'.
     */
    public void setUserDefinedFunction(java.lang.String userDefinedFunction)
    {
        this._userDefinedFunction = userDefinedFunction;
    }

    /**
     * Sets the value of field 'window'. The field 'window' has the
     * following description: Parameters for specifying time window.
     * Start is specified with last.end. If RainfallEventTime is
     * previousRainfallEvent, end is start of nearest previous
     * rainfall event. If not, end is treeZeroTime.
     * 
     * @param window the value of field 'window'.
     */
    public void setWindow(nl.ixvodex.fews.castor.TimeSpanComplexType window)
    {
        this._window = window;
    }

    public static nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType unmarshalHydroMeteoFunctionComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast relies on the unmarshaller building an instance of the class passed to it.
        return (nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.HydroMeteoFunctionComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is made on every call. It throws ValidationException when a constraint
        // of the class descriptor fails.
        validator.validate(this);
    }

}
