package nl.ixvodex.fews.castor;

/**
 * Class IrregularGridComplexTypeSequence.
 */
public class IrregularGridComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _rows;

    /**
     * keeps track of state for field: _rows
     */
    private boolean _hasRows;

    private int _columns;

    /**
     * keeps track of state for field: _columns
     */
    private boolean _hasColumns;


      //----------------/
     //- Constructors -/
    //----------------/

    public IrregularGridComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.IrregularGridComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteColumns(
    ) {
        this._hasColumns= false;
    }

    /**
     */
    public void deleteRows(
    ) {
        this._hasRows= false;
    }

    /**
     * Returns the value of field 'columns'.
     * 
     * @return the value of field 'Columns'.
     */
    public int getColumns(
    ) {
        return this._columns;
    }

    /**
     * Returns the value of field 'rows'.
     * 
     * @return the value of field 'Rows'.
     */
    public int getRows(
    ) {
        return this._rows;
    }

    /**
     * Method hasColumns.
     * 
     * @return true if at least one Columns has been added
     */
    public boolean hasColumns(
    ) {
        return this._hasColumns;
    }

    /**
     * Method hasRows.
     * 
     * @return true if at least one Rows has been added
     */
    public boolean hasRows(
    ) {
        return this._hasRows;
    }

    /**
     * Sets the value of field 'columns'.
     * 
     * @param columns the value of field 'columns'.
     */
    public void setColumns(
            final int columns) {
        this._columns = columns;
        this._hasColumns = true;
    }

    /**
     * Sets the value of field 'rows'.
     * 
     * @param rows the value of field 'rows'.
     */
    public void setRows(
            final int rows) {
        this._rows = rows;
        this._hasRows = true;
    }

}
