package nl.ixvodex.fews.castor;

/**
 * Class ScadaVariableComplexTypeSequence.
 */
public class ScadaVariableComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _overrulingRelativeViewPeriod;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaVariableComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaVariableComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'overrulingRelativeViewPeriod'.
     * 
     * @return the value of field 'OverrulingRelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getOverrulingRelativeViewPeriod(
    ) {
        return this._overrulingRelativeViewPeriod;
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
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'overrulingRelativeViewPeriod'.
     * 
     * @param overrulingRelativeViewPeriod the value of field 'overrulingRelativeViewPeriod'.
     */
    public void setOverrulingRelativeViewPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType overrulingRelativeViewPeriod) {
        this._overrulingRelativeViewPeriod = overrulingRelativeViewPeriod;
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
