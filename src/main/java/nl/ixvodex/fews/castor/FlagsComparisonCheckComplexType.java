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

    private java.lang.String _outputMode;

    private java.lang.String _id;

    private java.lang.String _logEventGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagsComparisonCheckComplexType() {
        super();
        this._outputVariableIdList = new java.util.ArrayList();
        this._variableDefinitionList = new java.util.ArrayList();
        this._inputVariableIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
    public java.lang.String getLogEventGroup(
    ) {
        return this._logEventGroup;
    }

    /**
     * Returns the value of field 'outputMode'.
     * 
     * @return the value of field 'OutputMode'.
     */
    public java.lang.String getOutputMode(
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

}
