package nl.ixvodex.fews.castor;

/**
 * Class WriteSingleTable.
 */
public class WriteSingleTable implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public WriteSingleTable() {
        super();
    } //-- nl.ixvodex.fews.castor.WriteSingleTable()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteEnabled(
    ) {
        this._has_enabled= false;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Method hasEnabled.
     * 
     * @return true if at least one Enabled has been added
     */
    public boolean hasEnabled(
    ) {
        return this._has_enabled;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
        this._has_enabled = true;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}
