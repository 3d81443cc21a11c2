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

    private java.lang.String _pcrModel;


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
    public java.lang.String getPcrModel(
    ) {
        return this._pcrModel;
    }

}
