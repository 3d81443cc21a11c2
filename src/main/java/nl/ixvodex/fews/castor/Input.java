package nl.ixvodex.fews.castor;

/**
 * Class Input.
 */
public class Input implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fieldName;

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public Input() {
        super();
    } //-- nl.ixvodex.fews.castor.Input()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fieldName'.
     * 
     * @return the value of field 'FieldName'.
     */
    public java.lang.String getFieldName(
    ) {
        return this._fieldName;
    }

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    /**
     * Sets the value of field 'fieldName'.
     * 
     * @param fieldName the value of field 'fieldName'.
     */
    public void setFieldName(
            final java.lang.String fieldName) {
        this._fieldName = fieldName;
    }

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

}
