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
            final java.lang.String vGridPlotGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._gridPlotGroupList.add(vGridPlotGroup);
    }

    /**
     * Method getGridPlotGroup.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getGridPlotGroup(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._gridPlotGroupList.toArray(array);
    }

}
