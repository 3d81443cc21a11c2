package nl.ixvodex.fews.castor;

/**
 * Class ScadaVariableDefinitionComplexType.
 */
public class ScadaVariableDefinitionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaVariableDefinitionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaVariableDefinitionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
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

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

}
