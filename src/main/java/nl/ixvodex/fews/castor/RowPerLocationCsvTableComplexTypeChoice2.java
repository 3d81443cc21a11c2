package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationCsvTableComplexTypeChoice2.
 */
public class RowPerLocationCsvTableComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item _rowPerLocationCsvTableComplexTypeChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationCsvTableComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rowPerLocationCsvTableComplexTypeChoice2Item'.
     * 
     * @return the value of field 'RowPerLocationCsvTableComplexTypeChoice2Item'.
     */
    public nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item getRowPerLocationCsvTableComplexTypeChoice2Item(
    ) {
        return this._rowPerLocationCsvTableComplexTypeChoice2Item;
    }

    /**
     * Sets the value of field 'rowPerLocationCsvTableComplexTypeChoice2Item'.
     * 
     * @param rowPerLocationCsvTableComplexTypeChoice2Item the value of field 'rowPerLocationCsvTableComplexTypeChoice2Item'.
     */
    public void setRowPerLocationCsvTableComplexTypeChoice2Item(
            final nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item rowPerLocationCsvTableComplexTypeChoice2Item) {
        this._rowPerLocationCsvTableComplexTypeChoice2Item = rowPerLocationCsvTableComplexTypeChoice2Item;
    }

}
