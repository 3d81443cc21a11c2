package nl.ixvodex.fews.castor;

/**
 * Class GridFirstCellCenterAndCellSizeChoice2.
 */
public class GridFirstCellCenterAndCellSizeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _yCellSize;

    /**
     * keeps track of state for field: _yCellSize
     */
    private boolean _hasYCellSize;

    private java.util.ArrayList _rowHeightList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridFirstCellCenterAndCellSizeChoice2() {
        super();
        this._rowHeightList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GridFirstCellCenterAndCellSizeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getRowHeight.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public double[] getRowHeight(
    ) {
        int size = this._rowHeightList.size();
        double[] array = new double[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Double) this._rowHeightList.get(index)).doubleValue();
        }
        return array;
    }

    /**
     * Returns the value of field 'yCellSize'.
     * 
     * @return the value of field 'YCellSize'.
     */
    public double getYCellSize(
    ) {
        return this._yCellSize;
    }

    /**
     * Method hasYCellSize.
     * 
     * @return true if at least one YCellSize has been added
     */
    public boolean hasYCellSize(
    ) {
        return this._hasYCellSize;
    }

    /**
     * Sets the value of field 'yCellSize'.
     * 
     * @param yCellSize the value of field 'yCellSize'.
     */
    public void setYCellSize(
            final double yCellSize) {
        this._yCellSize = yCellSize;
        this._hasYCellSize = true;
    }

}
