package nl.ixvodex.fews.castor;

/**
 * Class LocationModelLoopComplexTypeChoiceSequence.
 */
public class LocationModelLoopComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationSetId;

    private boolean _ignoreNonExistingLocationSets;

    private nl.ixvodex.fews.castor.ConstraintsComplexType _locationConstraints;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationModelLoopComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ignoreNonExistingLocationSets'.
     * 
     * @return the value of field 'IgnoreNonExistingLocationSets'.
     */
    public boolean getIgnoreNonExistingLocationSets(
    ) {
        return this._ignoreNonExistingLocationSets;
    }

    /**
     * Returns the value of field 'locationConstraints'.
     * 
     * @return the value of field 'LocationConstraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getLocationConstraints(
    ) {
        return this._locationConstraints;
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

}
