package nl.ixvodex.fews.castor;

/**
 * Class PrefixComplexType.
 */
public class PrefixComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeZeroFormattingString;


      //----------------/
     //- Constructors -/
    //----------------/

    public PrefixComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PrefixComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeZeroFormattingString'.
     * 
     * @return the value of field 'TimeZeroFormattingString'.
     */
    public java.lang.String getTimeZeroFormattingString(
    ) {
        return this._timeZeroFormattingString;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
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
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'timeZeroFormattingString'.
     * 
     * @param timeZeroFormattingString the value of field 'timeZeroFormattingString'.
     */
    public void setTimeZeroFormattingString(
            final java.lang.String timeZeroFormattingString) {
        this._timeZeroFormattingString = timeZeroFormattingString;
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
