package nl.ixvodex.fews.castor;

/**
 * Class MaxThresholdValueComplexType.
 */
@SuppressWarnings("serial")
public class MaxThresholdValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _maxThresholdId;

    private java.lang.String _description;

    /**
     * Nothing in the setters links this field to _maxThresholdValueComplexTypeChoice2. Both may be
     * set or both left null, and any rule between them is checked only by validate.
     */
    private nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice _maxThresholdValueComplexTypeChoice;

    private nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice2 _maxThresholdValueComplexTypeChoice2;

    private java.lang.String _actionLogEventTypeId;

    /**
     * All reference fields start as null and stay null until a setter or unmarshalling fills them.
     */
    private nl.ixvodex.fews.castor.TimeSpanComplexType _timeSpan;

    /**
     * Defaults to true.
     */
    private boolean _visibleInEventsDisplay = true;

    /**
     * keeps track of state for field: _visibleInEventsDisplay
     */
    private boolean _has_visibleInEventsDisplay;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaxThresholdValueComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteVisibleInEventsDisplay
     */
    public void deleteVisibleInEventsDisplay()
    {
        // Clears only the presence flag. The stored value is left as it was, so
        // getVisibleInEventsDisplay still returns the last value set, or true if it was never set.
        this._has_visibleInEventsDisplay= false;
    }

    /**
     * Returns the value of field 'actionLogEventTypeId'.
     *
     * @return the value of field 'actionLogEventTypeId'.
     */
    public java.lang.String getActionLogEventTypeId(
    ) {
        return this._actionLogEventTypeId;
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * The label of the label/labelFunction choice; null when no label is set.
     */
    public java.lang.String getLabel() {
        return _maxThresholdValueComplexTypeChoice2 == null ? null : _maxThresholdValueComplexTypeChoice2.getLabel();
    }

    /**
     * Returns the value of field 'maxThresholdId'.
     *
     * @return the value of field 'maxThresholdId'.
     */
    public java.lang.String getMaxThresholdId(
    ) {
        return this._maxThresholdId;
    }

    /**
     * Returns the value of field
     * 'maxThresholdValueComplexTypeChoice'.
     *
     * @return the value of field 'maxThresholdValueComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice getMaxThresholdValueComplexTypeChoice(
    ) {
        return this._maxThresholdValueComplexTypeChoice;
    }

    /**
     * Returns the value of field
     * 'maxThresholdValueComplexTypeChoice2'.
     *
     * @return the value of field 'maxThresholdValueComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice2 getMaxThresholdValueComplexTypeChoice2(
    ) {
        return this._maxThresholdValueComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'timeSpan'.
     *
     * @return the value of field 'timeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getTimeSpan(
    ) {
        return this._timeSpan;
    }

    /**
     * Returns the value of field 'visibleInEventsDisplay'.
     *
     * @return the value of field 'visibleInEventsDisplay'.
     */
    public boolean getVisibleInEventsDisplay(
    ) {
        // Reads the field whether or not hasVisibleInEventsDisplay is true. Callers that must tell
        // an explicit true from the default have to check hasVisibleInEventsDisplay first.
        return this._visibleInEventsDisplay;
    }

    /**
     * Method hasVisibleInEventsDisplay
     */
    public boolean hasVisibleInEventsDisplay(
    ) {
        // A primitive boolean cannot be null, so this flag is the only record of whether a value
        // was given. It is true only after setVisibleInEventsDisplay and false again after
        // deleteVisibleInEventsDisplay.
        return this._has_visibleInEventsDisplay;
    }

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Turns a ValidationException into false and drops its message. Call validate directly to
        // learn which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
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
        // Hands this object to Castor's static Marshaller. Failures surface as MarshalException or
        // ValidationException rather than being caught here.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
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
     * Sets the value of field 'actionLogEventTypeId'.
     * 
     * @param actionLogEventTypeId the value of field
     * 'actionLogEventTypeId'.
     */
    public void setActionLogEventTypeId(
            final java.lang.String actionLogEventTypeId) {
        // The setters store the reference as given, null included. No check happens until validate
        // or marshal.
        this._actionLogEventTypeId = actionLogEventTypeId;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'maxThresholdId'.
     * 
     * @param maxThresholdId the value of field 'maxThresholdId'.
     */
    public void setMaxThresholdId(
            final java.lang.String maxThresholdId) {
        this._maxThresholdId = maxThresholdId;
    }

    /**
     * Sets the value of field 'maxThresholdValueComplexTypeChoice'.
     * 
     * @param maxThresholdValueComplexTypeChoice the value of field
     * 'maxThresholdValueComplexTypeChoice'.
     */
    public void setMaxThresholdValueComplexTypeChoice(
            final nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice maxThresholdValueComplexTypeChoice) {
        this._maxThresholdValueComplexTypeChoice = maxThresholdValueComplexTypeChoice;
    }

    /**
     * Sets the value of field 'maxThresholdValueComplexTypeChoice2'.
     * 
     * @param maxThresholdValueComplexTypeChoice2 the value of field
     * 'maxThresholdValueComplexTypeChoice2'.
     */
    public void setMaxThresholdValueComplexTypeChoice2(
            final nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice2 maxThresholdValueComplexTypeChoice2) {
        this._maxThresholdValueComplexTypeChoice2 = maxThresholdValueComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'timeSpan'.
     * 
     * @param timeSpan the value of field 'timeSpan'.
     */
    public void setTimeSpan(
            final nl.ixvodex.fews.castor.TimeSpanComplexType timeSpan) {
        this._timeSpan = timeSpan;
    }

    /**
     * Sets the value of field 'visibleInEventsDisplay'.
     * 
     * @param visibleInEventsDisplay the value of field
     * 'visibleInEventsDisplay'.
     */
    public void setVisibleInEventsDisplay(
            final boolean visibleInEventsDisplay) {
        // The value and the presence flag are written together. Without the second write,
        // hasVisibleInEventsDisplay would keep reporting false after an explicit value was set.
        this._visibleInEventsDisplay = visibleInEventsDisplay;
        this._has_visibleInEventsDisplay = true;
    }

    /**
     * Method unmarshalMaxThresholdValueComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return MaxThresholdValueComplexType
     */
    public static nl.ixvodex.fews.castor.MaxThresholdValueComplexType unmarshalMaxThresholdValueComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to unmarshal as the target type.
        return (nl.ixvodex.fews.castor.MaxThresholdValueComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MaxThresholdValueComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is built on every call, so no validation state carries over between
        // calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
