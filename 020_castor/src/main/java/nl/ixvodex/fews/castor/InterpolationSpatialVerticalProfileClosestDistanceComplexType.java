package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialVerticalProfileClosestDistanceComplexType.
 */
public class InterpolationSpatialVerticalProfileClosestDistanceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _searchRadius;

    private java.lang.String _distanceGeoDatum;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialVerticalProfileClosestDistanceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialVerticalProfileClosestDistanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'distanceGeoDatum'.
     * 
     * @return the value of field 'DistanceGeoDatum'.
     */
    public java.lang.String getDistanceGeoDatum(
    ) {
        return this._distanceGeoDatum;
    }

    /**
     * Returns the value of field 'searchRadius'.
     * 
     * @return the value of field 'SearchRadius'.
     */
    public java.lang.String getSearchRadius(
    ) {
        return this._searchRadius;
    }

}
