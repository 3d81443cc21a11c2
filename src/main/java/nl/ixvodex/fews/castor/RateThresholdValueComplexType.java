package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds one rate threshold value that Castor reads from and writes to XML. The two boolean fields
 * each have a has-flag, because a primitive cannot be null and so cannot show whether its element
 * was present.
 */
public class RateThresholdValueComplexType
        implements Serializable {
    private java.lang.String _label;



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _rateThresholdId;

    private java.lang.String _description;

    private nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice _rateThresholdValueComplexTypeChoice;

    private nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2 _rateThresholdValueComplexTypeChoice2;

    private java.lang.String _upActionLogEventTypeId;

    private java.lang.String _downEventTypeId;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeSpan;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeViewPeriod;

    /**
     * Defaults to false. The value means something only while _has_rainRate is true.
     */
    private boolean _rainRate;

    /**
     * setRainRate sets this flag to true and deleteRainRate sets it back to false.
     */
    private boolean _has_rainRate;

    /**
     * Defaults to true. An object that never had this set returns true from
     * getVisibleInEventsDisplay while hasVisibleInEventsDisplay returns false.
     */
    private boolean _visibleInEventsDisplay = true;

    private boolean _has_visibleInEventsDisplay;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateThresholdValueComplexType() {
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
        // Only the flag is cleared and _rainRate keeps its last value, so getRainRate can still
        // return true after this call. Check hasRainRate before relying on the getter.
        this._has_rainRate= false;
    } //-- void deleteRainRate() 

    /**
     * Method deleteVisibleInEventsDisplay.
     */
    public void deleteVisibleInEventsDisplay()
    {
        // As in deleteRainRate, only the presence flag changes and the stored value stays as it
        // was.
        this._has_visibleInEventsDisplay= false;
    } //-- void deleteVisibleInEventsDisplay() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'downEventTypeId'.
     * 
     * @return String
     * @return the value of field 'downEventTypeId'.
     */
    public java.lang.String getDownEventTypeId()
    {
        return this._downEventTypeId;
    } //-- java.lang.String getDownEventTypeId() 

    /**
     * Returns the value of field 'rainRate'.
     * 
     * @return boolean
     * @return the value of field 'rainRate'.
     */
    public boolean getRainRate()
    {
        // Returns false both for an explicit false and for a value that was never set. Use
        // hasRainRate to tell the two apart.
        return this._rainRate;
    } //-- boolean getRainRate() 

    /**
     * Returns the value of field 'rateThresholdId'.
     * 
     * @return String
     * @return the value of field 'rateThresholdId'.
     */
    public java.lang.String getRateThresholdId()
    {
        return this._rateThresholdId;
    } //-- java.lang.String getRateThresholdId() 

    /**
     * Returns the value of field
     * 'rateThresholdValueComplexTypeChoice'.
     * 
     * @return RateThresholdValueComplexTypeChoice
     * @return the value of field 'rateThresholdValueComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice getRateThresholdValueComplexTypeChoice()
    {
        return this._rateThresholdValueComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice getRateThresholdValueComplexTypeChoice() 

    /**
     * Returns the value of field
     * 'rateThresholdValueComplexTypeChoice2'.
     * 
     * @return RateThresholdValueComplexTypeChoice2
     * @return the value of field 'rateThresholdValueComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2 getRateThresholdValueComplexTypeChoice2()
    {
        return this._rateThresholdValueComplexTypeChoice2;
    } //-- nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2 getRateThresholdValueComplexTypeChoice2() 

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return RelativePeriodComplexType
     * @return the value of field 'relativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeViewPeriod()
    {
        return this._relativeViewPeriod;
    } //-- nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeViewPeriod() 

    /**
     * Returns the value of field 'timeSpan'.
     * 
     * @return TimeSpanComplexType
     * @return the value of field 'timeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTimeSpan()
    {
        return this._timeSpan;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getTimeSpan() 

    /**
     * Returns the value of field 'upActionLogEventTypeId'.
     * 
     * @return String
     * @return the value of field 'upActionLogEventTypeId'.
     */
    public java.lang.String getUpActionLogEventTypeId()
    {
        return this._upActionLogEventTypeId;
    } //-- java.lang.String getUpActionLogEventTypeId() 

    /**
     * Returns the value of field 'visibleInEventsDisplay'.
     * 
     * @return boolean
     * @return the value of field 'visibleInEventsDisplay'.
     */
    public boolean getVisibleInEventsDisplay()
    {
        // Returns true when nothing was set, because of the field default.
        // hasVisibleInEventsDisplay is the only way to see whether the value was given.
        return this._visibleInEventsDisplay;
    } //-- boolean getVisibleInEventsDisplay() 

    /**
     * Method hasRainRate.
     * 
     * @return boolean
     */
    public boolean hasRainRate()
    {
        return this._has_rainRate;
    } //-- boolean hasRainRate() 

    /**
     * Method hasVisibleInEventsDisplay.
     * 
     * @return boolean
     */
    public boolean hasVisibleInEventsDisplay()
    {
        return this._has_visibleInEventsDisplay;
    } //-- boolean hasVisibleInEventsDisplay() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // A schema failure becomes a false result. Any other exception thrown during validation
        // still reaches the caller.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The marshaller can throw ValidationException as well as MarshalException, so an invalid
        // object may fail here rather than produce output.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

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
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'downEventTypeId'.
     * 
     * @param downEventTypeId the value of field 'downEventTypeId'.
     */
    public void setDownEventTypeId(java.lang.String downEventTypeId)
    {
        this._downEventTypeId = downEventTypeId;
    } //-- void setDownEventTypeId(java.lang.String) 

    /**
     * Sets the value of field 'rainRate'.
     * 
     * @param rainRate the value of field 'rainRate'.
     */
    public void setRainRate(boolean rainRate)
    {
        this._rainRate = rainRate;
        // The flag is set on every call, including a call with false, so hasRainRate tells an
        // explicit false from an absent value.
        this._has_rainRate = true;
    } //-- void setRainRate(boolean) 

    /**
     * Sets the value of field 'rateThresholdId'.
     * 
     * @param rateThresholdId the value of field 'rateThresholdId'.
     */
    public void setRateThresholdId(java.lang.String rateThresholdId)
    {
        this._rateThresholdId = rateThresholdId;
    } //-- void setRateThresholdId(java.lang.String) 

    /**
     * Sets the value of field 'rateThresholdValueComplexTypeChoice'
     * .
     * 
     * @param rateThresholdValueComplexTypeChoice the value of field
     * 'rateThresholdValueComplexTypeChoice'.
     */
    public void setRateThresholdValueComplexTypeChoice(nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice rateThresholdValueComplexTypeChoice)
    {
        this._rateThresholdValueComplexTypeChoice = rateThresholdValueComplexTypeChoice;
    } //-- void setRateThresholdValueComplexTypeChoice(nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice) 

    /**
     * Sets the value of field
     * 'rateThresholdValueComplexTypeChoice2'.
     * 
     * @param rateThresholdValueComplexTypeChoice2 the value of
     * field 'rateThresholdValueComplexTypeChoice2'.
     */
    public void setRateThresholdValueComplexTypeChoice2(nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2 rateThresholdValueComplexTypeChoice2)
    {
        this._rateThresholdValueComplexTypeChoice2 = rateThresholdValueComplexTypeChoice2;
    } //-- void setRateThresholdValueComplexTypeChoice2(nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2) 

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field
     * 'relativeViewPeriod'.
     */
    public void setRelativeViewPeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType relativeViewPeriod)
    {
        this._relativeViewPeriod = relativeViewPeriod;
    } //-- void setRelativeViewPeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType) 

    /**
     * Sets the value of field 'timeSpan'.
     * 
     * @param timeSpan the value of field 'timeSpan'.
     */
    public void setTimeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType timeSpan)
    {
        this._timeSpan = timeSpan;
    } //-- void setTimeSpan(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    /**
     * Sets the value of field 'upActionLogEventTypeId'.
     * 
     * @param upActionLogEventTypeId the value of field
     * 'upActionLogEventTypeId'.
     */
    public void setUpActionLogEventTypeId(java.lang.String upActionLogEventTypeId)
    {
        this._upActionLogEventTypeId = upActionLogEventTypeId;
    } //-- void setUpActionLogEventTypeId(java.lang.String) 

    /**
     * Sets the value of field 'visibleInEventsDisplay'.
     * 
     * @param visibleInEventsDisplay the value of field
     * 'visibleInEventsDisplay'.
     */
    public void setVisibleInEventsDisplay(boolean visibleInEventsDisplay)
    {
        this._visibleInEventsDisplay = visibleInEventsDisplay;
        // Calling this is the only way to make hasVisibleInEventsDisplay true. The field's default
        // of true never sets the flag.
        this._has_visibleInEventsDisplay = true;
    } //-- void setVisibleInEventsDisplay(boolean) 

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
    public static nl.ixvodex.fews.castor.RateThresholdValueComplexType unmarshalRateThresholdValueComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller returns Object, so the result is cast to the class it was asked to
        // build.
        return (nl.ixvodex.fews.castor.RateThresholdValueComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RateThresholdValueComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.RateThresholdValueComplexType unmarshalRateThresholdValueComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validator state is carried from one call
        // to the next.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

    /**
     * Returns the value of field 'label'. The field 'label' has
     * the following description: Label to be used in diagrams,
     * text and other for humans
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel()
    {
        // the descriptor reads the label into the second choice
        if (this._label == null && this._rateThresholdValueComplexTypeChoice2 != null) return this._rateThresholdValueComplexTypeChoice2.getLabel();
        return this._label;
    }

    /**
     * Sets the value of field 'label'. The field 'label' has the
     * following description: Label to be used in diagrams, text
     * and other for humans
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(java.lang.String label)
    {
        this._label = label;
    } //-- void setLabel(java.lang.String) 

}
