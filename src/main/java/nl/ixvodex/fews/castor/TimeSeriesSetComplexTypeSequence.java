package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetComplexTypeSequence.
 */
public class TimeSeriesSetComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationRelationId;

    private boolean _skipLocationsWithoutRelation;

    /**
     * keeps track of state for field: _skipLocationsWithoutRelation
     */
    private boolean _has_skipLocationsWithoutRelation;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSkipLocationsWithoutRelation(
    ) {
        this._has_skipLocationsWithoutRelation= false;
    }

    /**
     * Returns the value of field 'locationRelationId'.
     * 
     * @return the value of field 'LocationRelationId'.
     */
    public java.lang.String getLocationRelationId(
    ) {
        return this._locationRelationId;
    }

    /**
     * Returns the value of field 'skipLocationsWithoutRelation'.
     * 
     * @return the value of field 'SkipLocationsWithoutRelation'.
     */
    public boolean getSkipLocationsWithoutRelation(
    ) {
        return this._skipLocationsWithoutRelation;
    }

    /**
     * Method hasSkipLocationsWithoutRelation.
     * 
     * @return true if at least one SkipLocationsWithoutRelation has been added
     */
    public boolean hasSkipLocationsWithoutRelation(
    ) {
        return this._has_skipLocationsWithoutRelation;
    }

    /**
     * Sets the value of field 'locationRelationId'.
     * 
     * @param locationRelationId the value of field 'locationRelationId'.
     */
    public void setLocationRelationId(
            final java.lang.String locationRelationId) {
        this._locationRelationId = locationRelationId;
    }

    /**
     * Sets the value of field 'skipLocationsWithoutRelation'.
     * 
     * @param skipLocationsWithoutRelation the value of field 'skipLocationsWithoutRelation'.
     */
    public void setSkipLocationsWithoutRelation(
            final boolean skipLocationsWithoutRelation) {
        this._skipLocationsWithoutRelation = skipLocationsWithoutRelation;
        this._has_skipLocationsWithoutRelation = true;
    }

}
