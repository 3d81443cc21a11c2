package nl.ixvodex.fews.castor;

/**
 * Class FlagsComparisonCheckComplexType.
 */
public class FlagsComparisonCheckComplexType extends nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _outputVariableIdList;

    private java.util.ArrayList _variableDefinitionList;

    private java.util.ArrayList _inputVariableIdList;

    private nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType _outputMode = nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.valueOf("flags_and_logs");

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.LogEventGroup _logEventGroup;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.FlagsComparisonCheck";


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagsComparisonCheckComplexType() {
        super();
        this._outputVariableIdList = new java.util.ArrayList();
        this._variableDefinitionList = new java.util.ArrayList();
        this._inputVariableIdList = new java.util.ArrayList();
        setOutputMode(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.valueOf("flags_and_logs"));
        setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.FlagsComparisonCheck");
    } //-- nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInputVariableId.
     * 
     * @param vInputVariableId
     */
    public void addInputVariableId(
            final java.lang.String vInputVariableId)
    throws java.lang.IndexOutOfBoundsException {
        this._inputVariableIdList.add(vInputVariableId);
    }

    /**
     * Method addOutputVariableId.
     * 
     * @param vOutputVariableId
     */
    public void addOutputVariableId(
            final java.lang.String vOutputVariableId)
    throws java.lang.IndexOutOfBoundsException {
        this._outputVariableIdList.add(vOutputVariableId);
    }

    /**
     * Method addVariableDefinition.
     * 
     * @param vVariableDefinition
     */
    public void addVariableDefinition(
            final nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition)
    throws java.lang.IndexOutOfBoundsException {
        this._variableDefinitionList.add(vVariableDefinition);
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Method getInputVariableId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInputVariableId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._inputVariableIdList.toArray(array);
    }

    /**
     * Returns the value of field 'logEventGroup'.
     * 
     * @return the value of field 'LogEventGroup'.
     */
    public nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup(
    ) {
        return this._logEventGroup;
    }

    /**
     * Returns the value of field 'outputMode'.
     * 
     * @return the value of field 'OutputMode'.
     */
    public nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType getOutputMode(
    ) {
        return this._outputMode;
    }

    /**
     * Method getOutputVariableId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getOutputVariableId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._outputVariableIdList.size()) {
            throw new IndexOutOfBoundsException("getOutputVariableId: Index value '" + index + "' not in range [0.." + (this._outputVariableIdList.size() - 1) + "]");
        }

        return (java.lang.String) _outputVariableIdList.get(index);
    }

    /**
     * Method getOutputVariableId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getOutputVariableId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._outputVariableIdList.toArray(array);
    }

    /**
     * Method getOutputVariableIdCount.
     * 
     * @return the size of this collection
     */
    public int getOutputVariableIdCount(
    ) {
        return this._outputVariableIdList.size();
    }

    /**
     * Method getVariableDefinition.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[] getVariableDefinition(
    ) {
        nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[] array = new nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[0];
        return (nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[]) this._variableDefinitionList.toArray(array);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'logEventGroup'.
     * 
     * @param logEventGroup the value of field 'logEventGroup'.
     */
    public void setLogEventGroup(
            final nl.ixvodex.fews.castor.LogEventGroup logEventGroup) {
        this._logEventGroup = logEventGroup;
    }

    /**
     * Sets the value of field 'outputMode'.
     * 
     * @param outputMode the value of field 'outputMode'.
     */
    public void setOutputMode(
            final nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType outputMode) {
        this._outputMode = outputMode;
    }

}
