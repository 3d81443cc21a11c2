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

}
