package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveLocationQualifierComplexType.
 */
public class RatingCurveLocationQualifierComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _qualifierId;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveLocationQualifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType()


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
     * Returns the value of field 'qualifierId'.
     * 
     * @return the value of field 'QualifierId'.
     */
    public java.lang.String getQualifierId(
    ) {
        return this._qualifierId;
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
     * Sets the value of field 'qualifierId'.
     * 
     * @param qualifierId the value of field 'qualifierId'.
     */
    public void setQualifierId(
            final java.lang.String qualifierId) {
        this._qualifierId = qualifierId;
    }

}
