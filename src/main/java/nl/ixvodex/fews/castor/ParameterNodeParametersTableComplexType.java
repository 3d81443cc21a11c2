package nl.ixvodex.fews.castor;

/**
 * Class ParameterNodeParametersTableComplexType.
 */
public class ParameterNodeParametersTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterKeyColumn;

    private java.lang.String _parameterNodeKeyColumn;

    private java.lang.String _table;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterNodeParametersTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ParameterNodeParametersTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parameterKeyColumn'.
     * 
     * @return the value of field 'ParameterKeyColumn'.
     */
    public java.lang.String getParameterKeyColumn(
    ) {
        return this._parameterKeyColumn;
    }

    /**
     * Returns the value of field 'parameterNodeKeyColumn'.
     * 
     * @return the value of field 'ParameterNodeKeyColumn'.
     */
    public java.lang.String getParameterNodeKeyColumn(
    ) {
        return this._parameterNodeKeyColumn;
    }

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'Table'.
     */
    public java.lang.String getTable(
    ) {
        return this._table;
    }

    /**
     * Sets the value of field 'parameterKeyColumn'.
     * 
     * @param parameterKeyColumn the value of field 'parameterKeyColumn'.
     */
    public void setParameterKeyColumn(
            final java.lang.String parameterKeyColumn) {
        this._parameterKeyColumn = parameterKeyColumn;
    }

    /**
     * Sets the value of field 'parameterNodeKeyColumn'.
     * 
     * @param parameterNodeKeyColumn the value of field 'parameterNodeKeyColumn'.
     */
    public void setParameterNodeKeyColumn(
            final java.lang.String parameterNodeKeyColumn) {
        this._parameterNodeKeyColumn = parameterNodeKeyColumn;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(
            final java.lang.String table) {
        this._table = table;
    }

}
