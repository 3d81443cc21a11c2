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
    private final java.util.ArrayList<nl.ixvodex.fews.castor.AlarmDiagLineComplexType> _alarmDiagLineList = new java.util.ArrayList<>();

    public void addAlarmDiagLine(final nl.ixvodex.fews.castor.AlarmDiagLineComplexType vAlarmDiagLine) {
        this._alarmDiagLineList.add(vAlarmDiagLine);
    }

    public nl.ixvodex.fews.castor.AlarmDiagLineComplexType[] getAlarmDiagLine() {
        return this._alarmDiagLineList.toArray(new nl.ixvodex.fews.castor.AlarmDiagLineComplexType[0]);
    }

    public nl.ixvodex.fews.castor.AlarmDiagLineComplexType getAlarmDiagLine(final int index) {
        return this._alarmDiagLineList.get(index);
    }

    public int getAlarmDiagLineCount() {
        return this._alarmDiagLineList.size();
    }

    public void clearAlarmDiagLine() {
        this._alarmDiagLineList.clear();
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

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
