/*
 * Keeps an ordered list of rating-curve export activities, filled one at a time through
 * addRatingCurvesExportActivity. The list can be read back as a whole array, by index, or as a
 * count, and all three readers work on the single list created in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RatingCurvesExportActivitiesComplexType.
 * 
 * Bound through RatingCurvesExportActivitiesComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class RatingCurvesExportActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _ratingCurvesExportActivityList.
     */
    private java.util.ArrayList _ratingCurvesExportActivityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurvesExportActivitiesComplexType() {
        super();
        // The list is created up front so the readers never meet a null list; a new object reports
        // a count of 0 and an empty array.
        this._ratingCurvesExportActivityList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addRatingCurvesExportActivity(final RatingCurvesExportActivityComplexType vRatingCurvesExportActivity) throws java.lang.IndexOutOfBoundsException {
        this._ratingCurvesExportActivityList.add(vRatingCurvesExportActivity);
    }

    public RatingCurvesExportActivityComplexType[] getRatingCurvesExportActivity() {
        RatingCurvesExportActivityComplexType[] array = new RatingCurvesExportActivityComplexType[0];
        // toArray fills a new array sized to the list, so reordering the returned array leaves the
        // list as it was, though both refer to the same elements.
        return (RatingCurvesExportActivityComplexType[]) this._ratingCurvesExportActivityList.toArray(array);
    }

    public RatingCurvesExportActivityComplexType getRatingCurvesExportActivity(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._ratingCurvesExportActivityList.size()) {
            // With three entries, index 3 fails and the range is shown as [0..2]; on an empty list
            // every index fails and the range reads [0..-1].
            throw new IndexOutOfBoundsException("getRatingCurvesExportActivity: Index value '" + index + "' not in range [0.." + (this._ratingCurvesExportActivityList.size() - 1) + "]");
        }
        return (RatingCurvesExportActivityComplexType) _ratingCurvesExportActivityList.get(index);
    }

    public int getRatingCurvesExportActivityCount() {
        return this._ratingCurvesExportActivityList.size();
    }

}
