package nl.ixvodex.fews.castor;

/**
 * Castor-bound parameter of an error model, with its content,
 * type and order.
 */
public class ErrorModelParameterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _content
     */
    private String _content;

    /**
     * Field _type
     */
    private nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType _type;

    /**
     * volgorde in parameterset.
     */
    private int _order;

    /**
     * keeps track of state for field: _order
     */
    private boolean _has_order;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelParameterComplexType() {
        super();
        // Content starts as an empty string, so getContent returns null only after an explicit
        // setContent(null).
        setContent("");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getContent.
     * 
     * @return the value of field 'content'.
     */
    public String getContent(
    ) {
        // This is empty, not null, for a new instance.
        return this._content;
    } //-- java.lang.String getContent(

    /**
     * Returns the value of field 'order'. The field 'order' has
     * the following description: volgorde in parameterset.
     * 
     * @return int
     * @return the value of field 'order'.
     */
    public int getOrder(
    ) {
        // This is 0 until setOrder runs, and 0 can also be set on purpose. hasOrder tells the two
        // apart.
        return this._order;
    } //-- int getOrder(

    /**
     * Returns the value of field 'type'.
     * 
     * @return ErrorModelParameterEnumStringType
     * @return the value of field 'type'.
     */
    public nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType getType(
    ) {
        // This is null until setType runs. There is no presence flag, so null means unset.
        return this._type;
    } //-- nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType getType(

    /**
     * Method hasOrder.
     * 
     * @return true if order has been set
     */
    public boolean hasOrder(
    ) {
        return this._has_order;
    } //-- boolean hasOrder(

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException turns into false, so the failing rule is not reported.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid(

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
    } //-- void marshal(java.io.Writer

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler

    /**
     * Method setContent.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        // No null check. Null replaces the empty-string default.
        this._content = content;
    } //-- void setContent(java.lang.String

    /**
     * Sets the value of field 'order'. The field 'order' has the
     * following description: volgorde in parameterset.
     * 
     * @param order the value of field 'order'.
     */
    public void setOrder(
            final int order) {
        this._order = order;
        // The flag stays true until the object is rebuilt, because this class has no deleteOrder
        // to clear it.
        this._has_order = true;
    } //-- void setOrder(int

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType type) {
        this._type = type;
    } //-- void setType(nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ErrorModelParameterComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelParameterComplexType unmarshalErrorModelParameterComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object. Each call gives a new
        // instance.
        return (nl.ixvodex.fews.castor.ErrorModelParameterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelParameterComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexType unmarshalErrorModelParameterComplexType(java.io.Reader)

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made per call, so no state carries over between calls.
        validator.validate(this);
    } //-- void validate(

}
