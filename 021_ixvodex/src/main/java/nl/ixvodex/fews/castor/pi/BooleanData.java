package nl.ixvodex.fews.castor.pi;

/**
 * Boolean element content with an optional allowAdjust attribute. Both are primitives, so each has
 * a flag that tells set from unset.
 */
public class BooleanData implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _content;

    /**
     * keeps track of state for field: _content
     */
    private boolean _has_content;

    /**
     * Defaults to false, so getAllowAdjust returns false both when the field is unset and when it
     * was set to false; only hasAllowAdjust tells these apart.
     */
    private boolean _allowAdjust = false;

    /**
     * keeps track of state for field: _allowAdjust
     */
    private boolean _has_allowAdjust;


      //----------------/
     //- Constructors -/
    //----------------/

    public BooleanData() {
        super();
    } //-- nl.ixvodex.fews.castor.pi.BooleanData()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteAllowAdjust
     */
    public void deleteAllowAdjust() {
        // Only the flag is cleared; getAllowAdjust still returns the last value set.
        this._has_allowAdjust= false;
    } //-- void deleteAllowAdjust() 

    /**
     * Method deleteContent
     */
    public void deleteContent() {
        // Only the flag is cleared; getContent still returns the last value set.
        this._has_content= false;
    } //-- void deleteContent() 

    /**
     * Returns the value of field 'allowAdjust'.
     * 
     * @return the value of field 'allowAdjust'.
     */
    public boolean getAllowAdjust(
    ) {
        return this._allowAdjust;
    } //-- boolean getAllowAdjust() 

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'content'.
     */
    public boolean getContent(
    ) {
        return this._content;
    } //-- boolean getContent() 

    /**
     * Method hasAllowAdjust
     */
    public boolean hasAllowAdjust(
    ) {
        return this._has_allowAdjust;
    } //-- boolean hasAllowAdjust() 

    /**
     * Method hasContent
     */
    public boolean hasContent(
    ) {
        return this._has_content;
    } //-- boolean hasContent() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'allowAdjust'.
     * 
     * @param allowAdjust the value of field 'allowAdjust'.
     */
    public void setAllowAdjust(
            final boolean allowAdjust) {
        this._allowAdjust = allowAdjust;
        this._has_allowAdjust = true;
    } //-- void setAllowAdjust(boolean) 

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final boolean content) {
        this._content = content;
        // Setting the content marks it present even when the value is false.
        this._has_content = true;
    } //-- void setContent(boolean) 

    /**
     * Method unmarshalBooleanData
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.pi.BooleanData unmarshalBooleanData(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.pi.BooleanData) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.pi.BooleanData.class, reader);
    } //-- nl.ixvodex.fews.castor.pi.BooleanData unmarshalBooleanData(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
