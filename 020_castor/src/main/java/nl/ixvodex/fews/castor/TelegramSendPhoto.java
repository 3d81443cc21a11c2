package nl.ixvodex.fews.castor;

/**
 * Class TelegramSendPhoto.
 */
public class TelegramSendPhoto implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _reportTelegramCaption;

    private java.lang.String _reportTelegramFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public TelegramSendPhoto() {
        super();
    } //-- nl.ixvodex.fews.castor.TelegramSendPhoto()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'reportTelegramCaption'.
     * 
     * @return the value of field 'ReportTelegramCaption'.
     */
    public java.lang.String getReportTelegramCaption(
    ) {
        return this._reportTelegramCaption;
    }

    /**
     * Returns the value of field 'reportTelegramFile'.
     * 
     * @return the value of field 'ReportTelegramFile'.
     */
    public java.lang.String getReportTelegramFile(
    ) {
        return this._reportTelegramFile;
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
     * Sets the value of field 'reportTelegramCaption'.
     * 
     * @param reportTelegramCaption the value of field 'reportTelegramCaption'.
     */
    public void setReportTelegramCaption(
            final java.lang.String reportTelegramCaption) {
        this._reportTelegramCaption = reportTelegramCaption;
    }

    /**
     * Sets the value of field 'reportTelegramFile'.
     * 
     * @param reportTelegramFile the value of field 'reportTelegramFile'.
     */
    public void setReportTelegramFile(
            final java.lang.String reportTelegramFile) {
        this._reportTelegramFile = reportTelegramFile;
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
