/*
 * Holds one optional reference to a RatingCurvesExportActivitiesComplexType and exposes it through
 * a plain getter and setter pair with no validation.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RatingCurvesActivitiesComplexTypes.
 * 
 * Bound through RatingCurvesActivitiesComplexTypesDescriptor; fields and XML names follow the descriptor.
 */
public class RatingCurvesActivitiesComplexTypes implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _ratingCurvesExportActivities.
     */
    private RatingCurvesExportActivitiesComplexType _ratingCurvesExportActivities;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurvesActivitiesComplexTypes() {
        // The export-activities field stays null after construction until
        // setRatingCurvesExportActivities is called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public RatingCurvesExportActivitiesComplexType getRatingCurvesExportActivities() {
        // Returns the stored instance itself, so changes made through it show in this object; null
        // if nothing was set.
        return this._ratingCurvesExportActivities;
    }

    /**
     * Accepts null, which clears the field; the argument is kept by reference, not copied.
     */
    public void setRatingCurvesExportActivities(final RatingCurvesExportActivitiesComplexType ratingCurvesExportActivities) {
        this._ratingCurvesExportActivities = ratingCurvesExportActivities;
    }

}
