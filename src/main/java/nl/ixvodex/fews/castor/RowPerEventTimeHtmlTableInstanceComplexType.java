package nl.ixvodex.fews.castor;

/**
 * Class RowPerEventTimeHtmlTableInstanceComplexType.
 * 
 */
public class RowPerEventTimeHtmlTableInstanceComplexType implements
        java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

    /**
     * Field _id.
     */
    private String _id;

    /**
     * Field _formatId.
     */
    private String _formatId;


  //----------------/
  //- Constructors -/
  //----------------/

    public RowPerEventTimeHtmlTableInstanceComplexType() {
        // Both id and formatId start null, so a new instance fails validation until both are set.
        super();
    }


  //-----------/
  //- Methods -/
  //-----------/

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'FormatId'.
     */
    public String getFormatId(
    ) {
        return this._formatId;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId(
    ) {
        return this._id;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is mapped to false. Other exceptions reach the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // A missing or over-long id or formatId is reported here as ValidationException, as the
        // throws clause states.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId the value of field 'formatId'.
     */
    public void setFormatId(
            final String formatId) {
        // No length check happens on set. The 1 to 64 character limit applies only through
        // validation.
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id) {
        this._id = id;
    }

    /**
     * Method unmarshalRowPerEventTimeHtmlTableInstanceComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * RowPerEventTimeHtmlTableInstanceComplexType
     */
    public static RowPerEventTimeHtmlTableInstanceComplexType unmarshalRowPerEventTimeHtmlTableInstanceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller returns Object, so the result is cast to this type.
        return (RowPerEventTimeHtmlTableInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(RowPerEventTimeHtmlTableInstanceComplexType.class, reader);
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
        // Checks the attribute rules registered in
        // RowPerEventTimeHtmlTableInstanceComplexTypeDescriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
