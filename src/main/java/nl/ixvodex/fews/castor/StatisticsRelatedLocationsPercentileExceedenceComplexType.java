package nl.ixvodex.fews.castor;

/**
 * Class StatisticsRelatedLocationsPercentileExceedenceComplexType.
 */
public class StatisticsRelatedLocationsPercentileExceedenceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationRelationId;

    private java.lang.String _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsPercentileExceedenceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsRelatedLocationsPercentileExceedenceComplexType()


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
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public java.lang.String getValue(
    ) {
        return this._value;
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
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final java.lang.String value) {
        this._value = value;
    }

}
