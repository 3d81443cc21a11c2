package nl.ixvodex.fews.castor;

/**
 * Class ScadaPanelActionComplexType.
 */
public class ScadaPanelActionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EnterValueComplexType _enterValue;

    private nl.ixvodex.fews.castor.EnumerateValuesComplexType _enumerateValues;

    private nl.ixvodex.fews.castor.OpenDisplayComplexType _openDisplay;

    private nl.ixvodex.fews.castor.OpenPdfFileComplexType _openPdfFile;

    private nl.ixvodex.fews.castor.OpenURLComplexType _openURL;

    private nl.ixvodex.fews.castor.RunWorkflowComplexType _runWorkflow;

    private nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType _switchToScadaPanel;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaPanelActionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaPanelActionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'enterValue'.
     * 
     * @return the value of field 'EnterValue'.
     */
    public nl.ixvodex.fews.castor.EnterValueComplexType getEnterValue(
    ) {
        return this._enterValue;
    }

    /**
     * Returns the value of field 'enumerateValues'.
     * 
     * @return the value of field 'EnumerateValues'.
     */
    public nl.ixvodex.fews.castor.EnumerateValuesComplexType getEnumerateValues(
    ) {
        return this._enumerateValues;
    }

    /**
     * Returns the value of field 'openDisplay'.
     * 
     * @return the value of field 'OpenDisplay'.
     */
    public nl.ixvodex.fews.castor.OpenDisplayComplexType getOpenDisplay(
    ) {
        return this._openDisplay;
    }

    /**
     * Returns the value of field 'openPdfFile'.
     * 
     * @return the value of field 'OpenPdfFile'.
     */
    public nl.ixvodex.fews.castor.OpenPdfFileComplexType getOpenPdfFile(
    ) {
        return this._openPdfFile;
    }

    /**
     * Returns the value of field 'openURL'.
     * 
     * @return the value of field 'OpenURL'.
     */
    public nl.ixvodex.fews.castor.OpenURLComplexType getOpenURL(
    ) {
        return this._openURL;
    }

    /**
     * Returns the value of field 'runWorkflow'.
     * 
     * @return the value of field 'RunWorkflow'.
     */
    public nl.ixvodex.fews.castor.RunWorkflowComplexType getRunWorkflow(
    ) {
        return this._runWorkflow;
    }

    /**
     * Returns the value of field 'switchToScadaPanel'.
     * 
     * @return the value of field 'SwitchToScadaPanel'.
     */
    public nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType getSwitchToScadaPanel(
    ) {
        return this._switchToScadaPanel;
    }

    /**
     * Sets the value of field 'enterValue'.
     * 
     * @param enterValue the value of field 'enterValue'.
     */
    public void setEnterValue(
            final nl.ixvodex.fews.castor.EnterValueComplexType enterValue) {
        this._enterValue = enterValue;
    }

    /**
     * Sets the value of field 'enumerateValues'.
     * 
     * @param enumerateValues the value of field 'enumerateValues'.
     */
    public void setEnumerateValues(
            final nl.ixvodex.fews.castor.EnumerateValuesComplexType enumerateValues) {
        this._enumerateValues = enumerateValues;
    }

    /**
     * Sets the value of field 'openDisplay'.
     * 
     * @param openDisplay the value of field 'openDisplay'.
     */
    public void setOpenDisplay(
            final nl.ixvodex.fews.castor.OpenDisplayComplexType openDisplay) {
        this._openDisplay = openDisplay;
    }

    /**
     * Sets the value of field 'openPdfFile'.
     * 
     * @param openPdfFile the value of field 'openPdfFile'.
     */
    public void setOpenPdfFile(
            final nl.ixvodex.fews.castor.OpenPdfFileComplexType openPdfFile) {
        this._openPdfFile = openPdfFile;
    }

    /**
     * Sets the value of field 'openURL'.
     * 
     * @param openURL the value of field 'openURL'.
     */
    public void setOpenURL(
            final nl.ixvodex.fews.castor.OpenURLComplexType openURL) {
        this._openURL = openURL;
    }

    /**
     * Sets the value of field 'runWorkflow'.
     * 
     * @param runWorkflow the value of field 'runWorkflow'.
     */
    public void setRunWorkflow(
            final nl.ixvodex.fews.castor.RunWorkflowComplexType runWorkflow) {
        this._runWorkflow = runWorkflow;
    }

    /**
     * Sets the value of field 'switchToScadaPanel'.
     * 
     * @param switchToScadaPanel the value of field 'switchToScadaPanel'.
     */
    public void setSwitchToScadaPanel(
            final nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType switchToScadaPanel) {
        this._switchToScadaPanel = switchToScadaPanel;
    }

}
