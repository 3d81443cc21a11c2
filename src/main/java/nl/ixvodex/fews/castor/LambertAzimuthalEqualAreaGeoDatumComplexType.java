package nl.ixvodex.fews.castor;

/**
 * Class LambertAzimuthalEqualAreaGeoDatumComplexType.
 */
public class LambertAzimuthalEqualAreaGeoDatumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _originLatitude;

    private double _originLongitude;

    private java.lang.String _earthRadius;


      //----------------/
     //- Constructors -/
    //----------------/

    public LambertAzimuthalEqualAreaGeoDatumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'earthRadius'.
     * 
     * @return the value of field 'EarthRadius'.
     */
    public java.lang.String getEarthRadius(
    ) {
        return this._earthRadius;
    }

    /**
     * Returns the value of field 'originLatitude'.
     * 
     * @return the value of field 'OriginLatitude'.
     */
    public double getOriginLatitude(
    ) {
        return this._originLatitude;
    }

    /**
     * Returns the value of field 'originLongitude'.
     * 
     * @return the value of field 'OriginLongitude'.
     */
    public double getOriginLongitude(
    ) {
        return this._originLongitude;
    }

}
