package nl.ixvodex.fews.castor;

/**
 * Class BaseBuildFileComplexType.
 */
public class BaseBuildFileComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public BaseBuildFileComplexType() {
        // Both attributes start null. The descriptor marks both as required, so a new instance
        // does not validate until relativePath and hash are set.
        super();
    } //-- nl.ixvodex.fews.castor.BaseBuildFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'hash'.
     * 
     * @return the value of field 'hash'.
     */
    public java.lang.String getHash(
    ) {
        return this._hash;
    } //-- java.lang.String getHash() 

    /**
     * Returns the value of field 'relativePath'.
     * 
     * @return the value of field 'relativePath'.
     */
    public java.lang.String getRelativePath(
    ) {
        return this._relativePath;
    } //-- java.lang.String getRelativePath() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Validation fails when either required attribute is still null. That failure comes
            // back here as false.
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
     * Sets the value of field 'hash'.
     * 
     * @param hash the value of field 'hash'.
     */
    public void setHash(
            final java.lang.String hash) {
        // Stores the string as given, with no check. A null is accepted here and only rejected
        // later by validation.
        this._hash = hash;
    } //-- void setHash(java.lang.String) 

    /**
     * Sets the value of field 'relativePath'.
     * 
     * @param relativePath the value of field 'relativePath'.
     */
    public void setRelativePath(
            final java.lang.String relativePath) {
        this._relativePath = relativePath;
    } //-- void setRelativePath(java.lang.String) 

    /**
     * Method unmarshalBaseBuildFileComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BaseBuildFileComplexType
     */
    public static nl.ixvodex.fews.castor.BaseBuildFileComplexType unmarshalBaseBuildFileComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads one instance from the reader. A missing relativePath or hash attribute is reported
        // as a ValidationException.
        return (nl.ixvodex.fews.castor.BaseBuildFileComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BaseBuildFileComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BaseBuildFileComplexType unmarshalBaseBuildFileComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Applies the required-attribute and whitespace rules set up in
        // BaseBuildFileComplexTypeDescriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 


      //-----------/
     //- Members -/
    //-----------/

    private java.lang.String _relativePath;

    private java.lang.String _hash;


}
