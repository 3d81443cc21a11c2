package nl.ixvodex.fews.castor;

/**
 * Bean for AttributeTextEndsWithComplexType, holding the id and postfix attributes.
 */
public class AttributeTextEndsWithComplexType implements java.io.Serializable {

    private String _id;

    private String _postfix;

    /**
     * A public no-argument constructor lets the unmarshaller instantiate the class reflectively.
     */
    public AttributeTextEndsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeTextEndsWithComplexType()


    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId(
    ) {
        // Returns null until set. The 1 to 64 length rule from the descriptor is checked only by
        // validate, not by the setters.
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'postfix'.
     * 
     * @return the value of field 'Postfix'.
     */
    public String getPostfix(
    ) {
        // May be empty. The descriptor only requires the attribute to be present.
        return this._postfix;
    } //-- java.lang.String getPostfix() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException becomes false, so the specific failed rule is lost.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Can throw ValidationException when the object breaks the descriptor rules, for example
        // when id is null.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id) {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'postfix'.
     * 
     * @param postfix the value of field 'postfix'.
     */
    public void setPostfix(
            final String postfix) {
        this._postfix = postfix;
    } //-- void setPostfix(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.AttributeTextEndsWithComplexType
     */
    public static nl.ixvodex.fews.castor.AttributeTextEndsWithComplexType unmarshalAttributeTextEndsWithComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed in. Input that does not fit the type
        // throws rather than returning null.
        return (nl.ixvodex.fews.castor.AttributeTextEndsWithComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AttributeTextEndsWithComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.AttributeTextEndsWithComplexType unmarshalAttributeTextEndsWithComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate(
    ) throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
