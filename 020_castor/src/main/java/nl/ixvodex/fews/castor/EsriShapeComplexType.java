package nl.ixvodex.fews.castor;

/**
 * Class EsriShapeComplexType.
 */
public class EsriShapeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _locationIdList;

    private java.lang.String _shapeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public EsriShapeComplexType() {
        super();
        this._locationIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EsriShapeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getLocationId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public int[] getLocationId(
    ) {
        int size = this._locationIdList.size();
        int[] array = new int[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Integer) this._locationIdList.get(index)).intValue();
        }
        return array;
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

}
