package nl.ixvodex.fews.castor;

/**
 * Class ParameterGroupComplexTypeChoiceSequence.
 */
public class ParameterGroupComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DimensionComplexType _dimension;

    private java.lang.String _displayUnit;

    private java.lang.String _parameterType;

    private java.lang.String _unit;

    private boolean _usesDatum;

    private boolean _has_usesDatum;

    private int _valueResolution;

    /**
     * keeps track of state for field: _valueResolution
     */
    private boolean _has_valueResolution;

    private java.lang.String _valueResolutionUnit;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterGroupComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValueResolution(
    ) {
        this._has_valueResolution= false;
    }

    /**
     * Returns the value of field 'dimension'.
     * 
     * @return the value of field 'Dimension'.
     */
    public nl.ixvodex.fews.castor.DimensionComplexType getDimension(
    ) {
        return this._dimension;
    }

    /**
     * Returns the value of field 'displayUnit'.
     * 
     * @return the value of field 'DisplayUnit'.
     */
    public java.lang.String getDisplayUnit(
    ) {
        return this._displayUnit;
    }

    /**
     * Returns the value of field 'parameterType'.
     * 
     * @return the value of field 'ParameterType'.
     */
    public java.lang.String getParameterType(
    ) {
        return this._parameterType;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit(
    ) {
        return this._unit;
    }

    /**
     * Returns the value of field 'usesDatum'.
     * 
     * @return the value of field 'UsesDatum'.
     */
    public boolean hasUsesDatum(
    ) {
        return this._has_usesDatum;
    }

    public void deleteUsesDatum(
    ) {
        this._has_usesDatum = false;
    }

    public boolean getUsesDatum(
    ) {
        return this._usesDatum;
    }

    /**
     * Returns the value of field 'valueResolution'.
     * 
     * @return the value of field 'ValueResolution'.
     */
    public int getValueResolution(
    ) {
        return this._valueResolution;
    }

    /**
     * Returns the value of field 'valueResolutionUnit'.
     * 
     * @return the value of field 'ValueResolutionUnit'.
     */
    public java.lang.String getValueResolutionUnit(
    ) {
        return this._valueResolutionUnit;
    }

    /**
     * Method hasValueResolution.
     * 
     * @return true if at least one ValueResolution has been added
     */
    public boolean hasValueResolution(
    ) {
        return this._has_valueResolution;
    }

    /**
     * Sets the value of field 'dimension'.
     * 
     * @param dimension the value of field 'dimension'.
     */
    public void setDimension(
            final nl.ixvodex.fews.castor.DimensionComplexType dimension) {
        this._dimension = dimension;
    }

    /**
     * Sets the value of field 'displayUnit'.
     * 
     * @param displayUnit the value of field 'displayUnit'.
     */
    public void setDisplayUnit(
            final java.lang.String displayUnit) {
        this._displayUnit = displayUnit;
    }

    /**
     * Sets the value of field 'parameterType'.
     * 
     * @param parameterType the value of field 'parameterType'.
     */
    public void setParameterType(
            final java.lang.String parameterType) {
        this._parameterType = parameterType;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final java.lang.String unit) {
        this._unit = unit;
    }

    /**
     * Sets the value of field 'usesDatum'.
     * 
     * @param usesDatum the value of field 'usesDatum'.
     */
    public void setUsesDatum(
            final boolean usesDatum) {
        this._usesDatum = usesDatum;
        this._has_usesDatum = true;
    }

    /**
     * Sets the value of field 'valueResolution'.
     * 
     * @param valueResolution the value of field 'valueResolution'.
     */
    public void setValueResolution(
            final int valueResolution) {
        this._valueResolution = valueResolution;
        this._has_valueResolution = true;
    }

    /**
     * Sets the value of field 'valueResolutionUnit'.
     * 
     * @param valueResolutionUnit the value of field 'valueResolutionUnit'.
     */
    public void setValueResolutionUnit(
            final java.lang.String valueResolutionUnit) {
        this._valueResolutionUnit = valueResolutionUnit;
    }

}
