package nl.ixvodex.fews.castor;

/**
 * Class PositionComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class PositionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _column.
     */
    private int _column;

    /**
     * Field _row.
     */
    private int _row;


      //----------------/
     //- Constructors -/
    //----------------/

    public PositionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public int getColumn() {
        return this._column;
    }

    public int getRow() {
        return this._row;
    }

    public void setColumn(int column) {
        this._column = column;
    }

    public void setRow(int row) {
        this._row = row;
    }

}
