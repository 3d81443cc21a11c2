package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Bean with a string levels field and an optional boolean adjustLevel whose presence is tracked
 * separately.
 */
@SuppressWarnings("serial")
public class ExperienceLevelType implements Serializable {

    /**
     * Plain String with no parsing here. It is null until setLevels is called.
     */
    private java.lang.String _levels;

    private boolean _adjustLevel;

    /**
     * Presence flag for adjustLevel, needed because a primitive boolean has no null.
     */
    private boolean _has_adjustLevel;

    public ExperienceLevelType() {
        super();
    }

    /**
     * Clears only the flag. _adjustLevel keeps its last value.
     */
    public void deleteAdjustLevel() {
        this._has_adjustLevel = false;
    }

    /**
     * Returns the value of field 'adjustLevel'.
     * 
     * @return the value of field 'adjustLevel'.
     */
    public boolean getAdjustLevel(
            ) {
        // Returns false if never set. Check hasAdjustLevel first.
        return this._adjustLevel;
    }

    /**
     * Returns the value of field 'levels'.
     * 
     * @return the value of field 'levels'.
     */
    public java.lang.String getLevels(
            ) {
        return this._levels;
    }

    /**
     * Method hasAdjustLevel.
     * 
     * @return true if the field 'adjustLevel' has been set
     */
    public boolean hasAdjustLevel(
            ) {
        return this._has_adjustLevel;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
            ) {
        // The ValidationException is swallowed, so the reason for failure is lost.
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
     * Sets the value of field 'adjustLevel'.
     * 
     * @param adjustLevel the value of field 'adjustLevel'.
     */
    public void setAdjustLevel(
            final boolean adjustLevel) {
        this._adjustLevel = adjustLevel;
        // Marking the field present means it is written out even when false.
        this._has_adjustLevel = true;
    }

    /**
     * Sets the value of field 'levels'.
     * 
     * @param levels the value of field 'levels'.
     */
    public void setLevels(
            final java.lang.String levels) {
        this._levels = levels;
    }

    /**
     * Method unmarshalExperienceLevelType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExperienceLevelType
     */
    public static nl.ixvodex.fews.castor.ExperienceLevelType unmarshalExperienceLevelType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ExperienceLevelType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExperienceLevelType.class, reader);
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
