package nl.ixvodex.fews.castor;

/**
 * Class PcrInternalVariableComplexType.
 */
public class PcrInternalVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dataType;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrInternalVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PcrInternalVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dataType'.
     * 
     * @return the value of field 'DataType'.
     */
    public java.lang.String getDataType(
    ) {
        return this._dataType;
    }

    /**
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    }

    /**
     * Sets the value of field 'dataType'.
     * 
     * @param dataType the value of field 'dataType'.
     */
    public void setDataType(
            final java.lang.String dataType) {
        this._dataType = dataType;
    }

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

}
