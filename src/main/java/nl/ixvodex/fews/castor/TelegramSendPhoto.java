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

}
