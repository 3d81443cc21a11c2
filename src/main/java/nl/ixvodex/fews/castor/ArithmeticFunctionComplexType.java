package nl.ixvodex.fews.castor;

/**
 * Class ArithmeticFunctionComplexType.
 */
public class ArithmeticFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _function;

    private java.lang.String _outputVariableId;

    private java.lang.String _userDefinedFunction;

    private nl.ixvodex.fews.castor.SegmentsComplexType _segments;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArithmeticFunctionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ArithmeticFunctionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'function'.
     * 
     * @return the value of field 'Function'.
     */
    public java.lang.String getFunction(
    ) {
        return this._function;
    }

    /**
     * Returns the value of field 'outputVariableId'.
     * 
     * @return the value of field 'OutputVariableId'.
     */
    public java.lang.String getOutputVariableId(
    ) {
        return this._outputVariableId;
    }

    /**
     * Returns the value of field 'segments'.
     * 
     * @return the value of field 'Segments'.
     */
    public nl.ixvodex.fews.castor.SegmentsComplexType getSegments(
    ) {
        return this._segments;
    }

    /**
     * Returns the value of field 'userDefinedFunction'.
     * 
     * @return the value of field 'UserDefinedFunction'.
     */
    public java.lang.String getUserDefinedFunction(
    ) {
        return this._userDefinedFunction;
    }

    /**
     * Sets the value of field 'function'.
     * 
     * @param function the value of field 'function'.
     */
    public void setFunction(
            final java.lang.String function) {
        this._function = function;
    }

    /**
     * Sets the value of field 'outputVariableId'.
     * 
     * @param outputVariableId the value of field 'outputVariableId'.
     */
    public void setOutputVariableId(
            final java.lang.String outputVariableId) {
        this._outputVariableId = outputVariableId;
    }

    /**
     * Sets the value of field 'segments'.
     * 
     * @param segments the value of field 'segments'.
     */
    public void setSegments(
            final nl.ixvodex.fews.castor.SegmentsComplexType segments) {
        this._segments = segments;
    }

    /**
     * Sets the value of field 'userDefinedFunction'.
     * 
     * @param userDefinedFunction the value of field 'userDefinedFunction'.
     */
    public void setUserDefinedFunction(
            final java.lang.String userDefinedFunction) {
        this._userDefinedFunction = userDefinedFunction;
    }

}
