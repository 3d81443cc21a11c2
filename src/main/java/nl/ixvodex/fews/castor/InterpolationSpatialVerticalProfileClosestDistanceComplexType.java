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

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialVerticalProfileClosestDistanceFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialVerticalProfileClosestDistanceComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialVerticalProfileClosestDistanceFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialVerticalProfileClosestDistanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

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
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

}
