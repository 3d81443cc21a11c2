package nl.ixvodex.fews.castor;

/**
 * Class AltitudeElevationLapseCoefficientSetComplexType.
 */
public class AltitudeElevationLapseCoefficientSetComplexType extends CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _temperatureLapseRate;

    /**
     * keeps track of state for field: _temperatureLapseRate
     */
    private boolean _hasTemperatureLapseRate;

    private float _inputElevation;

    /**
     * keeps track of state for field: _inputElevation
     */
    private boolean _hasInputElevation;

    private float _outputElevation;

    /**
     * keeps track of state for field: _outputElevation
     */
    private boolean _hasOutputElevation;


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeElevationLapseCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AltitudeElevationLapseCoefficientSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputElevation'.
     * 
     * @return the value of field 'InputElevation'.
     */
    public float getInputElevation(
    ) {
        return this._inputElevation;
    }

    /**
     * Returns the value of field 'outputElevation'.
     * 
     * @return the value of field 'OutputElevation'.
     */
    public float getOutputElevation(
    ) {
        return this._outputElevation;
    }

    /**
     * Returns the value of field 'temperatureLapseRate'.
     * 
     * @return the value of field 'TemperatureLapseRate'.
     */
    public float getTemperatureLapseRate(
    ) {
        return this._temperatureLapseRate;
    }

    /**
     * Method hasInputElevation.
     * 
     * @return true if at least one InputElevation has been added
     */
    public boolean hasInputElevation(
    ) {
        return this._hasInputElevation;
    }

    /**
     * Method hasOutputElevation.
     * 
     * @return true if at least one OutputElevation has been added
     */
    public boolean hasOutputElevation(
    ) {
        return this._hasOutputElevation;
    }

    /**
     * Method hasTemperatureLapseRate.
     * 
     * @return true if at least one TemperatureLapseRate has been added
     */
    public boolean hasTemperatureLapseRate(
    ) {
        return this._hasTemperatureLapseRate;
    }

    /**
     * Sets the value of field 'inputElevation'.
     * 
     * @param inputElevation the value of field 'inputElevation'.
     */
    public void setInputElevation(
            final float inputElevation) {
        this._inputElevation = inputElevation;
        this._hasInputElevation = true;
    }

    /**
     * Sets the value of field 'outputElevation'.
     * 
     * @param outputElevation the value of field 'outputElevation'.
     */
    public void setOutputElevation(
            final float outputElevation) {
        this._outputElevation = outputElevation;
        this._hasOutputElevation = true;
    }

    /**
     * Sets the value of field 'temperatureLapseRate'.
     * 
     * @param temperatureLapseRate the value of field 'temperatureLapseRate'.
     */
    public void setTemperatureLapseRate(
            final float temperatureLapseRate) {
        this._temperatureLapseRate = temperatureLapseRate;
        this._hasTemperatureLapseRate = true;
    }

}
