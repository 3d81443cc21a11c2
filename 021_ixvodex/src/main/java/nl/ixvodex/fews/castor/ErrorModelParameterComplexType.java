package nl.ixvodex.fews.castor;

/**
 * parameters describing which standard error model type,
 * what are the parameters, & what order is each parameter
 * 
 */
public class ErrorModelParameterComplexType
implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _content;

    /**
     * keeps track of state for field: _content
     */
    private boolean _has_content;

    /**
     * Type of this variable of the error model
     */
    private nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType _type;

    /**
     * What is the order of this parameter in the parameter list
     */
    private int _order;

    /**
     * keeps track of state for field: _order
     */
    private boolean _has_order;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelParameterComplexType() 
     {
        // New instances have content 0.0f, order 0 and type null, with both presence flags false.
        super();
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteContent(
    ) {
        // Clears only the flag; getContent keeps returning the last stored value.
        this._has_content= false;
    } //-- void deleteContent() 

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public float getContent(
    ) {
        // Returns 0.0f both when unset and when set to zero; hasContent tells them apart.
        return this._content;
    } //-- float getContent() 

    /**
     * Returns the value of field 'order'. The field 'order' has
     * the following description: What is the order of this
     * parameter in the parameter list
     * 
     * @return the value of field 'Order'.
     */
    public int getOrder(
    ) {
        // Nothing here checks the order against other parameters, so duplicates, gaps and
        // negatives are all stored as given.
        return this._order;
    } //-- int getOrder() 

    /**
     * Returns the value of field 'type'. The field 'type' has the
     * following description: Type of this variable of the error
     * model
     * 
     * @return the value of field 'Type'.
     */
    public nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType getType(
    ) {
        // Null until setType is called; this field has no separate presence flag.
        return this._type;
    } //-- nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType getType() 

    /**
     * Method hasContent
     * 
     * 
     * 
     * @return true if at least one Content has been added
     */
    public boolean hasContent(
    ) {
        return this._has_content;
    } //-- boolean hasContent() 

    /**
     * Method hasOrder
     * 
     * 
     * 
     * @return true if at least one Order has been added
     */
    public boolean hasOrder(
    ) {
        // No deleteOrder is defined, so once setOrder has run this stays true for the life of the
        // object.
        return this._has_order;
    } //-- boolean hasOrder() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException becomes false; other exceptions from validate propagate.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML; this may also throw ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final float content) {
        this._content = content;
        // Raising the flag alongside the value is what makes hasContent report the content as
        // present.
        this._has_content = true;
    } //-- void setContent(float) 

    /**
     * Sets the value of field 'order'. The field 'order' has the
     * following description: What is the order of this parameter
     * in the parameter list
     * 
     * @param order the value of field 'order'.
     */
    public void setOrder(
            final int order) {
        this._order = order;
        // Set for any int, including 0, so hasOrder is true even for a zero order.
        this._has_order = true;
    } //-- void setOrder(int) 

    /**
     * Sets the value of field 'type'. The field 'type' has the
     * following description: Type of this variable of the error
     * model
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType type) {
        this._type = type;
    } //-- void setType(nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType) 

    /**
     * Method unmarshalErrorModelParameterComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ErrorModelParameterComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelParameterComplexType unmarshalErrorModelParameterComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor builds exactly this class from the reader.
        return (nl.ixvodex.fews.castor.ErrorModelParameterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelParameterComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexType unmarshalErrorModelParameterComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when the schema rules Castor holds for this class are not
        // met.
        validator.validate(this);
    } //-- void validate() 

}
