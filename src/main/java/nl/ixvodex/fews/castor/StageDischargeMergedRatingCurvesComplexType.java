package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeMergedRatingCurvesComplexType.
 */
public class StageDischargeMergedRatingCurvesComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType> _ratingCurveList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeMergedRatingCurvesComplexType() {
        super();
        this._ratingCurveList = new java.util.ArrayList<nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType>();
    } //-- nl.ixvodex.fews.castor.StageDischargeMergedRatingCurvesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRatingCurve.
     * 
     * @param vRatingCurve
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRatingCurve(
            final nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType vRatingCurve)
    throws java.lang.IndexOutOfBoundsException {
        this._ratingCurveList.add(vRatingCurve);
    }

    /**
     * Method getRatingCurve.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType[] getRatingCurve(
    ) {
        nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType[] array = new nl.ixvodex.fews.castor.MergedRatingCurvesTransformationRatingCurveComplexType[0];
        return this._ratingCurveList.toArray(array);
    }

}
