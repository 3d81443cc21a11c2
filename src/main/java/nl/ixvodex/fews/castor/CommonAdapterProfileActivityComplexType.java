package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterProfileActivityComplexType.
 */
public class CommonAdapterProfileActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;

    private java.lang.String _locationId;

    private java.util.ArrayList _pointsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterProfileActivityComplexType() {
        super();
        this._pointsList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType()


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
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Method getPoints.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType[] getPoints(
    ) {
        nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType[] array = new nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType[0];
        return (nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType[]) this._pointsList.toArray(array);
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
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
     * 
     * 
     * @param vPoints
     */
    public void addPoints(
            final nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType vPoints) {
        this._pointsList.add(vPoints);
    }

}
