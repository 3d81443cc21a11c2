package nl.ixvodex.fews.castor;

/**
 * Class ExportCustomFormatRunFileActivityComplexType.
 */
public class ExportCustomFormatRunFileActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _templateFile;

    private java.lang.String _exportFile;

    private java.lang.String _locationId;

    private java.lang.String _fixedWidth;

    private java.lang.String _numberOfDecimals;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportCustomFormatRunFileActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportCustomFormatRunFileActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'exportFile'.
     * 
     * @return the value of field 'ExportFile'.
     */
    public java.lang.String getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Returns the value of field 'fixedWidth'.
     * 
     * @return the value of field 'FixedWidth'.
     */
    public java.lang.String getFixedWidth(
    ) {
        return this._fixedWidth;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'numberOfDecimals'.
     * 
     * @return the value of field 'NumberOfDecimals'.
     */
    public java.lang.String getNumberOfDecimals(
    ) {
        return this._numberOfDecimals;
    }

    /**
     * Returns the value of field 'templateFile'.
     * 
     * @return the value of field 'TemplateFile'.
     */
    public java.lang.String getTemplateFile(
    ) {
        return this._templateFile;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'exportFile'.
     * 
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

    /**
     * Sets the value of field 'fixedWidth'.
     * 
     * @param fixedWidth the value of field 'fixedWidth'.
     */
    public void setFixedWidth(
            final java.lang.String fixedWidth) {
        this._fixedWidth = fixedWidth;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'numberOfDecimals'.
     * 
     * @param numberOfDecimals the value of field 'numberOfDecimals'.
     */
    public void setNumberOfDecimals(
            final java.lang.String numberOfDecimals) {
        this._numberOfDecimals = numberOfDecimals;
    }

    /**
     * Sets the value of field 'templateFile'.
     * 
     * @param templateFile the value of field 'templateFile'.
     */
    public void setTemplateFile(
            final java.lang.String templateFile) {
        this._templateFile = templateFile;
    }

}
