package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveLocationAndQualifierSequenceGroup.
 */
public class RatingCurveLocationAndQualifierSequenceGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.Object> _ratingCurveLocationIdList;

    private java.util.List<java.lang.String> _ratingCurveQualifierIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveLocationAndQualifierSequenceGroup() {
        super();
        this._ratingCurveLocationIdList = new java.util.ArrayList<java.lang.Object>();
        this._ratingCurveQualifierIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.RatingCurveLocationAndQualifierSequenceGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRatingCurveLocationId.
     * 
     * @param vRatingCurveLocationId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveLocationId(
            final java.lang.Object vRatingCurveLocationId)
    throws java.lang.IndexOutOfBoundsException {
        this._ratingCurveLocationIdList.add(vRatingCurveLocationId);
    }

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
     * Method getRatingCurveLocationId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getRatingCurveLocationId(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return this._ratingCurveLocationIdList.toArray(array);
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
     * Method getRatingCurveQualifierIdCount.
     * 
     * @return the size of this collection
     */
    public int getRatingCurveQualifierIdCount(
    ) {
        return this._ratingCurveQualifierIdList.size();
    }

}
