package nl.ixvodex.fews.castor;

/**
 * Class StatisticsRelatedLocationsCountComplexType.
 */
public class StatisticsRelatedLocationsCountComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _includeMissingValues;

    private java.lang.String _locationRelationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsCountComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsRelatedLocationsCountComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'includeMissingValues'.
     * 
     * @return the value of field 'IncludeMissingValues'.
     */
    public boolean getIncludeMissingValues(
    ) {
        return this._includeMissingValues;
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
     * Sets the value of field 'includeMissingValues'.
     * 
     * @param includeMissingValues the value of field 'includeMissingValues'.
     */
    public void setIncludeMissingValues(
            final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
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

}
