package nl.ixvodex.fews.castor;

/**
 * Class ConditionType.
 */
public class ConditionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _columnId;

    private java.lang.String _rowId;

    private nl.ixvodex.fews.castor.ConditionTypeChoice _conditionTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConditionType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConditionType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'columnId'.
     * 
     * @return the value of field 'ColumnId'.
     */
    public java.lang.String getColumnId(
    ) {
        return this._columnId;
    }

    /**
     * Returns the value of field 'conditionTypeChoice'.
     * 
     * @return the value of field 'ConditionTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ConditionTypeChoice getConditionTypeChoice(
    ) {
        return this._conditionTypeChoice;
    }

    /**
     * Returns the value of field 'rowId'.
     * 
     * @return the value of field 'RowId'.
     */
    public java.lang.String getRowId(
    ) {
        return this._rowId;
    }

    /**
     * Sets the value of field 'columnId'.
     * 
     * @param columnId the value of field 'columnId'.
     */
    public void setColumnId(
            final java.lang.String columnId) {
        this._columnId = columnId;
    }

    /**
     * Sets the value of field 'conditionTypeChoice'.
     * 
     * @param conditionTypeChoice the value of field 'conditionTypeChoice'.
     */
    public void setConditionTypeChoice(
            final nl.ixvodex.fews.castor.ConditionTypeChoice conditionTypeChoice) {
        this._conditionTypeChoice = conditionTypeChoice;
    }

    /**
     * Sets the value of field 'rowId'.
     * 
     * @param rowId the value of field 'rowId'.
     */
    public void setRowId(
            final java.lang.String rowId) {
        this._rowId = rowId;
    }

}
