package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTasksSubMenuComplexTypeItem.
 */
public class ExplorerTasksSubMenuComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexType _subMenu;

    private nl.ixvodex.fews.castor.ExplorerTaskComplexType _explorerTask;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTasksSubMenuComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexTypeItem()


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
    public nl.ixvodex.fews.castor.ExplorerTasksSubMenuComplexType getSubMenu(
    ) {
        return this._subMenu;
    }

}
