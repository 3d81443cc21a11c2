package nl.ixvodex.fews.castor;

/**
 * Class NodeElementsChoice.
 */
public class NodeElementsChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NodeElementsChoiceItem _nodeElementsChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public NodeElementsChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.NodeElementsChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'nodeElementsChoiceItem'.
     * 
     * @return the value of field 'NodeElementsChoiceItem'.
     */
    public nl.ixvodex.fews.castor.NodeElementsChoiceItem getNodeElementsChoiceItem(
    ) {
        return this._nodeElementsChoiceItem;
    }

    /**
     * Sets the value of field 'nodeElementsChoiceItem'.
     * 
     * @param nodeElementsChoiceItem the value of field 'nodeElementsChoiceItem'.
     */
    public void setNodeElementsChoiceItem(
            final nl.ixvodex.fews.castor.NodeElementsChoiceItem nodeElementsChoiceItem) {
        this._nodeElementsChoiceItem = nodeElementsChoiceItem;
    }

}
