package nl.ixvodex.fews.castor;

/**
 * Class MergeInterpolationClosestDistanceComplexType.
 */
public class MergeInterpolationClosestDistanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _distanceGeoDatum;

    private java.lang.String _searchRadius;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeInterpolationClosestDistanceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeInterpolationClosestDistanceComplexType()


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

    /**
     * Sets the value of field 'distanceGeoDatum'.
     * 
     * @param distanceGeoDatum the value of field 'distanceGeoDatum'.
     */
    public void setDistanceGeoDatum(
            final java.lang.String distanceGeoDatum) {
        this._distanceGeoDatum = distanceGeoDatum;
    }

    /**
     * Sets the value of field 'searchRadius'.
     * 
     * @param searchRadius the value of field 'searchRadius'.
     */
    public void setSearchRadius(
            final java.lang.String searchRadius) {
        this._searchRadius = searchRadius;
    }

}
