package nl.ixvodex.fews.castor;

/**
 * Class ScadaVariableComplexType.
 */
public class ScadaVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence _scadaVariableComplexTypeSequence;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scadaVariableComplexTypeSequence'.
     * 
     * @return the value of field 'ScadaVariableComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence getScadaVariableComplexTypeSequence(
    ) {
        return this._scadaVariableComplexTypeSequence;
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
     * Sets the value of field 'scadaVariableComplexTypeSequence'.
     * 
     * @param scadaVariableComplexTypeSequence the value of field 'scadaVariableComplexTypeSequence'.
     */
    public void setScadaVariableComplexTypeSequence(
            final nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence scadaVariableComplexTypeSequence) {
        this._scadaVariableComplexTypeSequence = scadaVariableComplexTypeSequence;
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
