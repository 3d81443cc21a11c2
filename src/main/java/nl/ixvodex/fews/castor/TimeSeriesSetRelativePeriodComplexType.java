package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetRelativePeriodComplexType.
 */
public class TimeSeriesSetRelativePeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _unit
     */
    private nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _unit;

    /**
     * Field _start
     */
    private int _start;

    /**
     * keeps track of state for field: _start
     */
    private boolean _has_start;

    /**
     * Field _end
     */
    private int _end;

    /**
     * keeps track of state for field: _end
     */
    private boolean _has_end;

    /**
     * Field _startOverrulable
     */
    private boolean _startOverrulable = false;

    /**
     * keeps track of state for field: _startOverrulable
     */
    private boolean _has_startOverrulable;

    /**
     * Field _endOverrulable
     */
    private boolean _endOverrulable = false;

    /**
     * keeps track of state for field: _endOverrulable
     */
    private boolean _has_endOverrulable;

    /**
     * Field _description
     */
    private java.lang.String _description;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetRelativePeriodComplexType() {
        // start, end and the two overrulable flags each carry a has-flag because primitives cannot
        // be null. Until set, getStart() returns 0 while hasStart() returns false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteEndOverrulable.
     */
    public void deleteEndOverrulable(
    ) {
        // Only the has-flag is cleared. The stored value stays, so getEndOverrulable() can still
        // return an earlier true; check hasEndOverrulable() first.
        this._has_endOverrulable= false;
    }

    /**
     * Method deleteStart.
     */
    public void deleteStart(
    ) {
        // Only the has-flag is cleared. getStart() keeps returning the last value set, for example
        // 5 after setStart(5) and then deleteStart().
        this._has_start= false;
    }

    /**
     * Method deleteStartOverrulable.
     */
    public void deleteStartOverrulable(
    ) {
        // Only the has-flag is cleared. getStartOverrulable() still returns the last value set.
        this._has_startOverrulable= false;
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
     * Returns the value of field 'end'.
     * 
     * @return the value of field 'end'.
     */
    public int getEnd(
    ) {
        // Returns 0 both when end was never set and when it was set to 0. Use hasEnd() to tell the
        // two apart.
        return this._end;
    }

    /**
     * Returns the value of field 'endOverrulable'.
     * 
     * @return the value of field 'endOverrulable'.
     */
    public boolean getEndOverrulable(
    ) {
        // Returns false when never set, the field default, which cannot be told apart from an
        // explicit false without hasEndOverrulable().
        return this._endOverrulable;
    }

    /**
     * Returns the value of field 'start'.
     * 
     * @return the value of field 'start'.
     */
    public int getStart(
    ) {
        // Returns 0 both when start was never set and when it was set to 0. For example, after
        // setStart(0), hasStart() is true.
        return this._start;
    }

    /**
     * Returns the value of field 'startOverrulable'.
     * 
     * @return the value of field 'startOverrulable'.
     */
    public boolean getStartOverrulable(
    ) {
        return this._startOverrulable;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'unit'.
     */
    public nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getUnit(
    ) {
        return this._unit;
    }

    /**
     * Method hasEnd.
     * 
     * @return true if field 'end' has been set
     */
    public boolean hasEnd(
    ) {
        return this._has_end;
    }

    /**
     * Method hasEndOverrulable.
     * 
     * @return true if field 'endOverrulable' has been set
     */
    public boolean hasEndOverrulable(
    ) {
        return this._has_endOverrulable;
    }

    /**
     * Method hasStart.
     * 
     * @return true if field 'start' has been set
     */
    public boolean hasStart(
    ) {
        return this._has_start;
    }

    /**
     * Method hasStartOverrulable.
     * 
     * @return true if field 'startOverrulable' has been set
     */
    public boolean hasStartOverrulable(
    ) {
        return this._has_startOverrulable;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any schema violation is reported as false and the reason is dropped. Call validate()
            // to see the cause.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshalling can raise ValidationException when the object breaks the schema.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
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
     * Sets the value of field 'end'.
     * 
     * @param end the value of field 'end'.
     */
    public void setEnd(
            final int end) {
        this._end = end;
        // The value and its has-flag are always updated together. Writing the same value again
        // still marks the field as present.
        this._has_end = true;
    }

    /**
     * Sets the value of field 'endOverrulable'.
     * 
     * @param endOverrulable the value of field 'endOverrulable'.
     */
    public void setEndOverrulable(
            final boolean endOverrulable) {
        this._endOverrulable = endOverrulable;
        // Setting false explicitly still marks the field as present, which differs from never
        // calling this setter.
        this._has_endOverrulable = true;
    }

    /**
     * Sets the value of field 'start'.
     * 
     * @param start the value of field 'start'.
     */
    public void setStart(
            final int start) {
        this._start = start;
        // A negative start is stored as given. No range is checked here.
        this._has_start = true;
    }

    /**
     * Sets the value of field 'startOverrulable'.
     * 
     * @param startOverrulable the value of field 'startOverrulable'.
     */
    public void setStartOverrulable(
            final boolean startOverrulable) {
        this._startOverrulable = startOverrulable;
        this._has_startOverrulable = true;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final nl.ixvodex.fews.castor.types.TimeUnitEnumStringType unit) {
        // unit has no has-flag. Null means absent.
        this._unit = unit;
    }

    /**
     * Method unmarshalTimeSeriesSetRelativePeriodComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType
     */
    public static nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType unmarshalTimeSeriesSetRelativePeriodComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class the unmarshaller was asked to build. Missing start or end
        // elements leave their has-flags false.
        return (nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class, reader);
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
        // A fresh Validator is used per call, so no state carries over between validations.
        validator.validate(this);
    }

}
