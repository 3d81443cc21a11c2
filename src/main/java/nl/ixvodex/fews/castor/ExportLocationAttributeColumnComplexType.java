package nl.ixvodex.fews.castor;

/**
 * Class ExportLocationAttributeColumnComplexType.
 */
public class ExportLocationAttributeColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeId;

    private java.lang.String _columnName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportLocationAttributeColumnComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportLocationAttributeColumnComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeId'.
     * 
     * @return the value of field 'AttributeId'.
     */
    public java.lang.String getAttributeId(
    ) {
        return this._attributeId;
    }

    /**
     * Returns the value of field 'columnName'.
     * 
     * @return the value of field 'ColumnName'.
     */
    public java.lang.String getColumnName(
    ) {
        return this._columnName;
    }

    /**
     * Sets the value of field 'attributeId'.
     * 
     * @param attributeId the value of field 'attributeId'.
     */
    public void setAttributeId(
            final java.lang.String attributeId) {
        this._attributeId = attributeId;
    }

    /**
     * Sets the value of field 'columnName'.
     * 
     * @param columnName the value of field 'columnName'.
     */
    public void setColumnName(
            final java.lang.String columnName) {
        this._columnName = columnName;
    }

}
