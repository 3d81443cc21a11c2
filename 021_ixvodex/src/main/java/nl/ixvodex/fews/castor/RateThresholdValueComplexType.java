package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class RateThresholdValueComplexType.
 */
public class RateThresholdValueComplexType implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * A unique identifier of the rate threshold.
     */
    private java.lang.String _rateThresholdId;
    
    /**
     * Optional description of the rate threshold.
     */
    private java.lang.String _description;
    
    /**
     * Stored and returned by reference. The setter performs no null check.
     */
    private nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice _rateThresholdValueComplexTypeChoice;
    
    /**
     * Label to be used in diagrams, text and other for humans
     */
    private java.lang.String _label;
    
    /**
     * Used to specify log for up action threshold events. For the down
     * action no logging exists.
     */
    private java.lang.String _upActionLogEventTypeId;
    
    /**
     * Used to specify the id of the event type linked to the down action
     * threshold. Leave blank if no event needed.
     */
    private java.lang.String _downEventTypeId;
    
    /**
     * Defines the time base of the rate of change thresholds.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeSpan;
    
    /**
     * Whether or not to record rain gage rate in the rate threshold event.
     */
    private boolean _rainRate;
    
    /**
     * keeps track of state for field: _rainRate
     */
    private boolean _has_rainRate;
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public RateThresholdValueComplexType() {
        // Nothing is initialized here. Strings and objects start null, and rainRate starts false
        // with its presence flag cleared.
        super();
    }
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Method deleteRainRate.
     */
    public void deleteRainRate()
    {
        // Clears only the presence flag. _rainRate keeps its last value, so getRainRate() can
        // still return true afterwards; test hasRainRate() first.
        this._has_rainRate= false;
    }
    
    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description of the rate threshold.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    }
    
    /**
     * Returns the value of field 'downEventTypeId'. The field
     * 'downEventTypeId' has the following description: Used to
     * specify the id of the event type linked to the down action
     * threshold. Leave blank if no event needed.
     * 
     * @return the value of field 'DownEventTypeId'.
     */
    public java.lang.String getDownEventTypeId()
    {
        // A null or blank value means no down event, according to the field's documentation.
        return this._downEventTypeId;
    }
    
    /**
     * Returns the value of field 'label'. The field 'label' has
     * the following description: Label to be used in diagrams,
     * text and other for humans
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel()
    {
        return this._label;
    }
    
    /**
     * Returns the value of field 'rainRate'. The field 'rainRate'
     * has the following description: Whether or not to record rain
     * gage rate in the rate threshold event.
     * 
     * @return the value of field 'RainRate'.
     */
    public boolean getRainRate()
    {
        // Returns false both when unset and when explicitly set to false. Use hasRainRate() to
        // tell the two apart.
        return this._rainRate;
    }
    
    /**
     * Returns the value of field 'rateThresholdId'. The field
     * 'rateThresholdId' has the following description: A unique
     * identifier of the rate threshold.
     * 
     * @return the value of field 'RateThresholdId'.
     */
    public java.lang.String getRateThresholdId()
    {
        // The uniqueness described for this id is not enforced here. The setter accepts any
        // string, including null.
        return this._rateThresholdId;
    }
    
    /**
     * Returns the value of field 'rateThresholdValueComplexTypeChoice'.
     * 
     * @return the value of field 'RateThresholdValueComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice getRateThresholdValueComplexTypeChoice()
    {
        return this._rateThresholdValueComplexTypeChoice;
    }
    
    /**
     * Returns the value of field 'timeSpan'. The field 'timeSpan'
     * has the following description: Defines the time base of the
     * rate of change thresholds.
     * 
     * @return the value of field 'TimeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTimeSpan()
    {
        return this._timeSpan;
    }
    
    /**
     * Returns the value of field 'upActionLogEventTypeId'. The
     * field 'upActionLogEventTypeId' has the following
     * description: Used to specify log for up action threshold
     * events. For the down action no logging exists.
     * 
     * @return the value of field 'UpActionLogEventTypeId'.
     */
    public java.lang.String getUpActionLogEventTypeId()
    {
        return this._upActionLogEventTypeId;
    }
    
    /**
     * Method hasRainRate.
     * 
     * @return true if the field 'rainRate' has been set
     */
    public boolean hasRainRate()
    {
        return this._has_rainRate;
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A ValidationException becomes false and its message is lost. Call validate() for the
            // cause.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshaling goes through the class descriptor and may stop with a ValidationException on
        // a schema violation.
        Marshaller.marshal(this, out);
    }
    
    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description of the rate threshold.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description)
    {
        this._description = description;
    }
    
    /**
     * Sets the value of field 'downEventTypeId'. The field
     * 'downEventTypeId' has the following description: Used to
     * specify the id of the event type linked to the down action
     * threshold. Leave blank if no event needed.
     * 
     * @param downEventTypeId the value of field 'downEventTypeId'.
     */
    public void setDownEventTypeId(final java.lang.String downEventTypeId)
    {
        this._downEventTypeId = downEventTypeId;
    }
    
    /**
     * Sets the value of field 'label'. The field 'label' has the
     * following description: Label to be used in diagrams, text
     * and other for humans
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(final java.lang.String label)
    {
        this._label = label;
    }
    
    /**
     * Sets the value of field 'rainRate'. The field 'rainRate' has
     * the following description: Whether or not to record rain
     * gage rate in the rate threshold event.
     * 
     * @param rainRate the value of field 'rainRate'.
     */
    public void setRainRate(final boolean rainRate)
    {
        this._rainRate = rainRate;
        // Marks the field as present, so hasRainRate() returns true even when the value set is
        // false.
        this._has_rainRate = true;
    }
    
    /**
     * Sets the value of field 'rateThresholdId'. The field
     * 'rateThresholdId' has the following description: A unique
     * identifier of the rate threshold.
     * 
     * @param rateThresholdId the value of field 'rateThresholdId'.
     */
    public void setRateThresholdId(final java.lang.String rateThresholdId)
    {
        this._rateThresholdId = rateThresholdId;
    }
    
    /**
     * Sets the value of field 'rateThresholdValueComplexTypeChoice'.
     * 
     * @param rateThresholdValueComplexTypeChoice the value of field
     * 'rateThresholdValueComplexTypeChoice'.
     */
    public void setRateThresholdValueComplexTypeChoice(final nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice rateThresholdValueComplexTypeChoice)
    {
        this._rateThresholdValueComplexTypeChoice = rateThresholdValueComplexTypeChoice;
    }
    
    /**
     * Sets the value of field 'timeSpan'. The field 'timeSpan' has
     * the following description: Defines the time base of the rate
     * of change thresholds.
     * 
     * @param timeSpan the value of field 'timeSpan'.
     */
    public void setTimeSpan(final nl.ixvodex.fews.castor.TimeSpanComplexType timeSpan)
    {
        this._timeSpan = timeSpan;
    }
    
    /**
     * Sets the value of field 'upActionLogEventTypeId'. The field
     * 'upActionLogEventTypeId' has the following description: Used
     * to specify log for up action threshold events. For the down
     * action no logging exists.
     * 
     * @param upActionLogEventTypeId the value of field
     * 'upActionLogEventTypeId'.
     */
    public void setUpActionLogEventTypeId(final java.lang.String upActionLogEventTypeId)
    {
        this._upActionLogEventTypeId = upActionLogEventTypeId;
    }
    
    /**
     * Method unmarshalRateThresholdValueComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RateThresholdValueComplexType
     */
    public static nl.ixvodex.fews.castor.RateThresholdValueComplexType unmarshalRateThresholdValueComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The class argument fixes the result type, so the cast matches what the unmarshaller
        // builds.
        return (nl.ixvodex.fews.castor.RateThresholdValueComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RateThresholdValueComplexType.class, reader);
    }
    
    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Applies the field validators registered in this class's descriptor.
        validator.validate(this);
    }
    
}
