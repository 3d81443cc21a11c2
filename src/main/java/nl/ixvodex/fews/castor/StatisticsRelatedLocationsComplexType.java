package nl.ixvodex.fews.castor;

/**
 * Class StatisticsRelatedLocationsComplexType.
 */
public class StatisticsRelatedLocationsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationRelationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsRelatedLocationsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'locationRelationId'.
     * 
     * @param locationRelationId the value of field 'locationRelationId'.
     */
    public void setLocationRelationId(
            final java.lang.String locationRelationId) {
        this._locationRelationId = locationRelationId;
    }

}
