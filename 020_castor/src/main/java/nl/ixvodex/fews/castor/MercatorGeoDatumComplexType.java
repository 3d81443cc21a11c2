package nl.ixvodex.fews.castor;

/**
 * Class MercatorGeoDatumComplexType.
 */
public class MercatorGeoDatumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _originLongitude;

    private java.lang.String _standardParallelLatitude;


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
    public java.lang.String getOriginLongitude(
    ) {
        return this._originLongitude;
    }

    /**
     * Returns the value of field 'standardParallelLatitude'.
     * 
     * @return the value of field 'StandardParallelLatitude'.
     */
    public java.lang.String getStandardParallelLatitude(
    ) {
        return this._standardParallelLatitude;
    }

    /**
     * Sets the value of field 'originLongitude'.
     * 
     * @param originLongitude the value of field 'originLongitude'.
     */
    public void setOriginLongitude(
            final java.lang.String originLongitude) {
        this._originLongitude = originLongitude;
    }

    /**
     * Sets the value of field 'standardParallelLatitude'.
     * 
     * @param standardParallelLatitude the value of field 'standardParallelLatitude'.
     */
    public void setStandardParallelLatitude(
            final java.lang.String standardParallelLatitude) {
        this._standardParallelLatitude = standardParallelLatitude;
    }

}
