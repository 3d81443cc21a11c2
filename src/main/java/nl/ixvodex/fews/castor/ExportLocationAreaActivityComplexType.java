package nl.ixvodex.fews.castor;

/**
 * Class ExportLocationAreaActivityComplexType.
 */
public class ExportLocationAreaActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _exportFile;

    private nl.ixvodex.fews.castor.types.GridFormatEnumStringType _gridFormat;

    private java.lang.String _gridLocationId;

    private java.lang.String _polygonLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportLocationAreaActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportLocationAreaActivityComplexType()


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
     * Returns the value of field 'gridFormat'.
     * 
     * @return the value of field 'GridFormat'.
     */
    public nl.ixvodex.fews.castor.types.GridFormatEnumStringType getGridFormat(
    ) {
        return this._gridFormat;
    }

    /**
     * Returns the value of field 'gridLocationId'.
     * 
     * @return the value of field 'GridLocationId'.
     */
    public java.lang.String getGridLocationId(
    ) {
        return this._gridLocationId;
    }

    /**
     * Returns the value of field 'polygonLocationSetId'.
     * 
     * @return the value of field 'PolygonLocationSetId'.
     */
    public java.lang.String getPolygonLocationSetId(
    ) {
        return this._polygonLocationSetId;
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
     * Sets the value of field 'gridFormat'.
     * 
     * @param gridFormat the value of field 'gridFormat'.
     */
    public void setGridFormat(
            final nl.ixvodex.fews.castor.types.GridFormatEnumStringType gridFormat) {
        this._gridFormat = gridFormat;
    }

    /**
     * Sets the value of field 'gridLocationId'.
     * 
     * @param gridLocationId the value of field 'gridLocationId'.
     */
    public void setGridLocationId(
            final java.lang.String gridLocationId) {
        this._gridLocationId = gridLocationId;
    }

    /**
     * Sets the value of field 'polygonLocationSetId'.
     * 
     * @param polygonLocationSetId the value of field 'polygonLocationSetId'.
     */
    public void setPolygonLocationSetId(
            final java.lang.String polygonLocationSetId) {
        this._polygonLocationSetId = polygonLocationSetId;
    }

}
