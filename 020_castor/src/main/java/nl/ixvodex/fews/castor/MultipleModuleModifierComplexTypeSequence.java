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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
