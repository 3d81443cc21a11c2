package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeComplexType.
 */
public class EsriShapeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _shapeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EsriShapeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'shapeId'.
     * 
     * @return the value of field 'ShapeId'.
     */
    public java.lang.String getShapeId(
    ) {
        return this._shapeId;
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
     * Sets the value of field 'shapeId'.
     * 
     * @param shapeId the value of field 'shapeId'.
     */
    public void setShapeId(
            final java.lang.String shapeId) {
        this._shapeId = shapeId;
    }

}
