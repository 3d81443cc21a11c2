package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionComplexType.
 */
public class UnitConversionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _convertDatum;

    /**
     * keeps track of state for field: _convertDatum
     */
    private boolean _has_convertDatum;

    private float _incrementer;

    /**
     * keeps track of state for field: _incrementer
     */
    private boolean _has_incrementer;

    private java.lang.String _inputUnitType;

    private float _multiplier;

    /**
     * keeps track of state for field: _multiplier
     */
    private boolean _has_multiplier;

    private java.lang.String _outputUnitType;


      //----------------/
     //- Constructors -/
    //----------------/

    public UnitConversionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.UnitConversionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteConvertDatum(
    ) {
        this._has_convertDatum= false;
    }

    /**
     */
    public void deleteIncrementer(
    ) {
        this._has_incrementer= false;
    }

    /**
     */
    public void deleteMultiplier(
    ) {
        this._has_multiplier= false;
    }

    /**
     * Returns the value of field 'convertDatum'.
     * 
     * @return the value of field 'ConvertDatum'.
     */
    public boolean getConvertDatum(
    ) {
        return this._convertDatum;
    }

    /**
     * Returns the value of field 'incrementer'.
     * 
     * @return the value of field 'Incrementer'.
     */
    public float getIncrementer(
    ) {
        return this._incrementer;
    }

    /**
     * Returns the value of field 'inputUnitType'.
     * 
     * @return the value of field 'InputUnitType'.
     */
    public java.lang.String getInputUnitType(
    ) {
        return this._inputUnitType;
    }

    /**
     * Returns the value of field 'multiplier'.
     * 
     * @return the value of field 'Multiplier'.
     */
    public float getMultiplier(
    ) {
        return this._multiplier;
    }

    /**
     * Returns the value of field 'outputUnitType'.
     * 
     * @return the value of field 'OutputUnitType'.
     */
    public java.lang.String getOutputUnitType(
    ) {
        return this._outputUnitType;
    }

    /**
     * Method hasConvertDatum.
     * 
     * @return true if at least one ConvertDatum has been added
     */
    public boolean hasConvertDatum(
    ) {
        return this._has_convertDatum;
    }

    /**
     * Method hasIncrementer.
     * 
     * @return true if at least one Incrementer has been added
     */
    public boolean hasIncrementer(
    ) {
        return this._has_incrementer;
    }

    /**
     * Method hasMultiplier.
     * 
     * @return true if at least one Multiplier has been added
     */
    public boolean hasMultiplier(
    ) {
        return this._has_multiplier;
    }

    /**
     * Sets the value of field 'convertDatum'.
     * 
     * @param convertDatum the value of field 'convertDatum'.
     */
    public void setConvertDatum(
            final boolean convertDatum) {
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    /**
     * Sets the value of field 'incrementer'.
     * 
     * @param incrementer the value of field 'incrementer'.
     */
    public void setIncrementer(
            final float incrementer) {
        this._incrementer = incrementer;
        this._has_incrementer = true;
    }

    /**
     * Sets the value of field 'inputUnitType'.
     * 
     * @param inputUnitType the value of field 'inputUnitType'.
     */
    public void setInputUnitType(
            final java.lang.String inputUnitType) {
        this._inputUnitType = inputUnitType;
    }

    /**
     * Sets the value of field 'multiplier'.
     * 
     * @param multiplier the value of field 'multiplier'.
     */
    public void setMultiplier(
            final float multiplier) {
        this._multiplier = multiplier;
        this._has_multiplier = true;
    }

    /**
     * Sets the value of field 'outputUnitType'.
     * 
     * @param outputUnitType the value of field 'outputUnitType'.
     */
    public void setOutputUnitType(
            final java.lang.String outputUnitType) {
        this._outputUnitType = outputUnitType;
    }

}
