package nl.ixvodex.fews.castor;

/**
 * Class LatLongComplexType.
 */
public class LatLongComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _latitude;

    private double _longitude;


      //----------------/
     //- Constructors -/
    //----------------/

    public LatLongComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LatLongComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'latitude'.
     * 
     * @return the value of field 'Latitude'.
     */
    public double getLatitude(
    ) {
        return this._latitude;
    }

    /**
     * Returns the value of field 'longitude'.
     * 
     * @return the value of field 'Longitude'.
     */
    public double getLongitude(
    ) {
        return this._longitude;
    }

    /**
     * Sets the value of field 'latitude'.
     * 
     * @param latitude the value of field 'latitude'.
     */
    public void setLatitude(
            final double latitude) {
        this._latitude = latitude;
    }

    /**
     * Sets the value of field 'longitude'.
     * 
     * @param longitude the value of field 'longitude'.
     */
    public void setLongitude(
            final double longitude) {
        this._longitude = longitude;
    }

}
