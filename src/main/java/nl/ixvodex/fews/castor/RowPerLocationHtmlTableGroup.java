package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationHtmlTableGroup.
 */
public class RowPerLocationHtmlTableGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType _rowPerLocationHtmlTable;

    private nl.ixvodex.fews.castor.RowPerLocationHtmlTableInstanceComplexType _rowPerLocationHtmlTableInstance;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationHtmlTableGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.RowPerLocationHtmlTableGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rowPerLocationHtmlTable'.
     * 
     * @return the value of field 'RowPerLocationHtmlTable'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType getRowPerLocationHtmlTable(
    ) {
        return this._rowPerLocationHtmlTable;
    }

    /**
     * Returns the value of field 'rowPerLocationHtmlTableInstance'.
     * 
     * @return the value of field 'RowPerLocationHtmlTableInstance'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationHtmlTableInstanceComplexType getRowPerLocationHtmlTableInstance(
    ) {
        return this._rowPerLocationHtmlTableInstance;
    }

    /**
     * Sets the value of field 'rowPerLocationHtmlTable'.
     * 
     * @param rowPerLocationHtmlTable the value of field 'rowPerLocationHtmlTable'.
     */
    public void setRowPerLocationHtmlTable(
            final nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType rowPerLocationHtmlTable) {
        this._rowPerLocationHtmlTable = rowPerLocationHtmlTable;
    }

    /**
     * Sets the value of field 'rowPerLocationHtmlTableInstance'.
     * 
     * @param rowPerLocationHtmlTableInstance the value of field 'rowPerLocationHtmlTableInstance'.
     */
    public void setRowPerLocationHtmlTableInstance(
            final nl.ixvodex.fews.castor.RowPerLocationHtmlTableInstanceComplexType rowPerLocationHtmlTableInstance) {
        this._rowPerLocationHtmlTableInstance = rowPerLocationHtmlTableInstance;
    }

}
