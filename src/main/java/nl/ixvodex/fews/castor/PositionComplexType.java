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
    private java.lang.Object _column;

    /**
     * Field _row.
     */
    private java.lang.Object _row;


      //----------------/
     //- Constructors -/
    //----------------/

    public PositionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getColumn() {
        return this._column;
    }

    public java.lang.Object getRow() {
        return this._row;
    }

}
