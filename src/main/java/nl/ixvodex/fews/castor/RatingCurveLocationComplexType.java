package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveLocationComplexType.
 */
public class RatingCurveLocationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveLocationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveLocationComplexType()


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
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

}
