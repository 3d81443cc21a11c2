package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportToArchiveDatabaseSection.
 */
public class GeneralExportToArchiveDatabaseSection implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeZoneName;

    private java.lang.String _exportUnitConversionsId;

    private nl.ixvodex.fews.castor.PropertiesComplexType _options;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportToArchiveDatabaseSection() {
        super();
    } //-- nl.ixvodex.fews.castor.GeneralExportToArchiveDatabaseSection()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportUnitConversionsId'.
     * 
     * @return the value of field 'ExportUnitConversionsId'.
     */
    public java.lang.String getExportUnitConversionsId(
    ) {
        return this._exportUnitConversionsId;
    }

    /**
     * Returns the value of field 'options'.
     * 
     * @return the value of field 'Options'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getOptions(
    ) {
        return this._options;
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
     * Sets the value of field 'exportUnitConversionsId'.
     * 
     * @param exportUnitConversionsId the value of field 'exportUnitConversionsId'.
     */
    public void setExportUnitConversionsId(
            final java.lang.String exportUnitConversionsId) {
        this._exportUnitConversionsId = exportUnitConversionsId;
    }

    /**
     * Sets the value of field 'options'.
     * 
     * @param options the value of field 'options'.
     */
    public void setOptions(
            final nl.ixvodex.fews.castor.PropertiesComplexType options) {
        this._options = options;
    }

    /**
     * Sets the value of field 'timeZoneName'.
     * 
     * @param timeZoneName the value of field 'timeZoneName'.
     */
    public void setTimeZoneName(
            final java.lang.String timeZoneName) {
        this._timeZoneName = timeZoneName;
    }

}
