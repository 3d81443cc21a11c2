package nl.ixvodex.fews.castor;

/**
 * Class GridFirstCellCenterAndCellSize.
 */
public class GridFirstCellCenterAndCellSize implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeoPointComplexType _firstCellCenter;

    private nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice _gridFirstCellCenterAndCellSizeChoice;

    private nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2 _gridFirstCellCenterAndCellSizeChoice2;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridFirstCellCenterAndCellSize() {
        super();
    } //-- nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSize()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'firstCellCenter'.
     * 
     * @return the value of field 'FirstCellCenter'.
     */
    public nl.ixvodex.fews.castor.GeoPointComplexType getFirstCellCenter(
    ) {
        return this._firstCellCenter;
    }

    /**
     * Returns the value of field 'gridFirstCellCenterAndCellSizeChoice'.
     * 
     * @return the value of field 'GridFirstCellCenterAndCellSizeChoice'.
     */
    public nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice getGridFirstCellCenterAndCellSizeChoice(
    ) {
        return this._gridFirstCellCenterAndCellSizeChoice;
    }

    /**
     * Returns the value of field 'gridFirstCellCenterAndCellSizeChoice2'.
     * 
     * @return the value of field 'GridFirstCellCenterAndCellSizeChoice2'.
     */
    public nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2 getGridFirstCellCenterAndCellSizeChoice2(
    ) {
        return this._gridFirstCellCenterAndCellSizeChoice2;
    }

    /**
     * Sets the value of field 'firstCellCenter'.
     * 
     * @param firstCellCenter the value of field 'firstCellCenter'.
     */
    public void setFirstCellCenter(
            final nl.ixvodex.fews.castor.GeoPointComplexType firstCellCenter) {
        this._firstCellCenter = firstCellCenter;
    }

    /**
     * Sets the value of field 'gridFirstCellCenterAndCellSizeChoice'.
     * 
     * @param gridFirstCellCenterAndCellSizeChoice the value of field 'gridFirstCellCenterAndCellSizeChoice'.
     */
    public void setGridFirstCellCenterAndCellSizeChoice(
            final nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice gridFirstCellCenterAndCellSizeChoice) {
        this._gridFirstCellCenterAndCellSizeChoice = gridFirstCellCenterAndCellSizeChoice;
    }

    /**
     * Sets the value of field 'gridFirstCellCenterAndCellSizeChoice2'.
     * 
     * @param gridFirstCellCenterAndCellSizeChoice2 the value of field 'gridFirstCellCenterAndCellSizeChoice2'.
     */
    public void setGridFirstCellCenterAndCellSizeChoice2(
            final nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2 gridFirstCellCenterAndCellSizeChoice2) {
        this._gridFirstCellCenterAndCellSizeChoice2 = gridFirstCellCenterAndCellSizeChoice2;
    }

}
