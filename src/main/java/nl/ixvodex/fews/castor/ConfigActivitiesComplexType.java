package nl.ixvodex.fews.castor;

/**
 * Class ConfigActivitiesComplexType: the activities of a config archive export (the current configuration).
 */
public class ConfigActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExportConfigActivityComplexType _exportCurrentConfig;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigActivitiesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConfigActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportCurrentConfig'.
     * 
     * @return the value of field 'ExportCurrentConfig'.
     */
    public nl.ixvodex.fews.castor.ExportConfigActivityComplexType getExportCurrentConfig(
    ) {
        return this._exportCurrentConfig;
    }

    /**
     * Sets the value of field 'exportCurrentConfig'.
     * 
     * @param exportCurrentConfig the value of field 'exportCurrentConfig'.
     */
    public void setExportCurrentConfig(
            final nl.ixvodex.fews.castor.ExportConfigActivityComplexType exportCurrentConfig) {
        this._exportCurrentConfig = exportCurrentConfig;
    }

}
