package nl.ixvodex.fews.castor;

/**
 * Class FunctionBaseComplexType.
 */
public class FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _className;

    private boolean _allowMissingValues;

    /**
     * keeps track of state for field: _allowMissingValues
     */
    private boolean _hasAllowMissingValues;

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;

    private nl.ixvodex.fews.castor.PeriodComplexType _period;

    private boolean _ignoreMissing;

    /**
     * keeps track of state for field: _ignoreMissing
     */
    private boolean _hasIgnoreMissing;

    private java.lang.String _timeWindow;

    private java.lang.String _forecastLoopSearchPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public FunctionBaseComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FunctionBaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAllowMissingValues(
    ) {
        this._hasAllowMissingValues= false;
    }

    /**
     */
    public void deleteIgnoreMissing(
    ) {
        this._hasIgnoreMissing= false;
    }

    /**
     * Returns the value of field 'allowMissingValues'.
     * 
     * @return the value of field 'AllowMissingValues'.
     */
    public boolean getAllowMissingValues(
    ) {
        return this._allowMissingValues;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'forecastLoopSearchPeriod'.
     * 
     * @return the value of field 'ForecastLoopSearchPeriod'.
     */
    public java.lang.String getForecastLoopSearchPeriod(
    ) {
        return this._forecastLoopSearchPeriod;
    }

    /**
     * Returns the value of field 'ignoreMissing'.
     * 
     * @return the value of field 'IgnoreMissing'.
     */
    public boolean getIgnoreMissing(
    ) {
        return this._ignoreMissing;
    }

    /**
     * Returns the value of field 'period'.
     * 
     * @return the value of field 'Period'.
     */
    public nl.ixvodex.fews.castor.PeriodComplexType getPeriod(
    ) {
        return this._period;
    }

    /**
     * Returns the value of field 'timeWindow'.
     * 
     * @return the value of field 'TimeWindow'.
     */
    public java.lang.String getTimeWindow(
    ) {
        return this._timeWindow;
    }

    /**
     * Returns the value of field 'validationRulesGroup'.
     * 
     * @return the value of field 'ValidationRulesGroup'.
     */
    public nl.ixvodex.fews.castor.ValidationRulesGroup getValidationRulesGroup(
    ) {
        return this._validationRulesGroup;
    }

    /**
     * Method hasAllowMissingValues.
     * 
     * @return true if at least one AllowMissingValues has been added
     */
    public boolean hasAllowMissingValues(
    ) {
        return this._hasAllowMissingValues;
    }

    /**
     * Method hasIgnoreMissing.
     * 
     * @return true if at least one IgnoreMissing has been added
     */
    public boolean hasIgnoreMissing(
    ) {
        return this._hasIgnoreMissing;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allowMissingValues'.
     * 
     * @param allowMissingValues the value of field 'allowMissingValues'.
     */
    public void setAllowMissingValues(
            final boolean allowMissingValues) {
        this._allowMissingValues = allowMissingValues;
        this._hasAllowMissingValues = true;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'forecastLoopSearchPeriod'.
     * 
     * @param forecastLoopSearchPeriod the value of field 'forecastLoopSearchPeriod'.
     */
    public void setForecastLoopSearchPeriod(
            final java.lang.String forecastLoopSearchPeriod) {
        this._forecastLoopSearchPeriod = forecastLoopSearchPeriod;
    }

    /**
     * Sets the value of field 'ignoreMissing'.
     * 
     * @param ignoreMissing the value of field 'ignoreMissing'.
     */
    public void setIgnoreMissing(
            final boolean ignoreMissing) {
        this._ignoreMissing = ignoreMissing;
        this._hasIgnoreMissing = true;
    }

    /**
     * Sets the value of field 'period'.
     * 
     * @param period the value of field 'period'.
     */
    public void setPeriod(
            final nl.ixvodex.fews.castor.PeriodComplexType period) {
        this._period = period;
    }

    /**
     * Sets the value of field 'timeWindow'.
     * 
     * @param timeWindow the value of field 'timeWindow'.
     */
    public void setTimeWindow(
            final java.lang.String timeWindow) {
        this._timeWindow = timeWindow;
    }

    /**
     * Sets the value of field 'validationRulesGroup'.
     * 
     * @param validationRulesGroup the value of field 'validationRulesGroup'.
     */
    public void setValidationRulesGroup(
            final nl.ixvodex.fews.castor.ValidationRulesGroup validationRulesGroup) {
        this._validationRulesGroup = validationRulesGroup;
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
