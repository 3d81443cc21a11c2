package nl.ixvodex.fews.castor;

/**
 * Class WarmStateKeyComplexType.
 */
public class WarmStateKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _stateIdList;

    private java.lang.String _taskRunId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WarmStateKeyComplexType() {
        super();
        this._stateIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.WarmStateKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addStateId.
     * 
     * @param vStateId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateId(
            final java.lang.String vStateId)
    throws java.lang.IndexOutOfBoundsException {
        this._stateIdList.add(vStateId);
    }

    /**
     * Method getStateId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getStateId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._stateIdList.size()) {
            throw new IndexOutOfBoundsException("getStateId: Index value '" + index + "' not in range [0.." + (this._stateIdList.size() - 1) + "]");
        }

        return this._stateIdList.get(index);
    }

    /**
     * Method getStateId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getStateId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._stateIdList.toArray(array);
    }

    /**
     * Method getStateIdCount.
     * 
     * @return the size of this collection
     */
    public int getStateIdCount(
    ) {
        return this._stateIdList.size();
    }

    /**
     * Returns the value of field 'taskRunId'.
     * 
     * @return the value of field 'TaskRunId'.
     */
    public java.lang.String getTaskRunId(
    ) {
        return this._taskRunId;
    }

    /**
     * Sets the value of field 'taskRunId'.
     * 
     * @param taskRunId the value of field 'taskRunId'.
     */
    public void setTaskRunId(
            final java.lang.String taskRunId) {
        this._taskRunId = taskRunId;
    }

}
