package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Bound to XML by GeneralExportProductComplexTypeDescriptor. allowIFD pairs a primitive with
 * _has_allowIFD so that an absent element can be told apart from an explicit false.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class GeneralExportProductComplexType implements java.io.Serializable {

    private SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    private boolean _allowIFD = false;

    private boolean _has_allowIFD;


    public GeneralExportProductComplexType() {
        super();
    }


    // Clears only the flag. getAllowIFD still returns the last value set, so check hasAllowIFD
    // first.
    public void deleteAllowIFD() {
        this._has_allowIFD = false;
    }

    /**
     * Returns the value of field 'allowIFD'.
     *
     * @return the value of field 'allowIFD'.
     */
    public boolean getAllowIFD() {
        return this._allowIFD;
    }

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     *
     * @return the value of field 'sharedGeneralSettingsGroup'.
     */
    public SharedGeneralSettingsGroup getSharedGeneralSettingsGroup() {
        return this._sharedGeneralSettingsGroup;
    }

    /**
     * Method hasAllowIFD.
     *
     * @return true if AllowIFD has been set
     */
    public boolean hasAllowIFD() {
        return this._has_allowIFD;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns a validation failure into false, so the reason is lost. Call validate to see it.
        try {
            validate();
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
    public void marshal(final java.io.Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'allowIFD'.
     *
     * @param allowIFD the value of field 'allowIFD'.
     */
    public void setAllowIFD(final boolean allowIFD) {
        this._allowIFD = allowIFD;
        // Marks the field present even when the value equals the default false.
        this._has_allowIFD = true;
    }

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     *
     * @param sharedGeneralSettingsGroup the value of field
     * 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            final SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        // Required by the descriptor with minOccurs 1, so leaving this null makes validate fail.
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.GeneralExportProductComplexType unmarshalGeneralExportProductComplexType(final java.io.Reader reader)
            throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.GeneralExportProductComplexType) Unmarshaller
                .unmarshal(nl.ixvodex.fews.castor.GeneralExportProductComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
            throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
