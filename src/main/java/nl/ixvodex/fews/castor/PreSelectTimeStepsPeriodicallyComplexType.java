package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class PreSelectTimeStepsPeriodicallyComplexType.
 *
 */
@SuppressWarnings("serial")
public class PreSelectTimeStepsPeriodicallyComplexType implements Serializable {

    /**
     * Plain bean filled by Castor. It holds the settings for periodic time step preselection.
     */
    private String _parameterId;
    private TimeSpanComplexType _timeSpan;
    /**
     * Defaults to true while the has-flag below stays false. Until setAutoSelectTimeSteps is
     * called, the value reads true but counts as not given.
     */
    private boolean _autoSelectTimeSteps = true;
    /**
     * Presence flag for the primitive boolean. It separates "absent" from an explicit true or
     * false.
     */
    private boolean _has_autoSelectTimeSteps;

    public PreSelectTimeStepsPeriodicallyComplexType() {
    }

    /**
     * Method deleteAutoSelectTimeSteps.
     */
    public void deleteAutoSelectTimeSteps() {
        // Clears only the flag. The last stored value, or the default true, is still returned by
        // getAutoSelectTimeSteps.
        this._has_autoSelectTimeSteps = false;
    }

    /**
     * Returns the value of field 'autoSelectTimeSteps'.
     *
     * @return the value of field 'AutoSelectTimeSteps'.
     */
    public boolean getAutoSelectTimeSteps() {
        // Independent of the has-flag. Callers that care whether the value was given must check
        // hasAutoSelectTimeSteps.
        return this._autoSelectTimeSteps;
    }

    /**
     * Returns the value of field 'parameterId'.
     *
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId() {
        return this._parameterId;
    }

    /**
     * Returns the value of field 'timeSpan'.
     *
     * @return the value of field 'TimeSpan'.
     */
    public TimeSpanComplexType getTimeSpan() {
        return this._timeSpan;
    }

    /**
     * Method hasAutoSelectTimeSteps.
     *
     * @return true if the field 'autoSelectTimeSteps' has been set
     */
    public boolean hasAutoSelectTimeSteps() {
        return this._has_autoSelectTimeSteps;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException becomes false, and its reason is lost. Call validate() to get
        // it.
        try {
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
     * @throws org.exolab.castor.xml.MarshalException                    if object is null or if any SAXException is
     *                                                                   thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object is an invalid instance
     *                                                                   according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException                                       if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object is an invalid instance
     *                                                                   according to the schema
     * @throws org.exolab.castor.xml.MarshalException                    if object is null or if any SAXException is
     *                                                                   thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'autoSelectTimeSteps'.
     *
     * @param autoSelectTimeSteps the value of field 'autoSelectTimeSteps'.
     */
    public void setAutoSelectTimeSteps(final boolean autoSelectTimeSteps) {
        this._autoSelectTimeSteps = autoSelectTimeSteps;
        // Any call marks the field present, including one that passes the default value true.
        this._has_autoSelectTimeSteps = true;
    }

    /**
     * Sets the value of field 'parameterId'.
     *
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(final java.lang.String parameterId) {
        // No null or length check happens here.
        this._parameterId = parameterId;
    }

    /**
     * Sets the value of field 'timeSpan'.
     *
     * @param timeSpan the value of field 'timeSpan'.
     */
    public void setTimeSpan(final TimeSpanComplexType timeSpan) {
        this._timeSpan = timeSpan;
    }

    /**
     * Method unmarshalPreSelectTimeStepsPeriodicallyComplexType.
     *
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.PreSelectTimeStepsPeriodicallyComplexType
     * @throws org.exolab.castor.xml.MarshalException                    if object is null or if any SAXException is
     *                                                                   thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object is an invalid instance
     *                                                                   according to the schema
     */
    public static nl.ixvodex.fews.castor.PreSelectTimeStepsPeriodicallyComplexType unmarshalPreSelectTimeStepsPeriodicallyComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.PreSelectTimeStepsPeriodicallyComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PreSelectTimeStepsPeriodicallyComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
     *                                                   according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is used for each call.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
