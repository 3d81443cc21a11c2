package nl.ixvodex.fews.castor;

/**
 * Class LambertConformalConicGeoDatumComplexType.
 */
public class LambertConformalConicGeoDatumComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _originLatitude;

    private double _originLongitude;

    private double _firstStandardParallelLatitude;

    private double _secondStandardParallelLatitude;


      //----------------/
     //- Constructors -/
    //----------------/

    public LambertConformalConicGeoDatumComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'firstStandardParallelLatitude'.
     * 
     * @return the value of field 'FirstStandardParallelLatitude'.
     */
    public double getFirstStandardParallelLatitude(
    ) {
        return this._firstStandardParallelLatitude;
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
     * Returns the value of field 'secondStandardParallelLatitude'.
     * 
     * @return the value of field 'SecondStandardParallelLatitude'.
     */
    public double getSecondStandardParallelLatitude(
    ) {
        return this._secondStandardParallelLatitude;
    }

    /**
     * Sets the value of field 'firstStandardParallelLatitude'.
     * 
     * @param firstStandardParallelLatitude the value of field 'firstStandardParallelLatitude'.
     */
    public void setFirstStandardParallelLatitude(
            final double firstStandardParallelLatitude) {
        this._firstStandardParallelLatitude = firstStandardParallelLatitude;
    }

    /**
     * Sets the value of field 'originLatitude'.
     * 
     * @param originLatitude the value of field 'originLatitude'.
     */
    public void setOriginLatitude(
            final double originLatitude) {
        this._originLatitude = originLatitude;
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
     * Sets the value of field 'secondStandardParallelLatitude'.
     * 
     * @param secondStandardParallelLatitude the value of field 'secondStandardParallelLatitude'.
     */
    public void setSecondStandardParallelLatitude(
            final double secondStandardParallelLatitude) {
        this._secondStandardParallelLatitude = secondStandardParallelLatitude;
    }

}
