package nl.ixvodex.fews.castor;

/**
 * Class TargetVariableComplexType.
 */
public class TargetVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _defaultValue;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TargetVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TargetVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'defaultValue'.
     * 
     * @return the value of field 'DefaultValue'.
     */
    public float getDefaultValue(
    ) {
        return this._defaultValue;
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
     * Sets the value of field 'defaultValue'.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(
            final float defaultValue) {
        this._defaultValue = defaultValue;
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
