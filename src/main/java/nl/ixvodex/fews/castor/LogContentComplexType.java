package nl.ixvodex.fews.castor;

/**
 * Definition of execution output source.
 */
public class LogContentComplexType implements java.io.Serializable {


    /**
     * Format of the execution output.
     * 
     */
    private nl.ixvodex.fews.castor.types.LogContentFormatStringType _format;

    /**
     * The character used to split the execution output in
     * columns.
     * 
     */
    private java.lang.String _columnSeparator;

    /**
     * Both fields start null. LogContentComplexTypeDescriptor marks format and columnSeparator
     * required, so both must be set before this object validates.
     */
    public LogContentComplexType() {
        super();
    }

    /**
     * Returns the value of field 'columnSeparator'. The field
     * 'columnSeparator' has the following description: The
     * character used to split the execution output in
     * columns.
     * 
     * 
     * @return the value of field 'columnSeparator'.
     */
    public java.lang.String getColumnSeparator(
    ) {
        return this._columnSeparator;
    }

    /**
     * Returns the value of field 'format'. The field 'format' has the
     * following description: Format of the execution output.
     * 
     * 
     * @return the value of field 'format'.
     */
    public nl.ixvodex.fews.castor.types.LogContentFormatStringType getFormat(
    ) {
        return this._format;
    }

    public boolean isValid(
    ) {
        try {
            // Any validation failure becomes false, and the exception is discarded.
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
     * Sets the value of field 'columnSeparator'. The field
     * 'columnSeparator' has the following description: The
     * character used to split the execution output in
     * columns.
     * 
     * 
     * @param columnSeparator the value of field 'columnSeparator'.
     */
    public void setColumnSeparator(
            final java.lang.String columnSeparator) {
        // The descriptor requires at least one character and preserves whitespace. A single space
        // or tab is a valid separator, but an empty string is not.
        this._columnSeparator = columnSeparator;
    }

    /**
     * Sets the value of field 'format'. The field 'format' has the
     * following description: Format of the execution output.
     * 
     * 
     * @param format the value of field 'format'.
     */
    public void setFormat(
            final nl.ixvodex.fews.castor.types.LogContentFormatStringType format) {
        // The format is held as the LogContentFormatStringType enumeration rather than raw
        // attribute text.
        this._format = format;
    }

    public static nl.ixvodex.fews.castor.LogContentComplexType unmarshalLogContentComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.LogContentComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogContentComplexType.class, reader);
    }

    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
