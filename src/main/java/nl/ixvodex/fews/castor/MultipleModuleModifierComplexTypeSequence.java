package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleModifierComplexTypeSequence.
 */
public class MultipleModuleModifierComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _calibrationObservationTimeSeries;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _calibrationSimulationTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleModifierComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'calibrationObservationTimeSeries'.
     * 
     * @return the value of field 'CalibrationObservationTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getCalibrationObservationTimeSeries(
    ) {
        return this._calibrationObservationTimeSeries;
    }

    /**
     * Returns the value of field 'calibrationSimulationTimeSeries'.
     * 
     * @return the value of field 'CalibrationSimulationTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getCalibrationSimulationTimeSeries(
    ) {
        return this._calibrationSimulationTimeSeries;
    }

    /**
     * Sets the value of field 'calibrationObservationTimeSeries'.
     * 
     * @param calibrationObservationTimeSeries the value of field 'calibrationObservationTimeSeries'.
     */
    public void setCalibrationObservationTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType calibrationObservationTimeSeries) {
        this._calibrationObservationTimeSeries = calibrationObservationTimeSeries;
    }

    /**
     * Sets the value of field 'calibrationSimulationTimeSeries'.
     * 
     * @param calibrationSimulationTimeSeries the value of field 'calibrationSimulationTimeSeries'.
     */
    public void setCalibrationSimulationTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType calibrationSimulationTimeSeries) {
        this._calibrationSimulationTimeSeries = calibrationSimulationTimeSeries;
    }

}
