package nl.ixvodex.fews.castor;

/**
 * 
 * @xsd.complexType 
 */
public class TimeControlType implements java.io.Serializable {

    /**
     * @return Returns the fastForwardBackward.
     */
    public boolean getFastForwardBackward() {
        // Returns false both when unset and when set to false; hasFastForwardBackward tells the
        // two apart.
        return this._fastForwardBackward;
    }

    /**
     * @return Returns the next.
     */
    public boolean getNext() {
        return this._next;
    }

    /**
     * @return Returns the pause.
     */
    public boolean getPause() {
        return this._pause;
    }

    /**
     * @return Returns the set.
     */
    public boolean getSet() {
        return this._set;
    }

    /**
     * Method hasFastForwardBackward.
     * 
     * @return true if FastForwardBackward has been set
     */
    public boolean hasFastForwardBackward(
    ) {
        // True only after a setter call or unmarshal has set the field; deleteFastForwardBackward
        // clears it again.
        return this._has_fastForwardBackward;
    }

    /**
     * Method hasNext.
     * 
     * @return true if Next has been set
     */
    public boolean hasNext(
    ) {
        return this._has_next;
    }

    /**
     * Method hasPause.
     * 
     * @return true if Pause has been set
     */
    public boolean hasPause(
    ) {
        return this._has_pause;
    }

    /**
     * Method hasSet.
     * 
     * @return true if Set has been set
     */
    public boolean hasSet(
    ) {
        return this._has_set;
    }

    /**
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Throws ValidationException if this object breaks the schema rules held in
        // TimeControlTypeDescriptor.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'fastForwardBackward'.
     * 
     * @param fastForwardBackward the value of field
     * 'fastForwardBackward'.
     */
    public void setFastForwardBackward(
            final boolean fastForwardBackward) {
        // The value and its has-flag are set together. The descriptor's handler reads the flag to
        // decide whether the element is present.
        this._fastForwardBackward = fastForwardBackward;
        this._has_fastForwardBackward = true;
    }

    /**
     * Sets the value of field 'next'.
     * 
     * @param next the value of field 'next'.
     */
    public void setNext(
            final boolean next) {
        this._next = next;
        this._has_next = true;
    }

    /**
     * Sets the value of field 'pause'.
     * 
     * @param pause the value of field 'pause'.
     */
    public void setPause(
            final boolean pause) {
        this._pause = pause;
        this._has_pause = true;
    }

    /**
     * Sets the value of field 'set'.
     * 
     * @param set the value of field 'set'.
     */
    public void setSet(
            final boolean set) {
        this._set = set;
        this._has_set = true;
    }

    /**
     * Method unmarshalTimeControlType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.TimeControlType
     */
    public static nl.ixvodex.fews.castor.TimeControlType unmarshalTimeControlType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class argument tells Castor which type to build, so the result is a TimeControlType.
        return (nl.ixvodex.fews.castor.TimeControlType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeControlType.class, reader);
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

    /**
     * A primitive boolean cannot be null, so each value is paired with a _has_ flag that records
     * whether it was given.
     */
    private boolean _pause;
    private boolean _has_pause;
    private boolean _next;
    private boolean _has_next;
    private boolean _set;
    private boolean _has_set;
    private boolean _fastForwardBackward;
    private boolean _has_fastForwardBackward;

        //-----------/
        //- Methods -/
        //-----------/

    /**
     * Method deleteFastForwardBackward
     */
    public void deleteFastForwardBackward(
    ) {
        // Only the flag is cleared. The old value stays in the field, and getFastForwardBackward
        // still returns it.
        this._has_fastForwardBackward = false;
    }

    /**
     * Method deleteNext
     */
    public void deleteNext(
    ) {
        // Clears presence only; getNext keeps returning the last value set.
        this._has_next = false;
    }

    /**
     * Method deletePause
     */
    public void deletePause(
    ) {
        this._has_pause = false;
    }

    /**
     * Method deleteSet
     */
    public void deleteSet(
    ) {
        this._has_set = false;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException becomes false; any other runtime exception still propagates
        // to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

}
