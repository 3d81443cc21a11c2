package nl.ixvodex.fews.castor;

/**
 * Class ConfigUpdateModuleComplexType.
 */
public class ConfigUpdateModuleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConfigUpdateImportComplexType _mapLayerImport;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigUpdateModuleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConfigUpdateModuleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'mapLayerImport'.
     * 
     * @return the value of field 'MapLayerImport'.
     */
    public nl.ixvodex.fews.castor.ConfigUpdateImportComplexType getMapLayerImport(
    ) {
        return this._mapLayerImport;
    }

    /**
     * Sets the value of field 'mapLayerImport'.
     * 
     * @param mapLayerImport the value of field 'mapLayerImport'.
     */
    public void setMapLayerImport(
            final nl.ixvodex.fews.castor.ConfigUpdateImportComplexType mapLayerImport) {
        this._mapLayerImport = mapLayerImport;
    }

}
