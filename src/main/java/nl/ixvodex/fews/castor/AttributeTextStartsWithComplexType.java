package nl.ixvodex.fews.castor;

/**
 * Bean for AttributeTextStartsWithComplexType, holding the id and prefix attributes.
 */
public class AttributeTextStartsWithComplexType implements java.io.Serializable {

    private String _id;

    private String _prefix;

    /**
     * A public no-argument constructor lets the unmarshaller create instances reflectively.
     */
    public AttributeTextStartsWithComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeTextStartsWithComplexType()


    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId(
    ) {
        // Null until set. The setters do not check the descriptor's 1 to 64 length, only validate
        // does.
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'prefix'.
     * 
     * @return the value of field 'Prefix'.
     */
    public String getPrefix(
    ) {
        // May be empty. The descriptor only demands that the attribute exists.
        return this._prefix;
    } //-- java.lang.String getPrefix() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Turns any ValidationException into false, which discards the detail about the failed
        // rule.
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
        // Can throw ValidationException if the object breaks its descriptor rules, for example
        // when prefix is null.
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
     * Sets the value of field 'prefix'.
     * 
     * @param prefix the value of field 'prefix'.
     */
    public void setPrefix(
            final String prefix) {
        this._prefix = prefix;
    } //-- void setPrefix(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.AttributeTextStartsWithComplexType
     */
    public static nl.ixvodex.fews.castor.AttributeTextStartsWithComplexType unmarshalAttributeTextStartsWithComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed in. Input that does not match the type
        // throws instead of yielding null.
        return (nl.ixvodex.fews.castor.AttributeTextStartsWithComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AttributeTextStartsWithComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.AttributeTextStartsWithComplexType unmarshalAttributeTextStartsWithComplexType(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate(
    ) throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator per call keeps validations independent.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
