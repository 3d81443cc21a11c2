package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveTableComplexType.
 */
public class RatingCurveTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType> _ratingCurveTableRecordList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveTableComplexType() {
        super();
        this._ratingCurveTableRecordList = new java.util.ArrayList<nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType>();
    } //-- nl.ixvodex.fews.castor.RatingCurveTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRatingCurveTableRecord.
     * 
     * @param vRatingCurveTableRecord
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurveTableRecord(
            final nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType vRatingCurveTableRecord)
    throws java.lang.IndexOutOfBoundsException {
        this._ratingCurveTableRecordList.add(vRatingCurveTableRecord);
    }

    /**
     * Method getRatingCurveTableRecord.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType[] getRatingCurveTableRecord(
    ) {
        nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType[] array = new nl.ixvodex.fews.castor.RatingCurveTableRecordComplexType[0];
        return this._ratingCurveTableRecordList.toArray(array);
    }

    /**
     * Method getRatingCurveTableRecordCount.
     * 
     * @return the size of this collection
     */
    public int getRatingCurveTableRecordCount(
    ) {
        return this._ratingCurveTableRecordList.size();
    }

}
