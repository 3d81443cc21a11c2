package nl.ixvodex.fews.castor;

/**
 * Class ScadaTimeNavigatorToolbarSettingsComplexType.
 */
public class ScadaTimeNavigatorToolbarSettingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _activate;

    private long _movieFrameDurationMillis;

    private boolean _openAtFirstTimeStep;

    private nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexTypeChoice _scadaTimeNavigatorToolbarSettingsComplexTypeChoice;

    private boolean _showTimeNavigatorActivationToggle;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeNavigatorTimeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaTimeNavigatorToolbarSettingsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activate'.
     * 
     * @return the value of field 'Activate'.
     */
    public boolean getActivate(
    ) {
        return this._activate;
    }

    /**
     * Returns the value of field 'movieFrameDurationMillis'.
     * 
     * @return the value of field 'MovieFrameDurationMillis'.
     */
    public long getMovieFrameDurationMillis(
    ) {
        return this._movieFrameDurationMillis;
    }

    /**
     * Returns the value of field 'openAtFirstTimeStep'.
     * 
     * @return the value of field 'OpenAtFirstTimeStep'.
     */
    public boolean getOpenAtFirstTimeStep(
    ) {
        return this._openAtFirstTimeStep;
    }

    /**
     * Returns the value of field 'scadaTimeNavigatorToolbarSettingsComplexTypeChoice'.
     * 
     * @return the value of field 'ScadaTimeNavigatorToolbarSettingsComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexTypeChoice getScadaTimeNavigatorToolbarSettingsComplexTypeChoice(
    ) {
        return this._scadaTimeNavigatorToolbarSettingsComplexTypeChoice;
    }

    /**
     * Returns the value of field 'showTimeNavigatorActivationToggle'.
     * 
     * @return the value of field 'ShowTimeNavigatorActivationToggle'.
     */
    public boolean getShowTimeNavigatorActivationToggle(
    ) {
        return this._showTimeNavigatorActivationToggle;
    }

    /**
     * Returns the value of field 'timeNavigatorTimeStep'.
     * 
     * @return the value of field 'TimeNavigatorTimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeNavigatorTimeStep(
    ) {
        return this._timeNavigatorTimeStep;
    }

    /**
     * Sets the value of field 'activate'.
     * 
     * @param activate the value of field 'activate'.
     */
    public void setActivate(
            final boolean activate) {
        this._activate = activate;
    }

    /**
     * Sets the value of field 'movieFrameDurationMillis'.
     * 
     * @param movieFrameDurationMillis the value of field 'movieFrameDurationMillis'.
     */
    public void setMovieFrameDurationMillis(
            final long movieFrameDurationMillis) {
        this._movieFrameDurationMillis = movieFrameDurationMillis;
    }

    /**
     * Sets the value of field 'openAtFirstTimeStep'.
     * 
     * @param openAtFirstTimeStep the value of field 'openAtFirstTimeStep'.
     */
    public void setOpenAtFirstTimeStep(
            final boolean openAtFirstTimeStep) {
        this._openAtFirstTimeStep = openAtFirstTimeStep;
    }

    /**
     * Sets the value of field 'scadaTimeNavigatorToolbarSettingsComplexTypeChoice'.
     * 
     * @param scadaTimeNavigatorToolbarSettingsComplexTypeChoice the value of field 'scadaTimeNavigatorToolbarSettingsComplexTypeChoice'.
     */
    public void setScadaTimeNavigatorToolbarSettingsComplexTypeChoice(
            final nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexTypeChoice scadaTimeNavigatorToolbarSettingsComplexTypeChoice) {
        this._scadaTimeNavigatorToolbarSettingsComplexTypeChoice = scadaTimeNavigatorToolbarSettingsComplexTypeChoice;
    }

    /**
     * Sets the value of field 'showTimeNavigatorActivationToggle'.
     * 
     * @param showTimeNavigatorActivationToggle the value of field 'showTimeNavigatorActivationToggle'.
     */
    public void setShowTimeNavigatorActivationToggle(
            final boolean showTimeNavigatorActivationToggle) {
        this._showTimeNavigatorActivationToggle = showTimeNavigatorActivationToggle;
    }

    /**
     * Sets the value of field 'timeNavigatorTimeStep'.
     * 
     * @param timeNavigatorTimeStep the value of field 'timeNavigatorTimeStep'.
     */
    public void setTimeNavigatorTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeNavigatorTimeStep) {
        this._timeNavigatorTimeStep = timeNavigatorTimeStep;
    }

}
