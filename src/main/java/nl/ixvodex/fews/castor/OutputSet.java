package nl.ixvodex.fews.castor;

/**
 * Class OutputSet.
 */
@SuppressWarnings("all")
public class OutputSet implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesOutputSet;

    private nl.ixvodex.fews.castor.GridDefinitionComplexType _gridDefinition;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputSet() {
        super();
    } //-- nl.ixvodex.fews.castor.OutputSet()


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
     * Returns the value of field 'timeSeriesOutputSet'.
     * 
     * @return the value of field 'TimeSeriesOutputSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesOutputSet(
    ) {
        return this._timeSeriesOutputSet;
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
     * Sets the value of field 'timeSeriesOutputSet'.
     * 
     * @param timeSeriesOutputSet the value of field
     * 'timeSeriesOutputSet'.
     */
    public void setTimeSeriesOutputSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesOutputSet) {
        this._timeSeriesOutputSet = timeSeriesOutputSet;
    }

}
