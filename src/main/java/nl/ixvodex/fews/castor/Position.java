package nl.ixvodex.fews.castor;

/**
 * Class Position.
 */
public class Position implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _column;

    /**
     * keeps track of state for field: _column
     */
    private boolean _has_column;

    private int _row;

    /**
     * keeps track of state for field: _row
     */
    private boolean _has_row;


      //----------------/
     //- Constructors -/
    //----------------/

    public Position() {
        super();
    } //-- nl.ixvodex.fews.castor.Position()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteColumn(
    ) {
        this._has_column= false;
    }

    /**
     */
    public void deleteRow(
    ) {
        this._has_row= false;
    }

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public int getColumn(
    ) {
        return this._column;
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
     * Method hasColumn.
     * 
     * @return true if at least one Column has been added
     */
    public boolean hasColumn(
    ) {
        return this._has_column;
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
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(
            final int column) {
        this._column = column;
        this._has_column = true;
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
