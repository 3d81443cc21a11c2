package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Bean for the choice group described by ExecuteActivityComplexTypeChoice2Descriptor. It holds
 * overrulingDiagnosticFile or ignoreDiagnostics.
 */
@SuppressWarnings("serial")
public class ExecuteActivityComplexTypeChoice2 implements Serializable {

    private java.lang.String _overrulingDiagnosticFile;

    /**
     * Defaults to false, and the constructor sets false again. Only _has_ignoreDiagnostics tells
     * whether the element was present.
     */
    private boolean _ignoreDiagnostics = false;

    private boolean _has_ignoreDiagnostics;

    public ExecuteActivityComplexTypeChoice2() {
        super();
        this._ignoreDiagnostics = false;
    }

    /**
     * Clears only the presence flag. _ignoreDiagnostics keeps its last value.
     */
    public void deleteIgnoreDiagnostics() {
        this._has_ignoreDiagnostics = false;
    }

    /**
     * Returns the value of field 'ignoreDiagnostics'.
     * 
     * @return the value of field 'ignoreDiagnostics'.
     */
    public boolean getIgnoreDiagnostics(
            ) {
        // Returns false both when unset and when explicitly false. Check hasIgnoreDiagnostics to
        // tell them apart.
        return this._ignoreDiagnostics;
    }

    /**
     * Returns the value of field 'overrulingDiagnosticFile'.
     * 
     * @return the value of field 'overrulingDiagnosticFile'.
     */
    public java.lang.String getOverrulingDiagnosticFile(
            ) {
        return this._overrulingDiagnosticFile;
    }

    /**
     * Method hasIgnoreDiagnostics.
     * 
     * @return true if the field 'ignoreDiagnostics' has been set
     */
    public boolean hasIgnoreDiagnostics(
            ) {
        return this._has_ignoreDiagnostics;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
            ) {
        // Any ValidationException becomes false, losing its message.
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'ignoreDiagnostics'.
     * 
     * @param ignoreDiagnostics the value of field
     * 'ignoreDiagnostics'.
     */
    public void setIgnoreDiagnostics(
            final boolean ignoreDiagnostics) {
        this._ignoreDiagnostics = ignoreDiagnostics;
        // Marking the field present means it is marshalled even when false.
        this._has_ignoreDiagnostics = true;
    }

    /**
     * Sets the value of field 'overrulingDiagnosticFile'.
     * 
     * @param overrulingDiagnosticFile the value of field
     * 'overrulingDiagnosticFile'.
     */
    public void setOverrulingDiagnosticFile(
            final java.lang.String overrulingDiagnosticFile) {
        // No checks happen here. The 255-character and whitespace rules are applied only when
        // validate runs through the descriptor.
        this._overrulingDiagnosticFile = overrulingDiagnosticFile;
    }

    /**
     * Method unmarshalExecuteActivityComplexTypeChoice2.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2
     */
    public static nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2 unmarshalExecuteActivityComplexTypeChoice2(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExecuteActivityComplexTypeChoice2.class, reader);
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
