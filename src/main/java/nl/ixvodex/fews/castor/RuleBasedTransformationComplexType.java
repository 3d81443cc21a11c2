package nl.ixvodex.fews.castor;

/**
 * Should be used for input/output to piscesFilter and piscesImexport
 */
@SuppressWarnings("all")
public class RuleBasedTransformationComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Rule
     */
    private nl.ixvodex.fews.castor.types.RuleEnumStringType _rule;

    /**
     * User defined function, should be a valid FEWS function
     * which has data hierarchy index as first item, entire
     * argument is used as a template and the data hierarchy index
     * as third item. e.g.
     * UDF(#INPUT{GCC_INTERNAL;DISCHARGE;1};#INPUT{GCC_INTERNAL;REGULATED;1};#DHIV{GCC_DISCHARGE;1-2})
     * Allowed functions: UDF, ValidatorUins,
     * ValidatorIntervals, Interpolate
     */
    private java.lang.String _userDefinedFunction;

    /**
     * Id of variable which contains piscesvalues
     */
    private java.lang.String _inputVariableId;

    /**
     * Id of variable which contains the
     * result of the min/max/avg function of piscesvalues for
     * each time series. Must be in the output configfile.
     */
    private java.lang.String _outputVariableId;

    /**
     * Constant used in min/max/avg functions
     */
    private float _constant;

    /**
     * keeps track of state for field:
     * _constant
     */
    private boolean _has_constant;

    /**
     * Method used to determine the DataHierarchyIndex to use
     * when selecting pisces val (closest is recommended)
     */
    private nl.ixvodex.fews.castor.types.HierarchyMethodEnumStringType _hierarchyMethod;

    /**
     * offset to the nearest piscesdate in the format ((-|\+|0)[
     * ]*\d[ ]*[mMhHduUwW][
     * ]*(\;(-|\+|0)[ ]*\d[ ]*[mMhHduUwW])*)?
     */
    private java.lang.String _timeShiftValues;

    /**
     * Reference to compare the data hierarchy
     * index value against. #OD{locationIds;startDate;endDate}
     * returns the end date as a reference point
     */
    private java.lang.String _timeDifferenceReference;

    /**
     * Direction in which to perform the
     * timeseries lookup. upstream means only consider previous
     * (upstream) location in the data hierarchy
     */
    private nl.ixvodex.fews.castor.types.LookupDirectionEnumStringType _lookupDirection;

    /**
     * Id of variable which is to receive the data
     * hierarchy index of data hierarchy index that is used to
     * select the values within a segment.
     */
    private java.lang.String _dataHierarchyIndexOutputVariableId;

    /**
     * Comma separated parameter ids of parameters which will be
     * in the output variable, and must be in the output configfile.
     * Note: the selection is on the data hierarchy index
     * variable, therefore all params must exist in all times
     * series (with data) in the data hierarchy.
     */
    private nl.ixvodex.fews.castor.SegmentsComplexType _segments;

    /**
     * Maximum allowed gap in PiscesDate values in time, this is
     * used to create segments of data. e.g. this is needed when
     * the input parameters are part of an on/off switched pump.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxGapLength;

    /**
     * period relative to the sample date in which to sample (set
     * to 0/0 if only looking for exactly the sample date)
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _sampleWindow;

    /**
     * Function (file) to apply on the coefficients
     */
    private nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType _coefficients;


      //----------------/
     //- Constructors -/
    //----------------/

    public RuleBasedTransformationComplexType() {
        // After construction every reference field is null, _constant is 0.0 and _has_constant is
        // false. Each getter returns null until its setter has been called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteConstant(
    ) {
        // Only the presence flag is cleared. _constant keeps its old value, so getConstant still
        // returns it. Callers must check hasConstant before trusting the number.
        this._has_constant= false;
    }

    /**
     * Returns the value of field 'coefficients'. The field
     * 'coefficients' has the following description: Function
     * (file) to apply on the coefficients
     * 
     * @return the value of field 'Coefficients'.
     */
    public nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType getCoefficients(
    ) {
        return this._coefficients;
    }

    /**
     * Returns the value of field 'constant'. The field 'constant'
     * has the following description: Constant used in min/max/avg
     * functions
     * 
     * @return the value of field 'Constant'.
     */
    public float getConstant(
    ) {
        // This value is meaningful only when hasConstant is true. Before any setConstant call it
        // is the float default 0.0, which cannot be told apart from an explicit 0.0 without the
        // flag.
        return this._constant;
    }

    /**
     * Returns the value of field
     * 'dataHierarchyIndexOutputVariableId'. The field
     * 'dataHierarchyIndexOutputVariableId' has the following
     * description: Id of variable which is to receive the data
     * hierarchy index of data hierarchy index that is used to
     * select the values within a segment.
     * 
     * @return the value of field 'DataHierarchyIndexOutputVariableId'.
     */
    public java.lang.String getDataHierarchyIndexOutputVariableId(
    ) {
        return this._dataHierarchyIndexOutputVariableId;
    }

    /**
     * Returns the value of field 'hierarchyMethod'. The field
     * 'hierarchyMethod' has the following description: Method
     * used to determine the DataHierarchyIndex to use when
     * selecting pisces val (closest is recommended)
     * 
     * @return the value of field 'HierarchyMethod'.
     */
    public nl.ixvodex.fews.castor.types.HierarchyMethodEnumStringType getHierarchyMethod(
    ) {
        return this._hierarchyMethod;
    }

    /**
     * Returns the value of field 'inputVariableId'. The field
     * 'inputVariableId' has the following description: Id of
     * variable which contains piscesvalues
     * 
     * @return the value of field 'InputVariableId'.
     */
    public java.lang.String getInputVariableId(
    ) {
        return this._inputVariableId;
    }

    /**
     * Returns the value of field 'lookupDirection'. The field
     * 'lookupDirection' has the following description: Direction
     * in which to perform the timeseries lookup. upstream means
     * only consider previous (upstream) location in the data
     * hierarchy
     * 
     * @return the value of field 'LookupDirection'.
     */
    public nl.ixvodex.fews.castor.types.LookupDirectionEnumStringType getLookupDirection(
    ) {
        return this._lookupDirection;
    }

    /**
     * Returns the value of field 'maxGapLength'. The field
     * 'maxGapLength' has the following description: Maximum
     * allowed gap in PiscesDate values in time, this is used to
     * create segments of data. e.g. this is needed when the input
     * parameters are part of an on/off switched pump.
     * 
     * @return the value of field 'MaxGapLength'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxGapLength(
    ) {
        return this._maxGapLength;
    }

    /**
     * Returns the value of field 'outputVariableId'. The field
     * 'outputVariableId' has the following description: Id of
     * variable which contains the result of the min/max/avg
     * function of piscesvalues for each time series. Must be in
     * the output configfile.
     * 
     * @return the value of field 'OutputVariableId'.
     */
    public java.lang.String getOutputVariableId(
    ) {
        return this._outputVariableId;
    }

    /**
     * Returns the value of field 'rule'. The field 'rule' has the
     * following description: Rule
     * 
     * @return the value of field 'Rule'.
     */
    public nl.ixvodex.fews.castor.types.RuleEnumStringType getRule(
    ) {
        return this._rule;
    }

    /**
     * Returns the value of field 'sampleWindow'. The field
     * 'sampleWindow' has the following description: period
     * relative to the sample date in which to sample (set to 0/0
     * if only looking for exactly the sample date)
     * 
     * @return the value of field 'SampleWindow'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getSampleWindow(
    ) {
        return this._sampleWindow;
    }

    /**
     * Returns the value of field 'segments'. The field 'segments'
     * has the following description: Comma separated parameter
     * ids of parameters which will be in the output variable, and
     * must be in the output configfile. Note: the selection is on
     * the data hierarchy index variable, therefore all params must
     * exist in all times series (with data) in the data
     * hierarchy.
     * 
     * @return the value of field 'Segments'.
     */
    public nl.ixvodex.fews.castor.SegmentsComplexType getSegments(
    ) {
        return this._segments;
    }

    /**
     * Returns the value of field 'timeDifferenceReference'. The
     * field 'timeDifferenceReference' has the following
     * description: Reference to compare the data hierarchy index
     * value against. #OD{locationIds;startDate;endDate} returns
     * the end date as a reference point
     * 
     * @return the value of field 'TimeDifferenceReference'.
     */
    public java.lang.String getTimeDifferenceReference(
    ) {
        return this._timeDifferenceReference;
    }

    /**
     * Returns the value of field 'timeShiftValues'. The field
     * 'timeShiftValues' has the following description: offset to
     * the nearest piscesdate in the format
     * (-|\+|0)[ ]*\d[ ]*[mMhHduUwW][
     * ]*(\;(-|\+|0)[ ]*\d[ ]*[mMhHduUwW])*)?
     * 
     * @return the value of field 'TimeShiftValues'.
     */
    public java.lang.String getTimeShiftValues(
    ) {
        return this._timeShiftValues;
    }

    /**
     * Returns the value of field 'userDefinedFunction'. The field
     * 'userDefinedFunction' has the following description: User
     * defined function, should be a valid FEWS function which has
     * data hierarchy index as first item, entire argument is used
     * as a template and the data hierarchy index as third item.
     * e.g.
     * UDF(#INPUT{GCC_INTERNAL;DISCHARGE;1};#INPUT{GCC_INTERNAL
     * ;REGULATED;1};#DHIV{GCC_DISCHARGE;1-2}) Allowed functions:
     * UDF, ValidatorUins, ValidatorIntervals, Interpolate
     * 
     * @return the value of field 'UserDefinedFunction'.
     */
    public java.lang.String getUserDefinedFunction(
    ) {
        return this._userDefinedFunction;
    }

    /**
     * Method hasConstant.
     * 
     * @return true if at least one Constant has been added
     */
    public boolean hasConstant(
    ) {
        // The flag is false on a new instance, true after setConstant, and false again after
        // deleteConstant. It says whether a value is set, not how many.
        return this._has_constant;
    }

    /**
     * A ValidationException becomes false and its message is dropped. Call validate directly when
     * the reason is needed. Exceptions of other types are not caught here.
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The signature declares ValidationException, so an instance that breaks the schema rules
        // can stop marshalling before anything useful is written to out.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This is the SAX variant. Events go to the given handler instead of to a character
        // stream.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'coefficients'. The field
     * 'coefficients' has the following description: Function
     * (file) to apply on the coefficients
     * 
     * @param coefficients the value of field 'coefficients'.
     */
    public void setCoefficients(
            final nl.ixvodex.fews.castor.RuleBasedCoefficientPerFunctionComplexType coefficients) {
        // The object is stored by reference, with no copy. Later changes to the passed
        // coefficients object show up through the getter and in the marshalled output.
        this._coefficients = coefficients;
    }

    /**
     * Sets the value of field 'constant'. The field 'constant'
     * has the following description: Constant used in min/max/avg
     * functions
     * 
     * @param constant the value of field 'constant'.
     */
    public void setConstant(
            final float constant) {
        // The value is written before the flag. Setting the flag alone would report a present
        // constant that still holds the stale or default value.
        this._constant = constant;
        this._has_constant = true;
    }

    /**
     * Sets the value of field 'dataHierarchyIndexOutputVariableId'.
     * The field 'dataHierarchyIndexOutputVariableId' has the
     * following description: Id of variable which is to receive
     * the data hierarchy index of data hierarchy index that is
     * used to select the values within a segment.
     * 
     * @param dataHierarchyIndexOutputVariableId the value of field
     * 'dataHierarchyIndexOutputVariableId'.
     */
    public void setDataHierarchyIndexOutputVariableId(
            final java.lang.String dataHierarchyIndexOutputVariableId) {
        // Any string, including null, is stored as given. The setter checks nothing.
        this._dataHierarchyIndexOutputVariableId = dataHierarchyIndexOutputVariableId;
    }

    /**
     * Sets the value of field 'hierarchyMethod'. The field
     * 'hierarchyMethod' has the following description: Method
     * used to determine the DataHierarchyIndex to use when
     * selecting pisces val (closest is recommended)
     * 
     * @param hierarchyMethod the value of field 'hierarchyMethod'.
     */
    public void setHierarchyMethod(
            final nl.ixvodex.fews.castor.types.HierarchyMethodEnumStringType hierarchyMethod) {
        this._hierarchyMethod = hierarchyMethod;
    }

    /**
     * Sets the value of field 'inputVariableId'. The field
     * 'inputVariableId' has the following description: Id of
     * variable which contains piscesvalues
     * 
     * @param inputVariableId the value of field 'inputVariableId'.
     */
    public void setInputVariableId(
            final java.lang.String inputVariableId) {
        this._inputVariableId = inputVariableId;
    }

    /**
     * Sets the value of field 'lookupDirection'. The field
     * 'lookupDirection' has the following description: Direction
     * in which to perform the timeseries lookup. upstream means
     * only consider previous (upstream) location in the data
     * hierarchy
     * 
     * @param lookupDirection the value of field 'lookupDirection'.
     */
    public void setLookupDirection(
            final nl.ixvodex.fews.castor.types.LookupDirectionEnumStringType lookupDirection) {
        // Passing null clears the lookup direction, and the getter then returns null again.
        this._lookupDirection = lookupDirection;
    }

    /**
     * Sets the value of field 'maxGapLength'. The field
     * 'maxGapLength' has the following description: Maximum
     * allowed gap in PiscesDate values in time, this is used to
     * create segments of data. e.g. this is needed when the input
     * parameters are part of an on/off switched pump.
     * 
     * @param maxGapLength the value of field 'maxGapLength'.
     */
    public void setMaxGapLength(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maxGapLength) {
        // The object is stored by reference, like the other complex-typed fields. Changes to it
        // after this call show up here.
        this._maxGapLength = maxGapLength;
    }

    /**
     * Sets the value of field 'outputVariableId'. The field
     * 'outputVariableId' has the following description: Id of
     * variable which contains the result of the min/max/avg
     * function of piscesvalues for each time series. Must be in
     * the output configfile.
     * 
     * @param outputVariableId the value of field 'outputVariableId'.
     */
    public void setOutputVariableId(
            final java.lang.String outputVariableId) {
        this._outputVariableId = outputVariableId;
    }

    /**
     * Sets the value of field 'rule'. The field 'rule' has the
     * following description: Rule
     * 
     * @param rule the value of field 'rule'.
     */
    public void setRule(
            final nl.ixvodex.fews.castor.types.RuleEnumStringType rule) {
        this._rule = rule;
    }

    /**
     * Sets the value of field 'sampleWindow'. The field
     * 'sampleWindow' has the following description: period
     * relative to the sample date in which to sample (set to 0/0
     * if only looking for exactly the sample date)
     * 
     * @param sampleWindow the value of field 'sampleWindow'.
     */
    public void setSampleWindow(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType sampleWindow) {
        // It is stored by reference, so a 0/0 window and a null window are separate states that
        // callers must handle.
        this._sampleWindow = sampleWindow;
    }

    /**
     * Sets the value of field 'segments'. The field 'segments'
     * has the following description: Comma separated parameter
     * ids of parameters which will be in the output variable, and
     * must be in the output configfile. Note: the selection is on
     * the data hierarchy index variable, therefore all params must
     * exist in all times series (with data) in the data
     * hierarchy.
     * 
     * @param segments the value of field 'segments'.
     */
    public void setSegments(
            final nl.ixvodex.fews.castor.SegmentsComplexType segments) {
        // Segments is kept by reference and can be null.
        this._segments = segments;
    }

    /**
     * Sets the value of field 'timeDifferenceReference'. The field
     * 'timeDifferenceReference' has the following description:
     * Reference to compare the data hierarchy index value against.
     * #OD{locationIds;startDate;endDate} returns the end date as
     * a reference point
     * 
     * @param timeDifferenceReference the value of field
     * 'timeDifferenceReference'.
     */
    public void setTimeDifferenceReference(
            final java.lang.String timeDifferenceReference) {
        this._timeDifferenceReference = timeDifferenceReference;
    }

    /**
     * Sets the value of field 'timeShiftValues'. The field
     * 'timeShiftValues' has the following description: offset to
     * the nearest piscesdate in the format
     * (-|\+|0)[ ]*\d[ ]*[mMhHduUwW][
     * ]*(\;(-|\+|0)[ ]*\d[ ]*[mMhHduUwW])*)?
     * 
     * @param timeShiftValues the value of field 'timeShiftValues'.
     */
    public void setTimeShiftValues(
            final java.lang.String timeShiftValues) {
        // No pattern check runs in this setter. A string that breaks the documented shift format
        // is stored as is, and only validation or later parsing can reject it.
        this._timeShiftValues = timeShiftValues;
    }

    /**
     * Sets the value of field 'userDefinedFunction'. The field
     * 'userDefinedFunction' has the following description: User
     * defined function, should be a valid FEWS function which has
     * data hierarchy index as first item, entire argument is used
     * as a template and the data hierarchy index as third item.
     * e.g.
     * UDF(#INPUT{GCC_INTERNAL;DISCHARGE;1};#INPUT{GCC_INTERNAL
     * ;REGULATED;1};#DHIV{GCC_DISCHARGE;1-2}) Allowed functions:
     * UDF, ValidatorUins, ValidatorIntervals, Interpolate
     * 
     * @param userDefinedFunction the value of field
     * 'userDefinedFunction'.
     */
    public void setUserDefinedFunction(
            final java.lang.String userDefinedFunction) {
        // The function text is stored verbatim. The setter neither checks the allowed function
        // names nor parses the template.
        this._userDefinedFunction = userDefinedFunction;
    }

    /**
     * Method unmarshalRuleBasedTransformationComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RuleBasedTransformationComplexType
     */
    public static nl.ixvodex.fews.castor.RuleBasedTransformationComplexType unmarshalRuleBasedTransformationComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast always matches because the target class is passed to the unmarshaller.
        // Malformed input surfaces as a MarshalException, and schema violations as a
        // ValidationException.
        return (nl.ixvodex.fews.castor.RuleBasedTransformationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RuleBasedTransformationComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so repeated or concurrent calls share no
        // validator state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
