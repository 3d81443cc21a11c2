package nl.ixvodex.fews.castor.archive;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * definition of amalgamate config per area
 */
public class AmalgamateAreaComplexType implements Serializable {
    private String _areaId;
    private int _lengthAmalgamatePeriod;
    /**
     * Tracks whether the period was ever set, since an int cannot be null and its default 0 would
     * look like an explicit value.
     */
    private boolean _has_lengthAmalgamatePeriod;

    public AmalgamateAreaComplexType() {
        super();
    }

    /**
     * Returns the value of field 'areaId'.
     *
     * @return the value of field 'AreaId'.
     */
    public String getAreaId() {
        return this._areaId;
    }

    /**
     * Returns the value of field 'lengthAmalgamatePeriod'.
     *
     * @return the value of field 'LengthAmalgamatePeriod'.
     */
    public int getLengthAmalgamatePeriod() {
        return this._lengthAmalgamatePeriod;
    }

    /**
     * Method hasLengthAmalgamatePeriod.
     *
     * @return true if LengthAmalgamatePeriod has been set
     */
    public boolean hasLengthAmalgamatePeriod() {
        // The descriptor's required-primitive handler reads this to tell an unset period from one
        // explicitly set to 0.
        return this._has_lengthAmalgamatePeriod;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException becomes false and its message is dropped; call validate() to see
        // why an object fails.
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'areaId'.
     *
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(final String areaId) {
        this._areaId = areaId;
    }

    /**
     * Sets the value of field 'lengthAmalgamatePeriod'.
     *
     * @param lengthAmalgamatePeriod the value of field 'lengthAmalgamatePeriod'.
     */
    public void setLengthAmalgamatePeriod(final int lengthAmalgamatePeriod) {
        this._lengthAmalgamatePeriod = lengthAmalgamatePeriod;
        // The flag is raised together with the value, and there is no delete method, so once set
        // it stays true.
        this._has_lengthAmalgamatePeriod = true;
    }

    /**
     * Method unmarshalAmalgamateAreaComplexType.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.archive.AmalgamateAreaComplexType
     */
    public static AmalgamateAreaComplexType unmarshalAmalgamateAreaComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (AmalgamateAreaComplexType) Unmarshaller.unmarshal(AmalgamateAreaComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        // Applies the descriptor rules: areaId of 1 to 64 characters, and lengthAmalgamatePeriod
        // present and in 1 through 31.
        validator.validate(this);
    }
}
