package nl.ixvodex.fews.castor;

/**
 * Class ExportNetcdfRunFileActivityComplexType.
 */
public class ExportNetcdfRunFileActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _exportFile;

    private nl.ixvodex.fews.castor.PropertiesWithLocationAttributesComplexType _properties;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportNetcdfRunFileActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportNetcdfRunFileActivityComplexType()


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
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesWithLocationAttributesComplexType getProperties(
    ) {
        return this._properties;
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
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesWithLocationAttributesComplexType properties) {
        this._properties = properties;
    }

}
