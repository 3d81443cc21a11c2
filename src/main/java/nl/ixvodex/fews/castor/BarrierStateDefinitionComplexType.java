package nl.ixvodex.fews.castor;

/**
 * Class BarrierStateDefinitionComplexType.
 */
public class BarrierStateDefinitionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _variableId;

    private java.util.ArrayList _stateValueList;

    private nl.ixvodex.fews.castor.StateVariables _stateVariables;

    private nl.ixvodex.fews.castor.Transitions _transitions;


      //----------------/
     //- Constructors -/
    //----------------/

    public BarrierStateDefinitionComplexType() {
        super();
        this._stateValueList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addStateValue.
     * 
     * @param vStateValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateValue(
            final nl.ixvodex.fews.castor.BarrierStateValueComplexType vStateValue)
    throws java.lang.IndexOutOfBoundsException {
        this._stateValueList.add(vStateValue);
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
     * Method getStateValue.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.BarrierStateValueComplexType at the given index
     */
    public nl.ixvodex.fews.castor.BarrierStateValueComplexType getStateValue(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._stateValueList.size()) {
            throw new IndexOutOfBoundsException("getStateValue: Index value '" + index + "' not in range [0.." + (this._stateValueList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.BarrierStateValueComplexType) _stateValueList.get(index);
    }

    /**
     * Method getStateValue.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.BarrierStateValueComplexType[] getStateValue(
    ) {
        nl.ixvodex.fews.castor.BarrierStateValueComplexType[] array = new nl.ixvodex.fews.castor.BarrierStateValueComplexType[0];
        return (nl.ixvodex.fews.castor.BarrierStateValueComplexType[]) this._stateValueList.toArray(array);
    }

    /**
     * Method getStateValueCount.
     * 
     * @return the size of this collection
     */
    public int getStateValueCount(
    ) {
        return this._stateValueList.size();
    }

    /**
     * Returns the value of field 'stateVariables'.
     * 
     * @return the value of field 'StateVariables'.
     */
    public nl.ixvodex.fews.castor.StateVariables getStateVariables(
    ) {
        return this._stateVariables;
    }

    /**
     * Returns the value of field 'transitions'.
     * 
     * @return the value of field 'Transitions'.
     */
    public nl.ixvodex.fews.castor.Transitions getTransitions(
    ) {
        return this._transitions;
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
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'stateVariables'.
     * 
     * @param stateVariables the value of field 'stateVariables'.
     */
    public void setStateVariables(
            final nl.ixvodex.fews.castor.StateVariables stateVariables) {
        this._stateVariables = stateVariables;
    }

    /**
     * Sets the value of field 'transitions'.
     * 
     * @param transitions the value of field 'transitions'.
     */
    public void setTransitions(
            final nl.ixvodex.fews.castor.Transitions transitions) {
        this._transitions = transitions;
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
