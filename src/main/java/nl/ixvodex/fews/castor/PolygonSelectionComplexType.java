package nl.ixvodex.fews.castor;

/**
 * Class PolygonSelectionComplexType.
 */
public class PolygonSelectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaSelectionShapeFileBase64;


      //----------------/
     //- Constructors -/
    //----------------/

    public PolygonSelectionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PolygonSelectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaSelectionShapeFileBase64'.
     * 
     * @return the value of field 'AreaSelectionShapeFileBase64'.
     */
    public java.lang.String getAreaSelectionShapeFileBase64(
    ) {
        return this._areaSelectionShapeFileBase64;
    }

    /**
     * Sets the value of field 'areaSelectionShapeFileBase64'.
     * 
     * @param areaSelectionShapeFileBase64 the value of field 'areaSelectionShapeFileBase64'.
     */
    public void setAreaSelectionShapeFileBase64(
            final java.lang.String areaSelectionShapeFileBase64) {
        this._areaSelectionShapeFileBase64 = areaSelectionShapeFileBase64;
    }

}
