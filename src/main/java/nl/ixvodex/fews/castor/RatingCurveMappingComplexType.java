package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveMappingComplexType.
 */
public class RatingCurveMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.util.List<java.lang.String> _parameterIdList;

    private nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType _ratingCurveType;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveMappingComplexType() {
        super();
        this._parameterIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.RatingCurveMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addParameterId.
     * 
     * @param vParameterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterId(
            final java.lang.String vParameterId)
    throws java.lang.IndexOutOfBoundsException {
        this._parameterIdList.add(vParameterId);
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Method getParameterId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getParameterId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._parameterIdList.toArray(array);
    }

    /**
     * Returns the value of field 'ratingCurveType'.
     * 
     * @return the value of field 'RatingCurveType'.
     */
    public nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType getRatingCurveType(
    ) {
        return this._ratingCurveType;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'ratingCurveType'.
     * 
     * @param ratingCurveType the value of field 'ratingCurveType'.
     */
    public void setRatingCurveType(
            final nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType ratingCurveType) {
        this._ratingCurveType = ratingCurveType;
    }

}
