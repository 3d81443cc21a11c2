package nl.ixvodex.fews.castor;

/**
 * Class AttributeFileComplexTypeChoiceSequence3.
 */
public class AttributeFileComplexTypeChoiceSequence3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoJsonFile;

    private java.lang.String _shapeType;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeFileComplexTypeChoiceSequence3() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoJsonFile'.
     * 
     * @return the value of field 'GeoJsonFile'.
     */
    public java.lang.String getGeoJsonFile(
    ) {
        return this._geoJsonFile;
    }

    /**
     * Returns the value of field 'shapeType'.
     * 
     * @return the value of field 'ShapeType'.
     */
    public java.lang.String getShapeType(
    ) {
        return this._shapeType;
    }

}
