package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTasksComplexTypeItem.
 */
public class ExplorerTasksComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _subMenu;

    private nl.ixvodex.fews.castor.ExplorerTaskComplexType _explorerTask;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTasksComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ExplorerTasksComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'explorerTask'.
     * 
     * @return the value of field 'ExplorerTask'.
     */
    public nl.ixvodex.fews.castor.ExplorerTaskComplexType getExplorerTask(
    ) {
        return this._explorerTask;
    }

    /**
     * Returns the value of field 'subMenu'.
     * 
     * @return the value of field 'SubMenu'.
     */
    public java.lang.String getSubMenu(
    ) {
        return this._subMenu;
    }

    /**
     * Sets the value of field 'explorerTask'.
     * 
     * @param explorerTask the value of field 'explorerTask'.
     */
    public void setExplorerTask(
            final nl.ixvodex.fews.castor.ExplorerTaskComplexType explorerTask) {
        this._explorerTask = explorerTask;
    }

    /**
     * Sets the value of field 'subMenu'.
     * 
     * @param subMenu the value of field 'subMenu'.
     */
    public void setSubMenu(
            final java.lang.String subMenu) {
        this._subMenu = subMenu;
    }

}
