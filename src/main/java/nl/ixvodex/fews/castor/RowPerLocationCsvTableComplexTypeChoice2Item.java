package nl.ixvodex.fews.castor;

/**
 * Class RowPerLocationCsvTableComplexTypeChoice2Item.
 */
public class RowPerLocationCsvTableComplexTypeChoice2Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FunctionColumnComplexType _column;

    private nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType _repeatingColumnGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public RowPerLocationCsvTableComplexTypeChoice2Item() {
        super();
    } //-- nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexTypeChoice2Item()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public nl.ixvodex.fews.castor.FunctionColumnComplexType getColumn(
    ) {
        return this._column;
    }

    /**
     * Returns the value of field 'repeatingColumnGroup'.
     * 
     * @return the value of field 'RepeatingColumnGroup'.
     */
    public nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType getRepeatingColumnGroup(
    ) {
        return this._repeatingColumnGroup;
    }

    /**
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(
            final nl.ixvodex.fews.castor.FunctionColumnComplexType column) {
        this._column = column;
    }

    /**
     * Sets the value of field 'repeatingColumnGroup'.
     * 
     * @param repeatingColumnGroup the value of field 'repeatingColumnGroup'.
     */
    public void setRepeatingColumnGroup(
            final nl.ixvodex.fews.castor.RepeatingFunctionColumnGroupComplexType repeatingColumnGroup) {
        this._repeatingColumnGroup = repeatingColumnGroup;
    }

}
