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

}
