package nl.ixvodex.fews.castor;

/**
 * Class ComponentBehaviourDefinitionBaseComplexTypeChoice.
 */
public class ComponentBehaviourDefinitionBaseComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScadaPanelActionComplexType _leftSingleClickAction;

    private nl.ixvodex.fews.castor.ScadaPanelActionComplexType _leftDoubleClickAction;


      //----------------/
     //- Constructors -/
    //----------------/

    public ComponentBehaviourDefinitionBaseComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'leftDoubleClickAction'.
     * 
     * @return the value of field 'LeftDoubleClickAction'.
     */
    public nl.ixvodex.fews.castor.ScadaPanelActionComplexType getLeftDoubleClickAction(
    ) {
        return this._leftDoubleClickAction;
    }

    /**
     * Returns the value of field 'leftSingleClickAction'.
     * 
     * @return the value of field 'LeftSingleClickAction'.
     */
    public nl.ixvodex.fews.castor.ScadaPanelActionComplexType getLeftSingleClickAction(
    ) {
        return this._leftSingleClickAction;
    }

    /**
     * Sets the value of field 'leftDoubleClickAction'.
     * 
     * @param leftDoubleClickAction the value of field 'leftDoubleClickAction'.
     */
    public void setLeftDoubleClickAction(
            final nl.ixvodex.fews.castor.ScadaPanelActionComplexType leftDoubleClickAction) {
        this._leftDoubleClickAction = leftDoubleClickAction;
    }

    /**
     * Sets the value of field 'leftSingleClickAction'.
     * 
     * @param leftSingleClickAction the value of field 'leftSingleClickAction'.
     */
    public void setLeftSingleClickAction(
            final nl.ixvodex.fews.castor.ScadaPanelActionComplexType leftSingleClickAction) {
        this._leftSingleClickAction = leftSingleClickAction;
    }

}
