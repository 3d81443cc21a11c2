package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialSnapTrackToLocationsComplexType.
 */
public class InterpolationSpatialSnapTrackToLocationsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoDatum;

    private java.lang.String _maximumSnapDistance;

    private java.lang.String _minimumTimeInterval;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialSnapTrackToLocationsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialSnapTrackToLocationsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'maximumSnapDistance'.
     * 
     * @return the value of field 'MaximumSnapDistance'.
     */
    public java.lang.String getMaximumSnapDistance(
    ) {
        return this._maximumSnapDistance;
    }

    /**
     * Returns the value of field 'minimumTimeInterval'.
     * 
     * @return the value of field 'MinimumTimeInterval'.
     */
    public java.lang.String getMinimumTimeInterval(
    ) {
        return this._minimumTimeInterval;
    }

}
