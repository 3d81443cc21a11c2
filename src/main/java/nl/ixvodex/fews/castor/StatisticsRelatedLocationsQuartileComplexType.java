package nl.ixvodex.fews.castor;

/**
 * Class StatisticsRelatedLocationsQuartileComplexType.
 */
public class StatisticsRelatedLocationsQuartileComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationRelationId;

    private int _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsRelatedLocationsQuartileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsRelatedLocationsQuartileComplexType()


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
    public int getValue(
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
            final int value) {
        this._value = value;
    }

}
