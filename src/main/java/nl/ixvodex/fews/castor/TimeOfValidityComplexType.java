package nl.ixvodex.fews.castor;

/**
 * 
 * @xsd.complexType 
 */
public class TimeOfValidityComplexType implements java.io.Serializable {

    /**
     * Returns the value of field 'columnId'.
     * 
     * @return the value of field 'ColumnId'.
     */
    public java.lang.String getColumnId(
    ) {
        // Null until set or unmarshaled. The descriptor requires columnId with 1 to 64 characters.
        return this._columnId;
    }

    /**
     * Returns the value of field 'defaultFlagSource'.
     * 
     * @return the value of field 'DefaultFlagSource'.
     */
    public java.lang.String getDefaultFlagSource(
    ) {
        // Same rules as columnId: required, 1 to 64 characters.
        return this._defaultFlagSource;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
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
     * Sets the value of field 'columnId'.
     * 
     * @param columnId the value of field 'columnId'.
     */
    public void setColumnId(
            final java.lang.String columnId) {
        // No check here. An empty, null or over-long id is only rejected by validate or marshal.
        this._columnId = columnId;
    }

    /**
     * Sets the value of field 'defaultFlagSource'.
     * 
     * @param defaultFlagSource the value of field
     * 'defaultFlagSource'.
     */
    public void setDefaultFlagSource(
            final java.lang.String defaultFlagSource) {
        // No check here either; the length and required rules apply only on validation.
        this._defaultFlagSource = defaultFlagSource;
    }

    /**
     * Method unmarshalTimeOfValidityComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeOfValidityComplexType
     */
    public static nl.ixvodex.fews.castor.TimeOfValidityComplexType unmarshalTimeOfValidityComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TimeOfValidityComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeOfValidityComplexType.class, reader);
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
        // Applies the rules set in TimeOfValidityComplexTypeDescriptor: both strings required,
        // each 1 to 64 characters.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.lang.String _columnId;
    private java.lang.String _defaultFlagSource;

        //-----------/
        //- Methods -/
        //-----------/

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException becomes false; other runtime exceptions propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

}
