package nl.ixvodex.fews.castor;

/**
 * Class JavaAppType.
 */
public class JavaAppType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _region;

    private nl.ixvodex.fews.castor.types.OperationModeEnumType _operationMode;

    private java.lang.String _operationModeCaption;

    private java.lang.String _javaClass;

    private java.lang.String _jvmOption;

    private java.lang.String _argument;


      //----------------/
     //- Constructors -/
    //----------------/

    public JavaAppType() {
        super();
    } //-- nl.ixvodex.fews.castor.JavaAppType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'argument'.
     * 
     * @return the value of field 'Argument'.
     */
    public java.lang.String getArgument(
    ) {
        return this._argument;
    }

    /**
     * Returns the value of field 'javaClass'.
     * 
     * @return the value of field 'JavaClass'.
     */
    public java.lang.String getJavaClass(
    ) {
        return this._javaClass;
    }

    /**
     * Returns the value of field 'jvmOption'.
     * 
     * @return the value of field 'JvmOption'.
     */
    public java.lang.String getJvmOption(
    ) {
        return this._jvmOption;
    }

    /**
     * Returns the value of field 'operationMode'.
     * 
     * @return the value of field 'OperationMode'.
     */
    public nl.ixvodex.fews.castor.types.OperationModeEnumType getOperationMode(
    ) {
        return this._operationMode;
    }

    /**
     * Returns the value of field 'operationModeCaption'.
     * 
     * @return the value of field 'OperationModeCaption'.
     */
    public java.lang.String getOperationModeCaption(
    ) {
        return this._operationModeCaption;
    }

    /**
     * Returns the value of field 'region'.
     * 
     * @return the value of field 'Region'.
     */
    public java.lang.String getRegion(
    ) {
        return this._region;
    }

    /**
     * Sets the value of field 'argument'.
     * 
     * @param argument the value of field 'argument'.
     */
    public void setArgument(
            final java.lang.String argument) {
        this._argument = argument;
    }

    /**
     * Sets the value of field 'javaClass'.
     * 
     * @param javaClass the value of field 'javaClass'.
     */
    public void setJavaClass(
            final java.lang.String javaClass) {
        this._javaClass = javaClass;
    }

    /**
     * Sets the value of field 'jvmOption'.
     * 
     * @param jvmOption the value of field 'jvmOption'.
     */
    public void setJvmOption(
            final java.lang.String jvmOption) {
        this._jvmOption = jvmOption;
    }

    /**
     * Sets the value of field 'operationMode'.
     * 
     * @param operationMode the value of field 'operationMode'.
     */
    public void setOperationMode(
            final nl.ixvodex.fews.castor.types.OperationModeEnumType operationMode) {
        this._operationMode = operationMode;
    }

    /**
     * Sets the value of field 'operationModeCaption'.
     * 
     * @param operationModeCaption the value of field 'operationModeCaption'.
     */
    public void setOperationModeCaption(
            final java.lang.String operationModeCaption) {
        this._operationModeCaption = operationModeCaption;
    }

    /**
     * Sets the value of field 'region'.
     * 
     * @param region the value of field 'region'.
     */
    public void setRegion(
            final java.lang.String region) {
        this._region = region;
    }

}
