package nl.ixvodex.fews.castor;

/**
 * Class OverrulingModuleInstanceRunKeyComplexType.
 */
public class OverrulingModuleInstanceRunKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _moduleInstanceIdList;

    private java.util.List<java.lang.Object> _workflowIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public OverrulingModuleInstanceRunKeyComplexType() {
        super();
        this._moduleInstanceIdList = new java.util.ArrayList<java.lang.String>();
        this._workflowIdList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.OverrulingModuleInstanceRunKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleInstanceId.
     * 
     * @param vModuleInstanceId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceId(
            final java.lang.String vModuleInstanceId)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleInstanceIdList.add(vModuleInstanceId);
    }

    /**
     * Method addWorkflowId.
     * 
     * @param vWorkflowId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWorkflowId(
            final java.lang.Object vWorkflowId)
    throws java.lang.IndexOutOfBoundsException {
        this._workflowIdList.add(vWorkflowId);
    }

    /**
     * Method getModuleInstanceId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModuleInstanceId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._moduleInstanceIdList.toArray(array);
    }

    /**
     * Method getWorkflowId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getWorkflowId(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return this._workflowIdList.toArray(array);
    }

}
