package nl.ixvodex.fews.castor.pi;

/**
 * A block of statistics calculated by the statistics
 * calculation task over the values of the time series being tagged.
 */
public class StatisticsGroup
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The date/time of the first value in the time
     * series
     * included in the statistics calculation.
     */
    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _firstValueTime;

    /**
     * The date/time of the last value in the time series
     * included in the statistics calculation.
     */
    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _lastValueTime;

    /**
     * The maximum value in the interval
     * (firstValueTime --> lastValueTime) of the time series
     */
    private float _maxValue;

    /**
     * keeps track of state for field: _maxValue
     */
    private boolean _has_maxValue;

    /**
     * The minimum value in the interval
     * (firstValueTime --> lastValueTime) of the time series
     */
    private float _minValue;

    /**
     * keeps track of state for field: _minValue
     */
    private boolean _has_minValue;

    /**
     * The number of values that was included in the
     * statistics calculation.
     */
    private int _valueCount;

    /**
     * keeps track of state for field: _valueCount
     */
    private boolean _has_valueCount;

    /**
     * Description of the warning level on which the maximum
     * value was found.
     */
    private java.lang.String _maxWarningLevelName;


    //----------------/
    //- Constructors -/
    //----------------/

    public StatisticsGroup() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteMaxValue
     */
    public void deleteMaxValue() {
        // Only the presence flag is cleared; getMaxValue still returns the old number, so check
        // hasMaxValue first.
        this._has_maxValue = false;
    } //-- void deleteMaxValue() 

    /**
     * Method deleteMinValue
     */
    public void deleteMinValue() {
        // Same as deleteMaxValue: the stored minimum stays and only hasMinValue turns false.
        this._has_minValue = false;
    } //-- void deleteMinValue() 

    /**
     * Returns the value of field 'firstValueTime'. The field
     * 'firstValueTime' has the following description: The
     * date/time of the first value in the time series included in
     * the statistics calculation.
     * 
     * @return the value of field 'FirstValueTime'.
     */
    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getFirstValueTime() {
        return this._firstValueTime;
    } //-- nl.ixvodex.fews.castor.pi.DateTimeComplexType getFirstValueTime() 

    /**
     * Returns the value of field 'lastValueTime'. The field
     * 'lastValueTime' has the following description: The
     * date/time of the last value in the time series included in
     * the statistics calculation.
     * 
     * @return the value of field 'LastValueTime'.
     */
    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getLastValueTime() {
        return this._lastValueTime;
    } //-- nl.ixvodex.fews.castor.pi.DateTimeComplexType getLastValueTime() 

    /**
     * Returns the value of field 'maxValue'. The field 'maxValue'
     * has the following description: The maximum value in the
     * interval (firstValueTime --> lastValueTime) of the time
     * series
     * 
     * @return the value of field 'MaxValue'.
     */
    public float getMaxValue() {
        // Returns 0.0 when no maximum was set; only hasMaxValue tells that apart from a real 0.0
        // maximum.
        return this._maxValue;
    } //-- float getMaxValue() 

    /**
     * Returns the value of field 'maxWarningLevelName'. The field
     * 'maxWarningLevelName' has the following description:
     * Description of the warning level on which the maximum value
     * was found.
     * 
     * @return the value of field 'MaxWarningLevelName'.
     */
    public java.lang.String getMaxWarningLevelName() {
        return this._maxWarningLevelName;
    } //-- java.lang.String getMaxWarningLevelName() 

    /**
     * Returns the value of field 'minValue'. The field 'minValue'
     * has the following description: The minimum value in the
     * interval (firstValueTime --> lastValueTime) of the time
     * series
     * 
     * @return the value of field 'MinValue'.
     */
    public float getMinValue() {
        return this._minValue;
    } //-- float getMinValue() 

    /**
     * Returns the value of field 'valueCount'. The field
     * 'valueCount' has the following description: The number of
     * values that was included in the statistics calculation.
     * 
     * @return the value of field 'ValueCount'.
     */
    public int getValueCount() {
        // Returns 0 when never set. There is no deleteValueCount, so once set the count stays
        // present.
        return this._valueCount;
    } //-- int getValueCount() 

    /**
     * Method hasMaxValue
     */
    public boolean hasMaxValue() {
        return this._has_maxValue;
    } //-- boolean hasMaxValue() 

    /**
     * Method hasMinValue
     */
    public boolean hasMinValue() {
        return this._has_minValue;
    } //-- boolean hasMinValue() 

    /**
     * Method hasValueCount
     */
    public boolean hasValueCount() {
        return this._has_valueCount;
    } //-- boolean hasValueCount() 

    /**
     * Method isValid
     */
    public boolean isValid() {
        // A missing valueCount is the usual reason this returns false, since the descriptor marks
        // that field as required.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'firstValueTime'. The field
     * 'firstValueTime' has the following description: The
     * date/time of the first value in the time series included in
     * the statistics calculation.
     * 
     * @param firstValueTime the value of field 'firstValueTime'.
     */
    public void setFirstValueTime(nl.ixvodex.fews.castor.pi.DateTimeComplexType firstValueTime) {
        this._firstValueTime = firstValueTime;
    } //-- void setFirstValueTime(nl.ixvodex.fews.castor.pi.DateTimeComplexType) 

    /**
     * Sets the value of field 'lastValueTime'. The field
     * 'lastValueTime' has the following description: The
     * date/time of the last value in the time series included in
     * the statistics calculation.
     * 
     * @param lastValueTime the value of field 'lastValueTime'.
     */
    public void setLastValueTime(nl.ixvodex.fews.castor.pi.DateTimeComplexType lastValueTime) {
        this._lastValueTime = lastValueTime;
    } //-- void setLastValueTime(nl.ixvodex.fews.castor.pi.DateTimeComplexType) 

    /**
     * Sets the value of field 'maxValue'. The field 'maxValue' has
     * the following description: The maximum value in the interval
     * (firstValueTime --> lastValueTime) of the time series
     * 
     * @param maxValue the value of field 'maxValue'.
     */
    public void setMaxValue(float maxValue) {
        this._maxValue = maxValue;
        // Primitive floats default to 0, so this flag is the only record that a maximum was given.
        this._has_maxValue = true;
    } //-- void setMaxValue(float) 

    /**
     * Sets the value of field 'maxWarningLevelName'. The field
     * 'maxWarningLevelName' has the following description:
     * Description of the warning level on which the maximum value
     * was found.
     * 
     * @param maxWarningLevelName the value of field
     * 'maxWarningLevelName'.
     */
    public void setMaxWarningLevelName(java.lang.String maxWarningLevelName) {
        this._maxWarningLevelName = maxWarningLevelName;
    } //-- void setMaxWarningLevelName(java.lang.String) 

    /**
     * Sets the value of field 'minValue'. The field 'minValue' has
     * the following description: The minimum value in the interval
     * (firstValueTime --> lastValueTime) of the time series
     * 
     * @param minValue the value of field 'minValue'.
     */
    public void setMinValue(float minValue) {
        this._minValue = minValue;
        // Same presence rule as for the maximum value.
        this._has_minValue = true;
    } //-- void setMinValue(float) 

    /**
     * Sets the value of field 'valueCount'. The field 'valueCount'
     * has the following description: The number of values that was
     * included in the statistics calculation.
     * 
     * @param valueCount the value of field 'valueCount'.
     */
    public void setValueCount(int valueCount) {
        this._valueCount = valueCount;
        // Validation fails until this has run at least once, because valueCount is required in the
        // descriptor.
        this._has_valueCount = true;
    } //-- void setValueCount(int) 

    /**
     * Method unmarshalStatisticsGroup
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.StatisticsGroup unmarshalStatisticsGroup(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.pi.StatisticsGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.StatisticsGroup.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.StatisticsGroup unmarshalStatisticsGroup(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Checks the rules set up in StatisticsGroupDescriptor, for example that valueCount is
        // present and that min and max are valid floats.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
