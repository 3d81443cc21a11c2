package nl.ixvodex.fews.castor;

/**
 * Class PointPositionComplexType.
 */
public class PointPositionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _col;

    /**
     * keeps track of state for field: _col
     */
    private boolean _has_col;

    private int _row;

    /**
     * keeps track of state for field: _row
     */
    private boolean _has_row;


      //----------------/
     //- Constructors -/
    //----------------/

    public PointPositionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PointPositionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteCol(
    ) {
        this._has_col= false;
    }

    /**
     */
    public void deleteRow(
    ) {
        this._has_row= false;
    }

    /**
     * Returns the value of field 'col'.
     * 
     * @return the value of field 'Col'.
     */
    public int getCol(
    ) {
        return this._col;
    }

    /**
     * Returns the value of field 'row'.
     * 
     * @return the value of field 'Row'.
     */
    public int getRow(
    ) {
        return this._row;
    }

    /**
     * Method hasCol.
     * 
     * @return true if at least one Col has been added
     */
    public boolean hasCol(
    ) {
        return this._has_col;
    }

    /**
     * Method hasRow.
     * 
     * @return true if at least one Row has been added
     */
    public boolean hasRow(
    ) {
        return this._has_row;
    }

    /**
     * Sets the value of field 'col'.
     * 
     * @param col the value of field 'col'.
     */
    public void setCol(
            final int col) {
        this._col = col;
        this._has_col = true;
    }

    /**
     * Sets the value of field 'row'.
     * 
     * @param row the value of field 'row'.
     */
    public void setRow(
            final int row) {
        this._row = row;
        this._has_row = true;
    }

}
