package nl.ixvodex.fews.castor;

/**
 * Class DisplayActivationChoice.
 */
public class DisplayActivationChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DisplayActivationSequence _displayActivationSequence;

    private java.lang.String _explorerTaskName;

    private nl.ixvodex.fews.castor.GridDisplaySelection _gridDisplaySelection;

    private java.lang.String _mainPanel;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayActivationChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayActivationChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayActivationSequence'.
     * 
     * @return the value of field 'DisplayActivationSequence'.
     */
    public nl.ixvodex.fews.castor.DisplayActivationSequence getDisplayActivationSequence(
    ) {
        return this._displayActivationSequence;
    }

    /**
     * Returns the value of field 'explorerTaskName'.
     * 
     * @return the value of field 'ExplorerTaskName'.
     */
    public java.lang.String getExplorerTaskName(
    ) {
        return this._explorerTaskName;
    }

    /**
     * Returns the value of field 'gridDisplaySelection'.
     * 
     * @return the value of field 'GridDisplaySelection'.
     */
    public nl.ixvodex.fews.castor.GridDisplaySelection getGridDisplaySelection(
    ) {
        return this._gridDisplaySelection;
    }

    /**
     * Returns the value of field 'mainPanel'.
     * 
     * @return the value of field 'MainPanel'.
     */
    public java.lang.String getMainPanel(
    ) {
        return this._mainPanel;
    }

}
