package nl.ixvodex.fews.castor;

/**
 * Class ExplorerDateTimeSettingsComplexTypeChoice.
 */
public class ExplorerDateTimeSettingsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexTypeChoiceItem _explorerDateTimeSettingsComplexTypeChoiceItem;

    private java.lang.String _timeZoneName;

    private java.lang.String _timeZoneOffset;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerDateTimeSettingsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'explorerDateTimeSettingsComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ExplorerDateTimeSettingsComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexTypeChoiceItem getExplorerDateTimeSettingsComplexTypeChoiceItem(
    ) {
        return this._explorerDateTimeSettingsComplexTypeChoiceItem;
    }

    /**
     * Returns the value of field 'timeZoneName'.
     * 
     * @return the value of field 'TimeZoneName'.
     */
    public java.lang.String getTimeZoneName(
    ) {
        return this._timeZoneName;
    }

    /**
     * Returns the value of field 'timeZoneOffset'.
     * 
     * @return the value of field 'TimeZoneOffset'.
     */
    public java.lang.String getTimeZoneOffset(
    ) {
        return this._timeZoneOffset;
    }

}
