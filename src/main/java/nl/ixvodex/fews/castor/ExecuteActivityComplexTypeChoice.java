package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Bean for the choice group described by ExecuteActivityComplexTypeChoiceDescriptor. It holds
 * maxNumberOfSimultaneousRuns or waitForOtherRun.
 */
@SuppressWarnings("serial")
public class ExecuteActivityComplexTypeChoice implements Serializable {

    /**
     * Kept as a String, not a number. It is null until set or when the element is absent.
     */
    private java.lang.String _maxNumberOfSimultaneousRuns;

    private boolean _waitForOtherRun;

    /**
     * A primitive boolean cannot be null, so this flag records whether waitForOtherRun was set.
     * Without it, an absent element and false would look the same.
     */
    private boolean _has_waitForOtherRun;

    public ExecuteActivityComplexTypeChoice() {
        super();
    }

    /**
     * Clears only the flag. _waitForOtherRun keeps its last value, so check hasWaitForOtherRun
     * before relying on the getter.
     */
    public void deleteWaitForOtherRun() {
        this._has_waitForOtherRun = false;
    }

    /**
     * Returns the value of field 'maxNumberOfSimultaneousRuns'.
     * 
     * @return the value of field 'maxNumberOfSimultaneousRuns'.
     */
    public java.lang.String getMaxNumberOfSimultaneousRuns(
            ) {
        return this._maxNumberOfSimultaneousRuns;
    }

    /**
     * Returns the value of field 'waitForOtherRun'.
     * 
     * @return the value of field 'waitForOtherRun'.
     */
    public boolean getWaitForOtherRun(
            ) {
        // Returns false when never set. Use hasWaitForOtherRun to tell that case apart from an
        // explicit false.
        return this._waitForOtherRun;
    }

    /**
     * Method hasWaitForOtherRun.
     * 
     * @return true if the field 'waitForOtherRun' has been set
     */
    public boolean hasWaitForOtherRun(
            ) {
        return this._has_waitForOtherRun;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
            ) {
        // The ValidationException is swallowed and its message lost. Call validate directly to see
        // why an object is invalid.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared here, so an object that fails validation can abort
        // marshalling.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'maxNumberOfSimultaneousRuns'.
     * 
     * @param maxNumberOfSimultaneousRuns the value of field
     * 'maxNumberOfSimultaneousRuns'.
     */
    public void setMaxNumberOfSimultaneousRuns(
            final java.lang.String maxNumberOfSimultaneousRuns) {
        this._maxNumberOfSimultaneousRuns = maxNumberOfSimultaneousRuns;
    }

    /**
     * Sets the value of field 'waitForOtherRun'.
     * 
     * @param waitForOtherRun the value of field 'waitForOtherRun'.
     */
    public void setWaitForOtherRun(
            final boolean waitForOtherRun) {
        this._waitForOtherRun = waitForOtherRun;
        // Setting the value also marks it present, so it is marshalled even when false.
        this._has_waitForOtherRun = true;
    }

    /**
     * Method unmarshalExecuteActivityComplexTypeChoice.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice unmarshalExecuteActivityComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast relies on Unmarshaller returning an instance of the class passed in.
        return (nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice.class, reader);
    }

    /**
     * Method validate.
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
