package nl.ixvodex.fews.castor.archive;

/**
 * Class ClientSecretKeyVaultNameComplexType.
 */
public class ClientSecretKeyVaultNameComplexType implements
        java.io.Serializable {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _content = "";

    /**
     * Null until set. The keyVault attribute is optional, so null stays valid.
     */
    private java.lang.String _keyVault;

    // -----------/
    // - Methods -/
    // -----------/

    public ClientSecretKeyVaultNameComplexType() {
        // The text content starts non-null, but setContent can still store null later.
        this.setContent("");
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent() {
        return this._content;
    }

    /**
     * Returns the value of field 'keyVault'.
     * 
     * @return the value of field 'KeyVault'.
     */
    public java.lang.String getKeyVault() {
        return this._keyVault;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException turns into false; other exceptions propagate.
        try {
            this.validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(final java.lang.String content) {
        // Stored as given with no trimming. The descriptor preserves whitespace, so surrounding
        // spaces and line breaks survive a round trip.
        this._content = content;
    }

    /**
     * Sets the value of field 'keyVault'.
     * 
     * @param keyVault the value of field 'keyVault'.
     */
    public void setKeyVault(final java.lang.String keyVault) {
        this._keyVault = keyVault;
    }

    /**
     * Method unmarshalClientSecretKeyVaultNameComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.archive.
     *         ClientSecretKeyVaultNameComplexType
     */
    public static ClientSecretKeyVaultNameComplexType unmarshalClientSecretKeyVaultNameComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Passing the class makes the unmarshaller build this type, so the cast matches.
        return (ClientSecretKeyVaultNameComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ClientSecretKeyVaultNameComplexType.class,
                reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     *             is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so no state carries over between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
