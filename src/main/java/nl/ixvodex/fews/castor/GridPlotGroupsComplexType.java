package nl.ixvodex.fews.castor;

/**
 * Class GridPlotGroupsComplexType.
 */
public class GridPlotGroupsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _gridPlotGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotGroupsComplexType() {
        super();
        this._gridPlotGroupList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GridPlotGroupsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addGridPlotGroup.
     * 
     * @param vGridPlotGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGridPlotGroup(
            final nl.ixvodex.fews.castor.GridPlotGroupComplexType vGridPlotGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._gridPlotGroupList.add(vGridPlotGroup);
    }

    /**
     * Method getGridPlotGroup.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.GridPlotGroupComplexType[] getGridPlotGroup(
    ) {
        nl.ixvodex.fews.castor.GridPlotGroupComplexType[] array = new nl.ixvodex.fews.castor.GridPlotGroupComplexType[0];
        return (nl.ixvodex.fews.castor.GridPlotGroupComplexType[]) this._gridPlotGroupList.toArray(array);
    }

}
