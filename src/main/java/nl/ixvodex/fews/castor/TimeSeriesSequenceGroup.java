package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSequenceGroup.
 */
public class TimeSeriesSequenceGroup implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesSet.
     */
    private TimeSeriesSetComplexType _timeSeriesSet;

    /**
     * Field _convertDatum.
     */
    private boolean _convertDatum = false;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    /**
     * Field _checkMissing.
     */
    private boolean _checkMissing = false;

    /**
     * keeps track of state for field: _checkMissing
     */
    private boolean _has_checkMissing;

    //----------------/
    //- Constructors -/
    //----------------/

    public TimeSeriesSequenceGroup() {
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    public void deleteCheckMissing() {
        // Only clears the flag. _checkMissing keeps its last value, so getCheckMissing can still
        // return true after deletion.
        this._has_checkMissing = false;
    }

    /**
     * Like deleteCheckMissing, this keeps the stored value and only makes hasConvertDatum return
     * false.
     */
    public void deleteConvertDatum() {
        this._has_convertDatum = false;
    }

    /**
     * Returns the value of field 'checkMissing'.
     *
     * @return the value of field 'CheckMissing'.
     */
    public boolean getCheckMissing() {
        // Returns false both when never set and when set to false. Use hasCheckMissing to tell the
        // two apart.
        return this._checkMissing;
    }

    /**
     * Returns the value of field 'convertDatum'.
     *
     * @return the value of field 'ConvertDatum'.
     */
    public boolean getConvertDatum() {
        return this._convertDatum;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     *
     * @return the value of field 'TimeSeriesSet'.
     */
    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

    /**
     * Method hasCheckMissing.
     *
     * @return true if at least one CheckMissing has been added
     */
    public boolean hasCheckMissing() {
        return this._has_checkMissing;
    }

    /**
     * Method hasConvertDatum.
     *
     * @return true if at least one ConvertDatum has been added
     */
    public boolean hasConvertDatum() {
        return this._has_convertDatum;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException is swallowed here. Call validate directly to see which rule
        // failed.
        try {
            this.validate();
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
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'checkMissing'.
     *
     * @param checkMissing the value of field 'checkMissing'.
     */
    public void setCheckMissing(boolean checkMissing) {
        this._checkMissing = checkMissing;
        // Setting the flag is what marks the element as present, even when the value equals the
        // default false.
        this._has_checkMissing = true;
    }

    /**
     * Sets the value of field 'convertDatum'.
     *
     * @param convertDatum the value of field 'convertDatum'.
     */
    public void setConvertDatum(boolean convertDatum) {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     *
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(TimeSeriesSetComplexType timeSeriesSet) {
        // There is no null check here. A null value later fails validation, because
        // TimeSeriesSequenceGroupDescriptor marks timeSeriesSet as required.
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesSequenceGroup
     */
    public static TimeSeriesSequenceGroup unmarshalTimeSeriesSequenceGroup(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to the unmarshaller.
        return (TimeSeriesSequenceGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSequenceGroup.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Checks this object against the rules in TimeSeriesSequenceGroupDescriptor, such as the
        // required timeSeriesSet.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
