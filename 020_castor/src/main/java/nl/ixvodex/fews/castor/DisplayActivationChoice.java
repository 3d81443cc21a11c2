package nl.ixvodex.fews.castor;

/**
 * Class DisplayActivationChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class DisplayActivationChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _displayActivationSequence.
     */
    private nl.ixvodex.fews.castor.DisplayActivationSequence _displayActivationSequence;

    /**
     * Field _explorerTaskName.
     */
    private java.lang.String _explorerTaskName;

    /**
     * Field _gridDisplaySelection.
     */
    private nl.ixvodex.fews.castor.GridDisplaySelection _gridDisplaySelection;

    /**
     * Field _mainPanel.
     */
    private java.lang.Object _mainPanel;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayActivationChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.DisplayActivationSequence getDisplayActivationSequence() {
        return this._displayActivationSequence;
    }

    public java.lang.String getExplorerTaskName() {
        return this._explorerTaskName;
    }

    public nl.ixvodex.fews.castor.GridDisplaySelection getGridDisplaySelection() {
        return this._gridDisplaySelection;
    }

    public java.lang.Object getMainPanel() {
        return this._mainPanel;
    }

}
