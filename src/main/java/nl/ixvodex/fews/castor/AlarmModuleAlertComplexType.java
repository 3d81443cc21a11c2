package nl.ixvodex.fews.castor;

/**
 * Class AlarmModuleAlertComplexType.
 */
public class AlarmModuleAlertComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _webserviceURL.
     */
    private java.lang.String _webserviceURL;

    /**
     * Field _alarmDiagTemplateLine.
     */
    private nl.ixvodex.fews.castor.AlarmDiagLineComplexType _alarmDiagTemplateLine;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'alarmDiagTemplateLine'.
     * 
     * @return the value of field 'AlarmDiagTemplateLine'.
     */
    public nl.ixvodex.fews.castor.AlarmDiagLineComplexType getAlarmDiagTemplateLine() {
        return this._alarmDiagTemplateLine;
    }

    /**
     * Returns the value of field 'webserviceURL'.
     * 
     * @return the value of field 'WebserviceURL'.
     */
    public java.lang.String getWebserviceURL() {
        return this._webserviceURL;
    }

    /**
     * Sets the value of field 'alarmDiagTemplateLine'.
     * 
     * @param alarmDiagTemplateLine the value of field
     * 'alarmDiagTemplateLine'.
     */
    public void setAlarmDiagTemplateLine(final nl.ixvodex.fews.castor.AlarmDiagLineComplexType alarmDiagTemplateLine) {
        this._alarmDiagTemplateLine = alarmDiagTemplateLine;
    }

    /**
     * Sets the value of field 'webserviceURL'.
     * 
     * @param webserviceURL the value of field 'webserviceURL'.
     */
    public void setWebserviceURL(final java.lang.String webserviceURL) {
        this._webserviceURL = webserviceURL;
    }

}
