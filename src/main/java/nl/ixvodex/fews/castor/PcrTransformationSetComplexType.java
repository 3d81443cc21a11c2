package nl.ixvodex.fews.castor;

/**
 * Class PcrTransformationSetComplexType.
 */
public class PcrTransformationSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PcrAreaMapComplexType _areaMap;

    private nl.ixvodex.fews.castor.PcrDefinitionsComplexType _definitions;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.PcrModel _pcrModel;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrTransformationSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PcrTransformationSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaMap'.
     * 
     * @return the value of field 'AreaMap'.
     */
    public nl.ixvodex.fews.castor.PcrAreaMapComplexType getAreaMap(
    ) {
        return this._areaMap;
    }

    /**
     * Returns the value of field 'definitions'.
     * 
     * @return the value of field 'Definitions'.
     */
    public nl.ixvodex.fews.castor.PcrDefinitionsComplexType getDefinitions(
    ) {
        return this._definitions;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'pcrModel'.
     * 
     * @return the value of field 'PcrModel'.
     */
    public nl.ixvodex.fews.castor.PcrModel getPcrModel(
    ) {
        return this._pcrModel;
    }

    /**
     * Sets the value of field 'areaMap'.
     * 
     * @param areaMap the value of field 'areaMap'.
     */
    public void setAreaMap(
            final nl.ixvodex.fews.castor.PcrAreaMapComplexType areaMap) {
        this._areaMap = areaMap;
    }

    /**
     * Sets the value of field 'definitions'.
     * 
     * @param definitions the value of field 'definitions'.
     */
    public void setDefinitions(
            final nl.ixvodex.fews.castor.PcrDefinitionsComplexType definitions) {
        this._definitions = definitions;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'pcrModel'.
     * 
     * @param pcrModel the value of field 'pcrModel'.
     */
    public void setPcrModel(
            final nl.ixvodex.fews.castor.PcrModel pcrModel) {
        this._pcrModel = pcrModel;
    }

}
