package nl.ixvodex.fews.castor;

/**
 * Class WorkflowElements.
 */
public class WorkflowElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WorkflowDescriptorComplexType _workflowDescriptor;

    private java.util.List<java.lang.Object> _workflowIdList;

    private java.lang.String _workflowIdPattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowElements() {
        super();
        this._workflowIdList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.WorkflowElements()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'workflowDescriptor'.
     * 
     * @return the value of field 'WorkflowDescriptor'.
     */
    public nl.ixvodex.fews.castor.WorkflowDescriptorComplexType getWorkflowDescriptor(
    ) {
        return this._workflowDescriptor;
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

    /**
     * Returns the value of field 'workflowIdPattern'.
     * 
     * @return the value of field 'WorkflowIdPattern'.
     */
    public java.lang.String getWorkflowIdPattern(
    ) {
        return this._workflowIdPattern;
    }

    /**
     * Sets the value of field 'workflowDescriptor'.
     * 
     * @param workflowDescriptor the value of field 'workflowDescriptor'.
     */
    public void setWorkflowDescriptor(
            final nl.ixvodex.fews.castor.WorkflowDescriptorComplexType workflowDescriptor) {
        this._workflowDescriptor = workflowDescriptor;
    }

    /**
     * Sets the value of field 'workflowIdPattern'.
     * 
     * @param workflowIdPattern the value of field 'workflowIdPattern'.
     */
    public void setWorkflowIdPattern(
            final java.lang.String workflowIdPattern) {
        this._workflowIdPattern = workflowIdPattern;
    }

}
