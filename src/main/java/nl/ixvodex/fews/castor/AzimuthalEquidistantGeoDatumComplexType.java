package nl.ixvodex.fews.castor;

/**
 * Class AzimuthalEquidistantGeoDatumComplexType.
 */
public class AzimuthalEquidistantGeoDatumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EarthRadiusChoice _earthRadiusChoice;

    private double _originLatitude;

    private double _originLongitude;


      //----------------/
     //- Constructors -/
    //----------------/

    public AzimuthalEquidistantGeoDatumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AzimuthalEquidistantGeoDatumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'earthRadiusChoice'.
     * 
     * @return the value of field 'EarthRadiusChoice'.
     */
    public nl.ixvodex.fews.castor.EarthRadiusChoice getEarthRadiusChoice(
    ) {
        return this._earthRadiusChoice;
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
