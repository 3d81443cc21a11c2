package nl.ixvodex.fews.castor;

/**
 * Element generateImage
 */
@SuppressWarnings("all")
public class GenerateImage implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _format.
     */
    private java.lang.String _format;

    /**
     * Field _options.
     */
    private java.lang.String _options;


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerateImage() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getFormat.
     * 
     * @return the value of field 'Format'.
     */
    public java.lang.String getFormat(
    ) {
        // null until it is set or read from XML. The descriptor gives format no minimum
        // occurrence, so it may stay absent.
        return this._format;
    }

    /**
     * Method getOptions.
     * 
     * @return the value of field 'Options'.
     */
    public java.lang.String getOptions(
    ) {
        // null until it is set or read from XML; options is also optional in the descriptor.
        return this._options;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // A schema violation becomes false, and the exception and its message are discarded.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method setFormat.
     * 
     * @param format the value of field 'format'.
     */
    public void setFormat(
            final java.lang.String format) {
        // No check is made here. Any string, including null or empty, is stored and only checked
        // on validation.
        this._format = format;
    }

    /**
     * Method setOptions.
     * 
     * @param options the value of field 'options'.
     */
    public void setOptions(
            final java.lang.String options) {
        // Same as format: the value is stored unchecked.
        this._options = options;
    }

    /**
     * Method unmarshalGenerateImage.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.GenerateImage
     */
    public static nl.ixvodex.fews.castor.GenerateImage unmarshalGenerateImage(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GenerateImage) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GenerateImage.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created on each call, so no state is shared between validations.
        validator.validate(this);
    }

}
