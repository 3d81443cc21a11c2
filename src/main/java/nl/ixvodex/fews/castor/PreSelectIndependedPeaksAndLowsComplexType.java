package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class PreSelectIndependedPeaksAndLowsComplexType.
 *
 */
@SuppressWarnings("serial")
public class PreSelectIndependedPeaksAndLowsComplexType implements Serializable {

    /**
     * Plain bean filled by Castor. It reads and writes the preselection settings for independent
     * peaks and lows.
     */
    private String _parameterId;
    /**
     * Defaults to true, but the has-flag stays false until the setter runs. A fresh object
     * therefore reads true while reporting the field as not given.
     */
    private boolean _autoSelectTimeSteps = true;
    /**
     * Presence flag for the primitive. A boolean cannot be null, so this is the only way to tell
     * "not given" from an explicit value.
     */
    private boolean _has_autoSelectTimeSteps;
    private nl.ixvodex.fews.castor.TimeSpanComplexType _selectionTimeSpan;

    public PreSelectIndependedPeaksAndLowsComplexType() {
    }

    /**
     * Method deleteAutoSelectTimeSteps.
     */
    public void deleteAutoSelectTimeSteps() {
        // Only the flag is cleared. The stored value stays, so the getter still returns the last
        // value set, or true.
        this._has_autoSelectTimeSteps = false;
    }

    /**
     * Returns the value of field 'autoSelectTimeSteps'.
     *
     * @return the value of field 'AutoSelectTimeSteps'.
     */
    public boolean getAutoSelectTimeSteps() {
        // Returns the value whether or not it was given. Use hasAutoSelectTimeSteps to find out.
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
     * Returns the value of field 'selectionTimeSpan'.
     *
     * @return the value of field 'SelectionTimeSpan'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getSelectionTimeSpan() {
        return this._selectionTimeSpan;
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
        // The ValidationException is turned into false and its message is dropped. Call validate()
        // directly to see why an object fails.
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
        // Marks the field present even when the value equals the default true. It is then treated
        // as explicitly given.
        this._has_autoSelectTimeSteps = true;
    }

    /**
     * Sets the value of field 'parameterId'.
     *
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(final java.lang.String parameterId) {
        // Stored as given. Nothing here checks for null or length.
        this._parameterId = parameterId;
    }

    /**
     * Sets the value of field 'selectionTimeSpan'.
     *
     * @param selectionTimeSpan the value of field 'selectionTimeSpan'.
     */
    public void setSelectionTimeSpan(final nl.ixvodex.fews.castor.TimeSpanComplexType selectionTimeSpan) {
        this._selectionTimeSpan = selectionTimeSpan;
    }

    /**
     * Method unmarshalPreSelectIndependedPeaksAndLowsComplexType.
     *
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.PreSelectIndependedPeaksAndLowsComplexType
     * @throws org.exolab.castor.xml.MarshalException                    if object is null or if any SAXException is
     *                                                                   thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object is an invalid instance
     *                                                                   according to the schema
     */
    public static nl.ixvodex.fews.castor.PreSelectIndependedPeaksAndLowsComplexType unmarshalPreSelectIndependedPeaksAndLowsComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for this class.
        return (nl.ixvodex.fews.castor.PreSelectIndependedPeaksAndLowsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PreSelectIndependedPeaksAndLowsComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
     *                                                   according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is built on every call, so no validation state carries over between
        // calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
