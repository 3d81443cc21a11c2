package nl.ixvodex.fews.castor;

/**
 * Class RatingCurverLocationAndQualifierSequence.
 */
public class RatingCurverLocationAndQualifierSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ratingCurveLocationId;

    private java.util.List<java.lang.String> _ratingCurveQualifierIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurverLocationAndQualifierSequence() {
        super();
        this._ratingCurveQualifierIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.RatingCurverLocationAndQualifierSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRatingCurveQualifierId.
     * 
     * @param vRatingCurveQualifierId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveQualifierId(
            final java.lang.String vRatingCurveQualifierId)
    throws java.lang.IndexOutOfBoundsException {
        this._ratingCurveQualifierIdList.add(vRatingCurveQualifierId);
    }

    /**
     * Returns the value of field 'ratingCurveLocationId'.
     * 
     * @return the value of field 'RatingCurveLocationId'.
     */
    public java.lang.String getRatingCurveLocationId(
    ) {
        return this._ratingCurveLocationId;
    }

    /**
     * Method getRatingCurveQualifierId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getRatingCurveQualifierId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._ratingCurveQualifierIdList.toArray(array);
    }

    /**
     * Sets the value of field 'ratingCurveLocationId'.
     * 
     * @param ratingCurveLocationId the value of field 'ratingCurveLocationId'.
     */
    public void setRatingCurveLocationId(
            final java.lang.String ratingCurveLocationId) {
        this._ratingCurveLocationId = ratingCurveLocationId;
    }

}
