package nl.ixvodex.fews.castor;

/**
 * Class PcrAreaMapComplexType.
 */
public class PcrAreaMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridDefinitionComplexType _gridDefinition;

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrAreaMapComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PcrAreaMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridDefinition'.
     * 
     * @return the value of field 'GridDefinition'.
     */
    public nl.ixvodex.fews.castor.GridDefinitionComplexType getGridDefinition(
    ) {
        return this._gridDefinition;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Sets the value of field 'gridDefinition'.
     * 
     * @param gridDefinition the value of field 'gridDefinition'.
     */
    public void setGridDefinition(
            final nl.ixvodex.fews.castor.GridDefinitionComplexType gridDefinition) {
        this._gridDefinition = gridDefinition;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

}
