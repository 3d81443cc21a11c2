package nl.ixvodex.fews.castor;

/**
 * Class AlbersEqualAreaGeoDatumComplexType.
 */
public class AlbersEqualAreaGeoDatumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EarthRadiusChoice _earthRadiusChoice;

    private double _originLatitude;

    private double _originLongitude;

    private java.lang.String _standardParallel1;

    private java.lang.String _standardParallel2;


      //----------------/
     //- Constructors -/
    //----------------/

    public AlbersEqualAreaGeoDatumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AlbersEqualAreaGeoDatumComplexType()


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

    /**
     * Returns the value of field 'standardParallel1'.
     * 
     * @return the value of field 'StandardParallel1'.
     */
    public java.lang.String getStandardParallel1(
    ) {
        return this._standardParallel1;
    }

    /**
     * Returns the value of field 'standardParallel2'.
     * 
     * @return the value of field 'StandardParallel2'.
     */
    public java.lang.String getStandardParallel2(
    ) {
        return this._standardParallel2;
    }

}
