package nl.ixvodex.fews.castor;

/**
 * Class MercatorGeoDatumComplexType.
 */
public class MercatorGeoDatumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _originLongitude;

    private double _standardParallelLatitude;


      //----------------/
     //- Constructors -/
    //----------------/

    public MercatorGeoDatumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MercatorGeoDatumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'standardParallelLatitude'.
     * 
     * @return the value of field 'StandardParallelLatitude'.
     */
    public double getStandardParallelLatitude(
    ) {
        return this._standardParallelLatitude;
    }

    /**
     * Sets the value of field 'originLongitude'.
     * 
     * @param originLongitude the value of field 'originLongitude'.
     */
    public void setOriginLongitude(
            final double originLongitude) {
        this._originLongitude = originLongitude;
    }

    /**
     * Sets the value of field 'standardParallelLatitude'.
     * 
     * @param standardParallelLatitude the value of field 'standardParallelLatitude'.
     */
    public void setStandardParallelLatitude(
            final double standardParallelLatitude) {
        this._standardParallelLatitude = standardParallelLatitude;
    }

}
